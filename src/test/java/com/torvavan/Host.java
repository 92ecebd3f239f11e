package com.torvavan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.RechargeServer;

/**
 * The host's part in the tests: the stub server on this machine with Config pointing at it, a
 * main looper that is idled while Volley's answers come in, and a member signed in before a test
 * starts at the dashboard.
 */
public abstract class Host {
    /**
     * Static so the static helpers can reach it. A new server replaces it before every test.
     */
    static RechargeServer stub;

    @Before
    public void startStub() throws Exception {
        // Port 0 lets the system pick a free port, so runs never clash over a fixed one. port()
        // reports the port it chose.
        stub = new RechargeServer(0);
        String base = "http://localhost:" + stub.port() + "/";
        // Config's URLs are static and outlive a test, so every test resets all four here to paths
        // on one stub. A test that needs a dead URL overwrites one after this runs.
        Config.JSON_URL = base + "json/";
        Config.BASE_URL = base + "base/";
        Config.NEW_URL = base + "new/";
        Config.TEMP_URL = base + "temp/";
    }

    @After
    public void stopStub() {
        // Settle before stopping so answers still outstanding are delivered while the server is
        // up.
        settle();
        stub.stop();
    }

    /** Idles the main looper until the condition holds, as the app waits for the server. */
    static void waitFor(String what, BooleanSupplier condition) {
        // Twenty seconds in all; on timeout the failure names what was awaited.
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            // Idle before each check: answers reach the app as messages posted to the main looper,
            // so the condition cannot change until the looper runs.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                // The short pause gives network threads time between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("Timed out waiting for " + what);
    }

