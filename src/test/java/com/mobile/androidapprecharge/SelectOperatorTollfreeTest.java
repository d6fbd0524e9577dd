/*
 * Tests the toll-free number list. The rechargetype extra sets both the title and the type
 * parameter of getollfree.aspx, and each Recharge in the answer becomes a grid cell with name,
 * number and logo. Tapping a cell must open the dialer with that number. An empty Recharges
 * element and a failed request each end in a toast.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.umnagrcmulticoi.app.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectOperatorTollfreeTest {

    @Rule
    public TestBackend backend = new TestBackend();

    private SelectOperatorTollfree open(String type) throws InterruptedException {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("rechargetype", type);
        // The activity is built from this intent so that it sees the rechargetype extra at
        // creation.
        SelectOperatorTollfree activity = Robolectric.buildActivity(SelectOperatorTollfree.class, intent).setup().get();
        TestBackend.settle();
        return activity;
    }

    @Test
    public void listsTheNumbersAndDialsTheOneTapped() throws Exception {
        backend.answers.put("/getollfree.aspx", "<Recharges>"
                + "<Recharge><Id>3</Id><Name>Teal DTH</Name><Logo>" + backend.url() + "teal.png</Logo><Number>18001030003</Number></Recharge>"
                + "<Recharge><Id>4</Id><Name>Orange DTH</Name><Logo>" + backend.url() + "orange.png</Logo><Number>18001030004</Number></Recharge>"
                + "</Recharges>");
        SelectOperatorTollfree activity = open("DTH");

        assertEquals("DTH Toll Free", activity.getTitle().toString());
        assertEquals("/getollfree.aspx?type=DTH", backend.requests.get(0));
        // The spinner must be hidden once the answer has been handled, whether it held rows or
        // none.
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        GridView grid = activity.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        View row = grid.getAdapter().getView(1, null, grid);
        assertEquals("Orange DTH", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals("18001030004", ((TextView) row.findViewById(R.id.tvNumber)).getText().toString());
        // Building the row above starts its logo load; settling again lets that request reach the
        // server, where orange.png has no answer and gets a 404.
        TestBackend.settle();
        assertTrue(backend.requests.contains("/orange.png"));

        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
        grid.performItemClick(row, 1, 1);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:18001030004", dial.getDataString());
    }

    @Test
    public void emptyAnswerSaysNoRecords() throws Exception {
        backend.answers.put("/getollfree.aspx", "<Recharges></Recharges>");
        SelectOperatorTollfree activity = open("Mobile");
        assertEquals("No record(s) found", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void failedRequestSaysErrorAndUpFinishes() throws Exception {
        // No answer is queued, so getollfree.aspx gets a 404 and the activity must report Error.
        SelectOperatorTollfree activity = open("Mobile");
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
