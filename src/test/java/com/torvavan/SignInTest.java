/*
 * Drives the sign-in path against the stub server that Host starts: each test builds an activity
 * with Robolectric, types into its fields or answers its permission requests, waits with
 * Host.waitFor until the activity finishes or the expected toast shows, and then checks which
 * screen it started and what MySharedPreference now holds. started() reads and consumes the
 * activity's queue of started intents, so each call sees only intents started after the previous
 * call. The SMS test builds a real SMS-DELIVER PDU from the stub's last message text, so the app
 * parses the same OTP that Host.otp extracts.
 */
package com.torvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Telephony;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.RechargeServer;

/**
 * Jobs 1-7: launch and routing, unique code, login, OTP typed and from SMS, member info page, PIN.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends Host {
    /**
     * The launch test uses containsAll, so MainActivity may ask for more permissions than these
     * six, but not fewer.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECEIVE_SMS};
    /**
     * A mobile number the stub treats as registered; the OTP and info page tests expect it to
     * resolve to member 201, a retailer with a 5000.00 balance.
     */
    static final String RETAILER = "9800000011";

    MySharedPreference pref;

    @Before
    public void storedState() {
        pref = new MySharedPreference(RuntimeEnvironment.getApplication());
    }

    /** The host's part: a person taps Allow for every permission MainActivity asks for. */
    static void allow(MainActivity activity) {
        // With PERMISSION_GRANTED, answerPermissions also grants the permissions in the shadow
        // application, so later permission checks by the app see them as granted.
        Host.answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
    }

    /** The screen the activity opened; the permission request's own intent names none. */
    static String started(Activity activity) {
        // Each getNextStartedActivity call removes an intent from the queue; the permission
        // request's intent has no component and is skipped, and the first named screen's short
        // name, such as ".LoginActivity", is returned.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) return next.getComponent().getShortClassName();
        }
        // Null means the activity started no screen since the last drain.
        return null;
    }

    static MainActivity launchAndAllow() {
        // setup() runs create, start and resume, which is where MainActivity asks for its
        // permissions.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        allow(activity);
        return activity;
    }

    @Test
    public void launchRoutesByWhatIsStored() {
        // One preference object is reused through four launches, each reading what the steps
        // before it stored: nothing stored opens LoginActivity, a mobile alone opens PinActivity,
        // a mobile and PIN without a token keep MainActivity open for the unique code, and adding
        // a token opens PinActivity again.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(PERMISSIONS)));
        allow(activity);
        assertEquals(".LoginActivity", started(activity));

        pref.setMobile(RETAILER);
        assertEquals(".PinActivity", started(launchAndAllow()));

        pref.savePin("1234");
        MainActivity stays = launchAndAllow();
        assertNull(started(stays));
        assertFalse(stays.isFinishing());

        pref.setUniqueToken("token");
        assertEquals(".PinActivity", started(launchAndAllow()));
    }

    @Test
    public void deniedPermissionsRetryAsksAgainAndExitCloses() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Denying grants nothing and fills every result with PERMISSION_DENIED, which makes
        // MainActivity show its message dialog.
        Host.answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You have to accept all Permissions to continue this app", shadowOf(dialog).getMessage());
        // The negative button is the retry; it sends a second permission request, which the next
        // answerPermissions drains and denies.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Host.answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        assertNull(started(activity));
        // The positive button is the exit; after the looper idles, the activity is finishing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** Mobile and PIN stored, no token: MainActivity stays open for the unique code. */
    MainActivity uniqueCodeScreen(String code) {
        pref.setMobile(RETAILER);
        pref.savePin("1234");
        // Mobile and PIN are stored before launch so that routing keeps MainActivity, rather than
        // another screen, in front.
        MainActivity activity = launchAndAllow();
        ((TextView) activity.findViewById(R.id.etUniqueCode)).setText(code);
        activity.findViewById(R.id.btnNext).performClick();
        return activity;
    }

    @Test
    public void knownUniqueCodeStoresServerAndOpensLogin() {
        // Read before the request, because the app may assign Config.JSON_URL; the assertions
        // check that the chosen server is stored and that Config still holds it.
        String stubUrl = Config.JSON_URL;
        MainActivity activity = uniqueCodeScreen("MLR123");
        Host.waitFor("the login screen", activity::isFinishing);
        assertEquals(".LoginActivity", started(activity));
        assertEquals(stubUrl, pref.getServerUrl());
        assertEquals(stubUrl, Config.JSON_URL);
        assertEquals(stubUrl + "logo.png", pref.getLogoUrl());
        assertEquals("MLR123", pref.getuniqueCode());
    }

    @Test
    public void uniqueCodeFallsBackToTheNextUrlWhenOneDoesNotAnswer() throws Exception {
        // unanswered closes its socket before returning, so a connection to this URL is refused
        // and the app has to move on; the test expects BASE_URL to be the server it stores.
        Config.JSON_URL = unanswered("json/");
        MainActivity activity = uniqueCodeScreen("MLR123");
        Host.waitFor("the login screen", activity::isFinishing);
        assertEquals(Config.BASE_URL, pref.getServerUrl());
    }

    @Test
    public void unknownOrShortUniqueCodeIsRefused() {
        // Three characters fail the length check in the app, so the error appears with no request
        // to the stub.
        MainActivity activity = uniqueCodeScreen("ABC");
        assertEquals("Enter 6 characters", ((TextView) activity.findViewById(R.id.etUniqueCode)).getError().toString());

        ((TextView) activity.findViewById(R.id.etUniqueCode)).setText("ZZZ999");
        activity.findViewById(R.id.btnNext).performClick();
        // The stub rejects ZZZ999; the app shows the server's text as a toast and then marks the
        // field, which is why the wait is on the toast before the error is read.
        Host.waitFor("the server's message", () -> "Invalid unique code".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Invalid input", ((TextView) activity.findViewById(R.id.etUniqueCode)).getError().toString());
        assertNull(started(activity));
    }

    LoginActivity login(String mobile) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.etMobile)).setText(mobile);
        activity.findViewById(R.id.btnLogin).performClick();
        return activity;
    }

    @Test
    public void loginSendsOtpAndOpensOtpScreen() {
        LoginActivity activity = login(RETAILER);
        Host.waitFor("the OTP screen", activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OtpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(RETAILER, next.getStringExtra("mobile"));
        assertNotNull(RechargeServer.lastSms.get(RETAILER));
    }

    @Test
    public void loginTriesTheUniqueCodesServerFirst() throws Exception {
        // BASE_URL refuses connections, so getting to the OTP screen with no toast and with
        // JSON_URL unchanged shows that login reached the stub through JSON_URL.
        Config.BASE_URL = unanswered("base/");
        String chosen = Config.JSON_URL;
        LoginActivity activity = login(RETAILER);
        Host.waitFor("the OTP screen", activity::isFinishing);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(chosen, Config.JSON_URL);
    }

    @Test
    public void unregisteredNumberGetsTheServersMessage() {
        // The stub does not know this number; the toast text is the server's message, and no OTP
        // screen is started.
        LoginActivity activity = login("9123456789");
        Host.waitFor("the server's message",
                () -> "Mobile number 9123456789 is not registered".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(started(activity));
    }

    @Test
    public void typedOtpStoresTheMemberAndOpensInfoPage() throws Exception {
        // otpScreen posts SendOTP straight to the stub, so lastSms holds the code before the
        // activity opens; etOtp and btnSubmit are static fields on OtpActivity.
        OtpActivity activity = otpScreen(RETAILER);
        OtpActivity.etOtp.setText(Host.otp(RETAILER));
        OtpActivity.btnSubmit.performClick();
        Host.waitFor("the member page", activity::isFinishing);
        assertEquals(".InfoPageActivity", started(activity));
        assertEquals("201", pref.getMemberId());
        assertFalse(pref.getUniqueToken().isEmpty());
        assertEquals(RETAILER, pref.getMobile());
        assertEquals("Sunil Shah", pref.getMemberName());
        assertEquals("Sunil Mobiles", pref.getCompanyName());
        assertEquals("Retailer", pref.getMemberType());
        assertEquals("Retailer", pref.getPref(MySharedPreference.USER_CHOOSE));
        assertEquals("5000.00", pref.getBalance());
        assertFalse(pref.getNotice().isEmpty());
    }

    @Test
    public void wrongOtpGetsTheServersMessage() throws Exception {
        OtpActivity activity = otpScreen(RETAILER);
        // This picks a code that always differs from the real one: 111111 if the sent OTP happens
        // to be 000000, otherwise 000000.
        String wrong = Host.otp(RETAILER).equals("000000") ? "111111" : "000000";
        OtpActivity.etOtp.setText(wrong);
        OtpActivity.btnSubmit.performClick();
        Host.waitFor("the server's message", () -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(started(activity));
        // A refused OTP must leave no token stored, so a later launch cannot route as if the
        // member were signed in.
        assertFalse(pref.checkSharedPrefs("uniqueToken"));
    }

    @Test
    public void otpArrivingBySmsIsFilledAndSubmitted() throws Exception {
        OtpActivity activity = otpScreen(RETAILER);
        // The "pdus" extra holds an array of PDU byte arrays, as in the platform's SMS-received
        // broadcast; the sender number can be any number.
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{deliverPdu("919812345678", RechargeServer.lastSms.get(RETAILER))});
        // The host's part: the phone's telephony service, which holds BROADCAST_SMS, delivers it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BROADCAST_SMS);
        // The app's receiver gets the broadcast; the test expects it to fill etOtp and submit
        // without a tap.
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        Host.waitFor("the member page", activity::isFinishing);
        assertEquals(Host.otp(RETAILER), OtpActivity.etOtp.getText().toString());
        assertEquals(".InfoPageActivity", started(activity));
        assertEquals("201", pref.getMemberId());
    }

    /** An SMS-DELIVER PDU (3GPP TS 23.040) with the text in the GSM 7-bit default alphabet. */
    static byte[] deliverPdu(String sender, String text) {
        // The address length byte counts digits, not bytes; the digits follow as swapped nibble
        // pairs, so "91" becomes 0x19, and an odd last digit gets 0xF in its high nibble.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                      // no service centre address
        pdu.write(0x04);                      // SMS-DELIVER, no more messages
        pdu.write(sender.length());           // sender's digits
        pdu.write(0x91);                      // international number
        for (int i = 0; i < sender.length(); i += 2) {
            int high = i + 1 < sender.length() ? sender.charAt(i + 1) - '0' : 0xF;
            pdu.write(high << 4 | (sender.charAt(i) - '0'));
        }
        pdu.write(0x00);                      // protocol identifier
        pdu.write(0x00);                      // GSM 7-bit
        // The seven semi-octet service-centre timestamp field that SMS-DELIVER requires, written
        // as fixed bytes.
        byte[] timestamp = {0x62, 0x21, 0x21, 0x01, 0x00, 0x00, 0x00};
        pdu.write(timestamp, 0, timestamp.length);
        // With 7-bit coding the length counts characters (septets), not the packed bytes that
        // follow.
        pdu.write(text.length());
        byte[] body = pack(text);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    /**
     * Packs 7-bit values least significant bit first. For "AB": 'A' (0x41) sets acc to 0x41 with
     * bits 7; 'B' (0x42) shifted by 7 makes acc 0x2141 with bits 14, so 0x41 is written, leaving
     * 0x21 with bits 6, which the final step writes. Only the low seven bits of each char are
     * kept; for letters, digits and space these equal their GSM codes.
     */
    static byte[] pack(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int bits = 0, acc = 0;
        for (char c : text.toCharArray()) {
            acc |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(acc & 0xFF);
                acc >>= 8;
                bits -= 8;
            }
        }
        // Up to seven bits can remain after the loop and go out as one last, partly filled byte.
        if (bits > 0) out.write(acc);
        return out.toByteArray();
    }

    @Test
    public void infoPageShowsTheMemberAndOkOpensPin() throws Exception {
        // signIn leaves the member's data and a PIN in preferences, which InfoPageActivity reads
        // when it is built.
        Host.signIn(RETAILER);
        InfoPageActivity activity = Robolectric.buildActivity(InfoPageActivity.class).setup().get();
        assertEquals("Sunil Mobiles", ((TextView) activity.findViewById(R.id.tvCmp)).getText().toString());
        assertEquals("Sunil Shah", ((TextView) activity.findViewById(R.id.tvPerson)).getText().toString());
        assertEquals("5000.00", ((TextView) activity.findViewById(R.id.tvBalance)).getText().toString());
        assertEquals("Retailer", ((TextView) activity.findViewById(R.id.tvTypeTitle)).getText().toString());
        activity.findViewById(R.id.btnOk).performClick();
        assertEquals(".PinActivity", started(activity));
        assertTrue(activity.isFinishing());
    }

    PinActivity pin(String pin, String confirm) {
        // With no stored PIN, PinActivity takes a new PIN and its confirmation; once a PIN is
        // stored it checks the entry against it and the confirmation field is left empty.
        PinActivity activity = Robolectric.buildActivity(PinActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.etPin)).setText(pin);
        ((TextView) activity.findViewById(R.id.etConfirmPin)).setText(confirm);
        activity.findViewById(R.id.btnSubmit).performClick();
        return activity;
    }

    @Test
    public void newPinIsSavedThenTheRightPinOpensDashboard() {
        // The first call saves 4321 because nothing is stored; the second enters the same PIN with
        // an empty confirmation and still reaches the dashboard.
        assertEquals(".DashboardActivity", started(pin("4321", "4321")));
        assertEquals("4321", pref.getPin());
        assertEquals(".DashboardActivity", started(pin("4321", "")));
    }

    @Test
    public void wrongPinOrDifferingNewPinsAreRefused() {
        // A differing confirmation puts the error on the confirmation field, and nothing is saved,
        // so getPin stays null.
        PinActivity differ = pin("4321", "4322");
        assertEquals("PIN does not match", ((TextView) differ.findViewById(R.id.etConfirmPin)).getError().toString());
        assertNull(started(differ));
        assertNull(pref.getPin());

        pref.savePin("4321");
        // With 4321 stored, entering 1111 puts the error on the PIN field and opens no screen.
        PinActivity wrong = pin("1111", "");
        assertEquals("Wrong PIN", ((TextView) wrong.findViewById(R.id.etPin)).getError().toString());
        assertNull(started(wrong));
    }
}
