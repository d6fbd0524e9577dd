/*
 * Returns the backend base address kept under "Url" in MyPrefsUrl, or "" when none is stored.
 */
package com.mobile.androidapprecharge;

import android.content.Context;

public class AppUrlProvider {

    // The backend's address that StartActivity read from Firestore
    public static String getBaseUrl(Context context) {
        return context.getSharedPreferences("MyPrefsUrl", Context.MODE_PRIVATE).getString("Url", "");
    }
}
