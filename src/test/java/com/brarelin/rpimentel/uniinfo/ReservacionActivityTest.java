/*
 * Robolectric tests that drive ReservacionActivity through the ways a user reaches it: a bare
 * intent, the reserve button of ComercioDetailsActivity, the edit pencil of
 * ListReservacionesActivity, and Login. After each step they check what was written under
 * "reservaciones" and "chat", which activity starts next, and ChatActivity's statics. Each test
 * signs an account in with entrar, seeds nodes with guardar, and calls TestSupport.idle after
 * clicks so main-looper callbacks and database listeners run before leer or unico read back.
 * elegirFecha expects the activity to show a date dialog followed by a time dialog.
 */
package com.brarelin.rpimentel.uniinfo;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReservacionActivityTest {

    /**
     * Employee id the activity is expected to assign when no employee is online; the administrator
     * test also signs in under it.
     */
    static final String ADMIN = "t5CMkb8kg5Zj2aKiU6hw5Cb8SAr1";
    /**
     * Uid of the signed-in client, compared later with cliente_id, myId and chat fields.
     */
    String yo;

    @Before
    public void setUp() {
        // Clears the database, auth and LocalBroadcastManager singletons so no data, account or
        // listener carries over from an earlier test.
        TestSupport.reset();
        // ReservacionActivity, ChatActivity and Login keep state in statics that outlive a test,
        // so each one is reset; comercioId "5" matches the comercio of reservacion() and of the
        // users the administrator test seeds.
        ReservacionActivity.reservacion = null;
        ReservacionActivity.date = null;
        ReservacionActivity.comercioId = "5";
        ReservacionActivity.comercio = "Proyectores FCS";
        ChatActivity.fromReservacion = false;
        ChatActivity.mensaje = null;
        ChatActivity.idasignado = null;
        // signedOutGoesToLoginAndBack expects this to become 3.
        Login.from = 0;
    }

    /** Signs a new account in and stores it as Login does; myId may be replaced (administrator). */
    static String entrar(String correo, String myId, String comercioId) {
        // Account creation sets the current user before it returns, so getCurrentUser on the next
        // line is not null.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(correo, "secreto1");
        Context ctx = RuntimeEnvironment.getApplication();
        // When myId is given (ADMIN), the preferences carry that id and not the generated auth
        // uid.
        String uid = myId != null ? myId : FirebaseAuth.getInstance().getCurrentUser().getUid();
        SaveSharedPreference.setMyId(ctx, uid);
        SaveSharedPreference.setMyName(ctx, "Carla");
        // Tests pass "" or "0" for a client and "5", equal to ReservacionActivity.comercioId, for
        // an employee of that comercio.
        SaveSharedPreference.setMyComercioId(ctx, comercioId);
        return uid;
    }

    static void guardar(String path, Object valor) {
        // Idling after setValue lets the write and any listeners it fires finish before the caller
        // goes on.
        FirebaseDatabase.getInstance().getReference(path).setValue(valor);
        TestSupport.idle();
    }

    static DataSnapshot leer(String path) {
        // The one-element array lets the anonymous listener hand the snapshot out; it stays null
        // if only onCancelled runs.
        final DataSnapshot[] out = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot s) {
                out[0] = s;
            }

            @Override
            public void onCancelled(DatabaseError e) {
            }
        });
        // The single-value event is delivered on the main looper, so out[0] is set only after this
        // idle.
        TestSupport.idle();
        return out[0];
    }

    static DataSnapshot unico(String path) {
        // Fails the test unless the node has exactly one child; on an empty node it.next() throws.
        Iterator<DataSnapshot> it = leer(path).getChildren().iterator();
        DataSnapshot s = it.next();
        assertFalse(it.hasNext());
        return s;
    }

    /**
     * Builds an open reservation for comercio "5" with fixed field values.
     */
    static Reservacion reservacion(String cliente, String empleado, String estado) {
        Reservacion r = new Reservacion();
        r.cliente_id = cliente;
        r.clienteNombre = "Carla";
        r.empleado_id = empleado;
        r.estado = estado;
        r.aula_id = "A1";
        r.telefono = "8090000000";
        r.comentarioCliente = "uno";
        r.comercioId = "5";
        r.comercioNombre = "Proyectores FCS";
        // 86400000 ms is 24 hours, so the date is always a day in the future.
        r.fecha = System.currentTimeMillis() + 86400000L;
        return r;
    }

    ReservacionActivity abrir() {
        // An empty intent opens the activity in create mode; the idle lets its auth and database
        // listeners run, and these may show a dialog or start another activity.
        ReservacionActivity a = Robolectric.buildActivity(ReservacionActivity.class, new Intent()).setup().get();
        TestSupport.idle();
        return a;
    }

    /** The user's way in for an edit: the pencil of the first row in "mis reservaciones". */
    ReservacionActivity abrirDesdeLista() {
        // Goes through the list screen so the edit intent carries whatever extras the pencil adds.
        ListReservacionesActivity lista = Robolectric.buildActivity(ListReservacionesActivity.class).setup().get();
        TestSupport.idle();
        ListView lv = (ListView) lista.findViewById(R.id.reservacionesList);
        // Builds the ListView rows so that getChildAt(0) exists.
        shadowOf(lv).populateItems();
        lv.getChildAt(0).findViewById(R.id.imgEdit).performClick();
        Intent i = shadowOf(lista).getNextStartedActivity();
        ReservacionActivity a = Robolectric.buildActivity(ReservacionActivity.class, i).setup().get();
        TestSupport.idle();
        return a;
    }

    static void elegirFecha(Calendar c) {
        // The date dialog is the latest one when this runs, so callers must not have opened
        // another dialog after it.
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // Confirming the date opens the time dialog after an idle, which is why the dialog is
        // fetched again here.
        TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
        t.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /**
     * A negative count gives a past date; for example -1 is yesterday at the current time.
     */
    static Calendar enDias(int dias) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, dias);
        return c;
    }

    static void escribir(ReservacionActivity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    void llenarYReservar(ReservacionActivity a) {
        escribir(a, R.id.EditCel, "8091234567");
        escribir(a, R.id.EditAula, "FCS-201");
        escribir(a, R.id.EditDetalle, "Proyector y cable HDMI");
        a.findViewById(R.id.reservar).performClick();
        TestSupport.idle();
    }

    /**
     * Returns null when the field has no error, so tests can compare the result with "Campo
     * requerido".
     */
    static String error(ReservacionActivity a, int id) {
        CharSequence e = ((TextView) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    @Test
    public void signedOutGoesToLoginAndBack() {
        // Nobody is signed in yet, so the activity is expected to hand over to Login with from set
        // to 3 and finish itself.
        ReservacionActivity a = abrir();
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertEquals(3, Login.from);
        assertTrue(a.isFinishing());

        FirebaseAuth.getInstance().createUserWithEmailAndPassword("carla@uasd.edu.do", "secreto1");
        // Creating the account signs it in, so it is signed out again to give Login a signed-out
        // start.
        FirebaseAuth.getInstance().signOut();
        // Reuses the intent that ReservacionActivity started, so Login sees the same from value
        // and returns there after sign-in.
        Login l = Robolectric.buildActivity(Login.class, login).setup().get();
        ((EditText) l.findViewById(R.id.username)).setText("carla@uasd.edu.do");
        ((EditText) l.findViewById(R.id.password)).setText("secreto1");
        l.findViewById(R.id.loginButton).performClick();
        TestSupport.idle();
        assertEquals(ReservacionActivity.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newReservationGoesToAnOnlineEmployeeAndTheChatThanks() {
        yo = entrar("carla@uasd.edu.do", null, "");
        // Only emp1's first field is "true", and the reservation is expected to go to emp1, not
        // emp2.
        guardar("userEmpresaCon/emp1", new FirebaseUser("true", "809", "Pedro", "p@x.com", null, 5L));
        guardar("userEmpresaCon/emp2", new FirebaseUser("false", "809", "Luis", "l@x.com", null, 5L));
        // With comercioId blank, the comercio is expected to come from ComercioDetailsActivity; id
        // 9 is stored as the string "9".
        ReservacionActivity.comercioId = "";
        ComercioDetailsActivity.comercio = new Comercio();
        ComercioDetailsActivity.comercio.id = 9;
        ComercioDetailsActivity.comercio.nombre = "Proyectores FCS";
        ComercioDetailsActivity.comercio.tipo = "proyector";
        ComercioDetailsActivity detalles = Robolectric.buildActivity(ComercioDetailsActivity.class).setup().get();
        detalles.findViewById(R.id.btnReservar).performClick();
        // The reserve button opens a dialog, and its dialog_cancel button is what starts
        // ReservacionActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        Intent i = shadowOf(detalles).getNextStartedActivity();
        ReservacionActivity a = Robolectric.buildActivity(ReservacionActivity.class, i).setup().get();
        TestSupport.idle();
        elegirFecha(enDias(2));
        llenarYReservar(a);

        DataSnapshot r = unico("reservaciones");
        assertEquals("En proceso", r.child("estado").getValue());
        assertEquals(yo, r.child("cliente_id").getValue());
        assertEquals("9", r.child("comercioId").getValue());
        assertEquals("emp1", r.child("empleado_id").getValue());
        assertEquals("FCS-201", r.child("aula_id").getValue());

        // After a new reservation the client goes to the chat, and opening it writes a thank-you
        // message signed as emp1.
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        Robolectric.buildActivity(ChatActivity.class, chat).setup();
        TestSupport.idle();
        DataSnapshot c = unico("chat");
        assertEquals(yo, c.child("myId").getValue());
        assertEquals("emp1", c.child("chatWith").getValue());
        DataSnapshot m = unico("chat/" + c.getKey() + "/chatMessages");
        assertTrue(((String) m.child("messageText").getValue()).startsWith("Gracias por hacer tu solicitud"));
        assertEquals("emp1", m.child("messageUserId").getValue());
    }

    @Test
    public void requiredFieldsAndAPastDateAreRefused() {
        entrar("carla@uasd.edu.do", null, "");
        ReservacionActivity a = abrir();
        // A date from yesterday is refused with a toast and the date dialog opens again;
        // cancelling it leaves txtFecha empty.
        elegirFecha(enDias(-1));
        assertEquals("Seleccione una Fecha correcta!!", ShadowToast.getTextOfLatestToast());
        Dialog otra = ShadowDialog.getLatestDialog();
        assertTrue(otra instanceof DatePickerDialog && otra.isShowing());
        otra.cancel();
        assertEquals("", ((TextView) a.findViewById(R.id.txtFecha)).getText().toString());

        Button reservar = (Button) a.findViewById(R.id.reservar);
        int[] campos = {R.id.EditCel, R.id.EditAula, R.id.EditDetalle};
        // Each pass clicks with the current field empty, expects it to be flagged, then fills it,
        // so all three must be filled before the date check is reached.
        for (int id : campos) {
            reservar.performClick();
            assertEquals("Campo requerido", error(a, id));
            escribir(a, id, "x");
        }
        reservar.performClick();
        TestSupport.idle();
        assertEquals("Campo requerido", error(a, R.id.txtFecha));
        // A refused form writes nothing and starts no activity.
        assertFalse(leer("reservaciones").exists());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void withNobodyOnlineTheSupportAccountGetsItAndAnEmployeeKeepsHisOwn() {
        // Comercio "0" makes Carla a client, and no userEmpresaCon nodes exist, so the reservation
        // is expected to go to ADMIN.
        entrar("carla@uasd.edu.do", null, "0");
        ReservacionActivity a = abrir();
        elegirFecha(enDias(1));
        llenarYReservar(a);
        assertEquals(ADMIN, unico("reservaciones").child("empleado_id").getValue());
        // Removed so that unico sees only the next reservation.
        FirebaseDatabase.getInstance().getReference("reservaciones").removeValue();
        TestSupport.idle();

        FirebaseAuth.getInstance().signOut();
        // Comercio "5" makes Pedro an employee, so his own reservation is assigned to himself and
        // the activity goes to the list, not the chat.
        String emp = entrar("pedro@uasd.edu.do", null, "5");
        ReservacionActivity b = abrir();
        elegirFecha(enDias(1));
        llenarYReservar(b);
        assertEquals(emp, unico("reservaciones").child("empleado_id").getValue());
        assertEquals(ListReservacionesActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openReservationDialogContinuarStaysAndKeepsItsEmployee() {
        yo = entrar("carla@uasd.edu.do", null, "");
        // a1 is Finalizada and is not expected to count as open; b2 is Aprobada and is what brings
        // up the dialog.
        guardar("reservaciones/a1", reservacion(yo, "viejo", "Finalizada"));
        guardar("reservaciones/b2", reservacion(yo, "emp7", "Aprobada"));
        guardar("userEmpresaCon/emp1", new FirebaseUser("true", "809", "Pedro", "p@x.com", null, 5L));
        ReservacionActivity a = abrir();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Existe una Reservación abierta", ((TextView) d.findViewById(R.id.dialog_title)).getText().toString());
        // dialog_ok closes the dialog and leaves the activity open.
        d.findViewById(R.id.dialog_ok).performClick();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());

        // Clearing the nodes leaves only the new reservation, while the employee taken from b2
        // (emp7) stays assigned even though emp1 is online.
        FirebaseDatabase.getInstance().getReference("reservaciones").removeValue();
        TestSupport.idle();
        // The open-reservation dialog came up on start, so the date picker is reopened by hand
        // before elegirFecha.
        a.findViewById(R.id.relFecha).performClick();
        elegirFecha(enDias(3));
        llenarYReservar(a);
        assertEquals("emp7", unico("reservaciones").child("empleado_id").getValue());
    }

    @Test
    public void openReservationDialogCancelarOpensThatChat() {
        yo = entrar("carla@uasd.edu.do", null, "");
        guardar("reservaciones/b2", reservacion(yo, "emp7", "En proceso"));
        ReservacionActivity a = abrir();
        // dialog_cancel opens the chat of the open reservation with emp7, using the comercio name
        // set in setUp.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertEquals(ChatActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("emp7", ChatActivity.chatWith);
        assertEquals(yo, ChatActivity.myId);
        assertEquals("Proyectores FCS", ChatActivity.chatWithName);
        assertTrue(a.isFinishing());
    }

    @Test
    public void clientUpdatesTheFields() {
        yo = entrar("carla@uasd.edu.do", null, "");
        guardar("reservaciones/r1", reservacion(yo, "emp1", "En proceso"));
        ReservacionActivity a = abrirDesdeLista();
        // In edit mode the button reads "Actualizar" and a client does not see the employee
        // comment field.
        assertEquals("Actualizar", ((Button) a.findViewById(R.id.reservar)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.EditComentario).getVisibility());
        escribir(a, R.id.EditCel, "8297654321");
        escribir(a, R.id.EditAula, "B-2");
        escribir(a, R.id.EditDetalle, "dos");
        a.findViewById(R.id.reservar).performClick();
        TestSupport.idle();

        DataSnapshot r = leer("reservaciones/r1");
        assertEquals("8297654321", r.child("telefono").getValue());
        assertEquals("B-2", r.child("aula_id").getValue());
        assertEquals("dos", r.child("comentarioCliente").getValue());
        // A client update leaves estado unchanged and sends an "actualizada" message through
        // ChatActivity.mensaje.
        assertEquals("En proceso", r.child("estado").getValue());
        assertEquals(ChatActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ChatActivity.mensaje.startsWith("Tu reservación ha sido actualizada"));
        assertEquals(yo, ChatActivity.myId);
    }

    @Test
    public void employeeSetsTheEstadoWithARequiredComment() {
        String emp = entrar("pedro@uasd.edu.do", null, "5");
        guardar("reservaciones/r1", reservacion("c1", emp, "En proceso"));
        ReservacionActivity a = abrirDesdeLista();
        // An employee cannot change the client's fields, only estado and the comment, and the
        // comment is required.
        assertFalse(a.findViewById(R.id.EditCel).isEnabled());
        a.findViewById(R.id.reservar).performClick();
        assertEquals("Campo requerido", error(a, R.id.EditComentario));
        assertNull(shadowOf(a).getNextStartedActivity());

        escribir(a, R.id.EditComentario, "Listo en el aula");
        ((Spinner) a.findViewById(R.id.SpinEstado)).setSelection(1);
        a.findViewById(R.id.reservar).performClick();
        TestSupport.idle();
        DataSnapshot r = leer("reservaciones/r1");
        assertEquals("Aprobada", r.child("estado").getValue());
        assertEquals("Listo en el aula", r.child("comentarioTecnico").getValue());
        assertEquals(ChatActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The chat is keyed from the client's side: myId is the client and chatWith the employee,
        // even when the employee writes.
        assertEquals("c1", ChatActivity.myId);
        assertEquals(emp, ChatActivity.chatWith);
        assertTrue(ChatActivity.mensaje.contains("<b>Aprobada</b>"));
    }

    @Test
    public void administratorSeesTheCurrentTechnicianAndPicksAnother() {
        // Signs in under ADMIN so the technician spinner is shown.
        entrar("soporte@uasd.edu.do", ADMIN, "5");
        guardar("users/" + ADMIN, new FirebaseUser("false", "1", "Zulema", "s@x.com", ADMIN, 5L));
        guardar("users/aaa", new FirebaseUser("false", "2", "Ana", "a@x.com", "aaa", 5L));
        guardar("users/zzz", new FirebaseUser("false", "3", "Beto", "b@x.com", "zzz", 5L));
        // Otto belongs to comercio 7, so only the three users of comercio 5 are expected in the
        // spinner.
        guardar("users/otro", new FirebaseUser("false", "4", "Otto", "o@x.com", "otro", 7L));
        guardar("reservaciones/r1", reservacion("c1", ADMIN, "En proceso"));
        ReservacionActivity a = abrirDesdeLista();
        assertEquals(View.VISIBLE, a.findViewById(R.id.RelTecnico).getVisibility());
        Spinner tecnicos = (Spinner) a.findViewById(R.id.SpinTecnico);
        // The current technician (ADMIN, Zulema) is preselected, and position 1 is expected to
        // hold zzz.
        assertEquals(3, tecnicos.getCount());
        assertEquals("Zulema", tecnicos.getSelectedItem().toString());

        tecnicos.setSelection(1);
        escribir(a, R.id.EditComentario, "Te lo asigno");
        a.findViewById(R.id.reservar).performClick();
        TestSupport.idle();
        assertEquals("zzz", leer("reservaciones/r1").child("empleado_id").getValue());
        // The new technician is passed to ChatActivity both as idasignado and as chatWith.
        assertEquals("zzz", ChatActivity.idasignado);
        assertEquals("zzz", ChatActivity.chatWith);
        assertEquals("c1", ChatActivity.myId);
    }
}
