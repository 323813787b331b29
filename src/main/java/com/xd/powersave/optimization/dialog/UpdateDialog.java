/*
 * Shows a non-cancelable update prompt with the version and description, and on request downloads
 * the package into app-internal storage through InstallUtils before handing it to the installer.
 * The constructor only stores the values, and views are bound in onCreate via initViews. initViews
 * must run before startDownload, because the download callbacks write to messageView and
 * progressBar and read apkFile. A download or install failure hides the progress bar and brings
 * the buttons back so the user can try again.
 */
package com.xd.powersave.optimization.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xd.powersave.optimization.R;
import com.xd.powersave.optimization.util.ToastUtil;

import java.io.File;

public class UpdateDialog extends Dialog {
    String versionName;
    String description;
    String forceUpdate;
    String downloadUrl;

    private TextView updateButton;
    private TextView cancelButton;

    private TextView messageView;
    private ProgressBar progressBar;
    private LinearLayout buttonLayout;
    private Activity activity;

    /**
     * Set in initViews to the fixed target path; it is null until the dialog is created.
     */
    File apkFile = null;

    public UpdateDialog(Activity activity, String versionName, String description, String downloadUrl, String forceUpdate) {
        super(activity, R.style.UpdateDialog);
        this.activity = activity;
        this.versionName = versionName;
        this.description = description;
        this.forceUpdate = forceUpdate;
        this.downloadUrl = downloadUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sj_dialog_new_version);
        // With cancel disabled, back presses and outside taps do not close the dialog, so it
        // closes through the cancel button's dismiss call.
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initViews();
    }

    private void initViews() {
        updateButton = findViewById(R.id.bt_update);
        cancelButton = findViewById(R.id.bt_noupdate);
        TextView versionView = findViewById(R.id.tv_new_version);
        TextView descriptionView = findViewById(R.id.tv_new_description);
        messageView = findViewById(R.id.tv_updatedialog_msg);
        progressBar = findViewById(R.id.number_progress_bar);
        buttonLayout = findViewById(R.id.ll_button);

        versionView.setText("V" + versionName);
        descriptionView.setText(description);

        //稍后更新
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        String baseUrl = downloadUrl;
        // The name is the text after the last slash, so .../files/app.apk gives app.apk. With no
        // slash the index is -1 and the whole string is used.
        int apkNameIndex = baseUrl.lastIndexOf("/");

        String apkName = baseUrl.substring(apkNameIndex + 1, baseUrl.length());
        File file = new File(Environment.getExternalStorageDirectory() + "/xiya/" + apkName);
        // Removes an item of that name left in the xiya folder of external storage, recursing if
        // it is a directory.
        deleteFile(file);

        // The download goes to internal storage, which needs no mounted shared storage.
        String apkDir = activity.getFilesDir().getAbsolutePath() + "/xiya/";
        String apkFilePath = apkDir + "xiya" + ".apk";
        apkFile = new File(apkFilePath);
        // The check only shows a toast and does not stop setup.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.show("SDCard不存在或者写保护");
        }


        // Only the exact string false offers the later option. Null or any other value hides it
        // and makes the update mandatory.
        if ("false".equals(forceUpdate)) {
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        //立即更新
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtil.show("开始下载");
                progressBar.setVisibility(View.VISIBLE);
                // Hiding the buttons during the download keeps the update from being started
                // twice.
                buttonLayout.setVisibility(View.GONE);
                startDownload();
            }
        });
    }

    public void startDownload() {
        com.maning.updatelibrary.InstallUtils.with(activity)
                .setApkUrl(downloadUrl)
                .setApkPath(apkFile.getAbsolutePath())
                .setCallBack(new com.maning.updatelibrary.InstallUtils.DownloadCallBack() {
            @Override
            public void onComplete(String path) {
                messageView.setText("升级中(100%)");
                progressBar.setProgress(100);
                com.maning.updatelibrary.InstallUtils.installAPK(activity, path, new com.maning.updatelibrary.InstallUtils.InstallCallBack() {
                    @Override
                    public void onFail(Exception e) {
                        System.out.println("错误信息: " + e.getMessage());
                        ToastUtil.show("安装失败");
                        progressBar.setVisibility(View.GONE);
                        buttonLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess() {

                    }
                });
            }

            @Override
            public void onLoading(long total, long progress) {
                // The percent is integer math on longs before the cast, so 512 of 2048 bytes gives
                // 51200 / 2048 = 25.
                messageView.setText("升级中(" + (int) ((progress * 100) / total) + "%)");
                progressBar.setProgress((int) ((progress * 100) / total));
            }

            @Override
            public void onFail(Exception e) {
                // Restoring the buttons after a failed download lets the user start it again or,
                // if allowed, dismiss.
                progressBar.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void cancle() {

            }
        }).startDownload();
    }

    /**
     * Deletes children before their directory because File.delete only removes empty directories.
     * A directory whose listing is null or empty is deleted directly.
     */
    public void deleteFile(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }

            for (File childFile : childFiles) {
                deleteFile(childFile);
            }
            file.delete();
        }
    }

}
