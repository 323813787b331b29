/*
 * Turns an OkHttp request into a builder that keeps its method and body and adds one header per
 * map pair. A null request gives null.
 */
package com.xd.powersave.optimization.apix;

import java.util.Map;
import java.util.Objects;

public class ApiParams {

    public static okhttp3.Request.Builder buildParams(okhttp3.Request request, Map<String, Object> params) {
        if (request == null) {
            return null;
        }
        okhttp3.Request.Builder builder = request.newBuilder();
        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                // A null map value makes requireNonNull throw NullPointerException here.
                builder.addHeader(key, Objects.requireNonNull(params.get(key)).toString());
            }
        }
        builder.method(request.method(), request.body());
        return builder;
    }

}
