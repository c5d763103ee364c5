/*
 * Accepts started intents that ask for an APK download, hands each one to the shared ApkDownloader
 * as a DownloadTask writing into the package's download directory, and reports an ad tracking
 * event only for tasks the downloader takes. The service remembers the latest start id so a later
 * finishService call can stop it through stopSelf(int).
 */
package com.fennelin.ecom.mads.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fennelin.ecom.mads.download.AdTracker;
import com.fennelin.ecom.mads.download.Apk;
import com.fennelin.ecom.mads.download.ApkDownloader;
import com.fennelin.ecom.mads.download.DownloadListener;
import com.fennelin.ecom.mads.download.DownloadTask;
import com.fennelin.ecom.mads.util.FileUtils;
import com.fennelin.ecom.mads.util.LogUtils;

public class DownloadService extends Service {

    public static final String ACTION_ADD_TO_DOWNLOAD = "add_to_download";
    public static final String EXTRA_APK = "apk";
    public static final String EXTRA_CLICK_URL = "click_url";
    public static final String EXTRA_NOTIFY_AD = "notify_ad";

    /**
     * Updated on every start, including null-intent restarts, so finishService stops the service
     * only if no newer start has arrived since.
     */
    private int lastStartId;

    public DownloadService() {
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.i("DownloadService", "DownloadService.onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Recorded before the null check so a restart with no intent still counts as the latest
        // start.
        lastStartId = startId;

        if (null == intent)
            return super.onStartCommand(intent, flags, startId);

        String action = intent.getAction();
        LogUtils.i("DownloadService", "DownloadService.onStart - " + action);

        if (ACTION_ADD_TO_DOWNLOAD.equals(action)) {
            // report the download only when the task was accepted
            Apk data = (Apk) intent.getSerializableExtra(EXTRA_APK);

            if (startDownload(data))
                AdTracker.report(1, data.getTrackingId(), data.getTrackingParams(), null);
        }

        // Asks the system to restart the service and resend the last intent if the process is
        // killed before stopSelf.
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Returns true only when ApkDownloader accepts the task; a rejected task is never started and
     * gets no listener.
     */
    public boolean startDownload(Apk apkToDownload) {
        boolean result = false;
        String downloadPath = FileUtils.getDownloadDir(getPackageName()).getPath();
        DownloadTask task = new DownloadTask(apkToDownload, downloadPath);
        if (ApkDownloader.getInstance(this).addTask(task)) {
            // The listener is attached before start so it is in place when the task begins
            // running.
            task.setDownloadListener(new DownloadListener(this));
            task.start();
            result = true;
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.i("DownloadService", "DownloadService.onDestroy");
    }

    public void finishService() {
        stopSelf(lastStartId);
    }
}
