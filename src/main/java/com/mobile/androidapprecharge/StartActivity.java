/*
 * Holds the splash screen until a two-second timer has run and the server base URL has been loaded
 * from a Firestore document into the "MyPrefsUrl" preferences. Each of the two sets its flag and
 * calls proceedIfReady, so whichever finishes last moves on. The user then goes to
 * StartPrivacyActivity if they have not yet agreed, and after that to the dashboard or the login
 * screen, depending on the saved login preferences. If no URL can be fetched and none is cached,
 * the activity closes.
 */
package com.mobile.androidapprecharge;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.umnagrcmulticoi.app.R;

public class StartActivity extends AppCompatActivity {

    private ImageView logoImage;

    SharedPreferences prefs;

    SharedPreferences urlPrefs;

    /**
     * Delay in milliseconds before splashDone is set.
     */
    private static int splashDelay = 2000; //2 seconds


    /**
     * Both flags are set on the main thread by the timer and the Firestore callback;
     * proceedIfReady acts only when both are true.
     */
    boolean splashDone = false;
    boolean urlLoaded = false;

    /**
     * Request code that marks the result coming back from StartPrivacyActivity.
     */
    private int permissionRequestCode = 1234;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        logoImage = findViewById(R.id.logo);
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        getSharedPreferences("MyPrefs2", MODE_PRIVATE);
        urlPrefs = getSharedPreferences("MyPrefsUrl", MODE_PRIVATE);


        DocumentReference updateDoc = FirebaseFirestore.getInstance().collection("Users").document("Url");

        Task<DocumentSnapshot> task1 = updateDoc.get();

        // The complete listener runs on success and on failure, so the cached-URL fallback below
        // also covers a failed fetch.
        task1.addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {

                if (task.isSuccessful()) {
                    try {
                        // A missing field makes get return null and toString throw; the catch
                        // shows the message and urlLoaded stays false, so the cached value decides
                        // what happens next.
                        String url = task.getResult().get("umangmultirechargeinUrl").toString();
                        //SAVE TO PREFERENCE
                        SharedPreferences.Editor editor = urlPrefs.edit();
                        editor.putString("Url", url);
                        // commit writes synchronously, so the URL is stored before any next screen
                        // reads it.
                        editor.commit();
                        urlLoaded = true;
                        proceedIfReady();


                    } catch (Exception ex) {

                        Toast.makeText(StartActivity.this, "" + ex.getMessage(), Toast.LENGTH_LONG).show();

                    }

                }
                // Falls back to a URL cached by an earlier launch; with nothing cached there is no
                // server to reach and the splash closes.
                if (!urlLoaded && urlPrefs.contains("Url")) {
                    urlLoaded = true;
                    proceedIfReady();
                } else if (!urlLoaded) {
                    finish();
                }
            }
        });

        // Only reports the error; moving on or closing is left to the complete listener.
        task1.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

                Toast.makeText(StartActivity.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();

            }
        });


        new Handler().postDelayed(new Runnable() {
            public void run() {
                splashDone = true;
                proceedIfReady();

            }


        }, splashDelay);


        Animation myanim = AnimationUtils.loadAnimation(this, R.anim.mysplashanimation);

        logoImage.startAnimation(myanim);

    }

    /**
     * The consent flag is kept in the URL preferences under "Agree". An absent value means the
     * user has not agreed yet, so the privacy screen is opened for a result.
     */
    public void proceedIfReady() {
        if (splashDone && urlLoaded) {
            if ("".equalsIgnoreCase(urlPrefs.getString("Agree", ""))) {
                Intent intent = new Intent(this, StartPrivacyActivity.class);
                startActivityForResult(intent, permissionRequestCode);
            } else {
                openNextScreen();
            }
        }
    }

    /**
     * Goes straight to the dashboard only when a username is stored and "Remember" is "On";
     * otherwise it opens the login screen. finish runs first so the splash does not stay on the
     * back stack.
     */
    public void openNextScreen() {
        if (prefs.contains("Username") && prefs.getString("Remember", "").equals("On")) {
            finish();
            startActivity(new Intent(getApplicationContext(), Dashboard.class));
        } else {
            finish();
            startActivity(new Intent(getApplicationContext(), ActivityLogin.class));

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the privacy screen records "Yes", so later launches skip that
        // screen; backing out of it finishes this activity instead.
        if (requestCode == permissionRequestCode && resultCode == RESULT_OK) {
            urlPrefs.edit().putString("Agree", "Yes").commit();
            openNextScreen();
        } else finish();

    }


}
