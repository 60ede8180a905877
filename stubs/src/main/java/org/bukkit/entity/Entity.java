// Stand-in for Bukkit's Entity: anything in the world, implemented by standin.StandInEntity.
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

public interface Entity {

    UUID getUniqueId();

    String getName();

    EntityType getType();

    World getWorld();

    /** A copy of where the entity stands. */
    Location getLocation();

    boolean teleport(Location location);

    Vector getVelocity();

    void setVelocity(Vector velocity);

    List<Entity> getNearbyEntities(double x, double y, double z);

    boolean isOnGround();

    boolean isInWater();

    boolean isInsideVehicle();

    boolean isValid();

    boolean isDead();

    void remove();

    void setFreezeTicks(int ticks);

    PersistentDataContainer getPersistentDataContainer();

    void setMetadata(String key, MetadataValue value);

    boolean hasMetadata(String key);

    void removeMetadata(String key, Plugin plugin);

    EntityScheduler getScheduler();
}
