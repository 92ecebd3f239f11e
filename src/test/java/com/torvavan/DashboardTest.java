/*
 * Robolectric tests that sign in as a retailer or a distributor and drive DashboardActivity
 * through the Host helpers. They check which fragment each drawer row and grid tile opens. They
 * also run the recharge, report, payment request, complaint, password and info flows against the
 * stub server in Host.stub. The assertions cover dialogs, toasts, field errors and the stub's
 * stored balances. Some tests post directly to the stub first, to set up rows or balances the
 * screens then show. Several tests point Config.JSON_URL at an unanswered address before a reload,
 * so that reload fails while the screen stays usable.
 */
package com.torvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvavan.Distributor.BalanceTransferFragment;
import com.torvavan.Distributor.ChangeMobileNumber;
import com.torvavan.Distributor.CreateRetailerFragment;
import com.torvavan.Distributor.RefundAmtFragment;
import com.torvavan.Distributor.ReportFragment;
import com.torvavan.Distributor.ResetRetailerSMSFragment;
import com.torvavan.Distributor.ViewReport;
import com.torvavan.Distributor.ViewRetailerFragment;
import com.torvavan.Retailer.ChangePasswordFragment;
import com.torvavan.Retailer.ComplaintFragment;
import com.torvavan.Retailer.PaymentRequestFragment;
import com.torvavan.Retailer.PurchaseReport;
import com.torvavan.Retailer.RechargeDthFragment;
import com.torvavan.Retailer.RechargeFragment;
import com.torvavan.Retailer.RechargeMobileFragment;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 8-18: the dashboard and the screens both member types reach, each from DashboardActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends Host {
    /**
     * RETAILER's account starts at 5000.00, as the balance dialog shows. The recharge tests
     * subtract from that figure.
     */
    static final String RETAILER = "9800000011";
    static final String DISTRIBUTOR = "9800000001";

    /**
     * Holds the signed-in member's stored preferences. rechargeTid reads the token and member id
     * from it, so a test must assign it before calling that helper.
     */
    MySharedPreference pref;

    /**
     * Opens entries 0 to screens.length-1 in order, from the grid when tiles is true or from the
     * drawer menu otherwise. It checks that entry i opens exactly the class at screens[i], so the
     * array must follow the menu's order.
     */
    static void assertOpens(DashboardActivity activity, Class<?>[] screens, boolean tiles) {
        for (int i = 0; i < screens.length; i++) {
            Fragment screen = tiles ? Host.tile(activity, i) : Host.menu(activity, i);
            assertEquals("entry " + i, screens[i], screen.getClass());
            // Back returns to the dashboard. The main looper is then idled through two seconds of
            // delayed work, so the next entry starts from a settled dashboard.
            activity.onBackPressed();
            Host.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
    }

    @Test
    public void retailerDashboardShowsItsGridMenuTickerAndBalance() throws Exception {
        pref = Host.signIn(RETAILER);
        DashboardActivity activity = Host.dashboard();
        assertSame(DashboardRetailer.class, Host.screen(activity).getClass());
        // Ten tiles are the nine screens checked below plus tile 9, which finishes the activity.
        // Eight drawer rows are the seven screens checked plus one entry not opened here.
        assertEquals(10, ((GridView) Host.view(Host.screen(activity), R.id.gridViewDashboard)).getCount());
        assertEquals(8, ((ListView) activity.findViewById(R.id.left_drawer)).getCount());
        assertEquals(pref.getNotice(), ((TextView) activity.findViewById(R.id.textViewScrollText)).getText().toString());
        assertEquals("Sunil Mobiles", DashboardActivity.toolbar.getTitle().toString());

        // The drawer opens without animation, so the toggle's arrow progress is already 1 when
        // read. This shows the toggle follows the drawer's state.
        DashboardActivity.mDrawerLayout.openDrawer(GravityCompat.START, false);
        assertEquals(1f, DashboardActivity.mDrawerToggle.getDrawerArrowDrawable().getProgress(), 0f);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_balance));
        Host.dialog("Hi Sunil Shah, Your Current Balance : 5000.00");

        assertOpens(activity, new Class<?>[]{RechargeFragment.class, ReportFragment.class, PaymentRequestFragment.class,
                ComplaintFragment.class, PurchaseReport.class, AboutFragment.class, ChangePasswordFragment.class}, false);
        // The grid splits recharge into separate mobile and DTH tiles and adds the info screen.
        // The drawer instead has one RechargeFragment row.
        assertOpens(activity, new Class<?>[]{RechargeMobileFragment.class, RechargeDthFragment.class, ReportFragment.class,
                PaymentRequestFragment.class, ComplaintFragment.class, PurchaseReport.class, AboutFragment.class,
                ChangePasswordFragment.class, InfoFragment.class}, true);

        // Menu 5 is About. One back restores the retailer dashboard and its title, and a second
        // back on the dashboard finishes the activity.
        Host.menu(activity, 5);
        activity.onBackPressed();
        assertSame(DashboardRetailer.class, Host.screen(activity).getClass());
        assertEquals("Sunil Mobiles", DashboardActivity.toolbar.getTitle().toString());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // A fresh dashboard is needed because the previous one is already finishing.
        DashboardActivity exit = Host.dashboard();
        Host.tile(exit, 9);
        assertTrue(exit.isFinishing());
    }

    @Test
    public void distributorDashboardOpensEachOfItsScreens() throws Exception {
        Host.signIn(DISTRIBUTOR);
        DashboardActivity activity = Host.dashboard();
        assertSame(DashboardFragment.class, Host.screen(activity).getClass());
        // The distributor's menu and grid differ at entry 1: the menu opens the refund screen,
        // while tile 1 opens recharge.
        assertOpens(activity, new Class<?>[]{BalanceTransferFragment.class, RefundAmtFragment.class, CreateRetailerFragment.class,
                ViewRetailerFragment.class, ReportFragment.class, PaymentRequestFragment.class, ComplaintFragment.class,
                PurchaseReport.class, ChangeMobileNumber.class, ResetRetailerSMSFragment.class, AboutFragment.class,
                ChangePasswordFragment.class}, false);
        assertOpens(activity, new Class<?>[]{BalanceTransferFragment.class, RechargeFragment.class, CreateRetailerFragment.class,
                ViewRetailerFragment.class, ReportFragment.class, PaymentRequestFragment.class, ComplaintFragment.class,
                PurchaseReport.class, ChangeMobileNumber.class, ResetRetailerSMSFragment.class, AboutFragment.class,
                ChangePasswordFragment.class, InfoFragment.class}, true);
        // Menu 12, one past the twelve screens above, finishes the activity.
        Host.menu(activity, 12);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rechargeHoldsMobileAndDthPages() throws Exception {
        Host.signIn(RETAILER);
        Fragment screen = Host.menu(Host.dashboard(), 0);
        ViewPager pages = Host.view(screen, R.id.viewPager);
        assertEquals("Mobile", pages.getAdapter().getPageTitle(0));
        assertEquals("DTH", pages.getAdapter().getPageTitle(1));
        // FragmentPagerAdapter has already created the current page and its neighbour, so both
        // pages exist in the child manager without swiping.
        assertSame(RechargeMobileFragment.class, screen.getChildFragmentManager().getFragments().get(0).getClass());
        assertSame(RechargeDthFragment.class, screen.getChildFragmentManager().getFragments().get(1).getClass());
        // The mobile page's operator spinner holds three operators.
        assertEquals(3, ((Spinner) Host.view(screen.getChildFragmentManager().getFragments().get(0), R.id.spRecharge)).getCount());
    }

    @Test
    public void mobileRechargeDebitsBalanceAndListsIt() throws Exception {
        pref = Host.signIn(RETAILER);
        // Tile 0 opens the mobile recharge screen directly, without the two-page holder.
        Fragment screen = Host.tile(Host.dashboard(), 0);
        Spinner operators = Host.view(screen, R.id.spRecharge);
        assertEquals("Airtel", operators.getItemAtPosition(0));

        type(screen, R.id.etMobile, "9876543210");
        Host.click(screen, R.id.btnOffer);
        // Offer with a 10-digit number shows the plan text in a dialog.
        Host.dialog("28 days, 1.5 GB/day");

        type(screen, R.id.etAmount, "199");
        Host.click(screen, R.id.btnRecharge);
        // The confirm dialog lists operator, number and amount. The stub debits 5000 - 199 = 4801,
        // and the screen also stores the new balance as "4801.00".
        confirm("Operator : Airtel\nMobile : 9876543210\nAmount : 199");
        AlertDialog another = Host.dialog("Recharge of Rs 199 to 9876543210 successful");
        assertEquals(4801, Host.stub.member(RETAILER).balance);
        assertEquals("4801.00", pref.getBalance());

        // "No" reloads the report; when that fails, the rows shown can still be opened.
        Config.JSON_URL = Host.unanswered("json/");
        Host.press(another, DialogInterface.BUTTON_NEGATIVE);
        Host.settle();
        // Row 0 is the 199 recharge just made. It stays listed even though the reload failed.
        tapRow(screen, R.id.listTrans, 0);
        Host.dialog("Cust No :9876543210\r\nAmount :199");
    }

    @Test
    public void mobileRechargeChecksRangeLengthAndBalanceBeforeSending() throws Exception {
        Host.signIn("9800000012");
        Fragment screen = Host.opening(Host.dashboard(), 0);
        type(screen, R.id.etMobile, "9876543210");
        Host.click(screen, R.id.btnOffer);
        // Offer on this account ends in the provider-key toast instead of a plan dialog.
        assertEquals("Service provider key does not matched", ShadowToast.getTextOfLatestToast());
        Host.settle();

        type(screen, R.id.etMobile, "987654321");
        type(screen, R.id.etAmount, "5");
        Host.click(screen, R.id.btnRecharge);
        // Amount 5 is below the minimum of 10, and the 9-digit number is one digit short. Both
        // errors are set in one tap.
        assertEquals("Error minimum Amount 10 and Maximum Amount 5000", error(screen, R.id.etAmount));
        assertEquals("Check Customer No Min10 Digit and Maximum 10 Digit", error(screen, R.id.etMobile));

        type(screen, R.id.etMobile, "9876543210");
        type(screen, R.id.etAmount, "2001");
        Host.click(screen, R.id.btnRecharge);
        // 2001 is above the balance of 2000, so the form refuses it locally. The unchanged stub
        // balance shows nothing was sent.
        assertEquals("insufficient funds to Recharge 2001", error(screen, R.id.etAmount));
        assertEquals(2000, Host.stub.member("9800000012").balance);
    }

    @Test
    public void dthRechargeWithAlternateMobileDebitsBalance() throws Exception {
        Host.signIn(RETAILER);
        Fragment screen = Host.opening(Host.dashboard(), 1);
        fillDthRecharge(screen);
        // The first attempt ends in the provider-key toast. After settling, the spinner has its
        // two DTH operators and the same form goes through.
        assertEquals("Service provider key does not matched", ShadowToast.getTextOfLatestToast());
        Host.settle();

        assertEquals(2, ((Spinner) Host.view(screen, R.id.spRecharge)).getCount());
        fillDthRecharge(screen);
        confirm("Operator : Tata Play\nCustID : 01234567890");
        Host.dialog("Recharge of Rs 350 to 01234567890 successful");
        // 5000 - 350 = 4650 in the stub.
        assertEquals(4650, Host.stub.member(RETAILER).balance);

        // "No" reloads the report; when that fails, the rows shown can still be opened.
        Config.JSON_URL = Host.unanswered("json/");
        fillDthRecharge(screen);
        // The third attempt's confirm dialog is answered with its negative button.
        Host.press(Host.dialog("CustID : 01234567890"), DialogInterface.BUTTON_NEGATIVE);
        Host.settle();
        tapRow(screen, R.id.listTrans, 0);
        Host.dialog("Cust No :01234567890");
    }

    /** Fills the DTH recharge form and presses Done on the amount, as the keyboard does. */
    static void fillDthRecharge(Fragment screen) {
        // Every call enters the same values, so each attempt asks for 350 on customer ID
        // 01234567890.
        type(screen, R.id.etVcNumber, "01234567890");
        type(screen, R.id.etEndUserNumber, "9876543210");
        type(screen, R.id.etAmount, "350");
        ((EditText) Host.view(screen, R.id.etAmount)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
    }

    /** The phone's contacts, holding one number written with a country code and spaces. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The three columns are the ones the screens read: id, number and display name.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone._ID,
                    ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME});
            // Only the ID 7 that pickContact appends to the URI gets a row; any other ID gives an
            // empty cursor. The screens turn "+91 98765 43210" into "9876543210", as the test
            // asserts.
            if ("7".equals(args[0])) cursor.addRow(new Object[]{7, "+91 98765 43210", "Asha"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The host's part: the contact picker returns the person's choice to the screen. */
    static void pickContact(Activity activity) {
        // Permission requests are answered as granted first. Then every other activity the screen
        // started is collected, so the picker is found however the permission step ordered things.
        List<Intent> started = Host.answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) started.add(next);
        Intent picker = null;
        int pickers = 0;
        for (Intent next : started) {
            if (Intent.ACTION_PICK.equals(next.getAction())) {
                picker = next;
                pickers++;
            }
        }
        // Exactly one ACTION_PICK intent must have started, so a screen that opened the picker
        // twice fails here.
        assertEquals("contact pickers opened", 1, pickers);
        // Returns RESULT_OK with the phone URI ending in 7, which the Contacts provider answers
        // with its one row.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "7")));
    }

    @Test
    public void pickedContactFillsTheNumber() throws Exception {
        // Registers the provider under the contacts authority, so the screens' queries reach
        // Contacts instead of the empty default.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Host.signIn(RETAILER);
        DashboardActivity activity = Host.dashboard();
        Fragment mobile = Host.tile(activity, 0);
        Host.click(mobile, R.id.ivContact);
        pickContact(activity);
        assertEquals("9876543210", ((EditText) Host.view(mobile, R.id.etMobile)).getText().toString());

        activity.onBackPressed();
        Fragment dth = Host.tile(activity, 1);
        Host.click(dth, R.id.ivContactID);
        pickContact(activity);
        // On the DTH screen, the ID-side contact button fills the VC number and leaves the
        // end-user number empty.
        assertEquals("9876543210", ((EditText) Host.view(dth, R.id.etVcNumber)).getText().toString());
        assertEquals("", ((EditText) Host.view(dth, R.id.etEndUserNumber)).getText().toString());

        // The person dismisses the permission dialog: the request comes back with no results.
        Host.click(dth, R.id.ivContact);
        // Empty name and result arrays under the platform's permission-result extras stand for a
        // dismissed permission dialog.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[0])
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[0]));
        assertEquals("You have to allow permission.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void transactionReportListsTheRangeAndNoRecordReturns() throws Exception {
        pref = Host.signIn(RETAILER);
        // Posts a 239 recharge with keyword "JO" straight to the stub before the dashboard opens,
        // so the report has exactly one row.
        Host.post("Recharge", "uniqueToken", pref.getUniqueToken(), "MemberID", pref.getMemberId(),
                "Keyword", "JO", "CustomerMobile", "9123456780", "Amount", "239");
        DashboardActivity activity = Host.dashboard();
        // Menu 1 is the report form. btnView replaces it with ViewReport once the request settles.
        Fragment form = Host.menu(activity, 1);
        Host.click(form, R.id.btnView);
        Host.settle();
        Fragment report = Host.screen(activity);
        assertSame(ViewReport.class, report.getClass());
        assertEquals(1, ((ListView) Host.view(report, R.id.gridMember)).getCount());
        tapRow(report, R.id.gridMember, 0);
        Host.press(Host.dialog("Operator :Jio\r\nCust No : 9123456780"), DialogInterface.BUTTON_POSITIVE);
        // Search again, and tap the row shown before the answer is in.
        Host.view(report, R.id.btnSearch).performClick();
        // Row 0 is tapped before the repeated search settles, and it still opens the same row's
        // details.
        tapRow(report, R.id.gridMember, 0);
        Host.dialog("Operator :Jio\r\nCust No : 9123456780");
        Host.settle();

        // A search for "5555" matches nothing. After the "No record found" dialog, the screen goes
        // back to the report form.
        type(report, R.id.etSearch, "5555");
        Host.click(report, R.id.btnSearch);
        Host.dialog("No record found");
        Host.settle();
        assertSame(ReportFragment.class, Host.screen(activity).getClass());
    }

    @Test
    public void paymentRequestShowsBankAndModeAndIsRecorded() throws Exception {
        Host.signIn(RETAILER);
        DashboardActivity activity = Host.dashboard();
        // Tile 3 is the payment request screen. Leaving it returns to the retailer dashboard.
        Host.opening(activity, 3);
        Host.leave(activity);
        assertSame(DashboardRetailer.class, Host.screen(activity).getClass());

        Fragment screen = Host.menu(activity, 2);
        select(screen, R.id.spBank, 1);
        // Bank index 1 shows its account details. Pay mode index 1 switches the reference hint to
        // "UTRL Number".
        assertTrue(((TextView) Host.view(screen, R.id.tvBankDetails)).getText().toString().contains("A/C No    : 50200012345678"));
        select(screen, R.id.spPayMode, 1);
        assertEquals("UTRL Number", ((EditText) Host.view(screen, R.id.etRefNumber)).getHint().toString());

        type(screen, R.id.etAmt, "1500");
        type(screen, R.id.etRefNumber, "UTR778899");
        Host.click(screen, R.id.btnSubmit);
        confirm("Amount: 1500\nRef No: UTR778899\nMode:  Neft");
        Host.dialog("Payment request of Rs 1500 by Neft is pending approval");
        // The stub records the selected bank's name on the first stored request.
        assertEquals("HDFC Bank", Host.stub.paymentRequests().get(0).get("Bank"));
    }

    @Test
    public void paymentRequestRefusesSmallAmountBadOrUsedReference() throws Exception {
        Host.signIn(RETAILER);
        FragmentManager fragments = Host.dashboard().getSupportFragmentManager();
        Fragment screen = PaymentRequestFragment.newInstance();
        // The screen is placed in content_frame directly rather than through a menu. commitNow
        // makes the view exist before the next line.
        fragments.beginTransaction().replace(R.id.content_frame, screen).commitNow();
        Host.settle();
        // The host rebuilds the screen's view, as when it comes back from a back stack.
        fragments.beginTransaction().detach(screen).commitNow();
        fragments.beginTransaction().attach(screen).commitNow();
        Host.settle();
        // After the view is rebuilt by detach and attach, the bank spinner still holds three
        // banks.
        assertEquals(3, ((Spinner) Host.view(screen, R.id.spBank)).getCount());

        select(screen, R.id.spBank, 2);
        type(screen, R.id.etAmt, "999");
        type(screen, R.id.etRefNumber, "UTR1");
        Host.click(screen, R.id.btnSubmit);
        // 999 is below the minimum of 1000, so the dialog's negative button closes it and nothing
        // is sent.
        Host.press(Host.dialog("Minimum Amount 1000 Require for Distributors..."), DialogInterface.BUTTON_NEGATIVE);

        type(screen, R.id.etAmt, "1000");
        // A one-character reference is refused before sending.
        type(screen, R.id.etRefNumber, "U");
        Host.click(screen, R.id.btnSubmit);
        Host.press(Host.dialog("Invalid Ref No"), DialogInterface.BUTTON_NEGATIVE);

        type(screen, R.id.etRefNumber, "UTR1");
        Host.click(screen, R.id.btnSubmit);
        confirm("Ref No: UTR1");
        // The same amount and reference are entered again for a second submission.
        type(screen, R.id.etAmt, "1000");
        type(screen, R.id.etRefNumber, "UTR1");
        Host.click(screen, R.id.btnSubmit);
        confirm("Ref No: UTR1");
        Host.dialog("Reference number UTR1 is already used");
        // Only the first UTR1 request was stored; the stub refused the repeat.
        assertEquals(1, Host.stub.paymentRequests().size());
    }

    /**
     * Posts a recharge as the member in pref, always with end user 9876543210, and returns the
     * digits after "TID " in the answer. For example, an answer of "... TID 42 ..." gives "42". If
     * no TID appears, replaceAll leaves the answer unchanged.
     */
    String rechargeTid(String endpoint, String keyword, String customer, String amount) throws Exception {
        String answer = Host.post(endpoint, "uniqueToken", pref.getUniqueToken(), "MemberID", pref.getMemberId(),
                "Keyword", keyword, "CustomerMobile", customer, "Amount", amount, "EndUser", "9876543210");
        return answer.replaceAll(".*TID (\\d+).*", "$1");
    }

    @Test
    public void dthReversalRegistersAComplaintForADthRechargeOnly() throws Exception {
        pref = Host.signIn(RETAILER);
        String dthTid = rechargeTid("DthRecharge", "DT", "12345678901", "299");
        String mobileTid = rechargeTid("Recharge", "AT", "9876543210", "199");
        // Menu 3 is the DTH reversal screen.
        Fragment screen = Host.menu(Host.dashboard(), 3);
        type(screen, R.id.etTid, mobileTid);
        type(screen, R.id.etRemark, "Not credited");
        Host.click(screen, R.id.btnSubmit);
        // The mobile recharge's TID is refused by the stub. The remark typed here is kept for the
        // next attempt, and only the TID is retyped.
        Host.dialog("TID " + mobileTid + " is not a DTH recharge of this member");

        type(screen, R.id.etTid, dthTid);
        Host.click(screen, R.id.btnSubmit);
        Host.dialog("Complaint for TID " + dthTid + " registered");
        // After registration the success callback clears the TID field.
        assertEquals("", ((EditText) Host.view(screen, R.id.etTid)).getText().toString());
    }

    @Test
    public void purchaseReportListsBalanceReceived() throws Exception {
        String distributorToken = Host.signIn(DISTRIBUTOR).getUniqueToken();
        // The distributor sends 1000 to RETAILER as member 101 before the retailer signs in. The
        // retailer's balance then reads 5000 + 1000 = 6000.00.
        Host.post("BalanceTransfer", "uniqueToken", distributorToken, "MemberID", "101", "Keyword", "TRA",
                "mobile", RETAILER, "Amount", "1000");
        pref = Host.signIn(RETAILER);
        DashboardActivity activity = Host.dashboard();
        Host.opening(activity, 5);
        Host.leave(activity);
        assertSame(DashboardRetailer.class, Host.screen(activity).getClass());

        // Menu 4 is the purchase report. Its single row is the transfer above, showing the
        // sender's mobile and the amount.
        Fragment screen = Host.menu(activity, 4);
        assertEquals(1, ((ListView) Host.view(screen, R.id.gridMember)).getCount());
        tapRow(screen, R.id.gridMember, 0);
        Host.dialog("Subscriber : " + DISTRIBUTOR + "\nAmount : 1000");
        assertEquals("6000.00", pref.getBalance());
    }

    @Test
    public void aboutShowsTheAppsText() throws Exception {
        Host.signIn(RETAILER);
        Fragment screen = Host.menu(Host.dashboard(), 5);
        // The about screen's first child is the text view holding the app's about_text string.
        TextView text = (TextView) ((android.view.ViewGroup) screen.getView()).getChildAt(0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.about_text), text.getText().toString());
        assertEquals("About Us", DashboardActivity.toolbar.getTitle().toString());
    }

    @Test
    public void changePasswordNeedsMatchingNewPasswordsAndTheOldOne() throws Exception {
        Host.signIn(RETAILER);
        Fragment screen = Host.menu(Host.dashboard(), 6);
        type(screen, R.id.etOldPassword, "pass201");
        type(screen, R.id.etNewPassword, "secret9");
        type(screen, R.id.etConfirmPassword, "secret8");
        Host.click(screen, R.id.btnChange);
        // New and confirm passwords differ, so the confirm field gets the error and nothing is
        // sent.
        assertEquals("Password does not match", error(screen, R.id.etConfirmPassword));

        type(screen, R.id.etConfirmPassword, "secret9");
        Host.click(screen, R.id.btnChange);
        Host.dialog("Password changed");
        // The stub now stores secret9 as the password. The old pass201 used next therefore no
        // longer matches.
        assertEquals("secret9", Host.stub.member(RETAILER).password);

        type(screen, R.id.etOldPassword, "pass201");
        type(screen, R.id.etNewPassword, "other1");
        type(screen, R.id.etConfirmPassword, "other1");
        Host.click(screen, R.id.btnChange);
        Host.dialog("Old password does not match");
    }

    @Test
    public void myInfoShowsStoredDetailsAndBalanceFromServer() throws Exception {
        pref = Host.signIn(RETAILER);
        rechargeTid("Recharge", "AT", "9876543210", "199");
        DashboardActivity activity = Host.dashboard();
        Fragment screen = Host.tile(activity, 8);
        // The balance comes from the server after the 199 recharge, 5000 - 199 = 4801.00, followed
        // by the lock amount, which is also stored as "0.00".
        assertEquals("4801.00 -LockAmount-0.00", ((TextView) Host.view(screen, R.id.tvBalance)).getText().toString());
        assertEquals("Sunil Mobiles", ((TextView) Host.view(screen, R.id.tvCmp)).getText().toString());
        assertEquals(RETAILER, ((TextView) Host.view(screen, R.id.tvRegMob)).getText().toString());
        assertEquals("201", ((TextView) Host.view(screen, R.id.tvUserID)).getText().toString());
        assertEquals("0.00", pref.getLockAmount());

        Host.click(screen, R.id.btnupdate);
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.torvavan"),
                shadowOf(activity).getNextStartedActivity().getData());
        // With checkActivities on, an intent that no activity resolves is not started. The second
        // update tap therefore shows the connection toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Host.click(screen, R.id.btnupdate);
        assertEquals("Unable to Connect Try Again...", ShadowToast.getTextOfLatestToast());

        // btnOk returns to the retailer dashboard without finishing the activity.
        Host.click(screen, R.id.btnOk);
        assertSame(DashboardRetailer.class, Host.screen(activity).getClass());
        assertFalse(activity.isFinishing());

        // A server that takes the request and never answers: the timeout's error has no message.
        try (ServerSocket silent = new ServerSocket(0)) {
            // Port 0 lets the system pick a free port. The socket never accepts, so the request
            // gets no reply until the client times out, and the resource block closes the socket
            // afterwards.
            Config.JSON_URL = "http://localhost:" + silent.getLocalPort() + "/json/";
            Host.tile(activity, 8);
            assertEquals("Network Error Occure", ShadowToast.getTextOfLatestToast());
        }
    }
}
