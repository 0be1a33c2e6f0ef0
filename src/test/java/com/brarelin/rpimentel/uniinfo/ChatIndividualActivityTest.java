package com.brarelin.rpimentel.uniinfo;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.brarelin.rpimentel.uniinfo.ChatData.message;
import static com.brarelin.rpimentel.uniinfo.ChatData.only;
import static com.brarelin.rpimentel.uniinfo.TestSupport.read;
import static com.brarelin.rpimentel.uniinfo.ChatData.send;
import static com.brarelin.rpimentel.uniinfo.ChatData.signedInAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatIndividualActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** Ana signs in (Register/Login store her id and name). */
    private static void signIn() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ana@example.com", "secreto1");
        com.google.firebase.auth.FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        user.updateProfile(new UserProfileChangeRequest.Builder().setDisplayName("Ana").build());
        signedInAs(user.getUid(), "Ana");
    }

    private static ChatIndividualActivity open() {
        ChatIndividualActivity activity = Robolectric.buildActivity(ChatIndividualActivity.class).setup().get();
        TestSupport.idle();
        return activity;
    }

    private static ListView list(ChatIndividualActivity activity) {
        return (ListView) activity.findViewById(R.id.list_of_messages);
    }

    private static View row(ChatIndividualActivity activity, int i) {
        shadowOf(list(activity)).populateItems();
        return list(activity).getChildAt(i);
    }

    private static void type(ChatIndividualActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.input)).setText(text);
    }

    private static Menu menu(ChatIndividualActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void listsAndSendsSemesterMessages() {
        signIn();
        send("chatsemestre", message("Hola grupo", "Beto", "uidB", 1000L));
        ChatIndividualActivity activity = open();
        assertEquals(1, list(activity).getAdapter().getCount());

        type(activity, "Buenas");
        activity.findViewById(R.id.fab).performClick();
        TestSupport.idle();
        assertEquals(2, list(activity).getAdapter().getCount());
        assertEquals("Buenas", ((TextView) row(activity, 1).findViewById(R.id.message_text)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.input)).getText().toString());
        DataSnapshot sent = read("chatsemestre");
        ChatMessage last = null;
        for (DataSnapshot m : sent.getChildren()) {
            last = m.getValue(ChatMessage.class);
        }
        assertEquals("Ana", last.getMessageUser());
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), last.getMessageUserId());
    }

    @Test
    public void signedOutSendOpensLoginAndEmptyTextSendsNothing() {
        ChatIndividualActivity out = open();
        type(out, "Hola");
        out.findViewById(R.id.fab).performClick();
        assertEquals(Login.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

        signIn();
        ChatIndividualActivity in = open();
        in.findViewById(R.id.fab).performClick();
        TestSupport.idle();
        assertFalse(read("chatsemestre").exists());
        assertNull(shadowOf(in).getNextStartedActivity());
    }

    @Test
    public void searchShowsTheMessagesStartingWithTheText() {
        send("chatsemestre", message("Hola", "Beto", "uidB", 1000L));
        send("chatsemestre", message("Horario del lunes", "Beto", "uidB", 2000L));
        send("chatsemestre", message("Adios", "Beto", "uidB", 3000L));
        ChatIndividualActivity activity = open();
        ListAdapter replaced = list(activity).getAdapter();
        SearchView search = (SearchView) menu(activity).findItem(R.id.search).getActionView();
        search.setQuery("Ho", false);
        TestSupport.idle();
        assertEquals(2, list(activity).getAdapter().getCount());
        send("chatsemestre", message("Hoy no", "Beto", "uidB", 4000L));
        TestSupport.idle();
        assertEquals(3, list(activity).getAdapter().getCount());
        assertEquals(3, replaced.getCount());
        search.setQuery("", false);
        TestSupport.idle();
        assertEquals(4, list(activity).getAdapter().getCount());
    }

    @Test
    public void aLongPressRepliesWithTheMessageWhichATapShows() {
        signIn();
        send("chatsemestre", message("¿Hay examen?", "Beto", "uidB", 1000L));
        ChatIndividualActivity activity = open();
        row(activity, 0).performLongClick();
        assertFalse(menu(activity).findItem(R.id.search).isVisible());
        assertTrue(menu(activity).findItem(R.id.reference).isVisible());

        menu(activity).performIdentifierAction(R.id.reference, 0);
        assertEquals("Debes escribir el texto refente al mensaje seleccionado", ShadowToast.getTextOfLatestToast());
        type(activity, "Sí, el lunes");
        menu(activity).performIdentifierAction(R.id.reference, 0);
        TestSupport.idle();
        assertTrue(menu(activity).findItem(R.id.search).isVisible());

        View reply = row(activity, 1);
        assertEquals("Sí, el lunes", ((TextView) reply.findViewById(R.id.message_text)).getText().toString());
        reply.findViewById(R.id.imgMs).performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("Beto", ((TextView) shown.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("¿Hay examen?", ((TextView) shown.findViewById(R.id.dialog_info)).getText().toString());
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.imgMs).getVisibility());
    }

    @Test
    public void aSelectedMessageCanBeReported() {
        signIn();
        send("chatsemestre", message("spam", "Beto", "uidB", 1000L));
        ChatIndividualActivity activity = open();
        row(activity, 0).performLongClick();
        menu(activity).performIdentifierAction(R.id.reportar, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        TestSupport.idle();

        ChatMessage report = only("mensajesreportados").getValue(ChatMessage.class);
        assertEquals("Mensaje reportado como inadecuado", report.getMessageText());
        assertEquals("spam", report.getMessageReferenced().getMessageText());
        assertEquals("Se ha reportado el mensaje como inadecuado...", ShadowToast.getTextOfLatestToast());
        assertEquals(1, read("chatsemestre").getChildrenCount());
    }

    @Test
    public void specialMessagesOpenTheirScreens() {
        send("chatsemestre", message("UA_01", "Admin", "admin", 1000L));
        send("chatsemestre", message("co_01", "Admin", "admin", 2000L));
        send("chatsemestre", message("reservaaqui", "Admin", "admin", 3000L));
        ChatIndividualActivity activity = open();
        String[] texts = {"Para ver Siglas UASD presiona aquí", "Centros Comerciales Aquí", "Reserva Aquí"};
        Class<?>[] screens = {EdificiosActivity.class, CentrosComercialesActivity.class, ReservacionActivity.class};
        for (int i = 0; i < 3; i++) {
            TextView text = (TextView) row(activity, i).findViewById(R.id.message_text);
            assertEquals(texts[i], text.getText().toString());
            text.performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }
}
