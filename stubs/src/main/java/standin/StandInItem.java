// Part of the stand-in server: an item stack lying in the world.
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * Unlike Bukkit, this stub has no setItemStack to replace the stack.
 */
public class StandInItem extends StandInEntity implements Item {

    private final ItemStack stack;

    public StandInItem(StandInServer server, Location location, ItemStack stack) {
        super(server, UUID.randomUUID(), location);
        this.stack = stack.clone();
    }

    @Override
    public ItemStack getItemStack() {
        return stack;
    }

    @Override
    public String getName() {
        return stack.toString();
    }

    @Override
    public EntityType getType() {
        return EntityType.ITEM;
    }

    @Override
    public double[] size() {
        return new double[] {0.125, 0.25};
    }
}
