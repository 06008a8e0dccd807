/*
 * Writes PushConfig.intConfig15 as text into config row 15 and overwrites any earlier value; a
 * stored "null" is skipped on load.
 */
package com.igexin.push.config;

import com.igexin.push.database.DbTask;

class SaveSlotConfigTask extends DbTask {
    final ConfigStore mConfigStore;

    SaveSlotConfigTask(ConfigStore configStore) {
        mConfigStore = configStore;
    }

    @Override
    public void execute() {
        mConfigStore.saveStringConfig(database, 15, String.valueOf(PushConfig.intConfig15));
    }
}
