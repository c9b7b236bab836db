// Stand-in for the Firebase Android SDK (firebase-firestore), written for this app: not the real
// library. An immutable query over one collection of the in-memory store: filters on (dotted)
// field paths, ordering, limit, one-time get() and live snapshot listeners.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Query {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    private static final int EQUAL = 0;
    private static final int IN = 1;
    private static final int GREATER_OR_EQUAL = 2;
    private static final int LESS_OR_EQUAL = 3;

    private static final class Filter {
        final String field;
        final int op;
        final Object value;

        Filter(String field, int op, Object value) {
            this.field = field;
            this.op = op;
            this.value = value;
        }
    }

    private static final class Ordering {
        final String field;
        final Direction direction;

        Ordering(String field, Direction direction) {
            this.field = field;
            this.direction = direction;
        }
    }

    final FirebaseFirestore firestore;
    final String collectionPath;
    final long limit;
    private final List<Filter> filters;
    private final List<Ordering> orderings;

    Query(FirebaseFirestore firestore, String collectionPath) {
        this(firestore, collectionPath, Collections.<Filter>emptyList(), Collections.<Ordering>emptyList(), -1);
    }

    private Query(FirebaseFirestore firestore, String collectionPath, List<Filter> filters, List<Ordering> orderings,
            long limit) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.filters = filters;
        this.orderings = orderings;
        this.limit = limit;
    }

    public Query whereEqualTo(String field, Object value) {
        return withFilter(new Filter(checkField(field), EQUAL, PojoMapper.toPlain(value, field)));
    }

    /** An empty list, or one with more than 30 values, throws IllegalArgumentException. */
    public Query whereIn(String field, List<? extends Object> values) {
        if (values == null || values.isEmpty()) {
            throw new IllegalArgumentException("Invalid Query. A non-empty array is required for 'in' filters.");
        }
        if (values.size() > 30) {
            throw new IllegalArgumentException("Invalid Query. 'in' filters support a maximum of 30 elements in the "
                    + "value array.");
        }
        return withFilter(new Filter(checkField(field), IN, PojoMapper.toPlain(values, field)));
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return withFilter(new Filter(checkField(field), GREATER_OR_EQUAL, rangeValue(field, value)));
    }

    public Query whereLessThanOrEqualTo(String field, Object value) {
        return withFilter(new Filter(checkField(field), LESS_OR_EQUAL, rangeValue(field, value)));
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        if (direction == null) {
            throw new NullPointerException("Provided direction must not be null.");
        }
        List<Ordering> list = new ArrayList<>(orderings);
        list.add(new Ordering(checkField(field), direction));
        return new Query(firestore, collectionPath, filters, list, limit);
    }

    public Query limit(long limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Invalid Query. Query limit (" + limit + ") is invalid. Limit must be "
                    + "positive.");
        }
        return new Query(firestore, collectionPath, filters, orderings, limit);
    }

    public Task<QuerySnapshot> get() {
        // Runs the query at once and returns a task that is already complete, unlike the real SDK,
        // whose get() completes its task later, after reading from the server or the local cache.
        return Tasks.forResult(new QuerySnapshot(firestore.runQuery(this)));
    }

    /**
     * The listener gets the current result on the main looper at once, then a new snapshot each
     * time a write changes the result, until remove() is called.
     */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.addSnapshotListener(this, listener);
    }

    // region evaluation, used by FirebaseFirestore

    boolean matches(Map<String, Object> data) {
        for (Filter filter : filters) {
            Object value = FirebaseFirestore.fieldValue(data, filter.field);
            if (value == FirebaseFirestore.MISSING) {
                return false;
            }
            switch (filter.op) {
                case EQUAL:
                    if (!FirebaseFirestore.Values.equal(value, filter.value)) {
                        return false;
                    }
                    break;
                case IN: {
                    boolean found = false;
                    for (Object candidate : (List<?>) filter.value) {
                        if (FirebaseFirestore.Values.equal(value, candidate)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        return false;
                    }
                    break;
                }
                default: {
                    if (FirebaseFirestore.Values.typeRank(value) != FirebaseFirestore.Values.typeRank(filter.value)) {
                        return false;
                    }
                    int c = FirebaseFirestore.Values.compare(value, filter.value);
                    if (filter.op == GREATER_OR_EQUAL ? c < 0 : c > 0) {
                        return false;
                    }
                }
            }
        }
        for (Ordering ordering : orderings) {
            if (FirebaseFirestore.fieldValue(data, ordering.field) == FirebaseFirestore.MISSING) {
                return false;
            }
        }
        return true;
    }

    int compare(String pathA, Map<String, Object> dataA, String pathB, Map<String, Object> dataB) {
        for (Ordering ordering : orderings) {
            int c = FirebaseFirestore.Values.compare(FirebaseFirestore.fieldValue(dataA, ordering.field),
                    FirebaseFirestore.fieldValue(dataB, ordering.field));
            if (c != 0) {
                return ordering.direction == Direction.DESCENDING ? -c : c;
            }
        }
        int c = pathA.compareTo(pathB);
        boolean descending = !orderings.isEmpty()
                && orderings.get(orderings.size() - 1).direction == Direction.DESCENDING;
        return descending ? -c : c;
    }

    // endregion

    private Query withFilter(Filter filter) {
        List<Filter> list = new ArrayList<>(filters);
        list.add(filter);
        return new Query(firestore, collectionPath, list, orderings, limit);
    }

    private static String checkField(String field) {
        if (field == null || field.isEmpty() || field.startsWith(".") || field.endsWith(".") || field.contains("..")) {
            throw new IllegalArgumentException("Invalid field path (" + field + "). Paths must not be empty, begin with "
                    + "'.', end with '.', or contain '..'");
        }
        return field;
    }

    private static Object rangeValue(String field, Object value) {
        if (value == null) {
            throw new IllegalArgumentException("Invalid Query. Null only supports 'equal to' comparisons.");
        }
        return PojoMapper.toPlain(value, field);
    }
}
