// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database SDK): an
// immutable copy of the data at a location (or of a query's result, whose children then iterate
// in the query's order; otherwise children iterate in Firebase key order).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public boolean exists() {
        return node != null;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), TreeMapper.get(node, path));
    }

    public boolean hasChild(String path) {
        return TreeMapper.get(node, path) != null;
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
            }
        }
        return children;
    }

    /** Map (HashMap), List (for children keyed 0..n), Long, Double, Boolean, String or null. */
    public Object getValue() {
        return TreeMapper.toRaw(node);
    }

    /** The data mapped into valueType: a leaf type (String, Long, Integer, Boolean, ...) or a class
     *  with a no-argument constructor whose setters or public fields get the stored properties. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) TreeMapper.fromTree(node, valueType);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
