// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database SDK): a
// location in the in-memory database of FirebaseDatabase. Writes apply at once to the local tree;
// their Tasks complete, and listeners hear of them, later on the main looper.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static final int[] lastPushCounter = new int[12];
    private static long lastPushTime = -1;

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path);
    }

    /** The last part of the path, or null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, TreeMapper.join(path, pathString));
    }

    /** A child with a new unique key: 8 characters of time, then 12 of a counter that is random for
     *  each new millisecond and counts up within one, so later keys sort after earlier ones. */
    public DatabaseReference push() {
        return child(nextPushId());
    }

    /** Replaces the value here; null (or an object with no non-null properties) deletes it. */
    public Task<Void> setValue(Object value) {
        return db.write(Collections.singletonMap(path, TreeMapper.toTree(value)));
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Sets each child path (keys may contain '/') to its value at once; a null value deletes it. */
    public Task<Void> updateChildren(Map<String, ?> update) {
        Map<String, Object> trees = new LinkedHashMap<>();
        for (Map.Entry<String, ?> e : update.entrySet()) {
            trees.put(TreeMapper.join(path, e.getKey()), TreeMapper.toTree(e.getValue()));
        }
        return db.write(trees);
    }

    @Override
    public String toString() {
        return "/" + path;
    }

    private static synchronized String nextPushId() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        if (now == lastPushTime) {
            int i = lastPushCounter.length - 1;
            while (i >= 0 && lastPushCounter[i] == 63) lastPushCounter[i--] = 0;
            if (i >= 0) lastPushCounter[i]++;
            else now++;
        } else {
            for (int i = 0; i < lastPushCounter.length; i++) lastPushCounter[i] = RANDOM.nextInt(64);
        }
        lastPushTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--, now /= 64) id[i] = PUSH_CHARS.charAt((int) (now % 64));
        for (int i = 0; i < 12; i++) id[8 + i] = PUSH_CHARS.charAt(lastPushCounter[i]);
        return new String(id);
    }
}
