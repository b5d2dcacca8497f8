/*
 * Picks one text-and-image promotion from a settings list, fetches that list over HTTP at most
 * every 12 hours, and shows the pick in an ImageView and a TextView. bindAdViews runs refreshAd on
 * the ThreadHelper worker thread and fills the views on the main thread. refreshAd stores the
 * fetched text in AppPreferences and selects a row. loadAd then fills the shared adFields and
 * adImage from that row, reading the image from a file cache or downloading and caching it. When
 * no row fits, a built-in entry pointing at the developer page is used with no image.
 */
package org.garvivo.android.doglinestamp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.garvivo.android.doglinestamp.AppPreferences;
import org.garvivo.android.doglinestamp.R;

public class InterstitialAd {

    /**
     * Plain-text settings list with one entry per line and five comma-separated fields each, as
     * laid out in refreshAd.
     */
    private static final String AD_SETTINGS_URL = "https://ads.example/lite/battery_popup/setting2.txt";

    /**
     * The five fields of the chosen entry. It stays null until refreshAd runs, and it is written
     * on the worker thread but read on the main thread.
     */
    private String[] adFields = null;
    /**
     * Banner for the chosen entry, or null when the entry has no image or the image could not be
     * loaded; bindAdViews then shows the app icon instead.
     */
    private Bitmap adImage = null;

    /**
     * Fetches an image with GET and decodes it; any failure yields null and nothing is cached. On
     * success the bitmap is re-encoded as PNG into the cache file, so later calls can use
     * loadCachedBitmap. The write needs the cache directory to exist, and isCached creates it
     * before loadAd calls this.
     */
    private static Bitmap downloadBitmap(Context context, String url, String filename) {
        InputStream is = null;
        Bitmap bm = null;

        try{
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();

            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.connect();

            is = conn.getInputStream();

            bm = BitmapFactory.decodeStream(is);
        }catch (Exception e){
        }finally{
            if(is != null){
                try{
                    is.close();
                }catch(IOException e){}
            }
        }

        if(bm != null){
            String cacheFileStr = getCacheFile(context, filename);
            File cacheFile = new File(cacheFileStr);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(cacheFile);
                // PNG is lossless, so the quality argument has no effect. A failed write is
                // ignored and the bitmap is still returned.
                bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }catch(Exception e){
            }finally{
                if(fos != null){
                    try{
                        fos.close();
                    }catch(IOException e){}
                }
            }
        }

