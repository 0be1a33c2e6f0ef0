package com.brarelin.rpimentel.uniinfo;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * Screen without a layout that asks for one permission and closes. The caller sets permiso
 * before starting it: 1 phone calls, 2 location (fine and coarse), 3 external storage.
 */
public class PermisosActivity extends AppCompatActivity {

    static int permiso = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String[] permisos;
        if (permiso == 1) {
            permisos = new String[]{android.Manifest.permission.CALL_PHONE};
        } else if (permiso == 2) {
            permisos = new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION};
        } else if (permiso == 3) {
            permisos = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        } else {
            finish();
            return;
        }

        boolean concedidos = true;
        for (String p : permisos) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                concedidos = false;
            }
        }
        if (concedidos) {
            finish();
        } else {
            ActivityCompat.requestPermissions(this, permisos, permiso);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Whatever the answer, the screen that asked checks the permission again on its next try.
        finish();
    }
}
