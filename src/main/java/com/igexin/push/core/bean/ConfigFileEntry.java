package com.igexin.push.core.bean;

/**
 * One entry of the server config: the file it keeps under CoreContext.fileDir.
 */
public class ConfigFileEntry {
    /**
     * Final: an entry never changes its file name once made.
     */
    private final String mFileName;

    public ConfigFileEntry(String fileName) {
        mFileName = fileName;
    }

    public String getFileName() {
        return mFileName;
    }
}
