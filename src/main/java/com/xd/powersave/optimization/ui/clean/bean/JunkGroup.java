/*
 * Groups cached data under a name with its total size and file count. Only the selected flag
 * changes after construction, and it starts false.
 */
package com.xd.powersave.optimization.ui.clean.bean;

/**
 * 缓存数据分组
 */
public class JunkGroup {
    private String name = null; //缓存名称
    private String packageName = null; //包名
    private long size = 0; //缓存大小
    private boolean selected; //是否选择
    private int count; //总共缓存文件个数

    /**
     * Leaves name and package null, and size and count at zero.
     */
    public JunkGroup() {
    }

    public JunkGroup(String name, String packageName, long size, int count) {
        this.name = name;
        this.packageName = packageName;
        this.size = size;
        this.count = count;
        this.selected = false;
    }

    public String getName() {
        return this.name;
    }

    public long getSize() {
        return size;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean b) {
        this.selected = b;
    }

    public int getCount() {
        return count;
    }
}
