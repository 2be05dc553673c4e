/*
 * Lets page JavaScript schedule and cancel one-shot local notifications through the system alarm
 * service. Scheduling first cancels any alarm already pending for the same id. It then builds a
 * broadcast PendingIntent aimed at the activity's receiver class, carrying the id, title and
 * message. Finally it sets a wall-clock wake-up alarm delaySeconds from now. Scheduling and
 * cancelling both get their PendingIntent from getPendingIntent with the id as request code, which
 * is how a cancel finds the alarm set earlier.
 */
package com.telsaro.base.localpushes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.plugins.AndroidWebViewPlugin;

import java.util.Calendar;

public class LocalPushesPlugin extends AndroidWebViewPlugin {
	private static final String TAG = LocalPushesPlugin.class.getSimpleName();

	public LocalPushesPlugin(WebView webView, BaseAppActivity baseAppActivity) {
		super(webView, baseAppActivity);
	}

    @JavascriptInterface
    public String scheduleNotification(String title, String message, int delaySeconds, int notificationID) {
        try {
            // Clearing first leaves at most one pending alarm per id, so rescheduling an id
            // replaces its old time and text.
            cancel(notificationID);
            Log.d(TAG, "scheduleNotification " + notificationID + " interval " + delaySeconds + " title " + title
                    + " message " + message);
            PendingIntent pendingIntent = getPendingIntent(title, message, notificationID);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // For example, delaySeconds 90 puts the trigger 90 seconds after the call, in epoch
            // milliseconds as RTC_WAKEUP expects.
            calendar.add(Calendar.SECOND, delaySeconds);

            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            // An empty string means success; any other return is the error text for the JavaScript
            // caller.
            return "";
        } catch (Throwable ex) {
            Log.e(TAG, "Error schedule notification", ex);
            return "Error schedule notification " + ex.getMessage();
        }
    }

    @JavascriptInterface
    public void cancelNotification(int notificationID) {
        Log.d(TAG, "cancelNotification " + notificationID);
        cancel(notificationID);
    }

    private void cancel(int notificationID) {
        // Extras are not part of PendingIntent matching, so null title and message still match the
        // intent created at scheduling time by component and request code.
        PendingIntent pendingIntent = getPendingIntent(null, null, notificationID);
        pendingIntent.cancel();

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    private PendingIntent getPendingIntent(String title, String message, int notificationID) {
        Intent alarmIntent = new Intent(activity.getApplicationContext(), activity.getLocalPushesReceiverClass());
        alarmIntent.putExtra("notification_id", notificationID);
        alarmIntent.putExtra("title", title);
        alarmIntent.putExtra("message", message);
        // FLAG_UPDATE_CURRENT overwrites the extras of an existing PendingIntent with the same
        // request code instead of keeping the old text.
        return PendingIntent.getBroadcast(activity, notificationID, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
