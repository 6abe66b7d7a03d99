/*
 * Opens a document URI in whichever app handles its MIME type, PDF or HTML, and shows a toast
 * instead when no app can handle it.
 */
package ua.com.dornetra.odrex.presentation.main.documents;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import ua.com.dornetra.odrex.R;

/**
 * Hands a saved document to another app, with read access to its content URI.
 */
public class OpenWith {

    public static void openPDF(Activity activity, Uri uri) {
        open(activity, uri, "application/pdf");
    }

    public static void openHTML(Activity activity, Uri uri) {
        open(activity, uri, "text/html");
    }

    /**
     * Both public entry points go through this method and differ only in the MIME type.
     */
    private static void open(Activity activity, Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        // Without this flag the receiving app could not read a content URI that belongs to this
        // app.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app accepts ACTION_VIEW for this URI and type.
            Toast.makeText(activity, R.string.scr_no_app, Toast.LENGTH_LONG).show();
        }
    }
}
