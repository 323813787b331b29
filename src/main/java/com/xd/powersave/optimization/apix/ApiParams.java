package com.xd.powersave.optimization.apix;

import java.util.Map;
import java.util.Objects;

public class ApiParams {

    public static okhttp3.Request.Builder buildParams(okhttp3.Request buildBuild, Map<String, Object> maps) {
        if (buildBuild == null) {
            return null;
        }
        okhttp3.Request.Builder builder = buildBuild.newBuilder();
        if (maps != null && maps.size() > 0) {
            for (String key : maps.keySet()) {
                builder.addHeader(key, Objects.requireNonNull(maps.get(key)).toString());
            }
        }
        builder.method(buildBuild.method(), buildBuild.body());
        return builder;
    }

}
