/*
 * Checks what the call, location and details icons on a row of the comercio list do, and what the
 * permission screen does once opened. Each test starts from a reset state with three entries saved
 * into "comercios" through the ComercioListsTest helpers, and a CentrosComercialesActivity opened
 * over them. Rows are laid out on demand, icons are clicked, and the started intent is read back
 * from the activity's shadow. PermisosActivity.permiso is a static shared with the screen it
 * drives, so it is zeroed before each test and read after a click to see which permission was
 * asked for.
 */
package com.brarelin.rpimentel.uniinfo;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The actions of a comercio row (ComercioAdapter) and the permission screen they open. */
@RunWith(RobolectricTestRunner.class)
public class ComercioAdapterTest {

    private CentrosComercialesActivity activity;
    private Comercio cafeteria;

    @Before
    public void setUp() {
        TestSupport.reset();
        // The field is static and outlives a single test in the same JVM, so it is cleared here
        // for assertPermisos to mean anything.
        PermisosActivity.permiso = 0;
        cafeteria = ComercioListsTest.put(1, "Cafetería", "cafeteria");
        // put has already written the entry, so these changes reach the database only through the
        // second save below.
        cafeteria.celular = "8095551234";
        cafeteria.ubicacion = "18.46,-69.92";
        ComercioListsTest.save(cafeteria);
        Comercio rectoria = ComercioListsTest.put(2, "Rectoría", "edificio");
        // A "0.0,0.0" position is what makes this row's location icon report that no place is
        // available, as the last location test checks.
        rectoria.ubicacion = "0.0,0.0";
        ComercioListsTest.save(rectoria);
        // No phone or position and tipo "proyector"; this row shows the details icon and hides the
        // location one.
        ComercioListsTest.put(3, "Epson", "proyector");
        activity = ComercioListsTest.open(CentrosComercialesActivity.class);
    }

    /** The list's row at that position, as the ListView lays it out; rows are Cafetería, Epson, Rectoría. */
    private View row(int position) {
        ListView list = activity.findViewById(R.id.comerciosList);
        // Robolectric creates no child views until asked, so without this getChildAt would return
        // null.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    private Intent next() {
        // Each call removes the oldest recorded intent and returns null when none is left, so a
        // test can read several starts in order.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private void assertPermisos(int permiso) {
        assertEquals(PermisosActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(permiso, PermisosActivity.permiso);
    }

    @Test
    public void callDialsWithThePermissionAndOtherwiseAsksForIt() {
        row(0).findViewById(R.id.imgCall).performClick();
        // Without CALL_PHONE the click opens PermisosActivity with code 1 instead of dialling.
        assertPermisos(1);

        // Once granted, the same click dials directly: ACTION_CALL with "tel:" plus the celular
        // field.
        grant(Manifest.permission.CALL_PHONE);
        row(0).findViewById(R.id.imgCall).performClick();
        Intent call = next();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:8095551234", call.getDataString());
    }

    @Test
    public void locationOpensMapsFromTheDevicePosition() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(18.5);
        here.setLongitude(-69.9);
        // The device is at 18.5,-69.9 and the entry at 18.46,-69.92; the expected URL puts the
        // first as saddr and the second as daddr.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        row(0).findViewById(R.id.imgLoc).performClick();
        Intent maps = next();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("http://maps.google.com/maps?saddr=18.5,-69.9&daddr=18.46,-69.92", maps.getDataString());
    }

    @Test
    public void locationWithTheProvidersOffOffersTheSettings() {
        grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both providers off, the click shows an alert instead of starting anything.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        row(0).findViewById(R.id.imgLoc).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets work queued by the button click run before the started intent is read.
        TestSupport.idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next().getAction());
    }

    @Test
    public void locationWithoutPermissionAsksForItAndWithoutAPlaceSaysSo() {
        row(0).findViewById(R.id.imgLoc).performClick();
        assertPermisos(2);

        // Row 2 has no permission either, yet gets a toast and no permission screen, so the
        // missing place is checked before the permission.
        row(2).findViewById(R.id.imgLoc).performClick();
        assertEquals("Ubicacion no disponible", ShadowToast.getTextOfLatestToast());
        assertNull(next());
    }

    @Test
    public void detailsOpenForShopsAndProjectorsButNotForBuildings() {
        row(1).findViewById(R.id.imgDetails).performClick();
        assertEquals(ComercioDetailsActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("Epson", ComercioDetailsActivity.comercio.getNombre());
        // The proyector row opens ComercioDetailsActivity by setting its static comercio, and its
        // location icon is hidden.
        assertEquals(View.GONE, row(1).findViewById(R.id.imgLoc).getVisibility());

        View edificio = row(2);
        assertEquals(View.GONE, edificio.findViewById(R.id.imgDetails).getVisibility());
        assertEquals(View.GONE, edificio.findViewById(R.id.imgCall).getVisibility());
        // The building row hides details and call; clicking the hidden details icon still starts
        // nothing.
        edificio.findViewById(R.id.imgDetails).performClick();
        assertNull(next());
    }

    @Test
    public void permisosAsksForTheNamedPermissionAndCloses() {
        PermisosActivity.permiso = 2;
        ActivityController<PermisosActivity> controller = Robolectric.buildActivity(PermisosActivity.class).setup();
        PermisosActivity permisos = controller.get();
        // Code 2 asks for fine and coarse location together in one request.
        ShadowActivity.PermissionsRequest request = shadowOf(permisos).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);
        assertFalse(permisos.isFinishing());
        // Both results are 0, PackageManager.PERMISSION_GRANTED; the screen stays open until this
        // callback arrives and finishes right after it.
        permisos.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        assertTrue(permisos.isFinishing());

        grant(Manifest.permission.CALL_PHONE);
        PermisosActivity.permiso = 1;
        PermisosActivity granted = Robolectric.buildActivity(PermisosActivity.class).setup().get();
        // When the permission is already held, nothing is requested and the screen finishes at
        // once.
        assertNull(shadowOf(granted).getLastRequestedPermission());
        assertTrue(granted.isFinishing());
    }
}
