/*
 * Collects the paths of asset files under a folder by walking AssetManager listings depth first.
 */
package com.dravitia.util;

import android.app.Activity;

import java.io.IOException;
import java.util.Vector;

public class FileUtil {

    /**
     * Every asset file below dir, recursively, each as its path from the assets root.
     */
    public static Vector<String> getAssetsFiles(String dir, Activity activity) {
        Vector<String> files = new Vector<String>();
        try {
            for (String name : activity.getAssets().list(dir)) {
                String path = dir + "/" + name;
                Vector<String> children = getAssetsFiles(path, activity);
                // An entry that lists no children is counted as a file, so "script" yields
                // "script/Entries.lua" itself, while a folder's files are merged in.
                if (children.isEmpty()) {
                    files.add(path);
                } else {
                    files.addAll(children);
                }
            }
        } catch (IOException e) {
            // On an IOException the paths gathered so far are still returned.
            e.printStackTrace();
        }
        return files;
    }
}
