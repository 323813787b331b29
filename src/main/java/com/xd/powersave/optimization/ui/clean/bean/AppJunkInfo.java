/*
 * Describes one app's cached data for the clean list. Name, package and size are fixed at
 * construction, and every entry starts unchecked. The checked flag is the only field with a
 * setter.
 */
package com.xd.powersave.optimization.ui.clean.bean;

import android.graphics.drawable.Drawable;

/**
 * 缓存数据
 */
public class AppJunkInfo {
    private String appName; //应用名称
    private String packageName; //包名
    private long size; //应用缓存数据大小
    private boolean checked; //应用是否选择
    private Drawable icon; //应用图标


    public AppJunkInfo(String appName, String packageName, long size) {
        this.appName = appName;
        this.packageName = packageName;
        this.size = size;
        this.checked = false;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public long getSize() {
        return size;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean b) {
        this.checked = b;
    }

    public Drawable getIcon() {
        return this.icon;
    }
}
