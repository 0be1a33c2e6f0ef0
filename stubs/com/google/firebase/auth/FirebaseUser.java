// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Auth SDK, not served here): an
// account of the stand-in FirebaseAuth, which keeps its accounts in this process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseUser {

    private final String uid;
    private final String email;
    private volatile String displayName;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    /** The account's unique id, fixed when the account is created. */
    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /** Null until a profile update gives the account a name. */
    public String getDisplayName() {
        return displayName;
    }

    /** Applies the request to this account; the returned task then succeeds. */
    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (request == null) {
            source.setException(new IllegalArgumentException("request must not be null"));
            return source.getTask();
        }
        if (request.isDisplayNameSet()) {
            displayName = request.getDisplayName();
        }
        source.setResult(null);
        return source.getTask();
    }
}
