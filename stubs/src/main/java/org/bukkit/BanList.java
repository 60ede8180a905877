// Stand-in for Bukkit's BanList: the server's name ban list.
package org.bukkit;

import java.util.Date;

public interface BanList {

    enum Type { NAME }

    /** Bans the target until expires (null: for ever). */
    Object addBan(String target, String reason, Date expires, String source);

    void pardon(String target);
}
