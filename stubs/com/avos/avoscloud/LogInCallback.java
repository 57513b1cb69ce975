/*
 * Stand-in for the cloud data service's SDK callback: answers AVUser.logInInBackground on the main
 * looper with the logged-in user, or null and an error.
 */
package com.avos.avoscloud;

public abstract class LogInCallback<T extends AVUser> {
    public abstract void done(T user, AVException e);
}
