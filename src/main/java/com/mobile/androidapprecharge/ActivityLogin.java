/*
 * Signs a user in by fetching a login.aspx address with LoginRequestTask, off the main thread. The
 * address is built from the stored base URL, the encoded credentials and the device's ANDROID_ID.
 * The reply returns through FetchCallback on the main thread, and parseLoginResponse reads its
 * first <data> element. On status "Success" it writes the credentials, the remember choice and
 * each USER_FIELDS value to MyPrefs, then opens Dashboard and finishes; any other status shows the
 * server's message and stays here.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.umnagrcmulticoi.app.R;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ActivityLogin extends AppCompatActivity {

    // The user's fields that the screens read from MyPrefs, as login.aspx names them
    private static final String[] USER_FIELDS = {"Name", "Email", "Balance", "Balance2", "Usertype", "whatsapp", "amobile"};

    EditText usernameText, passwordText;
    CheckBox rememberBox;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        usernameText = findViewById(R.id.etUsername);
        passwordText = findViewById(R.id.etPassword);
        rememberBox = findViewById(R.id.chkRemember);
        findViewById(R.id.bttnLogin).setOnClickListener(v -> login());
    }

    /**
     * Example: user "u" with password "p&w 1" gives
     * "login.aspx?UserName=u&Password=p%26w+1&SerialNo=<id>&SerialNoUpdate=false", because
     * URLEncoder turns "&" into %26 and a space into "+"; SerialNo is appended unencoded.
     */
    static String loginUrl(Context context, String username, String password) throws UnsupportedEncodingException {
        // Nothing is put between the base and "login.aspx", so the stored address must end in "/".
        // With no stored address there is no scheme, new URL throws inside LoginRequestTask, and
        // the failure toast shows.
        String FEED_URL = AppUrlProvider.getBaseUrl(context.getApplicationContext());
        FEED_URL += "login.aspx?UserName=" + URLEncoder.encode(username, "UTF-8");
        FEED_URL += "&Password=" + URLEncoder.encode(password, "UTF-8");
        FEED_URL += "&SerialNo=" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        FEED_URL += "&SerialNoUpdate=false";
        return FEED_URL;
    }

    /**
     * Both fields are trimmed first, so a field of only spaces counts as empty and no request is
     * sent.
     */
    private void login() {
        final String username = usernameText.getText().toString().trim();
        final String password = passwordText.getText().toString().trim();
        if (username.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "Please enter user name and password", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // LoginRequestTask calls back from onPostExecute on the main thread, so both callbacks
            // may show toasts and start activities.
            new LoginRequestTask(this, loginUrl(this, username, password), new FetchCallback() {
                @Override
                public void onSuccess(String responseData) {
                    parseLoginResponse(responseData, username, password);
                }

                @Override
                public void onFailure() {
                    Toast.makeText(ActivityLogin.this, "Failed to fetch data!", Toast.LENGTH_SHORT).show();
                }
            }).execute();
        } catch (Exception ex) {
            // Reached if building the address or starting the task throws; the user then sees no
            // message.
            ex.printStackTrace();
        }
    }

    /**
     * Only the first <data> element is read; a reply with none ends silently, with no toast and
     * MyPrefs unchanged.
     */
    private void parseLoginResponse(String result, String username, String password) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
            NodeList dataNodes = doc.getElementsByTagName("data");
            if (dataNodes.getLength() > 0) {
                Element data = (Element) dataNodes.item(0);
                // The status must be exactly "Success", case included; anything else takes the
                // message branch.
                if (Dashboard.getXmlValue("status", data).equals("Success")) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("Username", username);
                    editor.putString("Password", password);
                    editor.putString("Remember", rememberBox.isChecked() ? "On" : "Off");
                    for (String field : USER_FIELDS) {
                        editor.putString(field, Dashboard.getXmlValue(field, data));
                    }
                    // commit writes synchronously, so every value is stored before Dashboard
                    // starts and reads MyPrefs.
                    editor.commit();
                    startActivity(new Intent(this, Dashboard.class));
                    // Finishing drops this screen, so Back from Dashboard does not return here.
                    finish();
                } else {
                    Toast.makeText(this, Dashboard.getXmlValue("message", data), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception ex) {
            // XML that fails to parse gets the same toast as a failed fetch.
            ex.printStackTrace();
            Toast.makeText(this, "Failed to fetch data!", Toast.LENGTH_SHORT).show();
        }
    }
}
