package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * Stand-in for Realm's query (the real library needs its native engine): filters and sorts the
 * in-memory rows of one class. All conditions must hold.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> type;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private Comparator<E> order;

    RealmQuery(Realm realm, Class<E> type) {
        this.realm = realm;
        this.type = type;
    }

    /** A null value matches rows whose field is null. */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        Field field = field(fieldName, String.class);
        conditions.add(row -> Objects.equals(Realm.read(field, row), value));
        return this;
    }

    /** Works on any integer field; a null value matches rows whose field is null. */
    public RealmQuery<E> equalTo(String fieldName, Long value) {
        Field field = Realm.field(type, fieldName);
        Class<?> t = field.getType();
        if (!(t == Long.class || t == long.class || t == Integer.class || t == int.class
                || t == Short.class || t == short.class || t == Byte.class || t == byte.class)) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not an integer field");
        }
        conditions.add(row -> {
            Object v = Realm.read(field, row);
            return value == null ? v == null : v != null && ((Number) v).longValue() == value;
        });
        return this;
    }

    /** '*' matches any run of characters, '?' exactly one; null fields never match. */
    public RealmQuery<E> like(String fieldName, String pattern, Case casing) {
        Field field = field(fieldName, String.class);
        if (pattern == null) {
            throw new IllegalArgumentException("Pattern must not be null");
        }
        StringBuilder regex = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char ch = pattern.charAt(i);
            if (ch == '*' || ch == '?') {
                regex.append(Pattern.quote(literal.toString())).append(ch == '*' ? ".*" : ".");
                literal.setLength(0);
            } else {
                literal.append(ch);
            }
        }
        regex.append(Pattern.quote(literal.toString()));
        int flags = Pattern.DOTALL;
        if (casing == Case.INSENSITIVE) {
            flags |= Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
        }
        Pattern compiled = Pattern.compile(regex.toString(), flags);
        conditions.add(row -> {
            Object v = Realm.read(field, row);
            return v != null && compiled.matcher((String) v).matches();
        });
        return this;
    }

    /** Nulls sort first in ascending order. A second sort call breaks ties of the first. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Field field = Realm.field(type, fieldName);
        Comparator<E> comparator = Comparator.comparing(
                row -> (Comparable) Realm.read(field, row), Comparator.nullsFirst(Comparator.naturalOrder()));
        if (sortOrder == Sort.DESCENDING) {
            comparator = comparator.reversed();
        }
        order = order == null ? comparator : order.thenComparing(comparator);
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        synchronized (Realm.LOCK) {
            for (Map.Entry<Object, RealmObject> row : matching()) {
                found.add(realm.managed(type.cast(row.getValue()), row.getKey()));
            }
        }
        if (order != null) {
            found.sort(order);
        }
        return new RealmResults<>(realm, found);
    }

    /** The first result in sort order, or null when nothing matches. */
    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    public long count() {
        synchronized (Realm.LOCK) {
            return matching().size();
        }
    }

    /** Rows of the class meeting every condition; callers hold LOCK. */
    private List<Map.Entry<Object, RealmObject>> matching() {
        realm.checkOpen();
        List<Map.Entry<Object, RealmObject>> result = new ArrayList<>();
        for (Map.Entry<Object, RealmObject> row : Realm.rows(type).entrySet()) {
            if (conditions.stream().allMatch(c -> c.test(row.getValue()))) {
                result.add(row);
            }
        }
        return result;
    }

    private Field field(String fieldName, Class<?> expected) {
        Field field = Realm.field(type, fieldName);
        if (field.getType() != expected) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not a " + expected.getSimpleName());
        }
        return field;
    }
}
