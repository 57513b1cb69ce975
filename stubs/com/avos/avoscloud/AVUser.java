/*
 * Stand-in for the cloud data service's SDK user: rows of class _User in the in-process store
 * (see AVOSCloud). Passwords are kept as a SHA-256 hash and never handed back; the logged-in user
 * is kept in the store file, so it survives a restart until logOut.
 */
package com.avos.avoscloud;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AVUser extends AVObject {
    static final String CLASS_NAME = "_User";
    private String password;

    public AVUser() {
        super(CLASS_NAME);
    }

    public static AVQuery<AVUser> getQuery() {
        return new AVQuery<AVUser>(CLASS_NAME);
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public String getUsername() {
        return getString("username");
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobilePhoneNumber() {
        return getString("mobilePhoneNumber");
    }

    /** Saves the new user, unless the name is taken, and makes it the current user. */
    public void signUpInBackground(final SignUpCallback callback) {
        // Unlike the SDK, which sends the sign-up to the cloud service in the background, this
        // stub checks the name, saves the row and writes the store on the caller's own thread
        // while holding the AVOSCloud lock; only the callback is posted afterwards.
        AVException error = null;
        synchronized (AVOSCloud.class) {
            try {
                if (findRow(getUsername()) != null) {
                    throw new AVException(AVException.USERNAME_TAKEN, "Username has already been taken.");
                }
                save();
                AVOSCloud.table(CLASS_NAME).getJSONObject(getObjectId()).put("password", hash(password));
                AVOSCloud.setCurrentUserId(getObjectId());
                AVOSCloud.write();
            } catch (AVException e) {
                error = e;
            } catch (JSONException e) {
                error = new AVException(AVException.OTHER_CAUSE, e.getMessage());
            }
        }
        final AVException result = error;
        AVOSCloud.post(new Runnable() {
            @Override
            public void run() {
                callback.done(result);
            }
        });
    }

    public static void logInInBackground(String username, String password, final LogInCallback<AVUser> callback) {
        // As with sign-up, the lookup, the password check and the store write all run at once on
        // the calling thread instead of as a background request to the service; only the callback
        // is posted.
        AVUser user = null;
        AVException error = null;
        synchronized (AVOSCloud.class) {
            try {
                JSONObject row = findRow(username);
                if (row == null) {
                    throw new AVException(AVException.USER_DOESNOT_EXIST, "Could not find user.");
                }
                if (!hash(password).equals(row.optString("password"))) {
                    throw new AVException(AVException.USERNAME_PASSWORD_MISMATCH, "The username and password mismatch.");
                }
                AVOSCloud.setCurrentUserId(row.getString("objectId"));
                AVOSCloud.write();
                user = (AVUser) fromRow(CLASS_NAME, row);
            } catch (AVException e) {
                error = e;
            } catch (JSONException e) {
                error = new AVException(AVException.OTHER_CAUSE, e.getMessage());
            }
        }
        final AVUser resultUser = user;
        final AVException result = error;
        AVOSCloud.post(new Runnable() {
            @Override
            public void run() {
                callback.done(resultUser, result);
            }
        });
    }

    public static AVUser getCurrentUser() {
        synchronized (AVOSCloud.class) {
            String id = AVOSCloud.currentUserId();
            if (id == null) {
                return null;
            }
            try {
                JSONObject row = AVOSCloud.table(CLASS_NAME).optJSONObject(id);
                return row == null ? null : (AVUser) fromRow(CLASS_NAME, row);
            } catch (JSONException e) {
                return null;
            }
        }
    }

    public static void logOut() {
        synchronized (AVOSCloud.class) {
            try {
                AVOSCloud.setCurrentUserId(null);
                AVOSCloud.write();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            } catch (AVException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static JSONObject findRow(String username) throws JSONException {
        for (JSONObject row : AVOSCloud.rows(CLASS_NAME)) {
            if (row.optString("username").equals(username)) {
                return row;
            }
        }
        return null;
    }

    static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
