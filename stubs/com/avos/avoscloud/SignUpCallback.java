/*
 * Stand-in for the cloud data service's SDK callback: answers AVUser.signUpInBackground on the main
 * looper; the error is null when the user was created.
 */
package com.avos.avoscloud;

public abstract class SignUpCallback {
    public abstract void done(AVException e);
}
