/*
 * Stand-in for Realm (io.realm), whose native store can't load on the JVM: see stubs/README.md.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;

/** Conditions on the fields of one model class, over the store or over earlier results. */
public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    final Class<E> type;
    private final RealmResults<E> source;
    private final List<Predicate<E>> conditions = new ArrayList<>();
    private Comparator<E> order;

    RealmQuery(Realm realm, Class<E> type, RealmResults<E> source) {
        this.realm = realm;
        this.type = type;
        this.source = source;
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        conditions.add(object -> same(value(object, fieldName), value));
        return this;
    }

    public RealmQuery<E> notEqualTo(String fieldName, Object value) {
        conditions.add(object -> !same(value(object, fieldName), value));
        return this;
    }

    /** A null value matches every object. */
    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        if (value == null) {
            return this;
        }
        conditions.add(object -> {
            Object field = value(object, fieldName);
            if (field == null) {
                return false;
            }
            if (casing == Case.INSENSITIVE) {
                return field.toString().toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
            }
            return field.toString().contains(value);
        });
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        order = comparator(fieldName, sortOrder);
        return this;
    }

    public RealmQuery<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        order = comparator(fieldName1, sortOrder1).thenComparing(comparator(fieldName2, sortOrder2));
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, this);
    }

    public E findFirst() {
        List<E> found = evaluate();
        return found.isEmpty() ? null : found.get(0);
    }

    List<E> evaluate() {
        List<E> found = new ArrayList<>();
        for (E object : source != null ? source : realm.stored(type)) {
            if (conditions.stream().allMatch(condition -> condition.test(object))) {
                found.add(object);
            }
        }
        if (order != null) {
            found.sort(order);
        }
        return found;
    }

    /** Numbers of any boxed type are compared by value, so an int field equals an Integer. */
    private static boolean same(Object field, Object value) {
        if (field instanceof Number && value instanceof Number) {
            return ((Number) field).doubleValue() == ((Number) value).doubleValue();
        }
        return Objects.equals(field, value);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Comparator<E> comparator(String fieldName, Sort sortOrder) {
        Comparator<E> ascending = (a, b) -> {
            Comparable x = (Comparable) value(a, fieldName);
            Comparable y = (Comparable) value(b, fieldName);
            if (x == null || y == null) {
                return x == y ? 0 : (x == null ? -1 : 1);
            }
            return x.compareTo(y);
        };
        return sortOrder == Sort.DESCENDING ? ascending.reversed() : ascending;
    }

    /**
     * Reads only a field declared on the object's own class. So a dotted name for a field of a
     * linked object, which Realm queries accept, throws IllegalArgumentException here.
     */
    static Object value(Object object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + fieldName + " in " + object.getClass().getSimpleName(), e);
        }
    }
}
