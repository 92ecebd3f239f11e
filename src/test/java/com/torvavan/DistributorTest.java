/*
 * Robolectric tests of the distributor's own screens, each opened from DashboardActivity after
 * signing in as the distributor. They check transfers, refunds, retailer creation, the retailer
 * list, mobile change and PIN reset against the stub server in Host.stub. Assertions cover
 * dialogs, toasts, field text and the stub's stored balances and members. open() signs in and
 * opens a drawer entry by index, storing the activity in dashboard for tests that later move to
 * another screen. Several tests end by making a reload fail and checking that the retailers
 * already shown can still be picked.
 */
package com.torvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvavan.Distributor.BalanceTransferFragment;
import com.torvavan.Distributor.ViewReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import stubs.RechargeServer;

/**
 * Jobs 19-24: the distributor's own screens, each from DashboardActivity as the distributor.
 */
@RunWith(RobolectricTestRunner.class)
public class DistributorTest extends Host {
    /**
     * Two retailers sit under this distributor. OTHER_DISTRIBUTORS_RETAILER belongs to a different
     * distributor.
     */
    static final String DISTRIBUTOR = "9800000001";
    static final String SUNIL = "9800000011";
    static final String ANITA = "9800000012";
    static final String OTHER_DISTRIBUTORS_RETAILER = "9800000021";

    DashboardActivity dashboard;

    /**
     * Signs in as DISTRIBUTOR and opens the given menu entry. It sets dashboard, which later
     * Host.screen calls need.
     */
    Fragment open(int menuEntry) throws Exception {
        Host.signIn(DISTRIBUTOR);
        dashboard = Host.dashboard();
        return Host.menu(dashboard, menuEntry);
    }

    static String text(Fragment screen, int id) {
        return ((EditText) Host.view(screen, id)).getText().toString();
    }

    /**
     * Reads the stub's stored balance, so it shows what the server holds rather than what a screen
     * displays.
     */
    static long balance(String mobile) {
        return Host.stub.member(mobile).balance;
    }

    @Test
    public void balanceTransferMovesBalanceToTheChosenRetailer() throws Exception {
        Fragment screen = open(0);
        Spinner retailers = Host.view(screen, R.id.spRetailor);
        // The spinner lists only this distributor's two retailers. The first one is preselected,
        // which fills etMobile and shows the details layout.
        assertEquals(2, retailers.getCount());
        assertEquals(SUNIL, text(screen, R.id.etMobile));
        assertEquals(View.VISIBLE, Host.view(screen, R.id.linear).getVisibility());

        type(screen, R.id.etAmt, "1000");
        Host.click(screen, R.id.btnTrans);
        confirm("Number : " + SUNIL + "\nAmount : 1000");
        Host.dialog("Transferred to Sunil Mobiles: Rs 1000");
        // 1000 moves from 100000 to 99000 for the distributor and from 5000 to 6000 for the
        // retailer. The transfer list then shows one row.
        assertEquals(99000, balance(DISTRIBUTOR));
        assertEquals(6000, balance(SUNIL));
        assertEquals(1, ((ListView) Host.view(screen, R.id.listViewTransfer)).getCount());
    }

    @Test
    public void searchRetailerSuggestsTheRetailersAndPickingOneFillsIt() throws Exception {
        Fragment screen = open(0);
        AutoCompleteTextView search = Host.view(screen, R.id.actvBalTrans);
        search.setText("Ani");
        // Suggestions arrive asynchronously, so the test waits until "Ani" matches exactly one
        // retailer.
        Host.waitFor("the suggestions", () -> search.getAdapter().getCount() == 1);
        // The host's part: Robolectric's windows never report visible, so the list is shown here.
        search.showDropDown();
        Host.tapItem(ShadowListPopupWindow.getLatestListPopupWindow().getListView(), 0);
        // Picking the suggestion puts the company name in the field, that retailer's mobile in
        // etMobile and the owner name in tvShop.
        assertEquals("Anita Telecom", search.getText().toString());
        assertEquals(ANITA, text(screen, R.id.etMobile));
        assertEquals("Anita Rao", ((TextView) Host.view(screen, R.id.tvShop)).getText().toString());
    }

