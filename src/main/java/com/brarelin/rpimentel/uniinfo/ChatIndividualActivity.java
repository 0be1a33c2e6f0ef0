/*
 * Shows a live chat read from the Firebase node "chatsemestre", and lets a signed-in user post
 * messages, filter them by leading text, reply to a chosen message and report it. onCreate wires
 * the send button and then calls displayChatMessages with an empty query. The toolbar search box
 * calls displayChatMessages again on each change, and each call replaces the list adapter. A long
 * press on a row stores that message in referencedMessage and its row in referencedView and puts
 * the toolbar into selection mode; sending or reporting uses that selection and puts the toolbar
 * back. Most handlers catch their failures and write them as text under the "errores" node with
 * device and app version details.
 */
package com.brarelin.rpimentel.uniinfo;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.ui.database.FirebaseListAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity whose toolbar menu also holds the selection state. When the search item is visible,
 * nothing is selected; when it is hidden, the reference and report items are showing and
 * referencedMessage is set. The long-press handlers read this flag and the send and report paths
 * reset it, so any new code that changes item visibility must keep the three items in step.
 */
public class ChatIndividualActivity extends AppCompatActivity {
    /**
     * The adapter currently attached to the list. displayChatMessages builds a new one on every
     * search change and cleans up the old one first, so only one adapter at a time listens to
     * chatsemestre.
     */
    private FirebaseListAdapter<ChatMessage> adapter;
    EditText input;
    ImageView fab;
    DatabaseReference reference1, reference2;
    FirebaseDatabase firebaseDatabase;
    LinearLayout layout;
    EditText messageArea;
    ScrollView scrollView;
    ImageView sendButton, img;
    /**
     * The message chosen by a long press as the target of a reply or report, or null when nothing
     * is selected. It is set together with referencedView, and the send path, the report path and
     * a second long press clear the two together.
     */
    ChatMessage referencedMessage;
    /**
     * The row that was long-pressed, painted green while the selection lasts and reset to white
     * when it ends. The adapter reuses row views, so populateView works out the highlight again
     * from referencedMessage instead of trusting that this view still shows the same message.
     */
    View referencedView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the action bar here, so onCreateOptionsMenu inflates into it. Later
        // calls to findViewById(R.id.toolbar).getMenu() then see the same search, reference and
        // report items that the menu setup hid or showed.
        setSupportActionBar(myToolbar);

