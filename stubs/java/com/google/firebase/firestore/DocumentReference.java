// Stand-in for Firebase Firestore's document reference (see FirebaseFirestore): get() reads the
// document from the JSON file; a missing file, collection or document fails the task.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;

public class DocumentReference {

    private final String collection, document;

    DocumentReference(String collection, String document) {
        this.collection = collection;
        this.document = document;
    }

    public Task<DocumentSnapshot> get() {
        try {
            String json = new String(Files.readAllBytes(Paths.get(System.getProperty("firestore.data", "stubs/firestore.json"))), "UTF-8");
            // A missing document fails the task here; Firestore instead succeeds with a snapshot
            // that does not exist.
            return Tasks.forResult(new DocumentSnapshot(new JSONObject(json).getJSONObject(collection).getJSONObject(document)));
        } catch (Exception ex) {
            return Tasks.forException(ex);
        }
    }
}
