/*
 * Shows the user's payment QR image next to their saved name and mobile; the image URL comes from
 * a server request made with the stored credentials and is loaded by Picasso. The share button
 * copies the image view into a PNG in the cache directory and offers it to other apps through a
 * FileProvider URI. The message handler is a second path that parses the text in responseXml and
 * draws the QR locally from the returned value. When the server reports a failure, the image is
 * hidden and its message is shown in a dialog.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidmads.library.qrgenearator.QRGEncoder;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.zxing.WriterException;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.umnagrcmulticoi.app.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class GenerateQrCode extends AppCompatActivity {
    TextView mobileText, nameText;
    SharedPreferences prefs;
    ImageView qrImageView;
    /**
     * XML read by responseHandler; it has to be filled before a message with what 0 reaches that
     * handler.
     */
    String responseXml="";
    /**
     * Dismissed by responseHandler as its first step when it processes a reply.
     */
    LoadingDialog loadingDialog;
    LinearLayout shareButton;
    /**
     * Holds the encoder from the latest generateQrBitmap call.
     */
    QRGEncoder qrEncoder;
    /**
     * URL of the QR image from the latest successful reply; null until such a reply arrives.
     */
    String qrImageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_qr_code);
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        // The system bar is hidden, and the layout's own title text and back image take its place.
        getSupportActionBar().hide();

        TextView mTitleTextView = findViewById(R.id.title_text);
        ImageView imagBack = findViewById(R.id.imgBack);

        mTitleTextView.setText("Qr Code");

        imagBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mobileText = findViewById(R.id.tvMobile);
        nameText = findViewById(R.id.tvName);
        LinearLayout buttonDownload = findViewById(R.id.Download);
        shareButton = findViewById(R.id.tv_share);
        LinearLayout payVia = findViewById(R.id.tv_payvia);
        qrImageView = findViewById(R.id.iv_qr_code);

        // Each field falls back to an empty string when that value was never saved.
        mobileText.setText(prefs.getString("amobile", ""));
        nameText.setText(prefs.getString("Name", ""));


        fetchQrImages();

        // Sharing captures whatever the image view shows at that moment, which can still be the
        // placeholder or error image if loading has not finished.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenShot(qrImageView);
            }
        });
    }

    /**
     * Copies the view's drawn pixels into a bitmap of the view's current size, puts that copy back
     * into the image view, then saves and shares it. The view must already be laid out, because a
     * zero width or height makes createBitmap throw.
     */
    public void screenShot(View view) {
        // Draw the view into a new bitmap
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        // Set the bitmap to the ImageView
        qrImageView.setImageBitmap(bitmap);

        // Save and share the bitmap
        saveAndShareBitmap(bitmap);
    }

    private void saveAndShareBitmap(Bitmap bitmap) {
        // Save the bitmap to a file
        File cachePath = new File(getCacheDir(), "images");
        // Creates cache/images if needed; the file name is fixed, so each share overwrites the
        // previous PNG.
        cachePath.mkdirs();
        File file = new File(cachePath, "/qrstring.png");
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // The quality value of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Share the file
        Uri myImageFileUri = FileProvider.getUriForFile(this,getApplicationContext().getPackageName() + ".provider",file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The read grant lets the receiving app open the content URI, and the chooser lets the
        // user pick which app receives it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_TEXT, "Please pay with this QR Code");
        intent.putExtra(Intent.EXTRA_STREAM,myImageFileUri);
        intent.setType("image/png");
        startActivity(Intent.createChooser(intent, "Share with"));
    }


    private void fetchQrImages() {
        try {
            String FEED_URL = AppUrlProvider.getBaseUrl(getApplicationContext());
            // Credentials are URL-encoded so characters such as & or spaces keep the query intact;
            // if either one was never saved, encoding throws, the exception is only printed and no
            // request is sent.
            FEED_URL += "getQRImages.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8");
            FEED_URL += "&Password="+URLEncoder.encode(prefs.getString("Password", null), "UTF-8");

            LoginRequestTask getRequest = new LoginRequestTask(this, FEED_URL, new FetchCallback() {
                @Override
                public void onSuccess(String responseData) {
                    parseQrImagesResponse(responseData);
                }

                @Override
                public void onFailure() {
                    Toast.makeText(GenerateQrCode.this, "Failed to fetch data!", Toast.LENGTH_SHORT).show();
                }
            });
            getRequest.execute();
        } catch (Exception EX) {
            EX.printStackTrace();
        }

    }
    /**
     * Uses only the first <data> element; on "Success" the Qrcode value is loaded as an image URL
     * into the view, otherwise the view is hidden and the server message is shown. Parse failures
     * and absent tags show a toast instead.
     */
    private void parseQrImagesResponse(String result) {
        System.out.println(result);
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
            doc.getDocumentElement().normalize();
            NodeList dataNodes = doc.getElementsByTagName("data");
            if(dataNodes.getLength()>0) {
                Node dataNode = dataNodes.item(0);
                Element dataElement = (Element) dataNode;
                String strstatus = getXmlValue("status", dataElement);
                String strmessage = getXmlValue("message", dataElement);

                if(strstatus.equals("Success")) {
                    qrImageUrl = getXmlValue("Qrcode", dataElement);
                    System.out.println(qrImageUrl);

                    RequestCreator requestCreator = Picasso.get().load(qrImageUrl);
                    requestCreator.placeholder(R.drawable.progress_animation);
                    requestCreator.error(R.drawable.nopreview);
                    requestCreator.into(qrImageView);
                    qrImageView.setVisibility(View.VISIBLE);
                }
                else {
                    qrImageView.setVisibility(View.GONE);
                    showMessageDialog(strmessage);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(GenerateQrCode.this, "Failed to fetch data!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reply path keyed on message code 0: it closes the loading dialog, parses responseXml the
     * same way as parseQrImagesResponse, but encodes the Qrcode value into a bitmap locally
     * instead of downloading it. Any exception shows its message in the dialog.
     */
    private Handler responseHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                loadingDialog.dismiss();
                try {
                    System.out.println("qrcode----"+responseXml);
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(new InputSource(new ByteArrayInputStream(responseXml.getBytes())));
                    doc.getDocumentElement().normalize();
                    NodeList dataNodes = doc.getElementsByTagName("data");
                    if (dataNodes.getLength() > 0) {
                        Node dataNode = dataNodes.item(0);
                        Element dataElement = (Element) dataNode;
                        String strstatus = getXmlValue("status", dataElement);
                        String strmessage = getXmlValue("message", dataElement);

                        if (strstatus.equals("Success")) {
                            String QRImage = getXmlValue("Qrcode", dataElement);
                            generateQrBitmap(getApplicationContext(), QRImage);
                            qrImageView.setVisibility(View.VISIBLE);
                        } else {
                            qrImageView.setVisibility(View.GONE);
                            showMessageDialog(strmessage);
                        }
                    }
                } catch (Exception ex) {
                    showMessageDialog(ex.getMessage());
                }
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home id belongs to the up arrow, which simply closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        else
            return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates against the content root with attach set to false, so the layout gets proper
     * parameters without being added to that root; OK hides the dialog rather than dismissing it.
     */
    private void showMessageDialog(String messagetxt){
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText=dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.hide();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning true without inflating anything leaves the options menu empty.
        return true;
    }


    /**
     * Returns the text of the first child of the first matching element, or "" when that element
     * has no children; an absent tag makes item(0) null and throws, which the callers' try blocks
     * catch.
     */
    private static String getXmlValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        String value = "";
        if(node != null){
            value = node.getNodeValue();
        }
        return value;
    }

    /**
     * Sizes the QR to three quarters of the screen's smaller side using integer math, so a 1080 by
     * 1920 display gives 1080 * 3 / 4 = 810 pixels. An encoding failure is swallowed, and the view
     * keeps its previous image.
     */
    private void generateQrBitmap(Context context, String textToConvert) {
        WindowManager manager = (WindowManager) context.getSystemService(WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        int smallerDimension = width < height ? width : height;
        smallerDimension = smallerDimension * 3 / 4;
        qrEncoder = new QRGEncoder(textToConvert, null, "TEXT_TYPE", smallerDimension);
        try {
            Bitmap bitmap = qrEncoder.getBitmap();
            qrImageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
        }

    }

}
