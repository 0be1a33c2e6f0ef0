package com.brarelin.rpimentel.uniinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;

import static com.brarelin.rpimentel.uniinfo.ChatData.chat;
import static com.brarelin.rpimentel.uniinfo.ChatData.context;
import static com.brarelin.rpimentel.uniinfo.ChatData.message;
import static com.brarelin.rpimentel.uniinfo.ChatData.send;
import static com.brarelin.rpimentel.uniinfo.ChatData.signedInAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatMessageServiceTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        ChatMessageService.count = 0;
        ChatMessageService.count2 = 0;
        ChatMessageService.chatMensajeNoLeido.clear();
        context().getSharedPreferences("CheckItem", Context.MODE_PRIVATE).edit().putBoolean("item", true).commit();
    }

    /** The colour drawn in the top-right corner of the drawer toggle's icon, where its badge goes. */
    private static int badgeCorner(MainActivity main) {
        Drawable icon = ((Toolbar) main.findViewById(R.id.toolbar)).getNavigationIcon();
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, 96, 96);
        icon.draw(new Canvas(bitmap));
        return bitmap.getPixel(72, 6);
    }

    private static int rowColour(ChatListActivity list, int i) {
        ListView view = (ListView) list.findViewById(R.id.chatList);
        shadowOf(view).populateItems();
        return ((TextView) view.getChildAt(i).findViewById(R.id.textView2)).getCurrentTextColor();
    }

    @Test
    public void countsOthersMessagesShowsThemAndReadingAChatClearsIt() {
        signedInAs("uidA", "Ana");
        String conBeto = chat("uidA", "Ana", "uidB", "Beto", message("uno", "Beto", "uidB", 1000L),
                message("dos", "Beto", "uidB", 2000L), message("mio", "Ana", "uidA", 2500L));
        String conCarla = chat("uidC", "Carla", "uidA", "Ana", message("hola", "Carla", "uidC", 3000L));
        chat("uidD", "Dora", "uidE", "Eva", message("ajeno", "Dora", "uidD", 1000L));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertNotEquals(Color.RED, badgeCorner(main));
        Intent started = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(ChatMessageService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(ChatMessageService.class, started).create().startCommand(0, 1);
        TestSupport.idle();
        assertEquals(3, ChatMessageService.count);
        assertEquals(2, ChatMessageService.count2);

        controller.pause().resume();
        assertEquals(Color.RED, badgeCorner(main));
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        TextView chatItem = (TextView) nav.getMenu().findItem(R.id.chat).getActionView().findViewById(R.id.cart_badge);
        assertEquals(View.VISIBLE, chatItem.getVisibility());
        assertEquals("3", chatItem.getText().toString());

        // Reading the chat with Beto clears its mark; Carla's stays.
        ChatActivity.myId = "uidA";
        ChatActivity.myName = "Ana";
        ChatActivity.chatWith = "uidB";
        ChatActivity.chatWithName = "Beto";
        ActivityController<ChatActivity> leer = Robolectric.buildActivity(ChatActivity.class).setup();
        TestSupport.idle();
        leer.pause().stop().destroy();
        assertEquals(1, ChatMessageService.count);
        assertEquals(Arrays.asList(conCarla), ChatMessageService.chatMensajeNoLeido);
        ChatListActivity list = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        TestSupport.idle();
        assertEquals(Color.RED, rowColour(list, 0));
        assertEquals(Color.parseColor("#8a000000"), rowColour(list, 1));

        // Only what Beto sends afterwards is unread again.
        send("chat/" + conBeto + "/chatMessages", new ChatMessage("tres", "Beto", "uidB"));
        TestSupport.idle();
        assertEquals(2, ChatMessageService.count);
        assertEquals(2, ChatMessageService.count2);
    }
}
