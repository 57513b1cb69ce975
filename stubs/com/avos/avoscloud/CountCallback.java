/*
 * Stand-in for the cloud data service's SDK callback: answers AVQuery.countInBackground on the main
 * looper with the number of matching rows, or an error.
 */
package com.avos.avoscloud;

public abstract class CountCallback {
    public abstract void done(int count, AVException e);
}
