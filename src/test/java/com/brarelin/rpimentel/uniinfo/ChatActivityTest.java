package com.brarelin.rpimentel.uniinfo;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.brarelin.rpimentel.uniinfo.ChatData.only;
import static com.brarelin.rpimentel.uniinfo.TestSupport.read;
import static com.brarelin.rpimentel.uniinfo.ChatData.signedInAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        ChatActivity.fromReservacion = false;
        ChatActivity.mensaje = null;
        ChatActivity.idasignado = null;
    }

    /** What ComercioDetailsActivity sets before it starts the chat. */
    private static ChatActivity open(String myId, String myName, String chatWith, String chatWithName) {
        ChatActivity.myId = myId;
        ChatActivity.myName = myName;
        ChatActivity.chatWith = chatWith;
        ChatActivity.chatWithName = chatWithName;
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
        TestSupport.idle();
        return activity;
    }

    private static void send(ChatActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.input)).setText(text);
        activity.findViewById(R.id.fab).performClick();
        TestSupport.idle();
    }

    private static int shown(ChatActivity activity) {
        return ((ListView) activity.findViewById(R.id.list_of_messages)).getAdapter().getCount();
    }

    @Test
    public void bothSidesShareOneChatAndItsMessages() {
        signedInAs("uidA", "Ana");
        ChatActivity ana = open("uidA", "Ana", "uidB", "Beto");
        assertEquals("Beto", ana.getSupportActionBar().getTitle());
        send(ana, "Hola");
        assertEquals(1, shown(ana));

        DataSnapshot chat = only("chat");
        assertEquals("uidA", chat.child("myId").getValue());
        assertEquals("uidB", chat.child("chatWith").getValue());
        ChatMessage hola = only("chat/" + chat.getKey() + "/chatMessages").getValue(ChatMessage.class);
        assertEquals("Hola", hola.getMessageText());
        assertEquals("Ana", hola.getMessageUser());
        assertEquals("uidA", hola.getMessageUserId());

        // The other side opens the chat from its end and finds the same entry.
        signedInAs("uidB", "Beto");
        ChatActivity beto = open("uidB", "Beto", "uidA", "Ana");
        assertEquals("Ana", beto.getSupportActionBar().getTitle());
        assertEquals(1, shown(beto));
        send(beto, "Qué tal");
        assertEquals(1, read("chat").getChildrenCount());
        assertEquals(2, read("chat/" + chat.getKey() + "/chatMessages").getChildrenCount());
        assertEquals(2, shown(ana));
        assertEquals(2, shown(beto));
    }

    @Test
    public void afterAReservationItsMessageIsPostedOnceAsTheOtherSide() {
        signedInAs("uidA", "Ana");
        ChatActivity.fromReservacion = true;
        ChatActivity.mensaje = "Gracias por hacer tu solicitud de reservación";
        open("uidA", "Ana", "emp1", "Tienda");
        open("uidA", "Ana", "emp1", "Tienda");

        String key = only("chat").getKey();
        ChatMessage posted = only("chat/" + key + "/chatMessages").getValue(ChatMessage.class);
        assertEquals("Gracias por hacer tu solicitud de reservación", posted.getMessageText());
        assertEquals("emp1", posted.getMessageUserId());
        assertEquals("Tienda", posted.getMessageUser());
        assertFalse(ChatActivity.fromReservacion);
    }

    @Test
    public void blankTextSendsNothingAndAMissingIdGoesToLogin() {
        signedInAs("uidA", "Ana");
        ChatActivity ana = open("uidA", "Ana", "uidB", "Beto");
        send(ana, "   ");
        assertFalse(read("chat/" + only("chat").getKey()).hasChild("chatMessages"));

        signedInAs("", "");
        ChatActivity nobody = open("", "", "uidB", "Beto");
        Intent next = shadowOf(nobody).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertTrue(nobody.isFinishing());
        assertEquals(1, read("chat").getChildrenCount());
    }
}
