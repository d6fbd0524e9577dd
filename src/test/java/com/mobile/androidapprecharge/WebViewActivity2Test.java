/*
 * Tests the UPI payment screen, started with a page URL and a request id. Whichever way the page
 * reports back through the Interface JavaScript object, the activity asks updategatewaytrn.aspx
 * for that request's status and shows it. Success, Failure and Pending open a receipt dialog with
 * a matching icon. Any other status is toasted with the server's message, and a failed request is
 * toasted as ERROR.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.umnagrcmulticoi.app.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivity2Test {

    @Rule
    public TestBackend backend = new TestBackend();
    private WebViewActivity2 activity;

    @Before
    public void start() {
        // tId is the id later sent as requestid; pay.html needs no answer, because the shadow
        // WebView only records the loaded URL.
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("url", backend.url() + "pay.html").putExtra("tId", "REQ1001");
        activity = Robolectric.buildActivity(WebViewActivity2.class, intent).setup().get();
    }

    private void answer(String status) {
        backend.answers.put("/updategatewaytrn.aspx", "<data><status>" + status + "</status><message>Payment " + status + "</message>"
                + "<trnid>TXN5001</trnid><trnamt>199</trnamt><trndate>14/12/2026 10:15</trndate></data>");
    }

    private AlertDialog statusAfterPayment(String status) throws InterruptedException {
        answer(status);
        ((WebViewActivity2.PaymentJsInterface) shadowOf(activity.webView).getJavascriptInterface("Interface")).paymentError("closed");
        TestBackend.settle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Compares icons by the resource id the logo drawable was created from.
     */
    private static int icon(AlertDialog dialog) {
        return shadowOf(((ImageView) dialog.findViewById(R.id.imgLogo)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void paymentPageLoadsAndSuccessShowsTheReceipt() throws Exception {
        ShadowWebView webView = shadowOf(activity.webView);
        assertEquals("UPI Gateway", activity.getTitle().toString());
        assertEquals(backend.url() + "pay.html", webView.getLastLoadedUrl());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        WebViewClient client = webView.getWebViewClient();
        assertTrue(client instanceof WebViewActivity2.PaymentWebViewClient);
        // Finishing the page load must hide the progress bar.
        client.onPageFinished(activity.webView, backend.url() + "pay.html");
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        // With history to return to, Back must step the WebView back once instead of leaving the
        // activity.
        webView.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());

        answer("Success");
        ((WebViewActivity2.PaymentJsInterface) webView.getJavascriptInterface("Interface")).paymentResponse("SUCCESS", "o1", "t1");
        TestBackend.settle();
        // The request id sent comes from the tId extra.
        assertEquals("/updategatewaytrn.aspx?requestid=REQ1001", backend.requests.get(0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The amount is shown with a rupee sign and a space before it.
        assertEquals("₹ 199", ((TextView) dialog.findViewById(R.id.tv_amount)).getText().toString());
        assertEquals("TXN5001", ((TextView) dialog.findViewById(R.id.tv_transaction_id)).getText().toString());
        assertEquals("Payment Success", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals("14/12/2026 10:15", ((TextView) dialog.findViewById(R.id.tvDate)).getText().toString());
        assertEquals(R.drawable.ic_success2, icon(dialog));
        dialog.findViewById(R.id.bttnOK).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failureAndPendingShowTheirIcons() throws Exception {
        // Both statuses run in one test; each opens a new dialog, and getLatestAlertDialog returns
        // the one just shown.
        assertEquals(R.drawable.ic_fail_emp, icon(statusAfterPayment("Failure")));
        assertEquals(R.drawable.ic_pending, icon(statusAfterPayment("Pending")));
    }

    @Test
    public void otherStatusIsToasted() throws Exception {
        // NotFound matches none of the dialog statuses, so only a toast appears and the screen
        // stays open.
        statusAfterPayment("NotFound");
        assertEquals("Payment NotFound", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failedRequestIsToasted() throws Exception {
        ((WebViewActivity2.PaymentJsInterface) shadowOf(activity.webView).getJavascriptInterface("Interface")).paymentError("closed");
        TestBackend.settle();
        assertEquals("ERROR", ShadowToast.getTextOfLatestToast());
    }
}
