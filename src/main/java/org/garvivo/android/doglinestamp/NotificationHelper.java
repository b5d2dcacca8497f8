/*
 * Builds and posts the app's notifications on two channels: a default-importance channel used by
 * the gacha notification and a high-importance channel used by both stamp notifications, each
 * created with sound, vibration and lights off. On Android O and later the channels must be
 * registered through createNotificationChannels before posting, because the builders refer to them
 * only by the ids "channel_id" and "channel_id_stamp". The two stamp methods put one or four stamp
 * images into custom RemoteViews and pick the layouts and how they are attached by API level. Each
 * method posts under its own fixed id (300, 2 or 400), so a newer call replaces the notification
 * from the previous call of the same method.
 */
package org.garvivo.android.doglinestamp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.util.List;

import org.garvivo.android.doglinestamp.ui.activity.MainActivity;

/**
 * 通知表示ヘルパー.
 *
 */
public class NotificationHelper {

    /**
     * 通知チャンネルを作成する.

     * @param context コンテキスト.
     */
    public static void createNotificationChannels(Context context) {
        // Notification channels exist only from API 26, so on older versions this method does
        // nothing and the builders' priority settings apply instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.notification_channel_name);
            // This id must match the one passed to NotificationCompat.Builder in
            // showGachaNotification; if only one side changes, that notification has no registered
            // channel on O and later.
            NotificationChannel channel = new NotificationChannel("channel_id", name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.enableVibration(false);
            channel.enableLights(false);
            channel.setSound(null, null);
            channel.setShowBadge(true);

            CharSequence nameForStamp = context.getString(R.string.notification_channel_name_stamp);
            // IMPORTANCE_HIGH lets stamp notifications appear as heads-up alerts, unlike the
            // default-importance gacha channel; once a channel exists the app cannot change its
            // importance, so changing it here has no effect on installs that already created the
            // channel.
            NotificationChannel channelForStamp = new NotificationChannel("channel_id_stamp", nameForStamp, NotificationManager.IMPORTANCE_HIGH);
            channelForStamp.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channelForStamp.enableVibration(false);
            channelForStamp.enableLights(false);
            channelForStamp.setSound(null, null);
            channelForStamp.setShowBadge(true);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // Creating a channel whose id already exists does not reset the settings the user
            // changed, so calling this again on later starts keeps the user's choices.
            notificationManager.createNotificationChannel(channel);
            notificationManager.createNotificationChannel(channelForStamp);
        }
    }

    /**
     * スタンプ取得通知を表示する.
     *
     * @param context  context.
     * @param actionId Notificationから起動された場合に使用するアクション.
     * @param titleId  通知に表示するタイトルのリソースID
     * @param textId   通知に表示する文章のリソースID
     * @param stampIds 通知に表示するスタンプのIDリスト
     * @param isSingle スタンプが1つの場合にtrue,スタンプが複数の場合にfalse
     */
    public static void showStampNotification(Context context, String actionId, int titleId, int textId, List<Integer> stampIds, boolean isSingle) {
        // The isSingle extra travels with the intent so that MainActivity can tell whether one or
        // four stamps were shown.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(actionId);
        intent.putExtra("extra_key_is_single", isSingle);
        // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
        // finished instead of a second copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent;
        // All three methods use request code 0 for MainActivity intents; PendingIntent matching
        // compares the action but not the extras, so two calls with the same action count as one
        // PendingIntent and CANCEL_CURRENT invalidates the older one. FLAG_IMMUTABLE is needed
        // because API 31 and later require every PendingIntent to state whether it is mutable.
        pendingIntent = PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        //通知の作成.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_id_stamp");
        builder.setSmallIcon(R.drawable.img_upgrade_notification);
        builder.setContentIntent(pendingIntent);
        // The launcher icon bitmap is decoded from resources again on every call and used as the
        // large icon.
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
        builder.setLargeIcon(icon);
        builder.setAutoCancel(true);
        // Priority only affects devices below API 26; on newer ones the importance of the
        // "channel_id_stamp" channel decides.
        builder.setPriority(Notification.PRIORITY_MAX);
        // VISIBILITY_PRIVATE on the notification itself limits what a secure lock screen shows,
        // even though the channel was created with public lock screen visibility.
        builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);

        RemoteViews rv;
        RemoteViews rvExpanded;

