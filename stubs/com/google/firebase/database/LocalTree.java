// Stand-in for Firebase Realtime Database's client: the in-memory tree, its listeners and the object mapping.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One tree for the whole process, started from initial-data.json beside this class. A node is a
 * String, Long, Double, Boolean or HashMap; a stored map is never changed (a write copies the maps
 * on its path), so views and snapshots can keep them.
 */
final class LocalTree {

    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private static Object root = load();
    private static long pushCount;
    private static final List<Registration> registrations = new ArrayList<>();

    private LocalTree() { }

    /** A listener on a query; last is the view it was last told of. */
    private static final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        Object last;
        boolean told;
        boolean active = true;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }
    }

    // ---- the tree ----

    private static Object load() {
        InputStream stream = LocalTree.class.getResourceAsStream("initial-data.json");
        if (stream == null) throw new IllegalStateException("initial-data.json is not on the class path");
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return fromJson(new JSONObject(out.toString("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object fromJson(Object json) throws Exception {
        if (!(json instanceof JSONObject)) return json == JSONObject.NULL ? null : toPlain(json);
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = fromJson(((JSONObject) json).get(key));
            if (value != null) map.put(key, value);
        }
        return map.isEmpty() ? null : map;
    }

    static String[] segments(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) if (!part.isEmpty()) parts.add(part);
        return parts.toArray(new String[0]);
    }

    static String keyOf(String path) {
        String[] segments = segments(path);
        return segments.length == 0 ? null : segments[segments.length - 1];
    }

    static Object get(Object node, String path) {
        for (String segment : segments(path)) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] segments, int i, Object value) {
        if (i == segments.length) return value;
        if (!(node instanceof Map) && value == null) return node;
        Map<String, Object> map = node instanceof Map ? new HashMap<>((Map<String, Object>) node) : new HashMap<>();
        Object child = put(map.get(segments[i]), segments, i + 1, value);
        if (child == null) map.remove(segments[i]);
        else map.put(segments[i], child);
        return map.isEmpty() ? null : map;
    }

    /** Writes each path's value (mapped with toPlain; null deletes), then tells the listeners. */
    static synchronized void write(Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            root = put(root, segments(entry.getKey()), 0, toPlain(entry.getValue()));
        }
        for (Registration registration : new ArrayList<>(registrations)) update(registration);
    }

    /** Eight characters of time and twelve of a counter, so later keys sort after earlier ones. */
    static synchronized String pushKey() {
        char[] key = new char[20];
        long time = System.currentTimeMillis();
        long count = ++pushCount;
        for (int i = 7; i >= 0; i--, time >>>= 6) key[i] = PUSH_CHARS.charAt((int) (time & 63));
        // The real client fills these last twelve characters at random and bumps them by one
        // within the same millisecond; here they count the pushes of this process, so two
        // processes pushing in the same millisecond with the same count make the same key.
        for (int i = 19; i >= 8; i--, count >>>= 6) key[i] = PUSH_CHARS.charAt((int) (count & 63));
        return new String(key);
    }

    // ---- queries ----

    /** What a query sees: its node, or with a filter the map of the children it selects. */
    static synchronized Object view(Query query) {
        // The real client reads false here until it has reached the server, and again after it
        // loses the connection; this stub reads true from the very first read.
        if (query.path.equals(".info/connected")) return Boolean.TRUE;
        Object node = get(root, query.path);
        if (!query.isFiltered()) return node;
        if (!(node instanceof Map)) return null;
        Map<?, ?> children = (Map<?, ?>) node;
        List<String> keys = sortedKeys(children, query.orderBy);
        if (query.hasEqualTo) {
            for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
                Object value = sortValue(children, it.next(), query.orderBy);
                if (value == null ? query.equalTo != null : !value.equals(query.equalTo)) it.remove();
            }
        }
        if (query.limit > 0 && keys.size() > query.limit) {
            keys = query.limitToLast ? keys.subList(keys.size() - query.limit, keys.size()) : keys.subList(0, query.limit);
        }
        Map<String, Object> selected = new HashMap<>();
        for (String key : keys) selected.put(key, children.get(key));
        return selected.isEmpty() ? null : selected;
    }

    /** Keys in query order: by the orderBy child (null: by key), ties by key. */
    static List<String> sortedKeys(final Map<?, ?> children, final String orderBy) {
        List<String> keys = new ArrayList<>();
        for (Object key : children.keySet()) keys.add((String) key);
        Collections.sort(keys, (a, b) -> {
            int c = orderBy == null ? 0 : compareValues(sortValue(children, a, orderBy), sortValue(children, b, orderBy));
            return c != 0 ? c : compareKeys(a, b);
        });
        return keys;
    }

    private static Object sortValue(Map<?, ?> children, String key, String orderBy) {
        return orderBy == null ? key : get(children.get(key), orderBy);
    }

    /** Keys that are 32-bit integers first, numerically, then the others as strings. */
    private static int compareKeys(String a, String b) {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    }

    private static Integer asInt(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** null < false < true < numbers < strings < maps. */
    private static int compareValues(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0) return c;
        if (a instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return (Boolean) value ? 2 : 1;
        if (value instanceof Number) return 3;
        return value instanceof String ? 4 : 5;
    }

    // ---- listeners ----

    static synchronized void add(Query query, ValueEventListener valueListener, ChildEventListener childListener, boolean once) {
        Registration registration = new Registration(query, valueListener, childListener);
        if (!once) registrations.add(registration);
        update(registration);
    }

    /** Stops a listener on this query; on an unfiltered one, on every query at its path. */
    static synchronized void remove(Query query, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if ((registration.valueListener == listener || registration.childListener == listener)
                    && registration.query.path.equals(query.path)
                    && (!query.isFiltered() || registration.query.sameAs(query))) {
                registration.active = false;
                it.remove();
            }
        }
    }

    /** Posts to the main looper what changed in the registration's view since it was last told. */
    private static void update(final Registration registration) {
        Object last = registration.last;
        boolean told = registration.told;
        Object view = view(registration.query);
        registration.last = view;
        registration.told = true;
        String orderBy = registration.query.orderBy;
        final ValueEventListener valueListener = registration.valueListener;
        if (valueListener != null) {
            if (told && (last == null ? view == null : last.equals(view))) return;
            final DataSnapshot snapshot = new DataSnapshot(keyOf(registration.query.path), view, orderBy);
            post(registration, () -> valueListener.onDataChange(snapshot));
            return;
        }
        final ChildEventListener childListener = registration.childListener;
        Map<?, ?> before = last instanceof Map ? (Map<?, ?>) last : Collections.emptyMap();
        Map<?, ?> after = view instanceof Map ? (Map<?, ?>) view : Collections.emptyMap();
        for (String key : sortedKeys(before, orderBy)) {
            if (after.containsKey(key)) continue;
            final DataSnapshot child = new DataSnapshot(key, before.get(key), null);
            post(registration, () -> childListener.onChildRemoved(child));
        }
        List<String> keys = sortedKeys(after, orderBy);
        // Unlike the real client, this stub never calls onChildMoved when a changed child takes a
        // new place in an ordered query, and never calls onCancelled.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                boolean added = !before.containsKey(key);
                if (pass == 0 ? !added : (added || before.get(key).equals(after.get(key)))) continue;
                final DataSnapshot child = new DataSnapshot(key, after.get(key), null);
                final String previousKey = i == 0 ? null : keys.get(i - 1);
                post(registration, () -> {
                    if (added) childListener.onChildAdded(child, previousKey);
                    else childListener.onChildChanged(child, previousKey);
                });
            }
        }
    }

    private static void post(final Registration registration, final Runnable callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (registration.active) callback.run();
        });
    }

    // ---- mapping ----

    /**
     * Maps a value as the client stores it: whole numbers to Long, others to Double, lists to maps
     * keyed "0", "1", ..., other objects by their bean properties; null values and empty maps
     * vanish.
     */
    static Object toPlain(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
                return ((Number) value).longValue();
            }
            return d == Math.rint(d) && Math.abs(d) < 1e15 ? (Object) (long) d : (Object) d;
        }
        // Anything that is not a number, string, boolean, map or list is read here through its
        // bean properties; the real client stores an enum as its name string instead.
        Map<String, Object> map = new HashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // String.valueOf lets any key through, whereas the real client refuses a map whose
                // keys are not Strings.
                putPlain(map, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) putPlain(map, String.valueOf(i), list.get(i));
        } else {
            try {
                for (Map.Entry<String, Object> property : properties(value.getClass()).entrySet()) {
                    Object member = property.getValue();
                    putPlain(map, property.getKey(), member instanceof Method
                            ? ((Method) member).invoke(value) : ((Field) member).get(value));
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Failed to map " + value.getClass().getName(), e);
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putPlain(Map<String, Object> map, String key, Object value) {
        Object plain = toPlain(value);
        if (plain != null) map.put(key, plain);
    }

    /** A class's properties: public get/is methods without parameters, and public fields. */
    private static Map<String, Object> properties(Class<?> type) {
        Map<String, Object> properties = new HashMap<>();
        for (Method method : type.getMethods()) {
            String name = method.getName();
            if ((name.startsWith("get") || name.startsWith("is")) && method.getParameterTypes().length == 0
                    && method.getReturnType() != void.class && !Modifier.isStatic(method.getModifiers())
                    && method.getDeclaringClass() != Object.class && !method.isAnnotationPresent(Exclude.class)) {
                properties.put(propertyName(name), method);
            }
        }
        for (Field field : type.getFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isAnnotationPresent(Exclude.class)) {
                properties.put(field.getName(), field);
            }
        }
        return properties;
    }

    /** getIsVencedor -> isVencedor: the prefix dropped and the leading capitals lowered. */
    private static String propertyName(String methodName) {
        char[] chars = methodName.substring(methodName.startsWith("is") ? 2 : 3).toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    /**
     * Reads a stored value into a type: String, Boolean, numbers, List/ArrayList, Map/HashMap or a
     * class with a no-argument constructor, whose properties are set through a setter or the field.
     */
    @SuppressWarnings("unchecked")
    static Object fromPlain(Object value, Type type) throws ReflectiveOperationException {
        if (value == null) return null;
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        Type[] arguments = type instanceof ParameterizedType
                ? ((ParameterizedType) type).getActualTypeArguments() : new Type[] {Object.class, Object.class};
        if (raw == Object.class) return value;
        if (raw == String.class || raw == Boolean.class || raw == boolean.class) {
            if (raw == String.class ? value instanceof String : value instanceof Boolean) return value;
            throw cannotConvert(value, raw);
        }
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)) {
            if (!(value instanceof Number)) throw cannotConvert(value, raw);
            Number number = (Number) value;
            // The real mapper throws when a number lies outside the 32-bit range; intValue here
            // wraps it silently, so 3000000000 comes back as -1294967296.
            if (raw == int.class || raw == Integer.class) return number.intValue();
            if (raw == long.class || raw == Long.class) return number.longValue();
            if (raw == float.class || raw == Float.class) return number.floatValue();
            if (raw == double.class || raw == Double.class) return number.doubleValue();
            throw cannotConvert(value, raw);
        }
        if (!(value instanceof Map)) throw cannotConvert(value, raw);
        Map<String, Object> map = (Map<String, Object>) value;
        if (raw.isAssignableFrom(ArrayList.class)) {
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                Integer index = asInt(entry.getKey());
                if (index == null || index < 0) throw cannotConvert(value, raw);
                while (list.size() <= index) list.add(null);
                list.set(index, fromPlain(entry.getValue(), arguments[0]));
            }
            return list;
        }
        if (raw.isAssignableFrom(HashMap.class)) {
            Map<String, Object> result = new HashMap<>();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                result.put(entry.getKey(), fromPlain(entry.getValue(), arguments[1]));
            }
            return result;
        }
        Constructor<?> constructor = raw.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object bean = constructor.newInstance();
        Map<String, Object> properties = properties(raw);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (properties.containsKey(entry.getKey())) setProperty(bean, entry.getKey(), entry.getValue());
        }
        return bean;
    }

    private static void setProperty(Object bean, String name, Object value) throws ReflectiveOperationException {
        for (Class<?> type = bean.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().startsWith("set") && method.getParameterTypes().length == 1
                        && !Modifier.isStatic(method.getModifiers()) && !method.isAnnotationPresent(Exclude.class)
                        && propertyName(method.getName()).equals(name)) {
                    method.setAccessible(true);
                    method.invoke(bean, fromPlain(value, method.getGenericParameterTypes()[0]));
                    return;
                }
            }
        }
        for (Class<?> type = bean.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getName().equals(name) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(bean, fromPlain(value, field.getGenericType()));
                    return;
                }
            }
        }
    }

    /**
     * The real client throws DatabaseException when a value does not fit; this stub throws
     * IllegalArgumentException, so a catch for DatabaseException will not see it.
     */
    private static IllegalArgumentException cannotConvert(Object value, Class<?> type) {
        return new IllegalArgumentException("Failed to convert a value of type "
                + value.getClass().getName() + " to " + type.getName());
    }
}
