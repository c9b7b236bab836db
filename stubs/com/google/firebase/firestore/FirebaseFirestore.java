// Stand-in for the Firebase Android SDK (firebase-firestore), written for this app: not the real
// library. An in-memory document store loaded from the "firestore" section of the seed data:
// writes apply at once (batches atomically), queries run over the stored documents, and snapshot
// listeners are told on the main looper whenever a write changes their query's result.
// FirebaseApp.initializeApp reloads the seed and drops every listener; the instance itself is
// kept for the whole process.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.internal.StandInState;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {

    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static final SecureRandom RANDOM = new SecureRandom();

    /** Marks a field that a document does not have. */
    static final Object MISSING = new Object();

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    static {
        StandInState.addResetHook(INSTANCE::reset);
    }

    private final Object lock = new Object();

    /** Stored documents by full path, e.g. "fangyuanshili/prod/orders/o1". */
    private final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();

    private final List<QueryListener> listeners = new ArrayList<>();

    private FirebaseFirestore() {
        loadSeed();
    }

    /**
     * Always returns the single process-wide store. The real getInstance() throws
     * IllegalStateException when the default FirebaseApp has not been initialized, and it keeps
     * one instance per app.
     */
    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public DocumentReference document(String documentPath) {
        String path = normalizePath(documentPath);
        if (segmentCount(path) % 2 != 0) {
            throw new IllegalArgumentException("Invalid document reference. Document references must have an even "
                    + "number of segments, but " + path + " has " + segmentCount(path));
        }
        return new DocumentReference(this, path);
    }

    public CollectionReference collection(String collectionPath) {
        String path = normalizePath(collectionPath);
        if (segmentCount(path) % 2 != 1) {
            throw new IllegalArgumentException("Invalid collection reference. Collection references must have an odd "
                    + "number of segments, but " + path + " has " + segmentCount(path));
        }
        return new CollectionReference(this, path);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    // region internal store

    /** One write of a batch; update data maps dotted field paths to values or FieldValue.delete(). */
    static final class Write {
        static final int SET = 0;
        static final int UPDATE = 1;
        static final int DELETE = 2;

        final int kind;
        final String path;
        final Map<String, Object> data;

        Write(int kind, String path, Map<String, Object> data) {
            this.kind = kind;
            this.path = path;
            this.data = data;
        }
    }

    static String normalizePath(String path) {
        if (path == null) {
            throw new NullPointerException("Provided path must not be null.");
        }
        String trimmed = path;
        while (trimmed.startsWith("/")) {
            trimmed = trimmed.substring(1);
        }
        while (trimmed.endsWith("/")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        if (trimmed.isEmpty() || trimmed.contains("//")) {
            throw new IllegalArgumentException("Invalid path (" + path + "). Paths must not be empty or contain // in them.");
        }
        return trimmed;
    }

    static int segmentCount(String path) {
        return path.split("/", -1).length;
    }

    static String randomId() {
        StringBuilder builder = new StringBuilder(20);
        for (int i = 0; i < 20; i++) {
            builder.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return builder.toString();
    }

    /** Checks update() data and turns it into stored form; keys are dotted field paths. */
    static Map<String, Object> updateData(Map<String, ?> data) {
        if (data == null) {
            throw new NullPointerException("Provided update data must not be null.");
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, ?> entry : data.entrySet()) {
            String field = entry.getKey();
            if (field == null || field.isEmpty() || field.startsWith(".") || field.endsWith(".")
                    || field.contains("..")) {
                throw new IllegalArgumentException("Invalid field path (" + field + "). Paths must not be empty, "
                        + "begin with '.', end with '.', or contain '..'");
            }
            Object value = entry.getValue();
            result.put(field, value instanceof FieldValue ? value : PojoMapper.toPlain(value, field));
        }
        return result;
    }

    DocumentSnapshot getDocument(String path) {
        synchronized (lock) {
            Map<String, Object> data = documents.get(path);
            return new DocumentSnapshot(path, data == null ? null : PojoMapper.copyMap(data));
        }
    }

    List<DocumentSnapshot> runQuery(Query query) {
        synchronized (lock) {
            return runQueryLocked(query);
        }
    }

    /**
     * Applies all writes or none: an update of a missing document fails the whole list with
     * NOT_FOUND before anything is stored.
     */
    void commit(List<Write> writes) throws FirebaseFirestoreException {
        List<Runnable> deliveries = new ArrayList<>();
        synchronized (lock) {
            Map<String, Map<String, Object>> staged = new LinkedHashMap<>();
            for (Write write : writes) {
                Map<String, Object> current = staged.containsKey(write.path) ? staged.get(write.path)
                        : documents.get(write.path);
                if (write.kind == Write.SET) {
                    staged.put(write.path, PojoMapper.copyMap(write.data));
                } else if (write.kind == Write.DELETE) {
                    staged.put(write.path, null);
                } else {
                    if (current == null) {
                        throw new FirebaseFirestoreException("No document to update: " + write.path,
                                FirebaseFirestoreException.Code.NOT_FOUND);
                    }
                    Map<String, Object> updated = PojoMapper.copyMap(current);
                    for (Map.Entry<String, Object> entry : write.data.entrySet()) {
                        applyField(updated, entry.getKey().split("\\."), entry.getValue());
                    }
                    staged.put(write.path, updated);
                }
            }
            boolean changed = false;
            for (Map.Entry<String, Map<String, Object>> entry : staged.entrySet()) {
                Map<String, Object> before = entry.getValue() == null ? documents.remove(entry.getKey())
                        : documents.put(entry.getKey(), entry.getValue());
                if (before == null ? entry.getValue() != null : !before.equals(entry.getValue())) {
                    changed = true;
                }
            }
            if (changed) {
                for (QueryListener listener : listeners) {
                    List<DocumentSnapshot> result = runQueryLocked(listener.query);
                    if (!sameResult(result, listener.last)) {
                        listener.last = result;
                        deliveries.add(listener.delivery(result));
                    }
                }
            }
        }
        for (Runnable delivery : deliveries) {
            postToMain(delivery);
        }
    }

    ListenerRegistration addSnapshotListener(Query query, EventListener<QuerySnapshot> eventListener) {
        if (eventListener == null) {
            throw new NullPointerException("Provided EventListener must not be null.");
        }
        QueryListener listener = new QueryListener(query, eventListener);
        Runnable first;
        synchronized (lock) {
            listener.last = runQueryLocked(query);
            listeners.add(listener);
            first = listener.delivery(listener.last);
        }
        postToMain(first);
        return listener;
    }

    private static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void reset() {
        synchronized (lock) {
            // Dropped listeners get no error event. Deliveries already posted are skipped by the
            // active check, and later writes never reach them.
            for (QueryListener listener : listeners) {
                listener.active = false;
            }
            listeners.clear();
            documents.clear();
            loadSeed();
        }
    }

    private void loadSeed() {
        for (Map.Entry<String, Object> entry : StandInState.seedMap("firestore").entrySet()) {
            String path = normalizePath(entry.getKey());
            if (segmentCount(path) % 2 != 0 || !(entry.getValue() instanceof Map)) {
                throw new IllegalStateException("Seed entry " + entry.getKey() + " is not a document");
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> data = (Map<String, Object>) entry.getValue();
            documents.put(path, PojoMapper.toDocument(data));
        }
    }

    @SuppressWarnings("unchecked")
    private static void applyField(Map<String, Object> target, String[] fieldPath, Object value) {
        Map<String, Object> map = target;
        for (int i = 0; i < fieldPath.length - 1; i++) {
            Object next = map.get(fieldPath[i]);
            if (!(next instanceof Map)) {
                if (value instanceof FieldValue) {
                    return;
                }
                next = new LinkedHashMap<String, Object>();
                map.put(fieldPath[i], next);
            }
            map = (Map<String, Object>) next;
        }
        String last = fieldPath[fieldPath.length - 1];
        if (value instanceof FieldValue) {
            map.remove(last);
        } else {
            map.put(last, PojoMapper.copy(value));
        }
    }

    private List<DocumentSnapshot> runQueryLocked(final Query query) {
        String prefix = query.collectionPath + "/";
        List<Map.Entry<String, Map<String, Object>>> matches = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : documents.tailMap(prefix, true).entrySet()) {
            String path = entry.getKey();
            if (!path.startsWith(prefix)) {
                break;
            }
            if (path.indexOf('/', prefix.length()) >= 0) {
                continue;
            }
            if (query.matches(entry.getValue())) {
                matches.add(entry);
            }
        }
        matches.sort(new Comparator<Map.Entry<String, Map<String, Object>>>() {
            @Override
            public int compare(Map.Entry<String, Map<String, Object>> a, Map.Entry<String, Map<String, Object>> b) {
                return query.compare(a.getKey(), a.getValue(), b.getKey(), b.getValue());
            }
        });
        List<DocumentSnapshot> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : matches) {
            if (query.limit >= 0 && result.size() >= query.limit) {
                break;
            }
            result.add(new DocumentSnapshot(entry.getKey(), PojoMapper.copyMap(entry.getValue())));
        }
        return result;
    }

    private static boolean sameResult(List<DocumentSnapshot> a, List<DocumentSnapshot> b) {
        if (b == null || a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (!a.get(i).samePathAndData(b.get(i))) {
                return false;
            }
        }
        return true;
    }

    private final class QueryListener implements ListenerRegistration {
        final Query query;
        final EventListener<QuerySnapshot> eventListener;
        volatile boolean active = true;
        List<DocumentSnapshot> last;

        QueryListener(Query query, EventListener<QuerySnapshot> eventListener) {
            this.query = query;
            this.eventListener = eventListener;
        }

        Runnable delivery(List<DocumentSnapshot> result) {
            final QuerySnapshot snapshot = new QuerySnapshot(new ArrayList<>(result));
            return () -> {
                if (active) {
                    eventListener.onEvent(snapshot, null);
                }
            };
        }

        @Override
        public void remove() {
            active = false;
            synchronized (lock) {
                listeners.remove(this);
            }
        }
    }

    // endregion

    /** Values compared the way Firestore orders them: null, booleans, numbers, strings, lists, maps. */
    static final class Values {

        private Values() {
        }

        static int typeRank(Object value) {
            if (value == null) {
                return 0;
            }
            if (value instanceof Boolean) {
                return 1;
            }
            if (value instanceof Number) {
                return 2;
            }
            if (value instanceof String) {
                return 3;
            }
            if (value instanceof List) {
                return 4;
            }
            // Any other value gets the map rank here. Real Firestore also orders timestamps,
            // bytes, references and geopoints between these types.
            return 5;
        }

        static boolean equal(Object a, Object b) {
            if (typeRank(a) != typeRank(b)) {
                return false;
            }
            return compare(a, b) == 0;
        }

        @SuppressWarnings("unchecked")
        static int compare(Object a, Object b) {
            int rankA = typeRank(a);
            int rankB = typeRank(b);
            if (rankA != rankB) {
                return Integer.compare(rankA, rankB);
            }
            switch (rankA) {
                case 0:
                    return 0;
                case 1:
                    return Boolean.compare((Boolean) a, (Boolean) b);
                case 2:
                    if (a instanceof Long && b instanceof Long) {
                        return Long.compare((Long) a, (Long) b);
                    }
                    double x = ((Number) a).doubleValue();
                    double y = ((Number) b).doubleValue();
                    if (Double.isNaN(x) || Double.isNaN(y)) {
                        return Boolean.compare(!Double.isNaN(x), !Double.isNaN(y));
                    }
                    return Double.compare(x == 0.0 ? 0.0 : x, y == 0.0 ? 0.0 : y);
                case 3:
                    return ((String) a).compareTo((String) b);
                case 4: {
                    List<Object> listA = (List<Object>) a;
                    List<Object> listB = (List<Object>) b;
                    for (int i = 0; i < Math.min(listA.size(), listB.size()); i++) {
                        int c = compare(listA.get(i), listB.get(i));
                        if (c != 0) {
                            return c;
                        }
                    }
                    return Integer.compare(listA.size(), listB.size());
                }
                default: {
                    TreeMap<String, Object> mapA = new TreeMap<>((Map<String, Object>) a);
                    TreeMap<String, Object> mapB = new TreeMap<>((Map<String, Object>) b);
                    java.util.Iterator<Map.Entry<String, Object>> itA = mapA.entrySet().iterator();
                    java.util.Iterator<Map.Entry<String, Object>> itB = mapB.entrySet().iterator();
                    while (itA.hasNext() && itB.hasNext()) {
                        Map.Entry<String, Object> ea = itA.next();
                        Map.Entry<String, Object> eb = itB.next();
                        int c = ea.getKey().compareTo(eb.getKey());
                        if (c == 0) {
                            c = compare(ea.getValue(), eb.getValue());
                        }
                        if (c != 0) {
                            return c;
                        }
                    }
                    return Boolean.compare(itA.hasNext(), itB.hasNext());
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    static Object fieldValue(Map<String, Object> data, String fieldPath) {
        Object current = data;
        for (String segment : fieldPath.split("\\.")) {
            if (!(current instanceof Map) || !((Map<String, Object>) current).containsKey(segment)) {
                return MISSING;
            }
            current = ((Map<String, Object>) current).get(segment);
        }
        return current;
    }
}
