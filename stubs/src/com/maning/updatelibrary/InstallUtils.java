// Stand-in for the MNUpdateAPK update library's InstallUtils (com.maning.updatelibrary, not served):
// downloads an APK to a path on a background thread, reporting start, progress, completion and
// failure on the main thread, and hands a downloaded APK to the system installer (ACTION_VIEW).
package com.maning.updatelibrary;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class InstallUtils {

    public interface DownloadCallBack {
        void onStart();

        void onComplete(String path);

        /** Only called when the server tells the size, so total is above 0. */
        void onLoading(long total, long current);

        void onFail(Exception e);

        /** Called when a download is cancelled; this stand-in offers no cancelling. */
        void cancle();
    }

    public interface InstallCallBack {
        void onSuccess();

        void onFail(Exception e);
    }

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private String apkUrl;
    private String apkPath;
    private DownloadCallBack callBack;

    /** The download needs no activity; the installer step takes one in installAPK. */
    public static InstallUtils with(Activity activity) {
        return new InstallUtils();
    }

    public InstallUtils setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public InstallUtils setApkPath(String apkPath) {
        this.apkPath = apkPath;
        return this;
    }

    public InstallUtils setCallBack(DownloadCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    /**
     * Downloads apkUrl into apkPath (through apkPath + ".part", so a broken download never leaves a
     * half file under the final name). Progress is reported once per whole percent.
     */
    public void startDownload() {
        final DownloadCallBack cb = callBack;
        final String url = apkUrl;
        final File target = new File(apkPath);
        final Handler main = new Handler(Looper.getMainLooper());
        if (cb != null) {
            cb.onStart();
        }
        new Thread(() -> {
            File part = new File(target.getPath() + ".part");
            try {
                File dir = target.getParentFile();
                if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("cannot create " + dir);
                }
                try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " for " + url);
                    }
                    ResponseBody body = response.body();
                    final long total = body.contentLength();
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        long current = 0;
                        long lastPercent = -1;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            current += n;
                            if (total > 0 && current * 100 / total != lastPercent && cb != null) {
                                lastPercent = current * 100 / total;
                                final long done = current;
                                main.post(() -> cb.onLoading(total, done));
                            }
                        }
                    }
                }
                if ((target.exists() && !target.delete()) || !part.renameTo(target)) {
                    throw new IOException("cannot move the download to " + target);
                }
                if (cb != null) {
                    main.post(() -> cb.onComplete(target.getAbsolutePath()));
                }
            } catch (Exception e) {
                part.delete();
                if (cb != null) {
                    main.post(() -> cb.onFail(e));
                }
            }
        }, "InstallUtils-download").start();
    }

    /**
     * Opens the system installer on the APK. The Uri is a content Uri when the app declares a
     * FileProvider under "<package>.fileprovider", otherwise a file:// Uri (which Android 7+
     * refuses with FileUriExposedException; that is reported through onFail).
     */
    public static void installAPK(Activity activity, String path, InstallCallBack callBack) {
        try {
            File apk = new File(path);
            if (!apk.isFile()) {
                throw new FileNotFoundException(path);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String authority = activity.getPackageName() + ".fileprovider";
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24
                    && activity.getPackageManager().resolveContentProvider(authority, 0) != null) {
                uri = FileProvider.getUriForFile(activity, authority, apk);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apk);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            activity.startActivity(intent);
            if (callBack != null) {
                callBack.onSuccess();
            }
        } catch (Exception e) {
            if (callBack != null) {
                callBack.onFail(e);
            }
        }
    }
}
