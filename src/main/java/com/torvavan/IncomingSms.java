/*
 * Receives incoming SMS broadcasts and pulls a one-time code out of each message body. When the
 * text contains the mobile number held by OtpActivity, it writes the code into that screen's input
 * field. It then submits the form if MyValidator.isSix accepts the field. The body and code are
 * kept in static fields that other code can read.
 */
package com.torvavan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

public class IncomingSms extends BroadcastReceiver {

    final SmsManager sms = SmsManager.getDefault();
    /**
     * Hold the body and extracted code of the most recently processed PDU; each PDU overwrites
     * them.
     */
    public static String message,otp;


    public void onReceive(Context context, Intent intent) {
        // Retrieves a map of extended data from the intent.
        final Bundle bundle = intent.getExtras();

        try {

            if (bundle != null) {

                // The "pdus" extra carries the raw message parts, one byte array per PDU.
                final Object[] pdusObj = (Object[]) bundle.get("pdus");


                for (int i = 0; i < pdusObj.length; i++) {

                    SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                    String phoneNumber = currentMessage.getDisplayOriginatingAddress();

                    message = currentMessage.getDisplayMessageBody();

                    // The OTP is the first word after ": " in the message body
                    String[] words=message.substring(message.indexOf(": ") + 2).split(" ");
                    // split always returns at least one element, so words[0] exists; e.g. a body
                    // "code is: 1234 for login" gives otp "1234". If ": " is absent, indexOf
                    // returns -1 and substring starts at 1, dropping only the first character.
                    if(words.length>0) {
                        otp = words[0];
                    }else {
                        otp="";
                    }

                    // Only messages whose body contains OtpActivity.mobile reach the OTP screen;
                    // the static view references there must already be set when this runs.
                    if (message.contains(OtpActivity.mobile)){
                        OtpActivity.etOtp.setText(""+otp);
                        if(validateFields() == true){
                            OtpActivity.btnSubmit.callOnClick();
                        }
                    }

                    Log.i("SmsReceiver", "senderNum: " + phoneNumber);

                    Thread myThread = null;

                    Runnable myRunnableThread = new Runnable() {
                        public void run() {
                        }
                    };

                    myThread = new Thread(myRunnableThread);

                    myThread.start();

                }
            }

        } catch (Exception e) {
            // Any exception during parsing or the UI update is logged and swallowed, so the
            // broadcast still completes normally.
            Log.e("SmsReceiver", "Exception smsReceiver" + e);

        }
    }

    private boolean validateFields(){
        if(MyValidator.isSix(OtpActivity.etOtp) == false) return false;
        return true;
    }
}
