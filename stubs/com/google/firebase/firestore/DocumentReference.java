/* Stand-in for Cloud Firestore (a server, not served here): see FirebaseFirestore and the README. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collection, String id) {
        this.firestore = firestore;
        this.collection = collection;
        this.id = id;
    }

    /** Writes the document, replacing what it held; data is a map of field names to values. */
    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data) {
        synchronized (firestore) {
            Map<String, Map<String, Object>> documents = firestore.collections.get(collection);
            if (documents == null) {
                documents = new LinkedHashMap<>();
                firestore.collections.put(collection, documents);
            }
            documents.put(id, new HashMap<>((Map<String, Object>) data));
        }
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        synchronized (firestore) {
            Map<String, Map<String, Object>> documents = firestore.collections.get(collection);
            Map<String, Object> data = documents == null ? null : documents.get(id);
            return Tasks.forResult(new DocumentSnapshot(data == null ? null : new HashMap<>(data)));
        }
    }
}
