package com.valtavex.util;

import com.google.gson.Gson;

public class GsonUtils {

    private static final Gson sGson = new Gson();

    /**
     * The one Gson shared by the app.
     */
    public static Gson getGson() {
        return sGson;
    }
}
