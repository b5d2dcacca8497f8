/*
 * Checks a server for a notice in the background and shows it as a dialog linking to a store page.
 * checkForUpdate starts a thread running NotificationTask, which uses fetchUrl and the shared
 * prefs field. When a notice qualifies, that task has showUpdateDialog run on the main thread.
 * fetchUrl returns the trimmed response body, or null on any connection or read failure, and
 * parseIntOr converts text to an int with a fallback value.
 */
package org.garvivo.android.doglinestamp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.garvivo.android.doglinestamp.AppPreferences;
import org.garvivo.android.doglinestamp.R;

public class ReviewPrompter {
    public ReviewPrompter() {
        prefs = AppPreferences.getInstance();
    }

    /**
     * Package-private so that NotificationTask can read and write its counters, timestamps and
     * cached text through the same preferences object.
     */
    AppPreferences prefs = null;

    public void checkForUpdate(final Activity activity) {

        // Each call starts a new thread, so two calls in quick succession run two independent
        // checks.
        Thread thread = new Thread(new NotificationTask(this, activity));
        thread.start();
    }

    void showUpdateDialog(final Activity activity,
                          String message,
                          final String appId) {
        String download = "Download";
        String cancel = "Cancel";
        // Button labels are localized here in code rather than taken from resources.
        if (AdUtils.isJapanese()) {
            download = "ダウンロード";
            cancel = "キャンセル";
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(R.string.app_name);
        alert.setIcon(R.drawable.icon);
        // Not cancelable, so the dialog closes only through its two buttons.
        alert.setCancelable(false);

        alert.setMessage(message);
        alert.setPositiveButton(download, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The referrer is "peron_" followed by AdUtils.getAppIdentifier, appended to
                    // the store URI so installs can be attributed to this app.
                    String utm = "&referrer=peron_";
                    Context ctx = activity.getApplicationContext();
                    utm += AdUtils.getAppIdentifier(ctx);

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId + utm));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
                catch (final ActivityNotFoundException e) {

                }
            }
        });
        // A null listener means Cancel only dismisses the dialog.
        alert.setNegativeButton(cancel, null);
        alert.show();
    }

    final String fetchUrl(String strUrl)
    {
        String result = null;
        URL url;
        HttpURLConnection connection = null;
        try {
            url = new URL(strUrl);
            connection = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setDoOutput(false);
            // Any failure up to this point returns null before anything is read.
            connection.connect();

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        try {
            // For an HTTP error status, getInputStream throws IOException, so the method returns
            // null rather than the error body.
            InputStream inputStream = connection.getInputStream();
            result = readStream(inputStream);
            if (result != null) {
                // trim removes the final newline that readStream appends, along with any
                // surrounding whitespace.
                result = result.trim();
            }
        } catch (IllegalStateException e) {
            result = null;
        } catch (IOException e) {
            result = null;
        }

        return result;
    }

    private static String readStream(InputStream inputStream) throws IOException
    {
        BufferedReader reader=new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb=new StringBuilder();
        String line;
        while((line = reader.readLine()) != null) {
            // Every line gets "\n", including the last. For example, a body "a\nb" is rebuilt as
            // "a\nb\n".
            sb.append(line + "\n");
        }
        reader.close();
        return sb.toString();
    }

    /**
     * For example, "12" gives 12, while "x" or null gives defaultValue, because the
     * NumberFormatException is caught.
     */
    static int parseIntOr(final String src, int defaultValue) {
        int answer = defaultValue;
        try {
            answer = Integer.parseInt(src);
        } catch (Exception ex) {
            // ignore
        }
        return answer;
    }
}
