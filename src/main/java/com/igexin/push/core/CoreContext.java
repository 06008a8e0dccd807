package com.igexin.push.core;

/**
 * What the push core knows of its install, set before the config store loads: the key its
 * stored config is encrypted with, the config version stored last, and its files' folder.
 */
public class CoreContext {
    /**
     * configVersion stays null until a version is stored. DataManager.open reads it, and
     * setVersion updates it.
     */
    public static String configKey;
    public static String configVersion;
    public static String fileDir;
}
