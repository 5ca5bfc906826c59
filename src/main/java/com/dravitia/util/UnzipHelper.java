package com.dravitia.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxHelper;

public class UnzipHelper implements Serializable {

    private static final long serialVersionUID = -2150442786270849826L;
    private static Activity sActivity;

    /**
     *
     * @param f Directory to be deleted
     */
    public static void deleteFileFolder( File f ){
        // Children are removed before the folder because File.delete fails on a non-empty
        // directory; each delete result is ignored.
        if((f==null) || !f.isDirectory()) return;
        File[] directoryListing = f.listFiles();
        for(File file : directoryListing)
        {
            if(file.isDirectory())
            {
                deleteFileFolder(file);
            }
            else
            {
                file.delete();
            }
        }
        f.delete();
    }

    /**
     * init,unzip first if apk version changed
     */
    public static void init(Activity activity){

        sActivity = activity;

        // Stays -1 if the package lookup fails, and the check below treats that as a reason to
        // re-extract.
        int versionCode = -1 ;

        try {
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String identifier = UnzipHelper.class.getCanonicalName();
        SharedPreferences prefs = activity.getSharedPreferences(identifier, Context.MODE_PRIVATE);
        // The default -2 is below any value versionCode can hold here (-1 or a real code), so a
        // first run always extracts.
        int lastVersionCode = prefs.getInt("versionCode", -2);
        boolean beta0512 = prefs.getBoolean("beta0512", false);
        // Re-extracts when the version is unknown, has increased, or the beta0512 flag was never
        // stored; an equal or lower version with the flag set skips this block.
        if(versionCode < 0 || versionCode > lastVersionCode || !beta0512){

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("versionCode", versionCode);
            editor.putBoolean("beta0512", true);
            // Prefs are committed before copying, so an extraction that stops partway is not
            // retried on the next start with the same version.
            editor.commit();

            // remove the stale version files
            String downjs = Cocos2dxHelper.getWriteableDir() + "main/v.o";
            new File(downjs).delete();
            downjs = Cocos2dxHelper.getWriteableDir() + "main/nv.o";
            new File(downjs).delete();
            downjs = Cocos2dxHelper.getWriteableDir() + "main/s.o";
            new File(downjs).delete();
            downjs = Cocos2dxHelper.getWriteableDir() + "main/gvc.o";
            new File(downjs).delete();
            unzipFiristV("zip");
        }
        // Runs on every start, overwriting the copy of this script already in the writable
        // directory.
        unzipFileFromAssets("script/Entries.lua", "script/Entries.lua");
    }

    /**
     * delete the whole writable directory
     */
    @SuppressWarnings("unused")
    public static final void cleanDirectory(){
        // Goes through delete, which handles either a single file or a whole directory tree.
        delete(Cocos2dxHelper.getWriteableDir());
    }

    public static final void unzipFirst(String[] zipSrc, String dir){
        for(String path : zipSrc){
            // Example: dir "zip" and path "a.png" read asset zip/a.png and write zip/a.png under
            // the writable directory.
            String zippath = dir+"/"+path;
            unzipFileFromAssets(zippath,zippath);
        }
        System.err.println("unzipFirst completed!");
    }

    public static final void unzipFiristV(String dir){
        // Same copying as unzipFirst, but FileUtil supplies the path list instead of the caller.
        Vector<String> srcs = FileUtil.getAssetsFiles(dir, sActivity);
        for(String path : srcs){
            unzipFileFromAssets(path,path);
        }
        System.err.println("unzipFiristV completed!");
    }

    public static final void removeOld(){
        File old = new File(Cocos2dxHelper.getWriteableDir());
        // deleteOnExit acts only at normal VM exit and, like File.delete, removes a directory only
        // if it is empty by then.
        old.deleteOnExit();
    }


    private static final void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        // Writes only the count just read, so a final partial chunk is not padded; the loop ends
        // when read returns -1 at end of stream.
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }




    final private static String getDirPath(String path) {
        // Cuts at the last slash: "/data/x/script/Entries.lua" gives "/data/x/script". A path
        // without a slash makes substring throw, which the copy methods' catch absorbs.
        return path.substring(0, path.lastIndexOf("/"));
    }

