/*
 * Turns the alarm broadcast into a visible notification. Subclasses supply the activity that opens
 * when the notification is tapped. Each delivery makes sure the channel exists and reads the id,
 * title and message extras. Icons and the accent colour are looked up by resource name in the app
 * package at runtime, and the notification is posted under the broadcast's id. onReceive catches
 * and logs any exception, so a bad resource or extra never escapes the receiver.
 */
package com.telsaro.base.localpushes;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.telsaro.base.BaseAppActivity;

public abstract class LocalPushesReceiver extends BroadcastReceiver {
    private static final String TAG = LocalPushesReceiver.class.getSimpleName();

    private int getResourceId(Context context, String name) {
        // getIdentifier returns 0 when the package has no drawable with that name.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    private int getColorId(Context context, String name) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }

    /**
     * Activity brought forward when the user taps the notification.
     */
    protected abstract Class<? extends BaseAppActivity> getAppActivityClass();

    private void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists with the same settings does nothing, so
            // calling this on every delivery is harmless.
            NotificationChannel channel = new NotificationChannel(getChannelId(), "telsaro", NotificationManager.IMPORTANCE_DEFAULT);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            onReceiveInt(context, intent);
        } catch (Exception e) {
            Log.e(TAG, "onReceive error", e);
        }
    }

    private void onReceiveInt(Context context, Intent intent) {
        Log.d(TAG, "onReceive");
        createNotificationChannel(context);
        // A missing extra gives id 0.
        int notificationId = intent.getIntExtra("notification_id", 0);
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");
        Log.d(TAG, "onReceive " + title + " - " + message);

        Intent mainIntent = new Intent(context, getAppActivityClass());
        // REORDER_TO_FRONT brings a running instance of the activity forward instead of starting
        // another copy.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one content
        // intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
                getResourceId(context, "push_large_icon"));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getChannelId())
            .setContentTitle(title)
            .setContentText(message);

        // From Lollipop on, the small icon is a white silhouette tinted with push_color; older
        // versions use the push_email drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(getResourceId(context, "white_icon"));
            builder.setColor(context.getResources().getColor(getColorId(context, "push_color")));
        } else {
            builder.setSmallIcon(getResourceId(context, "push_email"));
        }
        builder.setLargeIcon(largeIcon)
            .setTicker(message)
            .setAutoCancel(true)
            .setDefaults(Notification.DEFAULT_ALL)
            .setContentIntent(pendingIntent);

        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under an id that is already showing replaces that notification.
        notificationManager.notify(notificationId, notification);
    }

    /**
     * The channel and the builder must use the same id; both read it from here.
     */
    private String getChannelId() {
        return "telsaro_channel";
    }
}