        // From API 31 (S) the system draws custom notifications inside its own template and gives
        // separate collapsed and expanded slots, so two layouts are filled here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // isSingle true reads only stampIds.get(0); false reads indices 0 to 3, so the list
            // needs at least four entries or get throws IndexOutOfBoundsException. The collapsed
            // view shows only the title, and the text appears only when expanded.
            if (isSingle) {
                rv = new RemoteViews(context.getPackageName(), R.layout.notification_1bonus_push_collapsed);
                rv.setImageViewResource(R.id.ImageStamp01, stampIds.get(0));
                rv.setTextViewText(R.id.TextTitle, context.getString(titleId));

                rvExpanded = new RemoteViews(context.getPackageName(), R.layout.notification_1bonus_push_expanded);
                rvExpanded.setImageViewResource(R.id.ImageStamp01, stampIds.get(0));
                rvExpanded.setTextViewText(R.id.TextTitle, context.getString(titleId));
                rvExpanded.setTextViewText(R.id.TextText, context.getString(textId));
            } else {
                rv = new RemoteViews(context.getPackageName(), R.layout.notification_4bonus_push_collapsed);
                rv.setImageViewResource(R.id.ImageStamp01, stampIds.get(0));
                rv.setImageViewResource(R.id.ImageStamp02, stampIds.get(1));
                rv.setImageViewResource(R.id.ImageStamp03, stampIds.get(2));
                rv.setImageViewResource(R.id.ImageStamp04, stampIds.get(3));
                rv.setTextViewText(R.id.TextTitle, context.getString(titleId));

                rvExpanded = new RemoteViews(context.getPackageName(), R.layout.notification_4bonus_push_expanded);
                rvExpanded.setImageViewResource(R.id.ImageStamp01, stampIds.get(0));
                rvExpanded.setImageViewResource(R.id.ImageStamp02, stampIds.get(1));
                rvExpanded.setImageViewResource(R.id.ImageStamp03, stampIds.get(2));
                rvExpanded.setImageViewResource(R.id.ImageStamp04, stampIds.get(3));
                rvExpanded.setTextViewText(R.id.TextTitle, context.getString(titleId));
                rvExpanded.setTextViewText(R.id.TextText, context.getString(textId));
            }
            //S以上でのカスタム表示の実現.
            builder.setCustomBigContentView(rvExpanded);
            builder.setContent(rv);

