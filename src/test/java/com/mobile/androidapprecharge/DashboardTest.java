/*
 * Exercises Dashboard under Robolectric for a user that TestBackend.logIn stores before each test.
 * It covers the header texts, the optional startup advertisement and the bottom navigation's
 * fragments, including its hidden item for another user type. It also covers the drawer items, the
 * chat button, the logout confirmation and a failed update result. Each open() builds a fresh
 * Dashboard, whose startup login request the backend answers before assertions run. Tests read
 * Dashboard fields such as titleText and balanceText directly, and call onNavigationItemSelected
 * and onActivityResult without going through user input.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.umnagrcmulticoi.app.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Rule
    public TestBackend backend = new TestBackend();

    @Before
    public void logIn() {
        // The stored user name and password appear later in the first request and in MyPrefs, so
        // every test depends on this running first.
        TestBackend.logIn("User");
    }

    /**
     * Calls settle after setup so that the startup request and whatever it changes on screen are
     * done before a test asserts.
     */
    private Dashboard open() throws InterruptedException {
        Dashboard dashboard = Robolectric.setupActivity(Dashboard.class);
        TestBackend.settle();
        return dashboard;
    }

    /**
     * Returns the class name of the next started activity; it throws a NullPointerException when
     * nothing was started, which fails the test.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void headerShowsBalancesNameAndEmail() throws Exception {
        Dashboard dashboard = open();
        assertEquals("Recharge", dashboard.titleText.getText().toString());
        // The expected text is two lines joined by "\n", each with a rupee sign and a space, so
        // changing the separator or spacing fails here.
        assertEquals("MAIN: ₹ 120.50\nDMR: ₹ 30.00", dashboard.balanceText.getText().toString());
        assertEquals("Ravi Kumar", dashboard.nameText.getText().toString());
        assertEquals("ravi@example.com", dashboard.subtitleText.getText().toString());
        // The header's profile link must start EditProfile.
        dashboard.editProfileLink.performClick();
        assertEquals(EditProfile.class.getName(), started(dashboard));
    }

    @Test
    public void startupAdvertisementShowsOnlyWhenAsked() throws Exception {
        // The image address points at the test backend, so the test can prove the picture was
        // fetched.
        backend.answers.put("/login.aspx", "<data><status>Success</status><message>ok</message>"
                + "<startupimagestatus>yes</startupimagestatus><startupimage>" + backend.url() + "ad.png</startupimage></data>");
        open();
        // Opening Dashboard resends login.aspx with the stored credentials, and it is the first
        // request recorded.
        assertTrue(backend.requests.get(0).startsWith("/login.aspx?UserName=ravi&Password=pw1&SerialNo="));
        assertTrue(backend.requests.contains("/ad.png"));
        // The latest dialog at this point is the advertisement.
        Dialog advertisement = ShadowDialog.getLatestDialog();
        assertTrue(advertisement.isShowing());
        // The close button must dismiss the dialog.
        advertisement.findViewById(R.id.btnClose).performClick();
        assertFalse(advertisement.isShowing());

        // Cleared so that the check below cannot see the first run's dialog.
        ShadowDialog.reset();
        // With status "no" and an empty image no dialog may appear at all.
        backend.answers.put("/login.aspx", "<data><status>Success</status><message>ok</message>"
                + "<startupimagestatus>no</startupimagestatus><startupimage></startupimage></data>");
        open();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void bottomNavigationShowsItsFragmentsAndHidesDashboardForUser2() throws Exception {
        Dashboard dashboard = open();
        BottomNavigationView navigation = dashboard.findViewById(R.id.navigation);
        // Selecting by id runs the same listener a tap would.
        navigation.setSelectedItemId(R.id.navigation_dashboard);
        TestBackend.settle();
        // The chosen fragment replaces whatever rootLayout held before.
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.rootLayout) instanceof DashboardFragment);
        navigation.setSelectedItemId(R.id.navigation_notifications);
        TestBackend.settle();
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.rootLayout) instanceof NotificationsFragment);
        // For user type "User" the dashboard item stays visible.
        assertTrue(navigation.getMenu().findItem(R.id.navigation_dashboard).isVisible());

        // Stores a user of type "User2" before a new Dashboard is opened; only that new screen's
        // menu is checked.
        TestBackend.logIn("User2");
        navigation = open().findViewById(R.id.navigation);
        assertFalse(navigation.getMenu().findItem(R.id.navigation_dashboard).isVisible());
    }

    // Robolectric draws no frames: scroll the drawer's animation as each frame would
    private static void animate(DrawerLayout drawer) {
        // 20 steps of 50 ms give one second of looper time, enough for the drawer's open or close
        // to finish.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    @Test
    public void drawerOpensEachScreenAndBackClosesItFirst() throws Exception {
        Dashboard dashboard = open();
        DrawerLayout drawer = dashboard.findViewById(R.id.drawer_layout);
        // The img view in the custom action bar opens the drawer.
        dashboard.actionBarView.findViewById(R.id.img).performClick();
        animate(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // With the drawer open, Back must only close it and leave Dashboard running.
        dashboard.onBackPressed();
        animate(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(dashboard.isFinishing());

        NavigationView navigationView = dashboard.findViewById(R.id.nav_view);
        // items and screens are paired by index, so both arrays must keep the same length and
        // order.
        int[] items = {R.id.nav_profile, R.id.nav_changepwd, R.id.nav_changepin, R.id.nav_notifications, R.id.nav_privacy_policy,
                R.id.nav_contact, R.id.nav_about};
        Class<?>[] screens = {EditProfile.class, ChangePwd.class, ChangePin.class, Notification.class, ActivityTermAndPrivacy.class,
                ContactUs.class, AboutUs.class};
        for (int i = 0; i < items.length; i++) {
            // Calls the handler directly; each item must start exactly its screen.
            dashboard.onNavigationItemSelected(navigationView.getMenu().findItem(items[i]));
            assertEquals(screens[i].getName(), started(dashboard));
        }
        // Reopened so the test can check that the toll-free item closes the drawer.
        drawer.openDrawer(Gravity.START);
        animate(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        dashboard.onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_dth_toll_free));
        Intent tollfree = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(SelectOperatorTollfree.class.getName(), tollfree.getComponent().getClassName());
        // The toll-free screen must be told the recharge type "DTH" through the rechargetype
        // extra.
        assertEquals("DTH", tollfree.getStringExtra("rechargetype"));
        animate(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void whatsappOpensTheChat() throws Exception {
        Dashboard dashboard = open();
        // The chat button must open an ACTION_VIEW link whose phone number, with its "+" prefix,
        // matches the exact expected string.
        dashboard.whatsappButton.performClick();
        Intent chat = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("http://api.whatsapp.com/send?phone=+919800000001", chat.getDataString());
    }

    @Test
    public void logoutClearsTheUserAndOpensLogin() throws Exception {
        Dashboard dashboard = open();
        // Opens the same recharge.db as the app, so rows inserted here are the ones logout must
        // remove.
        DatabaseHelper database = new DatabaseHelper(dashboard);
        // "Id" as the null column lets an empty row be inserted, and AUTOINCREMENT gives it its
        // Id.
        database.getWritableDatabase().insert("Recharge", "Id", new ContentValues());
        database.getWritableDatabase().insert("Recharge", "Id", new ContentValues());
        NavigationView navigationView = dashboard.findViewById(R.id.nav_view);

        dashboard.onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_logout));
        // Cancel must close the dialog and keep both the stored user and the two rows.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bttnCancel).performClick();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("ravi", dashboard.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("Username", null));
        assertEquals(2, database.getAllRows().getCount());

        dashboard.onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_logout));
        // Submit must empty MyPrefs, delete all Recharge rows, toast, start ActivityLogin and
        // finish Dashboard.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bttnSubmit).performClick();
        assertTrue(dashboard.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals(0, database.getAllRows().getCount());
        assertEquals("Logout successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(ActivityLogin.class.getName(), started(dashboard));
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void failedUpdateFlowSaysSo() throws Exception {
        Dashboard dashboard = open();
        // Feeds the result handler request code 530 with RESULT_CANCELED and no data; Dashboard
        // must toast and stay open.
        dashboard.onActivityResult(530, Activity.RESULT_CANCELED, null);
        TestBackend.settle();
        assertEquals("Update flow failed!", ShadowToast.getTextOfLatestToast());
        assertFalse(dashboard.isFinishing());
    }
}
