/*
 * Checks what launching pet_android sets up. Assets are copied into Cocos2d-x's writable folder
 * and a file left under files/main is removed. NotificationHelp must hold the activity, billing
 * must be bound and the activate app event logged. A second launch of the same version copies only
 * script/Entries.lua again. The single-asset copies keep existing files or restore missing ones,
 * and the tests record what each UnzipHelper delete helper returns.
 */
package com.dravitia.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dravitia.push.NotificationHelp;
import com.dravitia.util.UnzipHelper;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The start (run alone, it is the README's start command) and the copy of the assets. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTest {

    private static File writable(String path) {
        // The path is appended as a plain string, so writable("") is the writable folder itself.
        return new File(Cocos2dxHelper.getWriteableDir() + path);
    }

    private static List<String> filesBelow(File dir) {
        List<String> found = new ArrayList<String>();
        // listFiles gives null for a missing folder, so dir must exist.
        for (File f : dir.listFiles()) {
            if (f.isDirectory()) {
                found.addAll(filesBelow(f));
            } else {
                found.add(f.getPath());
            }
        }
        return found;
    }

    @Test
    public void launchStartsEveryPart() throws Exception {
        // This file is made before launch and must be gone after it.
        File old = new File(app.getFilesDir(), "main/v.o");
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());

        pet_android activity = launch().get();

        // The printed lines are output for a person running the test and are not checked.
        System.out.println("Writable folder " + Cocos2dxHelper.getWriteableDir() + " now holds " + filesBelow(writable("")));
        System.out.println("Billing bound: " + !shadowOf(app).getBoundServiceConnections().isEmpty());
        assertFalse(old.exists());
        assertTrue(writable("zip/res/placeholder.txt").isFile());
        assertTrue(writable("script/Entries.lua").isFile());
        assertSame(activity, NotificationHelp.mContext);
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertEquals("activateApp com.ixtelio.pq", ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg);
    }

    @Test
    public void secondLaunchOfTheSameVersionCopiesOnlyEntries() throws Exception {
        // After one full launch and teardown both copied files are altered, so the next launch
        // shows which of them it copies again.
        launch().pause().stop().destroy();
        Files.write(writable("script/Entries.lua").toPath(), "changed".getBytes(StandardCharsets.UTF_8));
        assertTrue(writable("zip/res/placeholder.txt").delete());

        launch();

        // The deleted placeholder stays gone, so zip contents are not copied again, while
        // Entries.lua gets back its packaged text.
        assertFalse(writable("zip/res/placeholder.txt").exists());
        assertTrue(new String(Files.readAllBytes(writable("script/Entries.lua").toPath()), StandardCharsets.UTF_8)
                .contains("Entries.lua loaded"));
    }

    @Test
    public void singleAssetCopies() throws Exception {
        launch();
        Files.write(writable("script/Entries.lua").toPath(), "changed".getBytes(StandardCharsets.UTF_8));
        assertTrue(writable("zip/res/placeholder.txt").delete());

        // The existing, changed Entries.lua must be kept, while unzipFirst restores the deleted
        // placeholder under zip.
        UnzipHelper.unzipFileFromAssetsIfNotExisted("script/Entries.lua", "script/Entries.lua");
        UnzipHelper.unzipFirst(new String[]{"res/placeholder.txt"}, "zip");

        assertEquals("changed", new String(Files.readAllBytes(writable("script/Entries.lua").toPath()), StandardCharsets.UTF_8));
        assertTrue(writable("zip/res/placeholder.txt").isFile());
    }

    @Test
    public void deleting() throws Exception {
        launch();
        File tree = writable("tree/a/b");
        assertTrue(tree.mkdirs());
        assertTrue(new File(tree, "f.txt").createNewFile());

        // delete gives false for a missing path, and deleteFile gives false for the folder tree,
        // which still holds a/b/f.txt.
        assertFalse(UnzipHelper.delete(writable("missing").getPath()));
        assertFalse(UnzipHelper.deleteFile(writable("tree").getPath()));
        assertTrue(UnzipHelper.delete(writable("zip/res/placeholder.txt").getPath()));
        // deletedirectory removes the whole tree, nested folders and file included.
        assertTrue(UnzipHelper.deletedirectory(writable("tree").getPath()));
        assertFalse(writable("tree").exists());

        UnzipHelper.deleteFileFolder(writable("script"));
        assertFalse(writable("script").exists());
        // cleanDirectory removes the writable folder itself, not only its contents.
        UnzipHelper.cleanDirectory();
        assertFalse(writable("").exists());
    }
}
