// Part of the stand-in server: one flat world, stone below y 64 and air above, and its entities.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * Stands in for a Bukkit world with flat ground and a plain entity list; several answers are fixed
 * or simplified where the real server works from the loaded world.
 */
public class StandInWorld implements World {

    public static final int GROUND = 64;

    private final StandInServer server;
    private final List<StandInEntity> entities = new ArrayList<>();

    public StandInWorld(StandInServer server) {
        this.server = server;
    }

    @Override
    public String getName() {
        return "world";
    }

    @Override
    public Location getSpawnLocation() {
        return new Location(this, 0.5, GROUND, 0.5);
    }

    @Override
    public Block getBlockAt(Location location) {
        Material type = Math.floor(location.getY()) < GROUND ? Material.STONE : Material.AIR;
        return () -> type;
    }

    public void addEntity(StandInEntity entity) {
        if (!entities.contains(entity)) entities.add(entity);
    }

    public void removeEntity(StandInEntity entity) {
        entities.remove(entity);
    }

    public List<StandInEntity> getEntities() {
        return entities;
    }

    /** Entities whose box reaches into the box of half-sizes x, y, z around the location. */
    @Override
    public Collection<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        List<Entity> nearby = new ArrayList<>();
        for (StandInEntity e : entities) {
            Location at = e.getLocation();
            double[] size = e.size();
            if (Math.abs(at.getX() - location.getX()) <= x + size[0]
                    && Math.abs(at.getZ() - location.getZ()) <= z + size[0]
                    && at.getY() <= location.getY() + y && at.getY() + size[1] >= location.getY() - y) {
                nearby.add(e);
            }
        }
        return nearby;
    }

    /** The nearest entity passing the filter whose box the ray crosses within maxDistance. */
    @Override
    public RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance,
                                           Predicate<Entity> filter) {
        Vector dir = direction.clone().normalize();
        StandInEntity best = null;
        double bestDistance = maxDistance;
        for (StandInEntity e : entities) {
            if (!filter.test(e)) continue;
            Location at = e.getLocation();
            double[] size = e.size();
            double[] min = {at.getX() - size[0], at.getY(), at.getZ() - size[0]};
            double[] max = {at.getX() + size[0], at.getY() + size[1], at.getZ() + size[0]};
            double[] from = {start.getX(), start.getY(), start.getZ()};
            double[] d = {dir.getX(), dir.getY(), dir.getZ()};
            double near = 0;
            double far = bestDistance;
            for (int axis = 0; axis < 3 && near <= far; axis++) {
                if (Math.abs(d[axis]) < 1e-9) {
                    if (from[axis] < min[axis] || from[axis] > max[axis]) near = far + 1;
                    continue;
                }
                double t1 = (min[axis] - from[axis]) / d[axis];
                double t2 = (max[axis] - from[axis]) / d[axis];
                near = Math.max(near, Math.min(t1, t2));
                far = Math.min(far, Math.max(t1, t2));
            }
            if (near <= far && near <= bestDistance) {
                best = e;
                bestDistance = near;
            }
        }
        return best == null ? null : new RayTraceResult(best);
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        // The item lands exactly at a copy of the given location, with none of the random offset
        // Bukkit gives a naturally dropped item.
        StandInItem dropped = new StandInItem(server, location.clone(), item);
        addEntity(dropped);
        return dropped;
    }

    /** Only a visual effect in the game: nothing happens here. */
    @Override
    public void strikeLightningEffect(Location location) {
    }
}
