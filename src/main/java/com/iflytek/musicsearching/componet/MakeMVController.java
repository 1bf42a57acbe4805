/*
 * Coordinates making an MV from a template: it derives per-user working paths on the shared
 * MVTemplate, downloads the template background picture to a disk path keyed by its URL, and
 * uploads the user's pictures to get back an MVInfo. The template object is the state every method
 * shares, and several getters write the paths they compute back into it. The download and the
 * upload each keep their in-flight handle in a field. That field marks the job as busy, lets it be
 * cancelled, and is cleared on success, on final failure or on stop. A second startMakeMV while
 * one run is active returns false.
 */
package com.iflytek.musicsearching.componet;

import com.iflytek.cache.DiskCacheUtil;
import com.iflytek.log.Logger;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.common.FilePath;
import com.iflytek.musicsearching.componet.model.MVInfo;
import com.iflytek.musicsearching.componet.model.MVTemplate;
import com.iflytek.musicsearching.http.MultiFileUploadRequest;
import com.iflytek.musicsearching.http.entity.response.RespBaseResult;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.http.request.UploadMVPicRequest;
import com.iflytek.utils.common.FileUtil;
import com.iflytek.utils.common.ResourceUtil;
import com.iflytek.utils.string.StringUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * 制作MV的控制类
 */
public class MakeMVController {
    /**
     * Attempts started in the current startMakeMV run; reset there and incremented by each
     * onStart, so retries read it to decide whether another attempt is allowed.
     */
    private int uploadCount = 0;
    /**
     * Static, so every controller instance shares one logger.
     */
    public static Logger logger = Logger.log2File(MakeMVController.class.getSimpleName());
    /**
     * Non-null exactly while an upload run is active; startMakeMV refuses to start when it is set,
     * and retries re-post through it.
     */
    private UploadMVPicRequest uploadMVPicRequest;
    private MVTemplate mvEntity;
    /**
     * Handle of the running template download, or null; stopDownloadTemplate cancels through it
     * and both download callbacks clear it.
     */
    private HttpHandler<File> mvTemplateHandler;

    /**
     * Mutates the passed template: a blank userMakeDir is filled with the default directory, so
     * later clip paths, the screenshot path and clearUserData always have a base directory.
     */
    public MakeMVController(MVTemplate entity) {
        this.mvEntity = entity;
        if (StringUtil.isBlank(this.mvEntity.userMakeDir)) {
            this.mvEntity.userMakeDir = FilePath.mvUserMakeDir();
        }
        logger.d("makeMVController userMakeDir" + entity.userMakeDir);
    }

    public MVTemplate getMVTemplate() {
        return mvEntity;
    }

    /**
     * Recomputed on every call from a hash of bgpicurl plus templateid and stored in
     * mvTmplatePath, so the same URL and template id map to the same file and a finished download
     * is reused.
     */
    public String getMVTemplatePath() {
        mvEntity.mvTmplatePath = FilePath.getModelFilePath(DiskCacheUtil.hashKeyForDisk(mvEntity.bgpicurl), "MakeMV",
                "MVTemplate" + mvEntity.templateid);
        return mvEntity.mvTmplatePath;
    }

    /**
     * Stores the clip index first, then gives the avatar that getNeedClipAvatar returns an output
     * path of "afterclip" plus its avatarno under the clip directory; with no avatar, only the
     * index changes.
     */
    public void setCurrentLayItem(int item) {
        mvEntity.currentSelectClip = item;
        if (getCurrentClipAvatar() != null) {
            getCurrentClipAvatar().pathAfterClip = FilePath.mvUserMakeClipDir(mvEntity.userMakeDir) + File.separatorChar + "afterclip" + getCurrentClipAvatar().avatarno;
        }
    }

    public MVTemplate.Avatar getCurrentClipAvatar() {
        return mvEntity.getNeedClipAvatar();
    }

    /**
     * Ignored when there is no avatar to clip.
     */
    public void setHeadbeforeClip(String headBeforeClip) {
        if (getCurrentClipAvatar() != null) {
            getCurrentClipAvatar().pathBeforeClip = headBeforeClip;
        }
    }

    /**
     * Set lazily once; later changes to userMakeDir or templateid do not change a path already
     * stored.
     */
    public String getUserMakeScreenShot() {
        if (StringUtil.isBlank(mvEntity.userMakeScreenShotPath)) {
            mvEntity.userMakeScreenShotPath = mvEntity.userMakeDir + File.separatorChar + "UserMakeScreenShot" + mvEntity.templateid;
        }
        return mvEntity.userMakeScreenShotPath;
    }

    /**
     * Deletes the whole userMakeDir, taking clip results and the screenshot with it.
     */
    public void clearUserData() {
        File file = new File(mvEntity.userMakeDir);
        logger.w("clearUserData userMakeDir" + mvEntity.userMakeDir);
        FileUtil.Delete(file);
    }

    /**
     * Deletes only subdirectories of the MakeMV directory whose names start with "UserMake"; plain
     * files and other directories stay, and nothing happens when the MakeMV path is not a
     * directory.
     */
    public static void initclearUserMakeDir() {
        File file = new File(FilePath.getMakeMVDir());
        if (file.isDirectory()) {
            for (File mFile : file.listFiles()) {
                if (mFile.isDirectory() && mFile.getName().startsWith("UserMake")) {
                    FileUtil.Delete(mFile);
                }
            }
        }
    }

    /**
     * onLoading forwards the total size first and the current progress second.
     */
    public interface LoadTempListener {
        void onSuccess(File file);

        void onFailure(String msg);

        void onStart();

