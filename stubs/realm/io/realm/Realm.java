// Replacement for Realm (in-memory Realm replacement in stubs/realm): one default database kept in memory for
// the process, with the calls the app makes. Objects are copied in on insert, as Realm does; a class whose field
// is marked @PrimaryKey keeps one object a key, and updating a class with no primary key is refused as by Realm.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Unlike Realm, writes reach the shared static store at once, not at commit.
 */
public class Realm {
    private static Map<Class<?>, List<Object>> store = new LinkedHashMap<>();
    private boolean closed;
    private boolean inTransaction;

    /** Starts the database of a new process: empty, as nothing is kept on disk. */
    public static synchronized void init(Context context) {
        store = new LinkedHashMap<>();
    }

    public static Realm getDefaultInstance() {
        // Works without init and gives a new instance on each call, where Realm throws before init
        // and shares one counted instance per thread.
        return new Realm();
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) throw new IllegalStateException("The Realm is already in a write transaction");
        inTransaction = true;
    }

    public void commitTransaction() {
        checkOpen();
        if (!inTransaction) throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        inTransaction = false;
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        synchronized (Realm.class) {
            return new RealmQuery<>((List<E>) (List<?>) rows(clazz));
        }
    }

    public void insertOrUpdate(RealmObject object) {
        put(object, false);
    }

    public void insertOrUpdate(Iterable<? extends RealmObject> objects) {
        for (RealmObject object : objects) put(object, false);
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return put(object, true);
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) copies.add(put(object, true));
        return copies;
    }

    public <E extends RealmObject> List<E> copyToRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        // An object whose primary key is already stored replaces it here, where Realm's
        // copyToRealm throws.
        for (E object : objects) copies.add(put(object, false));
        return copies;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkWritable();
        synchronized (Realm.class) {
            rows(clazz).clear();
        }
    }

    public void deleteAll() {
        checkWritable();
        synchronized (Realm.class) {
            store.clear();
        }
    }

    private <E> E put(E object, boolean mustHaveKey) {
        checkWritable();
        Field key = primaryKey(object.getClass());
        if (key == null && mustHaveKey) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        // The copy is shallow, so nested objects and lists stay shared with the caller, where
        // Realm copies them in too.
        E copy = copyOf(object);
        synchronized (Realm.class) {
            List<Object> rows = rows(object.getClass());
            if (key != null) {
                Object id = fieldValue(copy, key.getName());
                rows.removeIf(row -> Objects.equals(fieldValue(row, key.getName()), id));
            }
            rows.add(copy);
        }
        // Unlike a managed Realm object, the returned stored copy can be changed outside a
        // transaction.
        return copy;
    }

    private static List<Object> rows(Class<?> clazz) {
        return store.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    private void checkWritable() {
        checkOpen();
        if (!inTransaction) throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) return field;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <E> E copyOf(E object) {
        try {
            java.lang.reflect.Constructor<?> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            E copy = (E) constructor.newInstance();
            for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) continue;
                    field.setAccessible(true);
                    field.set(copy, field.get(object));
                }
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot store " + object.getClass(), e);
        }
    }

    static Object fieldValue(Object row, String fieldName) {
        for (Class<?> c = row.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(row);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' in " + row.getClass().getSimpleName());
    }
}
