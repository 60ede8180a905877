package com.quaderel.listeners;

import com.quaderel.QuadeRelSMP;
import com.quaderel.items.CustomItemFactory;
import com.quaderel.managers.StrengthManager;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Applies strength-based damage for custom weapons.
 * Only items from CustomItemFactory with a custom damage value are affected;
 * their hit damage is replaced by the item's base damage plus the attacker's strength.
 */
public class WeaponDamageListener implements Listener {

    private final QuadeRelSMP plugin;
    private final CustomItemFactory itemFactory;
    private final StrengthManager strengthManager;

    public WeaponDamageListener(QuadeRelSMP plugin) {
        this.plugin = plugin;
        this.itemFactory = plugin.getCustomItemFactory();
        this.strengthManager = plugin.getStrengthManager();
    }

    /**
     * LOW runs before the HIGH ability handlers, so for custom items the damage set here is the
     * base that class abilities and legendary effects then scale.
     */
    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        // Projectile hits have the projectile as damager, so only melee hits reach the custom
        // damage logic.
        if (!(event.getDamager() instanceof Player attacker)) return;

        // Only apply to the active main-hand item
        ItemStack weapon = attacker.getInventory().getItemInMainHand();
        // Custom items held in the off hand never change damage.
        if (!itemFactory.isCustomItem(weapon)) return;

        double intendedDamage = itemFactory.getCustomDamage(weapon);

        // No custom damage defined for this item
        if (intendedDamage <= 0) return;

        // Add strength bonus on top of the item's base
        double strengthBonus = strengthManager.getStrength(attacker);
        // The base and strength are simply added, e.g. a base of 7 with strength 3 deals 10.
        double totalDamage = intendedDamage + strengthBonus;

        // Never deal less than 1 damage
        totalDamage = Math.max(1.0, totalDamage);

        event.setDamage(totalDamage);

        if (plugin.getConfigManager().isDebug()) {
            plugin.getLogger().info(
                "[WeaponDamage] " + attacker.getName() + " → " + getTargetName(event.getEntity())
                + " | item=" + itemFactory.getItemId(weapon)
                + " | base=" + intendedDamage
                + " | str=" + strengthBonus
                + " | total=" + totalDamage
            );
        }
    }

    private String getTargetName(Entity entity) {
        if (entity instanceof Player p) return p.getName();
        return entity.getType().name();
    }
}
