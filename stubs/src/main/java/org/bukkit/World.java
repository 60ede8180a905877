// Stand-in for Bukkit's World: a flat world of stone below y 64 and air above, implemented by standin.StandInWorld.
package org.bukkit;

import java.util.Collection;
import java.util.function.Predicate;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public interface World {

    String getName();

    Location getSpawnLocation();

    Block getBlockAt(Location location);

    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);

    RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance, Predicate<Entity> filter);

    Item dropItemNaturally(Location location, ItemStack item);

    void strikeLightningEffect(Location location);

    /**
     * Each sound and particle default does nothing in this stub, whereas Bukkit's World plays the
     * sound or shows the particles to players nearby.
     */
    default void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    default void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) {
    }

    default void spawnParticle(Particle particle, Location location, int count) {
    }

    default <T> void spawnParticle(Particle particle, Location location, int count, T data) {
    }

    default void spawnParticle(Particle particle, Location location, int count,
                               double offsetX, double offsetY, double offsetZ) {
    }

    default <T> void spawnParticle(Particle particle, Location location, int count,
                                   double offsetX, double offsetY, double offsetZ, T data) {
    }

    default void spawnParticle(Particle particle, Location location, int count,
                               double offsetX, double offsetY, double offsetZ, double speed) {
    }

    default <T> void spawnParticle(Particle particle, Location location, int count,
                                   double offsetX, double offsetY, double offsetZ, double speed, T data) {
    }
}
