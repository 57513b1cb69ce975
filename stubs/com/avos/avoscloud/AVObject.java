/*
 * Stand-in for the cloud data service's SDK object: one row of a class in the in-process store
 * (see AVOSCloud). Values put are written on save; an object made by createWithoutData writes only
 * the keys put on it. Objects handed out by queries are copies of the rows.
 */
package com.avos.avoscloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps one row of a class in the in-process JSON store rather than on the service's server: save
 * and delete change the store under the AVOSCloud class lock and rewrite its whole file, while
 * fromRow and the encode/decode pair turn stored rows into objects and back, so unlike the real
 * SDK nothing here goes over the network.
 */
public class AVObject {
    private final String className;
    private String objectId;
    private Date createdAt;
    private final Map<String, Object> data = new HashMap<String, Object>();
    private final Set<String> changedKeys = new HashSet<String>();
    private boolean fetchWhenSave = false;

    public AVObject(String className) {
        this.className = className;
    }

    public static AVObject createWithoutData(String className, String objectId) {
        AVObject object = new AVObject(className);
        object.objectId = objectId;
        return object;
    }

    public void put(String key, Object value) {
        data.put(key, value);
        changedKeys.add(key);
    }

    public boolean has(String key) {
        return data.containsKey(key);
    }

    public String getString(String key) {
        Object value = data.get(key);
        return value instanceof String ? (String) value : null;
    }

    public Number getNumber(String key) {
        Object value = data.get(key);
        return value instanceof Number ? (Number) value : null;
    }

    public int getInt(String key) {
        Number value = getNumber(key);
        return value == null ? 0 : value.intValue();
    }

    public double getDouble(String key) {
        Number value = getNumber(key);
        return value == null ? 0 : value.doubleValue();
    }

    public Date getDate(String key) {
        Object value = data.get(key);
        return value instanceof Date ? (Date) value : null;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getList(String key) {
        Object value = data.get(key);
        return value instanceof List ? (List<T>) value : null;
    }

    public String getObjectId() {
        return objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    /** When set, a save reads the whole row back into this object. */
    public void setFetchWhenSave(boolean fetchWhenSave) {
        this.fetchWhenSave = fetchWhenSave;
    }

    /** Saves at once on the calling thread (any thread). */
    public void save() throws AVException {
        synchronized (AVOSCloud.class) {
            try {
                JSONObject table = AVOSCloud.table(className);
                String now = AVOSCloud.formatDate(new Date());
                JSONObject row;
                String id = objectId;
                JSONObject stored = null;
                if (id == null) {
                    id = AVOSCloud.newId();
                    row = new JSONObject();
                    row.put("objectId", id);
                    row.put("createdAt", now);
                } else {
                    stored = table.optJSONObject(id);
                    if (stored == null) {
                        throw new AVException(AVException.OBJECT_NOT_FOUND, "Could not find object " + className + " " + id);
                    }
                    row = new JSONObject(stored.toString());
                }
                for (String key : changedKeys) {
                    row.put(key, encode(data.get(key)));
                }
                row.put("updatedAt", now);
                table.put(id, row);
                try {
                    AVOSCloud.write();
                } catch (AVException e) {
                    // a save that can't be written leaves the stored row as it was
                    if (stored == null) {
                        table.remove(id);
                    } else {
                        table.put(id, stored);
                    }
                    throw e;
                }
                objectId = id;
                createdAt = AVOSCloud.parseDate(row.getString("createdAt"));
                changedKeys.clear();
                if (fetchWhenSave) {
                    data.clear();
                    fill(row);
                }
            } catch (JSONException e) {
                throw new AVException(AVException.OTHER_CAUSE, e.getMessage());
            }
        }
    }

    /**
     * Unlike the real SDK, which saves on a background thread, the save and its file write run on
     * the caller's thread before this returns; only the callback is posted to the main looper.
     */
    public void saveInBackground(final SaveCallback callback) {
        AVException error = null;
        try {
            save();
        } catch (AVException e) {
            error = e;
        }
        final AVException result = error;
        AVOSCloud.post(new Runnable() {
            @Override
            public void run() {
                callback.done(result);
            }
        });
    }

    /** Removes the row at once; a removed _User is no longer the current user. */
    public void delete() throws AVException {
        synchronized (AVOSCloud.class) {
            try {
                AVOSCloud.table(className).remove(objectId);
                if (objectId != null && objectId.equals(AVOSCloud.currentUserId())) {
                    AVOSCloud.setCurrentUserId(null);
                }
                AVOSCloud.write();
            } catch (JSONException e) {
                throw new AVException(AVException.OTHER_CAUSE, e.getMessage());
            }
        }
    }

    /** A new object holding a copy of a stored row; _User rows come back as AVUser. */
    static AVObject fromRow(String className, JSONObject row) {
        AVObject object = AVUser.CLASS_NAME.equals(className) ? new AVUser() : new AVObject(className);
        object.objectId = row.optString("objectId", null);
        object.createdAt = AVOSCloud.parseDate(row.optString("createdAt", null));
        object.fill(row);
        return object;
    }

    private void fill(JSONObject row) {
        Iterator<String> keys = row.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!key.equals("objectId") && !key.equals("createdAt") && !key.equals("updatedAt")
                    && !(this instanceof AVUser && key.equals("password"))) {
                data.put(key, decode(row.opt(key)));
            }
        }
    }

    /** A row's value for a query: fields decoded, createdAt and updatedAt as Dates. */
    static Object valueOf(JSONObject row, String key) {
        if (key.equals("createdAt") || key.equals("updatedAt")) {
            return AVOSCloud.parseDate(row.optString(key, null));
        }
        return decode(row.opt(key));
    }

    static Object encode(Object value) throws JSONException {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Date) {
            JSONObject date = new JSONObject();
            date.put("__type", "Date");
            date.put("iso", AVOSCloud.formatDate((Date) value));
            return date;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(encode(item));
            }
            return array;
        }
        return value;
    }

    static Object decode(Object json) {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(decode(array.opt(i)));
            }
            return list;
        }
        if (json instanceof JSONObject && "Date".equals(((JSONObject) json).optString("__type"))) {
            return AVOSCloud.parseDate(((JSONObject) json).optString("iso", null));
        }
        return json;
    }
}
