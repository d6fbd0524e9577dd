// Stand-in for Firebase Firestore's document snapshot (see FirebaseFirestore): a missing field throws.
package com.google.firebase.firestore;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentSnapshot {

    private final JSONObject fields;

    DocumentSnapshot(JSONObject fields) {
        this.fields = fields;
    }

    public Object get(String field) throws JSONException {
        // Firestore returns null for a missing field instead.
        return fields.get(field);
    }
}
