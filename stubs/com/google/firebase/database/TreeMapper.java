// Internal part of the stand-in for the Firebase Realtime Database SDK (not an SDK class): paths,
// key and value ordering, and the mapping between Java objects and stored trees.
// A stored tree is null, a String, Boolean, Long, Double (integral numbers are kept as Long), or a
// non-empty TreeMap<String, Object> ordered by KEYS. Stored maps are never changed after they are
// built, so snapshots can share them.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class TreeMapper {
    private TreeMapper() {
    }

    /** Firebase key order: keys that are 32-bit integers first, numerically, then other keys as strings. */
    static final Comparator<String> KEYS = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a), y = asInt(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null) return -1;
            if (y != null) return 1;
            return a.compareTo(b);
        }
    };

    static Integer asInt(String s) {
        if (!s.matches("-?(0|[1-9][0-9]{0,9})") || s.equals("-0")) return null;
        long v = Long.parseLong(s);
        return v == (int) v ? Integer.valueOf((int) v) : null;
    }

    /** Firebase value order: null, false, true, numbers, strings, then objects (all equal). */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return ra < rb ? -1 : 1;
        if (ra == 3) {
            if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ra == 4 ? ((String) a).compareTo((String) b) : 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        return v instanceof String ? 4 : 5;
    }

    // ---- paths ----

    static List<String> segments(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) {
            if (s.isEmpty()) continue;
            if (s.matches(".*[.#$\\[\\]].*")) {
                throw new DatabaseException("Invalid Firebase Database path: " + path
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            }
            out.add(s);
        }
        return out;
    }

    static String join(String parent, String child) {
        StringBuilder sb = new StringBuilder(parent);
        for (String s : segments(child)) sb.append(sb.length() == 0 ? "" : "/").append(s);
        return sb.toString();
    }

    /** The node at path below node, or null. */
    static Object get(Object node, String path) {
        for (String s : segments(path)) node = node instanceof Map ? ((Map<?, ?>) node).get(s) : null;
        return node;
    }

    /** A copy of node with value (a tree) at path; empty maps on the way are dropped. */
    @SuppressWarnings("unchecked")
    static Object set(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> m = node instanceof TreeMap
                ? new TreeMap<>((TreeMap<String, Object>) node) : new TreeMap<String, Object>(KEYS);
        Object child = set(m.get(path.get(i)), path, i + 1, value);
        if (child == null) m.remove(path.get(i));
        else m.put(path.get(i), child);
        return m.isEmpty() ? null : m;
    }

    // ---- Java objects to trees ----

    static Object toTree(Object o) {
        if (o == null || o instanceof String || o instanceof Boolean) return o;
        if (o instanceof Number) {
            if (o instanceof Long || o instanceof Integer || o instanceof Short || o instanceof Byte) {
                return ((Number) o).longValue();
            }
            double d = ((Number) o).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.0e15 ? (Object) (long) d : (Object) d;
        }
        if (o instanceof Character) return o.toString();
        if (o instanceof Enum) return ((Enum<?>) o).name();
        if (o.getClass().isArray()) {
            throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        }
        TreeMap<String, Object> m = new TreeMap<>(KEYS);
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!(e.getKey() instanceof String) || ((String) e.getKey()).contains("/")
                        || segments((String) e.getKey()).size() != 1) {
                    throw new DatabaseException("Invalid key in a Map: " + e.getKey());
                }
                put(m, (String) e.getKey(), e.getValue());
            }
        } else if (o instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) o) put(m, String.valueOf(i++), item);
        } else {
            Map<String, Object> props = new HashMap<>();
            for (Field f : o.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                    props.put(f.getName(), access(f, o, null, false));
                }
            }
            // The Exclude and PropertyName annotations, which the Firebase SDK honours, are not
            // read here, so every public getter and field is written under its own name.
            for (Method g : o.getClass().getMethods()) {
                String name = getterProperty(g);
                if (name != null) props.put(name, access(g, o, null, false));
            }
            for (Map.Entry<String, Object> e : props.entrySet()) put(m, e.getKey(), e.getValue());
        }
        return m.isEmpty() ? null : m;
    }

    private static void put(TreeMap<String, Object> m, String key, Object value) {
        Object tree = toTree(value);
        if (tree != null) m.put(key, tree);
    }

    /** getX()/isX() -> "x" (isX only for booleans); null when g is not a getter. */
    private static String getterProperty(Method g) {
        if (Modifier.isStatic(g.getModifiers()) || g.getParameterTypes().length != 0 || g.isBridge()
                || g.getReturnType() == void.class || g.getDeclaringClass() == Object.class) {
            return null;
        }
        String n = g.getName();
        Class<?> r = g.getReturnType();
        if (n.startsWith("get") && n.length() > 3) n = n.substring(3);
        else if (n.startsWith("is") && n.length() > 2 && (r == boolean.class || r == Boolean.class)) n = n.substring(2);
        else return null;
        return Character.toLowerCase(n.charAt(0)) + n.substring(1);
    }

    /** Reads (set == false) or writes a field or calls a method, also on non-public classes. */
    private static Object access(Object member, Object target, Object value, boolean set) {
        try {
            if (member instanceof Field) {
                Field f = (Field) member;
                f.setAccessible(true);
                if (!set) return f.get(target);
                f.set(target, value);
                return null;
            }
            Method m = (Method) member;
            m.setAccessible(true);
            return set ? m.invoke(target, value) : m.invoke(target);
        } catch (InvocationTargetException e) {
            Throwable c = e.getCause();
            if (c instanceof RuntimeException) throw (RuntimeException) c;
            throw new DatabaseException("Failed to access " + member, c);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            throw new DatabaseException("Failed to access " + member, e);
        }
    }

    // ---- trees to Java objects ----

    /** Plain Java value of a tree: HashMap, ArrayList (for maps keyed 0..n), Long, Double, Boolean, String. */
    static Object toRaw(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> m = (Map<?, ?>) node;
        int max = -1;
        for (Object k : m.keySet()) {
            Integer i = asInt((String) k);
            max = i == null || i < 0 || max == Integer.MAX_VALUE ? Integer.MAX_VALUE : Math.max(max, i);
        }
        if (max < 2 * m.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(toRaw(m.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : m.entrySet()) out.put((String) e.getKey(), toRaw(e.getValue()));
        return out;
    }

    static Object fromTree(Object node, Type type) {
        if (node == null) return null;
        Class<?> c = rawClass(type);
        if (c.isPrimitive()) c = box(c);
        if (c == Object.class) return toRaw(node);
        if (c == String.class || c == Boolean.class) {
            if (c.isInstance(node)) return node;
            throw cannotConvert(node, c);
        }
        if (Number.class.isAssignableFrom(c)) {
            if (!(node instanceof Number)) throw cannotConvert(node, c);
            Number n = (Number) node;
            // Values outside the int range wrap here without error, whereas the Firebase SDK
            // throws a DatabaseException for numbers outside the 32-bit range.
            if (c == Integer.class) return n.intValue();
            if (c == Long.class) return n.longValue();
            if (c == Double.class) return n.doubleValue();
            if (c == Float.class) return n.floatValue();
            if (c == Short.class) return n.shortValue();
            if (c == Byte.class) return n.byteValue();
            if (c == Number.class) return n;
            throw cannotConvert(node, c);
        }
        if (c.isEnum()) {
            if (!(node instanceof String)) throw cannotConvert(node, c);
            for (Object e : c.getEnumConstants()) if (((Enum<?>) e).name().equals(node)) return e;
            throw new DatabaseException("Could not find enum value of " + c.getName() + " for value \"" + node + "\"");
        }
        if (!(node instanceof Map)) throw cannotConvert(node, c);
        Map<?, ?> m = (Map<?, ?>) node;
        // Any stored map becomes a list of its values in key order with gaps dropped, so keys 0
        // and 2 give two elements. The Firebase SDK turns only array-like maps into lists and
        // fills gaps with null, giving three elements here. It throws when a List is asked for
        // from any other map.
        if (c.isAssignableFrom(ArrayList.class)) {
            List<Object> list = new ArrayList<>();
            for (Object v : m.values()) list.add(fromTree(v, typeArgument(type, 0)));
            return list;
        }
        if (c.isAssignableFrom(HashMap.class)) {
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<?, ?> e : m.entrySet()) out.put((String) e.getKey(), fromTree(e.getValue(), typeArgument(type, 1)));
            return out;
        }
        return toBean(m, c);
    }

    /** No-arg constructor, then each stored property through setX (matched ignoring case) or a public field. */
    private static Object toBean(Map<?, ?> node, Class<?> c) {
        Object bean;
        try {
            Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            bean = k.newInstance();
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + c.getName() + " does not define a no-argument constructor.");
        } catch (Exception e) {
            throw new DatabaseException("Could not create an instance of " + c.getName(), e);
        }
        Map<String, Object> members = new HashMap<>();
        for (Field f : c.getFields()) {
            int mod = f.getModifiers();
            if (!Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !Modifier.isTransient(mod)) {
                members.put(f.getName().toLowerCase(Locale.US), f);
            }
        }
        for (Method s : c.getMethods()) {
            if (!Modifier.isStatic(s.getModifiers()) && s.getName().startsWith("set") && s.getName().length() > 3
                    && s.getParameterTypes().length == 1 && !s.isBridge()) {
                members.put(s.getName().substring(3).toLowerCase(Locale.US), s);
            }
        }
        for (Map.Entry<?, ?> e : node.entrySet()) {
            Object member = members.get(((String) e.getKey()).toLowerCase(Locale.US));
            // For such a property the Firebase SDK also logs a warning, or throws under its
            // ThrowOnExtraProperties annotation; this stub does neither.
            if (member == null) continue; // unknown properties are ignored
            Type t = member instanceof Field ? ((Field) member).getGenericType()
                    : ((Method) member).getGenericParameterTypes()[0];
            access(member, bean, fromTree(e.getValue(), t), true);
        }
        return bean;
    }

    private static DatabaseException cannotConvert(Object node, Class<?> c) {
        String from = node instanceof Map ? "java.util.Map" : node.getClass().getName();
        return new DatabaseException("Failed to convert value of type " + from + " to " + c.getSimpleName());
    }

    private static Class<?> rawClass(Type t) {
        if (t instanceof Class) return (Class<?>) t;
        if (t instanceof ParameterizedType) return rawClass(((ParameterizedType) t).getRawType());
        if (t instanceof WildcardType) return rawClass(((WildcardType) t).getUpperBounds()[0]);
        return Object.class;
    }

    private static Type typeArgument(Type t, int i) {
        if (!(t instanceof ParameterizedType)) return Object.class;
        Type[] args = ((ParameterizedType) t).getActualTypeArguments();
        return i < args.length ? args[i] : Object.class;
    }

    private static Class<?> box(Class<?> c) {
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        if (c == boolean.class) return Boolean.class;
        if (c == short.class) return Short.class;
        if (c == byte.class) return Byte.class;
        return c;
    }
}
