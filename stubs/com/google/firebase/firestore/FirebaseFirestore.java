/*
 * Stand-in for Cloud Firestore (com.google.firebase.firestore), a server that is not served here.
 * Documents live in memory, per collection: set writes a document, get reads it back as a
 * DocumentSnapshot. Results come as play-services Tasks, whose listeners run on the main thread.
 */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    final Map<String, Map<String, Map<String, Object>>> collections = new LinkedHashMap<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    /** For tests only: a fresh server with no documents. */
    public static synchronized void reset() {
        instance = null;
    }

    /** For tests only: the data of each document that the collection holds, in the order written. */
    public synchronized List<Map<String, Object>> documents(String collectionPath) {
        Map<String, Map<String, Object>> documents = collections.get(collectionPath);
        return documents == null ? new ArrayList<Map<String, Object>>() : new ArrayList<>(documents.values());
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }
}
