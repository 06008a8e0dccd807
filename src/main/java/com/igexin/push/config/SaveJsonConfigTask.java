package com.igexin.push.config;

/**
 * Stores PushConfig.serverConfig in row 20 as SaveServerConfigTask does; a null config removes
 * row 20, so a dropped config stays dropped.
 */
class SaveJsonConfigTask extends SaveServerConfigTask {

    SaveJsonConfigTask(ConfigStore configStore) {
        super(configStore);
    }

    @Override
    public void execute() {
        // The static is read when the task runs on the task thread, not when it is queued.
        if (PushConfig.serverConfig == null) {
            mConfigStore.deleteConfig(database, 20);
        } else {
            super.execute();
        }
    }
}
