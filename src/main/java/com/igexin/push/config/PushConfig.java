package com.igexin.push.config;

import com.igexin.push.core.bean.ServerConfig;

/**
 * The push config values that ConfigStore saves and restores, each in its own row. Rows 1 to 3
 * may be null; the strings are never null, since saving encrypts their bytes.
 */
public class PushConfig {
    /**
     * Boxed, so null can stand for a value that has no row.
     */
    public static Integer intConfig1;
    public static Integer intConfig2;
    public static Long longConfig3;
    /**
     * Primitives read false or 0 until the config loads.
     */
    public static boolean boolConfig4;
    public static boolean boolConfig5;
    public static boolean boolConfig6;
    public static boolean boolConfig7;
    public static boolean boolConfig8;
    public static boolean boolConfig9;
    public static boolean boolConfig10;
    public static boolean boolConfig11;
    public static long longConfig12;
    public static boolean boolConfig13;
    public static boolean boolConfig14;
    public static Integer intConfig15;
    public static Integer intConfig16;
    public static boolean boolConfig17;
    public static boolean boolConfig18;
    public static boolean boolConfig19;
    /**
     * Stored as JSON in row 20. Null removes that row.
     */
    public static ServerConfig serverConfig;
    /**
     * These start empty so they are never null before the config loads.
     */
    public static String stringConfig21 = "";
    public static String stringConfig22 = "";
    public static boolean boolConfig23;
}
