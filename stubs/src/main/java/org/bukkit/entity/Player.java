// Stand-in for Bukkit's Player, implemented by standin.StandInPlayer.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender, OfflinePlayer {

    @Override
    String getName();

    boolean isSneaking();

    boolean isSprinting();

    boolean isFlying();

    Player getKiller();

    void kickPlayer(String message);

    boolean performCommand(String commandLine);

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    void sendActionBar(String message);

    void updateInventory();

    /**
     * These three defaults have empty bodies and do nothing in this stub, while Bukkit's Player
     * plays the sound or shows the particles to this player.
     */
    default void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    default void spawnParticle(Particle particle, Location location, int count) {
    }

    default void spawnParticle(Particle particle, Location location, int count,
                               double offsetX, double offsetY, double offsetZ, double speed) {
    }

    Spigot spigot();

    /** The chat-component side of the player. */
    interface Spigot {

        void sendMessage(net.md_5.bungee.api.ChatMessageType type, net.md_5.bungee.api.chat.BaseComponent... components);
    }
}
