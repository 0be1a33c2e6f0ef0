// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database SDK): one
// in-memory tree database for this process, in place of the Firebase server and its local cache.
// Writes change the tree at once. Each write and each added listener posts a pass to the main
// looper; that pass tells every live listener what changed in its result (or everything, the first
// time), then completes the writes' Tasks. So listeners are never called inside the call that adds
// them or that writes. Clear everything with getInstance().getReference().setValue(null).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private Object root; // see TreeMapper for the tree's form
    private final List<Query.Registration> registrations = new ArrayList<>();
    private final List<TaskCompletionSource<Void>> pendingWrites = new ArrayList<>();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    public void goOnline() {
        // Always "online": the data lives in this process.
    }

    public void goOffline() {
    }

    synchronized Object read(String path) {
        return TreeMapper.get(root, path);
    }

    /** Sets each path (already normalized) to its tree, in order. */
    synchronized Task<Void> write(Map<String, Object> trees) {
        for (Map.Entry<String, Object> e : trees.entrySet()) {
            root = TreeMapper.set(root, TreeMapper.segments(e.getKey()), 0, e.getValue());
        }
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        pendingWrites.add(done);
        postSync();
        return done.getTask();
    }

    synchronized void register(Query.Registration registration) {
        registrations.add(registration);
        postSync();
    }

    synchronized void unregister(Query.Registration registration) {
        registration.active = false;
        registrations.remove(registration);
    }

    /** Removes the listener from the registrations of the same query (location, order, range, limit). */
    synchronized void unregister(Query query, Object listener) {
        for (Iterator<Query.Registration> it = registrations.iterator(); it.hasNext(); ) {
            Query.Registration r = it.next();
            if (r.listener() == listener && r.query.sameQuery(query)) {
                r.active = false;
                it.remove();
            }
        }
    }

    private void postSync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sync();
            }
        });
    }

    private void sync() {
        List<Query.Registration> regs;
        List<TaskCompletionSource<Void>> writes;
        synchronized (this) {
            regs = new ArrayList<>(registrations);
            writes = new ArrayList<>(pendingWrites);
            pendingWrites.clear();
        }
        for (Query.Registration r : regs) {
            if (r.active) r.sync();
        }
        for (TaskCompletionSource<Void> w : writes) w.setResult(null);
    }
}
