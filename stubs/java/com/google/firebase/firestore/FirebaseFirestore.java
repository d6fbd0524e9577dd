// Stand-in for Firebase Firestore, which the registry does not serve: documents are read from the
// JSON file stubs/firestore.json ({"collection": {"document": {"field": value}}}), or from the file
// that the system property firestore.data names.
package com.google.firebase.firestore;

public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        // No path check here, unlike Firestore, which throws on null or even-segment paths.
        return new CollectionReference(collectionPath);
    }
}
