package com.torvavan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a form to one endpoint for the signed-in member and shows the answer the way the app's
 * screens do: a progress dialog while it runs, then a Success or Fail dialog with the server's
 * OutputData for each element of the reply. onSuccess runs for each element whose Status is True.
 */
public class FormRequest {

    /**
     * Sends the form only once the member confirms the message; No sends nothing.
     */
    public static void confirm(final Activity activity, String message, final String endpoint, final Map<String, String> params, final Runnable onSuccess) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("Make Decision");
        builder.setMessage(message);
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                send(activity, endpoint, params, onSuccess);
            }
        });
        builder.setNegativeButton("No", null);
        builder.create().show();
    }

    public static void send(final Activity activity, final String endpoint, final Map<String, String> params, final Runnable onSuccess) {
        final MySharedPreference mySharedPreference = new MySharedPreference(activity);
        final ProgressDialog progressDialog = ProgressDialog.show(activity, "Processing", "Please Wait..", true);
        progressDialog.setCancelable(true);
        // Each element of the reply gets its own dialog, so a reply of two elements shows two
        // dialogs stacked.
        StringRequest httpPost = new StringRequest(Request.Method.POST, Config.JSON_URL + endpoint, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The progress dialog is dismissed first, so it closes even when parsing fails
                // below.
                progressDialog.dismiss();
                Log.d("veer " + endpoint, "" + response);
                try {
                    // If the reply is not a JSON array, or an element lacks Status or OutputData,
                    // it is only logged. Elements before the one that failed keep their dialogs
                    // and onSuccess calls.
                    JSONArray jsonArray = new JSONArray(response.trim());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        if (object.getString("Status").equalsIgnoreCase("True")) {
                            // onSuccess runs before the dialog and once per True element. A reply
                            // with two True elements runs it twice.
                            onSuccess.run();
                            ResourceElements.showDialogOk(activity, "Success", "" + object.getString("OutputData"));
                        } else {
                            ResourceElements.showDialogOk(activity, "Fail", "" + object.getString("OutputData"));
                        }
                    }
                } catch (JSONException e) {
                    Log.d("veer err", "" + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(activity, "Network Error Occure", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The token and member id are added to the caller's own map when the body is
                // built. A caller key with the same name is overwritten.
                params.put("uniqueToken", mySharedPreference.getUniqueToken());
                params.put("MemberID", mySharedPreference.getMemberId());
                return params;
            }
        };
        // One attempt only, so an action is never sent twice.
        httpPost.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        newRequestQueue(activity).add(httpPost);
    }

    /**
     * A request queue for one request: its threads stop once that request has finished, so the
     * queues that the screens make for each request do not pile up.
     */
    public static RequestQueue newRequestQueue(Context context) {
        // Volley.newRequestQueue starts the queue's cache and network threads; stop() ends them.
        final RequestQueue queue = Volley.newRequestQueue(context);
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                // The queue stops after the first request finishes, so each queue should carry
                // only one request.
                queue.stop();
            }
        });
        return queue;
    }
}
