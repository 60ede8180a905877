/*
 * Keeps each player's strength as a fractional value, stores it in a per-UUID memory cache and in
 * the player data store, and applies it as an additive attack-damage modifier under a single
 * plugin key. Setters clamp to the configured minimum and maximum caps and then refresh the
 * modifier, while add and remove first ask the elimination manager whether the change is blocked.
 * Kills move strength from victim to killer, limited by both caps. A separate crafted-strength
 * total is checked against a crafting cap. Loading reads the player's file before caching, and
 * unloading saves before dropping cache entries.
 */
package com.quaderel.managers;

import com.quaderel.QuadeRelSMP;
import com.quaderel.data.PlayerDataManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlotGroup;

/**
 * Central manager for all player strength operations.
 * DOUBLE-BASED: Supports fractional strength (e.g., 0.1, 0.5, 1.2)
 */
public class StrengthManager {

    private final QuadeRelSMP plugin;
    private final ConfigManager configManager;
    private final PlayerDataManager dataManager;

    /**
     * One fixed key names this manager's modifier, so it can be found and replaced instead of
     * stacking a new modifier on every update.
     */
    private final NamespacedKey strengthModifierKey;

    // Player strength cache
    private final Map<UUID, Double> strengthCache = new HashMap<>();

    // Crafting strength tracker
    private final Map<UUID, Double> craftedStrengthCache = new HashMap<>();

    /**
     * The config and data managers are fetched once here, so the plugin must create them before
     * this manager.
     */
    public StrengthManager(QuadeRelSMP plugin) {
        this.plugin = plugin;
        this.configManager = plugin.getConfigManager();
        this.dataManager = plugin.getPlayerDataManager();

        this.strengthModifierKey = new NamespacedKey(plugin, "strength_modifier");
    }

    // ==================== STRENGTH GETTERS ====================

    public double getStrength(Player player) {
        UUID uuid = player.getUniqueId();

        // A cache hit skips the store. On a miss, the stored "strength" is read, falling back to
        // the configured starting strength, and then cached.
        if (strengthCache.containsKey(uuid)) {
            return strengthCache.get(uuid);
        }

        double strength = dataManager.getDouble(uuid, "strength",
                configManager.getStartingStrength());
        strengthCache.put(uuid, strength);
        return strength;
    }

    /**
     * For an offline player the store is read without caching, so only values read through the
     * Player overload enter the cache.
     */
    public double getStrength(UUID uuid) {
        if (strengthCache.containsKey(uuid)) {
            return strengthCache.get(uuid);
        }

        Player player = Bukkit.getPlayer(uuid);
        if (player != null) {
            return getStrength(player);
        }

        return dataManager.getDouble(uuid, "strength",
                configManager.getStartingStrength());
    }

    // ==================== STRENGTH SETTERS ====================

    public void setStrength(Player player, double amount) {
        double maxCap = configManager.getMaxStrengthCap();
        double minCap = configManager.getMinStrengthCap();

        // Clamps into the caps: with a minimum of 0 and a maximum of 20, an amount of 25 becomes
        // 20 and -3 becomes 0.
        amount = Math.max(minCap, Math.min(maxCap, amount));

        // The cache and the store are written together, so a later save or reload sees the same
        // value.
        strengthCache.put(player.getUniqueId(), amount);
        dataManager.setDouble(player.getUniqueId(), "strength", amount);

        // Rebuilds the damage modifier so that attack damage follows the new strength at once.
        updatePlayerAttributes(player);

        plugin.getLogger().fine("Set " + player.getName() + " strength to " + amount);
    }

    public void addStrength(Player player, double amount) {
        // When the change is blocked, strength stays untouched. setStrength has no such check, so
        // direct sets and resets still apply.
        if (plugin.getEliminationManager().shouldBlockStrengthChange(player)) {
            plugin.getLogger().fine("Blocked strength change for GAMEMODE-eliminated: " + player.getName());
            return;
        }
        setStrength(player, getStrength(player) + amount);
    }

    public void removeStrength(Player player, double amount) {
        if (plugin.getEliminationManager().shouldBlockStrengthChange(player)) {
            return;
        }
        // The negated amount goes through addStrength, which checks the block again and clamps at
        // the minimum cap.
        addStrength(player, -amount);
    }

    // ==================== CAP CHECKS ====================

    public boolean isAtMaxCap(Player player) {
        return getStrength(player) >= configManager.getMaxStrengthCap();
    }

    public boolean shouldBeEliminated(Player player) {
        if (!configManager.isEliminationEnabled()) {
            return false;
        }
        // A strength equal to the threshold already counts as eliminated.
        return getStrength(player) <= configManager.getEliminationThreshold();
    }

    // ==================== CRAFTING CAP ====================

