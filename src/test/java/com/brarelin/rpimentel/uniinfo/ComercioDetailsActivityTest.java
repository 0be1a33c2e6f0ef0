/*
 * Checks the details screen of one comercio: the fields it shows, its two call buttons, the logo
 * download and its file cache, and the dialog behind "Reservar". ComercioDetailsActivity takes its
 * entry from a static field, so open sets that field before building the screen. Projector entries
 * are opened through openProjectorDialogButton, which clicks Reservar and then one dialog button.
 * The chat tests set the saved user through SaveSharedPreference and write reservations or
 * employees into the database, then read the static ChatActivity fields that the screen fills
 * before starting the chat. The logo test runs a local HTTP server and counts requests to prove
 * that the second opening reads the cached file.
 */
package com.brarelin.rpimentel.uniinfo;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The details screen of a comercio: its fields, logo, call buttons and the "Reservar" dialog. */
@RunWith(RobolectricTestRunner.class)
public class ComercioDetailsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.reset();
        PermisosActivity.permiso = 0;
        // ChatActivity's fields are static and the chat tests assert on them, so leftovers from
        // another test are cleared.
        ChatActivity.chatWith = null;
        ChatActivity.myId = null;
    }

    /** Opens the details the way a row's details icon does (ComercioAdapter sets the entry). */
    private ComercioDetailsActivity open(Comercio c) {
        ComercioDetailsActivity.comercio = c;
        // setup runs the screen through create, start and resume; the idle call after it lets work
        // queued during start-up finish before assertions.
        ComercioDetailsActivity activity = Robolectric.buildActivity(ComercioDetailsActivity.class, new Intent()).setup().get();
        TestSupport.idle();
        return activity;
    }

    private ComercioDetailsActivity openProjectorDialogButton(int button) {
        // A proyector entry shows Reservar, while the cafeteria entry in the first test hides it.
        ComercioDetailsActivity activity = open(ComercioListsTest.put(3, "Epson", "proyector"));
        View reservar = activity.findViewById(R.id.btnReservar);
        assertEquals(View.VISIBLE, reservar.getVisibility());
        reservar.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The tests below show that dialog_cancel leads to ReservacionActivity and dialog_ok leads
        // to chat.
        dialog.findViewById(button).performClick();
        TestSupport.idle();
        return activity;
    }

    private static String started(ComercioDetailsActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing was started, so callers can assert that no screen opened.
        return next == null ? null : next.getComponent().getClassName();
    }

    private static String text(ComercioDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheFieldsAndItsCallButtonsDial() {
        Comercio c = ComercioListsTest.put(4, "Cafetería", "cafeteria");
        c.celular = "8091112222";
        c.telefono = "8093334444";
        c.horario = "8-5";
        c.direccion = "Campus";
        ComercioDetailsActivity activity = open(c);
        assertEquals("Cafetería", text(activity, R.id.txtnombre));
        assertEquals("desc Cafetería", text(activity, R.id.txtdescripcion));
        assertEquals("8-5", text(activity, R.id.txtHorario));
        assertEquals("Campus", text(activity, R.id.txtDir));
        assertEquals("8093334444", text(activity, R.id.txtTel));
        assertEquals("8091112222", text(activity, R.id.txtCell));
        assertEquals(View.GONE, activity.findViewById(R.id.btnReservar).getVisibility());

        // imgCall2 dials the celular and imgCall the telefono; without CALL_PHONE the first click
        // asks for it with code 1.
        activity.findViewById(R.id.imgCall2).performClick();
        assertEquals(PermisosActivity.class.getName(), started(activity));
        assertEquals(1, PermisosActivity.permiso);

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.findViewById(R.id.imgCall2).performClick();
        assertEquals("tel:8091112222", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.imgCall).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:8093334444", call.getDataString());
    }

    /** Real graphics, as the start runs: the cached file is decoded by BitmapFactory.decodeFile. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theLogoIsFetchedOnceAndThenReadFromTheCache() throws Exception {
        Bitmap png = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        png.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        // The body is a real 4x4 PNG, so the decoded logo's width of 4 proves it came from these
        // bytes.
        final byte[] body = bytes.toByteArray();
        final AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the OS choose a free port, read back with getAddress when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                hits.incrementAndGet();
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        try {
            // Storage permission lets the downloaded logo be written to the cache; without it a
            // permission screen would open.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Comercio c = ComercioListsTest.put(5, "Librería", "libreria");
            // The expected cache name below keeps the encoded %2F from this URL path and drops the
            // query string.
            c.urlImagen = "http://127.0.0.1:" + server.getAddress().getPort() + "/o/uploads%2Flogo.png?alt=media";

            ComercioDetailsActivity first = open(c);
            ImageView logo = first.findViewById(R.id.imgLogo);
            // Waits at most 200 × 20 ms = 4 s for the download to finish on its own thread,
            // draining the main looper each time so the result can be set.
            for (int i = 0; i < 200 && logo.getDrawable() == null; i++) {
                Thread.sleep(20);
                TestSupport.idle();
            }
            assertTrue(logo.getDrawable() instanceof BitmapDrawable);
            File cached = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    "infouasd/%2Flogo.png");
            assertTrue(cached.exists());

            ComercioDetailsActivity second = open(c);
            assertEquals(4, ((BitmapDrawable) ((ImageView) second.findViewById(R.id.imgLogo)).getDrawable()).getBitmap().getWidth());
            // The second opening shows the 4-pixel-wide bitmap while the server still counted one
            // request, so it read the file rather than the network.
            assertEquals(1, hits.get());
            assertNull("no permission screen once storage is granted", started(second));
        } finally {
            // Stopped with no delay even when an assertion fails, so the port and thread do not
            // outlive the test.
            server.stop(0);
        }
    }

    @Test
    public void automaticReservationOpensReservacionForTheProjector() {
        ComercioDetailsActivity activity = openProjectorDialogButton(R.id.dialog_cancel);
        assertEquals(ReservacionActivity.class.getName(), started(activity));
        // The id is passed on as the string "3" and the entry's name as comercio, after which the
        // details screen finishes.
        assertEquals("3", ReservacionActivity.comercioId);
        assertEquals("Epson", ReservacionActivity.comercio);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chatGoesToTheEmployeeOfTheUsersReservation() {
        SaveSharedPreference.setMyId(app, "u1");
        SaveSharedPreference.setMyName(app, "Ana");
        SaveSharedPreference.setMyComercioId(app, "0");
        Reservacion r = new Reservacion();
        r.cliente_id = "u1";
        r.empleado_id = "emp9";
        r.estado = "Pendiente";
        FirebaseDatabase.getInstance().getReference("reservaciones/r1").setValue(r);
        FirebaseDatabase.getInstance().getReference("userEmpresaCon/emp5")
                .setValue(new FirebaseUser("true", "", "Luis", "l@x.com", "", 3L));

        ComercioDetailsActivity activity = openProjectorDialogButton(R.id.dialog_ok);
        assertEquals(ChatActivity.class.getName(), started(activity));
        assertEquals("emp9", ChatActivity.chatWith);
        // The chat partner's shown name is the comercio's name, not the employee's.
        assertEquals("Epson", ChatActivity.chatWithName);
        assertEquals("u1", ChatActivity.myId);
        assertEquals("Ana", ChatActivity.myName);
    }

    @Test
    public void chatWithoutReservationGoesToAnOnlineEmployee() {
        SaveSharedPreference.setMyId(app, "u1");
        FirebaseDatabase.getInstance().getReference("userEmpresaCon/emp5")
                .setValue(new FirebaseUser("true", "", "Luis", "l@x.com", "", 3L));
        // With no reservation, emp5 is chosen over emp6; the two differ only in the first
        // constructor argument and in their names.
        FirebaseDatabase.getInstance().getReference("userEmpresaCon/emp6")
                .setValue(new FirebaseUser("false", "", "Eva", "e@x.com", "", 3L));

        ComercioDetailsActivity activity = openProjectorDialogButton(R.id.dialog_ok);
        assertEquals(ChatActivity.class.getName(), started(activity));
        assertEquals("emp5", ChatActivity.chatWith);
        assertEquals("u1", ChatActivity.myId);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAnonymousUserChatsWithSupportUnderASavedChatId() {
        // No saved user id: the chat goes to a fixed support id under the name "Anónimo", with a
        // generated id that is also saved as the chat reference.
        ComercioDetailsActivity activity = openProjectorDialogButton(R.id.dialog_ok);
        assertEquals(ChatActivity.class.getName(), started(activity));
        assertEquals("t5CMkb8kg5Zj2aKiU6hw5Cb8SAr1", ChatActivity.chatWith);
        assertEquals("Anónimo", ChatActivity.myName);
        assertNotNull(ChatActivity.myId);
        assertEquals(ChatActivity.myId, SaveSharedPreference.getRefChat(app));

        // Clearing the static proves the second opening takes the id from preferences rather than
        // from what the first left behind.
        ChatActivity.myId = null;
        openProjectorDialogButton(R.id.dialog_ok);
        assertEquals("the saved id is reused", SaveSharedPreference.getRefChat(app), ChatActivity.myId);
    }

    @Test
    public void aUserWithAnOwnComercioCannotChat() {
        SaveSharedPreference.setMyId(app, "emp5");
        // The user's comercio id matches this entry's id 3, while "0" in the reservation test
        // still allowed chat; here a toast is shown, nothing starts and the dialog is dismissed.
        SaveSharedPreference.setMyComercioId(app, "3");
        ComercioDetailsActivity activity = openProjectorDialogButton(R.id.dialog_ok);
        assertEquals("No puedes Escribir por chat", ShadowToast.getTextOfLatestToast());
        assertNull(started(activity));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }
}
