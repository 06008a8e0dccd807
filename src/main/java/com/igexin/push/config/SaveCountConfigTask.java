/*
 * Writes PushConfig.intConfig16 as text into config row 16 and overwrites any earlier value; a
 * stored "null" is skipped on load.
 */
package com.igexin.push.config;

import com.igexin.push.database.DbTask;

class SaveCountConfigTask extends DbTask {
    final ConfigStore mConfigStore;

    SaveCountConfigTask(ConfigStore configStore) {
        mConfigStore = configStore;
    }

    @Override
    public void execute() {
        mConfigStore.saveStringConfig(database, 16, String.valueOf(PushConfig.intConfig16));
    }
}
