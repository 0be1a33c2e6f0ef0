package com.brarelin.rpimentel.uniinfo;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * Chat data for the chat tests: chats and messages put into the stand-in database, the device's
 * stored identity, and reading a node back.
 */
final class ChatData {

    private ChatData() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The identity this device keeps after a sign-in (Login): id and name. */
    static void signedInAs(String id, String name) {
        SaveSharedPreference.clearUserName(context());
        SaveSharedPreference.setMyId(context(), id);
        SaveSharedPreference.setMyName(context(), name);
    }

    static ChatMessage message(String text, String user, String userId, long time) {
        ChatMessage m = new ChatMessage(text, user, userId);
        m.setMessageTime(time);
        return m;
    }

    /** Stores a "chat" entry as the app writes it and returns its key. */
    static String chat(String myId, String myName, String chatWith, String chatWithName, ChatMessage... messages) {
        Map<String, Object> chat = new HashMap<>();
        chat.put("myId", myId);
        chat.put("myName", myName);
        chat.put("chatWith", chatWith);
        chat.put("chatWithName", chatWithName);
        chat.put("mensajeNoLeido", false);
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("chat").push();
        ref.setValue(chat);
        for (ChatMessage m : messages) {
            ref.child("chatMessages").push().setValue(m);
        }
        return ref.getKey();
    }

    static void send(String path, ChatMessage message) {
        FirebaseDatabase.getInstance().getReference(path).push().setValue(message);
    }

    /** The only child of the node at path, which must have exactly one. */
    static DataSnapshot only(String path) {
        DataSnapshot node = TestSupport.read(path);
        if (node.getChildrenCount() != 1) {
            throw new AssertionError(path + " has " + node.getChildrenCount() + " children: " + node);
        }
        return node.getChildren().iterator().next();
    }
}
