/*
 * Shows an ongoing media-control notification whose title names the current mode and whose buttons
 * send broadcasts back to the RemoteActivity as player commands. The constructor registers the
 * command receiver and prepares one RemoteViews plus one builder: a channel-based
 * Notification.Builder on Android O and later, a NotificationCompat.Builder before that. setMode
 * reposts the notification only when the mode changes. Each button's PendingIntent carries a
 * random token made per instance, and the receiver ignores any broadcast without that token. On
 * OPPO devices the custom layout and its click handlers are skipped and a plain app-name title is
 * shown. destroy cancels the notifications and unregisters the receiver that the constructor
 * registered.
 */
package com.sz.easyway.ewaylink;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.sz.easyway.util.log.AppLog;
import com.sz.easyway.ewaylink.prology.R;

import java.security.SecureRandom;

public class NotificationController {

    /**
     * Extra key under which every command broadcast carries commandToken.
     */
    private static final String EXTRA_COMMAND_TOKEN = "com.easyway.ewaylink.command_token";
    /**
     * Made once per instance as a random 64-bit value in hex, so only PendingIntents built by this
     * instance pass the check in onReceive.
     */
    private final String commandToken = Long.toHexString(new SecureRandom().nextLong());

    private NotificationManager notificationManager;
    private Notification.Builder builder;
    private NotificationCompat.Builder compatBuilder;
    private RemoteActivity activity;
    private RemoteViews remoteViews;
    /**
     * Exact, case-sensitive match on the manufacturer string.
     */
    private boolean isOppo = (Build.MANUFACTURER.equals("OPPO"));
    /**
     * -1 means no mode shown yet, so the first setMode with any other value refreshes; destroy
     * sets it back to -1.
     */
    private int mode = -1;

    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.log("receiv intent:" + intent.getAction());
            // A missing extra gives null, which never equals the token, so broadcasts without it
            // or with another instance's token are dropped before any command is sent.
            if (!commandToken.equals(intent.getStringExtra(EXTRA_COMMAND_TOKEN))) {
                return;
            }
            // The filter admits only the five command actions; an unmatched action falls through
            // and sends nothing.
            switch (intent.getAction()) {
                case "com.easyway.ewaylink.mode":
                    activity.sendCommand(PlayerConfig.CMD_MODE);
                    break;
                case "com.easyway.ewaylink.prev":
                    activity.sendCommand(PlayerConfig.CMD_PREV);
                    break;
                case "com.easyway.ewaylink.playpause":
                    activity.sendCommand(PlayerConfig.CMD_PLAY_PAUSE);
                    break;
                case "com.easyway.ewaylink.next":
                    activity.sendCommand(PlayerConfig.CMD_NEXT);
                    break;
                case "com.easyway.ewaylink.power":
                    activity.sendCommand(PlayerConfig.CMD_POWER);
                    break;
            }
        }
    };

    /**
     * Indexed directly by mode: index 0 is blank and 1 to 11 name the modes.
     */
    private static final String[] MODE_NAMES = {"", "AUX", "BT", "IDLE", "RADIO", "SD", "USB", "DISC", "DAB", "TV", "IPOD", "PHONE"};

    public NotificationController(RemoteActivity activity) {
        this.activity = activity;
        IntentFilter intentFilter = new IntentFilter("com.easyway.ewaylink.mode");
        intentFilter.addAction("com.easyway.ewaylink.mode");
        intentFilter.addAction("com.easyway.ewaylink.prev");
        intentFilter.addAction("com.easyway.ewaylink.playpause");
        intentFilter.addAction("com.easyway.ewaylink.next");
        intentFilter.addAction("com.easyway.ewaylink.power");
        // Registered on the activity's context; destroy must unregister it on that same activity.
        activity.registerReceiver(commandReceiver, intentFilter);
        // Runs after registration so the builder and RemoteViews exist before the first setMode
        // call.
        initViews();
    }


    @TargetApi(Build.VERSION_CODES.O)
    private Notification.Builder buildNotification(String title, String message, String channelId) {
        return new Notification.Builder(activity, channelId)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.ic_launcher)
                .setSound(null)
                .setAutoCancel(true);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel(String channelId) {
        // High importance, but sound, vibration and lights are all disabled on the channel, which
        // on Android O and later decides these rather than the builder.
        NotificationChannel channel = new NotificationChannel(channelId, "channel_name_1" + channelId,
                NotificationManager.IMPORTANCE_HIGH);
        channel.setSound(null, null);
        channel.enableVibration(false);
        channel.enableLights(false);
        getNotificationManager().createNotificationChannel(channel);
    }

    private String getText(int id) {
        return activity.getString(id);
    }

    /**
     * Mutates and returns a broadcast for the given intent; setPackage keeps delivery inside this
     * app.
     */
    private PendingIntent createCommandIntent(Intent intent) {
        intent.setPackage(activity.getPackageName());
        intent.putExtra(EXTRA_COMMAND_TOKEN, commandToken);
        // All five share request code 0 but differ by action, so they stay separate
        // PendingIntents; FLAG_UPDATE_CURRENT replaces the extras of an existing one with the
        // current token.
        return PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void initViews() {
        // One RemoteViews is reused and updated on every refresh.
        remoteViews = new RemoteViews(activity.getPackageName(), R.layout.notification);
        // Exactly one of builder and compatBuilder is set here, and refreshNotification chooses
        // between them with the same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel("channel_1");
            builder = buildNotification(getText(R.string.app_name), "", "channel_1");
        } else {
            compatBuilder = createCompatBuilder(getText(R.string.app_name), "");
        }
    }


    private void updateTitle() {

        // Only modes 1 to 11 change the title; any other value leaves the text the title already
        // shows.
        if (mode > 0 && mode < MODE_NAMES.length) {
            remoteViews.setTextViewText(R.id.tv_title, MODE_NAMES[mode]);
        }
    }

    /**
     * Reapplies the title, click handlers and content, then reposts the notification.
     */
    private void refreshNotification() {
        updateTitle();

        if (!isOppo) {
            Intent intentMode = new Intent("com.easyway.ewaylink.mode");
            PendingIntent pIntentMode = createCommandIntent(intentMode);
            remoteViews.setOnClickPendingIntent(R.id.bt_mode, pIntentMode);

            Intent intentPrev = new Intent("com.easyway.ewaylink.prev");
            PendingIntent pIntentPrev = createCommandIntent(intentPrev);
            remoteViews.setOnClickPendingIntent(R.id.bt_prv, pIntentPrev);

            Intent intentPlay = new Intent("com.easyway.ewaylink.playpause");
            PendingIntent pIntentPlay = createCommandIntent(intentPlay);
            remoteViews.setOnClickPendingIntent(R.id.bt_play, pIntentPlay);

            Intent intentNext = new Intent("com.easyway.ewaylink.next");
            PendingIntent pIntentNext = createCommandIntent(intentNext);
            remoteViews.setOnClickPendingIntent(R.id.bt_next, pIntentNext);

            Intent intentPower = new Intent("com.easyway.ewaylink.power");
            PendingIntent pIntentPower = createCommandIntent(intentPower);
            remoteViews.setOnClickPendingIntent(R.id.bt_power, pIntentPower);

            // Tapping the title opens RemoteActivity instead of sending a command.
            Intent tIntent = new Intent(activity, RemoteActivity.class);
            PendingIntent tPendingIntent = PendingIntent.getActivity(activity, 0, tIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.tv_title, tPendingIntent);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!isOppo)
                builder.setCustomContentView(remoteViews);
            else
                builder.setContentTitle(getText(R.string.app_name));
            Notification notification = builder.build();

            // Posting again with the same id replaces the shown notification; this branch uses id
            // 1, the older branch id 0.
            getNotificationManager().notify(1, notification);
        } else {
            if (!isOppo)
                compatBuilder.setContent(remoteViews);
            else
                compatBuilder.setContentTitle(getText(R.string.app_name));
            // getNotification is the older compat name for build.
            Notification notification = compatBuilder.getNotification();
            getNotificationManager().notify(0, notification);
        }
    }

    /**
     * Fetched from the activity on first use and cached.
     */
    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }


    public NotificationCompat.Builder createCompatBuilder(String title, String message) {
        return new NotificationCompat.Builder(activity)
                .setContentTitle(title)
                .setSound(null)
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true);
    }

    public void destroy() {
        // cancelAll removes every notification this app has posted, not only the one posted here.
        cancelNotification();
        mode = -1;
        activity.unregisterReceiver(commandReceiver);
    }

    public void setMode(int mode) {
        AppLog.log("update Mode:" + mode + " cur:" + this.mode);
        // Repeated calls with the current mode only log and do not repost.
        if (mode != this.mode) {
            this.mode = mode;
            refreshNotification();
        }
    }

    public void cancelNotification() {
        getNotificationManager().cancelAll();
    }
}