    /** Waits until every progress dialog is dismissed, that is until every answer is in. */
    static void settle() {
        waitFor("the server's answers", () -> {
            // This also holds when no progress dialog was ever shown, so a passing settle does not
            // prove a request was made.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof ProgressDialog && d.isShowing()) return false;
            }
            return true;
        });
    }

    /** The member's dashboard, as PinActivity opens it. */
    static DashboardActivity dashboard() {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        settle();
        return activity;
    }

    /** The screen in the dashboard's content frame. */
    static Fragment screen(DashboardActivity activity) {
        // Idling first lets pending fragment transactions commit before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps a drawer entry and waits for the screen it opens to load. */
    static Fragment menu(DashboardActivity activity, int position) {
        tapItem(activity.findViewById(R.id.left_drawer), position);
        settle();
        return screen(activity);
    }

    /** Taps a tile of the start grid and waits for the screen it opens to load. */
    static Fragment tile(DashboardActivity activity, int position) {
        Fragment screen = opening(activity, position);
        settle();
        return screen;
    }

    /** Taps a tile of the start grid: its screen opens, and the server's answers are not in yet. */
    static Fragment opening(DashboardActivity activity, int position) {
        tapItem(view(screen(activity), R.id.gridViewDashboard), position);
        // This commits the fragment swap without idling the looper, so answers posted there stay
        // undelivered. That is the state opening() promises.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Leaves the screen before the server answers, as a person would: the wait is cancelled, then
     * back goes to the grid. Then the answers come in.
     */
    static void leave(DashboardActivity activity) {
        // Cancel, not dismiss, so the dialogs' cancel listeners run as they would on a person's
        // back press.
        for (Dialog d : ShadowDialog.getShownDialogs()) d.cancel();
        activity.onBackPressed();
        activity.getSupportFragmentManager().executePendingTransactions();
        // The late answers now reach a screen that is no longer shown.
        settle();
    }

    /**
     * The generic return type lets callers assign to any View type; a wrong type fails with
     * ClassCastException at the call site.
     */
    static <T extends View> T view(Fragment screen, int id) {
        return screen.getView().findViewById(id);
    }

    static void click(Fragment screen, int id) {
        view(screen, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a dialog's button as a person would. */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The host's part in a permission request: drains the intents the activity started and
     * answers each permission request among them as a person would in the platform's dialog.
     * Returns the other intents; those the answers start are left for the caller.
     */
    static List<Intent> answerPermissions(Activity activity, int result) {
        List<Intent> requests = new ArrayList<>(), others = new ArrayList<>();
        // Each call removes the intent it returns, so this loop drains the queue. Later calls see
        // only intents started after this one.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()) ? requests : others).add(next);
        }
        for (Intent request : requests) {
            String[] asked = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            if (result == PackageManager.PERMISSION_GRANTED) {
                // Grant before delivering the result, so permission checks agree with the result
                // the activity reads.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            }
            // Every asked permission gets the same answer; a mix of grants and denials cannot be
            // given here.
            int[] results = new int[asked.length];
            Arrays.fill(results, result);
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        }
        return others;
    }

    /** The shown message dialog (not a progress dialog) whose message contains the text. */
    static AlertDialog dialog(String text) {
        // A one-slot array, because the lambda cannot assign a local variable.
        AlertDialog[] found = new AlertDialog[1];
        waitFor("a dialog saying " + text, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // ProgressDialog extends AlertDialog, so it is excluded explicitly.
                if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
                        && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(text)) {
                    found[0] = (AlertDialog) d;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The OTP in the last SMS the stub's gateway sent to the mobile. */
    static String otp(String mobile) {
        String sms = RechargeServer.lastSms.get(mobile);
        // Takes the first word after the first ": ", so "...: 482913 ..." gives "482913". A mobile
        // with no SMS sent throws NullPointerException.
        return sms.substring(sms.indexOf(": ") + 2).split(" ")[0];
    }

    /**
     * Signs the member in through the app: its OTP is asked for at the stub, typed into
     * OtpActivity and submitted; then a PIN is saved as PinActivity saves it.
     */
    static MySharedPreference signIn(String mobile) throws Exception {
        OtpActivity activity = otpScreen(mobile);
        OtpActivity.etOtp.setText(otp(mobile));
        OtpActivity.btnSubmit.performClick();
        // The OTP screen finishes only once the server accepts the OTP.
        waitFor("the member page", () -> activity.isFinishing());
        MySharedPreference pref = new MySharedPreference(RuntimeEnvironment.getApplication());
        // The PIN is stored directly, so helpers that start at the dashboard skip PinActivity.
        pref.savePin("1234");
        return pref;
    }

    /** OtpActivity as LoginActivity opens it, once the stub has sent the OTP. */
    static OtpActivity otpScreen(String mobile) throws Exception {
        // The OTP is requested first, so lastSms holds it before the screen opens.
        post("SendOTP", "MobileNo", mobile);
        return Robolectric.buildActivity(OtpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OtpActivity.class).putExtra("mobile", mobile)).setup().get();
    }

    static void type(Fragment screen, int id, String text) {
        ((EditText) view(screen, id)).setText(text);
    }

    static String error(Fragment screen, int id) {
        CharSequence error = ((EditText) view(screen, id)).getError();
        return error == null ? null : error.toString();
    }

    /** Confirms the screen's "Make Decision" dialog and waits for the server's answer. */
    static void confirm(String summary) {
        press(dialog(summary), DialogInterface.BUTTON_POSITIVE);
        settle();
    }

    static void select(Fragment screen, int spinner, int position) {
        ((Spinner) view(screen, spinner)).setSelection(position);
        settle();
    }

    static void tapRow(Fragment screen, int list, int position) {
        tapItem(view(screen, list), position);
    }

    /** Taps an item of a list, grid or dropdown as a person would. */
    static void tapItem(AdapterView<?> list, int position) {
        // A null convertView makes the adapter build a fresh row. The position doubles as the item
        // id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** A URL on this machine at a port that nothing listens on. */
    static String unanswered(String path) throws Exception {
        // The socket is closed on return, so nothing listens on the port it had.
        try (ServerSocket free = new ServerSocket(0)) {
            return "http://localhost:" + free.getLocalPort() + "/" + path;
        }
    }

    static String post(String endpoint, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        // Fields come as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        // Only values are URL-encoded.
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        }
        // Reads Config.JSON_URL at call time, so any test change to it applies.
        HttpURLConnection connection = (HttpURLConnection) new URL(Config.JSON_URL + endpoint).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // An error status makes getInputStream throw IOException.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
