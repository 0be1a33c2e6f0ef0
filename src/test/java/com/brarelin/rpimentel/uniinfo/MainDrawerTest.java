/*
 * Checks MainActivity's navigation drawer header, the routing of its menu items and the toolbar
 * menu actions. setUp marks the terms accepted so no terms dialog covers the screen, and zeroes
 * the static ChatMessageService counters, which as statics would otherwise carry values between
 * tests. openDrawer() opens the drawer and idles so the refresh tied to drawer state changes runs,
 * then returns the navigation menu. Tests store user fields and counters, open or close the
 * drawer, and read the header email, the title of the login item and the chat badge.
 */
package com.brarelin.rpimentel.uniinfo;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's navigation drawer and toolbar menu. */
@RunWith(RobolectricTestRunner.class)
public class MainDrawerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.reset();
        // Same CheckItem flag that ticking the terms stores.
        context.getSharedPreferences("CheckItem", Context.MODE_PRIVATE).edit().putBoolean("item", true).commit();
        // Both counters are public statics, so setUp zeroes them.
        ChatMessageService.count = 0;
        ChatMessageService.count2 = 0;
    }

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        return activity;
    }

    /** The user drags the drawer open: its state changes run the header refresh. */
    private static Menu openDrawer(MainActivity activity) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        TestSupport.idle();
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    @Test
    public void drawerShowsTheStoredUserAndRoutesEachItem() {
        MainActivity activity = launch();
        // Stored after launch, so these values can only appear through the refresh that opening
        // the drawer runs.
        SaveSharedPreference.setUserName(context, "ana@uasd.edu.do");
        SaveSharedPreference.setMyName(context, "Ana");
        ChatMessageService.count = 150;
        Menu menu = openDrawer(activity);

        assertEquals("ana@uasd.edu.do", ((TextView) activity.findViewById(R.id.textView2)).getText().toString());
        assertEquals("Ana", menu.findItem(R.id.login).getTitle().toString());
        TextView badge = (TextView) menu.findItem(R.id.chat).getActionView().findViewById(R.id.cart_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // A count of 150 is shown capped as "99".
        assertEquals("99", badge.getText().toString());

        // Paired by index with screens below; getNextStartedActivity removes each intent, so every
        // pass sees only the start made by its own item.
        int[] ids = {R.id.pensum, R.id.edificios, R.id.chat, R.id.login, R.id.chatsemestre, R.id.proyectores,
                R.id.lugares, R.id.micarrera, R.id.noticias};
        Class<?>[] screens = {PensumActivity.class, EdificiosActivity.class, ChatListActivity.class, Login.class,
                ChatIndividualActivity.class, ListProyectoresActivity.class, CentrosComercialesActivity.class,
                MisCarrerasActivity.class, TopicosActivity.class};
        for (int i = 0; i < ids.length; i++) {
            menu.performIdentifierAction(ids[i], 0);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // The share item wraps a SEND intent in a chooser, and the shared text ends with the app's
        // store listing address.
        menu.performIdentifierAction(R.id.nav_share, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=com.brarelin.rpimentel.uniinfo"));
    }

    @Test
    public void drawerWithoutAStoredUserShowsTheHintAndLogin() {
        SaveSharedPreference.setUserName(context, "ana@uasd.edu.do");
        SaveSharedPreference.setMyName(context, "Ana");
        ChatMessageService.count = 2;
        MainActivity activity = launch();
        Menu menu = openDrawer(activity);
        TextView badge = (TextView) menu.findItem(R.id.chat).getActionView().findViewById(R.id.cart_badge);
        // Below the cap, the count is shown as is.
        assertEquals("2", badge.getText().toString());

        // Cleared while the drawer is open; closing it is also a state change and runs the same
        // refresh.
        SaveSharedPreference.clearUserName(context);
        ChatMessageService.count = 0;
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        TestSupport.idle();

        TextView email = (TextView) activity.findViewById(R.id.textView2);
        // With no stored user, the email text is empty and only its hint shows.
        assertEquals("", email.getText().toString());
        assertEquals("miusuario@example.com", email.getHint().toString());
        assertEquals("Login", menu.findItem(R.id.login).getTitle().toString());
        // A zero count hides the badge.
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void signOutClearsTheStoredUserAndTheChatCounters() {
        // Leaves a signed-in user for the sign-out action to remove.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ana@uasd.edu.do", "secreta1");
        TestSupport.idle();
        SaveSharedPreference.setUserName(context, "ana@uasd.edu.do");
        SaveSharedPreference.setMyName(context, "Ana");
        SaveSharedPreference.setMyId(context, "u1");
        ChatMessageService.count = 4;
        ChatMessageService.count2 = 2;
        MainActivity activity = launch();

        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_sign_out, 0);
        TestSupport.idle();

        assertEquals("Has cerrado la sesion", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("", SaveSharedPreference.getUserName(context));
        assertEquals("", SaveSharedPreference.getMyName(context));
        // Every stored identity field reads back as an empty string after sign-out, and both chat
        // counters are zeroed.
        assertEquals("", SaveSharedPreference.getMyId(context));
        assertEquals(0, ChatMessageService.count);
        assertEquals(0, ChatMessageService.count2);
    }

    @Test
    public void settingsShowsTheCustomToast() {
        MainActivity activity = launch();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        // This toast uses a custom view, so its text is read from the R.id.text view inside it
        // rather than with getTextOfLatestToast().
        View view = ShadowToast.getLatestToast().getView();
        assertEquals("Estamos trabajando en esta funcionalidad", ((TextView) view.findViewById(R.id.text)).getText().toString());
    }
}
