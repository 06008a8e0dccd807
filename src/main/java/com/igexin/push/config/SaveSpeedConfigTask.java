/*
 * Writes PushConfig.longConfig3 as text into config row 3; a stored "null" sets the field back to
 * null on load.
 */
package com.igexin.push.config;

import com.igexin.push.database.DbTask;

class SaveSpeedConfigTask extends DbTask {
    final ConfigStore mConfigStore;

    SaveSpeedConfigTask(ConfigStore configStore) {
        mConfigStore = configStore;
    }

    @Override
    public void execute() {
        mConfigStore.saveStringConfig(database, 3, String.valueOf(PushConfig.longConfig3));
    }
}