    @Test
    public void balanceTransferRefusesUnder500OverBalanceOrAnotherDistributorsRetailer() throws Exception {
        Fragment screen = open(0);
        type(screen, R.id.etAmt, "499");
        Host.click(screen, R.id.btnTrans);
        // 499 is below the 500 minimum. 100001 is above the 100000 balance, which the toast prints
        // as 100000.0.
        assertEquals("Minimum Amount Should be 500", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.etAmt, "100001");
        Host.click(screen, R.id.btnTrans);
        assertEquals("Balance is not enough, Current balance is 100000.0", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.etMobile, OTHER_DISTRIBUTORS_RETAILER);
        type(screen, R.id.etAmt, "500");
        Host.click(screen, R.id.btnTrans);
        confirm("Number : " + OTHER_DISTRIBUTORS_RETAILER);
        Host.dialog("No retailer with mobile " + OTHER_DISTRIBUTORS_RETAILER + " under this distributor");
        // The stub refused the transfer, so both balances stay as they were: 3000 and 100000.
        assertEquals(3000, balance(OTHER_DISTRIBUTORS_RETAILER));
        assertEquals(100000, balance(DISTRIBUTOR));

        // Go reloads the retailers; when that fails, the retailers shown can still be picked.
        Config.JSON_URL = Host.unanswered("json/");
        Host.click(screen, R.id.btnGo);
        Host.settle();
        // Index 1 is still the second retailer from the first load.
        select(screen, R.id.spRetailor, 1);
        assertEquals(ANITA, text(screen, R.id.etMobile));
    }

    @Test
    public void refundTakesBalanceBackUpToTheRetailersBalance() throws Exception {
        Fragment screen = open(1);
        type(screen, R.id.etMobile, ANITA);
        type(screen, R.id.etAmt, "2001");
        Host.click(screen, R.id.btnRefund);
        confirm("Refund from : " + ANITA + "\nAmount : 2001");
        // 2001 is more than the retailer's 2000.00, so the stub refuses the refund.
        Host.dialog("Insufficient balance of Anita Telecom: 2000.00");

        type(screen, R.id.etAmt, "500");
        Host.click(screen, R.id.btnRefund);
        confirm("Amount : 500");
        Host.dialog("Refunded from Anita Telecom: Rs 500");
        assertEquals(1500, balance(ANITA));
        // 500 moves back: the retailer goes from 2000 to 1500 and the distributor from 100000 to
        // 100500. The mobile field is cleared afterwards.
        assertEquals(100500, balance(DISTRIBUTOR));
        assertEquals("", text(screen, R.id.etMobile));
    }

    @Test
    public void createdRetailerExistsWithNoBalanceAndAUsedMobileIsRefused() throws Exception {
        Fragment screen = open(2);
        type(screen, R.id.etName, "Vijay Patil");
        type(screen, R.id.etCompany, "Vijay Recharge Point");
        type(screen, R.id.etMobile, "9800000031");
        Host.click(screen, R.id.btnCreate);
        Host.dialog("Retailer Vijay Recharge Point created");
        RechargeServer.Member created = Host.stub.member("9800000031");
        assertEquals(0, created.balance);
        // The new retailer's parent is member 101, the distributor's id.
        assertEquals(Integer.valueOf(101), created.parentId);

        type(screen, R.id.etName, "Someone");
        type(screen, R.id.etCompany, "Some Shop");
        type(screen, R.id.etMobile, SUNIL);
        Host.click(screen, R.id.btnCreate);
        Host.dialog("Mobile " + SUNIL + " is already registered");
    }

