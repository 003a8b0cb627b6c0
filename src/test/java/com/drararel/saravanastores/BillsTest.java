/*
 * Robolectric tests for verifying a tagged bill on the bills screen. Each test signs in, opens the
 * bills list, tags one bill and presses the row's verify button. The first test checks that a bill
 * tagged by number gains its saved and amount values and loses the verify button. The second
 * checks that the server's refusal keeps the button, then turns the row into a till-tagged bill
 * and verifies it by key.
 */
package com.drararel.saravanastores;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.drararel.saravanastores.Activity.NavigationActivity;
import com.drararel.saravanastores.fragments.BillsFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;

public class BillsTest extends ShopperTestBase {

    @Test
    public void myBillsVerifiesATaggedBillByItsNumber() throws Exception {
        NavigationActivity nav = signInToDrawer();
        BillsFragment bills = openBills(nav);
        // tagBill and verify each return the fragment to use next, so every result replaces bills
        // before the list is read again.
        bills = tagBill(nav, bills, 2025, 3, 10, 0, "1001");
        View row = billList(bills).getChildAt(0);
        assertEquals("1001", text(row, R.id.billValue));
        assertEquals(View.VISIBLE, row.findViewById(R.id.verifyButton).getVisibility());

        bills = verify(nav, bills, 0);
        assertEquals("Successfully verified your bill.", snackbar(nav));
        row = billList(bills).getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.verifyButton).getVisibility());
        assertEquals("12", text(row, R.id.savedView));
        assertEquals("\u20B9 1250.00", text(row, R.id.amountView));
    }

    @Test
    public void verifiesByTransactionKeyAndShowsTheServersMessageForABillWithoutSale() throws Exception {
        NavigationActivity nav = signInToDrawer();
        BillsFragment bills = tagBill(nav, openBills(nav), 2025, 4, 5, 1, "2992");
        bills = verify(nav, bills, 0);
        assertEquals("Bill not found in the store's sales; please check the bill details", snackbar(nav));
        View row = billList(bills).getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.verifyButton).getVisibility());

        // A bill tagged by its transaction key (at the till) comes without a bill number.
        ArrayList<HashMap<String, String>> rows = field(bills, ArrayList.class);
        // Emptying billno and setting transactionkey in the adapter's own row map, then notifying
        // the adapter, makes the row render as a bill tagged by key without going back to the
        // server.
        rows.get(0).put("billno", "");
        rows.get(0).put("transactionkey", "LKV02-T2002");
        ListView list = billList(bills);
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        row = billList(bills).getChildAt(0);
        assertEquals("Transaction Key:", text(row, R.id.billText));
        assertEquals("LKV02-T2002", text(row, R.id.billValue));
        bills = verify(nav, bills, 0);
        assertEquals("Successfully verified your bill.", snackbar(nav));
        row = billList(bills).getChildAt(0);
        // After verifying by key, the row shows the bill number the server matched instead of the
        // key.
        assertEquals("2002", text(row, R.id.billValue));
        assertEquals("9", text(row, R.id.savedView));
    }
}
