/*
 * Keeps every instance's data in one static map under LOCK; a transaction first copies each
 * class's row map so that a thrown exception can restore it.
 */
package io.realm;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.realm.annotations.PrimaryKey;

/**
 * Stand-in for Realm, whose native engine cannot load on the JVM: a process-wide in-memory object
 * store. Rows are reflective copies keyed by the @PrimaryKey value; query results are snapshot
 * copies (not live objects) that remember their row, so they can delete it.
 */
public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    /** Guards every static field below; held for the whole of a transaction. */
    static final Object LOCK = new Object();

    /** Entity class -> (primary key -> stored row), in insertion order. */
    private static Map<Class<?>, LinkedHashMap<Object, RealmObject>> store = new HashMap<>();
    private static boolean initialized;
    private static RealmConfiguration defaultConfiguration;
    /** The thread inside executeTransaction, or null. */
    private static Thread writer;

    private boolean closed;

    private Realm() {
    }

    /** Starts the store empty, as an in-memory store does not outlive the process. */
    public static void init(Context context) {
        synchronized (LOCK) {
            store = new HashMap<>();
            initialized = true;
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        synchronized (LOCK) {
            // Nothing reads this value, so the schema version and migration have no effect, unlike
            // Realm, which opens its file with them.
            defaultConfiguration = configuration;
        }
    }

    public static Realm getDefaultInstance() {
        synchronized (LOCK) {
            if (!initialized) {
                throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
            }
        }
        // Gives a new instance on every call, with no per-thread cache or reference count as Realm
        // keeps.
        return new Realm();
    }

    public void close() {
        // Objects read earlier stay readable after close, unlike Realm, where they become invalid.
        closed = true;
    }

    /** Runs the transaction under the store lock; if it throws, the store is rolled back. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        checkOpen();
        // Holding LOCK for the whole transaction blocks queries on other threads, which Realm lets
        // read while a write runs.
        synchronized (LOCK) {
            if (writer == Thread.currentThread()) {
                throw new IllegalStateException("The Realm is already in a write transaction");
            }
            Map<Class<?>, LinkedHashMap<Object, RealmObject>> before = new HashMap<>();
            for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmObject>> e : store.entrySet()) {
                before.put(e.getKey(), new LinkedHashMap<>(e.getValue()));
            }
            writer = Thread.currentThread();
            try {
                transaction.execute(this);
            } catch (RuntimeException | Error e) {
                store = before;
                throw e;
            } finally {
                writer = null;
            }
        }
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkWritable();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        Field key = primaryKey(object.getClass());
        if (key == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: "
                    + object.getClass().getName());
        }
        // The copy is shallow apart from Date and byte[] fields, so linked objects and lists are
        // shared, while Realm copies linked objects into the store too.
        E row = copy(object);
        Object id = read(key, row);
        synchronized (LOCK) {
            rows(object.getClass()).put(id, row);
        }
        return managed(row, id);
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        checkWritable();
        if (objects == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        List<E> result = new ArrayList<>();
        for (E object : objects) {
            result.add(copyToRealmOrUpdate(object));
        }
        return result;
    }

    /** Returns a detached copy of an object read from this store. */
    public <E extends RealmObject> E copyFromRealm(E object) {
        checkOpen();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        }
        synchronized (LOCK) {
            if (object.realm == null || !rows(object.getClass()).containsKey(object.rowKey)) {
                throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
            }
        }
        return copy(object);
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        if (objects == null) {
            throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        }
        List<E> result = new ArrayList<>();
        for (E object : objects) {
            result.add(copyFromRealm(object));
        }
        return result;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> type) {
        checkOpen();
        if (type == null) {
            throw new IllegalArgumentException("Class must not be null");
        }
        return new RealmQuery<>(this, type);
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    void checkWritable() {
        checkOpen();
        synchronized (LOCK) {
            if (writer != Thread.currentThread()) {
                throw new IllegalStateException(
                        "Cannot modify managed objects outside of a write transaction.");
            }
        }
    }

    /** The rows of one class; callers hold LOCK. */
    static LinkedHashMap<Object, RealmObject> rows(Class<?> type) {
        return store.computeIfAbsent(type, t -> new LinkedHashMap<>());
    }

    /** A copy of a stored row that remembers the row, so it can delete it. */
    <E extends RealmObject> E managed(E row, Object id) {
        E result = copy(row);
        result.realm = this;
        result.rowKey = id;
        return result;
    }

    /** Finds a field by name in the class or its superclasses below RealmObject. */
    static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name) && !Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + type.getName());
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field primaryKey(Class<?> type) {
        for (Class<?> c = type; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    /** Copies every non-static field declared below RealmObject into a new instance. */
    @SuppressWarnings("unchecked")
    static <E extends RealmObject> E copy(E source) {
        try {
            Constructor<?> constructor = source.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            E target = (E) constructor.newInstance();
            for (Class<?> c = source.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) {
                        continue;
                    }
                    f.setAccessible(true);
                    Object value = f.get(source);
                    if (value instanceof Date) {
                        value = new Date(((Date) value).getTime());
                    } else if (value instanceof byte[]) {
                        value = ((byte[]) value).clone();
                    }
                    f.set(target, value);
                }
            }
            return target;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot copy " + source.getClass().getName()
                    + " (it needs a no-argument constructor)", e);
        }
    }
}
