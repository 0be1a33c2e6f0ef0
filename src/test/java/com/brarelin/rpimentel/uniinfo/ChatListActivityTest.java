package com.brarelin.rpimentel.uniinfo;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.brarelin.rpimentel.uniinfo.ChatData.chat;
import static com.brarelin.rpimentel.uniinfo.ChatData.context;
import static com.brarelin.rpimentel.uniinfo.ChatData.message;
import static com.brarelin.rpimentel.uniinfo.TestSupport.read;
import static com.brarelin.rpimentel.uniinfo.ChatData.signedInAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatListActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        ChatMessageService.chatMensajeNoLeido.clear();
    }

    private static ChatListActivity open() {
        ChatListActivity activity = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        TestSupport.idle();
        return activity;
    }

    private static View row(ChatListActivity activity, int i) {
        ListView list = (ListView) activity.findViewById(R.id.chatList);
        shadowOf(list).populateItems();
        return list.getChildAt(i);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsOwnChatsNewestFirstMarksUnreadAndOpensThem() {
        signedInAs("uidA", "Ana");
        chat("uidA", "Ana", "uidB", "Beto", message("viejo", "Beto", "uidB", 1000L));
        String nuevo = chat("uidC", "Carla", "uidA", "Ana", message("nuevo", "Carla", "uidC", 2000L));
        chat("uidD", "Dora", "uidE", "Eva", message("ajeno", "Dora", "uidD", 3000L));
        ChatMessageService.chatMensajeNoLeido.add(nuevo);

        ChatListActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.mensaje).getVisibility());
        assertEquals(2, ((ListView) activity.findViewById(R.id.chatList)).getAdapter().getCount());
        View first = row(activity, 0);
        View second = row(activity, 1);
        assertEquals("Carla", text(first, R.id.Nombre));
        assertEquals("-nuevo", text(first, R.id.txtdescripcion));
        assertEquals(Color.RED, ((TextView) first.findViewById(R.id.textView2)).getCurrentTextColor());
        assertEquals("Beto", text(second, R.id.Nombre));
        assertEquals(Color.parseColor("#8a000000"), ((TextView) second.findViewById(R.id.textView2)).getCurrentTextColor());

        first.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("uidC", ChatActivity.myId);
        assertEquals("uidA", ChatActivity.chatWith);
    }

    @Test
    public void anonymousChatsMoveToTheSignedInUser() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ana@example.com", "secreto1");
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        user.updateProfile(new UserProfileChangeRequest.Builder().setDisplayName("Ana").build());
        SaveSharedPreference.setMyId(context(), "");
        SaveSharedPreference.setRefChat(context(), "777");
        String key = chat("777", "Anónimo", "emp1", "Tienda", message("hola", "Anónimo", "777", 1000L));

        ChatListActivity activity = open();
        TestSupport.idle();
        DataSnapshot moved = read("chat/" + key);
        assertEquals(user.getUid(), moved.child("myId").getValue());
        assertEquals("Ana", moved.child("myName").getValue());
        assertEquals(user.getUid(), SaveSharedPreference.getMyId(context()));
        assertEquals("", SaveSharedPreference.getRefChat(context()));
        assertEquals("Tienda", text(row(activity, 0), R.id.Nombre));
    }

    @Test
    public void anAccountWithoutADisplayNameKeepsTheChatsName() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("luis@example.com", "secreto1");
        SaveSharedPreference.setMyId(context(), "");
        SaveSharedPreference.setMyName(context(), "Luis");
        SaveSharedPreference.setRefChat(context(), "777");
        String key = chat("777", "Luis", "emp1", "Tienda", message("hola", "Luis", "777", 1000L));

        open();
        TestSupport.idle();
        assertEquals("Luis", read("chat/" + key).child("myName").getValue());
        assertEquals("Luis", SaveSharedPreference.getMyName(context()));
    }

    @Test
    public void withoutChatsTheEmptyMessageStays() {
        signedInAs("uidA", "Ana");
        chat("uidD", "Dora", "uidE", "Eva");
        ChatListActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mensaje).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.listchat).getVisibility());
        assertNull(((ListView) activity.findViewById(R.id.chatList)).getAdapter());
    }
}