    public double getCraftedStrength(Player player) {
        UUID uuid = player.getUniqueId();

        if (craftedStrengthCache.containsKey(uuid)) {
            return craftedStrengthCache.get(uuid);
        }

        // A player with no stored crafted total starts at 0.
        double crafted = dataManager.getDouble(uuid, "crafted_strength", 0.0);
        craftedStrengthCache.put(uuid, crafted);
        return crafted;
    }

    /**
     * The total is not clamped, so a negative amount lowers it.
     */
    public void addCraftedStrength(Player player, double amount) {
        double current = getCraftedStrength(player);
        craftedStrengthCache.put(player.getUniqueId(), current + amount);
        dataManager.setDouble(player.getUniqueId(), "crafted_strength",
                current + amount);
    }

    public double getRemainingCraftingCap(Player player) {
        if (!configManager.isCraftingCapEnabled()) {
            // When the cap is disabled, the largest double stands for no limit.
            return Double.MAX_VALUE;
        }
        // With a cap of 5 and 3.5 already crafted, 1.5 remains. With 6 crafted, the result floors
        // at 0.
        return Math.max(0, configManager.getCraftingCap() - getCraftedStrength(player));
    }

    // ==================== ATTRIBUTE MANAGEMENT ====================

    /**
     * Apply strength as additive attribute modifier
     * modifier.amount = strength directly
     * New total = base (1.0) + strength
     */
    public void updatePlayerAttributes(Player player) {
        AttributeInstance attackDamage = player.getAttribute(Attribute.ATTACK_DAMAGE);
        // A player without this attribute gets no modifier at all.
        if (attackDamage == null) return;

        // Removing any earlier modifier under the key first leaves exactly one strength modifier
        // on the attribute.
        removeStrengthModifier(player);

        double strength = getStrength(player);

        // ADD_NUMBER adds strength straight to the base value: with a base of 1.0 and a strength
        // of 2.5, damage is 3.5 before other modifiers.
        AttributeModifier modifier = new AttributeModifier(
                strengthModifierKey,
                strength,
                AttributeModifier.Operation.ADD_NUMBER,
                EquipmentSlotGroup.ANY
        );

        attackDamage.addModifier(modifier);
    }

    public void removeStrengthModifier(Player player) {
        AttributeInstance attackDamage = player.getAttribute(Attribute.ATTACK_DAMAGE);
        if (attackDamage != null) {
            attackDamage.removeModifier(strengthModifierKey);
        }
    }

    public double getTotalAttackDamage(Player player) {
        AttributeInstance attackDamage = player.getAttribute(Attribute.ATTACK_DAMAGE);
        // Without the attribute, 1.0 is reported as the damage.
        if (attackDamage == null) return 1.0;
        return attackDamage.getValue();
    }

    // ==================== SAVE / LOAD ====================

    public void savePlayerStrength(Player player) {
        UUID uuid = player.getUniqueId();

        // Only cached values are written back, so a player who was never loaded keeps the stored
        // values as they are.
        if (strengthCache.containsKey(uuid)) {
            dataManager.setDouble(uuid, "strength", strengthCache.get(uuid));
        }
        if (craftedStrengthCache.containsKey(uuid)) {
            dataManager.setDouble(uuid, "crafted_strength",
                    craftedStrengthCache.get(uuid));
        }

        dataManager.savePlayer(uuid);
    }

    public void loadPlayerStrength(Player player) {
        UUID uuid = player.getUniqueId();

        // The player's file is loaded first so that the reads below see it. Both cache entries are
        // then overwritten.
        dataManager.loadPlayer(uuid);

        double strength = dataManager.getDouble(uuid, "strength",
                configManager.getStartingStrength());
        strengthCache.put(uuid, strength);

        double crafted = dataManager.getDouble(uuid, "crafted_strength", 0.0);
        craftedStrengthCache.put(uuid, crafted);

        updatePlayerAttributes(player);
    }

    public void unloadPlayer(Player player) {
        // Saving runs first because it reads the cache entries that are removed next.
        savePlayerStrength(player);

        strengthCache.remove(player.getUniqueId());
        craftedStrengthCache.remove(player.getUniqueId());
    }

    // ==================== RESET STRENGTH ====================

    public void resetStrength(Player player) {
        resetStrength(player, configManager.getStartingStrength());
    }

    public void resetStrength(Player player, double newStrength) {
        // The value is clamped inside setStrength, so the logged newStrength can differ from what
        // was stored.
        setStrength(player, newStrength);
        craftedStrengthCache.put(player.getUniqueId(), 0.0);
        dataManager.setDouble(player.getUniqueId(), "crafted_strength", 0.0);
        dataManager.savePlayer(player.getUniqueId());

        plugin.getLogger().info("Reset " + player.getName() + " strength to " + newStrength);
    }

