/*
 * Shows the toll-free numbers for one recharge type and dials the one the user taps. onCreate sets
 * the title from the "rechargetype" extra, builds the request URL with that type, and starts
 * LoginRequestTask. Its success callback hands the XML reply to parseRecharges, which turns each
 * Recharge element into an OperatorItem and fills the grid through a TollfreeGridAdapter. The
 * progress bar stays visible from onCreate until parsing ends or the request fails.
 */
package com.mobile.androidapprecharge;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.umnagrcmulticoi.app.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SelectOperatorTollfree extends AppCompatActivity {

    Intent intent;

    ProgressBar progressBar;

    private GridView gridView;
    private ArrayList<OperatorItem> operatorList;
    private TollfreeGridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_select_operator_toll);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        intent = getIntent();
        // The "rechargetype" extra must be present, since this call is made on its value.
        // "Prepaid" gives "Mobile Toll Free"; any other type, say "DTH", gives "DTH Toll Free".
        if(intent.getStringExtra("rechargetype").equalsIgnoreCase("Prepaid")){
            setTitle("Mobile Toll Free");
        }else{
            setTitle(intent.getStringExtra("rechargetype")+" Toll Free");

        }


        String FEED_URL = AppUrlProvider.getBaseUrl(getApplicationContext())+"getollfree.aspx";

        try {

            // If encoding throws, the exception is only printed and the request goes out without
            // the type parameter.
            FEED_URL +=  "?type=" + URLEncoder.encode(intent.getStringExtra("rechargetype"), "UTF-8");


        }  catch (Exception ex) {

            ex.printStackTrace();

        }
        ActionBar actionBar = getSupportActionBar();

        // Enabling Up / Back navigation
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

        }



        gridView =  findViewById(R.id.gridView);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(ProgressBar.VISIBLE);


        operatorList = new ArrayList<OperatorItem>();


        // Both callbacks end with the progress bar hidden, either inside parseRecharges or right
        // after the error toast.
        new LoginRequestTask(SelectOperatorTollfree.this, FEED_URL, new FetchCallback() {
            @Override
            public void onSuccess(String result) {
                parseRecharges(result);
            }

            @Override
            public void onFailure() {
                Toast.makeText(SelectOperatorTollfree.this, "Error", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(ProgressBar.GONE);
            }

        }).execute();


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                OperatorItem item = (OperatorItem) parent.getItemAtPosition(position);
                // ACTION_DIAL only fills the dialer with the number; the user still has to place
                // the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:"+item.getNumber()));
                startActivity(intent);
            }
        });



    }


    /**
     * Parses the reply as XML and adds one OperatorItem per Recharge element, read from its Logo,
     * Name, Number and Id children. Any exception, from malformed XML or a missing child tag,
     * lands in the outer catch, which hides the progress bar and shows "Error".
     */
    private void parseRecharges(String result) {


        try {

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource(new ByteArrayInputStream(result.getBytes()));
            Document doc = db.parse(is);
            doc.getDocumentElement().normalize();
            NodeList rechargeNodes = doc.getElementsByTagName("Recharge");

            // With no Recharge element at all, no adapter is set and the grid stays empty behind
            // the "No record(s) found" toast.
            if(rechargeNodes.getLength() > 0) {

                for (int s = 0; s < rechargeNodes.getLength(); s++) {


                    Node rechargeNode = rechargeNodes.item(s);
                    if (rechargeNode.getNodeType() == Node.ELEMENT_NODE) {


                        Element rechargeElement = (Element) rechargeNode;
                        OperatorItem item = new OperatorItem();
                        String Logo = getTagValue("Logo", rechargeElement);
                        String Name = getTagValue("Name", rechargeElement);

                        String Number = getTagValue("Number", rechargeElement);
                        String Id = getTagValue("Id", rechargeElement);

                        item.setName(Name);
                        item.setLogo(Logo);
                        item.setNumber(Number);
                        item.setId(Id);

                        // operatorList is the same list handed to the adapter below, so the grid
                        // shows exactly the items added here.
                        operatorList.add(item);

                    }

                }//end of for loop with s var

                progressBar.setVisibility(ProgressBar.GONE);

                // The adapter is built only after the loop, so the grid receives every parsed item
                // at once.
                adapter = new TollfreeGridAdapter(this, R.layout.grid_item_layout_tollfree, operatorList);
                gridView.setAdapter(adapter);
                adapter.updateData(operatorList);


            }

            else
            {
                Toast.makeText(getApplicationContext(), "No record(s) found", Toast.LENGTH_LONG).show();

                progressBar.setVisibility(ProgressBar.GONE);
            }

        } catch (Exception ex) {

            try {
                ex.printStackTrace();
                progressBar.setVisibility(ProgressBar.GONE);
                Toast.makeText(SelectOperatorTollfree.this, "Error", Toast.LENGTH_SHORT).show();

            }catch (Exception e){

                e.printStackTrace();
            }

        }

    }



    /**
     * Returns the text of the first child of the first sTag element under eElement, or "" when
     * that element has no children; for <Name>Support</Name> it returns "Support". If no sTag
     * element exists, item(0) gives null and the chained call throws, which the caller's catch
     * handles.
     */
    private static String getTagValue(String sTag, Element eElement) {

        NodeList nlList=  eElement.getElementsByTagName(sTag).item(0).getChildNodes();
        Node nValue = nlList.item(0);

        String value = "";
        if(nValue!=null) {
            value = nValue.getNodeValue();
        }
        return value;

    }


    @Override

    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        // The Up arrow enabled in onCreate arrives as android.R.id.home and closes the screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true without adding items, so this screen contributes no menu entries.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }


}
