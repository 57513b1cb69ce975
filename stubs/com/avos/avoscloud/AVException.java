/*
 * Stand-in for the cloud data service's SDK error: a code and a message, as the in-process store
 * (see AVOSCloud) reports them.
 */
package com.avos.avoscloud;

public class AVException extends Exception {
    public static final int OTHER_CAUSE = -1;
    public static final int OBJECT_NOT_FOUND = 101;
    public static final int USERNAME_TAKEN = 202;
    public static final int USERNAME_PASSWORD_MISMATCH = 210;
    public static final int USER_DOESNOT_EXIST = 211;

    private final int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
