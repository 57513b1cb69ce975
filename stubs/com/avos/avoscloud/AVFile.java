/*
 * Stand-in for the cloud data service's SDK file: a file made from bytes is saved under the app's
 * files dir (avfiles/), and its url is that file's file:// URI; a file made from a url keeps it.
 */
package com.avos.avoscloud;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public class AVFile {
    private final String name;
    private final byte[] data;
    private String url;

    public AVFile(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    public AVFile(String name, String url, Map<String, Object> metaData) {
        this.name = name;
        this.data = null;
        this.url = url;
    }

    /** Null until a file made from bytes is saved. */
    public String getUrl() {
        return url;
    }

    /** A local file is not scaled: its thumbnail is the file itself. */
    public String getThumbnailUrl(boolean scaleToFit, int width, int height) {
        return url;
    }

    public void saveInBackground(final SaveCallback saveCallback, final ProgressCallback progressCallback) {
        AVException error = null;
        try {
            File dir = new File(AVOSCloud.filesDir(), "avfiles");
            dir.mkdirs();
            // Each save gets its own name, so a new picture never takes an older one's url.
            File file = new File(dir, AVOSCloud.newId() + "-" + name);
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            url = Uri.fromFile(file).toString();
        } catch (IOException e) {
            error = new AVException(AVException.OTHER_CAUSE, "cannot save " + name + ": " + e.getMessage());
        }
        final AVException result = error;
        AVOSCloud.post(new Runnable() {
            @Override
            public void run() {
                if (result == null) {
                    progressCallback.done(100);
                }
                saveCallback.done(result);
            }
        });
    }
}