        void onLoading(long conut, long current);
    }

    /**
     * When the file already exists, onSuccess fires at once and onStart never does. Otherwise the
     * download goes to a ".temp" path and is renamed only on success, so a partial file never sits
     * at the path the exists check tests.
     */
    public void downloadTemplate(final LoadTempListener callBack) {
        final File templateFile = new File(getMVTemplatePath());
        if (templateFile.exists()) {
            callBack.onSuccess(templateFile);
            logger.d("模板图片已加载路径为" + templateFile.getAbsolutePath());
        } else {
            callBack.onStart();
            mvTemplateHandler = new HttpUtils().download(getMVTemplate().bgpicurl, FilePath.getModelFilePath(DiskCacheUtil.hashKeyForDisk(mvEntity.bgpicurl) + ".temp",
                    "MakeMV", "MVTemplate" + mvEntity.templateid), new RequestCallBack<File>() {
                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    callBack.onLoading(total, current);
                }

                @Override
                public void onSuccess(ResponseInfo<File> fileResponseInfo) {
                    mvTemplateHandler = null;
                    File file = fileResponseInfo.result;

                    // A failed rename is reported as a failure and the temporary file is left in
                    // place.
                    boolean sucRename = file.renameTo(templateFile);
                    if (sucRename) {
                        callBack.onSuccess(templateFile);
                        logger.d("加载模板图片成功图片保存路径为" + templateFile.getAbsolutePath());
                    } else {
                        callBack.onFailure("加载模板图片失败");
                        logger.d("加载模板图片失败");
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    mvTemplateHandler = null;
                    logger.d("加载模板图片失败-->" + s);
                    callBack.onFailure("加载模板图片失败");
                }
            });
        }
    }

    /**
     * No-op when no download is running.
     */
    public void stopDownloadTemplate() {
        if (mvTemplateHandler != null) {
            mvTemplateHandler.cancel();
            mvTemplateHandler = null;
            logger.d("取消加载模板图片");
        }
    }

    public interface UploadMVListener {
        void onUploading(long total, long current);

        void onSuccess(MVInfo mvInfo);

        void onStart();

        void onFailure(String errInfo);
    }

    /**
     * Returns false without touching a run already in progress, otherwise true once the first post
     * is issued; every result arrives later through the listener.
     */
    public boolean startMakeMV(final UploadMVListener uploadMVListener, final int MAX_UPLOAD_COUNT) {
        if (uploadMVPicRequest != null) {
            return false;
        }
        uploadMVPicRequest = new UploadMVPicRequest(mvEntity);
        // Set to 0 before posting; onStart increments it, so during attempt n the count reads n.
        // With MAX_UPLOAD_COUNT 3, attempts 1 and 2 retry and attempt 3 fails: three in all.
        uploadCount = 0;
        // Retries re-post this same listener object, so uploadCount and the first-attempt check in
        // onStart carry across attempts.
        uploadMVPicRequest.postRequest(new MultiFileUploadRequest.OnUploadInfoListener<UploadMVPicRequest.Result>() {

            @Override
            public void onUploading(long total, long current) {
                uploadMVListener.onUploading(total, current);
            }

            @Override
            public void onSuccess(ResponseEntity<UploadMVPicRequest.Result> response) {
                // Only a success code (compared ignoring case) with a non-null Result and mvInfo
                // counts as success; any other reply is a server failure and is retried while
                // attempts remain.
                if (StringUtil.equalsIgnoreCase(response.Base.returncode, RespBaseResult.CODE_SUCCESS) && response.Result != null && response.Result.mvInfo != null) {
                    uploadMVPicRequest = null;
                    uploadMVListener.onSuccess(response.Result.mvInfo);
                    logger.d("上传成功 onSuccess uploadCount = " + uploadCount);
                } else {
                    logger.d("上传失败 returncode = " + response.Base.returncode + " des = " + response.Base.description + " uploadCount = " + uploadCount);
                    if (uploadCount < MAX_UPLOAD_COUNT) {
                        logger.d("重传");
                        uploadMVPicRequest.postRequest(this);
                    } else {
                        uploadMVPicRequest = null;
                        // Falls back to the server_error string when the server gives no
                        // description.
                        uploadMVListener.onFailure(StringUtil.defaultString(response.Base.description, ResourceUtil.getString(R.string.server_error)));
                    }
                }
            }

            @Override
            public void onStart() {
                // The caller's onStart fires only on the first attempt, so retries show as one
                // continuous upload.
                if (uploadCount == 0) {
                    uploadMVListener.onStart();
                }
                logger.d("开始上传头像 uploadCount = " + uploadCount);
                uploadCount++;
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                logger.d("上传失败 onFailure HttpException =" + error + " msg = " + msg + " uploadCount = " + uploadCount);
                // A null error means nothing was sent (no clipped file), so there is nothing to retry.
                if (error != null && uploadCount < MAX_UPLOAD_COUNT) {
                    logger.d("重传");
                    uploadMVPicRequest.postRequest(this);
                } else {
                    uploadMVPicRequest = null;
                    // A null error passes the request's own message through; a network error shows
                    // the generic connect_error text.
                    uploadMVListener.onFailure(error == null ? msg : ResourceUtil.getString(R.string.connect_error));
                }
            }
        });
        return true;
    }

    /**
     * Clearing the field after cancelling lets a later startMakeMV begin a new run.
     */
    public void stopMakeMV() {
        if (uploadMVPicRequest != null) {
            uploadMVPicRequest.cancelRequest();
            uploadMVPicRequest = null;
            logger.d("取消上传头像");
        }
    }
}
