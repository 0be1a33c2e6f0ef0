/*
 * Robolectric tests that drive the career screens end to end against the remote database. Each
 * test seeds careers under carrera/<uid>/<id>, opens screens by tapping list rows and following
 * the started intents, and types into the dialogs' text fields. It then checks both what is stored
 * under the career node and what the lists and totals show. The helpers chain in order:
 * openCarrera opens the careers list and taps Medicina, and openAsignatura goes on from there to
 * one subject row. TestSupport.idle() is called after each action and before the checks.
 */
package com.brarelin.rpimentel.uniinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.brarelin.rpimentel.uniinfo.PensumActivityTest.tapRow;
import static com.brarelin.rpimentel.uniinfo.PensumActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My careers, a career, its subjects and their evaluations. */
@RunWith(RobolectricTestRunner.class)
public class CarreraActivityTest {

    /**
     * Compared exactly against the latest toast text, so the two must stay word for word the same.
     */
    private static final String TOO_HIGH = "El valor obtenido debe ser menor o igual al valor de la Evaluacion";
    /**
     * Set by seed, or by signUp directly; every stored path in these tests is built from it.
     */
    private String uid;

    @Before
    public void setUp() {
        TestSupport.reset();
        // EvaluacionActivity.evaluacion is static, so it is cleared before each test. This keeps
        // an evaluation picked in one test from being edited in the next.
        EvaluacionActivity.evaluacion = null;
    }

    /** Signs up and stores careers "Medicina" (id 7, three subjects) and "Derecho" (id 3). */
    private void seed() {
        uid = PensumActivityTest.signUp();
        // Anatomia's evaluations obtain 25.5 and 30 (55.5 in all) with 4 credits, and Biologia's
        // single one obtains 46 with 3 credits. Quimica has 2 credits and a null evaluation list.
        // The totals and the index checked below follow from these numbers.
        List<Evaluacion> an = new ArrayList<>();
        an.add(new Evaluacion("Parcial", 30, 25.5, "urlrecurso", 1));
        an.add(new Evaluacion("Final", 40, 30, "urlrecurso", 2));
        List<Evaluacion> bi = new ArrayList<>();
        bi.add(new Evaluacion("Parcial", 50, 46, "urlrecurso", 3));
        List<Asignatura> as = new ArrayList<>();
        as.add(new Asignatura("Anatomia", an, 71, 4));
        as.add(new Asignatura("Biologia", bi, 72, 3));
        as.add(new Asignatura("Quimica", null, 73, 2));
        Carrera m = new Carrera("Medicina", as);
        m.id = 7;
        Carrera d = new Carrera("Derecho", null);
        d.id = 3;
        // Keys 7 and 3 equal the ids set on the objects, the same key-equals-id rule that the
        // no-career test checks for a newly added career.
        FirebaseDatabase.getInstance().getReference("carrera/" + uid + "/7").setValue(m);
        FirebaseDatabase.getInstance().getReference("carrera/" + uid + "/3").setValue(d);
    }

    private Carrera stored() {
        return TestSupport.read("carrera/" + uid + "/7").getValue(Carrera.class);
    }

    private static <T extends Activity> ActivityController<T> open(Intent next, Class<T> type) {
        // Checks that the started intent targets the expected class, then builds that activity
        // with the same intent, so whatever the tapped row put in it reaches the new screen.
        assertEquals(type.getName(), next.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, next).setup();
        TestSupport.idle();
        return c;
    }

    /** Medicina, opened from the careers list. */
    private CarreraActivity openCarrera() {
        MisCarrerasActivity list = Robolectric.buildActivity(MisCarrerasActivity.class).setup().get();
        TestSupport.idle();
        // Row 1 is Medicina because Derecho is listed first, as the first test checks.
        return open(tapRow(list, (ListView) list.findViewById(R.id.pensumList), 1), CarreraActivity.class).get();
    }

    private ActivityController<AsignaturaActivity> openAsignatura(int row) {
        CarreraActivity c = openCarrera();
        // Rows follow the stored subject order: 0 Anatomia, 1 Biologia, 2 Quimica.
        return open(tapRow(c, (ListView) c.findViewById(R.id.asignaturaList), row), AsignaturaActivity.class);
    }

    private static LinearLayout form(AlertDialog d) {
        // The dialog's custom view is a LinearLayout whose children are the form's EditTexts, in
        // order.
        return (LinearLayout) shadowOf(d).getView();
    }

    private static void type(LinearLayout form, String... texts) {
        // Fills child i with texts[i]; passing fewer texts leaves the later fields as they were.
        for (int i = 0; i < texts.length; i++) ((EditText) form.getChildAt(i)).setText(texts[i]);
    }

