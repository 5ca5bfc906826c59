// Stand-in for the Cocos2d-x engine's helper: only the writable folder, the app's files folder.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {

    private static String sFileDirectory;

    public static void init(Activity activity) {
        sFileDirectory = activity.getFilesDir().getAbsolutePath();
    }

    public static String getWriteableDir() {
        return sFileDirectory + "/";
    }
}
