/*
 * Provides a single-constant enum that serves only as a holder for process-wide static values.
 * These are a mutable key, a mutable CACHE_IMG flag and a set of fixed string constants.
 */
package com.lorsaria.common.utils;

/**
 * 用于存储全局变量
 */
public enum UserParams {
    INSTENT;

    /**
     * The key is static rather than per constant, so every caller shares it. getKEY returns null
     * until setKEY has been called.
     */
    private static String key;
    /**
     * 是否缓存信息
     */
    public static boolean CACHE_IMG = false;

    public static final String DEFULE = "userInfo";
    public static final String CACHE = "cache";
    public static final String CONFIG = "config";

    public static final String ACC_KEY = "ACCOUNT";
    public static final String PAS_KEY = "PASSWORD";
    public static final String LOCK = "LOCK";
    public static final String LOC_KEY = "LOCK_KEY";


    public static final String AUTO_KEY = "AUTO_LOGIN";

    public static final String IS_UPDATE = "is_update";
    public static final String NEW_VERSION = "new_version";
    public static final String CLOSE_UPDATE_DIALOG = "close_update_dialog";

    public static String getKEY() {
        return key;
    }

    public static void setKEY(String key) {
        UserParams.key = key;
    }
}
