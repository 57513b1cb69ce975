/*
 * Stand-in for the cloud data service's SDK callback: reports on the main looper how much of an
 * AVFile has been saved, in percent.
 */
package com.avos.avoscloud;

public abstract class ProgressCallback {
    public abstract void done(Integer percentDone);
}
