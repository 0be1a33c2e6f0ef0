/*
 * Takes one position reading when constructed and exposes it through canGetLocation(),
 * getLatitude() and getLongitude(). Nothing refreshes the reading later, except the one-shot
 * update that is requested when no last known fix exists. When that fix arrives, its listener
 * writes latitude and longitude from the main looper. showSettingsAlert works apart from the
 * reading and only uses the stored context.
 */
package com.brarelin.rpimentel.uniinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

/**
 * Reads the device position from the LocationManager when it is created: the newest last known
 * location of the GPS and network providers. canGetLocation() says whether either provider is on;
 * latitude and longitude stay 0 until a position is known. Callers check the location permission
 * first, a missing one is caught here and leaves canGetLocation() false.
 */
public class LocationService {

    /**
     * Used both to reach the LocationManager and to build the dialog and start the settings
     * screen.
     */
    private final Context context;
    private LocationManager locationManager;
    /**
     * True when at least one of the GPS or network providers was enabled at construction, even if
     * no position is known yet. Any exception during the read sets it back to false.
     */
    private boolean canGetLocation = false;
    /**
     * Written in the constructor, or later by the one-shot listener on the main thread. A value
     * read right after construction may therefore still be 0 while a fix is pending.
     */
    private double latitude = 0;
    private double longitude = 0;

    public LocationService(Context context) {
        this.context = context;
        getLocation();
    }

    private void getLocation() {
        try {
            // A null manager returns early, which leaves canGetLocation false and both coordinates
            // at 0.
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                return;
            }
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            canGetLocation = gpsEnabled || networkEnabled;

            Location location = null;
            if (networkEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (gpsEnabled) {
                Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // The network fix is read first, and a GPS fix replaces it only when it is at
                // least as new. With network time 1000 and GPS time 1000 the GPS fix wins; with
                // GPS time 900 the network fix stays.
                if (gps != null && (location == null || gps.getTime() >= location.getTime())) {
                    location = gps;
                }
            }

            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            } else if (canGetLocation) {
                // Nothing known yet: ask for one fix so that the next reading has a position.
                locationManager.requestSingleUpdate(gpsEnabled ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER,
                        new LocationListener() {
                            @Override
                            public void onLocationChanged(Location location) {
                                // Runs on the main looper passed below, after the constructor has
                                // returned. It only stores the coordinates, so canGetLocation
                                // keeps the value set at construction.
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                            }

                            @Override
                            public void onStatusChanged(String provider, int status, Bundle extras) {
                            }

                            @Override
                            public void onProviderEnabled(String provider) {
                            }

                            @Override
                            public void onProviderDisabled(String provider) {
                            }
                        }, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // No location permission granted.
            canGetLocation = false;
        } catch (Exception e) {
            e.toString();
            canGetLocation = false;
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Tells the user that location is off and offers to open the location settings.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Ubicación desactivada");
        alertDialog.setMessage("La ubicación no está activada. ¿Deseas ir a la configuración para activarla?");
        alertDialog.setPositiveButton("Configuración", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Starting an activity from a context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        });
        alertDialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }
}
