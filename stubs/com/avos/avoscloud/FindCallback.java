/*
 * Stand-in for the cloud data service's SDK callback: answers AVQuery.findInBackground on the main
 * looper with the rows found, or an error.
 */
package com.avos.avoscloud;

import java.util.List;

public abstract class FindCallback<T extends AVObject> {
    public abstract void done(List<T> objects, AVException e);
}
