/*
 * Builds and creates file locations under one app root folder, which sits on external storage when
 * it is mounted and in the app's internal cache dir otherwise. Every path helper goes through
 * getRootDirPath, so the root is resolved again, and created if missing, on each call.
 * getModelFilePath adds nested module folders below the root. getSdAssetsFile uses it to copy a
 * bundled asset once into root/assets/<folder> and returns that copy on later calls. Other helpers
 * name recording and video locations and report free space on the root's volume.
 */
package com.iflytek.musicsearching.common;

import android.os.Environment;
import android.os.StatFs;

import com.iflytek.app.BaseApplication;
import com.iflytek.log.Logger;
import com.iflytek.musicsearching.app.MainApplication;
import com.iflytek.utils.common.TimestampUtil;
import com.iflytek.utils.storage.ExternalUtils;
import com.iflytek.utils.string.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FilePath {

    private static Logger logger = Logger.log2File("FilePath");
    /**
     * Resolved once, when the class is initialized, through the application instance; the small
     * variant below is resolved the same way.
     */
    public static final String shareDiangePic = ExternalUtils
            .getDiskCacheDir(BaseApplication.getAppInstance().getApplicationContext(), "diange_cache_pic.jpg")
            .getAbsolutePath();
    public static final String shareDiangePicSmall = ExternalUtils
            .getDiskCacheDir(BaseApplication.getAppInstance().getApplicationContext(), "diange_cache_pic_small.jpg")
            .getAbsolutePath();
    public static final String appRootFileDir = "zhenxinsong";
    /**
     * 存储声音文件
     */
    public static final String soundcacheDir = "soundcache";
    public static final String assetsDrawableDir = "drawable";
    public static final String shareLogoName = "share_logo.png";
    public static final String videoDialogImgName = "video_dialog_img.png";
    public static final String makeMvParentDir = "MakeMV";
    public static final String makeMVUserMake = "UserMake";
    public static final String makeMVAfterClip = "AfterClip";
    public static final String apkDir = "apkdir";

    /**
     * Checks the mount state again on each call, so the root can move between external storage and
     * the internal cache dir; the mkdirs result is not checked.
     */
    private static File getRootDirPath() {
        String rootPath = "";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            rootPath = MainApplication.globalContext().getCacheDir().getAbsolutePath();
        }

        File path = new File(rootPath + File.separator + appRootFileDir);
        if (!path.isDirectory()) {
            path.mkdirs();
        }
        return path;
    }

    public static boolean isRootDirSizeEnable(long needKSpace) {
        File rootDirFile = getRootDirPath();
        StatFs stat = new StatFs(rootDirFile.getPath());
        // 获取block的SIZE
        long blockSize = stat.getBlockSize();
        // 返回可用 blocks 的数目，可用空间为：getBlockSize()*getAvailableBlocks()
        long availableBlocks = stat.getAvailableBlocks();
        // blockSize * availableBlocks / 1024 is computed in long arithmetic and truncated before
        // the float conversion: 4096-byte blocks with 1000 free give 4000 KB, and a request for
        // 4000 then returns false because the test is strictly greater.
        float totalAvailKB = blockSize * availableBlocks / 1024;
        logger.d("totalAvailKB " + totalAvailKB);
        return totalAvailKB > needKSpace;
    }

    /**
     * 获取某个模块在sd卡下的存放地址，目录不存在时会创建
     *
     * @param fileName 文件名
     * @param other    根目录下依次嵌套的子目录
     * @return
     */
    public static String getModelFilePath(String fileName, String... other) {
        // Example: getModelFilePath("a.aac", "soundcache") creates <root>/soundcache and returns
        // <root>/soundcache/a.aac; with no folders the file sits directly in the root. Only the
        // folders are created, never the file.
        int nChildDirLen = other.length;
        String childDirPath = getRootDirPath().getAbsolutePath();
        for (int i = 0; i < nChildDirLen; ++i) {
            childDirPath = childDirPath + File.separator + other[i];
        }

        File childDirFile = new File(childDirPath);
        if (!childDirFile.isDirectory()) {
            childDirFile.mkdirs();
        }
        return childDirPath + File.separator + fileName;
    }

    /**
     * 获取sd卡中assets中文件的路径
     *
     * @param folder
     * @param fileName
     * @return
     */
    public static String getSdAssetsPath(String folder, String fileName) {
        File file = getSdAssetsFile(folder, fileName);
        if (file != null) {
            return getSdAssetsFile(folder, fileName).getAbsolutePath();
        }
        return "";
    }

    public static File getSdAssetsFile(String folder, String fileName) {
        if (StringUtil.isNotBlank(folder) && StringUtil.isNotBlank(fileName)) {
            // AssetManager paths use '/' whatever File.separator is.
            String assetsPath = folder + "/" + fileName;
            // The copy lives at <root>/assets/<folder>/<fileName>; a file already there is
            // returned without copying again.
            String filePathSd = getModelFilePath(fileName, "assets", folder);
            File file = new File(filePathSd);
            if (file.exists()) {
                return file;
            }
            try {
                InputStream is = BaseApplication.globalContext().getAssets().open(assetsPath);
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buf = new byte[1024];
                int len = 0;
                // read returns -1 at end of stream, which ends the copy loop over 1 KB chunks.
                while ((len = is.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                }
                fos.close();
                is.close();
                return file;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached when folder or fileName is blank or the asset copy threw.
        return null;
    }

    /**
     * 把assets里面的文件转移到SD卡里面
     */
    public static void copyAssetsToSd() {
        String assetsPath = getRootDirPath() + File.separator + "assets";
        File file = new File(assetsPath);
        // Runs only while <root>/assets is missing; the first copy creates that folder, so later
        // calls copy nothing, even for files added since.
        if (!file.exists() || !file.isDirectory()) {
            getSdAssetsFile(FilePath.assetsDrawableDir, FilePath.shareLogoName);
            // A blank config value is skipped by getSdAssetsFile's blank check.
            String splashIconName = CommonConfig.getConfig("splash_icon");
            getSdAssetsFile(FilePath.assetsDrawableDir, splashIconName);
            getSdAssetsFile(FilePath.assetsDrawableDir, FilePath.videoDialogImgName);
        }

    }

    //创建照片的名称
    public static String generateFileNameVirDate() {
        // Uses the public external storage directory, not the app root, and creates no folder; the
        // name is ZXDG plus a yyyyMMddHHmmss stamp, so two calls in one second give the same path.
        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        return sdcard + File.separatorChar + "DCIM" + File.separatorChar + "Camera" + File.separatorChar +
                "ZXDG" + TimestampUtil.getTimeInfo(System.currentTimeMillis(), "yyyyMMddHHmmss") + ".jpg";
    }

    //制作视频的保存目录：根目录/MakeMV
    public static String getMakeMVDir() {
        // Returns the path only; the root is created but MakeMV itself is not.
        return getRootDirPath().getAbsolutePath() + File.separatorChar + makeMvParentDir;
    }

    //真人用户视频的保存目录：根目录/MakeMV/UserMakeyyyyMMddHHmmss
    public static String mvUserMakeDir() {
        // Each call makes a new stamped folder, but calls within the same second share one.
        File makeMVUserMakeDir = new File(getRootDirPath().getAbsolutePath() + File.separatorChar + makeMvParentDir +
                File.separatorChar + makeMVUserMake + TimestampUtil.getTimeInfo(System.currentTimeMillis(), "yyyyMMddHHmmss"));
        if (!makeMVUserMakeDir.isDirectory()) {
            makeMVUserMakeDir.mkdirs();
        }
        return makeMVUserMakeDir.getAbsolutePath();
    }

    //真人视频裁剪之后的文件保存路径：根目录/MakeMV/UserMakeyyyyMMddHHmmss/AfterClip
    public static String mvUserMakeClipDir(String userMakeDir) {
        // AfterClip is created under whatever directory is passed, along with any missing parents.
        File file = new File(userMakeDir + File.separatorChar + makeMVAfterClip);
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

}
