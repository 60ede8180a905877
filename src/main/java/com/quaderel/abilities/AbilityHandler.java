package com.quaderel.abilities;

import com.quaderel.QuadeRelSMP;
import com.quaderel.enums.WeaponClass;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

/**
 * Interface for ability handlers.
 * Each weapon class implements this interface to handle its passive and ultimate.
 */
public interface AbilityHandler {

    /**
     * Get the weapon class this handler manages.
     */
    WeaponClass getWeaponClass();

    /**
     * Initialize the ability handler.
     */
    void initialize(QuadeRelSMP plugin);

    /**
     * Called when the player with this weapon attacks an entity.
     *
     * @param attacker the player attacking
     * @param target the entity being attacked
     * @param event the damage event
     * @return true if an effect was triggered
     */
    boolean onHit(Player attacker, LivingEntity target, EntityDamageByEntityEvent event);

    /**
     * Called when the player with this weapon is damaged.
     *
     * @param victim the player being damaged
     * @param attacker the entity doing damage
     * @param event the damage event
     * @return true if an effect was triggered
     */
    default boolean onDamaged(Player victim, LivingEntity attacker, EntityDamageByEntityEvent event) {
        // Handlers that ignore incoming damage inherit this and report that no effect fired.
        return false;
    }

    /**
     * Called when the player attempts to use their ultimate.
     *
     * @param player the player using the ultimate
     * @return true if the ultimate was successfully activated
     */
    boolean onUltimate(Player player);

    /**
     * Check if passive is currently active. Defaults to true.
     *
     * @param player the player to check
     * @return true if passive is active
     */
    default boolean isPassiveActive(Player player) {
        // The passive counts as always on unless a handler overrides this.
        return true;
    }

    /**
     * Check if the player's ultimate is ready to use.
     *
     * @param player the player to check
     * @return true if ultimate is ready
     */
    boolean isUltimateReady(Player player);

    /**
     * Get the remaining cooldown for the player's ultimate in seconds.
     *
     * @param player the player to check
     * @return remaining cooldown in seconds
     */
    int getUltimateCooldown(Player player);

    /**
     * Get a display string showing the current status.
     *
     * @param player the player to check
     * @return status string for display
     */
    default String getStatusString(Player player) {
        WeaponClass wc = getWeaponClass();
        // A ready ultimate shows in green; otherwise the remaining seconds show in red, e.g. a
        // cooldown of 12 gives "§c12s".
        String ultimateStatus = isUltimateReady(player) ? "§aReady" : "§c" + getUltimateCooldown(player) + "s";
        // Builds colour, icon and name from the weapon class, then the ultimate status, e.g.
        // "<colour><icon> <name> §7| Ultimate: §aReady".
        return wc.getColorCode() + wc.getIcon() + " " + wc.getDisplayName() + " §7| Ultimate: " + ultimateStatus;
    }

    /**
     * Clear any state this handler holds for the player.
     *
     * @param player the player to clean up
     */
    default void cleanup(Player player) {}

    /**
     * Called when a player's state needs to be reset.
     *
     * @param player the player to reset
     */
    default void reset(Player player) {}

    /**
     * Display detailed information about this ability to a player.
     *
     * @param player the player to inform
     */
    default void sendAbilityInfo(Player player) {
        WeaponClass wc = getWeaponClass();
        // The same divider line is sent at the top and bottom so the block reads as one panel in
        // chat.
        player.sendMessage("§7\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
        player.sendMessage(wc.getColorCode() + "§l" + wc.getIcon() + " " + wc.getDisplayName());
        player.sendMessage("");
        player.sendMessage("§e§lPASSIVE: §7" + wc.getPassiveDescription());
        player.sendMessage("§6§lULTIMATE: §7" + wc.getUltimateDescription());
        player.sendMessage("");
        // This reuses getStatusString, so an override there also changes this panel.
        player.sendMessage("§7Status: " + getStatusString(player));
        player.sendMessage("§7\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
    }
}
