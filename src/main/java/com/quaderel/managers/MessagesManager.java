package com.quaderel.managers;

import com.quaderel.QuadeRelSMP;
import com.quaderel.utils.MessageUtils;

/**
 * Formats chat messages. The message texts themselves live in config.yml and are read through
 * ConfigManager, so this class keeps no texts or files of its own.
 */
public class MessagesManager {

    public MessagesManager(QuadeRelSMP plugin) {
        // Nothing to load: there is no messages file besides config.yml.
    }

    /**
     * Does nothing. The texts come from config.yml, which QuadeRelSMP.reload has already reloaded
     * through ConfigManager.loadConfig before it calls this.
     */
    public void reload() {
    }

    /**
     * Turns '&' colour codes into '§' codes. Same as MessageUtils.colorize.
     */
    public String colorize(String text) {
        return MessageUtils.colorize(text);
    }
}
