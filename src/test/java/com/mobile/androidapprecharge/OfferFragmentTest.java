/*
 * Checks the DTH plan picker end to end. The XML queued for getdthplans.aspx becomes one list row
 * per Plan, each holding a grid of its Items, and tapping an item must finish the activity with
 * that item's amount as the result.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.umnagrcmulticoi.app.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class OfferFragmentTest {

    @Rule
    public TestBackend backend = new TestBackend();

    @Test
    public void tappedPlanComesBackAsTheResult() throws Exception {
        // Titles carry escaped bold tags; the row text, read as a string, must come out without
        // them, for example Family HD Pack.
        backend.answers.put("/getdthplans.aspx", "<Plans>"
                + "<Plan><title>&lt;b&gt;Basic&lt;/b&gt; Pack</title><channels>120 channels</channels>"
                + "<Item><description>1 month</description><amount>199</amount></Item></Plan>"
                + "<Plan><title>&lt;b&gt;Family&lt;/b&gt; HD Pack</title><channels>260 channels</channels>"
                + "<Item><description>1 month</description><amount>349</amount></Item>"
                + "<Item><description>6 months</description><amount>1999</amount></Item></Plan></Plans>");
        OfferActivity activity = Robolectric.setupActivity(OfferActivity.class);
        TestBackend.settle();

        // The plan list is expected as the first child of the content frame.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh row for position 1, the second Plan.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Family HD Pack", ((TextView) row.findViewById(R.id.tvtitle)).getText().toString());
        assertEquals("260 channels", ((TextView) row.findViewById(R.id.tvChannels)).getText().toString());
        GridView plans = row.findViewById(R.id.gridviewPlan);
        // Position 1 of that row's grid is its second Item, 6 months for 1999, shown with a rupee
        // sign before the amount.
        View plan = plans.getAdapter().getView(1, null, plans);
        assertEquals("6 months", ((TextView) plan.findViewById(R.id.tvDescription)).getText().toString());
        assertEquals("₹1999", ((TextView) plan.findViewById(R.id.tvAmount)).getText().toString());

        // Clicking the item must return the bare amount, without the rupee sign, in the amount
        // extra.
        plans.performItemClick(plan, 1, 1);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("1999", shadowOf(activity).getResultIntent().getStringExtra("amount"));

        // updateData must replace the groups rather than add to them: two groups become one.
        ArrayList<OperatorItem> oneGroup = new ArrayList<>();
        oneGroup.add(new OperatorItem());
        ((OperatorGridAdapter) list.getAdapter()).updateData(oneGroup);
        assertEquals(1, list.getAdapter().getCount());
    }
}