        // fab sends the contents of input. img is hidden each time a send or a report uses up a
        // selection.
        fab = (ImageView) findViewById(R.id.fab);
        img = (ImageView) findViewById(R.id.img);
        input = (EditText) findViewById(R.id.input);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // An empty stored id is treated as not signed in. The user is sent to Login
                    // and nothing is posted.
                    if(SaveSharedPreference.getMyId(getApplicationContext()).equals("")){
                        startActivity(new Intent(ChatIndividualActivity.this, Login.class));
                    }else{
                        // Read the input field and push a new instance
                        // of ChatMessage to the Firebase database
                        if (input.getText().toString().length() > 20000) {
                            // Text longer than 20000 characters is dropped silently and the field
                            // keeps its contents, so the user can shorten it and send again.
                            // Exactly 20000 characters still goes through.
                            return;
                        }
                        // An empty field posts nothing, so tapping send with no text has no
                        // effect.
                        if (!input.getText().toString().equals("")) {
                            String idActual = SaveSharedPreference.getMyId(getApplicationContext());
                            // The new message is built from the typed text, the display name of
                            // the current Firebase user and the stored id. A failure in any of
                            // these lookups jumps to the catch below, and the text stays in the
                            // field.
                            ChatMessage chatMessage = new ChatMessage(input.getText().toString(),
                                    FirebaseAuth.getInstance().getCurrentUser().getDisplayName(), SaveSharedPreference.getMyId(getApplicationContext())
                            );
                            // When a message is selected, it is embedded in the new one so the row
                            // can later show the icon that opens it. The selection and the toolbar
                            // mode are then reset, which mirrors the clearing branch of the
                            // long-press toggle.
                            if (referencedMessage != null) {
                                chatMessage.setMessageReferenced(referencedMessage);
                                img.setVisibility(View.GONE);
                                // The stored row is painted back to white before its reference is
                                // dropped. Otherwise the green would stay on that row until the
                                // adapter binds it again.
                                referencedView.setBackgroundColor(Color.WHITE);
                                referencedView = null;
                                referencedMessage = null;
                                // This returns the toolbar to normal mode: search shows again, and
                                // reference and report hide. This is the same state
                                // onCreateOptionsMenu starts from.
                                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                                Menu menu = toolbar.getMenu();
                                menu.findItem(R.id.search).setVisible(true);
                                menu.findItem(R.id.reference).setVisible(false);
                                menu.findItem(R.id.reportar).setVisible(false);
                            }
                            // push creates a new child key under chatsemestre, so each send adds
                            // an entry instead of overwriting one. The adapter listening on that
                            // node then adds the row to the list.
                            FirebaseDatabase.getInstance().getReference().child("chatsemestre").push().setValue(chatMessage);
                            // The field is cleared only after the push is issued, so an exception
                            // before this point leaves the typed text in place.
                            input.setText("");
                        }
                    }

                } catch (Exception e) {
                    // Any exception in the send path ends up here and is written to errores, so
                    // the activity does not crash.
                    e.toString();
                    String manufacturer = android.os.Build.MANUFACTURER;
                    String model = android.os.Build.MODEL;
                    int version = android.os.Build.VERSION.SDK_INT;
                    String versionRelease = android.os.Build.VERSION.RELEASE;
                    Map<String, Object> map1 = new HashMap<>();
                    int versionCode = 0;
                    String versionName = "";
                    // The app version lookup has its own try. If it fails, the report still goes
                    // out with versionCode 0 and an empty version name.
                    try {
                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        versionCode = pInfo.versionCode;
                        versionName = pInfo.versionName;
                    } catch (Exception p) {
                        p.toString();
                    }
                    // The current time as text is the key. updateChildren merges this key into
                    // errores next to earlier entries and does not replace the whole node.
                    map1.put(new Date().toString(), e.toString() + "  " + e.getStackTrace() + " version app" + versionCode + "Version App Name" + versionName + "manufacturer " + manufacturer + " | model " + model + " |version " + version + "  |versionRelease " + versionRelease);
                    FirebaseDatabase.getInstance().getReference("errores").updateChildren(map1);
                }
            }
        });
        displayChatMessages("");

    }

    /**
     * Builds a new list adapter over chatsemestre and attaches it to the message list. An empty
     * query shows every message; any other text shows only messages whose text starts with it.
     * onCreate calls this with an empty string, and both search callbacks call it, so it runs on
     * every keystroke in the search box.
     */
    private void displayChatMessages(String query) {
        try {
            // The adapter this one replaces stops listening.
            if (adapter != null) adapter.cleanup();

            ListView listOfMessages = (ListView) findViewById(R.id.list_of_messages);


            // Both branches read the same node; only the search branch narrows it.
            Query query1 = FirebaseDatabase.getInstance().getReference().child("chatsemestre");

            if(!query.equals("")){
                adapter = new FirebaseListAdapter<ChatMessage>(this, ChatMessage.class,
                        R.layout.chatlay, query1.orderByChild("messageText").startAt(query).endAt(query+"\uf8ff")) {
                    @Override
                    protected void populateView(View v, final ChatMessage model, int position) {
                        // populateView runs for every visible row and again whenever a row view is
                        // reused for another message. Each visual property set below is therefore
                        // set on both sides of each choice, so nothing from the previous message
                        // stays on the row.
                        try {
                            // A row is highlighted only when its message matches the selection on
                            // both text and time. This restores the highlight after a row view is
                            // reused, when the view that was long-pressed may now show a different
                            // message.
                            if (referencedMessage != null) {
                                if (!referencedMessage.getMessageText().equals(model.getMessageText())) {
                                    v.setBackgroundColor(Color.WHITE);
                                } else {
                                    // Matching text alone is not enough here: among messages with
                                    // the same text, only the one whose time matches the selection
                                    // turns green.
                                    if (referencedMessage.getMessageTime() != model.getMessageTime()) {
                                        v.setBackgroundColor(Color.WHITE);
                                    } else {
                                        v.setBackground(new ColorDrawable(getResources().getColor(R.color.lightGreen)));
                                        v.toString();
                                    }
                                }

                            } else {
                                // With no selection, every row goes back to white, which removes
                                // any highlight left from an earlier bind.
                                v.setBackgroundColor(Color.WHITE);

                            }

                            //Get references to the views of chatlay.xml
                            TextView messageText = (TextView) v.findViewById(R.id.message_text);
                            TextView messageUser = (TextView) v.findViewById(R.id.message_user);
                            TextView messageTime = (TextView) v.findViewById(R.id.message_time);
                            RelativeLayout rlMessage = (RelativeLayout) v.findViewById(R.id.relMessage);
                            RelativeLayout rlContent = (RelativeLayout) v.findViewById(R.id.relMsCont);

                            ImageView imgMsCont = (ImageView) v.findViewById(R.id.imgMs);
                            // The reference icon is tinted with the accent colour on every bind,
                            // before the code decides where the icon goes.
                            imgMsCont.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);

                            // The text is parsed as HTML, so markup in a message is rendered and
                            // not shown literally. The special codes below may replace this text.
                            messageText.setText(Html.fromHtml(model.getMessageText()));

                            // A long press toggles selection mode and uses the search item's
                            // visibility as the flag. If search is visible, it selects this row's
                            // message. Otherwise it clears the current selection, whichever row
                            // was pressed.
                            rlMessage.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View view5) {
                                    try {
                                        Toolbar toolbar2 = (Toolbar) findViewById(R.id.toolbar);
                                        Menu menu3 = toolbar2.getMenu();
                                        if (menu3.findItem(R.id.search).isVisible()) {
                                            referencedMessage = new ChatMessage();
                                            // referencedMessage ends up pointing at this row's
                                            // message and referencedView at the pressed row. The
                                            // send path, the report path and the highlight check
                                            // in populateView all read these two fields.
                                            referencedMessage = model;
                                            referencedView = view5;
                                            menu3.findItem(R.id.search).setVisible(false);
                                            menu3.findItem(R.id.reference).setVisible(true);
                                            menu3.findItem(R.id.reportar).setVisible(true);
                                            // The pressed row turns green at once, and
                                            // populateView keeps it green on later binds through
                                            // the text and time match.
                                            view5.setBackground(new ColorDrawable(getResources().getColor(R.color.lightGreen)));
                                            // The title is blank while a message is selected and
                                            // is set back to Mensajes when the selection is
                                            // cleared.
                                            getSupportActionBar().setTitle("");
                                        } else {
                                            // Clearing happens in this order: the message is
                                            // dropped, the stored row is painted white, then the
                                            // toolbar returns to normal mode. The row is reached
                                            // through referencedView, so the row painted white is
                                            // the one selected earlier and not necessarily the one
                                            // just pressed.
                                            referencedMessage = null;
                                            referencedView.setBackgroundColor(Color.WHITE);
                                            referencedView = null;
                                            menu3.findItem(R.id.search).setVisible(true);
                                            menu3.findItem(R.id.reference).setVisible(false);
                                            menu3.findItem(R.id.reportar).setVisible(false);
                                            getSupportActionBar().setTitle("Mensajes");
                                        }

                                    } catch (Exception e) {
                                        e.toString();
                                    }

                                    // Returning false leaves the long press unconsumed, so the
                                    // framework may still pass it to other long-click handling.
                                    return false;
                                }
                            });
                            // A message whose whole text is UA_01 in any letter case is shown as a
                            // blue underlined link that opens EdificiosActivity, and the code
                            // itself is not displayed. "ua_01" matches; "UA_01 hola" does not.
                            if (model.getMessageText().toUpperCase().equals("UA_01")) {
                                messageText.setPaintFlags(messageText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                messageText.setTextColor(Color.BLUE);
                                messageText.setText("Para ver Siglas UASD presiona aquí");
                                messageText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view1) {
                                        try {
                                            Intent mapActivity = new Intent(ChatIndividualActivity.this, EdificiosActivity.class);
                                            startActivity(mapActivity);
                                        } catch (Exception e) {
                                            // If the screen cannot be opened, the failure is
                                            // written to errores. Inside this handler, model is a
                                            // local string with the device model that hides the
                                            // row's message parameter.
                                            e.toString();
                                            String manufacturer = android.os.Build.MANUFACTURER;
                                            String model = android.os.Build.MODEL;
                                            int version = android.os.Build.VERSION.SDK_INT;
                                            String versionRelease = android.os.Build.VERSION.RELEASE;
                                            Map<String, Object> map = new HashMap<>();
                                            map.put(new Date().toString(), e.toString() + "  " + e.getStackTrace() + "manufacturer " + manufacturer + " | model " + model + " |version " + version + "  |versionRelease " + versionRelease);
                                            FirebaseDatabase.getInstance().getReference("errores").updateChildren(map);
                                        }
                                    }
                                });
                            } else if (model.getMessageText().toUpperCase().equals("CO_01")) {
                                // CO_01 is matched the same way, by whole text in any letter case,
                                // and becomes a link to CentrosComercialesActivity.
                                messageText.setPaintFlags(messageText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                messageText.setTextColor(Color.BLUE);
                                messageText.setText("Centros Comerciales Aquí");
                                messageText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view1) {
                                        try {
                                            Intent mapActivity = new Intent(ChatIndividualActivity.this, CentrosComercialesActivity.class);
                                            startActivity(mapActivity);
                                        } catch (Exception e) {
                                            e.toString();
                                            String manufacturer = android.os.Build.MANUFACTURER;
                                            String model = android.os.Build.MODEL;
                                            int version = android.os.Build.VERSION.SDK_INT;
                                            String versionRelease = android.os.Build.VERSION.RELEASE;
                                            Map<String, Object> map = new HashMap<>();
                                            map.put(new Date().toString(), e.toString() + "  " + e.getStackTrace() + "manufacturer " + manufacturer + " | model " + model + " |version " + version + "  |versionRelease " + versionRelease);
                                            FirebaseDatabase.getInstance().getReference("errores").updateChildren(map);
                                        }
                                    }
                                });
                            } else if (model.getMessageText().contains("reservaaqui")) {
                                // Any message that contains reservaaqui, anywhere in the text and
                                // with exact case, becomes a link to ReservacionActivity. Each
                                // occurrence is shown as Reserva Aquí: "ver reservaaqui ya" is
                                // displayed as "ver Reserva Aquí ya".
                                messageText.setPaintFlags(messageText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                messageText.setTextColor(Color.BLUE);
                                // The text set here is plain, so any HTML formatting rendered by
                                // the earlier setText does not carry over to these messages.
                                messageText.setText(model.getMessageText().replace("reservaaqui", "Reserva Aquí"));
                                messageText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view1) {
                                        try {
                                            Intent mapActivity = new Intent(ChatIndividualActivity.this, ReservacionActivity.class);
                                            startActivity(mapActivity);
                                        } catch (Exception e) {
                                            e.toString();
                                            String manufacturer = android.os.Build.MANUFACTURER;
                                            String model = android.os.Build.MODEL;
                                            int version = android.os.Build.VERSION.SDK_INT;
                                            String versionRelease = android.os.Build.VERSION.RELEASE;
                                            Map<String, Object> map = new HashMap<>();
                                            map.put(new Date().toString(), e.toString() + "  " + e.getStackTrace() + "manufacturer " + manufacturer + " | model " + model + " |version " + version + "  |versionRelease " + versionRelease);
                                            FirebaseDatabase.getInstance().getReference("errores").updateChildren(map);

                                        }
                                    }
                                });
                            } else {
                                // Ordinary messages have the underline bit cleared and go back to
                                // black. This removes link styling that a reused row may still
                                // carry from a previous message.
                                messageText.setPaintFlags(messageText.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                                messageText.setTextColor(Color.BLACK);
                            }

                            messageUser.setText(model.getMessageUser());
                            // The time is shown as day-month-year followed by a 24-hour clock time
                            // with seconds in parentheses.
                            messageTime.setText(DateFormat.format("dd-MM-yyyy (HH:mm:ss)", model.getMessageTime()));


                            // Rows whose sender name equals the name stored on this device are
                            // aligned right with one background colour; all other rows are aligned
                            // left with another. The comparison is by name, so a message from a
                            // different account with the same name is also aligned right.
                            if (model.getMessageUser().equals(SaveSharedPreference.getMyName(getApplicationContext()))) {
                                // Within a row, the time sits above the name, the name above the
                                // text, and the icon below the text. The text wraps to its content
                                // instead of filling the row. New params are built on every bind
                                // from the view's current params.
                                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(messageText.getLayoutParams());
                                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                                lp.addRule(RelativeLayout.BELOW, R.id.message_user);
                                messageText.setLayoutParams(lp);
                                messageText.setBackgroundColor(Color.parseColor("#c0ffbb"));

                                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(messageUser.getLayoutParams());
                                lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                lp2.addRule(RelativeLayout.BELOW, R.id.message_time);
                                messageUser.setLayoutParams(lp2);

                                RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(imgMsCont.getLayoutParams());
                                lp5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                lp5.addRule(RelativeLayout.BELOW, R.id.message_text);
                                imgMsCont.setLayoutParams(lp5);
                            } else {
                                // Same stacking as for the user's own messages, mirrored to the
                                // left edge and using the other background colour.
                                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(messageText.getLayoutParams());
                                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                                lp.addRule(RelativeLayout.BELOW, R.id.message_user);
                                messageText.setLayoutParams(lp);
                                messageText.setBackgroundColor(Color.parseColor("#c4edff"));

                                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(messageUser.getLayoutParams());
                                lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                lp2.addRule(RelativeLayout.BELOW, R.id.message_time);
                                messageUser.setLayoutParams(lp2);

                                RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(imgMsCont.getLayoutParams());
                                lp5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                lp5.addRule(RelativeLayout.BELOW, R.id.message_text);
                                imgMsCont.setLayoutParams(lp5);
                            }

                        } catch (Exception e) {
                            // A failure while binding one row is written to errores and that row
                            // is left partly filled, so the rest of the list still works. The
                            // local is named deviceModel so it does not clash with the model
                            // parameter.
                            String manufacturer = android.os.Build.MANUFACTURER;
                            String deviceModel = android.os.Build.MODEL;
                            int version = android.os.Build.VERSION.SDK_INT;
                            String versionRelease = android.os.Build.VERSION.RELEASE;
                            Map<String, Object> map = new HashMap<>();
                            map.put(new Date().toString(), e.toString() + "  " + e.getStackTrace() + "manufacturer " + manufacturer + " | model " + deviceModel + " |version " + version + "  |versionRelease " + versionRelease);
                            FirebaseDatabase.getInstance().getReference("errores").updateChildren(map);
                        }
                    }
                };
            }else{
                // Without a query, the adapter reads the whole chatsemestre node in Firebase's
                // default order. Rows are bound as in the search adapter, with the reference icon
                // handling added.
                adapter = new FirebaseListAdapter<ChatMessage>(this, ChatMessage.class,
                        R.layout.chatlay, query1) {
                    @Override
                    protected void populateView(View v, final ChatMessage model, int position) {
                        // As in the search adapter, every property is set on each bind because row
                        // views are reused.
                        try {
                            // Same highlight rule: only a row whose message matches the selection
                            // on both text and time turns green.
                            if (referencedMessage != null) {
                                if (!referencedMessage.getMessageText().equals(model.getMessageText())) {
                                    v.setBackgroundColor(Color.WHITE);
                                } else {
                                    if (referencedMessage.getMessageTime() != model.getMessageTime()) {
                                        v.setBackgroundColor(Color.WHITE);
                                    } else {
                                        v.setBackground(new ColorDrawable(getResources().getColor(R.color.lightGreen)));
                                        v.toString();
                                    }
                                }

                            } else {
                                v.setBackgroundColor(Color.WHITE);

                            }



                            //Get references to the views of chatlay.xml
                            TextView messageText = (TextView) v.findViewById(R.id.message_text);
                            TextView messageUser = (TextView) v.findViewById(R.id.message_user);
                            TextView messageTime = (TextView) v.findViewById(R.id.message_time);
                            RelativeLayout rlMessage = (RelativeLayout) v.findViewById(R.id.relMessage);
                            RelativeLayout rlContent = (RelativeLayout) v.findViewById(R.id.relMsCont);

                            ImageView imgMsCont = (ImageView) v.findViewById(R.id.imgMs);
                            imgMsCont.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);

                            // The icon opens the referenced message, when there is one
                            if (model.getMessageReferenced() == null) {
                                // GONE, not INVISIBLE, so a row without a reference leaves no
                                // space for the icon. The VISIBLE in the other branch undoes this
                                // when a reused row shows a message that does have a reference.
                                imgMsCont.setVisibility(View.GONE);
                            } else {
                                imgMsCont.setVisibility(View.VISIBLE);
                                imgMsCont.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view6) {
                                        // The dialog shows the referenced message as it was stored
                                        // inside this message when it was sent.
                                        openDialog(model.getMessageReferenced());
                                    }
                                });
                            }

                            // HTML rendering, as in the search rows; the link codes below may
                            // replace it.
                            messageText.setText(Html.fromHtml(model.getMessageText()));

                            // Same toggle as in the search adapter. The selection made here is
                            // what a following reply or report attaches.
                            rlMessage.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View view5) {
                                    try {
                                        Toolbar toolbar2 = (Toolbar) findViewById(R.id.toolbar);
                                        Menu menu3 = toolbar2.getMenu();
                                        if (menu3.findItem(R.id.search).isVisible()) {
                                            referencedMessage = new ChatMessage();
                                            referencedMessage = model;
                                            referencedView = view5;
                                            menu3.findItem(R.id.search).setVisible(false);
                                            menu3.findItem(R.id.reference).setVisible(true);
                                            menu3.findItem(R.id.reportar).setVisible(true);
                                            view5.setBackground(new ColorDrawable(getResources().getColor(R.color.lightGreen)));
                                            getSupportActionBar().setTitle("");
                                        } else {
                                            referencedMessage = null;
                                            referencedView.setBackgroundColor(Color.WHITE);
                                            referencedView = null;
                                            menu3.findItem(R.id.search).setVisible(true);
                                            menu3.findItem(R.id.reference).setVisible(false);
                                            menu3.findItem(R.id.reportar).setVisible(false);
                                            getSupportActionBar().setTitle("Mensajes");
                                        }

                                    } catch (Exception e) {
                                        e.toString();
                                    }

                                    return false;
                                }
                            });
                            // Same link codes as in the search adapter: UA_01 and CO_01 as whole
                            // text in any case, reservaaqui by exact-case containment. They are
                            // checked in that order, so a text equal to UA_01 never reaches the
                            // later tests.
                            if (model.getMessageText().toUpperCase().equals("UA_01")) {
                                messageText.setPaintFlags(messageText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                messageText.setTextColor(Color.BLUE);
                                messageText.setText("Para ver Siglas UASD presiona aquí");
                                messageText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view1) {
                                        try {
                                            Intent mapActivity = new Intent(ChatIndividualActivity.this, EdificiosActivity.class);
                                            startActivity(mapActivity);
                                        } catch (Exception e) {
                                            e.toString();
                                            String manufacturer = android.os.Build.MANUFACTURER;
                                            String model = android.os.Build.MODEL;
                                            int version = android.os.Build.VERSION.SDK_INT;
                                            String versionRelease = android.os.Build.VERSION.RELEASE;
                                            Map<String, Object> map = new HashMap<>();
                                            map.put(new Date().toString(), e.toString() + "  " + e.getStackTrace() + "manufacturer " + manufacturer + " | model " + model + " |version " + version + "  |versionRelease " + versionRelease);
                                            FirebaseDatabase.getInstance().getReference("errores").updateChildren(map);
                                        }
                                    }
                                });
                            } else if (model.getMessageText().toUpperCase().equals("CO_01")) {
                                messageText.setPaintFlags(messageText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                messageText.setTextColor(Color.BLUE);
                                messageText.setText("Centros Comerciales Aquí");
                                messageText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view1) {
                                        try {
                                            Intent mapActivity = new Intent(ChatIndividualActivity.this, CentrosComercialesActivity.class);
                                            startActivity(mapActivity);
                                        } catch (Exception e) {
                                            e.toString();
                                            String manufacturer = android.os.Build.MANUFACTURER;
                                            String model = android.os.Build.MODEL;
                                            int version = android.os.Build.VERSION.SDK_INT;
                                            String versionRelease = android.os.Build.VERSION.RELEASE;
                                            Map<String, Object> map = new HashMap<>();
                                            map.put(new Date().toString(), e.toString() + "  " + e.getStackTrace() + "manufacturer " + manufacturer + " | model " + model + " |version " + version + "  |versionRelease " + versionRelease);
                                            FirebaseDatabase.getInstance().getReference("errores").updateChildren(map);
                                        }
                                    }
                                });
                            } else if (model.getMessageText().contains("reservaaqui")) {
                                // Every occurrence of reservaaqui is replaced with Reserva Aquí in
                                // plain text before the link styling is applied.
                                messageText.setText(model.getMessageText().replace("reservaaqui", "Reserva Aquí"));
                                messageText.setPaintFlags(messageText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                messageText.setTextColor(Color.BLUE);
                                messageText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view1) {
                                        try {
                                            Intent mapActivity = new Intent(ChatIndividualActivity.this, ReservacionActivity.class);
                                            startActivity(mapActivity);
                                        } catch (Exception e) {
                                            e.toString();
                                            String manufacturer = android.os.Build.MANUFACTURER;
                                            String model = android.os.Build.MODEL;
                                            int version = android.os.Build.VERSION.SDK_INT;
                                            String versionRelease = android.os.Build.VERSION.RELEASE;
                                            Map<String, Object> map = new HashMap<>();
                                            map.put(new Date().toString(), e.toString() + "  " + e.getStackTrace() + "manufacturer " + manufacturer + " | model " + model + " |version " + version + "  |versionRelease " + versionRelease);
                                            FirebaseDatabase.getInstance().getReference("errores").updateChildren(map);

                                        }
                                    }
                                });
                            } else {
                                // Removes link styling a reused row may carry, as in the search
                                // adapter.
                                messageText.setPaintFlags(messageText.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                                messageText.setTextColor(Color.BLACK);
                            }

                            messageUser.setText(model.getMessageUser());
                            messageTime.setText(DateFormat.format("dd-MM-yyyy (HH:mm:ss)", model.getMessageTime()));


                            // Same own-name test as in the search rows: a name match puts the row
                            // on the right.
                            if (model.getMessageUser().equals(SaveSharedPreference.getMyName(getApplicationContext()))) {
                                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(messageText.getLayoutParams());
                                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                                lp.addRule(RelativeLayout.BELOW, R.id.message_user);
                                messageText.setLayoutParams(lp);
                                messageText.setBackgroundColor(Color.parseColor("#c0ffbb"));

                                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(messageUser.getLayoutParams());
                                lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                lp2.addRule(RelativeLayout.BELOW, R.id.message_time);
                                messageUser.setLayoutParams(lp2);

                                RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(imgMsCont.getLayoutParams());
                                lp5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                lp5.addRule(RelativeLayout.BELOW, R.id.message_text);
                                imgMsCont.setLayoutParams(lp5);
                            } else {
                                // Rows from other senders stack the same way on the left edge with
                                // the other background colour.
                                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(messageText.getLayoutParams());
                                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                                lp.addRule(RelativeLayout.BELOW, R.id.message_user);
                                messageText.setLayoutParams(lp);
                                messageText.setBackgroundColor(Color.parseColor("#c4edff"));

                                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(messageUser.getLayoutParams());
                                lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                lp2.addRule(RelativeLayout.BELOW, R.id.message_time);
                                messageUser.setLayoutParams(lp2);

                                RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(imgMsCont.getLayoutParams());
                                lp5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                lp5.addRule(RelativeLayout.BELOW, R.id.message_text);
                                imgMsCont.setLayoutParams(lp5);
                            }

                        } catch (Exception e) {
                            // A bind failure is written to errores and only affects this one row.
                            String manufacturer = android.os.Build.MANUFACTURER;
                            String deviceModel = android.os.Build.MODEL;
                            int version = android.os.Build.VERSION.SDK_INT;
                            String versionRelease = android.os.Build.VERSION.RELEASE;
                            Map<String, Object> map = new HashMap<>();
                            map.put(new Date().toString(), e.toString() + "  " + e.getStackTrace() + "manufacturer " + manufacturer + " | model " + deviceModel + " |version " + version + "  |versionRelease " + versionRelease);
                            FirebaseDatabase.getInstance().getReference("errores").updateChildren(map);
                        }
                    }
                };
            }



            // Attaching the new adapter swaps the list contents to the full or filtered view that
            // was just built.
            listOfMessages.setAdapter(adapter);
        } catch (Exception e) {
            e.toString();
            // If building or attaching the adapter throws, the failure is written to errores with
            // the app version, and the list keeps whatever adapter it already had.
            String manufacturer = android.os.Build.MANUFACTURER;
            String model = android.os.Build.MODEL;
            int version = android.os.Build.VERSION.SDK_INT;
            String versionRelease = android.os.Build.VERSION.RELEASE;
            Map<String, Object> map1 = new HashMap<>();
            int versionCode = 0;
            String versionName = "";
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionCode = pInfo.versionCode;
                versionName = pInfo.versionName;
            } catch (Exception p) {
                p.toString();
            }

            map1.put(new Date().toString(), e.toString() + "  " + e.getStackTrace() + " version app" + versionCode + "Version App Name" + versionName +
                    "manufacturer " + manufacturer + " | model " + model + " |version " + version + "  |versionRelease " + versionRelease);
            FirebaseDatabase.getInstance().getReference("errores").updateChildren(map1);

        }

    }

    /**
     * Inflates the toolbar menu in normal mode, with reference and report hidden, and connects the
     * search box to displayChatMessages. It returns true even if setup throws partway, so whatever
     * part of the menu was built is still shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // versionCode is declared outside the try so the catch can fill it in for the error
        // report.
        int versionCode = 0;
        try {


            // Inflate the menu items for use in the action bar
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.options_menu2, menu);
            // Search visible with reference and report hidden is the starting state that every
            // later long-press toggle checks.
            menu.findItem(R.id.reference).setVisible(false);
            menu.findItem(R.id.reportar).setVisible(false);

            // The reference icon is tinted once here; its visibility is changed later, but its
            // tint is not.
            menu.findItem(R.id.reference).getIcon().setColorFilter(getResources().getColor(R.color.colorIconBg), PorterDuff.Mode.SRC_IN);
            // The live SearchView is set up only on API 11 and above; on older versions the search
            // item gets no text listener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Get the SearchView and set the searchable configuration
                SearchManager searchManager =
                        (SearchManager) getSystemService(Context.SEARCH_SERVICE);
                SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
                // Assumes current activity is the searchable activity
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
                // Both submit and every text change rebuild the adapter, so clearing the box
                // (empty text) brings back the full list.
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        displayChatMessages(query);
                        // Returning false lets SearchView also carry out its default submit
                        // action.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        displayChatMessages(newText);
                        // Returning false leaves SearchView free to show suggestions as it
                        // normally would.
                        return false;
                    }
                });
            }
        } catch (Exception e) {
            // A failure during menu setup is written to errores with device and app version
            // details, and the method still returns true below.
            e.toString();
            String versionName = "";
            String manufacturer = android.os.Build.MANUFACTURER;
            String model = android.os.Build.MODEL;
            int version = android.os.Build.VERSION.SDK_INT;
            String versionRelease = android.os.Build.VERSION.RELEASE;
            Map<String, Object> map = new HashMap<>();

            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionCode = pInfo.versionCode;
                versionName = pInfo.versionName;
            } catch (Exception p) {
                p.toString();
            }
            map.put(new Date().toString(), e.toString() + "  " + e.getStackTrace() + " version app" + versionCode + "Version App Name" + versionName +
                    "manufacturer " + manufacturer + " | model " + model + " |version " + version + "  |versionRelease " + versionRelease);
            FirebaseDatabase.getInstance().getReference("errores").updateChildren(map);
        }

        return true;

    }

    @Override
    public void onBackPressed() {
        // Back navigation is left entirely to the default behaviour.
        super.onBackPressed();



    }

    /**
     * Shows a read-only dialog with the sender name as its title and the message text as its body.
     * It reuses the alert_dialog layout, hides the accept button, and relabels the cancel button
     * OK to close the dialog. It is called from the reference icon on rows that embed another
     * message.
     */
    public void openDialog(final ChatMessage message) {
        try {
            final Dialog myDialog = new Dialog(this);
            myDialog.setContentView(R.layout.alert_dialog);
            myDialog.setTitle(message.getMessageUser());
            final TextView alertTitle = (TextView) myDialog.findViewById(R.id.dialog_title);
            alertTitle.setText(message.getMessageUser());
            alertTitle.setTextColor(Color.BLUE);
            final TextView alertInfo = (TextView) myDialog.findViewById(R.id.dialog_info);
            // Unlike the list rows, the text is set as a plain string, so HTML markup in the
            // referenced message appears literally.
            alertInfo.setText(message.getMessageText());
            Button accept = (Button) myDialog.findViewById(R.id.dialog_ok);
            // GONE removes the accept button from the layout, leaving only the OK button.
            accept.setVisibility(View.GONE);
            Button cancel = (Button) myDialog.findViewById(R.id.dialog_cancel);
            cancel.setText("OK");
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myDialog.cancel();

                }
            });


            myDialog.show();
        } catch (Exception e) {
            // If the dialog cannot be built, the failure is written to errores with device details
            // but without the app version.
            e.toString();
            String manufacturer = android.os.Build.MANUFACTURER;
            String model = android.os.Build.MODEL;
            int version = android.os.Build.VERSION.SDK_INT;
            String versionRelease = android.os.Build.VERSION.RELEASE;
            Map<String, Object> map = new HashMap<>();
            map.put(new Date().toString(), e.toString() + "manufacturer " + manufacturer + " | model " + model + " |version " + version + "  |versionRelease " + versionRelease);
            FirebaseDatabase.getInstance().getReference("errores").updateChildren(map);
        }
    }

    /**
     * Handles the two selection-mode items. reference sends the typed text as a reply; reportar
     * asks for confirmation and then posts a report. Every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        if (item.getItemId() == R.id.reference) {
            if (input != null) {
                // An empty field only shows a toast asking for text. The selection stays, so the
                // user can type and press again.
                if(input.getText().toString().equals("")){
                    Toast.makeText(this,
                            "Debes escribir el texto refente al mensaje seleccionado", Toast.LENGTH_SHORT)
                            .show();
                }else{
                    // performClick runs the fab listener, so a reply goes through exactly the same
                    // sign-in check, length limit and reference attachment as a normal send.
                    fab.performClick();
                }

            }
            // The item counts as handled even when input is null or the field was empty.
            return true;
        } else if (item.getItemId() == R.id.reportar) {

            try {

                // If the user is not signed in, Login opens instead of the confirmation dialog.
                if(SaveSharedPreference.getMyId(getApplicationContext()).equals("")){
                    startActivity(new Intent(ChatIndividualActivity.this, Login.class));
                }else{
                    // The dialog uses the same layout as openDialog, this time with both buttons
                    // visible: Reportar posts and Cancelar closes.
                    final Dialog myDialog = new Dialog(this);
                    myDialog.setContentView(R.layout.alert_dialog);
                    myDialog.setTitle("Reportar mensaje");
                    final TextView alertTitle = (TextView) myDialog.findViewById(R.id.dialog_title);
                    alertTitle.setText("Reportar Mensaje");
                    alertTitle.setTextColor(Color.BLUE);
                    final TextView alertInfo = (TextView) myDialog.findViewById(R.id.dialog_info);
                    alertInfo.setText("Si deseas reportar este mensaje como inadecuado favor selecciona Reportar, de lo contrario Cancelar...");
                    Button accept = (Button) myDialog.findViewById(R.id.dialog_ok);
                    accept.setText("Reportar");
                    Button cancel = (Button) myDialog.findViewById(R.id.dialog_cancel);
                    cancel.setText("Cancelar");
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            myDialog.cancel();

                        }
                    });
                    accept.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Sign-in is checked again when Reportar is pressed, not only when the
                            // dialog was opened.
                            if(SaveSharedPreference.getMyId(getApplicationContext()).equals("")){
                                startActivity(new Intent(ChatIndividualActivity.this, Login.class));
                            }else{
                                // A report is a ChatMessage with fixed text, the reporter's
                                // display name and stored id, plus the selected message when there
                                // is one.
                                ChatMessage chatMessage = new ChatMessage("Mensaje reportado como inadecuado",
                                        FirebaseAuth.getInstance().getCurrentUser().getDisplayName(),SaveSharedPreference.getMyId(getApplicationContext() ));
                                // As on send, attaching the selection also ends selection mode:
                                // the icon hides, the row goes white and the toolbar returns to
                                // normal.
                                if (referencedMessage != null) {
                                    chatMessage.setMessageReferenced(referencedMessage);

                                    img.setVisibility(View.GONE);
                                    referencedView.setBackgroundColor(Color.WHITE);
                                    referencedView = null;
                                    referencedMessage = null;
                                    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                                    Menu menu = toolbar.getMenu();
                                    menu.findItem(R.id.search).setVisible(true);
                                    menu.findItem(R.id.reference).setVisible(false);
                                    menu.findItem(R.id.reportar).setVisible(false);
                                }
                                // Reports are pushed under mensajesreportados, a node separate
                                // from chatsemestre, so they never appear in this list.
                                FirebaseDatabase.getInstance().getReference().child("mensajesreportados").push().setValue(chatMessage);
                                Toast.makeText(getApplicationContext(),
                                        "Se ha reportado el mensaje como inadecuado...", Toast.LENGTH_SHORT)
                                        .show();
                                // The dialog closes only after the report has been pushed and the
                                // toast shown. Cancelar closes it without posting anything.
                                myDialog.cancel();

                            }

                        }
                    });


                    myDialog.show();
                }


            } catch (Exception e) {
                // A failure while checking sign-in or building the dialog is written to errores
                // with device and app version details, and the item still counts as handled.
                e.toString();
                String manufacturer = android.os.Build.MANUFACTURER;
                String model = android.os.Build.MODEL;
                int version = android.os.Build.VERSION.SDK_INT;
                String versionRelease = android.os.Build.VERSION.RELEASE;
                int versionCode = 0;
                String versionName = "";
                Map<String, Object> map = new HashMap<>();
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    versionCode = pInfo.versionCode;
                    versionName = pInfo.versionName;
                } catch (Exception p) {
                    p.toString();
                }

                map.put(new Date().toString(), e.toString() + "  " + e.getStackTrace() + " version app" + versionCode + "Version App Name" + versionName +
                        "manufacturer " + manufacturer + " | model " + model + " |version " + version + "  |versionRelease " + versionRelease);
                FirebaseDatabase.getInstance().getReference("errores").updateChildren(map);
            }
            return true;
        }

        // Any other item, such as the search item, gets the default handling.
        return super.onOptionsItemSelected(item);
    }


}
