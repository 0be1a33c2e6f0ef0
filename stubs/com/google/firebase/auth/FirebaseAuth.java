// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth SDK and its sign-in server,
// not served here): a plain e-mail/password sign-in whose accounts live in this process.
// Results are real play-services Tasks, so their listeners run on the main looper; auth state
// listeners are posted to the main looper too (on registration, sign-in and sign-out).
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {

    /** Called on the main thread right after registration and when a user signs in or out. */
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private static final String UID_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final int UID_LENGTH = 28;

    private static FirebaseAuth instance;

    private final Map<String, Account> accounts = new HashMap<>();
    private final Set<String> uids = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private FirebaseUser currentUser;
    private Handler mainHandler;

    private static class Account {
        final String password;
        final FirebaseUser user;

        Account(String password, FirebaseUser user) {
            this.password = password;
            this.user = user;
        }
    }

    private static class Result implements AuthResult {
        private final FirebaseUser user;

        Result(FirebaseUser user) {
            this.user = user;
        }

        @Override
        public FirebaseUser getUser() {
            return user;
        }
    }

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** The signed-in account, or null when nobody is signed in. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Fails when the e-mail is already taken; otherwise creates the account and signs it in. */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        FirebaseUser user;
        synchronized (this) {
            if (isEmpty(email) || isEmpty(password)) {
                source.setException(new IllegalArgumentException("Given String is empty or null"));
                return source.getTask();
            }
            String key = key(email);
            if (accounts.containsKey(key)) {
                source.setException(new Exception(
                        "The email address is already in use by another account."));
                return source.getTask();
            }
            user = new FirebaseUser(newUid(), email);
            accounts.put(key, new Account(password, user));
            currentUser = user;
        }
        notifyListeners();
        source.setResult(new Result(user));
        return source.getTask();
    }

    /** Succeeds only for a known e-mail with its password; the account is then signed in. */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        FirebaseUser user;
        synchronized (this) {
            if (isEmpty(email) || isEmpty(password)) {
                source.setException(new IllegalArgumentException("Given String is empty or null"));
                return source.getTask();
            }
            Account account = accounts.get(key(email));
            if (account == null) {
                source.setException(new Exception(
                        "There is no user record corresponding to this identifier."));
                return source.getTask();
            }
            if (!account.password.equals(password)) {
                source.setException(new Exception("The password is invalid."));
                return source.getTask();
            }
            user = account.user;
            currentUser = user;
        }
        notifyListeners();
        source.setResult(new Result(user));
        return source.getTask();
    }

    public void signOut() {
        boolean changed;
        synchronized (this) {
            changed = currentUser != null;
            currentUser = null;
        }
        if (changed) {
            notifyListeners();
        }
    }

    /** Succeeds for a known e-mail (nothing is really sent), fails otherwise. */
    public Task<Void> sendPasswordResetEmail(String email) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        boolean known;
        synchronized (this) {
            known = !isEmpty(email) && accounts.containsKey(key(email));
        }
        if (known) {
            source.setResult(null);
        } else {
            source.setException(new Exception(
                    "There is no user record corresponding to this identifier."));
        }
        return source.getTask();
    }

    public void addAuthStateListener(final AuthStateListener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
        post(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (AuthStateListener listener : listeners) {
            post(listener);
        }
    }

    /** Calls the listener later on the main looper, unless it was removed in the meantime. */
    private void post(final AuthStateListener listener) {
        handler().post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }

    private synchronized Handler handler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private String newUid() {
        String uid;
        do {
            StringBuilder sb = new StringBuilder(UID_LENGTH);
            for (int i = 0; i < UID_LENGTH; i++) {
                sb.append(UID_CHARS.charAt(random.nextInt(UID_CHARS.length())));
            }
            uid = sb.toString();
        } while (!uids.add(uid));
        return uid;
    }

    private static String key(String email) {
        return email.toLowerCase(Locale.ROOT);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
