package com.torvavan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.RechargeServer;

/**
 * The host's part in the tests: the stub server on this machine with Config pointing at it, a
 * main looper that is idled while Volley's answers come in, and a member signed in before a test
 * starts at the dashboard.
 */
public class Host {
    static RechargeServer stub;

    static void startStub() throws Exception {
        stub = new RechargeServer(0);
        String base = "http://localhost:" + stub.port() + "/";
        Config.JSON_URL = base + "json/";
        Config.BASE_URL = base + "base/";
        Config.NEW_URL = base + "new/";
        Config.TEMP_URL = base + "temp/";
    }

    static void stopStub() {
        stub.stop();
    }

    /** Idles the main looper until the condition holds, as the app waits for the server. */
    static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("Timed out waiting for " + what);
    }

    /** The shown message dialog (not a progress dialog) whose message contains the text. */
    static AlertDialog dialog(String text) {
        AlertDialog[] found = new AlertDialog[1];
        waitFor("a dialog saying " + text, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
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
        return sms.substring(sms.indexOf(": ") + 2).split(" ")[0];
    }

    /**
     * Signs the member in through the app: its OTP is asked for at the stub, typed into
     * OtpActivity and submitted; then a PIN is saved as PinActivity saves it.
     */
    static MySharedPreference signIn(String mobile) throws Exception {
        post("SendOTP", "MobileNo", mobile);
        OtpActivity activity = Robolectric.buildActivity(OtpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OtpActivity.class).putExtra("mobile", mobile)).setup().get();
        OtpActivity.etOtp.setText(otp(mobile));
        OtpActivity.btnSubmit.performClick();
        waitFor("the member page", () -> activity.isFinishing());
        MySharedPreference pref = new MySharedPreference(RuntimeEnvironment.getApplication());
        pref.savePin("1234");
        return pref;
    }

    static String post(String endpoint, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(Config.JSON_URL + endpoint).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
