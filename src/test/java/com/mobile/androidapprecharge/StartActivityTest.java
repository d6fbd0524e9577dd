/*
 * Follows the start screen's decisions. StartActivity takes the server URL from Firestore, whose
 * stub reads a JSON file chosen by the firestore.data property, and stores it in MyPrefsUrl.
 * Without a stored agreement it starts StartPrivacyActivity for a result. Otherwise, after the
 * splash delay, it goes to Dashboard or ActivityLogin depending on Remember. No TestBackend rule
 * is declared here, so only the preferences each test writes are present.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.umnagrcmulticoi.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @After
    public void shippedFirestoreData() {
        // The stubbed DocumentReference reads this property on every get and uses
        // stubs/firestore.json when it is unset, so a test that changes it must not leak it into
        // the next.
        System.clearProperty("firestore.data");
    }

    private static String screenAfterSplash(Activity activity) throws InterruptedException {
        // Settling advances the looper clock by 5 s in total, enough for the splash delay to post
        // the next screen.
        TestBackend.settle();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstStartStoresTheUrlAndAsksForTheAgreement() throws Exception {
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        TestBackend.settle();

        // With the default data file and no agreement stored yet, the URL must be saved and the
        // agreement screen started for a result.
        assertEquals("http://127.0.0.1:8085/", RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsUrl", Context.MODE_PRIVATE).getString("Url", null));
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(StartPrivacyActivity.class.getName(), next.intent.getComponent().getClassName());
    }

    @Test
    public void rememberedUserGoesToDashboard() throws Exception {
        TestBackend.prefs("MyPrefsUrl", "Agree", "Yes");
        TestBackend.prefs("MyPrefs", "Username", "ravi", "Remember", "On");
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        assertEquals(Dashboard.class.getName(), screenAfterSplash(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void userNotRememberedGoesToLogin() throws Exception {
        TestBackend.prefs("MyPrefsUrl", "Agree", "Yes");
        TestBackend.prefs("MyPrefs", "Username", "ravi", "Remember", "Off");
        assertEquals(ActivityLogin.class.getName(), screenAfterSplash(Robolectric.setupActivity(StartActivity.class)));
    }

    @Test
    public void failedFirestoreReadShowsItsMessage() throws Exception {
        // A data file that cannot be read fails the Firestore task. The toast must carry the
        // exception's message, which names the path, and the activity must close without opening
        // another screen.
        System.setProperty("firestore.data", "stubs/none.json");
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        TestBackend.settle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("stubs/none.json"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());

        // Second case: a URL is already stored and the agreement given, but the document has no
        // fields, so reading one throws. The toast shows the error, yet the start must still go on
        // to the login screen.
        TestBackend.prefs("MyPrefsUrl", "Url", "http://127.0.0.1:8085/", "Agree", "Yes");
        File noField = File.createTempFile("firestore", ".json");
        Files.write(noField.toPath(), "{\"Users\": {\"Url\": {}}}".getBytes());
        System.setProperty("firestore.data", noField.getPath());
        StartActivity earlierUrl = Robolectric.setupActivity(StartActivity.class);
        assertEquals(ActivityLogin.class.getName(), screenAfterSplash(earlierUrl));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("umangmultirechargeinUrl"));
    }

    @Test
    public void agreementNeedsTheTickAndIsRemembered() throws Exception {
        StartPrivacyActivity terms = Robolectric.setupActivity(StartPrivacyActivity.class);
        TextView tvtandc = terms.findViewById(R.id.tvtandc);
        Spanned text = (Spanned) tvtandc.getText();
        // Every clickable link in the terms text must open ActivityTermAndPrivacy.
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            link.onClick(tvtandc);
            assertEquals(ActivityTermAndPrivacy.class.getName(), shadowOf(terms).getNextStartedActivity().getComponent().getClassName());
        }
        // Without the tick, Start must keep the screen open; once the box is ticked it finishes
        // with RESULT_OK.
        terms.findViewById(R.id.startbtn).performClick();
        assertFalse(terms.isFinishing());
        terms.findViewById(R.id.start_checkbox1).performClick();
        terms.findViewById(R.id.startbtn).performClick();
        assertTrue(terms.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());

        // Robolectric starts each test with empty preferences, so no Agree is stored and
        // StartActivity asks for the agreement. An OK result must store Agree as Yes and open the
        // login screen.
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        TestBackend.settle();
        ShadowActivity.IntentForResult asked = shadowOf(start).getNextStartedActivityForResult();
        shadowOf(start).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals("Yes", RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsUrl", Context.MODE_PRIVATE).getString("Agree", null));
        assertEquals(ActivityLogin.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        StartActivity refused = Robolectric.setupActivity(StartActivity.class);
        // A cancelled agreement result must close the start screen.
        refused.onActivityResult(1234, Activity.RESULT_CANCELED, null);
        assertTrue(refused.isFinishing());
    }
}