    private static EvaluacionActivity fill(EvaluacionActivity e, String nombre, String valor, String obtenido) {
        ((EditText) e.findViewById(R.id.EditNombre)).setText(nombre);
        ((EditText) e.findViewById(R.id.EditValor)).setText(valor);
        ((EditText) e.findViewById(R.id.EditValorObtenido)).setText(obtenido);
        // Saves through the form's button. The caller then checks the toast or the finishing
        // state, so after a refusal the same activity can be filled again.
        e.findViewById(R.id.imageBGuardar).performClick();
        TestSupport.idle();
        return e;
    }

    private static int count(Activity a, int list) {
        return ((ListView) a.findViewById(list)).getAdapter().getCount();
    }

    // ---- job 5: my careers ----

    @Test
    public void misCarrerasListsTheUsersCareersSortedAndOpensOne() {
        seed();
        MisCarrerasActivity list = Robolectric.buildActivity(MisCarrerasActivity.class).setup().get();
        TestSupport.idle();
        ListView lv = list.findViewById(R.id.pensumList);
        // Tapping row 1 also sets the static CarreraActivity.carrera that the last check reads.
        Intent next = tapRow(list, lv, 1);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("Derecho", ((TextView) lv.getChildAt(0).findViewById(R.id.txtnombre)).getText().toString());
        assertEquals(CarreraActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Medicina", CarreraActivity.carrera.getNombre());
    }

    @Test
    public void misCarrerasReopenedListsANewCareerOnceAndDropsADeletedOne() {
        seed();
        ActivityController<MisCarrerasActivity> first = Robolectric.buildActivity(MisCarrerasActivity.class).setup();
        TestSupport.idle();
        // The first list is fully destroyed before a second one is built. The counts of 3 after
        // adding Arte and 2 after removing Derecho check that the new list gets each change
        // exactly once.
        first.pause().stop().destroy();
        MisCarrerasActivity list = Robolectric.buildActivity(MisCarrerasActivity.class).setup().get();
        Carrera arte = new Carrera("Arte", null);
        arte.id = 9;
        FirebaseDatabase.getInstance().getReference("carrera/" + uid + "/9").setValue(arte);
        TestSupport.idle();
        assertEquals(3, count(list, R.id.pensumList));
        FirebaseDatabase.getInstance().getReference("carrera/" + uid + "/3").setValue(null);
        TestSupport.idle();
        assertEquals(2, count(list, R.id.pensumList));
    }

    @Test
    public void misCarrerasSignedOutGoesToLoginAndBack() {
        PensumActivityTest.signUp();
        FirebaseAuth.getInstance().signOut();
        // Reset first, so reading 5 afterwards shows that the list activity set it before sending
        // the user to sign in.
        Login.from = 0;
        MisCarrerasActivity list = Robolectric.buildActivity(MisCarrerasActivity.class).setup().get();
        assertEquals(5, Login.from);
        assertTrue(list.isFinishing());
        // The activity started by the finishing list is passed to signIn, and the intent that
        // comes back must lead to the careers list again.
        Intent back = PensumActivityTest.signIn(shadowOf(list).getNextStartedActivity());
        assertEquals(MisCarrerasActivity.class.getName(), back.getComponent().getClassName());
    }

    // ---- job 6: a career ----

    @Test
    public void carreraShowsTotalsAndIndexAndAddsASubject() {
        seed();
        CarreraActivity c = openCarrera();
        assertEquals("Medicina", text(c, R.id.micarrera));
        // (25.5 + 30) * 4 + 46 * 3 over 7 credits; Quimica has no evaluations and does not count.
        assertEquals("51.43", text(c, R.id.indice));
        ListView lv = c.findViewById(R.id.asignaturaList);
        shadowOf(lv).populateItems();
        // Anatomia's row total is the sum of its obtained values: 25.5 + 30 = 55.5.
        assertEquals("55.5", ((TextView) lv.getChildAt(0).findViewById(R.id.acomulado)).getText().toString());

        c.findViewById(R.id.imageButton3).performClick();
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        // Four fields in order; the second one, credits, is left blank and is stored as 0.
        type(form(add), "Fisica", "", "Perez", "Gomez");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // Index 3, because the new subject is appended after the three seeded ones.
        Asignatura f = stored().getAsignaturas().get(3);
        assertEquals("Fisica", f.getNombre());
        assertEquals(0, f.getCreditos());
        assertEquals("Perez", f.getProfesor());
        assertEquals(4, lv.getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "es")
    public void carreraIndexShowsUnderASpanishLocale() {
        seed();
        // Under the Spanish locale the index still reads 51.43 with a dot rather than the locale's
        // decimal comma.
        assertEquals("51.43", text(openCarrera(), R.id.indice));
    }

    @Test
    public void carreraAddedWithNoneOpenKeepsItsSubjectsAndRenameUnderItsId() {
        uid = PensumActivityTest.signUp();
        // Null, so the screen starts with no career, and the first add dialog creates a career
        // instead of a subject.
        CarreraActivity.carrera = null;
        CarreraActivity c = Robolectric.buildActivity(CarreraActivity.class).setup().get();
        c.findViewById(R.id.imageButton3).performClick();
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        type(form(add), "Medicina");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        c.findViewById(R.id.imageButton3).performClick();
        add = ShadowAlertDialog.getLatestAlertDialog();
        // Now that a career exists, the same button adds a subject: Anatomia with 4 credits.
        type(form(add), "Anatomia", "4");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        c.findViewById(R.id.btnMicarrera).performClick();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        type(form(edit), "Medicina UASD");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        DataSnapshot all = TestSupport.read("carrera/" + uid);
        assertEquals(1, all.getChildrenCount());
        DataSnapshot only = all.getChildren().iterator().next();
        Carrera stored = only.getValue(Carrera.class);
        // A single child after the rename, with a key equal to its id, shows that renaming rewrote
        // the same entry instead of creating a second one.
        assertEquals(only.getKey(), "" + stored.getId());
        assertEquals("Medicina UASD", stored.getNombre());
        assertEquals("Anatomia", stored.getAsignaturas().get(0).getNombre());
        assertEquals("Medicina UASD", text(c, R.id.micarrera));
        assertEquals(1, count(c, R.id.asignaturaList));
    }

    @Test
    public void carreraRenameIsStoredAndDeleteNeedsTheConfirmation() {
        seed();
        CarreraActivity c = openCarrera();
        c.findViewById(R.id.btnMicarrera).performClick();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        type(form(edit), "Medicina UASD");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("Medicina UASD", stored().getNombre());
        assertEquals(3, stored().getAsignaturas().size());

        c.findViewById(R.id.btnMicarrera).performClick();
        // The neutral button of the edit dialog leads to a separate confirmation dialog, and
        // cancelling it must leave the career stored.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestSupport.idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_cancel).performClick();
        TestSupport.idle();
        assertNotNull(stored());

        c.findViewById(R.id.btnMicarrera).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestSupport.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        TestSupport.idle();
        // After confirming, only Medicina is gone. Derecho stays, and the static list adapter from
        // openCarrera drops to 1 item.
        assertNull(stored());
        assertNotNull(TestSupport.read("carrera/" + uid + "/3").getValue(Carrera.class));
        assertEquals(1, MisCarrerasActivity.adapter.getCount());
        assertTrue(c.isFinishing());
    }

    // ---- job 7: a subject ----

    @Test
    public void asignaturaShowsItsEvaluationsAndStoresItsEdit() {
        seed();
        AsignaturaActivity a = openAsignatura(0).get();
        assertEquals(2, count(a, R.id.evaluacionList));
        assertEquals("55.5", text(a, R.id.acomulado));
        assertEquals("4", text(a, R.id.txtcreditos));

        a.findViewById(R.id.btnAsignatura).performClick();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        // Credits are prefilled in the second field as "4", without decimals.
        assertEquals("4", ((EditText) form(edit).getChildAt(1)).getText().toString());
        type(form(edit), "Anatomia I", "5", "Perez", "Gomez");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        Asignatura s = stored().getAsignaturas().get(0);
        assertEquals("Anatomia I", s.getNombre());
        assertEquals(5, s.getCreditos());
        assertEquals("Perez", s.getProfesor());
        assertEquals("Gomez", s.getMonitor());
        // The evaluations survive the edit: there are still 2.
        assertEquals(2, s.getEvaluaciones().size());
        assertEquals("Anatomia I", text(a, R.id.txtnombre));
    }

    @Test
    public void asignaturaEditWithBlankCreditsChangesNothing() {
        seed();
        AsignaturaActivity a = openAsignatura(0).get();
        a.findViewById(R.id.btnAsignatura).performClick();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        // Blank credits turn the whole edit into a no-op, so the new name is neither stored nor
        // shown.
        type(form(edit), "Anatomia I", "");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("Anatomia", stored().getAsignaturas().get(0).getNombre());
        assertEquals(4, stored().getAsignaturas().get(0).getCreditos());
        assertEquals("Anatomia", text(a, R.id.txtnombre));
    }

    @Test
    public void asignaturaDeletedAfterConfirmationLeavesTheCareerWithoutIt() {
        seed();
        AsignaturaActivity a = openAsignatura(0).get();
        a.findViewById(R.id.btnAsignatura).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestSupport.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        TestSupport.idle();
        List<Asignatura> left = stored().getAsignaturas();
        assertEquals(2, left.size());
        // Removing row 0 moves Biologia to the front, and the career adapter also shows 2 rows.
        assertEquals("Biologia", left.get(0).getNombre());
        assertEquals(2, CarreraActivity.adapter.getCount());
        assertTrue(a.isFinishing());
    }

    // ---- job 8: evaluations ----

    @Test
    public void addedEvaluationIsStoredAndShowsOnTheSubject() {
        seed();
        ActivityController<AsignaturaActivity> ac = openAsignatura(0);
        ac.get().findViewById(R.id.imageButton2).performClick();
        Intent next = shadowOf(ac.get()).getNextStartedActivity();
        EvaluacionActivity e = fill(open(next, EvaluacionActivity.class).get(), "Practica", "20", "18");
        assertTrue(e.isFinishing());
        Evaluacion p = stored().getAsignaturas().get(0).getEvaluaciones().get(2);
        assertEquals("Practica", p.getNombre());
        assertEquals(18, p.getValorObtenido(), 0);
        // Pausing and resuming makes the subject screen show the new evaluation: 3 rows and a
        // total of 25.5 + 30 + 18 = 73.5.
        ac.pause().resume();
        assertEquals(3, count(ac.get(), R.id.evaluacionList));
        assertEquals("73.5", text(ac.get(), R.id.acomulado));
    }

    @Test
    public void firstEvaluationOfASubjectIsStoredAndTooHighOnesAreRefused() {
        seed();
        AsignaturaActivity a = openAsignatura(2).get();
        a.findViewById(R.id.imageButton2).performClick();
        EvaluacionActivity e = open(shadowOf(a).getNextStartedActivity(), EvaluacionActivity.class).get();
        // Obtaining 21 out of 20 is refused with the toast: the activity stays open and Quimica's
        // list stays null. The retry with 20 out of 20 is accepted, so an obtained value equal to
        // the value is allowed.
        fill(e, "Parcial", "20", "21");
        assertEquals(TOO_HIGH, ShadowToast.getTextOfLatestToast());
        assertFalse(e.isFinishing());
        assertNull(stored().getAsignaturas().get(2).getEvaluaciones());
        fill(e, "Parcial", "20", "20");
        assertEquals(20, stored().getAsignaturas().get(2).getEvaluaciones().get(0).getValor(), 0);
        assertEquals(1, count(a, R.id.evaluacionList));
    }

    @Test
    public void editedEvaluationIsPrefilledCheckedStoredAndShown() {
        seed();
        ActivityController<AsignaturaActivity> ac = openAsignatura(0);
        ListView lv = ac.get().findViewById(R.id.evaluacionList);
        EvaluacionActivity e = open(tapRow(ac.get(), lv, 0), EvaluacionActivity.class).get();
        assertEquals("Parcial", ((EditText) e.findViewById(R.id.EditNombre)).getText().toString());
        // Numbers come back as double text, so 30 shows as "30.0".
        assertEquals("30.0", ((EditText) e.findViewById(R.id.EditValor)).getText().toString());
        assertEquals("25.5", ((EditText) e.findViewById(R.id.EditValorObtenido)).getText().toString());

        fill(e, "Parcial", "30", "31");
        assertEquals(TOO_HIGH, ShadowToast.getTextOfLatestToast());
        assertFalse(e.isFinishing());
        fill(e, "Primer parcial", "30", "28");
        assertTrue(e.isFinishing());
        Evaluacion p = stored().getAsignaturas().get(0).getEvaluaciones().get(0);
        assertEquals("Primer parcial", p.getNombre());
        assertEquals(28, p.getValorObtenido(), 0);
        // Still 2 evaluations, since the edit replaced Parcial in place instead of adding one.
        assertEquals(2, stored().getAsignaturas().get(0).getEvaluaciones().size());
        ac.pause().resume();
        shadowOf(lv).populateItems();
        assertEquals("28.0", ((TextView) lv.getChildAt(0).findViewById(R.id.acomulado)).getText().toString());
        // The new subject total is 28 + 30 = 58.0.
        assertEquals("58.0", text(ac.get(), R.id.acomulado));
    }

    @Test
    public void deletedEvaluationIsStoredAndGoneFromTheSubject() {
        seed();
        ActivityController<AsignaturaActivity> ac = openAsignatura(0);
        ListView lv = ac.get().findViewById(R.id.evaluacionList);
        // Row 1 is Final, so deleting it leaves Parcial alone and the subject total falls to 25.5.
        EvaluacionActivity e = open(tapRow(ac.get(), lv, 1), EvaluacionActivity.class).get();
        e.findViewById(R.id.imageEliminar).performClick();
        TestSupport.idle();
        assertTrue(e.isFinishing());
        List<Evaluacion> left = stored().getAsignaturas().get(0).getEvaluaciones();
        assertEquals(1, left.size());
        assertEquals("Parcial", left.get(0).getNombre());
        ac.pause().resume();
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("25.5", text(ac.get(), R.id.acomulado));
    }
}