            Notification nf = builder.build();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 300 makes each call replace the previous notification from this method, while
            // showStampsNotification posts under 400, so one notification from each method can be
            // shown at once.
            notificationManager.notify(300, nf);
        } else {
            // Before S, a single layout holds the images, title and text, and it is used for
            // whichever slot the version checks below choose.
            if (isSingle) {
                rv = new RemoteViews(context.getPackageName(), R.layout.notification_1bonus_push);
                rv.setImageViewResource(R.id.ImageStamp01, stampIds.get(0));
            } else {
                rv = new RemoteViews(context.getPackageName(), R.layout.notification_4bonus_push);
                rv.setImageViewResource(R.id.ImageStamp01, stampIds.get(0));
                rv.setImageViewResource(R.id.ImageStamp02, stampIds.get(1));
                rv.setImageViewResource(R.id.ImageStamp03, stampIds.get(2));
                rv.setImageViewResource(R.id.ImageStamp04, stampIds.get(3));
            }
            rv.setTextViewText(R.id.TextTitle, context.getString(titleId));
            rv.setTextViewText(R.id.TextText, context.getString(textId));

            // On API 24 to 26 the layout becomes only the expanded view, and on every other
            // version it becomes the collapsed content; O_MR1 (27) is above O and takes the else
            // branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                //N-Oでのカスタム表示の実現.
                builder.setCustomBigContentView(rv);
            } else {
                //上記以外でのカスタム表示の実現.
                builder.setContent(rv);
            }

            Notification nf = builder.build();
            // On API 16 to 23 the expanded view is also set directly on the built Notification's
            // bigContentView field, so the same layout shows both collapsed and expanded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                //Jelly Bean 以降,N未満でのカスタム表示の実現.
                nf.bigContentView = rv;
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(300, nf);
        }
    }

    /**
     * スタンプガチャの通知を表示する.
     *
     * @param context  context.
     */
    public static void showGachaNotification(Context context) {
        // Unlike the stamp notifications, no CLEAR_TOP flag and no extras are set, and the fixed
        // action lets MainActivity tell that it was opened from this notification.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("action_launch_from_gacha_notification");
        PendingIntent pendingIntent;
        pendingIntent = PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        //通知の作成.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_id");
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.img_gacha_notification);
        builder.setContentTitle(context.getString(R.string.gacha_notification_title));
        builder.setContentText(context.getString(R.string.gacha_notification_text));
        // The ticker joins the title and text with no separator between them.
        builder.setTicker(context.getString(R.string.gacha_notification_title) + context.getString(R.string.gacha_notification_text));
        builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
        builder.setAutoCancel(true);
        builder.setPriority(Notification.PRIORITY_MAX);

        //通知の送信.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 2 is separate from the stamp ids 300 and 400, so this notification never replaces a
        // stamp notification.
        notificationManager.notify(2, builder.build());
    }

    /**
     * スタンプ取得通知を表示する.スタンプの枚数(1枚または4枚)に応じて表示を切り替える.
     *
     * @param context  context.
     * @param actionId Notificationから起動された場合に使用するアクション.
     * @param titleRes 通知に表示するタイトルのリソースID.
     * @param textRes  通知に表示する文章のリソースID.
     * @param stampIds 通知に表示するスタンプのIDリスト.
     */
    public static void showStampsNotification(Context context, String actionId, int titleRes, int textRes, int[] stampIds) {
        // No isSingle extra is added here, so MainActivity gets only the action; the layout choice
        // below comes from the array length instead.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(actionId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent;
        pendingIntent = PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        //通知の作成.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_id_stamp");
        builder.setSmallIcon(R.drawable.img_upgrade_notification);
        builder.setContentIntent(pendingIntent);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
        builder.setLargeIcon(icon);
        builder.setAutoCancel(true);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);

        RemoteViews rv;
        RemoteViews rvExpanded;

        // On S and later, only a length of exactly 4 selects the four-stamp layouts; any other
        // length, such as 2 or 3, uses the single layouts and reads only stampIds[0], and an empty
        // array throws ArrayIndexOutOfBoundsException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (stampIds.length == 4) {
                rv = new RemoteViews(context.getPackageName(), R.layout.notification_4bonus_push_collapsed);
                rv.setImageViewResource(R.id.ImageStamp01, stampIds[0]);
                rv.setImageViewResource(R.id.ImageStamp02, stampIds[1]);
                rv.setImageViewResource(R.id.ImageStamp03, stampIds[2]);
                rv.setImageViewResource(R.id.ImageStamp04, stampIds[3]);
                rv.setTextViewText(R.id.TextTitle, context.getString(titleRes));

                rvExpanded = new RemoteViews(context.getPackageName(), R.layout.notification_4bonus_push_expanded);
                rvExpanded.setImageViewResource(R.id.ImageStamp01, stampIds[0]);
                rvExpanded.setImageViewResource(R.id.ImageStamp02, stampIds[1]);
                rvExpanded.setImageViewResource(R.id.ImageStamp03, stampIds[2]);
                rvExpanded.setImageViewResource(R.id.ImageStamp04, stampIds[3]);
                rvExpanded.setTextViewText(R.id.TextTitle, context.getString(titleRes));
            } else {
                rv = new RemoteViews(context.getPackageName(), R.layout.notification_1bonus_push_collapsed);
                rv.setImageViewResource(R.id.ImageStamp01, stampIds[0]);
                rv.setTextViewText(R.id.TextTitle, context.getString(titleRes));

                rvExpanded = new RemoteViews(context.getPackageName(), R.layout.notification_1bonus_push_expanded);
                rvExpanded.setImageViewResource(R.id.ImageStamp01, stampIds[0]);
                rvExpanded.setTextViewText(R.id.TextTitle, context.getString(titleRes));
            }
            // The text is set once after the branch because both expanded layouts use the same
            // TextText id.
            rvExpanded.setTextViewText(R.id.TextText, context.getString(textRes));

            //S以上でのカスタム表示の実現.
            builder.setCustomBigContentView(rvExpanded);
            builder.setContent(rv);

            Notification nf = builder.build();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 400 lets this method replace only its own earlier notification and leaves the one
            // posted under 300 in place.
            notificationManager.notify(400, nf);
        } else {
            String title = context.getString(titleRes);
            String text = context.getString(textRes);
            // Before S, length 1 or 4 fills the matching layout. Any other length, for example 0,
            // 2 or 3, uses the single layout without setting an image, so ImageStamp01 keeps
            // whatever the layout XML defines, and an empty array does not throw in this branch.
            if (stampIds.length == 1) {
                rv = new RemoteViews(context.getPackageName(), R.layout.notification_1bonus_push);
                rv.setImageViewResource(R.id.ImageStamp01, stampIds[0]);
            } else if (stampIds.length == 4) {
                rv = new RemoteViews(context.getPackageName(), R.layout.notification_4bonus_push);
                rv.setImageViewResource(R.id.ImageStamp01, stampIds[0]);
                rv.setImageViewResource(R.id.ImageStamp02, stampIds[1]);
                rv.setImageViewResource(R.id.ImageStamp03, stampIds[2]);
                rv.setImageViewResource(R.id.ImageStamp04, stampIds[3]);
            } else {
                rv = new RemoteViews(context.getPackageName(), R.layout.notification_1bonus_push);
            }
            rv.setTextViewText(R.id.TextTitle, title);
            rv.setTextViewText(R.id.TextText, text);

            // As in showStampNotification, API 24 to 26 receives the layout as the expanded view
            // only, and every other version receives it as the collapsed content.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                //N-Oでのカスタム表示の実現.
                builder.setCustomBigContentView(rv);
            } else {
                //上記以外でのカスタム表示の実現.
                builder.setContent(rv);
            }

            Notification nf = builder.build();
            // On API 16 to 23 the built Notification also gets the same layout as its expanded
            // view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                //Jelly Bean 以降,N未満でのカスタム表示の実現.
                nf.bigContentView = rv;
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(400, nf);
        }
    }
}
