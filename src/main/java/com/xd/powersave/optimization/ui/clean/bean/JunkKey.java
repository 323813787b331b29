/*
 * Holds one immutable key string, built only through getInstance.
 */
package com.xd.powersave.optimization.ui.clean.bean;

public class JunkKey {

    public final String key;

    public static JunkKey getInstance(String key) {
        return new JunkKey(key);
    }

    private JunkKey(String key) {
        this.key = key;
    }
}
