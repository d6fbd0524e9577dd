/*
 * Shows DTH plan groups in a ListView whose adapter shares the planGroups list. Creating the view
 * starts a getdthplans.aspx request. When the XML arrives, parsePlans turns each <Plan> into an
 * OperatorItem holding PlanItem children, then refreshes the adapter. onPlanSelected returns the
 * chosen amount to the starting activity and finishes it.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.umnagrcmulticoi.app.R;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class OfferFragment extends Fragment {

    /**
     * The same list object is given to the adapter and filled in place by parsePlans.
     */
    private ArrayList<OperatorItem> planGroups = new ArrayList<>();
    private OperatorGridAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new OperatorGridAdapter(getActivity(), R.layout.row_dth_layout, planGroups, this);
        listView.setAdapter(adapter);

        // The base address is joined directly with "getdthplans.aspx", so it must end with "/".
        new LoginRequestTask(getActivity(), AppUrlProvider.getBaseUrl(getActivity()) + "getdthplans.aspx", new FetchCallback() {
            @Override
            public void onSuccess(String result) {
                parsePlans(result);
            }

            @Override
            public void onFailure() {
                Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
            }
        }).execute();
        return listView;
    }

    // <Plans><Plan><title/><channels/><Item><description/><amount/></Item>...</Plan>...</Plans>
    private void parsePlans(String result) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
            NodeList groups = doc.getElementsByTagName("Plan");
            for (int s = 0; s < groups.getLength(); s++) {
                Element group = (Element) groups.item(s);
                OperatorItem item = new OperatorItem();
                item.setTitle(Dashboard.getXmlValue("title", group));
                // The <channels> text goes into the number field, which is the field the group's
                // count is shown from.
                item.setNumber(Dashboard.getXmlValue("channels", group));
                NodeList plans = group.getElementsByTagName("Item");
                for (int p = 0; p < plans.getLength(); p++) {
                    PlanItem plan = new PlanItem();
                    plan.setDescription(Dashboard.getXmlValue("description", (Element) plans.item(p)));
                    plan.setAmount(Dashboard.getXmlValue("amount", (Element) plans.item(p)));
                    item.getPlans().add(plan);
                }
                planGroups.add(item);
            }
            // Passing the same, now filled, list makes the adapter redraw with the new groups.
            adapter.updateData(planGroups);
        } catch (Exception ex) {
            // Groups added before a parse error stay in planGroups, but the adapter is not told
            // about them.
            ex.printStackTrace();
            Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets RESULT_OK with the amount string as given, for example "299", under "amount" and
     * finishes, so the starter's onActivityResult receives it.
     */
    public void onPlanSelected(String amount) {
        getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("amount", amount));
        getActivity().finish();
    }
}
