/*
 * Writes config ids 4 to 19 and 23 as text and ids 21 and 22 as encrypted blobs through
 * ConfigStore, into the database field it inherits from DbTask. Ids 1 to 3 and 20 are left to the
 * other save tasks.
 */
package com.igexin.push.config;

import com.igexin.common.util.crypto.CryptoUtil;
import com.igexin.push.core.CoreContext;
import com.igexin.push.database.DbTask;

class SaveAllConfigTask extends DbTask {
    final ConfigStore mConfigStore;

    SaveAllConfigTask(ConfigStore configStore) {
        mConfigStore = configStore;
    }

    @Override
    public void execute() {
        // Numbers and booleans go through String.valueOf, so a null field is stored as "null",
        // which loadTable skips for these ids.
        mConfigStore.saveStringConfig(database, 4, String.valueOf(PushConfig.boolConfig4));
        mConfigStore.saveStringConfig(database, 5, String.valueOf(PushConfig.boolConfig5));
        mConfigStore.saveStringConfig(database, 6, String.valueOf(PushConfig.boolConfig6));
        mConfigStore.saveStringConfig(database, 7, String.valueOf(PushConfig.boolConfig7));
        mConfigStore.saveStringConfig(database, 8, String.valueOf(PushConfig.boolConfig8));
        mConfigStore.saveStringConfig(database, 9, String.valueOf(PushConfig.boolConfig9));
        mConfigStore.saveStringConfig(database, 10, String.valueOf(PushConfig.boolConfig10));
        mConfigStore.saveStringConfig(database, 11, String.valueOf(PushConfig.boolConfig11));
        mConfigStore.saveStringConfig(database, 12, String.valueOf(PushConfig.longConfig12));
        mConfigStore.saveStringConfig(database, 13, String.valueOf(PushConfig.boolConfig13));
        mConfigStore.saveStringConfig(database, 14, String.valueOf(PushConfig.boolConfig14));
        mConfigStore.saveStringConfig(database, 15, String.valueOf(PushConfig.intConfig15));
        mConfigStore.saveStringConfig(database, 16, String.valueOf(PushConfig.intConfig16));
        mConfigStore.saveStringConfig(database, 17, String.valueOf(PushConfig.boolConfig17));
        mConfigStore.saveStringConfig(database, 18, String.valueOf(PushConfig.boolConfig18));
        mConfigStore.saveStringConfig(database, 19, String.valueOf(PushConfig.boolConfig19));
        // stringConfig21 and stringConfig22 are turned into bytes with the platform default
        // charset and encrypted with CoreContext.configKey, matching the decryption in
        // ConfigStore.loadTable. A null string throws NullPointerException here, and the rows
        // written before it stay written.
        mConfigStore.saveBytesConfig(database, 21, CryptoUtil.encrypt(PushConfig.stringConfig21.getBytes(), CoreContext.configKey));
        mConfigStore.saveBytesConfig(database, 22, CryptoUtil.encrypt(PushConfig.stringConfig22.getBytes(), CoreContext.configKey));
        mConfigStore.saveStringConfig(database, 23, String.valueOf(PushConfig.boolConfig23));
    }
}
