// Stand-in for the Firebase Android SDK (firebase-firestore), written for this app: not the real
// library. A copy of one document (or of its absence) taken when it was read.
package com.google.firebase.firestore;

import java.util.Map;

/**
 * Offers only the id, existence, data and toObject; the real class also has typed field getters,
 * metadata and getReference().
 */
public class DocumentSnapshot {

    private final String path;
    private final Map<String, Object> data;

    DocumentSnapshot(String path, Map<String, Object> data) {
        this.path = path;
        this.data = data;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public boolean exists() {
        return data != null;
    }

    /** A new copy of the fields on each call, or null when the document does not exist. */
    public Map<String, Object> getData() {
        return data == null ? null : PojoMapper.copyMap(data);
    }

    /** Null when the document does not exist; see PojoMapper for the mapping rules. */
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : PojoMapper.toObject(data, valueType);
    }

    boolean samePathAndData(DocumentSnapshot other) {
        return path.equals(other.path) && (data == null ? other.data == null : data.equals(other.data));
    }
}
