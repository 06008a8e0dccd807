/*
 * Turns PushConfig.serverConfig into JSON with ConfigJsonParser, encrypts its default-charset
 * bytes with CoreContext.configKey and stores the blob as config row 20, which loadTable decrypts
 * and parses back. A null server config writes nothing, so any earlier row 20 stays in place.
 */
package com.igexin.push.config;

import com.igexin.common.util.crypto.CryptoUtil;
import com.igexin.push.core.CoreContext;
import com.igexin.push.core.parser.ConfigJsonParser;
import com.igexin.push.database.DbTask;

class SaveServerConfigTask extends DbTask {
    final ConfigStore mConfigStore;

    SaveServerConfigTask(ConfigStore configStore) {
        mConfigStore = configStore;
    }

    @Override
    public void execute() {
        if (PushConfig.serverConfig != null) {
            String servers = ConfigJsonParser.getInstance().toJson(PushConfig.serverConfig);
            byte[] content = CryptoUtil.encrypt(servers.getBytes(), CoreContext.configKey);
            mConfigStore.saveBytesConfig(database, 20, content);
        }
    }
}
