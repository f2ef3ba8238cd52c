// Stand-in for Realm: each model class's rows are a JSON array in a file named after the class's
// simple name under getFilesDir(). Queries read the file; a transaction writes it when it commits.
package io.realm;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static Context appContext;
    private final Context context;
    private Map<Class<?>, List<?>> pending; // rows touched by the running transaction, else null

    private Realm(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    public static Realm getDefaultInstance() {
        if (appContext == null) throw new IllegalStateException("Call Realm.init(Context) first");
        return new Realm(appContext);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        return getDefaultInstance();
    }

    // Each call reads or writes the file and keeps nothing open, so there is nothing to release.
    public void close() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        E row = newRow(clazz);
        rows(clazz, true).add(row);
        return row;
    }

    // Commits only if execute returns; otherwise nothing is written and the exception goes on.
    public void executeTransaction(Transaction transaction) {
        synchronized (Realm.class) {
            if (pending != null) throw new IllegalStateException("Already in a transaction");
            pending = new HashMap<>();
            try {
                transaction.execute(this);
                for (Map.Entry<Class<?>, List<?>> entry : pending.entrySet()) {
                    save(entry.getKey(), entry.getValue());
                }
            } finally {
                pending = null;
            }
        }
    }

    @SuppressWarnings("unchecked")
    <E extends RealmObject> List<E> rows(Class<E> clazz, boolean write) {
        if (write && pending == null) throw new IllegalStateException("Not in a transaction");
        List<E> rows = pending == null ? null : (List<E>) pending.get(clazz);
        if (rows == null) {
            rows = load(clazz);
            if (pending != null) pending.put(clazz, rows);
        }
        return rows;
    }

    // Removes each found row: the same instance, or one with equal values if read elsewhere.
    <E extends RealmObject> void delete(Class<E> clazz, List<E> found) {
        List<E> rows = rows(clazz, true);
        for (E row : found) {
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i) == row || values(rows.get(i)).equals(values(row))) {
                    rows.remove(i);
                    break;
                }
            }
        }
    }

    // The columns are the class's own public, non-static String fields.
    static List<Field> columns(Class<?> clazz) {
        List<Field> columns = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            int mod = field.getModifiers();
            if (field.getType() == String.class && Modifier.isPublic(mod) && !Modifier.isStatic(mod)) {
                columns.add(field);
            }
        }
        return columns;
    }

    static String value(Field field, Object row) {
        try {
            return (String) field.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String> values(Object row) {
        List<String> values = new ArrayList<>();
        for (Field field : columns(row.getClass())) values.add(value(field, row));
        return values;
    }

    private static <E> E newRow(Class<E> clazz) {
        try {
            return clazz.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + clazz.getName(), e);
        }
    }

    private <E extends RealmObject> List<E> load(Class<E> clazz) {
        List<E> rows = new ArrayList<>();
        File file = new File(context.getFilesDir(), clazz.getSimpleName());
        if (!file.exists()) return rows;
        try (Scanner in = new Scanner(file, "UTF-8")) {
            JSONArray array = new JSONArray(in.useDelimiter("\\A").next());
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                E row = newRow(clazz);
                for (Field field : columns(clazz)) {
                    String name = field.getName();
                    field.set(row, object.isNull(name) ? null : object.getString(name));
                }
                rows.add(row);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
        return rows;
    }

    // Writes a temporary file and renames it over the old one, so a reader never sees half a file.
    private void save(Class<?> clazz, List<?> rows) {
        File file = new File(context.getFilesDir(), clazz.getSimpleName());
        File tmp = new File(file.getPath() + ".tmp");
        try {
            JSONArray array = new JSONArray();
            for (Object row : rows) {
                JSONObject object = new JSONObject();
                for (Field field : columns(clazz)) {
                    String value = value(field, row);
                    object.put(field.getName(), value == null ? JSONObject.NULL : value);
                }
                array.put(object);
            }
            try (OutputStream out = new FileOutputStream(tmp)) {
                out.write(array.toString().getBytes("UTF-8"));
            }
            if (!tmp.renameTo(file)) throw new IllegalStateException("Cannot replace " + file);
        } catch (Exception e) {
            tmp.delete();
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }
}
