/*
 * Holds process-wide power and cleaning settings in one lazily created instance. Most values live
 * only in this object's fields, start from the defaults below and change through setters. The
 * personal push flag is the exception: it is read from and written to PrefsUtil under the key
 * person_push, so it is the only setting that goes through preferences storage.
 */
package com.xd.powersave.optimization.config;

import com.xd.powersave.optimization.util.PrefsUtil;

public class PowerConfig {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built object to other
     * threads.
     */
    private static volatile PowerConfig instance;
    private double scaleRatio = 1.1;
    private float tempWarn = 30;

    private double speedFactor = 1.4D;
    /**
     * 电量预警容量
     */
    private float batteryWarn = 5;

    private double tempMin = 26;
    private double tempMax = 35;

    private int levelLimit = 35;
    /**
     * 阈值系数
     */
    private double ampCoefficient = 286.99;
    /**
     * 垃圾大小（MB）
     */
    private double rubbishSize;
    /**
     * 内存占用百分比
     */
    private int speedPercent;

    /**
     * The first null check skips locking once the instance exists. The second check, under the
     * class lock, stops two threads that both saw null from each creating an instance.
     */
    public static PowerConfig getInstance() {
        if (instance == null) {
            synchronized (PowerConfig.class) {
                if (instance == null) {
                    instance = new PowerConfig();
                }
            }
        }
        return instance;
    }

    public void setTempWarn(float tempWarn) {
        this.tempWarn = tempWarn;
    }

    public double getSpeedFactor() {
        return speedFactor;
    }

    public void setSpeedFactor(double speedFactor) {
        this.speedFactor = speedFactor;
    }

    public float getBatteryWarn() {
        return batteryWarn;
    }

    public void setBatteryWarn(float batteryWarn) {
        this.batteryWarn = batteryWarn;
    }

    public void setPersonPush(boolean personPush) {
        PrefsUtil.put("person_push", personPush);
    }

    public boolean isPersonPush() {
        return PrefsUtil.getBoolean("person_push");
    }

    public double getTempMin() {
        return tempMin;
    }

    public void setTempMin(double tempMin) {
        this.tempMin = tempMin;
    }

    public double getTempMax() {
        return tempMax;
    }

    public double getScaleRatio() {
        return scaleRatio;
    }

    public int getLevelLimit() {
        return levelLimit;
    }

    public void setLevelLimit(int levelLimit) {
        this.levelLimit = levelLimit;
    }

    public double getAmpCoefficient() {
        return ampCoefficient;
    }

    public void setAmpCoefficient(double ampCoefficient) {
        this.ampCoefficient = ampCoefficient;
    }

    public double getRubbishSize() {
        return rubbishSize;
    }

    public void setRubbishSize(double rubbishSize) {
        this.rubbishSize = rubbishSize;
    }

    public int getSpeedPercent() {
        return speedPercent;
    }

    public void setSpeedPercent(int speedPercent) {
        this.speedPercent = speedPercent;
    }

    private String channelName;

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelName() {
        // A channel name that was never set, or was set to null, reads back as the fixed text 未知
        // instead of null.
        return channelName == null ? "未知" : channelName;
    }
}
