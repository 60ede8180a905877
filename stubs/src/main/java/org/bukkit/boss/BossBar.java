// Stand-in for Bukkit's BossBar, implemented by standin.StandInBossBar.
package org.bukkit.boss;

import org.bukkit.entity.Player;

public interface BossBar {

    void setTitle(String title);

    void setProgress(double progress);

    void setColor(BarColor color);

    void setVisible(boolean visible);

    void addPlayer(Player player);

    void removePlayer(Player player);

    void removeAll();
}