    /**
     * Drops both cached values. For an online player, the modifier is stripped and everything is
     * reloaded from the store, so stored data becomes current. An offline player only loses the
     * cache entries.
     */
    public void purgePlayer(UUID uuid) {
        strengthCache.remove(uuid);
        craftedStrengthCache.remove(uuid);

        Player online = Bukkit.getPlayer(uuid);
        if (online != null) {
            AttributeInstance attackDamage = online.getAttribute(Attribute.ATTACK_DAMAGE);
            if (attackDamage != null) {
                attackDamage.removeModifier(strengthModifierKey);
            }
            loadPlayerStrength(online);
        }
    }

    // ==================== KILL / DEATH HANDLING ====================

    public void handleKill(Player killer, Player victim) {
        double gainAmount = configManager.getPerKillGain();
        double lossAmount = configManager.getPerDeathLoss();
        double maxCap = configManager.getMaxStrengthCap();
        double minCap = configManager.getMinStrengthCap();

        // Both strengths are read before any change, so the killer's room below uses the pre-kill
        // value.
        double killerCurrentStrength = getStrength(killer);
        double victimCurrentStrength = getStrength(victim);

        // Check if victim can lose strength
        double actualLoss = Math.min(lossAmount, victimCurrentStrength - minCap);

        // With a minimum cap of 0 and a loss of 2, a victim at 1.5 loses only 1.5. A victim
        // already at 0 gives a loss of 0 or less, and nothing moves.
        if (actualLoss <= 0) {
            plugin.getLogger().info(String.format(
                    "Kill: %s killed %s but victim is at min cap (%.1f) - no strength transferred",
                    killer.getName(), victim.getName(), victimCurrentStrength));
            return;
        }

        // A victim whose strength changes are blocked loses nothing, so the killer gains nothing
        if (plugin.getEliminationManager().shouldBlockStrengthChange(victim)) return;

        // Remove strength from victim
        removeStrength(victim, actualLoss);

        // Calculate actual gain based on what victim actually lost and killer's room
        double killerRoom = maxCap - killerCurrentStrength;

        // By this point the victim has already lost strength, so a killer at the maximum cap means
        // that strength is removed without being transferred.
        if (killerRoom <= 0) {
            plugin.getLogger().info(String.format(
                    "Kill: %s is at max cap (%.1f) - no strength gained",
                    killer.getName(), killerCurrentStrength));
            return;
        }

        // Actual gain = min of: configured gain, what victim lost, killer's room
        double actualGain = Math.min(gainAmount, Math.min(actualLoss, killerRoom));

        // With a gain of 3, a victim loss of 1.5 and 10 room, the killer gains 1.5. addStrength
        // can still block the killer's own change.
        addStrength(killer, actualGain);

        plugin.getLogger().info(String.format("Kill: %s (+%.1f) killed %s (-%.1f)",
                killer.getName(), actualGain, victim.getName(), actualLoss));
    }

    public void handleNaturalDeath(Player victim) {
        if (!configManager.isNaturalDeathLossEnabled()) return;

        // The removal is clamped at the minimum cap, so the logged configured amount can exceed
        // the real drop.
        removeStrength(victim, configManager.getNaturalDeathLossAmount());

        plugin.getLogger().info(String.format("Natural Death: %s (-%.1f)",
                victim.getName(), configManager.getNaturalDeathLossAmount()));
    }

    // ==================== UTILITY METHODS ====================

    public boolean canWithdraw(Player player, double amount) {
        // Withdrawal may leave exactly the higher of the elimination threshold and the configured
        // minimum remaining. With strength 3, that floor at 1 and amount 2, this is allowed.
        return getStrength(player) - amount >= Math.max(configManager.getEliminationThreshold(),
                configManager.getWithdrawMinimumRemaining());
    }

    /**
     * Unlike getStrength, this returns null for a player who is not cached and never reads the
     * store.
     */
    public Double getCachedStrength(UUID uuid) {
        return strengthCache.get(uuid);
    }

    public Map<UUID, Double> getAllStrengthData() {
        // The result is a copy of the cache, so only cached players appear in it, and changes to
        // it do not reach the manager.
        return new HashMap<>(strengthCache);
    }

    public void clearCache() {
        // Later getters reload from the store. Values written through setStrength are already in
        // the store, but not necessarily saved to file.
        strengthCache.clear();
        craftedStrengthCache.clear();
    }

    // ==================== STRENGTH REQUIREMENTS ====================

    public boolean canUsePassive(Player player) {
        if (!configManager.isStrengthRequirementsEnabled()) {
            return true;
        }
        // When requirements are enabled, reaching the minimum exactly is enough.
        return getStrength(player) >= configManager.getPassiveMinStrength();
    }

    public boolean canUseUltimate(Player player) {
        if (!configManager.isStrengthRequirementsEnabled()) {
            return true;
        }
        // Same rule as for passives, with the separate ultimate threshold.
        return getStrength(player) >= configManager.getUltimateMinStrength();
    }
}
