// Part of the stand-in server: what every entity of the stand-in world keeps.
package standin;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

public abstract class StandInEntity implements Entity {

    protected final StandInServer server;
    private final UUID id;
    protected Location location;
    protected Vector velocity = new Vector();
    protected boolean onGround = true;
    protected boolean removed;
    private int freezeTicks;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private final Map<String, List<MetadataValue>> metadata = new HashMap<>();

    protected StandInEntity(StandInServer server, UUID id, Location location) {
        this.server = server;
        this.id = id;
        this.location = location;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public boolean teleport(Location target) {
        // Always succeeds with no event here; for a player Bukkit fires PlayerTeleportEvent, which
        // can cancel the move.
        location = target.clone();
        return true;
    }

    @Override
    public Vector getVelocity() {
        return velocity.clone();
    }

    /** A velocity that is not finite is refused, as the game refuses it. */
    @Override
    public void setVelocity(Vector v) {
        if (!Double.isFinite(v.getX()) || !Double.isFinite(v.getY()) || !Double.isFinite(v.getZ())) {
            throw new IllegalArgumentException("velocity not finite: " + v);
        }
        velocity = v.clone();
    }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> nearby = new ArrayList<>(getWorld().getNearbyEntities(location, x, y, z));
        nearby.remove(this);
        return nearby;
    }

    @Override
    public boolean isOnGround() {
        return onGround;
    }

    @Override
    public boolean isInWater() {
        return false;
    }

    @Override
    public boolean isInsideVehicle() {
        return false;
    }

    @Override
    public boolean isValid() {
        return !removed && !isDead();
    }

    @Override
    public boolean isDead() {
        return removed;
    }

    @Override
    public void remove() {
        removed = true;
        server.getWorld().removeEntity(this);
    }

    @Override
    public void setFreezeTicks(int ticks) {
        freezeTicks = ticks;
    }

    public int getFreezeTicks() {
        return freezeTicks;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> values = metadata.computeIfAbsent(key, k -> new ArrayList<>());
        values.removeIf(v -> v instanceof FixedMetadataValue old && value instanceof FixedMetadataValue now
                && old.getOwningPlugin() == now.getOwningPlugin());
        values.add(value);
    }

    @Override
    public boolean hasMetadata(String key) {
        return metadata.containsKey(key);
    }

    @Override
    public void removeMetadata(String key, Plugin plugin) {
        List<MetadataValue> values = metadata.get(key);
        if (values == null) return;
        // Values that are not FixedMetadataValue are dropped whatever the plugin; Bukkit removes
        // only the given plugin's values.
        values.removeIf(v -> !(v instanceof FixedMetadataValue f) || f.getOwningPlugin() == plugin);
        if (values.isEmpty()) metadata.remove(key);
    }

    @Override
    public EntityScheduler getScheduler() {
        // Tasks are not tied to this entity here; Paper's entity scheduler retires them once the
        // entity is removed.
        return server.getScheduler();
    }

    /** Half the width and the height of the entity's box, for ray traces and nearby searches. */
    public abstract double[] size();
}
