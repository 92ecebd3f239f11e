/*
 * Builds and shows alert dialogs in the light Holo theme, each with one OK button that only
 * dismisses it.
 */
package com.torvavan;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;

/**
 * Message dialogs with a single OK button.
 */
public class ResourceElements {

    /**
     * Callers pass an activity, since showing a dialog needs a window token.
     */
    public static void showDialogOk(Context context, String title, String message) {
        new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Html.fromHtml turns tags into styled text, so <b>x</b> shows x in bold.
     */
    public static void showhtmlDialogOk(Context context, String title, String html) {
        new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(title)
                .setMessage(Html.fromHtml(html))
                .setPositiveButton("OK", null)
                .show();
    }
}
