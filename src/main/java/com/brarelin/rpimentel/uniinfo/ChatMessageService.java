package com.brarelin.rpimentel.uniinfo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Follows the chats of this device's user in "chat" (as myId, as chatWith, and under the stored
 * anonymous reference id) and counts their unread messages.
 *
 * A message is unread when someone else sent it (messageUserId) and its messageTime is newer
 * than this user's read mark for that chat.
 * The marks live in the "ChatLeido" preferences under "chatKey|userId"; ChatActivity moves a
 * chat's mark up to its newest message while it is shown and to every message it sends, through
 * marcarLeido. count is the number of unread messages, chatMensajeNoLeido the keys of the chats
 * holding any and count2 how many such chats there are.
 */
public class ChatMessageService extends Service {

    static int count = 0;
    static int count2 = 0;
    static ArrayList<String> chatMensajeNoLeido = new ArrayList<>();

    /** Unread messages per chat key. */
    private static final HashMap<String, Integer> noLeidos = new HashMap<>();
    private static final String LEIDOS = "ChatLeido";

    private String usuario;
    private final ArrayList<Query> consultas = new ArrayList<>();
    private final ArrayList<ValueEventListener> listeners = new ArrayList<>();

    /**
     * The id this device chats as: the signed-in id, otherwise the anonymous chat reference
     * ("" when there is neither).
     */
    static String usuarioActual(Context context) {
        String id = SaveSharedPreference.getMyId(context);
        if (id.equals("")) {
            id = SaveSharedPreference.getRefChat(context);
        }
        return id;
    }

    /**
     * Marks the messages of this chat up to the time hasta (epoch ms) as read by the current user
     * and removes the chat from the unread counts.
     */
    static void marcarLeido(Context context, String chatKey, long hasta) {
        String clave = chatKey + "|" + usuarioActual(context);
        SharedPreferences leidos = context.getSharedPreferences(LEIDOS, Context.MODE_PRIVATE);
        if (hasta > leidos.getLong(clave, 0L)) {
            leidos.edit().putLong(clave, hasta).apply();
        }
        noLeidos.put(chatKey, 0);
        actualizarContadores();
    }

    private static void actualizarContadores() {
        int total = 0;
        chatMensajeNoLeido.clear();
        for (Map.Entry<String, Integer> chat : noLeidos.entrySet()) {
            if (chat.getValue() > 0) {
                total += chat.getValue();
                chatMensajeNoLeido.add(chat.getKey());
            }
        }
        count = total;
        count2 = chatMensajeNoLeido.size();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A start with another user (after sign-in or a new anonymous id) follows that user's
            // chats instead.
            String actual = usuarioActual(getApplicationContext());
            if (!actual.equals(usuario)) {
                detener();
                usuario = actual;
                if (!usuario.equals("")) {
                    DatabaseReference reference = FirebaseDatabase.getInstance().getReference("chat");
                    seguir(reference.orderByChild("myId").equalTo(usuario));
                    seguir(reference.orderByChild("chatWith").equalTo(usuario));
                    String refChat = SaveSharedPreference.getRefChat(getApplicationContext());
                    if (!refChat.equals("") && !refChat.equals(usuario)) {
                        seguir(reference.orderByChild("myId").equalTo(refChat));
                    }
                }
            }
        } catch (Exception e) {
            Map<String, Object> error = new HashMap<>();
            error.put(new Date().toString(), e.toString() + "  manufacturer " + Build.MANUFACTURER + " | model " + Build.MODEL
                    + " |version " + Build.VERSION.SDK_INT + "  |versionRelease " + Build.VERSION.RELEASE);
            FirebaseDatabase.getInstance().getReference("errores").updateChildren(error);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        detener();
        super.onDestroy();
    }

    private void seguir(Query query) {
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                SharedPreferences leidos = getSharedPreferences(LEIDOS, Context.MODE_PRIVATE);
                for (DataSnapshot chatSnapshot : dataSnapshot.getChildren()) {
                    ChatMessageList chat = chatSnapshot.getValue(ChatMessageList.class);
                    if (chat == null || chat.getChatMessages() == null) {
                        continue;
                    }
                    long leidoHasta = leidos.getLong(chatSnapshot.getKey() + "|" + usuario, 0L);
                    int n = 0;
                    for (ChatMessage mensaje : chat.getChatMessages().values()) {
                        if (mensaje != null && !usuario.equals(mensaje.getMessageUserId())
                                && mensaje.getMessageTime() > leidoHasta) {
                            n++;
                        }
                    }
                    noLeidos.put(chatSnapshot.getKey(), n);
                }
                actualizarContadores();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                databaseError.toString();
            }
        };
        query.addValueEventListener(listener);
        consultas.add(query);
        listeners.add(listener);
    }

    private void detener() {
        for (int i = 0; i < consultas.size(); i++) {
            consultas.get(i).removeEventListener(listeners.get(i));
        }
        consultas.clear();
        listeners.clear();
        usuario = null;
        noLeidos.clear();
        actualizarContadores();
    }
}
