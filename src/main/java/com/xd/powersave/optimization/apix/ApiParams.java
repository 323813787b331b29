package com.xd.powersave.optimization.apix;

import java.util.Map;
import java.util.Objects;

public class ApiParams {

    public static okhttp3.u1ed1u970aub9c8u970au1ed1cc.cu1ed1u1ed1ccu970au1ed1_2 buildParams(okhttp3.u1ed1u970aub9c8u970au1ed1cc buildBuild, Map<String, Object> maps) {
        if (buildBuild == null) {
            return null;
        }
        okhttp3.u1ed1u970aub9c8u970au1ed1cc.cu1ed1u1ed1ccu970au1ed1_2 builder = buildBuild.c霊ốをcố霊c霊ố();
        if (maps != null && maps.size() > 0) {
            for (String key : maps.keySet()) {
                builder.cốốcc霊ố(key, Objects.requireNonNull(maps.get(key)).toString());
            }
        }
        builder.cốốcc霊ố(buildBuild.ốをố霊(), buildBuild.마ốốốccốを霊());
        return builder;
    }

}
