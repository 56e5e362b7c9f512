// Stand-in for LeanCloud Android SDK's com.avos.avoscloud.SaveCallback (not served by any registry).
package com.avos.avoscloud;

public abstract class SaveCallback {

    public abstract void done(AVException e);
}
