/*
 * Stand-in for Realm (io.realm), whose native store can't load on the JVM: see stubs/README.md.
 * Objects of each model class are kept in memory in the order they were stored, and written as
 * JSON to a file in the app's files folder at each committed transaction, so they survive a
 * restart of the app. Objects found are the stored ones: a change made to them inside a
 * transaction is kept.
 */
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Realm {
    private static final Gson GSON = new Gson();
    private static File filesDir;
    private static Realm defaultInstance;

    private final File file;
    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    private boolean inTransaction;
    /** Goes up at every change, so that live results know to look again. */
    long version;

    private Realm(File file) {
        this.file = file;
        load();
    }

    public static synchronized void init(Context context) {
        filesDir = context.getFilesDir();
        defaultInstance = null;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultInstance = new Realm(new File(filesDir, configuration.fileName));
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultInstance == null) {
            throw new IllegalStateException("Call Realm.init and Realm.setDefaultConfiguration first");
        }
        return defaultInstance;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> type) {
        return new RealmQuery<>(this, type, null);
    }

    public synchronized void beginTransaction() {
        inTransaction = true;
    }

    public synchronized void commitTransaction() {
        inTransaction = false;
        changed();
    }

    /** Stores a copy of the object in place of the stored one with the same primary key. */
    public synchronized <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        E copy = copyFromRealm(object);
        List<RealmObject> table = table(object.getClass());
        Field key = primaryKey(object.getClass());
        int index = -1;
        for (int i = 0; key != null && i < table.size(); i++) {
            if (Objects.equals(RealmQuery.value(table.get(i), key.getName()), RealmQuery.value(copy, key.getName()))) {
                index = i;
            }
        }
        if (index >= 0) {
            table.set(index, copy);
        } else {
            table.add(copy);
        }
        changed();
        return copy;
    }

    /** A copy that no longer belongs to the store. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyFromRealm(E object) {
        return (E) GSON.fromJson(GSON.toJsonTree(object), object.getClass());
    }

    synchronized <E extends RealmObject> List<E> stored(Class<E> type) {
        List<E> objects = new ArrayList<>();
        for (RealmObject object : table(type)) {
            objects.add(type.cast(object));
        }
        return objects;
    }

    synchronized void delete(Class<?> type, Collection<? extends RealmObject> objects) {
        table(type).removeIf(stored -> objects.stream().anyMatch(doomed -> doomed == stored));
        changed();
    }

    private List<RealmObject> table(Class<?> type) {
        return tables.computeIfAbsent(type, t -> new ArrayList<>());
    }

    private static Field primaryKey(Class<?> type) {
        for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private void changed() {
        version++;
        if (!inTransaction) {
            save();
        }
    }

    private void save() {
        JsonObject root = new JsonObject();
        for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
            root.add(table.getKey().getName(), GSON.toJsonTree(table.getValue()));
        }
        try {
            Files.write(file.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Can't write " + file, e);
        }
    }

    private void load() {
        if (!file.exists()) {
            return;
        }
        try {
            JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> table : root.entrySet()) {
                Class<?> type = Class.forName(table.getKey());
                for (JsonElement object : (JsonArray) table.getValue()) {
                    table(type).add((RealmObject) GSON.fromJson(object, type));
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Can't read " + file, e);
        }
    }
}
