// Stand-in for LeanCloud Android SDK's com.avos.avoscloud.AVException (not served by any registry).
package com.avos.avoscloud;

public class AVException extends Exception {

    public AVException(String message) {
        super(message);
    }
}
