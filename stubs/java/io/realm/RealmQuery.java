// Stand-in for Realm: a query over one model class's rows; only equalTo on String fields.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<String> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        for (Field field : Realm.columns(clazz)) {
            if (field.getName().equals(fieldName)) {
                fields.add(field);
                values.add(value);
                return this;
            }
        }
        throw new IllegalArgumentException("No String field '" + fieldName + "' in " + clazz.getSimpleName());
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (E row : realm.rows(clazz, false)) {
            boolean match = true;
            for (int i = 0; i < fields.size(); i++) {
                match &= Objects.equals(Realm.value(fields.get(i), row), values.get(i));
            }
            if (match) {
                found.add(row);
            }
        }
        return new RealmResults<>(realm, clazz, found);
    }
}
