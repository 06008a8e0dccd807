/*
 * Writes PushConfig.intConfig1 and intConfig2 as text rows 1 and 2 of the config table; a null
 * field is stored as "null", which loadTable reads back as null.
 */
package com.igexin.push.config;

import com.igexin.push.database.DbTask;

class SaveBasicConfigTask extends DbTask {

    final ConfigStore mConfigStore;

    SaveBasicConfigTask(ConfigStore store) {
        mConfigStore = store;
    }

    @Override
    public void execute() {
        mConfigStore.saveStringConfig(database, 1, String.valueOf(PushConfig.intConfig1));
        mConfigStore.saveStringConfig(database, 2, String.valueOf(PushConfig.intConfig2));
    }
}