    public static void unzipFileFromAssets(String pathSrc, String pathDis)
    {
        // pathDis is appended directly to the writable-directory string, with no separator
        // inserted.
        String unzipPath = Cocos2dxHelper.getWriteableDir() + pathDis ;
        AssetManager asset = sActivity.getAssets();
        try
        {
            InputStream in = asset.open(pathSrc);
            File fileParent = new File(getDirPath(unzipPath));
            if(!fileParent.exists()){
                fileParent.mkdirs();
            }
            System.err.println(String.format("Assets/%s -> %s", pathSrc,unzipPath));
            // FileOutputStream truncates an existing file, so a previous copy is overwritten.
            OutputStream out = new FileOutputStream(unzipPath);
            copyFile(in, out);
            in.close();
            out.flush();
            out.close();
        }
        catch(Exception e)
        {
            // The inner try keeps any failure while logging from escaping the method.
            try
            {
                Log.e("tag", e.getMessage());
            }
            catch (Exception e2)
            {
                e2.printStackTrace();
            }
        }
    }

    public static void unzipFileFromAssetsIfNotExisted(String pathSrc, String pathDis)
    {
        String unzipPath = Cocos2dxHelper.getWriteableDir() + pathDis ;

        File unzip = new File(unzipPath);
        // Only existence is checked, so an older or partial file at the target stays as it is.
        if(unzip.exists()){
            System.err.println(unzipPath+" already existed!");
        }else{
            AssetManager asset = sActivity.getAssets();
            try
            {
                InputStream in = asset.open(pathSrc);

                File fileParent = new File(getDirPath(unzipPath));
                if(!fileParent.exists()){
                    fileParent.mkdirs();
                }

                System.err.println(String.format("Assets/%s -> %s", pathSrc,unzipPath));
                OutputStream out = new FileOutputStream(unzipPath);
                copyFile(in, out);
                in.close();
                out.flush();
                out.close();
            }
            catch(Exception e)
            {
                try
                {
                    Log.e("tag", e.getMessage());
                }
                catch (Exception e2)
                {
                    e2.printStackTrace();
                }
            }
        }
    }


    /**
     * delete the file or directory
     *
     * @param Filename
     * @return boolean
     */
    public static boolean delete(String Filename){
        File deleteFile = new File(Filename);
        if(!deleteFile.exists()){
            System.out.println("Delete File Falied:" + Filename
                    + " not existed!");
            return false;
        } else {
            // Files go to deleteFile and directories to the recursive deletedirectory.
            if(deleteFile.isFile()){
                return deleteFile(Filename);
            } else{
                return deletedirectory(Filename);
            }
        }
    }

    /**
     * delete the file
     *
     * @param Filename
     * @return boolean
     */
    public static boolean deleteFile(String Filename){
        File deleteFile = new File(Filename);
        // All three checks must pass, so a directory path or a missing file both report failure.
        if (deleteFile.isFile() && deleteFile.exists() && deleteFile.delete()) {
            System.out.println("Delete single file:" + Filename + "succeed!");
            return true;
        } else{
            System.out.println("Delete single file:" + Filename + " failed!");
            return false;
        }
    }

    /**
     * delete the whole directory
     *
     * @param dir
     * @return boolean
     */
    public static boolean deletedirectory(String dir)
    {
        // The trailing separator does not change which directory the File names.
        if(!dir.endsWith(File.separator))
            dir += File.separator;
        File dirFile = new File(dir);
        if(!dirFile.exists() || !dirFile.isDirectory())
        {
            System.out.println("Delete Directory Failed!" + dir + " not existed!");
            return false;
        }

        boolean flag = true;
        File[] files = dirFile.listFiles();
        // Stops at the first child that can't be removed and returns false, leaving later entries
        // and the directory itself in place.
        for(int i = 0; i < files.length; i++){
            if(files[i].isFile()){
                flag = deleteFile(files[i].getAbsolutePath());
                if(!flag)
                    break;
            } else {
                flag = deletedirectory(files[i].getAbsolutePath());
                if(!flag)
                    break;
            }
        }

        if(!flag){
            System.out.println("Delete Directory Failed!");
            return false;
        } else {
            // The directory itself is deleted last, once all of its children are gone.
            if(dirFile.delete()){
                System.out.println("Delete Directory " + dir  + " Succeed!");
                return true;
            } else{
                System.out.println("Delete Directory " + dir  + " Failed!");
                return false;
            }
        }
    }

}
