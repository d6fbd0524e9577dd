/*
 * Hosts one OfferFragment filling the whole content area; the fragment sets this activity's result
 * and finishes it.
 */
package com.mobile.androidapprecharge;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

// Shows OfferFragment; a screen that wants a DTH plan starts it for a result ("amount")
public class OfferActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would stack two lists.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new OfferFragment()).commit();
        }
    }
}
