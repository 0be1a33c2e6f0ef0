/*
 * Tests the pensum list and detail screens against an in-process Firebase and a local HTTP(S)
 * server. The list helper writes pensums under "pensums/p<i>" and opens PensumActivity. The
 * details helper then taps row 0 and builds PensumDetailsActivity from the Intent that the tap
 * starts. serve starts a server that answers every request with a fixed code and body and counts
 * the requests in hits. For HTTPS it calls selfSigned, which makes a keystore with the JDK's
 * keytool and installs it as the process-wide default socket factory. tearDown stops the server
 * and puts the previous socket factory back. The tests cover sorting, detail fields, image
 * caching, adding the pensum as a career, signing in, and downloading the PDF.
 */
package com.brarelin.rpimentel.uniinfo;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PensumActivityTest {

    private HttpServer server;
    /**
     * Counts the requests the test server answered in this test. The caching test uses it to prove
     * that the second display made no request.
     */
    private int hits;
    /**
     * The default HTTPS socket factory from before selfSigned replaced it. It stays null, and
     * tearDown skips the restore, when no HTTPS server was started.
     */
    private SSLSocketFactory defaultSsl;

    @Before
    public void setUp() {
        TestSupport.reset();
        // AsyncTask backgrounds run in the calling thread; their results still come through the looper.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable r) {
                r.run();
            }
        });
    }

    @After
    public void tearDown() {
        // The server is stopped with no delay, and the HTTPS default is then restored, so later
        // tests in the same process don't talk to a dead server or trust this certificate.
        if (server != null) server.stop(0);
        if (defaultSsl != null) HttpsURLConnection.setDefaultSSLSocketFactory(defaultSsl);
    }

    // ---- helpers shared with CarreraActivityTest ----

    static String signUp() {
        // Creating an account with Firebase Auth also signs it in, so after idle getCurrentUser is
        // non-null and its uid can be returned.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ana@uni.edu", "clave123");
        TestSupport.idle();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Signs in on the Login screen that login starts; returns the screen Login opens next. */
    static Intent signIn(Intent login) {
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        Login l = Robolectric.buildActivity(Login.class, login).setup().get();
        ((EditText) l.findViewById(R.id.username)).setText("ana@uni.edu");
        ((EditText) l.findViewById(R.id.password)).setText("clave123");
        l.findViewById(R.id.loginButton).performClick();
        TestSupport.idle();
        // The return is null when Login started nothing, for example when sign-in failed.
        return shadowOf(l).getNextStartedActivity();
    }

    /** Taps the button of a list row and returns the Intent it starts. */
    static Intent tapRow(Activity a, ListView list, int row) {
        shadowOf(list).populateItems();
        // populateItems must run first, because the ListView has no child views to tap until then.
        list.getChildAt(row).findViewById(R.id.imageButton).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // ---- helpers of this class ----

    private static Pensum pensum(long id, String nombre, String url, boolean img) {
        List<Asignatura> a = new ArrayList<>();
        // Subject ids come from the pensum id, so pensum 2 gets 21 and 22 and no two pensums share
        // them. The credits 5 and 3 are the values that the career and detail tests read back.
        a.add(new Asignatura("Anatomia", null, id * 10 + 1, 5));
        a.add(new Asignatura("Biologia", null, id * 10 + 2, 3));
        // 8 is the value shown as creditos on the detail screen. Materias is set apart from it and
        // is shown as "2".
        Pensum p = new Pensum(nombre, "Plan de " + nombre, "UASD", url, "Salud", 8, a, id);
        p.setMaterias(2);
        p.setImg(img);
        return p;
    }

    private PensumActivity list(Pensum... ps) {
        for (int i = 0; i < ps.length; i++) {
            // Keys follow argument order (p0, p1, ...). Any other order on screen must therefore
            // come from the activity's own sorting.
            FirebaseDatabase.getInstance().getReference("pensums/p" + i).setValue(ps[i]);
        }
        PensumActivity a = Robolectric.buildActivity(PensumActivity.class).setup().get();
        TestSupport.idle();
        return a;
    }

    /** The details of the only pensum, opened from the list as the user does. */
    private PensumDetailsActivity details(Pensum p) {
        PensumActivity a = list(p);
        Intent next = tapRow(a, (ListView) a.findViewById(R.id.pensumList), 0);
        assertEquals(PensumDetailsActivity.class.getName(), next.getComponent().getClassName());
        PensumDetailsActivity d = Robolectric.buildActivity(PensumDetailsActivity.class, next).setup().get();
        TestSupport.idle();
        return d;
    }

    /** A server on this machine that answers every request with code and body. */
    private String serve(boolean https, final int code, final byte[] body) throws Exception {
        // Port 0 lets the system pick a free port on the loopback address. The URL built below
        // reads that port back.
        InetSocketAddress at = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        if (https) {
            HttpsServer s = HttpsServer.create(at, 0);
            s.setHttpsConfigurator(new HttpsConfigurator(selfSigned()));
            server = s;
        } else {
            server = HttpServer.create(at, 0);
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                hits++;
                // body.length is sent as the content length. For the empty 404 body this is 0,
                // which makes HttpServer use chunked encoding.
                ex.sendResponseHeaders(code, body.length);
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return (https ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A TLS context for 127.0.0.1 that the server uses and this process trusts. */
    private SSLContext selfSigned() throws Exception {
        File ks = new File(Files.createTempDirectory("tls").toFile(), "ks.p12");
        // keytool from the running JDK makes an RSA key with a self-signed certificate valid for
        // two days. Its IP subject-alternative name lets hostname checks pass for 127.0.0.1.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keyalg", "RSA", "-alias", "s", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "secret1")
                .redirectErrorStream(true).start();
        // A non-zero exit code means no keystore was written, so the test fails here instead of at
        // load.
        assertEquals(0, p.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(ks);
        store.load(in, "secret1".toCharArray());
        in.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "secret1".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same keystore serves as the trust store, so clients in this process accept the
        // server's self-signed certificate.
        tmf.init(store);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // The old factory is saved before it is replaced. Connections the app opens through
        // HttpsURLConnection then trust the test server, and tearDown can undo the change.
        defaultSsl = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
        return ctx;
    }

    // ---- jobs ----

    @Test
    public void listIsSortedByNombreAndRowButtonOpensDetails() {
        // The pensums are given in reverse order. After sorting by nombre, row 0 is Derecho, and
        // tapping row 1 opens Medicina.
        PensumActivity a = list(pensum(2, "Medicina", "", false), pensum(1, "Derecho", "", false));
        ListView lv = a.findViewById(R.id.pensumList);
        assertEquals(2, lv.getAdapter().getCount());
        Intent next = tapRow(a, lv, 1);
        assertEquals("Derecho", ((TextView) lv.getChildAt(0).findViewById(R.id.txtnombre)).getText().toString());
        assertEquals("UASD", ((TextView) lv.getChildAt(0).findViewById(R.id.universidad)).getText().toString());
        assertEquals(PensumDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The details screen takes its pensum from this static field, which the row tap sets.
        // Later tests also rely on this when they build PensumDetailsActivity without an Intent.
        assertEquals("Medicina", PensumDetailsActivity.pensum.getNombre());
    }

    @Test
    public void pensumWithoutNombreSortsFirstAndKeepsTheRestSorted() {
        // The pensum whose nombre is null takes row 0, leaving Derecho and Medicina sorted in rows
        // 1 and 2.
        PensumActivity a = list(pensum(2, "Medicina", "", false), pensum(3, null, "", false), pensum(1, "Derecho", "", false));
        ListView lv = a.findViewById(R.id.pensumList);
        shadowOf(lv).populateItems();
        assertEquals("Derecho", ((TextView) lv.getChildAt(1).findViewById(R.id.txtnombre)).getText().toString());
        assertEquals("Medicina", ((TextView) lv.getChildAt(2).findViewById(R.id.txtnombre)).getText().toString());
    }

    @Test
    public void detailsShowThePensumItsSubjectsAndThePdfIcon() {
        // No server is started here. With img false the screen shows the PDF icon instead of
        // loading the URL.
        PensumDetailsActivity d = details(pensum(2, "Medicina", "https://127.0.0.1:9/pensum2.pdf", false));
        assertEquals("Medicina", text(d, R.id.txtnombre2));
        assertEquals("UASD", text(d, R.id.universidad));
        assertEquals("Salud", text(d, R.id.facultad));
        assertEquals("2", text(d, R.id.materias));
        assertEquals("8", text(d, R.id.creditos));
        assertEquals("Plan de Medicina", text(d, R.id.txtdescripcion));
        ListView subjects = d.findViewById(R.id.asignaturas);
        shadowOf(subjects).populateItems();
        View row = subjects.getChildAt(1);
        assertEquals("Biologia", ((TextView) row.findViewById(R.id.txtnombre)).getText().toString());
        assertEquals("3", ((TextView) row.findViewById(R.id.acomulado)).getText().toString());
        // Subject rows reuse the row layout but hide its button, so subjects can't be opened.
        assertEquals(View.GONE, row.findViewById(R.id.imageButton).getVisibility());
        ImageView img = d.findViewById(R.id.imageView);
        assertEquals(R.drawable.ic_picture_as_pdf_black_24dp, shadowOf(img.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void imagePensumIsFetchedOnceThenShownFromItsCache() throws Exception {
        BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        String base = serve(false, 200, png.toByteArray());
        // The cached copy is expected under uniinfo/media on external storage, named like the
        // image file in the URL. It must not exist before the first display.
        File cached = new File(Environment.getExternalStorageDirectory(), "uniinfo/media/pensum3.png");
        assertFalse(cached.exists());

        PensumDetailsActivity d = details(pensum(3, "Arte", base + "/o/pensum3.png?alt=media", true));
        assertTrue(((ImageView) d.findViewById(R.id.imageView)).getDrawable() instanceof BitmapDrawable);
        assertTrue(cached.length() > 0);

        // This second screen has no Intent and reads the static pensum left from the first. hits
        // staying at 1 proves its image came from the cache and not from the server.
        d = Robolectric.buildActivity(PensumDetailsActivity.class).setup().get();
        TestSupport.idle();
        assertTrue(((ImageView) d.findViewById(R.id.imageView)).getDrawable() instanceof BitmapDrawable);
        assertEquals(1, hits);
    }

    @Test
    public void imageUrlWithoutPensumIsShownUncachedAlsoBesideOtherCachedImages() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        String base = serve(false, 200, png.toByteArray());
        PensumDetailsActivity d = details(pensum(3, "Arte", base + "/o/plan3.png?alt=media", true));
        assertTrue(((ImageView) d.findViewById(R.id.imageView)).getDrawable() instanceof BitmapDrawable);

        File media = new File(Environment.getExternalStorageDirectory(), "uniinfo/media");
        // mkdirs succeeding shows that the first display created no media directory. An unrelated
        // cached file is then placed there so the second display runs with another cached image
        // present.
        assertTrue(media.mkdirs() && new File(media, "pensum9.png").createNewFile());
        d = Robolectric.buildActivity(PensumDetailsActivity.class).setup().get();
        TestSupport.idle();
        assertEquals("Arte", text(d, R.id.txtnombre2));
        assertTrue(((ImageView) d.findViewById(R.id.imageView)).getDrawable() instanceof BitmapDrawable);
        // Only the planted file is there, so the image of pensum 3 was shown again but still not
        // cached.
        assertEquals(1, media.list().length);
    }

    @Test
    public void agregarStoresThePensumAsCareerOnlyOnce() {
        // The account is created and left signed in, so the add button stores the career instead
        // of asking to sign in.
        String uid = signUp();
        PensumDetailsActivity d = details(pensum(2, "Medicina", "", false));
        d.findViewById(R.id.button3).performClick();
        TestSupport.idle();
        assertEquals("Se agrego el Pensum a tu lista de carreras", ShadowToast.getTextOfLatestToast());
        // The career is stored under carrera/<uid>/<pensum id>. Its subjects keep their credits,
        // so the first one has 5.
        Carrera c = TestSupport.read("carrera/" + uid + "/2").getValue(Carrera.class);
        assertEquals("Medicina", c.getNombre());
        assertEquals(5, c.getAsignaturas().get(0).getCreditos());

        // The stored name is changed so the second click can show that the existing career is not
        // overwritten.
        FirebaseDatabase.getInstance().getReference("carrera/" + uid + "/2/nombre").setValue("Mi Medicina");
        d.findViewById(R.id.button3).performClick();
        TestSupport.idle();
        assertEquals("Este Pensum ya ha sido agregado previamente.", ShadowToast.getTextOfLatestToast());
        assertEquals("Mi Medicina", TestSupport.read("carrera/" + uid + "/2").getValue(Carrera.class).getNombre());
    }

    @Test
    public void agregarSignedOutGoesToLoginAndBackToTheDetails() {
        signUp();
        FirebaseAuth.getInstance().signOut();
        // Login.from is reset so the assert below proves that the detail screen set it to 4.
        Login.from = 0;
        PensumDetailsActivity d = details(pensum(2, "Medicina", "", false));
        d.findViewById(R.id.button3).performClick();
        // With nobody signed in, the click records 4 in Login.from, finishes the details screen
        // and starts Login. After sign-in, Login returns to PensumDetailsActivity.
        assertEquals(4, Login.from);
        assertTrue(d.isFinishing());
        Intent back = signIn(shadowOf(d).getNextStartedActivity());
        assertEquals(PensumDetailsActivity.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void descargarSavesTheFileUnderDownloadsAndRegistersIt() throws Exception {
        byte[] pdf = "%PDF-1.4 plan de estudios".getBytes("UTF-8");
        String base = serve(true, 200, pdf);
        // Write permission is granted before the click, so the download goes ahead to the public
        // Downloads folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PensumDetailsActivity d = details(pensum(2, "Medicina", base + "/pensum2.pdf", false));
        d.findViewById(R.id.button2).performClick();
        TestSupport.idle();
        assertEquals("Descarga Completa", ShadowToast.getTextOfLatestToast());
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Medicina.pdf");
        assertArrayEquals(pdf, Files.readAllBytes(f.toPath()));
        ShadowDownloadManager dm = shadowOf((DownloadManager) d.getSystemService(Activity.DOWNLOAD_SERVICE));
        assertEquals(1, dm.getCompletedDownloadsCount());
        assertEquals(f.getPath(), dm.getCompletedDownload(0).getPath()); // the shadow's first id is 0
        assertEquals("application/pdf", dm.getCompletedDownload(0).getMimeType());
    }

    @Test
    public void cancelledDescargarReleasesItsWakeLock() {
        // This executor drops every task, so the download never runs. The wake lock taken on the
        // click stays held until the progress dialog is cancelled.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable r) {
            }
        });
        PensumDetailsActivity d = details(pensum(2, "Medicina", "https://127.0.0.1:9/pensum2.pdf", false));
        d.findViewById(R.id.button2).performClick();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Cancelling the dialog directly stands in for the user dismissing it while the task is
        // still pending.
        d.mProgressDialog.cancel();
        TestSupport.idle();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void descargarShowsServerAndConnectionErrors() throws Exception {
        // A 404 with an empty body makes the toast carry the server's status line after "Error
        // descargando: ".
        String base = serve(true, 404, new byte[0]);
        PensumDetailsActivity d = details(pensum(2, "Medicina", base + "/pensum2.pdf", false));
        d.findViewById(R.id.button2).performClick();
        TestSupport.idle();
        assertEquals("Error descargando: Server returned HTTP 404 Not Found", ShadowToast.getTextOfLatestToast());

        // The server is stopped and cleared so tearDown does not stop it again. The same URL now
        // refuses connections, which gives the second error.
        server.stop(0);
        server = null;
        d.findViewById(R.id.button2).performClick();
        TestSupport.idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error descargando: java.net.ConnectException"));
        // Neither failed attempt registers a completed download with DownloadManager.
        assertEquals(0, shadowOf((DownloadManager) d.getSystemService(Activity.DOWNLOAD_SERVICE)).getCompletedDownloadsCount());
    }
}
