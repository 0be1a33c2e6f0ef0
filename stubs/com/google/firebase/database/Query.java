// Stand-in for com.google.firebase.database.Query (Firebase Realtime Database SDK), on the
// in-memory database of FirebaseDatabase. A query is an immutable location + ordering + range +
// limit. Children are ordered by the orderByChild value with Firebase's rules (missing first, then
// false, true, numbers, strings, objects; ties by key) or by key; startAt/endAt/equalTo compare
// with the same rules, so a number never equals a string. Listeners are always called later, on
// the main looper, after the call that adds them and after each write that changes their result.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase db;
    final String path;
    private final String orderBy;
    private final boolean hasStart, hasEnd;
    private final Object start, end;
    private final int limitLast;

    Query(FirebaseDatabase db, String path) {
        this(db, path, null, false, null, false, null, 0);
    }

    private Query(FirebaseDatabase db, String path, String orderBy, boolean hasStart, Object start,
                  boolean hasEnd, Object end, int limitLast) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.hasStart = hasStart;
        this.start = start;
        this.hasEnd = hasEnd;
        this.end = end;
        this.limitLast = limitLast;
    }

    public Query orderByChild(String childPath) {
        return new Query(db, path, TreeMapper.join("", childPath), hasStart, start, hasEnd, end, limitLast);
    }

    public Query startAt(String value) {
        return new Query(db, path, orderBy, true, value, hasEnd, end, limitLast);
    }

    public Query endAt(String value) {
        return new Query(db, path, orderBy, hasStart, start, true, value, limitLast);
    }

    public Query equalTo(String value) {
        return new Query(db, path, orderBy, true, value, true, value, limitLast);
    }

    public Query equalTo(double value) {
        Object v = TreeMapper.toTree(value);
        return new Query(db, path, orderBy, true, v, true, v, limitLast);
    }

    public Query equalTo(boolean value) {
        return new Query(db, path, orderBy, true, value, true, value, limitLast);
    }

    public Query limitToLast(int limit) {
        if (limit <= 0) throw new IllegalArgumentException("Limit must be a positive integer!");
        return new Query(db, path, orderBy, hasStart, start, hasEnd, end, limit);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    public void keepSynced(boolean keepSynced) {
        // Everything is in memory already.
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.register(new Registration(this, listener, null, false));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.register(new Registration(this, listener, null, true));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.register(new Registration(this, null, listener, false));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unregister(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unregister(this, listener);
    }

    boolean sameQuery(Query other) {
        return spec().equals(other.spec());
    }

    private List<Object> spec() {
        return Arrays.asList(path, orderBy, hasStart, start, hasEnd, end, limitLast);
    }

    /** The query's result now: the stored node itself, or its matching children in query order. */
    Object result() {
        Object node = db.read(path);
        if (orderBy == null && !hasStart && !hasEnd && limitLast == 0) return node;
        if (!(node instanceof Map)) return null;
        final Map<String, Object> orderValues = new HashMap<>();
        List<String> keys = new ArrayList<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            Object v = orderBy == null ? null : TreeMapper.get(e.getValue(), orderBy);
            if (hasStart && TreeMapper.compareValues(v, start) < 0) continue;
            if (hasEnd && TreeMapper.compareValues(v, end) > 0) continue;
            orderValues.put((String) e.getKey(), v);
            keys.add((String) e.getKey());
        }
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int c = TreeMapper.compareValues(orderValues.get(a), orderValues.get(b));
                return c != 0 ? c : TreeMapper.KEYS.compare(a, b);
            }
        });
        if (limitLast > 0 && keys.size() > limitLast) keys = keys.subList(keys.size() - limitLast, keys.size());
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : keys) out.put(k, ((Map<?, ?>) node).get(k));
        return out.isEmpty() ? null : out;
    }

    /** One added listener; FirebaseDatabase calls sync() on the main looper after adds and writes. */
    static final class Registration {
        private static final Object NOTHING_SENT = new Object();

        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        final boolean once;
        boolean active = true;
        private Object lastValue = NOTHING_SENT;
        // What the child listener has been told: keys in its order, and their values.
        private final List<String> keys = new ArrayList<>();
        private final Map<String, Object> values = new HashMap<>();

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener, boolean once) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
            this.once = once;
        }

        Object listener() {
            return valueListener != null ? valueListener : childListener;
        }

        /** Tells the listener what changed since its last call (everything, the first time). */
        void sync() {
            Object now = query.result();
            DatabaseReference ref = query.getRef();
            if (valueListener != null) {
                if (!once && lastValue != NOTHING_SENT && (now == null ? lastValue == null : now.equals(lastValue))) return;
                lastValue = now;
                if (once) query.db.unregister(this);
                valueListener.onDataChange(new DataSnapshot(ref, now));
                return;
            }
            Map<?, ?> children = now instanceof Map ? (Map<?, ?>) now : Collections.emptyMap();
            for (String k : new ArrayList<>(keys)) {
                if (children.containsKey(k)) continue;
                keys.remove(k);
                Object old = values.remove(k);
                if (!active) return;
                childListener.onChildRemoved(new DataSnapshot(ref.child(k), old));
            }
            List<String> newKeys = new ArrayList<>();
            for (Object k : children.keySet()) newKeys.add((String) k);
            for (int i = 0; i < newKeys.size(); i++) {
                // keys[0..i) already equals newKeys[0..i), so an old key is at position >= i.
                String k = newKeys.get(i);
                Object v = children.get(k);
                String previous = i == 0 ? null : newKeys.get(i - 1);
                int at = keys.indexOf(k);
                Object old = values.put(k, v);
                if (at < 0) {
                    keys.add(i, k);
                    if (!active) return;
                    childListener.onChildAdded(new DataSnapshot(ref.child(k), v), previous);
                    continue;
                }
                if (!v.equals(old)) {
                    if (!active) return;
                    childListener.onChildChanged(new DataSnapshot(ref.child(k), v), previous);
                }
                if (at != i) {
                    keys.remove(at);
                    keys.add(i, k);
                    if (!active) return;
                    childListener.onChildMoved(new DataSnapshot(ref.child(k), v), previous);
                }
            }
        }
    }
}
