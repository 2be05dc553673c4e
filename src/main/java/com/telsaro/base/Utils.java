/*
 * Static helpers shared by the activity and plugins. They convert between JSON and string maps,
 * read asset config files through BaseAppActivity's current instance, take source and
 * externalIndexHtml from project.json, and prepare a MediaPlayer from an asset descriptor.
 */
package com.telsaro.base;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    private static final String TAG = "Utils";

    public static final String SOURCE_AMAZON = "amazon";
    public static final String SOURCE_ANDROID = "android";

    /**
     * Each value is read with getString, so numbers and booleans come back as strings. Invalid
     * JSON throws JSONException to the caller.
     */
    public static HashMap<String, String> convertJsonToMap(String jsonStr) throws JSONException {
        Log.d(TAG, "convertJsonToMap " + jsonStr);
        JSONObject jObject = new JSONObject(jsonStr);
        HashMap<String, String> map = new HashMap<>();

        Iterator<String> iter = jObject.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            String value = jObject.getString(key);
            map.put(key, value);
        }
        return map;
    }

    public static JSONObject convertMapToJson(Map<String, String> map) {
        JSONObject jsonObj = new JSONObject();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            try {
                // An entry that fails is logged and skipped, so the result may hold fewer keys
                // than the map.
                jsonObj.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                Log.d(TAG, "convertMapToJson error " + e.getMessage(), e);
            }
        }
        return jsonObj;
    }

    public static String loadConfigFile(String path) {
        try {
            // Needs onCreate to have set the instance. The asset is read into a UTF-8 string, and
            // any IOException becomes a RuntimeException.
            BaseAppActivity activity = BaseAppActivity.getInstance();

            InputStream is = activity.getAssets().open(path);
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException("Error loading " + path, e);
        }
    }

    public static String loadSDKBoxConfig() {
        return loadConfigFile("res/sdkbox_config.json");
    }

    public static String loadProjectJson() {
        return loadConfigFile("project.json");
    }

    public static String getSource() {
        // Re-reads project.json on every call, and throws when the source key is missing.
        String config = loadProjectJson();
        try {
            return new JSONObject(config).getString("source");
        } catch (JSONException e) {
            throw new RuntimeException("Error parse source", e);
        }
    }

    public static String getExternalIndexHtml() {
        String config = loadProjectJson();
        try {
            JSONObject projectJson = new JSONObject(config);
            if (projectJson.has("externalIndexHtml")) {
                // For a value V, returns V + "?_t=" + the current time in milliseconds, so each
                // call gives a distinct URL. Returns null when the key is absent.
                return projectJson.getString("externalIndexHtml") + "?_t=" + System.currentTimeMillis();
            }
            return null;
        } catch (JSONException e) {
            throw new RuntimeException("Error parse source", e);
        }
    }

    public static void preparePlayer(MediaPlayer mediaPlayer, AssetFileDescriptor fd) {
        try {
            mediaPlayer.setDataSource(fd);
            // prepareAsync returns at once, so the player is not ready yet. Setup errors are only
            // logged.
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "prepare player error", e);
        }
    }
}
