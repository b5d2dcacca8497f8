/*
 * Lets the user page through a list of stamps in a dialog and share the one on screen as a PNG,
 * either to any app that accepts the send intent or straight to one target package. Before the
 * dialog opens, a storage permission check may abort it and start a permission request instead.
 * Sharing writes the bitmap into a tmp folder under external storage, turns the path into a
 * content or file URI and starts an ACTION_SEND activity. The dialog layout's tag holds the
 * current index, which the paging and send handlers share. Helpers also arm or cancel the gacha
 * reminder alarm and show a dialog promoting a companion app.
 */
package org.garvivo.android.doglinestamp;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.garvivo.android.doglinestamp.StampGrid.Stamp;
import org.garvivo.android.doglinestamp.receiver.LineStampAlarmReceiver;
import org.garvivo.android.doglinestamp.util.AdUtils;
import org.garvivo.android.doglinestamp.util.AdViewHelper;
import org.garvivo.android.doglinestamp.util.AlarmScheduler;
import org.garvivo.android.doglinestamp.util.Analytics;
import org.garvivo.android.doglinestamp.util.CustomDialog;
import org.garvivo.android.doglinestamp.util.PermissionUtils;

public class StampShareHelper {
    // ///////////////////////////////////////////////////////
    // アラーム解除(ガチャ通知)
    // ///////////////////////////////////////////////////////
    public static void cancelGachaAlarm(Context context) {
        // Cancels by building a PendingIntent equal to the one scheduleGachaAlarmDelayed armed.
        AlarmScheduler alarmScheduler = new AlarmScheduler(context);
        alarmScheduler.cancelAlarm(createGachaPendingIntent(context));
    }

    // ///////////////////////////////////////////////////////
    // 権限チェック
    // ///////////////////////////////////////////////////////
    private static boolean checkStoragePermission(Activity activity) {
        // Android 10以上は最初から権限がある状態で動く
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 (Q) no runtime request is made and the caller may proceed.
            return true;
        }

        // ストレージの書き込み権限がある
        if (PermissionUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        }

        // Reaching here means the permission is missing. The first time, it is requested directly
        // and the flag is cleared. Later, if the system says a rationale should be shown, an
        // explanation dialog leading to app settings appears; otherwise the permission is
        // requested again. Every path below returns false, so the caller stops and the user must
        // start the action again once permission is granted.
        if (AppPreferences.getInstance().isFirstPermissionRequest()) {
            // 最初の要求の場合はそのまま要求する
            AppPreferences.getInstance().setFirstPermissionRequest(false);
            PermissionUtils.requestPermissions(
                activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                100);
        } else {
            // 権限の説明が必要な場合は説明を出す
            if (PermissionUtils.shouldShowRationale(activity, Manifest.permission
                .WRITE_EXTERNAL_STORAGE)) {
                showPermissionRequestDialog(activity);
            } else {
                PermissionUtils.requestPermissions(
                    activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    100);
            }
        }

