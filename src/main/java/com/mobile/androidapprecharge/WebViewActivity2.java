/*
 * Hosts a payment page in a WebView and, once the page reports an outcome, asks the server for the
 * transaction's status and shows it in a dialog. The page URL and the transaction id come from the
 * "url" and "tId" extras. The page's JavaScript calls paymentResponse or paymentError on the
 * object registered as "Interface", and both lead to fetchPaymentStatus. handleStatusResponse then
 * reads the XML reply and opens the status dialog, whose OK button closes the activity.
 */
package com.mobile.androidapprecharge;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.umnagrcmulticoi.app.R;

import java.io.ByteArrayInputStream;
import java.util.Timer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class WebViewActivity2 extends AppCompatActivity {



    private static final String TAG = WebViewActivity2.class.getSimpleName();

    WebView webView;
    ProgressBar progressBar;
    /**
     * Both come from the starting intent in onCreate; transactionId is what fetchPaymentStatus
     * sends to the server.
     */
    String url = "",transactionId="";
    /**
     * Kept in a field so the OK button's listener can dismiss the dialog it belongs to.
     */
    AlertDialog statusDialog;

    public WebViewActivity2() {
        new Timer();
    }

    /**
     * Keeps every navigation inside this WebView and hides the progress bar once a page has
     * loaded.
     */
    public class PaymentWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);


        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Nothing shows the bar again, so it stays hidden after the first page finishes.
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        getSharedPreferences("MyPrefs", MODE_PRIVATE);
        // Enabling Up / Back navigation
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

        }



        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);


        url = getIntent().getStringExtra("url");
        transactionId = getIntent().getStringExtra("tId");

        setTitle("UPI Gateway");

        System.out.println(transactionId);


        new Timer();


        webView.setWebViewClient(new PaymentWebViewClient());


        webView.getSettings().setLoadsImagesAutomatically(true);
        // JavaScript must be on for the page to call the interface registered below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.4.4; One Build/KTU84L.H4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/36.0.1985.135 Mobile Safari/537.36");
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        System.out.println(url);

        webView.loadUrl(url);


        /// Handle payment responses
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        // The page reaches PaymentJsInterface under the name "Interface", which must match the
        // name the page's script uses.
        webView.addJavascriptInterface(new PaymentJsInterface(), "Interface");  // The name of the Object that will be available throughout your application's view
        webView.setWebViewClient(new PaymentWebViewClient());

    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's own history first and leaves the activity only when
        // there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }



    /**
     * Asks the server for the status of transactionId; a successful reply goes to
     * handleStatusResponse, and a failed request shows "ERROR". A null tId extra ends up as the
     * text "null" in the query.
     */
    private void fetchPaymentStatus(){

        try {

            String FEED_URL = AppUrlProvider.getBaseUrl(getApplicationContext())+"updategatewaytrn.aspx?requestid="+transactionId;


            System.out.println("OUTPUT:........"+FEED_URL);

            new LoginRequestTask(WebViewActivity2.this, FEED_URL, new FetchCallback() {
                @Override
                public void onSuccess(String result) {
                    handleStatusResponse(result);
                }
                @Override
                public void onFailure() {
                    Toast.makeText(getApplicationContext(), "ERROR", Toast.LENGTH_SHORT).show();
                }

            }).execute();

        }
        catch (Exception ex) {

            Toast.makeText(this,ex.getMessage(),Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }

    }


    /**
     * Reads only the first data element of the reply. Success, Failure and Pending each take
     * trnid, trnamt and trndate and open the dialog; any other status shows only its message as a
     * toast. A reply without a data element does nothing, while malformed XML or a missing tag
     * shows "ERROR".
     */
    private void handleStatusResponse(String result) {

        String strstatus = "", strmessage = "";

        try {

            System.out.println(result);

            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource(new ByteArrayInputStream(result.getBytes()));
                Document doc = db.parse(is);
                doc.getDocumentElement().normalize();
                NodeList dataNodes = doc.getElementsByTagName("data");


                if (dataNodes.getLength() > 0) {

                    Node dataNode = dataNodes.item(0);

                    Element dataElement = (Element) dataNode;

                    strstatus = getTagValue("status", dataElement);
                    strmessage = getTagValue("message", dataElement);

                    // equals is case-sensitive, so a status of "success" falls through to the
                    // toast branch, unlike the equalsIgnoreCase checks in showStatusDialog.
                    if (strstatus.equals("Success")) {

                        String trnid = getTagValue("trnid", dataElement);
                        String trnamt = getTagValue("trnamt", dataElement);
                        String trndate = getTagValue("trndate", dataElement);

                        showStatusDialog(strmessage, trnamt, trnid, trndate, strstatus);

                        System.out.println("outpauttt------"+strmessage);

                    } else if (strstatus.equals("Failure")) {

                        String trnid = getTagValue("trnid", dataElement);
                        String trnamt = getTagValue("trnamt", dataElement);
                        String trndate = getTagValue("trndate", dataElement);

                        showStatusDialog(strmessage, trnamt, trnid, trndate, strstatus);

                    } else if (strstatus.equals("Pending")) {

                        String trnid = getTagValue("trnid", dataElement);
                        String trnamt = getTagValue("trnamt", dataElement);
                        String trndate = getTagValue("trndate", dataElement);

                        showStatusDialog(strmessage, trnamt, trnid, trndate, strstatus);

                    } else {

                        Toast.makeText(getApplicationContext(), strmessage, Toast.LENGTH_SHORT).show(); // Message

                    }


                } //end of if()


            } catch (Exception ex) {

                ex.printStackTrace();
                Toast.makeText(getApplicationContext(), "ERROR", Toast.LENGTH_SHORT).show();
            }


        } catch (Exception e) {

            e.printStackTrace();

        }

    }


    /**
     * Inflates the status layout, fills in amount, id, message and date, and picks the icon from
     * the status. It shows the result as a dialog that back and outside taps cannot cancel, so OK
     * is the only way out. An amount of "100" shows as "₹ 100".
     */
    @SuppressLint("ResourceType")
    private void showStatusDialog(String messagetxt, String amount1, String Trasid, String Date, String status) {

        ViewGroup viewGroup = findViewById(android.R.id.content);
        Rect displayRectangle = new Rect();
        Window window = this.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.upi_success_gateway, viewGroup, false);

        TextView amount = dialogView.findViewById(R.id.tv_amount);
        amount.setText("₹ "+amount1);

        TextView tv_transaction_id = dialogView.findViewById(R.id.tv_transaction_id);
        tv_transaction_id.setText(Trasid);

        TextView message = dialogView.findViewById(R.id.message);
        message.setText(messagetxt);

        TextView date = dialogView.findViewById(R.id.tvDate);
        date.setText(Date);

        ImageView statusImage = dialogView.findViewById(R.id.imgLogo);

        // A status other than these three leaves the layout's own image in place;
        // handleStatusResponse passes only these three.
        if (status.equalsIgnoreCase("Success")) {
            statusImage.setImageResource(R.drawable.ic_success2);
        } else if (status.equalsIgnoreCase("Failure")) {
            statusImage.setImageResource(R.drawable.ic_fail_emp);
        } else if (status.equalsIgnoreCase("Pending")) {
            statusImage.setImageResource(R.drawable.ic_pending);

        }

        Button button_positive = dialogView.findViewById(R.id.bttnOK);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NewDialog);
        builder.setCancelable(false);
        builder.setView(dialogView);
        statusDialog = builder.create();
        statusDialog.show();
        // OK finishes the activity and dismisses the dialog.
        button_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                statusDialog.dismiss();
            }
        });

    }


    /**
     * Same lookup as in SelectOperatorTollfree: it returns the text of the first child of the
     * first sTag element, or "" when that element has no children. When the tag is missing it
     * throws, and handleStatusResponse's inner catch handles it.
     */
    private static String getTagValue(String sTag, Element eElement) {

        NodeList nlList= eElement.getElementsByTagName(sTag).item(0).getChildNodes();
        Node nValue = nlList.item(0);
        String value ="";

        if(nValue!=null) {

            value = nValue.getNodeValue();
        }

        return value;

    }



    @Override

    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        // The Up arrow enabled in onCreate closes the screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without adding items, so the action bar shows only the Up arrow.
        return true;
    }


    public class PaymentJsInterface {

        @JavascriptInterface
        public void paymentResponse(String txnStatus, String orderId, String txnId) {
            Log.i(TAG, txnStatus);
            Log.i(TAG, orderId);
            Log.i(TAG, txnId);
            fetchPaymentStatus();
            System.out.println("Status: "+txnStatus+", Order ID: "+orderId+", Txn ID: ");
        }

        @JavascriptInterface
        public void paymentError(String errorMessage) {
            Log.i(TAG, errorMessage);
            fetchPaymentStatus();
            System.out.println("errorMessage "+errorMessage);
        }
    }



}
