/*
 * Main screen of the app. On creation it makes the user accept the terms dialog until that
 * acceptance is stored, starts the chat and background services, and may block the screen with an
 * update prompt. It also wires the navigation drawer and its chat badge, and fills a list from the
 * local notification repository. When the local list holds exactly two rows, it replaces them with
 * the latest ten entries fetched once from the Realtime Database. The list view, adapter,
 * repository and current cursor are shared between onCreate, the search callbacks and a local
 * broadcast receiver, and each of them swaps the cursor the list shows. Most failures are caught
 * and written under the database's "errores" node instead of crashing, so a failed step silently
 * leaves later steps undone.
 */
package com.brarelin.rpimentel.uniinfo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity
        implements  NavigationView.OnNavigationItemSelectedListener
{

    DbCRUD.SuscribirTemas suscribirTemas;
    /**
     * Created in onCreate and installed as the toggle's arrow icon. onPostResume enables it and
     * shows the unread chat count, capped at 99; setupBadge can disable it again.
     */
    private BadgeDrawerArrowDrawable badgeDrawable;
    /**
     * Holds the custom toast view inflated each time the settings option is chosen.
     */
    View layout;
    DBHelper mydb;
    DbCRUD dbCRUD;
    /**
     * Tag for the Log.d call in the search text-change callback.
     */
    private static  final String TAG=MainActivity.class.getName().toString();
    /**
     * Static fields are shared by every instance of the class. They are reassigned by onCreate,
     * the Firebase refresh callback, the search callbacks and mMessageReceiver, so the one that
     * ran last decides what the list shows.
     */
    static ListView listView;
    static CustomAdapter customAdapter;
    /**
     * Source of every cursor shown in the list; the broadcast receiver replaces it with a new
     * repository built on the receiver's context.
     */
    static NotificacionRepo notificacionRepo;
    NavigationView navigationView;
    FirebaseDatabase database;
    DatabaseReference myRef;
    Menu nav_Menu;
    RelativeLayout relativeLayout;
    /**
     * Cursor currently bound to customAdapter. It may be null when a repository query returns
     * nothing, so code that reads it checks for null first or passes it straight to changeCursor.
     */
    Cursor res;
    /**
     * Assigned in onCreate and dereferenced in onPostCreate. If onCreate fails before the toggle
     * is created, onPostCreate would meet a null field.
     */
    ActionBarDrawerToggle toggle;
    /**
     * setupBadge checks chattxtCount for null before every use, while textCartItemCount is looked
     * up in the drawer handler just before setupBadge runs.
     */
    TextView textCartItemCount,chattxtCount;

    /**
     * Android creates activities through a public no-argument constructor, so no setup is done
     * here; all initialisation happens in onCreate.
     */
    public MainActivity() {

    }



    /**
     * Setup runs in a fixed order: terms dialog, database references, services, layout, version
     * check, receiver registration, drawer and badge, then the notification list. Everything sits
     * in one try, so an exception at any step skips every later step and is only reported.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

            // The framework requires super.onCreate before any window or view work below.
            super.onCreate(savedInstanceState);


        // Because one try wraps the whole setup, a failure early on, for example in the layout
        // lookups, leaves the adapter, drawer listener and receiver unset for this instance.
        try {

        // The terms dialog is built before setContentView, which is fine because an AlertDialog
        // has its own window.
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        LayoutInflater inflater =getLayoutInflater();
        // Inflated with a null parent because the dialog supplies the container when setView
        // attaches it.
        View dialogView=inflater.inflate(R.layout.terminos,null);
        final CheckBox checkBox=(CheckBox)dialogView.findViewById(R.id.checkBox);
        TextView terminos=(TextView)dialogView.findViewById(R.id.condiciones);
        // Fixed terms-of-use and privacy text, joined with newline breaks into one plain string
        // that the dialog's TextView shows as is.
        String mensaje="\nUNIINFO\n" +
         "\n"+""+"1. CONDICIONES GENERALES DE USO" +
                 "\n"+ "El presente documento tiene por objeto establecer las Condiciones Generales de Uso de las aplicaciones móviles titularidad de Ejemplo Soluciones (en adelante UNIINFO)." +
                 "\nUNIINFO se reserva el derecho a modificar las presentes Condiciones de Uso con el objeto de adecuarlas a la legislación vigente aplicable en cada momento." +
                 "\nLas presentes Condiciones de Uso no excluyen la posibilidad de que determinados Servicios de las aplicaciones, por sus características particulares, sean sometidos, además de a las Condiciones Generales de Uso, a sus propias condiciones particulares de uso (en adelante las Condiciones Particulares)." +
                 "\nNosotros como desarrolladores y propietarios de la aplicación, en cualquier momento y sin necesidad de previo aviso, podremos realizar cambios y actualizaciones de las presentes Condiciones de Uso y de la Política de Privacidad. Estos cambios serán publicados en la Web y en la/s Aplicación/es y serán efectivos desde el momento de su publicación." +
                 "\nComo consecuencia de lo anterior, el Usuario deberá revisar periódicamente si hay cambios en estas Condiciones y, tanto si existe consentimiento expreso como si no, si el Usuario continua usando el Servicio tras la publicación, ello implica la aceptación y asunción de los mismos. En caso de que no esté de acuerdo con las actualizaciones de las Condiciones de uso o de la Política de Privacidad, podrá renunciar dejando de usar el Servicio." +
                 "\nEl acceso y descarga de la aplicación es gratuito salvo en lo relativo al coste de la conexión a través de la red de telecomunicaciones suministrada por el proveedor de acceso contratado por los usuarios. Determinados servicios son exclusivos para nuestros clientes y su acceso se encuentra restringido.\n" +
                 "La descarga y uso de la aplicación atribuye la condición de usuario de la misma (en adelante, el ‘Usuario') e implica la lectura, entendimiento y aceptación de todos los términos y condiciones recogidas por la presente." +
                 "\nUSO DE LA APLICACIÓN MÓVIL Y SUS SERVICIOS" +
                 "\nEl Usuario reconoce y acepta que el uso de los contenidos y/o servicios ofrecidos por la presente aplicación móvil será bajo su exclusivo riesgo y/o responsabilidad. El Usuario se compromete a utilizar la presente aplicación móvil y todo su contenido y Servicios de conformidad con la ley, la moral, el orden público y las presentes Condiciones de Uso, y las Condiciones Particulares que, en su caso, le sean de aplicación. Asimismo, se compromete hacer un uso adecuado de los servicios y/o contenidos de la aplicación móvil y a no emplearlos para realizar actividades ilícitas o constitutivas de delito, que atenten contra los derechos de terceros y/o que infrinjan la regulación sobre propiedad intelectual e industrial, o cualesquiera otras normas del ordenamiento jurídico aplicable. En particular, el Usuario se compromete a no trasmitir, introducir, difundir y poner a disposición de terceros, cualquier tipo de material e información (datos contenidos, mensajes, dibujos, archivos de sonido e imagen, fotografías, software, etc.) que sean contrarios a la ley, la moral, el orden público y las presentes Condiciones de Uso y, en su caso, a las Condiciones Particulares que le sean de aplicación. A título enunciativo, y en ningún caso limitativo o excluyente, el Usuario se compromete a:" +
                 "\n- No introducir o difundir contenidos o propaganda de carácter racista, xenófobo, pornográfico, de apología del terrorismo o que atenten contra los derechos humanos." +
                 "\n- No introducir o difundir en la red programas de datos (virus y software nocivo) susceptibles de provocar daños en los sistemas informáticos del proveedor de acceso, sus proveedores o terceros usuarios de la red Internet." +
                 "\n- No difundir, transmitir o poner a disposición de terceros cualquier tipo de información, elemento o contenido que atente contra los derechos fundamentales y las libertades públicas reconocidos constitucionalmente y en los tratados internacionales." +
                 "\n- No difundir, transmitir o poner a disposición de terceros cualquier tipo de información, elemento o contenido que constituya publicidad ilícita o desleal." +
                 "\n- No transmitir publicidad no solicitada o autorizada, material publicitario, \"correo basura\", \"cartas en cadena\", \"estructuras piramidales\", o cualquier otra forma de solicitación, excepto en aquellas áreas (tales como espacios comerciales) que hayan sido exclusivamente concebidas para ello." +
                 "\n- No introducir o difundir cualquier información y contenidos falsos, ambiguos o inexactos de forma que induzca a error a los receptores de la información." +
                 "\n- No suplantar a otros usuarios utilizando sus claves de registro a los distintos servicios y/o contenidos de los Portales." +
                 "\n- No difundir, transmitir o poner a disposición de terceros cualquier tipo de información, elemento o contenido que suponga una violación de los derechos de propiedad intelectual e industrial, patentes, marcas o copyright que correspondan a los titulares de los Portales o a terceros." +
                 "\n- No difundir, transmitir o poner a disposición de terceros cualquier tipo de información, elemento o contenido que suponga una violación del secreto de las comunicaciones y la legislación de datos de carácter personal." +
                 "\nPROPIEDAD INTELECTUAL E INDUSTRIAL" +
                 "\nUNIINFO se reserva todos los derechos sobre las marcas, nombres comerciales o demás signos distintivos, las patentes, y la propiedad intelectual, con respecto al contenido y diseño de la aplicación. Todos los contenidos de la misma, incluyendo sin carácter limitativo, textos, gráficos, imágenes, su diseño y los derechos de propiedad intelectual que pudieran corresponder a dichos contenidos, así como las marcas, nombres comerciales o cualquier otro signo distintivo son propiedad de UNIINFO, quedando reservados todos los derechos sobre los mismos. Las marcas, nombres comerciales o signos distintivos son titularidad de UNIINFO, sin que pueda entenderse que la descarga, acceso y uso de la aplicación le atribuya ningún derecho sobre las citadas marcas, nombres comerciales y/o signos distintivos." +
                 "\nEXCLUSION DE GARANTÍAS. RESPONSABILIDAD" +
                 "\nUNIINFO no garantiza en todo momento la disponibilidad de acceso y continuidad del funcionamiento de la presente aplicación móvil y de sus servicios, por lo que UNIINFO no será responsable, con los límites establecidos en el Ordenamiento Jurídico vigente, de los daños y perjuicios causados al Usuario como consecuencia de la indisponibilidad, fallos de acceso y falta de continuidad de la presente aplicación móvil y sus servicios." +
                 "\nUNIINFO responderá única y exclusivamente de los Servicios que preste por sí misma y de los contenidos directamente originados por la empresa e identificados con su copyright. Dicha responsabilidad quedará excluida en los casos en que concurran causas de fuerza mayor o en los supuestos en que la configuración de los dispositivos del Usuario no sea la adecuada para permitir el correcto uso de los servicios de Internet prestados por UNIINFO." +
                 "\nLa descarga, acceso y uso de la aplicación en los dispositivos móviles o similares, no implica la obligación por parte de UNIINFO de controlar la ausencia de virus, gusanos o cualquier otro elemento informático dañino. Corresponde al Usuario, en todo caso, la disponibilidad de herramientas adecuadas para la detección y desinfección de programas informáticos dañinos." +
                 "\nCONDUCTA DE LOS USUARIOS" +
                 "\nUNIINFO no garantiza que los Usuarios de la presente aplicación móvil utilicen los contenidos y/o servicios del mismo de conformidad con la ley, la moral, el orden público, ni las presentes Condiciones Generales y, en su caso, las condiciones Particulares que resulten de aplicación. Asimismo, no garantiza la veracidad y exactitud, exhaustividad y/o autenticidad de los datos proporcionados por los Usuarios." +
                 "\nUNIINFO no será responsable, indirecta ni subsidiariamente, de los daños y perjuicios de cualquier naturaleza derivados de la utilización de los Servicios y Contenidos de la aplicación por parte de los Usuarios o que puedan derivarse de la falta de veracidad, exactitud y/o autenticidad de los datos o informaciones proporcionadas por los Usuarios y/o la aplicación(UNIINFO), o de la suplantación de la identidad de un tercero efectuada por un Usuario en cualquier clase de actuación a través de la presente aplicación móvil. Por lo tanto, el uso de esta aplicación no implica la obligación por parte de UNIINFO de comprobar la veracidad, exactitud, adecuación, idoneidad, exhaustividad y actualidad de la información suministrada a través de la misma." +
                 "\nUNIINFO no se responsabiliza de las decisiones tomadas a partir de la información suministrada a través de la aplicación ni de los daños y perjuicios producidos en el Usuario o terceros con motivo de actuaciones que tengan como único fundamento la información obtenida en la aplicación." +
                 "\n2. POLITICA PRIVACIDAD" +
                 "\nUNIINFO desea poner en conocimiento de los usuarios y clientes de la/s aplicación/es, la política llevada a cabo respecto al tratamiento de todos los datos de carácter personal que por la utilización de las funciones de la/s aplicación/es se faciliten a la empresa." +
                 "\nTodos los datos que se solicitan a los usuarios y clientes a través de la aplicación para dispositivos móviles serán necesarios para prestar el servicio objeto del servicio en virtud del cual se ha procedido a la descarga e instalación de la/s aplicación/es en los correspondientes dispositivos." +
                 "\nCONSENTIMIENTO" +
                 "\nLa utilización de la aplicación dará lugar al tratamiento de datos de carácter personal que UNIINFO, en su caso, llevará a cabo de acuerdo con las normas y procedimientos internos establecidos al efecto." +
                 "\nUNIINFO podrá subcontratar con otras empresas o profesionales la ejecución material de todas o alguna de las prestaciones de servicios sin que en ningún caso tal comunicación constituya una cesión de datos, garantizando a los clientes y usuarios de la aplicación que los datos facilitados no se aplicarán ni utilizarán con un fin distinto al establecido." +
                 "\nGARANTÍA Y PROTECCIÓN DE DATOS" +
                 "\nEn el tratamiento de los datos de carácter personal, UNIINFO se compromete a garantizar y proteger las libertades públicas y los derechos fundamentales de las personas físicas de los ficheros y, especialmente, su honor y su intimidad familiar y personal, obligándose en este sentido, a efectuar el correspondiente tratamiento de datos de acuerdo con la normativa vigente en cada momento y a guardar el más absoluto secreto en relación con la información entregada por los clientes y usuarios." +
                 "\nLos datos de carácter personal objeto de tratamiento no se utilizarán para otras finalidades que no se encuentren aquí recogidas o, en su caso, por otro documento o contrato que vinculase a ambas partes con condiciones particulares." +
                 "\nCALIDAD DE LOS DATOS" +
                 "\nLos usuarios y clientes deberán velar por el cumplimiento de todas las medidas técnicas y organizativas necesarias con la finalidad de garantizar la seguridad de los datos de carácter personal, evitando su alteración, pérdida, tratamiento o acceso no autorizado. Los datos que se comuniquen a través de la aplicación tendrán que ser exactos y puestos al día siendo de exclusiva responsabilidad de los clientes y usuarios la actualización de estos datos." +
                 "\nMEDIDAS DE SEGURIDAD" +
                 "\nUNIINFO establecerá las medidas que entienda necesaria para la protección de los datos, no obstante no se responsabiliza ante cualquier vulnerabilidad que pueda ocasionar la sustracción, perdida o divulgación  de cualquier tipo de información sin importar los fines, por lo que el usuario al momento de instalar la aplicación entiende y acepta que ante cualquier pérdida, sustracción o divulgación de información de cualquier tipo, UNIINFO no se hace responsable y que el usuario no podrá tomar alguna acción legal por dicha sustracción o perdida de datos." +
                 "\nMODIFICACIÓN DE LA POLÍTICA DE PRIVACIDAD" +
                 "\nUNIINFO se reserva el derecho a modificar su Política de Privacidad, de acuerdo a su propio criterio y o por la ley o leyes correspondientes." +
                 "\n " +
                 "\nMODIFICACIONES" +
                 "\nUNIINFO se reserva el derecho a efectuar las modificaciones que estime oportunas, pudiendo modificar, suprimir e incluir nuevos contenidos y/o servicios, así como la forma en que éstos aparezcan presentados y localizados." +
                 "\nMENORES DE EDAD" +
                 "\nCon carácter general, para hacer uso de los Servicios de la presente aplicación móvil los menores de edad deben haber obtenido previamente la autorización de sus padres, tutores o representantes legales, quienes serán responsables de todos los actos realizados a través de la presente aplicación móvil por los menores a su cargo. En aquellos Servicios en los que expresamente se señale, el acceso quedará restringido única y exclusivamente a mayores de 18 años.";

            terminos.setText(mensaje);

        builder.setTitle("Términos y condiciones");
        // Back presses and outside taps cannot close the dialog, so ticking the checkbox is the
        // only way to dismiss it.
        builder.setCancelable(false);
        builder.setView(dialogView);

         final AlertDialog mDialog=builder.create();
         // Ticking stores true and dismisses at once; unticking stores false. The stored flag, not
         // the dialog, decides whether the terms appear on later launches.
         checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
             @Override
             public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                 if(buttonView.isChecked()){
                     storeDialogStatus(true);
                     mDialog.dismiss();
                 }else{

                     storeDialogStatus(false);
                 }
             }
         });

             // getDialogStatus defaults to false, so a fresh install or cleared preferences always
             // shows the dialog, and a stored true skips it on every later launch.
             boolean isAccepted=getDialogStatus();
            if(isAccepted){

                mDialog.hide();
            }else{
                mDialog.show();
            }


        // The database instance is kept in a field because the notification refresh below queries
        // the "notificaciones" node through it.
        database=FirebaseDatabase.getInstance();
        myRef=database.getReference();
        FirebaseAuth.getInstance().getCurrentUser();


        //SERVICIO PARA INICIAR ATENCION EN CHAT UNIVERSITARIO
        startService(new Intent(getApplicationContext(), ChatMessageService.class));

            // Must precede every findViewById call below; before this call the activity has no
            // views and the lookups would return null.
            setContentView(R.layout.activity_main);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);


            setSupportActionBar(toolbar);

            // Runs after the layout is set, so the version prompt can appear over the activity
            // and, on first launch, next to the terms dialog.
            chekByNewVersion();

            //Recepcion Servicio
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver,
                    new IntentFilter("intentKey"));

            // Both helpers are built on the application context, so they do not hold a reference
            // to this activity.
            mydb =new DBHelper(getApplicationContext());
            dbCRUD =new DbCRUD(getApplicationContext());


            // Calling startService for a service that is already running does not create a second
            // instance; it only delivers another start command.
            startService(new Intent(this, MyService.class));


            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

             // Ties the drawer to the toolbar's navigation button using the open and close
             // descriptions from resources.
             toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            // setDrawerListener registers the toggle as the drawer's listener; the anonymous
            // listener added further down is added next to it, so both receive drawer events.
            drawer.setDrawerListener(toggle);


        // Uses the action bar's themed context so the badge arrow matches the toolbar's colours,
        // and then replaces the toggle's default arrow icon.
        badgeDrawable=new BadgeDrawerArrowDrawable(getSupportActionBar().getThemedContext());
        toggle.setDrawerArrowDrawable(badgeDrawable);


        // ChatMessageService.count is a static unread counter; Math.min caps the badge text, so
        // 150 unread messages show as "99".
        if (ChatMessageService.count > 0) {
            badgeDrawable.setEnabled(false);
            badgeDrawable.setText(String.valueOf(Math.min(ChatMessageService.count, 99)));

        } else {
            badgeDrawable.setEnabled(false);
        }




        // Only onDrawerStateChanged does any work. It fires when the user starts dragging and when
        // the drawer settles or goes idle, so the header and menu titles are refreshed on every
        // open and close.
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {

                }

                @Override
                public void onDrawerOpened(View drawerView) {

                }

                @Override
                public void onDrawerClosed(View drawerView) {

                }

                @Override
                public void onDrawerStateChanged(int newState) {




                        // The header and menu views are looked up again on each state change, so
                        // the values shown always come from the current preferences rather than
                        // from the values at startup.
                        try {

                        TextView userEmail;

                        // A null user name and an empty one end the same way: blank text with the
                        // placeholder hint. Only a non-empty stored name is shown.
                        if(SaveSharedPreference.getUserName(getApplicationContext())!=null) {

                                 userEmail = (TextView) findViewById(R.id.textView2);
                                 String emailUsuario=SaveSharedPreference.getUserName(getApplicationContext());
                                 if(!emailUsuario.equals("")){
                                     userEmail.setText(emailUsuario);
                                 }else{
                                     userEmail.setText("");
                                     userEmail.setHint("miusuario@example.com");
                                 }

                        }else{

                            userEmail = (TextView) findViewById(R.id.textView2);
                            userEmail.setText("");
                            userEmail.setHint("miusuario@example.com");
                        }

                        navigationView = (NavigationView) findViewById(R.id.nav_view);
                        nav_Menu = navigationView.getMenu();



                        // The login item's title becomes the stored display name when there is
                        // one, otherwise "Login", so the same item serves both as a sign-in entry
                        // and as a label for the signed-in user.
                        if (!SaveSharedPreference.getMyName(getApplicationContext()).equals("")) {
                            nav_Menu.findItem(R.id.login).setTitle(SaveSharedPreference.getMyName(getApplicationContext()));
                        } else {
                            nav_Menu.findItem(R.id.login).setTitle("Login");
                        }



                        // The chat item's action view is a FrameLayout that contains the badge
                        // TextView. textCartItemCount must be assigned here before setupBadge,
                        // which dereferences it.
                        FrameLayout rootView = (FrameLayout) nav_Menu.findItem(R.id.chat).getActionView();
                        textCartItemCount = (TextView) rootView.findViewById(R.id.cart_badge);

                        setupBadge();


                    }catch (Exception e){
                            e.toString();

                            // Error report: device maker, model, SDK level and release string are
                            // collected for the entry written below.
                            String manufacturer = Build.MANUFACTURER;
                            String model = Build.MODEL;
                            int version = Build.VERSION.SDK_INT;
                            String versionRelease = Build.VERSION.RELEASE;
                            int versionApp=0;
                            String vApp="";
                            // A nested try lets the report still be sent when the package lookup
                            // fails, in which case it carries versionApp 0 and an empty version
                            // name.
                            try{
                                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                                versionApp=info.versionCode;
                                vApp=info.versionName;
                            }catch (Exception ex){
                                ex.toString();
                            }
                            // The key is Date.toString(), which only resolves to the second, so
                            // two errors in the same second share a key and the later write
                            // replaces the earlier one. updateChildren merges, so other existing
                            // keys under "errores" stay untouched.
                            Map<String, Object> correo = new HashMap<>();
                            correo.put(new Date().toString(), e.toString()+"  "+e.getStackTrace()+ " version app"+versionApp+"Version App Name"+ vApp+"manufacturer " + manufacturer + " | model " +
                                    model + " |version " + version + "  |versionRelease " + versionRelease);

                            FirebaseDatabase.getInstance().getReference("errores").updateChildren(correo);


                    }
                }
            });


            navigationView = (NavigationView) findViewById(R.id.nav_view);
            // Routes drawer item taps to onNavigationItemSelected in this class.
            navigationView.setNavigationItemSelectedListener(MainActivity.this);


            listView = (ListView) findViewById(R.id.lstNotificaciones);
            // The repository is built on this activity and stored in the static field that the
            // search callbacks read.
            notificacionRepo=new NotificacionRepo(MainActivity.this);

            // A null cursor leaves the list without an adapter and skips the remote refresh as
            // well.
            res = notificacionRepo.getNotificacionList();
            if(res!=null) {
                customAdapter = new CustomAdapter(this, res, 0);
                listView.setAdapter(customAdapter);

                // The remote refresh runs only when the local list holds exactly two rows. With 0,
                // 1 or 3 or more rows, the local data is shown as it is and nothing is fetched.
                if (res.getCount() == 2) {
                    DatabaseReference myRef = database.getReference("notificaciones");
                    // Sorts the "notificaciones" children by their "fecha" value and keeps the
                    // last ten in that order, which are the ten with the highest values.
                    com.google.firebase.database.Query mQuery = myRef.orderByChild("fecha").limitToLast(10);
                    // A single-value listener fetches once and is then removed, so later server
                    // changes do not reach this callback.
                    mQuery.addListenerForSingleValueEvent(new ValueEventListener() {

                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            try {

                            if (dataSnapshot.exists()) {

                                // The local table is emptied before the inserts, so the fetched
                                // entries replace the old rows rather than merge with them. When
                                // the snapshot does not exist, nothing is deleted and the local
                                // rows stay.
                                notificacionRepo.delete();
                                for (DataSnapshot noticiaSnapshot : dataSnapshot.getChildren()) {
                                    Notificacion notificacion = noticiaSnapshot.getValue(Notificacion.class);
                                    // Each child is mapped to Notificacion by Firebase's bean
                                    // conversion and inserted through a repository built on the
                                    // application context.
                                    NotificacionRepo notiRepo = new NotificacionRepo(getApplicationContext());
                                    notiRepo.insert(notificacion);
                                }

                                // After the inserts the list is queried again and a new adapter is
                                // bound, so the view shows the replaced rows rather than the
                                // cursor captured before the fetch.
                                res = notificacionRepo.getNotificacionList();
                                customAdapter = new CustomAdapter(MainActivity.this, res, 0);
                                listView.setAdapter(customAdapter);
                                // Schedules a data-changed notification on the ListView so it
                                // redraws with the new adapter.
                                listView.deferNotifyDataSetChanged();

                            } else {
                                System.out.print("NO tiene reservaciones");
                            }

                            }catch (Exception e){
                                    e.toString();

                                    String manufacturer = Build.MANUFACTURER;
                                    String model = Build.MODEL;
                                    int version = Build.VERSION.SDK_INT;
                                    String versionRelease = Build.VERSION.RELEASE;
                                    int versionApp=0;
                                    String vApp="";
                                    try{
                                        PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                                        versionApp=info.versionCode;
                                        vApp=info.versionName;
                                    }catch (Exception ex){
                                        ex.toString();
                                    }
                                    Map<String, Object> correo = new HashMap<>();
                                    correo.put(new Date().toString(), e.toString()+"  "+e.getStackTrace()+ " version app"+versionApp+"Version App Name"+ vApp+"manufacturer " + manufacturer + " | model " +
                                            model + " |version " + version + "  |versionRelease " + versionRelease);

                                    FirebaseDatabase.getInstance().getReference("errores").updateChildren(correo);
                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // A cancelled or failed fetch is ignored, and the local rows already
                            // shown stay in place.
                            databaseError.toString();
                        }
                    });
                }

            }


    }catch (Exception e){

            e.toString();

            // Same error report as in the drawer handler, recording the exception that aborted the
            // rest of onCreate.
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            int version = Build.VERSION.SDK_INT;
            String versionRelease = Build.VERSION.RELEASE;
            int versionApp=0;
            String vApp="";
            try{
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionApp=info.versionCode;
                vApp=info.versionName;
            }catch (Exception ex){
                ex.toString();
            }
            Map<String, Object> correo = new HashMap<>();
            correo.put(new Date().toString(), e.toString()+"  "+e.getStackTrace()+ " version app"+versionApp+"Version App Name"+ vApp+"manufacturer " + manufacturer + " | model " +
                    model + " |version " + version + "  |versionRelease " + versionRelease);

            FirebaseDatabase.getInstance().getReference("errores").updateChildren(correo);

        }

    }

    /**
     * Back closes an open drawer first and only leaves the activity when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu)
    {
        return super.onCreatePanelMenu(featureId, menu);
    }

     @Override
    public boolean onPrepareOptionsMenu(Menu menu)
     {
        int version = Build.VERSION.SDK_INT;
        return super.onPrepareOptionsMenu(menu);
     }

    /**
     * Both menu resources are inflated into the same menu, so their items appear together. The
     * method returns true even when the search setup throws, so the menu still shows without a
     * working search.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        try {
            // Inflated inside the try so that a failure in the search item setup is reported
            // instead of crashing.
            getMenuInflater().inflate(R.menu.options_menu, menu);

            // SearchView action views need API 11 or higher, so on older devices the search item
            // appears without these callbacks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Get the SearchView and set the searchable configuration
                SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
                // The search item's action view must be the support SearchView; any other type
                // throws here and is reported by the outer catch.
                SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
                // Assumes current activity is the searchable activity
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

                // Both callbacks query by keyword and change the adapter's cursor, which closes the
                // one it replaces. Returning false leaves SearchView's default handling in place.
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String s) {
                        // Submitting replaces res with the keyword query. The count in the toast
                        // comes from the new cursor, for example three matches show "3 Noticia/s
                        // encontrada/s!".
                        res = notificacionRepo.getNotificacionListByKeyword(s);
                        // A null result is announced as no matches and is still passed to
                        // changeCursor.
                        if (res == null) {
                            Toast.makeText(MainActivity.this, "Ninguna noticia encontrada", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(MainActivity.this, res.getCount() + " Noticia/s encontrada/s!", Toast.LENGTH_LONG).show();
                        }

                        customAdapter.changeCursor(res);
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String s) {
                        if (s.equals("")) {
                        }
                        // Called on every keystroke, including when the field is cleared.
                        Log.d(TAG, "onQueryTextChange ");

                        try {
                            // If the query throws, res keeps its previous cursor, and that same
                            // cursor is passed to changeCursor below.
                            res = notificacionRepo.getNotificacionListByKeyword(s);
                        }catch (Exception e){

                                e.toString();

                                String manufacturer = Build.MANUFACTURER;
                                String model = Build.MODEL;
                                int version = Build.VERSION.SDK_INT;
                                String versionRelease = Build.VERSION.RELEASE;
                                int versionApp=0;
                                String vApp="";
                                try{
                                    PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                                    versionApp=info.versionCode;
                                    vApp=info.versionName;
                                }catch (Exception ex){
                                    ex.toString();
                                }
                                Map<String, Object> correo = new HashMap<>();
                                correo.put(new Date().toString(), e.toString()+"  "+e.getStackTrace()+ " version app"+versionApp+"Version App Name"+ vApp+"manufacturer " + manufacturer + " | model " +
                                        model + " |version " + version + "  |versionRelease " + versionRelease);

                                FirebaseDatabase.getInstance().getReference("errores").updateChildren(correo);

                        }


                        // Unlike submit, a null result is skipped here, so the list keeps showing
                        // the previous matches instead of going empty.
                        if (res != null) {
                            try {
                                // customAdapter is null when onCreate got no cursor; the
                                // NullPointerException is caught and reported like any other
                                // failure.
                                customAdapter.changeCursor(res);
                            }catch (Exception e){

                                    e.toString();

                                    String manufacturer = Build.MANUFACTURER;
                                    String model = Build.MODEL;
                                    int version = Build.VERSION.SDK_INT;
                                    String versionRelease = Build.VERSION.RELEASE;
                                    int versionApp=0;
                                    String vApp="";
                                    try{
                                        PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                                        versionApp=info.versionCode;
                                        vApp=info.versionName;
                                    }catch (Exception ex){
                                        ex.toString();
                                    }
                                    Map<String, Object> correo = new HashMap<>();
                                    correo.put(new Date().toString(), e.toString()+"  "+e.getStackTrace()+ " version app"+versionApp+"Version App Name"+ vApp+"manufacturer " + manufacturer + " | model " +
                                            model + " |version " + version + "  |versionRelease " + versionRelease);

                                    FirebaseDatabase.getInstance().getReference("errores").updateChildren(correo);

                            }
                        }
                        return false;
                    }
                });

            }

        }catch (Exception e){

            // Reports failures from the second inflate or the search setup; the menu from the
            // first inflate is kept.
            e.toString();

            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            int version = Build.VERSION.SDK_INT;
            String versionRelease = Build.VERSION.RELEASE;
            int versionApp=0;
            String vApp="";
            try{
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionApp=info.versionCode;
                vApp=info.versionName;
            }catch (Exception ex){
                ex.toString();
            }
            Map<String, Object> correo = new HashMap<>();
            correo.put(new Date().toString(), e.toString()+"  "+e.getStackTrace()+ " version app"+versionApp+"Version App Name"+ vApp+"manufacturer " + manufacturer + " | model " +
                    model + " |version " + version + "  |versionRelease " + versionRelease);

            FirebaseDatabase.getInstance().getReference("errores").updateChildren(correo);

        }
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle icon with the drawer's open or closed state after any state restore
        // done in onCreate.
        toggle.syncState();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver stops touching this activity's
        // static list after it is destroyed.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }


    /**
     * Runs after every resume. It checks the blocked flag, updates the badge, then refreshes the
     * header email and login title, because these may have changed while another screen was in
     * front.
     */
    @Override
    protected void onPostResume(){
        try{
            // Lowercased before the comparison, so stored "TRUE" or "True" also counts as blocked.
            String bloqueado=SaveSharedPreference.getBloqueado(getApplicationContext()).toLowerCase();
            if(bloqueado.equals("true")){

                // finish does not return early, so the badge and header updates below still run on
                // the finishing activity.
                finish();
                onBackPressed();
            }
            if (ChatMessageService.count > 0) {
                // The badge is enabled only while there are unread chats; for example a count of 5
                // shows "5" and a count of 0 disables it.
                badgeDrawable.setEnabled(true);
                badgeDrawable.setText(String.valueOf(Math.min(ChatMessageService.count, 99)));

            } else {
                badgeDrawable.setEnabled(false);
            }
            TextView userEmail;
            // textView2 sits in the navigation header, so the refresh is skipped whenever that
            // view is not found.
            if(findViewById(R.id.textView2)!= null) {

                if (!SaveSharedPreference.getUserName(getApplicationContext()).equals("")) {

                    userEmail = (TextView) findViewById(R.id.textView2);
                    String emailUsuario=SaveSharedPreference.getUserName(getApplicationContext());
                    if(!emailUsuario.equals("")){
                        userEmail.setText(emailUsuario);
                    }else{
                        userEmail.setText("");
                        userEmail.setHint("miusuario@example.com");
                    }

                } else {
                    userEmail = (TextView) findViewById(R.id.textView2);
                    userEmail.setText("");
                    userEmail.setHint("miusuario@example.com");
                }
              // Same login-title rule as in the drawer handler: the stored name when non-empty,
              // otherwise "Login".
              navigationView = (NavigationView) findViewById(R.id.nav_view);
              nav_Menu = navigationView.getMenu();

                if(!SaveSharedPreference.getMyName(getApplicationContext()).equals("")){
                    nav_Menu.findItem(R.id.login).setTitle(SaveSharedPreference.getMyName(getApplicationContext()));
                }else {
                    nav_Menu.findItem(R.id.login).setTitle("Login");
                }


            }
        }catch (Exception e){
                // This report leaves out the package version fields that the other catches
                // include.
                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                int version = Build.VERSION.SDK_INT;
                String versionRelease = Build.VERSION.RELEASE;
                Map<String, Object> correo = new HashMap<>();
                correo.put(new Date().toString(), e.toString()+"  "+e.getStackTrace()+ "manufacturer " + manufacturer + " | model " +
                        model + " |version " + version + "  |versionRelease " + versionRelease);

                FirebaseDatabase.getInstance().getReference("errores").updateChildren(correo);
        }
        // Called after the body whether or not the body threw, because every exception above is
        // caught.
        super.onPostResume();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();

        // Sign-out is asynchronous. Local session state is cleared only in the completion
        // callback, which runs whether or not the sign-out task succeeded, and the method then
        // falls through to super.
        if (item.getItemId() == R.id.menu_sign_out) {
            AuthUI.getInstance()
                    .signOut(this)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {

                            Toast.makeText(MainActivity.this,"Has cerrado la sesion",Toast.LENGTH_LONG).show();

                            // Clears the stored user, resets both unread counters, then
                            // disconnects the Realtime Database client; it stays offline until
                            // goOnline is called.
                            SaveSharedPreference.clearUserName(getApplicationContext());
                            ChatMessageService.count=0;
                            ChatMessageService.count2=0;
                            FirebaseDatabase.getInstance().goOffline();
                        }
                    });


        }else if(id == R.id.action_settings){


            LayoutInflater inflater = getLayoutInflater();
            // Custom toast view. The settings item shows a "work in progress" message and returns
            // true so no further handling runs.
            layout = inflater.inflate(R.layout.toast,
                    (ViewGroup) findViewById(R.id.toast_layout_root));


            TextView text = (TextView) layout.findViewById(R.id.text);
            text.setText("Estamos trabajando en esta funcionalidad");

            // A Toast with its own view ignores the default text layout and shows the inflated
            // layout instead.
            Toast toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each drawer entry starts its own screen inside its own try, so a launch failure is reported
     * instead of crashing. It always returns true, which marks the tapped item as selected; the
     * drawer is not closed here.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();
            if (id == R.id.pensum) {
                try{
                // The static adm flag is set to 0 before the launch so that the started screen
                // reads that value.
                PensumAdapter.adm=0;
                    startActivity(new Intent(this, PensumActivity.class));
        }catch (Exception e) {
              e.toString();

                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                int version = Build.VERSION.SDK_INT;
                String versionRelease = Build.VERSION.RELEASE;
                int versionApp=0;
                String vApp="";
                try{
                    PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                    versionApp=info.versionCode;
                    vApp=info.versionName;
                }catch (Exception ex){
                    ex.toString();
                }
                Map<String, Object> correo = new HashMap<>();
                correo.put(new Date().toString(), e.toString()+"  "+e.getStackTrace()+ " version app"+versionApp+"Version App Name"+ vApp+"manufacturer " + manufacturer + " | model " +
                        model + " |version " + version + "  |versionRelease " + versionRelease);

                FirebaseDatabase.getInstance().getReference("errores").updateChildren(correo);


            }


        } else if (id == R.id.edificios) {

                try{

                // The buildings, projectors and places entries all reset the same static
                // ComercioAdapter.adm to 0 before launching.
                ComercioAdapter.adm=0;
                startActivity(new Intent(this, EdificiosActivity.class));
                }catch (Exception e){

                    e.toString();

                    String manufacturer = Build.MANUFACTURER;
                    String model = Build.MODEL;
                    int version = Build.VERSION.SDK_INT;
                    String versionRelease = Build.VERSION.RELEASE;
                    int versionApp=0;
                    String vApp="";
                    try{
                        PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                        versionApp=info.versionCode;
                        vApp=info.versionName;
                    }catch (Exception ex){
                        ex.toString();
                    }
                    Map<String, Object> correo = new HashMap<>();
                    correo.put(new Date().toString(), e.toString()+"  "+e.getStackTrace()+ " version app"+versionApp+"Version App Name"+ vApp+"manufacturer " + manufacturer + " | model " +
                            model + " |version " + version + "  |versionRelease " + versionRelease);

                    FirebaseDatabase.getInstance().getReference("errores").updateChildren(correo);
                }


        } else if (id == R.id.chat) {

            //IR A CHAT MENSAJERIA

            try {
                // A failed launch, for example an activity missing from the manifest, lands in
                // this catch and is reported.
                startActivity(new Intent(this, ChatListActivity.class));
            } catch (Exception e) {
                e.toString();

                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                int version = Build.VERSION.SDK_INT;
                String versionRelease = Build.VERSION.RELEASE;
                int versionApp=0;
                String vApp="";
                try{
                    PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                    versionApp=info.versionCode;
                    vApp=info.versionName;
                }catch (Exception ex){
                    ex.toString();
                }
                Map<String, Object> correo = new HashMap<>();
                correo.put(new Date().toString(), e.toString()+"  "+e.getStackTrace()+ " version app"+versionApp+"Version App Name"+ vApp+"manufacturer " + manufacturer + " | model " +
                        model + " |version " + version + "  |versionRelease " + versionRelease);

                FirebaseDatabase.getInstance().getReference("errores").updateChildren(correo);


            }

        } else if (id == R.id.login) {

            //IR A LOGIN
            try {
                // This catch skips the e.toString() call but sends the same report as the other
                // branches.
                startActivity(new Intent(this, Login.class));
            } catch (Exception e) {
                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                int version = Build.VERSION.SDK_INT;
                String versionRelease = Build.VERSION.RELEASE;
                int versionApp=0;
                String vApp="";
                try{
                    PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                    versionApp=info.versionCode;
                    vApp=info.versionName;
                }catch (Exception ex){
                    ex.toString();
                }
                Map<String, Object> correo = new HashMap<>();
                correo.put(new Date().toString(), e.toString()+"  "+e.getStackTrace()+ " version app"+versionApp+"Version App Name"+ vApp+"manufacturer " + manufacturer + " | model " +
                        model + " |version " + version + "  |versionRelease " + versionRelease);

                FirebaseDatabase.getInstance().getReference("errores").updateChildren(correo);

            }

        } else if (id == R.id.chatsemestre) {
            //CHAT SEMESTRE

            try {
                startActivity(new Intent(this, ChatIndividualActivity.class));
            }catch (Exception e){
                e.toString();
                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                int version = Build.VERSION.SDK_INT;
                String versionRelease = Build.VERSION.RELEASE;
                int versionApp=0;
                String vApp="";
                try{
                    PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                    versionApp=info.versionCode;
                    vApp=info.versionName;
                }catch (Exception ex){
                    ex.toString();
                }
                Map<String, Object> correo = new HashMap<>();
                correo.put(new Date().toString(), e.toString()+"  "+e.getStackTrace()+ " version app"+versionApp+"Version App Name"+ vApp+"manufacturer " + manufacturer + " | model " +
                        model + " |version " + version + "  |versionRelease " + versionRelease);

                FirebaseDatabase.getInstance().getReference("errores").updateChildren(correo);

            }

        }else if(id== R.id.proyectores){
            try {
                ComercioAdapter.adm = 0;
                startActivity(new Intent(this, ListProyectoresActivity.class));
            }catch (Exception e){

                e.toString();

                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                int version = Build.VERSION.SDK_INT;
                String versionRelease = Build.VERSION.RELEASE;
                int versionApp=0;
                String vApp="";
                try{
                    PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                    versionApp=info.versionCode;
                    vApp=info.versionName;
                }catch (Exception ex){
                    ex.toString();
                }
                Map<String, Object> correo = new HashMap<>();
                correo.put(new Date().toString(), e.toString()+"  "+e.getStackTrace()+ " version app"+versionApp+"Version App Name"+ vApp+"manufacturer " + manufacturer + " | model " +
                        model + " |version " + version + "  |versionRelease " + versionRelease);

                FirebaseDatabase.getInstance().getReference("errores").updateChildren(correo);
            }

        }else if(id== R.id.lugares){

            try{
            ComercioAdapter.adm=0;
            startActivity(new Intent(this, CentrosComercialesActivity.class));
            }catch (Exception e)
            {
                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                int version = Build.VERSION.SDK_INT;
                String versionRelease = Build.VERSION.RELEASE;
                int versionApp=0;
                String vApp="";
                try{
                    PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                    versionApp=info.versionCode;
                    vApp=info.versionName;
                }catch (Exception ex){
                    ex.toString();
                }
                Map<String, Object> correo = new HashMap<>();
                correo.put(new Date().toString(), e.toString()+"  "+e.getStackTrace()+ " version app"+versionApp+"Version App Name"+ vApp+"manufacturer " + manufacturer + " | model " +
                        model + " |version " + version + "  |versionRelease " + versionRelease);

                FirebaseDatabase.getInstance().getReference("errores").updateChildren(correo);
            }
        }else if(id==R.id.micarrera){

            try {
                startActivity(new Intent(this, MisCarrerasActivity.class));
            }catch (Exception e){
                e.toString();
                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                int version = Build.VERSION.SDK_INT;
                String versionRelease = Build.VERSION.RELEASE;
                int versionApp=0;
                String vApp="";
                try{
                    PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                    versionApp=info.versionCode;
                    vApp=info.versionName;
                }catch (Exception ex){
                    ex.toString();
                }
                Map<String, Object> correo = new HashMap<>();
                correo.put(new Date().toString(), e.toString()+"  "+e.getStackTrace()+ " version app"+versionApp+"Version App Name"+ vApp+"manufacturer " + manufacturer + " | model " +
                        model + " |version " + version + "  |versionRelease " + versionRelease);

                FirebaseDatabase.getInstance().getReference("errores").updateChildren(correo);
            }
        }else if(id==R.id.noticias){

        try{
            startActivity(new Intent(this, TopicosActivity.class));
        }catch (Exception e){
                e.toString();
                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                int version = Build.VERSION.SDK_INT;
                String versionRelease = Build.VERSION.RELEASE;
                int versionApp=0;
                String vApp="";
                try{
                    PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                    versionApp=info.versionCode;
                    vApp=info.versionName;
                }catch (Exception ex){
                    ex.toString();
                }
                Map<String, Object> correo = new HashMap<>();
                correo.put(new Date().toString(), e.toString()+"  "+e.getStackTrace()+ " version app"+versionApp+"Version App Name"+ vApp+"manufacturer " + manufacturer + " | model " +
                        model + " |version " + version + "  |versionRelease " + versionRelease);

                FirebaseDatabase.getInstance().getReference("errores").updateChildren(correo);
        }
    }else if (id == R.id.nav_share) {

        //COMPARTIR USANDO INTENT
        Intent intent=new Intent(android.content.Intent.ACTION_SEND);
        // A plain-text share intent carries the subject and a message followed by the store
        // listing address.
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Aplicación");
        String nmsg="Para recibir mas información descarga nuestra App.\n\n";
        String msg="https://play.google.com/store/apps/details?id=com.brarelin.rpimentel.uniinfo";
        intent.putExtra(android.content.Intent.EXTRA_TEXT,nmsg+msg);
        // The chooser lets the user pick the target app each time, and it always shows even when a
        // default app is set for this type.
        startActivity(Intent.createChooser(intent,"Compartir"));

        }

        return true;
    }


    /**
     * Registered for local "intentKey" broadcasts. Each one rebuilds the repository, cursor and
     * adapter from the receiver's context and rebinds the list. Local broadcasts are delivered on
     * the main thread, so the list can be touched directly here.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            notificacionRepo=new NotificacionRepo(context);
            res=notificacionRepo.getNotificacionList();
            customAdapter=new CustomAdapter(context,  res,0);
            listView.setAdapter(customAdapter);
            customAdapter.notifyDataSetChanged();

        }
    };
    /**
     * Turns each byte into two lowercase hex digits, high nibble first, so 0x3F gives "3f" and -1
     * gives "ff", because >>> on the byte promoted to int followed by & 0x0F keeps just the high
     * nibble. An empty array gives "".
     */
    private static String convertToHex(byte[] data) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            // The do-while runs exactly twice per byte: the check two_halfs++ < 1 passes when the
            // counter is 0 and fails when it is 1.
            do {
                // Digits 0 to 9 map to '0' to '9' and 10 to 15 map to 'a' to 'f'; for example 12
                // becomes 'a' + 2, which is 'c'.
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                // After the high nibble, the low nibble is loaded for the second pass.
                halfbyte = data[i] & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * Shows or hides the chat menu badge according to ChatMessageService.count. The visibility is
     * changed only when it differs from the target state, and badgeDrawable is disabled only
     * inside the zero-count branch when chattxtCount exists.
     */
    private void setupBadge() {

            // With no unread messages the badge text is hidden. If it is already gone, nothing
            // else in this branch runs.
            if (ChatMessageService.count == 0) {
                if (textCartItemCount.getVisibility() != View.GONE) {
                    textCartItemCount.setVisibility(View.GONE);
                    if(chattxtCount!=null) {
                        chattxtCount.setVisibility(View.GONE);
                        badgeDrawable.setEnabled(false);
                    }

                }
            } else {
                // The text is refreshed on every call with a nonzero count, capped at 99, even
                // when the badge is already visible.
                textCartItemCount.setText(String.valueOf(Math.min(ChatMessageService.count, 99)));
                if (textCartItemCount.getVisibility() != View.VISIBLE) {
                    textCartItemCount.setVisibility(View.VISIBLE);
                        if(chattxtCount!=null) {
                            chattxtCount.setText(String.valueOf(Math.min(ChatMessageService.count, 99)));
                            chattxtCount.setVisibility(View.VISIBLE);
                        }
                }
            }

    }


    /**
     * Saves the terms checkbox state under key "item" in the private "CheckItem" preferences.
     * apply writes to disk in the background, but later reads in this process already see the new
     * value.
     */
    private void storeDialogStatus(boolean isChecked){

        SharedPreferences mSharedPreferences=getSharedPreferences("CheckItem",MODE_PRIVATE);
        SharedPreferences.Editor  mEditor=mSharedPreferences.edit();
        mEditor.putBoolean("item", isChecked);
        mEditor.apply();
    }

    /**
     * Reads the same key that storeDialogStatus writes. When it is missing the result is false,
     * which means the terms have not been accepted yet.
     */
    private boolean getDialogStatus(){
        SharedPreferences mSharedPreferences=getSharedPreferences("CheckItem",MODE_PRIVATE);
        Boolean status=mSharedPreferences.getBoolean("item",false);
        return status;
    }

    /**
     * Compares stored version data with the installed package. The non-cancelable update prompt
     * appears only when the stored date is non-empty, the installed versionCode differs from the
     * stored code, and the stored date is less than one whole day in the future. Parse and package
     * failures are reported instead of thrown.
     */
    public void chekByNewVersion(){

        try{

            String fecha=SaveSharedPreference.getVersionDate(getApplicationContext());
            String version_code=SaveSharedPreference.getVersion(getApplicationContext());

            // With no stored date the whole check is skipped, so no prompt appears whatever the
            // versions are.
            if(!fecha.equals("")){
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // Parses as yyyy-MM-dd, which gives midnight in the default time zone; text in
                // another format throws ParseException, which the outer catch reports.
                Date strDate = dateFormat.parse(fecha);

        // diff is the stored date minus now, in milliseconds; it is positive while the date is
        // still ahead.
        Date today=new Date();

        // Calculate the number of miliseconds between these 2 dates
        long diff = (strDate.getTime() - today.getTime());
        long diffYear = diff / (1000 * 60 * 60 * 24) /365;

        // Convert just to days
        int diffDay = (int) (diff / (1000 * 60 * 60 * 24));

        //Obteniendo nombre y version del apk
        String versionName="";
        PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
        int version = info.versionCode;
        versionName = info.versionName;

        // The versionCode is compared as a string; installed code 12 against stored "12" matches
        // and skips the prompt, while any other stored text lets the date check decide.
        if(!String.valueOf(version).equals(version_code)){
        if(diffDay<=0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.versionapp, null);
            // In the version layout the view with id checkBox is a Button, and it serves as the
            // continue button.
            final Button siguiente= (Button) dialogView.findViewById(R.id.checkBox);

            TextView terminos = (TextView) dialogView.findViewById(R.id.condiciones);
            terminos.setText("Esta versión de la App esta obsoleta pulsa continuar para actualizar!!");
            builder.setTitle("Versión actual obsoleta");
            builder.setCancelable(false);
            builder.setView(dialogView);

            // The dialog is non-cancelable and the click handler never dismisses it, so the prompt
            // stays up after the store opens and blocks the screen when the user returns.
            final AlertDialog mDialog = builder.create();

            siguiente.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                    // A market: URI asks the installed store app to open this package's listing,
                    // using the running package name.
                    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + appPackageName));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No store app handles market: links; the prompt stays open.
                    }
                }
            });

            mDialog.show();

        }


    }
            }


        }catch (Exception e){
            e.toString();

            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            int version = Build.VERSION.SDK_INT;
            String versionRelease = Build.VERSION.RELEASE;
            int versionApp=0;
            String vApp="";
            try{
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionApp=info.versionCode;
                vApp=info.versionName;
            }catch (Exception ex){
                ex.toString();
            }

            Map<String, Object> correo = new HashMap<>();
            // Same report as elsewhere, with a fixed suffix that marks the entry as coming from
            // this version check.
            correo.put(new Date().toString(),e.toString()+ "  "+e.getStackTrace()+" version app"+versionApp+"Version App Name"+ vApp+" version app"+versionApp+"Version App Name"+ vApp+"manufacturer " + manufacturer + " | model " +
                    model + " |version " + version + "  |versionRelease " + versionRelease +" Main activity checkversion line 1259");

            FirebaseDatabase.getInstance().getReference("errores").updateChildren(correo);

        }

    }

    /**
     * Shows a fixed "Cuenta Reportada" notice built from the alert_dialog layout. The OK button is
     * hidden and the cancel button, relabelled "OK", closes the dialog; with setCancelable(false)
     * that button is the only way out.
     */
    public void openDialog() {

        try {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.alert_dialog);
            dialog.setTitle("Cuenta Reportada");

            TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
            title.setText("Cuenta Reportada");
            title.setTextColor(Color.BLUE);

            TextView text = (TextView) dialog.findViewById(R.id.dialog_info);
            text.setText("Esta cuenta ha sido reportada por lo cual no esta disponible de manera temporal si deseas puedes Contactarnos!!");

            Button btnOk = (Button) dialog.findViewById(R.id.dialog_ok);
            // LinearLayout.GONE is the View.GONE constant reached through a subclass, so the
            // button takes no space in the layout.
            btnOk.setVisibility(LinearLayout.GONE);


            Button btnSettings = (Button) dialog.findViewById(R.id.dialog_cancel);
            btnSettings.setText("OK");
            btnSettings.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // cancel also dismisses the dialog, so no separate dismiss call is needed.
                    dialog.cancel();

                }
            });
            dialog.setCancelable(false);
            dialog.show();

        }catch (Exception e){
            e.toString();

            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            int version = Build.VERSION.SDK_INT;
            String versionRelease = Build.VERSION.RELEASE;
            int versionApp=0;
            String vApp="";
            try{
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionApp=info.versionCode;
                vApp=info.versionName;
            }catch (Exception ex){
                ex.toString();
            }
            Map<String, Object> correo = new HashMap<>();
            correo.put(new Date().toString(), e.toString()+"  "+e.getStackTrace()+ " version app"+versionApp+"Version App Name"+ vApp+"manufacturer " + manufacturer + " | model " +
                    model + " |version " + version + "  |versionRelease " + versionRelease);

            FirebaseDatabase.getInstance().getReference("errores").updateChildren(correo);

        }


}

}