        return false;
    }

    // ///////////////////////////////////////////////////////
    // Directory
    // ///////////////////////////////////////////////////////

    public static String getStampDirectory(Context context) {
        // Android 10以上は足りないフォルダ作ってくれる
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context.getExternalFilesDir("");
        }

        // Builds the path from the external storage root; a root of /storage/emulated/0 gives
        // /storage/emulated/0/android/data/ followed by the package name.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/android/data/"
            + context.getPackageName();
    }

    // ///////////////////////////////////////////////////////
    // ファイルURI
    // ///////////////////////////////////////////////////////
    public static Uri getFileUri(Context context, String imagePath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(
                context, context.getPackageName(), new File(imagePath));
        } else {
            return Uri.fromFile(new File(imagePath));
        }
    }

    // ///////////////////////////////////////////////////////
    // 内部系ユーティリティ
    // ///////////////////////////////////////////////////////
    private static PendingIntent createGachaPendingIntent(Context context) {
        // Every call produces an equal PendingIntent, so scheduling and cancelling refer to the
        // same alarm. It shares the receiver and request code 0 with the bonus alarm, but the
        // distinct action keeps the two apart.
        Intent i = new Intent(context, LineStampAlarmReceiver.class);
        i.setAction("org.garvivo.android.doglinestamp.alarm.GACHA_NOTIFICATION");
        i.setPackage(context.getPackageName());

        return PendingIntent.getBroadcast(context, 0, i,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Writes image as PNG to the stamp directory's tmp folder under stampName and returns the full
     * path. A file with the same name is overwritten, so sharing one stamp twice reuses a single
     * file. The bitmap is compressed into memory first and then written in one call; the quality
     * 100 argument has no effect for lossless PNG. Any IOException, including failure to open the
     * file, gives null.
     */
    public static String saveStampPng(Context context, Bitmap image, String stampName) {
        String dir = getStampDirectory(context) + File.separator + "tmp";
        File file = new File(dir);
        if (!file.exists()) {
            // If the folder still cannot be created, opening the stream below throws and the
            // method returns null.
            file.mkdirs();
        }

        String imagePath = dir + File.separator + stampName;
        FileOutputStream fileOutputStream = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byteArrayOutputStream.flush();
            byte[] bitmapdata = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            fileOutputStream = new FileOutputStream(imagePath);
            fileOutputStream.write(bitmapdata, 0, bitmapdata.length);
            fileOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            imagePath = null;
        } finally {
            // Closing in finally releases the file even when the write failed.
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A failed write returns null, so no share points at a missing or stale file.
        return imagePath;
    }

    // ///////////////////////////////////////////////////////
    // 送信ダイアログ
    // ///////////////////////////////////////////////////////
    public static void showSendIconDialog(final Activity activity, final List<Stamp> stamps,
                                                 final int startIndex,
                                                 final boolean finishOnSend) {
        // Returns without showing anything while the permission is unavailable;
        // checkStoragePermission has already started the request or the explanation.
        if (!checkStoragePermission(activity)) {
            return;
        }

        // Checked once when the dialog opens and used below to choose between a banner ad and the
        // promotion image.
        final boolean creatorsInstalled = AdUtils.isAppInstalled(activity.getApplicationContext(),
            "org.garvivo.android.linestampcreators");

        LayoutInflater li = LayoutInflater.from(activity);
        final CustomDialog dialog = new CustomDialog(activity);

        final View layout;
        final ImageView imageIcon;
        // When AdUtils.isJapanese() is true, the layout has separate buttons for any app and for
        // LINE; otherwise it has a single send button. Both branches set the same initial image
        // and index tag.
        if (AdUtils.isJapanese()) {
            layout = li.inflate(R.layout.dialog_send_icon_ja, null);
            dialog.setContent(layout);
            imageIcon = layout.findViewById(R.id.ImageIcon);

            {
                // 初期表示
                Stamp stamp = stamps.get(startIndex);
                // startIndex must be a valid index into stamps; List.get throws otherwise.
                final int resId = StampGrid.STAMP_IMAGES[stamp.category][stamp.number];
                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), resId);
                imageIcon.setImageBitmap(bitmap);
            }
            // The tag holds the index of the stamp on screen. Paging handlers update it and send
            // handlers read it, so a send acts on the stamp being viewed.
            layout.setTag(Integer.valueOf(startIndex));

            View buttonOther = layout.findViewById(R.id.ButtonOther);
            buttonOther.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bitmap shared is the one currently shown in imageIcon, and the file name
                    // is the image resource id plus ".png", so id 1234 gives "1234.png".
                    // recordHistory runs whether or not sharing succeeded, because shareImage
                    // reports no result.
                    int index = (Integer) layout.getTag();
                    Stamp stamp = stamps.get(index);
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) imageIcon.getDrawable();
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    String fileName = StampGrid.STAMP_IMAGES[stamp.category][stamp.number] + ".png";
                    shareImage(activity, bitmap, fileName, null);
                    StampGrid.getInstance().recordHistory(stamp.category, stamp.number);
                    dialog.cancel();
                    // When finishOnSend is set, the host activity closes after the dialog is
                    // cancelled.
                    if (finishOnSend) {
                        activity.finish();
                    }

                    Analytics.getInstance().logClickEvent("button", "send_other");
                }
            });
            
            View buttonLine = layout.findViewById(R.id.ButtonLine);
            buttonLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer) layout.getTag();
                    ActivityManager manager = (ActivityManager) activity.getSystemService(Activity
                        .ACTIVITY_SERVICE);
                    manager.killBackgroundProcesses("jp.naver.line.android");

                    Stamp stamp = stamps.get(index);
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) imageIcon.getDrawable();
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    String fileName = StampGrid.STAMP_IMAGES[stamp.category][stamp.number] + ".png";
                    // Passing LINE's package restricts the send intent to that app; if no matching
                    // activity exists, shareImage catches ActivityNotFoundException and shows a
                    // toast.
                    shareImage(activity, bitmap, fileName, "jp.naver.line.android");
                    StampGrid.getInstance().recordHistory(stamp.category, stamp.number);
                    dialog.cancel();
                    if (finishOnSend) {
                        activity.finish();
                    }

                    Analytics.getInstance().logClickEvent("button", "send_line");
                }
            });

            View buttonClose = layout.findViewById(R.id.ButtonClose);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
        } else {
            // The other layout has one send button, which leaves the target package unset.
            layout = li.inflate(R.layout.dialog_send_icon, null);
            dialog.setContent(layout);
            imageIcon = layout.findViewById(R.id.ImageIcon);

            {
                // 初期表示
                Stamp stamp = stamps.get(startIndex);
                final int resId = StampGrid.STAMP_IMAGES[stamp.category][stamp.number];
                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), resId);
                imageIcon.setImageBitmap(bitmap);
            }
            layout.setTag(Integer.valueOf(startIndex));

            View buttonSend = layout.findViewById(R.id.ButtonSend);
            buttonSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer) layout.getTag();
                    Stamp stamp = stamps.get(index);
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) imageIcon.getDrawable();
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    String fileName = StampGrid.STAMP_IMAGES[stamp.category][stamp.number] + ".png";
                    shareImage(activity, bitmap, fileName, null);
                    StampGrid.getInstance().recordHistory(stamp.category, stamp.number);
                    dialog.cancel();
                    if (finishOnSend) {
                        activity.finish();
                    }

                    // The analytics label differs from the Japanese layout's "send_other", so
                    // sends from the two layouts can be told apart.
                    Analytics.getInstance().logClickEvent("button", "send_other_en");
                }
            });

            View buttonClose = layout.findViewById(R.id.ButtonClose);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
        }

        ImageView imageLineStampCreators = layout.findViewById(R.id.ImageLineStampCreators);
        // If the companion app is already installed, the promotion is hidden and a banner ad loads
        // into the dialog's ad container; otherwise the promotion image opens the suggestion
        // dialog.
        if (creatorsInstalled) {
            imageLineStampCreators.setVisibility(View.GONE);

            AdViewHelper adViewHelper = new AdViewHelper(activity);
            adViewHelper.loadBannerInto(layout);
            View adLayout = layout.findViewById(R.id.adView_container);
            adLayout.setVisibility(View.VISIBLE);
        } else {
            imageLineStampCreators.setVisibility(View.VISIBLE);
            imageLineStampCreators.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSuggestCreatorsDialog(activity);
                }
            });
        }

        final Button buttonScrollLeft = layout.findViewById(R.id.ButtonScrollLeft);
        final Button buttonScrollRight = layout.findViewById(R.id.ButtonScrollRight);
        // Each scroll button is visible only when a neighbour exists, which keeps every
        // get(newIndex) in the handlers within 0..size-1. With 3 stamps and startIndex 2, left is
        // visible and right invisible. INVISIBLE rather than GONE keeps the layout from shifting.
        final int size = stamps.size();

        // 最初はボタンの初期化
        if (startIndex > 0) {
            buttonScrollLeft.setVisibility(View.VISIBLE);
        } else {
            buttonScrollLeft.setVisibility(View.INVISIBLE);
        }

        if (startIndex < size - 1) {
            buttonScrollRight.setVisibility(View.VISIBLE);
        } else {
            buttonScrollRight.setVisibility(View.INVISIBLE);
        }

        buttonScrollLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button is only visible when the index is above 0, so stepping back
                // stays in range; setTag stores the autoboxed new index for the other handlers.
                int oldIndex = (Integer) layout.getTag();
                int newIndex = oldIndex - 1;
                layout.setTag(newIndex);

                Stamp stamp = stamps.get(newIndex);
                final int resId = StampGrid.STAMP_IMAGES[stamp.category][stamp.number];
                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), resId);
                imageIcon.setImageBitmap(bitmap);

                // ボタン状態初期化
                if (newIndex > 0) {
                    buttonScrollLeft.setVisibility(View.VISIBLE);
                } else {
                    buttonScrollLeft.setVisibility(View.INVISIBLE);
                }

                if (newIndex < size - 1) {
                    buttonScrollRight.setVisibility(View.VISIBLE);
                } else {
                    buttonScrollRight.setVisibility(View.INVISIBLE);
                }
            }
        });

        buttonScrollRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the left handler: steps one right, reloads the image, then recomputes
                // both buttons' visibility for the new position.
                int oldIndex = (Integer) layout.getTag();
                int newIndex = oldIndex + 1;
                layout.setTag(newIndex);

                Stamp stamp = stamps.get(newIndex);
                final int resId = StampGrid.STAMP_IMAGES[stamp.category][stamp.number];
                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), resId);
                imageIcon.setImageBitmap(bitmap);

                // ボタン状態初期化
                if (newIndex > 0) {
                    buttonScrollLeft.setVisibility(View.VISIBLE);
                } else {
                    buttonScrollLeft.setVisibility(View.INVISIBLE);
                }

                if (newIndex < size - 1) {
                    buttonScrollRight.setVisibility(View.VISIBLE);
                } else {
                    buttonScrollRight.setVisibility(View.INVISIBLE);
                }
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // A view event is logged each time the dialog is shown.
        Analytics.getInstance().logViewEvent("dialog", "send_icon");
    }

    /**
     * The gacha star count goes up to 5, and each missing star adds 300,000 ms (5 minutes) of
     * wait. Status 2 arms the alarm 3 × 300,000 = 900,000 ms (15 minutes) from now. A status of 5
     * or more, or a complete grid, arms nothing.
     */
    public static void scheduleGachaAlarmDelayed(Context context) {
        // ガチャ未完了の場合のみ再セットする
        int gachaStatus = AppPreferences.getInstance().getGameGachaStar();
        if (gachaStatus < 5) {
            // ガチャ完了条件を満たしている場合は何もセットしない
            if (StampGrid.getInstance().isComplete()) {
                return;
            }

            // ここまで来たときは５分たってないので、残り時間からアラームセット
            int waitStatus = 5 - gachaStatus;
            long triggerAtMillis = System.currentTimeMillis()
                + waitStatus * 300000L;
            AlarmScheduler alarmScheduler = new AlarmScheduler(context);
            alarmScheduler.scheduleAlarm(AlarmManager.RTC_WAKEUP, triggerAtMillis, createGachaPendingIntent(context));
        }
    }

    private static void shareImage(Activity activity, Bitmap image, String imageName, String target) {
        // Saved through the application context; a null path means the PNG could not be written,
        // reported with a short toast.
        String imagePath = saveStampPng(activity.getApplicationContext(), image, imageName);
        if (imagePath == null) {
            Toast.makeText(activity.getApplicationContext(), "Miss!", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        // A null target leaves the package unset, so any app handling image/png sends can respond.
        if (target != null) {
            intent.setPackage(target);
        }

        // FLAG_ACTIVITY_NEW_TASK starts the target in its own task; EXTRA_STREAM carries the URI
        // from getFileUri.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(Intent.EXTRA_STREAM, getFileUri(activity.getApplicationContext(), imagePath));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Thrown when no activity handles the intent, for example when the target package is
            // not installed.
            e.printStackTrace();
            Toast.makeText(activity.getApplicationContext(), "Miss!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a two-button prompt. The positive button opens the store page for the companion
     * package, and both buttons then close the dialog.
     */
    public static void showSuggestCreatorsDialog(final Activity activity) {
        LayoutInflater li = LayoutInflater.from(activity);
        final CustomDialog dialog = new CustomDialog(activity);
        View layout = li.inflate(R.layout.dialog_suggest_linestampcreators, null);
        dialog.setContent(layout);

        View buttonPositive = layout.findViewById(R.id.ButtonPositive);

        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdUtils.openGooglePlay(activity, "org.garvivo.android.linestampcreators");

                dialog.cancel();
            }
        });
        View buttonNegative = layout.findViewById(R.id.ButtonNegative);
        buttonNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Shown to users who previously refused the storage permission. Its only button opens the
     * app's settings screen, where the permission can be granted by hand, then closes the dialog.
     */
    private static void showPermissionRequestDialog(final Activity activity) {
        // ダイアログは自前で
        LayoutInflater li = LayoutInflater.from(activity);
        View layout = li.inflate(R.layout.dialog_permission_request_message, null);

        final CustomDialog dialog = new CustomDialog(activity);
        dialog.setContent(layout);
        View buttonPositive = layout.findViewById(R.id.ButtonPositive);

        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtils.openAppSettings(activity);
                dialog.cancel();
            }
        });

        dialog.show();
    }
}
