// Stand-in for com.firebase.ui.auth.AuthUI (FirebaseUI Auth, not served here): only sign-out,
// which signs the stand-in FirebaseAuth out.
package com.firebase.ui.auth;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.FirebaseAuth;

public class AuthUI {

    private static AuthUI instance;

    private AuthUI() {
    }

    public static synchronized AuthUI getInstance() {
        if (instance == null) {
            instance = new AuthUI();
        }
        return instance;
    }

    /** Signs the current user out; the task succeeds once that is done. */
    public Task<Void> signOut(Context context) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        FirebaseAuth.getInstance().signOut();
        source.setResult(null);
        return source.getTask();
    }
}
