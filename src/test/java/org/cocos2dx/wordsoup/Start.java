/*
 * Runs the app under Robolectric as one test and plays the page's side from a script of calls read
 * from the calls system property. Steps are split on semicolons outside quotes. A keyword step
 * acts on the host: lifecycle, back, waiting, going offline, installs, links or results. Any other
 * step is a reflective call on a plugin. After start-up and after each step, report prints the new
 * scripts, activities and notifications and every player whose state changed, while log lines
 * stream to standard output.
 */
package org.cocos2dx.wordsoup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.service.notification.StatusBarNotification;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: Robolectric stands for Android (the host), and this class does the page's part.
 * Run as: mvn -q test -Dtest=Start -Dcalls='LocalStoragePlugin.getItem("a"); wait 2'
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private Host host;
    private Intent lastStarted;
    private final List<String> playerStates = new ArrayList<>();

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        host = new Host();
        System.out.println("PAGE " + host.webView.getLastLoadedUrl());
        report();
        for (String step : split(System.getProperty("calls", ""), ';')) {
            // split always returns at least one part, so an empty property or a trailing semicolon
            // yields blank steps, which are skipped.
            if (!step.trim().isEmpty()) {
                System.out.println("STEP " + step.trim());
                step(step.trim());
                report();
            }
        }
    }

    private void step(String step) throws Exception {
        String[] words = step.split("\\s+", 2);
        Activity activity = host.activity;
        switch (words[0]) {
            case "pause": host.controller.pause(); return;
            case "resume": host.controller.resume(); return;
            case "back": activity.onBackPressed(); return;
            case "wait": host.waitSeconds(Long.parseLong(words[1])); return;
            case "offline":
                shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
                return;
            case "install":
                PackageInfo packageInfo = new PackageInfo();
                packageInfo.packageName = words[1];
                shadowOf(activity.getPackageManager()).installPackage(packageInfo);
                return;
            case "link":
                // Asks the page's WebView client, with a null WebView, whether it takes over a
                // navigation to the url, and prints its boolean answer.
                System.out.println("= " + host.webView.getWebViewClient().shouldOverrideUrlLoading(null, Host.request(words[1])));
                return;
            case "return":
                // Answers the activity that report listed last with RESULT_OK and no data; before
                // any activity is started, lastStarted is null.
                shadowOf(activity).receiveResult(lastStarted, Activity.RESULT_OK, null);
                return;
        }
        pageCall(step);
    }

    /** JsName.method(arg, ...) on the object that the app registered under JsName. */
    private void pageCall(String call) throws Exception {
        // The plugin name ends at the first dot, the method name at the first parenthesis, and the
        // arguments run to the last closing one. Example: LocalStoragePlugin.setItem("a", "x,y")
        // gives plugin LocalStoragePlugin, method setItem and the arguments "a" and "x,y"; the
        // comma inside quotes does not split.
        int dot = call.indexOf('.'), open = call.indexOf('(');
        Object plugin = host.plugin(call.substring(0, dot));
        String name = call.substring(dot + 1, open);
        List<String> args = split(call.substring(open + 1, call.lastIndexOf(')')), ',');
        // Blank parts are dropped, so f() has zero arguments rather than one empty one.
        args.removeIf(arg -> arg.trim().isEmpty());
        for (Method method : plugin.getClass().getMethods()) {
            // The first public method with that name and argument count is used; parameter types
            // are not compared.
            if (method.getName().equals(name) && method.getParameterCount() == args.size()) {
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = convert(args.get(i).trim(), method.getParameterTypes()[i]);
                }
                // A failure inside the plugin is printed and the run goes on. A failed argument
                // conversion happens before this point, is not caught, and ends the run.
                try {
                    Object result = method.invoke(plugin, values);
                    if (method.getReturnType() != void.class) {
                        System.out.println("= " + (result instanceof String ? "\"" + result + "\"" : result));
                    }
                } catch (InvocationTargetException e) {
                    System.out.println("threw " + e.getCause());
                }
                return;
            }
        }
        System.out.println("no such method " + call);
    }

    private static Object convert(String arg, Class<?> type) {
        if (arg.startsWith("\"")) {
            // Quotes are removed first, so "3" still converts to an int and "null" becomes a null
            // argument.
            arg = arg.substring(1, arg.length() - 1).replace("\\\"", "\"");
        }
        if (type == int.class) return Integer.parseInt(arg);
        if (type == float.class) return Float.parseFloat(arg);
        // Any text other than true, in any case, converts to false.
        if (type == boolean.class) return Boolean.parseBoolean(arg);
        return "null".equals(arg) ? null : arg;
    }

    /** Splits on sep outside double quotes. */
    private static List<String> split(String text, char sep) {
        List<String> parts = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A backslash inside quotes copies itself and the next character, so an escaped quote
            // neither ends the quoted span nor splits the text; convert unescapes it later.
            if (c == '\\' && quoted && i + 1 < text.length()) {
                part.append(c).append(text.charAt(++i));
                continue;
            }
            if (c == '"') quoted = !quoted;
            if (c == sep && !quoted) {
                parts.add(part.toString());
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        // The last part is always added, so text without sep gives one part and empty text gives
        // one empty part.
        parts.add(part.toString());
        return parts;
    }

    /** Prints what the app handed on: scripts, started activities, notifications and media players. */
    private void report() {
        for (String script : host.scripts()) {
            System.out.println("SCRIPT " + script);
        }
        for (Intent started : host.started()) {
            lastStarted = started;
            System.out.println("ACTIVITY " + started.getAction() + " " + started.getType() + " "
                    + (started.getData() != null ? started.getData() : started.getComponent()) + " " + started.getExtras());
        }
        for (StatusBarNotification posted : host.notifications()) {
            Notification notification = posted.getNotification();
            System.out.println("NOTIFICATION " + posted.getId() + " " + notification.extras.getString(Notification.EXTRA_TITLE)
                    + " - " + notification.extras.getString(Notification.EXTRA_TEXT));
        }
        for (int i = 0; i < host.players.size(); i++) {
            ShadowMediaPlayer player = shadowOf(host.players.get(i));
            String state = player.getState() + " looping " + host.players.get(i).isLooping() + " volume " + player.getLeftVolume();
            // A player seen for the first time gets an empty slot, so its first state always
            // prints.
            if (i == playerStates.size()) {
                playerStates.add(null);
            }
            // set returns the state printed last time, so only a change is printed.
            if (!state.equals(playerStates.set(i, state))) {
                System.out.println("PLAYER " + i + " " + state);
            }
        }
    }
}
