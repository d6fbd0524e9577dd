/*
 * Drives the QR screen against TestBackend. Each test queues the XML that getQRImages.aspx will
 * answer, starts the activity as the user that logIn stored, and settles the looper so the
 * request, its parsing and the image load are done before asserting. On success the screen must
 * request the QR image named in the answer and show the stored name and mobile. On failure it must
 * hide the image and show the server's message, and sharing must write the image to the cache and
 * offer it through the content provider.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.umnagrcmulticoi.app.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GenerateQrCodeTest {

    @Rule
    public TestBackend backend = new TestBackend();

    @Before
    public void logIn() {
        // MyPrefs must hold the user before any activity starts, since the request parameters and
        // the shown name and mobile are read from it.
        TestBackend.logIn("User");
    }

    private GenerateQrCode open(String status, String message) throws InterruptedException {
        // The Qrcode URL points back at the test server; qr.png has no queued answer, so it is
        // served as a 404 and the success test only checks that it was requested.
        backend.answers.put("/getQRImages.aspx", "<data><status>" + status + "</status><message>" + message + "</message>"
                + "<Qrcode>" + backend.url() + "qr.png</Qrcode></data>");
        GenerateQrCode activity = Robolectric.setupActivity(GenerateQrCode.class);
        TestBackend.settle();
        return activity;
    }

    @Test
    public void successLoadsTheAnsweredQrImage() throws Exception {
        GenerateQrCode activity = open("Success", "ok");
        // The parameters are the credentials logIn stored, and this must be the first request the
        // server saw.
        assertEquals("/getQRImages.aspx?UserName=ravi&Password=pw1", backend.requests.get(0));
        assertTrue(backend.requests.contains("/qr.png"));
        assertEquals(View.VISIBLE, activity.qrImageView.getVisibility());
        assertEquals("Ravi Kumar", activity.nameText.getText().toString());
        assertEquals("9800000001", activity.mobileText.getText().toString());
    }

    @Test
    public void failureShowsTheMessageAndBackFinishes() throws Exception {
        GenerateQrCode activity = open("Failure", "QR code not assigned");
        assertEquals(View.GONE, activity.qrImageView.getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("QR code not assigned", ((TextView) dialog.findViewById(R.id.tvDialogText)).getText().toString());
        dialog.findViewById(R.id.buttonOk).performClick();
        assertFalse(dialog.isShowing());
        activity.findViewById(R.id.imgBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSendsTheQrAsPng() throws Exception {
        GenerateQrCode activity = open("Success", "ok");
        activity.shareButton.performClick();

        // Sharing must first write a non-empty file under the cache's images folder.
        assertTrue(new File(activity.getCacheDir(), "images/qrstring.png").length() > 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Please pay with this QR Code", send.getStringExtra(Intent.EXTRA_TEXT));
        // The stream is the provider's content URI for that cached file rather than a file path.
        assertEquals("content://com.umnagrcmulticoi.app.provider/images/qrstring.png",
                send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }
}