        return bm;
    }

    /**
     * Returns the trimmed response body, or null when the connection cannot be opened. refreshAd
     * updates the stored copy and timestamp only on a non-null result, so a failed fetch is
     * retried on the next call.
     */
    private static String fetchSettings() {
        String result = null;
        HttpURLConnection conn;

        try {
            URL url = new URL(AD_SETTINGS_URL);

            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.connect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch(Exception e){
            e.printStackTrace();
            return null;
        }

        try {
            // Trimming drops the trailing newline that readStream adds after the last line.
            result = readStream(conn.getInputStream()).trim();
        } catch (IllegalStateException | IOException e) {
        }

        return result;
    }

    /**
     * The cache lives in an interstitial folder under the app's private files directory.
     */
    private static String getCacheDir(Context context){
        return context.getFilesDir().getAbsolutePath() + "/" + "interstitial";
    }

    private static String getCacheFile(Context context, String filename){
        return getCacheDir(context) + "/" + filename;
    }

    /**
     * Creates the cache directory as a side effect, which downloadBitmap needs in order to write
     * its file.
     */
    private static boolean isCached(Context context, String filename){
        File tmpDir = new File(getCacheDir(context));
        if(!tmpDir.isDirectory()){
            tmpDir.mkdir();
        }

        String cacheFileStr = getCacheFile(context, filename);
        File cacheFile = new File(cacheFileStr);
        if(cacheFile.exists()){
            return true;
        }

        return false;
    }

    /**
     * Adds a newline after every line, so an empty stream gives an empty string and a single line
     * "a" gives "a\n".
     */
    private static String readStream(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line;
        StringBuilder builder = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            builder.append(line + "\n");
        }
        reader.close();
        return builder.toString();
    }

    /**
     * Only packages with a launcher entry count as installed; a package that has none is reported
     * as not installed.
     */
    private static boolean isPackageInstalled(Context context, String packageStr){
        return context.getPackageManager().getLaunchIntentForPackage(packageStr) != null;
    }

    /**
     * Returns null if the file is missing or cannot be decoded as an image.
     */
    private static Bitmap loadCachedBitmap(Context context, String filename){
        String cacheFileStr = getCacheFile(context, filename);
        File cacheFile = new File(cacheFileStr);

        Bitmap bm = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(cacheFile);
            bm = BitmapFactory.decodeStream(fis);
        } catch(FileNotFoundException e) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        return bm;
    }

    /**
     * Used when no stored entry fits. It is a url-kind entry that opens the developer page, and
     * its empty image field means no banner is loaded.
     */
    private void setDefaultAd() {
        adFields = new String[5];
        adFields[0] = "url";
        adFields[1] = "開発者のアプリ一覧-Ad";
        adFields[2] = "[Ad] Developer app list";
        adFields[3] = AdUtils.DEVELOPER_PAGE_URL;
        adFields[4] = "";
    }

    /**
     * The cache file name is only the last path segment of the image URL. For example,
     * a/b/banner.png is cached as banner.png, so two URLs that end in the same name share one
     * file.
     */
    private void loadAd(Context context, String[] resFields, int pos) {
        adFields = resFields;

        String[] urlFileParts = adFields[4].split("/");
        if(urlFileParts != null) {
            String filename = urlFileParts[urlFileParts.length - 1];

            if(isCached(context, filename)){
                adImage = loadCachedBitmap(context, filename);
            }else{
                // A failed download leaves adImage null, so the app icon is shown.
                adImage = downloadBitmap(context, adFields[4], filename);
            }
        }
    }

    /**
     * Makes network calls, so it must run off the main thread, as bindAdViews does. It fetches at
     * most once per 12 hours but always rereads the stored list and picks an entry, so a failed
     * fetch still uses the last good list.
     */
    public void refreshAd(Context context) {
        //periodic check for ad settings.

        AppPreferences halfDaySharedPrefs = AppPreferences.getInstance();
        long lastFetchTime = halfDaySharedPrefs.getLong("pref_key_last_interstitial_time", 0L);
        long now = System.currentTimeMillis();
        // 12 h is 43,200,000 ms, which fits within int arithmetic.
        long HALF_DAY = 60 * 60 * 1000 * 12;//12 hours.

        // Math.abs also forces a fetch if the clock moved back by more than 12 h. With the default
        // stored time of 0, the first call always fetches.
        if(Math.abs(now - lastFetchTime) > HALF_DAY) {
            //need to fetch setting from the server.

            String resStr = fetchSettings();

            if(resStr != null){
                halfDaySharedPrefs.putLong("pref_key_last_interstitial_time", now);
                halfDaySharedPrefs.putString("pref_key_interstitial_str", resStr);
            }
        }

        //read stored settings if possible.
        String resStr = halfDaySharedPrefs.getString("pref_key_interstitial_str", "");
        // TextUtils.split returns an empty array for an empty string, so when nothing is stored
        // the loop is skipped and the default entry is used.
        String[] resRows = TextUtils.split(resStr, "\n");

        boolean found = false;
        if((resRows != null) && (resRows.length != 0)) {
            for (int i = 0; i < resRows.length; i++) {
                String[] resFields = TextUtils.split(resRows[i], ",");
                // Rows with any other field count are skipped, for example when the text itself
                // contains a comma.
                if((resFields != null) && (resFields.length == 5)) {
                    //0 - "url" / "app" / "line"
                    //1 - text shown when AdUtils.isJapanese() is true
                    //2 - text shown otherwise
                    //3 - url / package name / sticker id
                    //4 - image url
                    if(TextUtils.equals(resFields[0], "app")){
                        //skip apps that are already installed.
                        if(isPackageInstalled(context, resFields[3])){
                            continue;
                        }
                    }

                    // Takes the first usable row in list order.
                    loadAd(context, resFields, i);
                    found = true;
                    break;
                }
            }
        }

        //no usable entry was found.
        if(!found){
            // The default ad has no image, so one from an earlier call is dropped.
            setDefaultAd();
            adImage = null;
        }
    }

    /**
     * The views are filled on the main thread only after refreshAd has finished on the worker
     * thread.
     */
    public void bindAdViews(final Activity activity, final ImageView bannerImg, final TextView adTxt){
        ThreadHelper.runInBackground(new ThreadHelper.BackgroundTask() {

            @Override
            public boolean doInBackground() {
                refreshAd(activity.getApplicationContext());
                return true;
            }

            @Override
            public void onPostExecute() {
                if(adImage == null){
                    bannerImg.setImageResource(R.drawable.icon);
                }else{
                    bannerImg.setImageBitmap(adImage);
                }

                // adFields is non-null here because refreshAd always sets it, either from a row or
                // from the default.
                String text;
                if(AdUtils.isJapanese()){
                    text = adFields[1];
                }else{
                    text = adFields[2];
                }

                // The chosen text is wrapped in u tags to underline it, and the whole string is
                // parsed as HTML.
                adTxt.setText(Html.fromHtml("<u>" + text + "</u>"));

                adTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads adFields at click time, so a later refresh changes what an
                        // existing listener opens. An unknown kind does nothing.
                        if(TextUtils.equals(adFields[0], "app")){
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                String referrer = AdUtils.getAppIdentifier(activity.getApplicationContext());
                                // Opens the store page for the package, with a referrer made of
                                // textad_ plus this app's identifier.
                                intent.setData(Uri.parse("market://details?id=" + adFields[3] + "&referrer=textad_" + referrer));
                                activity.startActivity(intent);
                            } catch(Exception e) {}
                        }else if(TextUtils.equals(adFields[0], "url")){
                            AdUtils.openUrl(activity.getApplicationContext(), adFields[3]);
                        }else if(TextUtils.equals(adFields[0], "line")){
                            //adFields[3] is the stamp id here.
                            AdUtils.openStoreUrl(activity, adFields[3]);
                        }
                    }
                });
            }
        });
    }
}
