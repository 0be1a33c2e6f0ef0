package com.brarelin.rpimentel.uniinfo;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseListAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One-to-one chat between myId and chatWith, kept in "chat/<key>" (a ChatMessageList). The entry
 * is looked up in both directions (myId/chatWith as stored, or swapped) and created when neither
 * exists. The callers fill the static fields before starting it.
 *
 * This device writes with the id usuarioActual (ChatMessageService): as the stored myName when
 * that id is the chat's myId, otherwise as its chatWithName. After a reservation
 * (fromReservacion) the text in mensaje is posted once as the chatWith side (idasignado, when
 * set, is that technician's id). While the chat is on screen its messages count as read
 * (ChatMessageService.marcarLeido).
 */
public class ChatActivity extends AppCompatActivity {

    static String chatWith, chatWithName, myId, myName, idasignado, mensaje;
    static boolean fromReservacion = false;

    private FirebaseListAdapter<ChatMessage> adapter;
    DatabaseReference reference;
    ListView listOfMessages;
    EditText input;
    ImageView fab;
    String chatKey;
    String conQuien, conQuienNombre, miId, miNombre, yo, yoNombre;
    String mensajeReservacion, remitenteReservacion;
    boolean visible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        try {
            // The static fields are copied at once: another caller may change them while the chat
            // is still being looked up.
            conQuien = chatWith;
            conQuienNombre = chatWithName == null ? "" : chatWithName;
            miId = myId;
            miNombre = myName == null ? "" : myName;
            if (fromReservacion && mensaje != null && !mensaje.equals("")) {
                mensajeReservacion = mensaje;
                remitenteReservacion = (idasignado != null && !idasignado.equals("")) ? idasignado : conQuien;
            }
            fromReservacion = false;
            mensaje = null;
            idasignado = null;

            yo = ChatMessageService.usuarioActual(getApplicationContext());
            if (yo.equals("") && miId != null) {
                yo = miId;
            }
            if (conQuien == null || conQuien.equals("") || miId == null || miId.equals("") || yo.equals("")) {
                startActivity(new Intent(ChatActivity.this, Login.class));
                finish();
                return;
            }
            listOfMessages = (ListView) findViewById(R.id.list_of_messages);
            input = (EditText) findViewById(R.id.input);
            fab = (ImageView) findViewById(R.id.fab);
            findViewById(R.id.img).setVisibility(View.GONE);

            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String texto = input.getText().toString();
                    // Nothing is sent before the chat entry is known.
                    if (chatKey == null || texto.trim().equals("")) {
                        return;
                    }
                    enviar(new ChatMessage(texto, yoNombre, yo));
                    input.setText("");
                }
            });

            reference = FirebaseDatabase.getInstance().getReference("chat");
            abrirChat();
        } catch (Exception e) {
            reportarError(e);
        }
    }

    /**
     * Looks for the chat stored as myId -> chatWith, then as chatWith -> myId, and creates it as
     * myId -> chatWith when there is none.
     */
    private void abrirChat() {
        reference.orderByChild("myId").equalTo(miId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (buscar(dataSnapshot, miId, conQuien)) {
                    return;
                }
                reference.orderByChild("myId").equalTo(conQuien).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (buscar(dataSnapshot, conQuien, miId)) {
                            return;
                        }
                        Map<String, Object> chat = new HashMap<>();
                        chat.put("chatWith", conQuien);
                        chat.put("chatWithName", conQuienNombre);
                        chat.put("myId", miId);
                        chat.put("myName", miNombre);
                        chat.put("mensajeNoLeido", false);
                        String key = reference.push().getKey();
                        reference.child(key).setValue(chat);
                        mostrarChat(key, miId, miNombre, conQuienNombre);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        databaseError.toString();
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                databaseError.toString();
            }
        });
    }

    /**
     * Opens the first chat of the snapshot (chats whose myId is idMy) whose chatWith is idWith.
     */
    private boolean buscar(DataSnapshot dataSnapshot, String idMy, String idWith) {
        for (DataSnapshot chatSnapshot : dataSnapshot.getChildren()) {
            ChatMessageList chat = chatSnapshot.getValue(ChatMessageList.class);
            if (chat != null && idWith.equals(chat.getChatWith())) {
                mostrarChat(chatSnapshot.getKey(), idMy, chat.getMyName(), chat.getChatWithName());
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the chat stored under key. Unless this device is its myId side it writes as the
     * chatWith side (the comercio's employee, a reassigned technician or the administrator),
     * under that side's stored name.
     */
    private void mostrarChat(String key, String idMy, String nombreMy, String nombreWith) {
        if (isFinishing()) {
            return;
        }
        try {
            chatKey = key;
            nombreMy = nombreMy == null ? "" : nombreMy;
            nombreWith = nombreWith == null ? "" : nombreWith;
            if (yo.equals(idMy)) {
                yoNombre = nombreMy;
                getSupportActionBar().setTitle(nombreWith);
            } else {
                yoNombre = nombreWith;
                getSupportActionBar().setTitle(nombreMy);
            }
            adapter = new FirebaseListAdapter<ChatMessage>(this, ChatMessage.class, R.layout.chatlay,
                    reference.child(key).child("chatMessages").orderByChild("messageTime")) {
                @Override
                protected void populateView(View v, final ChatMessage model, int position) {
                    mostrarMensaje(v, model);
                }

                @Override
                protected void onDataChanged() {
                    if (visible) {
                        marcarLeido();
                    }
                    listOfMessages.setSelection(getCount() - 1);
                }
            };
            listOfMessages.setAdapter(adapter);

            if (mensajeReservacion != null) {
                enviar(new ChatMessage(mensajeReservacion, conQuienNombre, remitenteReservacion));
                mensajeReservacion = null;
            }
        } catch (Exception e) {
            reportarError(e);
        }
    }

    private void enviar(ChatMessage chatMessage) {
        reference.child(chatKey).child("chatMessages").push().setValue(chatMessage);
        // What this device sends is read by it.
        ChatMessageService.marcarLeido(getApplicationContext(), chatKey, chatMessage.getMessageTime());
    }

    /**
     * Marks everything the list holds as read.
     */
    private void marcarLeido() {
        if (adapter == null || chatKey == null) {
            return;
        }
        long ultimo = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            ultimo = Math.max(ultimo, adapter.getItem(i).getMessageTime());
        }
        ChatMessageService.marcarLeido(getApplicationContext(), chatKey, ultimo);
    }

    /**
     * Fills one chatlay row: own messages on the right in green, the other side's on the left in
     * blue; the icon shows the message it answers, if any.
     */
    private void mostrarMensaje(View v, final ChatMessage model) {
        TextView messageText = (TextView) v.findViewById(R.id.message_text);
        TextView messageUser = (TextView) v.findViewById(R.id.message_user);
        TextView messageTime = (TextView) v.findViewById(R.id.message_time);
        ImageView imgMsCont = (ImageView) v.findViewById(R.id.imgMs);
        imgMsCont.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);

        messageText.setText(Html.fromHtml(model.getMessageText() == null ? "" : model.getMessageText()));
        messageUser.setText(model.getMessageUser());
        messageTime.setText(DateFormat.format("dd-MM-yyyy (HH:mm:ss)", model.getMessageTime()));

        if (model.getMessageReferenced() == null) {
            imgMsCont.setVisibility(View.GONE);
        } else {
            imgMsCont.setVisibility(View.VISIBLE);
            imgMsCont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(ChatActivity.this)
                            .setTitle(model.getMessageReferenced().getMessageUser())
                            .setMessage(model.getMessageReferenced().getMessageText())
                            .setPositiveButton("OK", null)
                            .show();
                }
            });
        }

        boolean propio = yo.equals(model.getMessageUserId());
        alinear(messageText, propio, R.id.message_user);
        messageText.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        messageText.setBackgroundColor(Color.parseColor(propio ? "#c0ffbb" : "#c4edff"));
        alinear(messageUser, propio, R.id.message_time);
        alinear(imgMsCont, propio, R.id.message_text);
    }

    private void alinear(View view, boolean derecha, int debajoDe) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(view.getLayoutParams());
        lp.addRule(derecha ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.BELOW, debajoDe);
        view.setLayoutParams(lp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        visible = true;
        marcarLeido();
    }

    @Override
    protected void onPause() {
        visible = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (adapter != null) {
            adapter.cleanup();
        }
        super.onDestroy();
    }

    private void reportarError(Exception e) {
        Map<String, Object> error = new HashMap<>();
        error.put(new Date().toString(), e.toString() + "  manufacturer " + Build.MANUFACTURER + " | model " + Build.MODEL
                + " |version " + Build.VERSION.SDK_INT + "  |versionRelease " + Build.VERSION.RELEASE);
        FirebaseDatabase.getInstance().getReference("errores").updateChildren(error);
    }
}