    @Test
    public void viewRetailerSearchesAndOpensTransferOrReportForThePick() throws Exception {
        Host.signIn(ANITA);
        MySharedPreference anita = new MySharedPreference(RuntimeEnvironment.getApplication());
        // A 99 recharge by the retailer's member 202 gives her report exactly one row.
        Host.post("Recharge", "uniqueToken", anita.getUniqueToken(), "MemberID", "202",
                "Keyword", "VI", "CustomerMobile", "9988776655", "Amount", "99");
        Fragment screen = open(3);
        assertEquals(2, ((ListView) Host.view(screen, R.id.listRetailer)).getCount());
        // A lowercase query still finds one of the two retailers.
        type(screen, R.id.etSearch, "anita");
        Host.click(screen, R.id.btnSearch);
        Host.settle();
        assertEquals(1, ((ListView) Host.view(screen, R.id.listRetailer)).getCount());

        tapRow(screen, R.id.listRetailer, 0);
        // The negative button leads to the report form for the picked retailer, and btnView then
        // lists that one recharge.
        Host.press(Host.dialog("Mobile : " + ANITA), DialogInterface.BUTTON_NEGATIVE);
        Host.click(Host.screen(dashboard), R.id.btnView);
        Host.settle();
        Fragment report = Host.screen(dashboard);
        assertSame(ViewReport.class, report.getClass());
        assertEquals(1, ((ListView) Host.view(report, R.id.gridMember)).getCount());

        screen = Host.menu(dashboard, 3);
        // The list is reloaded in full, so index 1 is the same retailer again. The positive button
        // opens the transfer screen with her mobile filled in.
        tapRow(screen, R.id.listRetailer, 1);
        Host.press(Host.dialog("Mobile : " + ANITA), DialogInterface.BUTTON_POSITIVE);
        Host.settle();
        Fragment transfer = Host.screen(dashboard);
        assertSame(BalanceTransferFragment.class, transfer.getClass());
        assertEquals(ANITA, text(transfer, R.id.etMobile));
    }

    @Test
    public void changedMobileReplacesTheOldOneUnlessItIsUsed() throws Exception {
        Fragment screen = open(8);
        type(screen, R.id.etOldMobile, ANITA);
        type(screen, R.id.etNewMobile, SUNIL);
        Host.click(screen, R.id.btnChange);
        confirm("Old Mobile : " + ANITA + "\nNew Mobile : " + SUNIL);
        // A new mobile that is already registered is refused.
        Host.dialog("Mobile " + SUNIL + " is already registered");

        type(screen, R.id.etNewMobile, "9800000013");
        Host.click(screen, R.id.btnChange);
        confirm("New Mobile : 9800000013");
        Host.dialog("Mobile of Anita Telecom changed to 9800000013");
        // The old mobile no longer finds a member, and member 202 is now stored under the new
        // mobile.
        assertNull(Host.stub.member(ANITA));
        assertEquals(202, Host.stub.member("9800000013").id);
    }

    @Test
    public void pinResetReachesTheRetailersSms() throws Exception {
        Host.signIn(DISTRIBUTOR);
        dashboard = Host.dashboard();
        // Tile 9 is the PIN reset screen. Leaving it returns to the distributor dashboard.
        Host.opening(dashboard, 9);
        Host.leave(dashboard);
        assertSame(DashboardFragment.class, Host.screen(dashboard).getClass());

        Fragment screen = Host.menu(dashboard, 9);
        select(screen, R.id.spRetailor, 1);
        assertEquals(ANITA, text(screen, R.id.etMobile));
        Host.click(screen, R.id.btnReset);
        confirm("Confirm PIN Reset : " + ANITA);
        Host.dialog("New PIN sent to " + ANITA);
        String sms = RechargeServer.lastSms.get(ANITA);
        // The stub's last SMS to that retailer carries the new PIN, which the stub also stores as
        // her password.
        assertTrue(sms.contains("Your new PIN is " + Host.stub.member(ANITA).password));

        // Go reloads the retailers; when that fails, the retailers shown can still be picked.
        Config.JSON_URL = Host.unanswered("json/");
        Host.click(screen, R.id.btnGo);
        Host.settle();
        // Index 0 still picks the first retailer from the earlier load.
        select(screen, R.id.spRetailor, 0);
        assertEquals(SUNIL, text(screen, R.id.etMobile));
    }
}
