/*
 * Stand-in for the cloud data service's SDK: a small working store inside the app process. The
 * service's SDK is not served and its server cannot be had, so the rows live in ONE JSON file,
 * avoscloud.json in the app's files dir, opened by initialize():
 *   {"classes": {"<class>": {"<objectId>": {"objectId": .., "createdAt": .., "updatedAt": .., <fields>}}},
 *    "currentUser": "<objectId of the logged-in _User row>"}
 * Dates (createdAt, updatedAt) are "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" strings in UTC; a Date put into a
 * field is kept as {"__type": "Date", "iso": "<same format>"}; lists are JSON arrays. A _User row's
 * "password" is the hex SHA-256 of the password and is never handed back to the app.
 *
 * Seed: when the system property avoscloud.seed names a file and the store holds no row,
 * initialize() loads it. The seed is {"<class>": [<row>, ...], ...}; a row without objectId gets
 * a new one, a row without createdAt gets the load time, and a _User row's "password" is written
 * in plain text in the seed and hashed at load.
 */
package com.avos.avoscloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class AVOSCloud {
    private static final String STORE_NAME = "avoscloud.json";
    private static File filesDir;
    private static File storeFile;
    private static JSONObject root;

    public static void initialize(Context context, String applicationId, String clientKey) {
        synchronized (AVOSCloud.class) {
            filesDir = context.getFilesDir();
            storeFile = new File(filesDir, STORE_NAME);
            try {
                root = storeFile.exists() ? new JSONObject(readText(storeFile)) : new JSONObject();
                if (!root.has("classes")) {
                    root.put("classes", new JSONObject());
                }
                String seed = System.getProperty("avoscloud.seed");
                if (seed != null && root.getJSONObject("classes").length() == 0) {
                    loadSeed(new JSONObject(readText(new File(seed))));
                    write();
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot open the store " + storeFile, e);
            } catch (JSONException e) {
                throw new IllegalStateException("cannot read the store " + storeFile, e);
            } catch (AVException e) {
                throw new IllegalStateException("cannot write the store " + storeFile, e);
            }
        }
    }

    private static void loadSeed(JSONObject seed) throws JSONException {
        String now = formatDate(new Date());
        Iterator<String> names = seed.keys();
        while (names.hasNext()) {
            String className = names.next();
            JSONArray rows = seed.getJSONArray(className);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                String id = row.optString("objectId", null);
                if (id == null) {
                    id = newId();
                    row.put("objectId", id);
                }
                if (!row.has("createdAt")) {
                    row.put("createdAt", now);
                }
                if (!row.has("updatedAt")) {
                    row.put("updatedAt", row.getString("createdAt"));
                }
                if (AVUser.CLASS_NAME.equals(className) && row.has("password")) {
                    row.put("password", AVUser.hash(row.getString("password")));
                }
                table(className).put(id, row);
            }
        }
    }

    /** The rows of one class, by objectId; created when missing. Callers hold the class lock. */
    static JSONObject table(String className) throws JSONException {
        JSONObject classes = root.getJSONObject("classes");
        JSONObject table = classes.optJSONObject(className);
        if (table == null) {
            table = new JSONObject();
            classes.put(className, table);
        }
        return table;
    }

    /** Every row of a class in store order. Callers hold the class lock. */
    static List<JSONObject> rows(String className) throws JSONException {
        JSONObject table = table(className);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        Iterator<String> ids = table.keys();
        while (ids.hasNext()) {
            rows.add(table.getJSONObject(ids.next()));
        }
        return rows;
    }

    static String currentUserId() {
        return root.optString("currentUser", null);
    }

    static void setCurrentUserId(String objectId) throws JSONException {
        if (objectId == null) {
            root.remove("currentUser");
        } else {
            root.put("currentUser", objectId);
        }
    }

    /** Writes the whole store to its file. Callers hold the class lock. */
    static void write() throws AVException {
        try {
            OutputStream out = new FileOutputStream(storeFile);
            try {
                out.write(root.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new AVException(AVException.OTHER_CAUSE, "cannot write the store: " + e.getMessage());
        }
    }

    static File filesDir() {
        return filesDir;
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    /** Answers reach the app on the main looper, after the call that asked has returned. */
    static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    static String formatDate(Date date) {
        return dateFormat().format(date);
    }

    static Date parseDate(String text) {
        return text == null ? null : dateFormat().parse(text, new ParsePosition(0));
    }

    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static String readText(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
