/*
 * Runs ActivityLogin under Robolectric against TestBackend. Each test puts the reply body for
 * /login.aspx into backend.answers, types into the fields, clicks login, and checks
 * backend.requests, MyPrefs, toasts and the started activity. The cases are an accepted login, a
 * refused one, and an empty field that must send nothing.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.umnagrcmulticoi.app.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {

    @Rule
    public TestBackend backend = new TestBackend();
    private ActivityLogin activity;

    @Before
    public void start() {
        // setupActivity runs create, start and resume, so the views and the click listener exist
        // before any test types.
        activity = Robolectric.setupActivity(ActivityLogin.class);
    }

    /**
     * Types both fields and clicks login, then calls TestBackend.settle; the assertions that
     * follow depend on the background request and its callback having had their turn by then.
     */
    private void logIn(String username, String password) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.etUsername)).setText(username);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.bttnLogin).performClick();
        TestBackend.settle();
    }

    @Test
    public void successStoresTheUserAndOpensDashboard() throws Exception {
        // The reply carries every USER_FIELDS tag, so each stored field can be checked against it.
        backend.answers.put("/login.aspx", "<data><status>Success</status><message>ok</message><Name>Ravi Kumar</Name>"
                + "<Email>ravi@example.com</Email><Balance>1250.00</Balance><Balance2>300.00</Balance2><Usertype>User</Usertype>"
                + "<whatsapp>919800000001</whatsapp><amobile>9800000001</amobile></data>");
        // One click turns the box on, so Remember is expected as "On".
        activity.findViewById(R.id.chkRemember).performClick();
        // The "&" and space in the password check that the query is URL-encoded.
        logIn("ravi", "p&w 1");

        // Only the prefix is compared, since the SerialNo value depends on the device's
        // ANDROID_ID; "p&w 1" must appear as "p%26w+1".
        assertTrue(backend.requests.get(0).startsWith("/login.aspx?UserName=ravi&Password=p%26w+1&SerialNo="));
        SharedPreferences prefs = activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        assertEquals("ravi", prefs.getString("Username", null));
        // The password is stored as typed, not encoded.
        assertEquals("p&w 1", prefs.getString("Password", null));
        assertEquals("On", prefs.getString("Remember", null));
        assertEquals("Ravi Kumar", prefs.getString("Name", null));
        assertEquals("300.00", prefs.getString("Balance2", null));
        assertEquals("9800000001", prefs.getString("amobile", null));
        assertEquals(Dashboard.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The login screen must finish after opening Dashboard.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedLoginShowsTheMessage() throws Exception {
        // Any status other than "Success" must show the message text and start nothing.
        backend.answers.put("/login.aspx", "<data><status>Failure</status><message>Invalid user name or password</message></data>");
        logIn("ravi", "wrong");
        assertEquals("Invalid user name or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyFieldSendsNoRequest() throws Exception {
        // An empty password must stop at the toast, so backend.requests stays empty.
        logIn("ravi", "");
        assertEquals("Please enter user name and password", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests.isEmpty());
    }
}
