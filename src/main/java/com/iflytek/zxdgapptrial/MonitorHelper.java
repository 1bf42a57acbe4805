/*
 * Runs the trial workflow inside MonitorService: a task either has its APK downloaded and the
 * installer opened, or has its URL opened in a viewer. Either way it is then saved to a SQLite
 * table and added to an in-memory monitor list. A Handler re-runs a scan every 30 seconds while
 * that list is non-empty, matching running process names against each task's appcode. When a
 * task's hit() reports completion, its usage is posted as JSON to the server. On success the task
 * is dropped from list and table, the UI is told through the update broadcast, and an optional
 * notification is shown.
 */
package com.iflytek.zxdgapptrial;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import org.apache.http.entity.StringEntity;

/**
 * Monitor核心类
 *
 */
class MonitorHelper {

    private Logger logger;

    public enum EventType {INSTALL, REPLACE}

    /**
     * Static and pre-incremented, so the first notification gets id 50001 and each later one a new
     * id, leaving earlier ones on screen.
     */
    private static int notifyId = 50000;

    private final Context context;

    private final ActivityManager activityManager;

    private final DbUtils dbUtils;

    /**
     * Tasks being watched for a running process; mirrored by rows in apptrial.db so they survive a
     * restart.
     */
    private final List<MonitorTask> monitorTasks;

    /**
     * Tasks whose download is in flight; handleTask checks it to drop a repeated request for the
     * same task.
     */
    private final List<MonitorTask> downloadList;

    /**
     * Maps each in-flight task to its download handle so cancel can stop them all; entries leave
     * on success or failure.
     */
    private final HashMap<MonitorTask, HttpHandler<File>> downLoadMap;

    private HttpUtils httpUtils;

    MonitorHelper(Context context) {
        if (Logger.logFlag) {
            logger = Logger.log2File(context, "APPTRIAL_SDK");
        }
        this.context = context;
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        dbUtils = DbUtils.create(context, "apptrial.db");
        monitorTasks = new ArrayList<>();
        downloadList = new ArrayList<>();
        downLoadMap = new HashMap<>();
        readDB();
        if (!monitorTasks.isEmpty()) {
            // The handler field is initialised before this body runs, despite being declared
            // further down, so posting here is valid.
            handler.post(monitor);
        }
    }

    /**
     * 读取数据库数据到运行态
     */
    private void readDB() {
        try {
            List<MonitorTask> dbMonitorTasks = dbUtils.findAll(MonitorTask.class);
            if (dbMonitorTasks != null && dbMonitorTasks.size()!= 0) {
                // 未过期的任务移入运行列表，剩下的过期记录从数据库删除
                ListIterator<MonitorTask> iterator = dbMonitorTasks.listIterator();
                while(iterator.hasNext()) {
                    MonitorTask task = iterator.next();
                    if (!task.isOutTime()) {
                        monitorTasks.add(task);
                        // Removing through the iterator avoids a ConcurrentModificationException
                        // while filtering.
                        iterator.remove();
                    }
                }
                // Only expired rows remain here; unexpired ones keep their database rows, so the
                // table ends up matching monitorTasks.
                if (dbMonitorTasks.size() > 0) {
                    dbUtils.deleteAll(dbMonitorTasks);
                }
                if (Logger.logFlag) {
                    StringBuilder log = new StringBuilder("有效记录");
                    log.append("size=").append(monitorTasks.size()).append(":");
                    for (MonitorTask task : monitorTasks) {
                        log.append(" [").append(task.appcode).append("] ");
                    }
                    StringBuilder dellog = new StringBuilder("删除过期记录");
                    dellog.append("size=").append(dbMonitorTasks.size()).append(":");
                    for (MonitorTask task : dbMonitorTasks) {
                        dellog.append(" [").append(task.appcode).append("] ");
                    }
                    logger.d("初始化读取DB " + log.toString() + "  " + dellog.toString());
                }
            }
            else {
                if (Logger.logFlag) {
                    logger.d("初始化读取DB 无记录");
                }
            }

        } catch (DbException e) {
            e.printStackTrace();
            if (Logger.logFlag) {
                logger.d("readDB DbException= " + e.getMessage());
            }
        }
    }

