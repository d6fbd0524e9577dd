package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void firstStartStoresTheUrlAndAsksForTheAgreement() {
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertEquals("http://127.0.0.1:8085/", RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsUrl", 0).getString("Url", null));
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(StartPrivacyActivity.class.getName(), next.intent.getComponent().getClassName());
    }
}
