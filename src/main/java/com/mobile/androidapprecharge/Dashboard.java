/*
 * Main screen after login: it builds the toolbar, drawer header and bottom tabs from values cached
 * in the "MyPrefs" preferences, then swaps fragments into the root layout as tabs are picked. At
 * the same time it sends the login request again, and when the reply enables a startup image it
 * shows that image in a modal dialog. Play in-app updates are checked in onCreate and again on
 * every resume, and the resume check relies on the update manager that onCreate creates. Drawer
 * items open other screens, and logout clears preferences and the local table before returning to
 * the login screen.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.listener.StateUpdatedListener;
import com.google.android.gms.tasks.Task;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.umnagrcmulticoi.app.R;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The drawer's item listener is this activity itself, while the bottom bar uses the separate
 * navigationListener field.
 */
public class Dashboard extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Custom view placed in the action bar; the title, balance text, WhatsApp button and
     * drawer-opening image are all looked up inside it in onCreate.
     */
    View actionBarView;
    ImageView whatsappButton;
    TextView nameText, balanceText, subtitleText, titleText, editProfileLink;
    /**
     * Opened first in onCreate before any other member reads it; every displayed user value and
     * the stored credentials come from here.
     */
    SharedPreferences prefs;
    /**
     * Assigned by checkForUpdate and reused by startUpdateFlow and checkPendingUpdate, so it must
     * be set before onResume runs, which onCreate's call order ensures.
     */
    private AppUpdateManager appUpdateManager;

    /**
     * Each tap builds a fresh fragment instance and hands it to showFragment; returning true marks
     * the tapped item as selected, while an unknown id returns false and leaves the selection
     * unchanged.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    showFragment(new HomeFragment());
                    return true;
                case R.id.navigation_dashboard:
                    showFragment(new DashboardFragment());
                    return true;
                case R.id.navigation_notifications:
                    showFragment(new NotificationsFragment());
                    return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Initialize In-App Update
        checkForUpdate();

        // Starts the asynchronous login request early; its reply only decides whether the startup
        // image appears and does not change the header or balance values set below from
        // preferences.
        fetchLoginData();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        showFragment(new HomeFragment());
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent; it is attached to the bar only by setCustomView further down,
        // and the lookups below work before that because they search this view directly.
        actionBarView = mInflater.inflate(R.layout.custom_imageview, null);
        whatsappButton = actionBarView.findViewById(R.id.imgWhatsapp);
        titleText = actionBarView.findViewById(R.id.tv_home);
        titleText.setText(getString(R.string.app_name));
        BottomNavigationView navigation = findViewById(R.id.navigation);

        // UserType
        if (prefs.getString("Usertype", null).equals("User2")) {
            // A stored Usertype of exactly "User2" hides the dashboard tab; any other value keeps
            // all three tabs visible.
            navigation.getMenu().findItem(R.id.navigation_dashboard).setVisible(false);
        }

        navigation.setOnNavigationItemSelectedListener(navigationListener);
        showFragment(new HomeFragment());
        // Makes the custom view the whole action bar content, since the default title and home
        // display were turned off above.
        actionBar.setCustomView(actionBarView);

        balanceText = actionBarView.findViewById(R.id.tvBalance);
        NavigationView navigationview = findViewById(R.id.nav_view);
        navigationview.setNavigationItemSelectedListener(this);

        View header = navigationview.getHeaderView(0);
        nameText = header.findViewById(R.id.tvName);
        editProfileLink = header.findViewById(R.id.editprofilelink);
        nameText.setText(prefs.getString("Name", null));
        subtitleText = header.findViewById(R.id.tvSubtitle);

        subtitleText.setText(prefs.getString("Email", null));
        // Renders two lines with bold labels and white amounts, for example Balance "250" and
        // Balance2 "40" give "MAIN: ₹ 250" above "DMR: ₹ 40"; these are the cached values, not
        // ones from fetchLoginData.
        balanceText.setText(Html.fromHtml("<b>MAIN</b>: <font color='#ffffff'>₹ " + prefs.getString("Balance", null) + "</font>" + "<br/>" + "<b>DMR</b>: <font color='#ffffff'>₹ " + prefs.getString("Balance2", null) + "</font>"));

        editProfileLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Dashboard.this, EditProfile.class);
                startActivity(intent);
            }
        });

        // Builds a WhatsApp send link with the stored "whatsapp" value appended after "+", so a
        // stored 15550100 gives a link ending in phone=+15550100; any exception, such as no app
        // handling the link, ends in a toast.
        whatsappButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    String url = "http://api.whatsapp.com/";
                    url += "send?phone=+";
                    String Whatsapp = prefs.getString("whatsapp", null);
                    url += Whatsapp;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "WhatsApp cannot be opened", Toast.LENGTH_SHORT).show();

                }
            }
        });

        ImageView imageView = actionBarView.findViewById(R.id.img);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the drawer found earlier in onCreate and opens it from the start edge, the
                // same edge that onBackPressed and the drawer's close calls use.
                drawer.openDrawer(Gravity.START);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen so an immediate update already under way is shown
        // again, for example after the user left the app during the update screen.
        checkPendingUpdate();
    }
    private void fetchLoginData() {

        try {
            // Builds the login request from the credentials saved at login time; any exception
            // while building or starting it is only printed, so the dashboard still appears.
            String FEED_URL = ActivityLogin.loginUrl(this, prefs.getString("Username", null), prefs.getString("Password", null));

            LoginRequestTask getRequest = new LoginRequestTask(this, FEED_URL, new FetchCallback() {
                @Override
                public void onSuccess(String responseData) {
                    parseLoginResponse(responseData);
                }

                @Override
                public void onFailure() {
                    Toast.makeText(Dashboard.this, "Failed to fetch data!", Toast.LENGTH_SHORT).show();
                }
            });
            getRequest.execute();
        } catch (Exception EX) {
            EX.printStackTrace();
        }

    }

    /**
     * Reads only the first <data> element of the XML reply; a status of exactly "Success" is acted
     * on, and then a startupimagestatus of "yes" in any letter case opens the image dialog. A
     * reply with no data element does nothing, and parse errors or absent tags are printed and
     * dropped.
     */
    private void parseLoginResponse(String result) {
        System.out.println(result);
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            // The string is turned into bytes with the platform default charset before parsing.
            Document doc = db.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
            doc.getDocumentElement().normalize();
            NodeList dataNodes = doc.getElementsByTagName("data");
            if(dataNodes.getLength()>0) {
                Node dataNode = dataNodes.item(0);
                Element dataElement = (Element) dataNode;
                String strstatus = getXmlValue("status", dataElement);
                String strmessage = getXmlValue("message", dataElement);

                if(strstatus.equals("Success")) {
                    String startupimagestatus = getXmlValue("startupimagestatus", dataElement);
                    String startupimage = getXmlValue("startupimage", dataElement);
                    if (startupimagestatus.equalsIgnoreCase("yes")) {
                        showAdvertisement(startupimage);
                    }
                }
                else {
                    System.out.println(strmessage);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the image at the given URL in a dialog that cannot be cancelled, so Back and outside
     * taps do nothing and only the close image dismisses it. Picasso shows an animated placeholder
     * while loading and a fallback image if loading fails.
     */
    private void showAdvertisement(String imageurl){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.advertisement_dialog);

        ImageView close = dialog.findViewById(R.id.btnClose);
        ImageView adv = dialog.findViewById(R.id.advertisementImage);

        RequestCreator requestCreator = Picasso.get().load(imageurl);
        requestCreator.placeholder(R.drawable.progress_animation);
        requestCreator.error(R.drawable.nopreview);
        requestCreator.into(adv);


        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        // A transparent window background lets the dialog layout's own shape show without the
        // default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 530 is the request code passed to startUpdateFlowForResult; any result other than OK,
        // including a cancel, calls checkForUpdate again, which offers the update again while one
        // is still available.
        if (requestCode == 530) {
            if (resultCode != RESULT_OK) {
                Toast.makeText(this, "Update flow failed!", Toast.LENGTH_SHORT).show();
                // If the update is canceled or fails,
                // request to start the update again.
                checkForUpdate();
            }
        }
    }

    /**
     * Creates the update manager and asks Play for update info asynchronously, so onCreate
     * continues without waiting; the full-screen flow starts only when an update is available and
     * the immediate type is allowed.
     */
    private void checkForUpdate() {
        // Creates instance of the manager.
        appUpdateManager = AppUpdateManagerFactory.create(this);

        // Returns a task that delivers the current update info.
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        // Create a listener to track request state updates.
        new StateUpdatedListener<InstallState>() {
            @Override
            public void onStateUpdate(InstallState installState) {
                installState.installStatus();
            }
        };

        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                startUpdateFlow(appUpdateInfo);
            }
        });
    }

    /**
     * Launches the immediate update screen with this activity receiving the result, which returns
     * through onActivityResult with request code 530; a failure to send the intent is only
     * printed.
     */
    private void startUpdateFlow(AppUpdateInfo appUpdateInfo) {
        try {
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo,
                    AppUpdateType.IMMEDIATE,
                    this,
                    530 /* request code */);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the flow again only when Play reports an update already in progress that the app
     * itself triggered, so a normal resume with no pending update does nothing.
     */
    private void checkPendingUpdate() {
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS){
                startUpdateFlow(appUpdateInfo);
            }
        });
    }

    /**
     * Replaces whatever is in rootLayout with the given fragment without adding to the back stack,
     * so Back leaves the activity instead of returning to the previous tab; a null fragment is
     * ignored.
     */
    protected void showFragment(Fragment fragment) {
        if (fragment == null)
            return;

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (fragmentTransaction != null) {
                fragmentTransaction.replace(R.id.rootLayout, fragment);
                fragmentTransaction.commit();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only with the drawer shut does it fall through to the
        // default behaviour, which finishes this screen.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_profile) {
            Intent intent = new Intent(Dashboard.this, EditProfile.class);
            startActivity(intent);
        } else if (id == R.id.nav_changepwd) {
            Intent intent = new Intent(Dashboard.this, ChangePwd.class);
            startActivity(intent);
        } else if (id == R.id.nav_changepin) {
            Intent intent = new Intent(Dashboard.this, ChangePin.class);
            startActivity(intent);

        } else if (id == R.id.nav_mobile_toll_free) {
            Intent intent = new Intent(Dashboard.this, SelectOperatorTollfree.class);
            intent.putExtra("rechargetype", "Mobile");
            startActivity(intent);

        } else if (id == R.id.nav_dth_toll_free) {
            Intent intent = new Intent(Dashboard.this, SelectOperatorTollfree.class);
            intent.putExtra("rechargetype", "DTH");
            startActivity(intent);

        } else if (id == R.id.nav_notifications) {
            Intent intent = new Intent(Dashboard.this, Notification.class);
            startActivity(intent);

        } else if (id == R.id.nav_privacy_policy) {
            Intent intent = new Intent(Dashboard.this, ActivityTermAndPrivacy.class);
            startActivity(intent);

        } else if (id == R.id.nav_contact) {
            Intent intent = new Intent(Dashboard.this, ContactUs.class);
            startActivity(intent);

        } else if (id == R.id.nav_about) {
            Intent intent = new Intent(Dashboard.this, AboutUs.class);
            startActivity(intent);

        } else if (id == R.id.nav_logout) {
            // Logout asks for confirmation in a custom dialog that cannot be cancelled; only the
            // submit button logs out, and the cancel button just dismisses it.
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final View dialogView = getLayoutInflater().inflate(R.layout.logout, null);
            ImageView imgLogo = dialogView.findViewById(R.id.imgLogo);
            TextView tvOperator = dialogView.findViewById(R.id.tvOperator);
            TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
            TextView tvMobile = dialogView.findViewById(R.id.tvMobile);

            builder.setCancelable(false);
            builder.setView(dialogView);
            TextView bttnCancel = dialogView.findViewById(R.id.bttnCancel);
            TextView bttnSubmit = dialogView.findViewById(R.id.bttnSubmit);
            final AlertDialog alertDialog = builder.create();

            bttnSubmit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears every saved preference, stored credentials included, and commits
                    // synchronously so the values are already gone when the login screen starts
                    // below.
                    SharedPreferences.Editor editor = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit();
                    editor.clear();
                    editor.commit();
                    DatabaseHelper dbHelper = new DatabaseHelper(Dashboard.this);
                    // Deletes the local table row by row using each row's Id column; an empty
                    // table skips the loop because moveToFirst returns false.
                    Cursor cursor = dbHelper.getAllRows();
                    if (cursor.moveToFirst()) {
                        do {
                            String rowId = cursor.getString(cursor.getColumnIndex("Id"));
                            System.out.println("adddate......:" + rowId);
                            dbHelper.deleteRow(rowId);

                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    alertDialog.cancel();
                    Toast.makeText(Dashboard.this, "Logout successfully", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(Dashboard.this, ActivityLogin.class);
                    // Calling finish() right after starting the login screen removes the dashboard
                    // from the stack, so Back from login does not return here.
                    startActivityForResult(intent, 2000);
                    finish();

                }
            });

            bttnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Returns the text of the first child of the first element with the given tag under element,
     * or "" when that element has no children. An absent tag makes item(0) return null and the
     * call throws, which the callers' try blocks catch.
     */
    static String getXmlValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        String value = "";
        if(node != null){
            value = node.getNodeValue();
        }
        return value;
    }

}