    /**
     * 处理task
     */
    public void handleTask(MonitorTask task) {
        // A URL containing ".apk?", such as one ending "game.apk?v=2", is downloaded; one ending
        // plainly in ".apk" falls to the viewer branch instead.
        if (task.url.contains(".apk?")) {
            if (downloadList.contains(task)) {
                if (Logger.logFlag) {
                    logger.d("下载任务已存在 不添加，task= " + task.appcode);
                }
            }
            else {
                download(task);
            }
        }
        else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(task.url));
            // Needed because the context is a Service, not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // Monitoring starts right away here, while an APK task joins the list only after its
            // download succeeds.
            addToMonitor(task);
        }
    }

    /**
     * 停止下载
     */
    public  void cancel() {
        // The toast appears only when at least one download handle is held.
        if (!downLoadMap.isEmpty()) {
            Collection<HttpHandler<File>> downHandles = downLoadMap.values();
            for (HttpHandler<File> down:downHandles) {
                down.cancel();
            }
            Toast.makeText(context, "下载已取消", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 下载完成安装apk
     */
    private void download(final MonitorTask task) {
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
        }
        Toast.makeText(context, "正在为您下载《" + task.appname + "》", Toast.LENGTH_LONG).show();
        File cacheDir = DiskCacheUtil.getDiskCacheDir(context, "apptrial");
        // getName keeps only the last path segment, so an appname of "a/b" gives "b.apk" inside
        // the apptrial cache directory.
        String apkName = new File(task.appname + ".apk").getName();
        String apkPath = cacheDir.getAbsolutePath() + File.separator
                + apkName;
        if (Logger.logFlag) {
            logger.d("准备下载APK path= " + apkPath);
        }
        // Added before the request starts, so a second handleTask for the same task is refused
        // while this one runs.
        downloadList.add(task);
        HttpHandler<File> fileHttpHandler = httpUtils.download(task.url, apkPath, new RequestCallBack<File>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<File> fileResponseInfo) {
                downLoadMap.remove(task);
                Toast.makeText(context, "下载《" + task.appname + "》完成", Toast.LENGTH_SHORT).show();
                if (Logger.logFlag) {
                    logger.d("下载APK完成 app= " + task.appcode);
                }
                // The installer opens before the task is added to monitoring, so the scan can only
                // match the app after it is installed and running.
                installApk(fileResponseInfo.result);
                downloadList.remove(task);
                addToMonitor(task);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                downLoadMap.remove(task);
                downloadList.remove(task);
                Toast.makeText(context, "下载《" + task.appname + "》失败，请重试", Toast.LENGTH_SHORT).show();
                if (Logger.logFlag) {
                    logger.d("下载APK失败 app= " + task.appcode);
                }
            }
        });
        // cancel reaches this download only through this entry.
        downLoadMap.put(task, fileHttpHandler);
    }

    /**
     * 安装apk
     */
    private void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 增加到监控
     */
    private void addToMonitor(MonitorTask task) {
        if (monitorTasks.isEmpty()) {
            // An empty list means no scan is scheduled, since onPostSuccess removed it, so the
            // first task restarts the 30-second loop.
            handler.post(monitor);
        }
        if (!monitorTasks.contains(task) ) {
            try {
                // Stored in whole seconds since the epoch, as currentTimeMillis is divided by
                // 1000.
                task.createLabelInSec = System.currentTimeMillis() / 1000;
                dbUtils.save(task);
                // Re-read by schemaid so the list holds the instance the database returned rather
                // than the caller's object; the first matching row wins.
                MonitorTask taskInDB = dbUtils.findFirst(Selector.from(MonitorTask.class).where("schemaid", "=", task.schemaid));
                monitorTasks.add(taskInDB);
                if (Logger.logFlag) {
                    logger.d("增加运行监听任务 taskInDB= " + taskInDB);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 处理安装事件
     */
    public void handleEvent(EventType event, String param) {
        if (Logger.logFlag) {
            logger.d("监听到APP安装 event= " + event + "  param= " + param);
        }
    }

    /**
     * Created without a Looper, it posts to the thread that built this helper, the service's main
     * thread, so every scan runs there.
     */
    private final Handler handler = new Handler();

    private final Runnable monitor = new Runnable() {
        @Override
        public void run() {
            onMonitorExecute();
            // Rescheduled after each scan, 30 * 1000 ms = 30 seconds, until onPostSuccess removes
            // the callback.
            handler.postDelayed(this, 30 * 1000);
        }
    };

    /**
     * 扫描进程列表
     */
    private void onMonitorExecute() {
        if (Logger.logFlag) {
            StringBuilder log = new StringBuilder("扫描目标进程列表：");
            for (MonitorTask task:monitorTasks) {
                log.append(" [").append(task.appcode).append("] ");
            }
            logger.d(log.toString());
        }
        boolean bHit = false;
        // Each running process name is compared with every task's appcode, so one process can hit
        // several tasks sharing that appcode.
        List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : list) {
            for (MonitorTask task : monitorTasks) {
                if (StringUtil.equals(processInfo.processName, task.appcode)) {
                    bHit = true;
                    onHitMonitorTask(task);
                }
            }
        }
        if (bHit) {
            try {
                // Written back only when something matched, so whatever hit() changed on the tasks
                // is persisted.
                dbUtils.saveOrUpdateAll(monitorTasks);
            } catch (DbException e) {
                e.printStackTrace();
                if (Logger.logFlag) {
                    logger.e("DbException e =" + e.getMessage());
                }
            }
        }
    }

    /**
     * 命中目标task
     */
    private void onHitMonitorTask(final MonitorTask task) {
        if (Logger.logFlag) {
            logger.d("检测到目标进程存活  task =" + task.appcode + "  已用时间=" + task.launchTimeInSec);
        }
        // Usage is reported only when hit() returns true; otherwise the scan just logs and waits
        // for the next round.
        if (task.hit()) {
            if (httpUtils == null) {
                httpUtils = new HttpUtils();
            }
            PostParam postParam = new PostParam();
            postParam.schemaId = task.schemaid;
            postParam.useTime = task.leasttime;
            postParam.imei = ApnUtil.getIMEI(context);
            postParam.appid = Config.appid;
            // Follows the order given in PostParam's token comment; reordering the arguments
            // changes the hash.
            postParam.token = Config.getTokenWithKey(postParam.appid, postParam.imei, postParam.schemaId, postParam.useTime);
            RequestParams params = new RequestParams();
            params.setContentType("application/json");
            try {
                StringEntity stringEntity = new StringEntity(new Gson().toJson(postParam), "utf-8");
                params.setBodyEntity(stringEntity);
            } catch (UnsupportedEncodingException e) {
                // On an encoding failure the request still goes out, without this body.
                e.printStackTrace();
            }
            String url = Config.BaseUrl() + "/using";
            if (Logger.logFlag) {
                logger.d("完成时间记录,开始上传 task =" + task.appcode + "  url = " + url + " " + postParam);
            }
            httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (Logger.logFlag) {
                        logger.d("上传记录完成 task =" + task.appcode+ " result = " + responseInfo.result);
                    }
                    onNotifyUser(responseInfo.result);
                    onPostSuccess(task);
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // A failed upload keeps the task in the list and the table; whether it is
                    // posted again depends on the next hit() result.
                    if (Logger.logFlag) {
                        logger.d("上传记录失败 task =" + task.appcode+ " httpStauts = " + e.getExceptionCode() + " e=" + e.getMessage());
                    }
                }
            });
        }
    }

    private void onPostSuccess(MonitorTask task) {
        try {
            monitorTasks.remove(task);
            dbUtils.delete(task);
        } catch (DbException e) {
            e.printStackTrace();
            if (Logger.logFlag) {
                logger.e("onPostSuccess DbException e =" + e.getMessage());
            }
        }

        // 如果任务列表为空 就停止定时扫描
        if (monitorTasks.isEmpty()) {
            // Removing the callback when the list empties stops the 30-second loop until
            // addToMonitor posts it again.
            handler.removeCallbacks(monitor);
            if (Logger.logFlag) {
                logger.d("监控任务列表为空，取消循环监听队列");
            }
        }
    }

    private class PostParam {
        String schemaId; // 应用方案ID
        String useTime; // 使用多少秒（秒数）
        String imei; // 用户终端唯一标识
        String token; // MD5(appid,imei,schemaId,useTime,appkey)
        String appid; // Appid

        @Override
        public String toString() {
            return "PostParam{" +
                    "schemaId='" + schemaId + '\'' +
                    ", useTime='" + useTime + '\'' +
                    ", imei='" + imei + '\'' +
                    ", token='" + token + '\'' +
                    ", appid='" + appid + '\'' +
                    '}';
        }
    }

    private class ReturnParam {
        String returnCode; // "000000"表示成功
        String returnDesc; // "标题|内容"
    }

    private void onNotifyUser(String result) {
        // Sent on every successful upload, even with notifications off, so an open
        // AppTrialWebHelper reloads its page.
        context.sendBroadcast(new Intent(Config.UpdateAction(context)));
        if (Config.notifyFlag != 0)
        {
            ReturnParam rp = new Gson().fromJson(result, ReturnParam.class);
            if (!StringUtil.isBlank(rp.returnDesc) && StringUtil.equals(rp.returnCode, "000000")) {

                // "Title|Body" gives title "Title" and content "Body"; without a bar the whole
                // text becomes the title and the content stays empty.
                String[] show = rp.returnDesc.split("\\|");
                if (show != null) {
                    String notiTitle = show[0], notiContent = "";
                    if (show.length > 1) {
                        notiContent = show[1];
                    }
                    NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification notify = new Notification(Config.notifyIconID, "", System.currentTimeMillis());
                    notify.flags = Notification.FLAG_AUTO_CANCEL;
                    notify.defaults = Config.notifyFlag;
                    Intent notifyIntent = new Intent();
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 , notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    notify.setLatestEventInfo(context, notiTitle, notiContent, pendingIntent);
                    notificationManager.notify(++notifyId, notify);
                }
            }
        }
    }
}
