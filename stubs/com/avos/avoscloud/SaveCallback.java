/*
 * Stand-in for the cloud data service's SDK callback: answers a saveInBackground (AVObject, AVFile)
 * on the main looper; the error is null when the save worked.
 */
package com.avos.avoscloud;

public abstract class SaveCallback {
    public abstract void done(AVException e);
}
