/*
 * Gives a player a temporary second sword. activate checks, in order, that Dual Wield is not
 * running, that the "sword_ultimate" cooldown is over, that the main hand holds a sword and, when
 * a SwordPassive has been set, that its combo is ready. activateDualWield then saves the off-hand
 * item if safe off-hand is on, puts a marked copy of the main-hand sword in the off-hand and
 * applies Haste. It also starts a particle and countdown timer and schedules the end through
 * FoliaScheduler. The active-id set, the saved off-hand items and the end tasks hold each run's
 * state; deactivateDualWield removes every marked copy and gives the saved item back.
 */
package com.quaderel.abilities.sword;

import com.quaderel.QuadeRelSMP;
import com.quaderel.combat.ComboTracker;
import com.quaderel.enums.WeaponClass;
import com.quaderel.managers.ConfigManager;
import com.quaderel.managers.CooldownManager;
import com.quaderel.managers.NotificationManager;
import com.quaderel.utils.FoliaScheduler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Ultimate — Dual Wield
 *
 * Effect:
 *   - Stores current off-hand item (if safe off-hand is enabled).
 *   - Places a duplicate sword in the off-hand.
 *   - Applies Haste II for X seconds.
 *   - After duration: removes dupe sword, restores original off-hand.
 *
 * Duration and cooldown come from ConfigManager.
 * Cooldown: tracked via CooldownManager with key "sword_ultimate".
 */
public class DualWieldUltimate {

    /** Persistent data marker on the dupe sword. */
    public static final String DUPE_KEY = "dualwield_dupe";

    private final QuadeRelSMP plugin;
    private final ConfigManager       configManager;
    private final CooldownManager     cooldownManager;

    /**
     * Set after construction through setSwordPassive. While it is null, the combo requirement is
     * skipped in both activate and isReady.
     */
    private SwordPassive swordPassive;

    /** UUIDs of players currently in dual wield. */
    private final Set<UUID> dualWieldActive = ConcurrentHashMap.newKeySet();

    /** Original off-hand items keyed by player UUID. */
    private final Map<UUID, ItemStack> storedOffhand = Collections.synchronizedMap(new HashMap<>());

    /** Tasks keyed by UUID for proper cancellation. */
    private final Map<UUID, FoliaScheduler.ScheduledTask> endTasks = new ConcurrentHashMap<>();

    // Config-driven values
    private int durationSeconds;
    private int cooldownSeconds;

    public DualWieldUltimate(QuadeRelSMP plugin, ComboTracker comboTracker) {
        this.plugin          = plugin;
        this.configManager   = plugin.getConfigManager();
        this.cooldownManager = plugin.getCooldownManager();
        // Config is read here and on reload. A running ability keeps the duration it started with,
        // because activateDualWield passes it on as a local value.
        loadConfig();
    }

    private void loadConfig() {
        durationSeconds = configManager.getSwordDualWieldDuration();
        cooldownSeconds = configManager.getSwordUltimateCooldown();
    }

    public void reload() {
        loadConfig();
    }

    public void setSwordPassive(SwordPassive sp) { this.swordPassive = sp; }

    public NamespacedKey getDupeKey() {
        // A new key object is built on each call. Keys built from the same plugin and name compare
        // equal, so the tag written at activation is found later.
        return new NamespacedKey(plugin, DUPE_KEY);
    }

    public boolean isDupeSword(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return false;
        // Only the presence of a BYTE value under the key counts; the value itself is not read.
        return meta.getPersistentDataContainer().has(getDupeKey(), PersistentDataType.BYTE);
    }

    // ─── Activation ───────────────────────────────────────────────────────────

    public boolean activate(Player player) {
        UUID id = player.getUniqueId();

        if (dualWieldActive.contains(id)) {
            plugin.getNotificationManager().send(player, NotificationManager.Notif.SWORD_ULTIMATE_START,
                "§8[§c⚔§8] §cDual Wield is already active!");
            return false;
        }

        if (cooldownManager.isOnCooldown(player, "sword_ultimate")) {
            cooldownManager.sendCooldownMessage(player, "Dual Wield", "sword_ultimate");
            return false;
        }

        // The off-hand copy is made from the main hand, so a sword held only in the off hand
        // would copy whatever the main hand holds.
        if (!WeaponClass.SWORD.matchesItem(player.getInventory().getItemInMainHand())) {
            plugin.getNotificationManager().send(player, NotificationManager.Notif.SWORD_ULTIMATE_START,
                "§8[§c⚔§8] §cHold your sword in your main hand!");
            return false;
        }

        // The required count is read from config only to build the message; readiness itself comes
        // from the passive.
        if (swordPassive != null && !swordPassive.isUltimateReady(player)) {
            int required = configManager.getSwordUltimateCombo();
            plugin.getNotificationManager().send(player, NotificationManager.Notif.SWORD_COMBO_REQUIRE,
                "§8[§c⚔§8] §cNeed a " + required + "-hit combo first!");
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
            return false;
        }

        // The combo is consumed only after every check has passed, so a rejected attempt keeps it.
        if (swordPassive != null) swordPassive.consumeUltimateReady(player);
        activateDualWield(player);
        return true;
    }

    public void forceDeactivate(Player player) {
        // Cancels the pending end task first so it cannot fire later for this player, then ends
        // the run immediately.
        if (!dualWieldActive.contains(player.getUniqueId())) return;
        FoliaScheduler.ScheduledTask task = endTasks.remove(player.getUniqueId());
        if (task != null) task.cancel();
        deactivateDualWield(player);
    }

    /** Clear all state — online players are deactivated, removing their dupe swords. */
    public void clearAll() {
        // Iterates over a copy because both forceDeactivate and the offline branch remove ids from
        // the set.
        for (UUID id : new java.util.HashSet<>(dualWieldActive)) {
            Player p = Bukkit.getPlayer(id);
            if (p != null) {
                forceDeactivate(p);
            } else {
                // Player offline — only drop the tracked state
                dualWieldActive.remove(id);
                // The saved off-hand item is discarded here rather than returned, since there is
                // no online player to give it to.
                storedOffhand.remove(id);
                FoliaScheduler.ScheduledTask t = endTasks.remove(id);
                if (t != null) t.cancel();
            }
        }
    }

    public boolean isActive(Player player) {
        return dualWieldActive.contains(player.getUniqueId());
    }

    public boolean isReady(Player player) {
        // Combines cooldown and combo readiness only. Unlike activate, it does not check for an
        // active run or a sword in the main hand.
        return !cooldownManager.isOnCooldown(player, "sword_ultimate")
            && (swordPassive == null || swordPassive.isUltimateReady(player));
    }

    public int getCooldownRemaining(Player p) {
        return cooldownManager.getRemainingCooldown(p, "sword_ultimate");
    }

    // ─── Core logic ───────────────────────────────────────────────────────────

    private void activateDualWield(Player player) {
        UUID id = player.getUniqueId();
        // Converts seconds to ticks at 20 per second, so 8 seconds gives 160 ticks. This value
        // drives Haste, the particle timer and the end task.
        int durationTicks = durationSeconds * 20;

        // Store current off-hand
        if (configManager.isDualWieldSafeOffhand()) {
            ItemStack current = player.getInventory().getItemInOffHand();
            // An empty slot is saved as a null entry. restoreOffhand then sees the key, removes it
            // and leaves the off-hand as it is.
            storedOffhand.put(id, (current != null && !current.getType().isAir()) ? current.clone() : null);
        }

        // Always clear off-hand slot first
        player.getInventory().setItemInOffHand(null);

        // Build the dupe OFF-HAND sword
        ItemStack main = player.getInventory().getItemInMainHand();
        ItemStack off;
        // A strength sword gets the item manager's own duplicate. Any other item is cloned with
        // its meta, and its display name gets a suffix.
        if (plugin.getItemManager().isStrengthSword(main)) {
            off = plugin.getItemManager().createStrengthSwordDuplicate();
        } else {
            off = main.clone();
            ItemMeta meta = off.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(meta.getDisplayName() + " §7(Dual)");
                off.setItemMeta(meta);
            }
        }
        // Mark as dupe
        ItemMeta offMeta = off.getItemMeta();
        // The marker is added on both paths, so deactivation and removeDupeSwordsFromInventory can
        // recognise either kind of copy.
        if (offMeta != null) {
            offMeta.getPersistentDataContainer().set(getDupeKey(), PersistentDataType.BYTE, (byte) 1);
            off.setItemMeta(offMeta);
        }
        player.getInventory().setItemInOffHand(off);
        // The run is marked active only once the copy is in hand. The particle timer started below
        // stops on its first run if the id is missing.
        dualWieldActive.add(id);

        // Amplifier 1 is Haste II, lasting exactly the run's ticks.
        player.addPotionEffect(new PotionEffect(PotionEffectType.HASTE, durationTicks, 1, false, true, true));

        plugin.getNotificationManager().send(player, NotificationManager.Notif.SWORD_ULTIMATE_START, "§8[§c⚔§8] §6§l⚔ DUAL WIELD ACTIVATED! ⚔");
        plugin.getNotificationManager().send(player, NotificationManager.Notif.SWORD_ULTIMATE_START, "§8[§c⚔§8] §7+50% Attack Speed for §e" + durationSeconds + "§7s!");
        plugin.getNotificationManager().sendActionBar(player, NotificationManager.Notif.SWORD_ACTIONBAR, "§c§l⚔ DUAL WIELD! §7(" + durationSeconds + "s)");
        player.playSound(player.getLocation(), Sound.ITEM_TOTEM_USE,           1.0f, 1.5f);
        player.playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 0.5f, 2.0f);

        spawnActivationEffect(player);
        startActiveParticles(player, durationTicks);

        // After duration: remove dupe sword and restore off-hand
        FoliaScheduler.ScheduledTask endTask = FoliaScheduler.runTaskLaterForEntity(plugin, player, () -> {
            endTasks.remove(id);
            deactivateDualWield(player);
        }, // player going offline mid-ability
                () -> { dualWieldActive.remove(id); storedOffhand.remove(id); endTasks.remove(id); },
                durationTicks);
        // Stored so that forceDeactivate and clearAll can cancel it before it fires.
        endTasks.put(id, endTask);

        // The cooldown counts from activation, so it overlaps the run. A 10 s run with a 60 s
        // cooldown leaves 50 s of wait after it ends.
        cooldownManager.setCooldown(player, "sword_ultimate", cooldownSeconds);
    }

    private void deactivateDualWield(Player player) {
        UUID id = player.getUniqueId();
        // Does nothing when the id was already removed, so a second call cannot repeat the ending.
        if (!dualWieldActive.remove(id)) return;

        player.removePotionEffect(PotionEffectType.HASTE);

        // Clear the off-hand slot where the dupe sword was placed
        if (isDupeSword(player.getInventory().getItemInOffHand())) player.getInventory().setItemInOffHand(null);
        // Also sweep the full inventory for any other dupes (edge case)
        removeDupeSwordsFromInventory(player.getInventory());

        // Restore original off-hand item
        restoreOffhand(player);

        plugin.getNotificationManager().send(player, NotificationManager.Notif.SWORD_ULTIMATE_END, "§8[§c⚔§8] §7Dual Wield has ended.");
        plugin.getNotificationManager().sendActionBar(player, NotificationManager.Notif.SWORD_ACTIONBAR, "§c⚔ §7Dual Wield ended.");
        player.playSound(player.getLocation(), Sound.BLOCK_BEACON_DEACTIVATE, 1.0f, 1.5f);
        player.getWorld().spawnParticle(Particle.SMOKE, player.getLocation().add(0, 1, 0),
                30, 0.5, 0.5, 0.5, 0.05);
    }

    /** Scans entire inventory and nulls any dupe-tagged items. */
    public void removeDupeSwordsFromInventory(Inventory inv) {
        // Each entry of the content array is checked by index. Matches are cleared through
        // inv.setItem with that same index rather than by editing the array.
        ItemStack[] contents = inv.getContents();
        for (int i = 0; i < contents.length; i++) {
            if (isDupeSword(contents[i])) inv.setItem(i, null);
        }
    }

    private void restoreOffhand(Player player) {
        UUID id = player.getUniqueId();
        // No entry means safe off-hand was off or the entry was already dropped, so nothing is
        // restored.
        if (!storedOffhand.containsKey(id)) return;
        ItemStack stored = storedOffhand.remove(id);
        if (stored == null) return; // nothing was stored — leave off-hand empty
        // The entry was removed above before this check, so for an offline player the saved item
        // leaves tracking without being given back.
        if (!player.isOnline()) return;

        // If something is already in the off-hand, move the stored item to inventory
        // rather than overwriting it.
        ItemStack current = player.getInventory().getItemInOffHand();
        // Null or any air type counts as an empty off-hand.
        boolean offEmpty = current == null || current.getType().isAir();

        if (offEmpty) {
            player.getInventory().setItemInOffHand(stored);
            player.sendMessage("§8[§c⚔§8] §7Your off-hand item has been returned.");
        } else {
            // Off-hand is occupied — put stored item into an inventory slot instead
            HashMap<Integer, ItemStack> leftover = player.getInventory().addItem(stored);
            if (leftover.isEmpty()) {
                player.sendMessage("§8[§c⚔§8] §7Off-hand item moved to inventory.");
            } else {
                // Inventory also full — drop at feet as last resort
                leftover.values().forEach(d ->
                    player.getWorld().dropItemNaturally(player.getLocation(), d));
                player.sendMessage("§8[§c⚔§8] §eInventory full! §7Off-hand dropped.");
            }
        }
        // Sends the changed slots to the client.
        player.updateInventory();
    }

    // ─── Particle / sound effects ──────────────────────────────────────────

    private void spawnActivationEffect(Player player) {
        player.getWorld().spawnParticle(Particle.FLAME,
                player.getLocation().add(0, 1, 0), 50, 0.5, 0.5, 0.5, 0.1);
        player.getWorld().spawnParticle(Particle.ENCHANT,
                player.getLocation().add(0, 1, 0), 100, 1, 1, 1, 0.5);
        player.getWorld().spawnParticle(Particle.CRIT,
                player.getLocation().add(0, 1, 0), 30, 0.5, 0.5, 0.5, 0.2);
        // Spiral animation
        final double[] angle = {0};
        final int[] t = {0};
        // One-element arrays let the lambda change its counters and refer to its own task, which
        // is known only after scheduling returns. The null check covers a run that happens before
        // ref[0] is set.
        FoliaScheduler.ScheduledTask[] ref = {null};
        // Self-cancelling spiral that runs for 10 ticks
        ref[0] = FoliaScheduler.runTaskTimerForEntity(plugin, player, () -> {
            // Runs with t from 0 to 9 draw particles; at t = 10 the task cancels itself.
            if (t[0] >= 10) { if (ref[0] != null) ref[0].cancel(); return; }
            for (int i = 0; i < 2; i++) {
                // Two opposite points on a circle of radius 1.5. Turning PI/4 per tick, the ten
                // ticks sweep 450 degrees, one and a quarter turns.
                double x = Math.cos(angle[0] + i * Math.PI) * 1.5;
                double z = Math.sin(angle[0] + i * Math.PI) * 1.5;
                player.getWorld().spawnParticle(Particle.CRIT,
                        player.getLocation().add(x, 1, z), 3, 0.1, 0.1, 0.1, 0.05);
            }
            angle[0] += Math.PI / 4;
            t[0]++;
        }, // nothing to clean up if the player is gone
                () -> {}, 0L, 1L);
    }

    private void startActiveParticles(Player player, int durationTicks) {
        UUID id = player.getUniqueId();
        final int[] ticks = {0};
        // Self-cancelling timer for the active duration
        FoliaScheduler.ScheduledTask[] ref = {null};
        ref[0] = FoliaScheduler.runTaskTimerForEntity(plugin, player, () -> {
            // Ends when the run ends or after durationTicks, whichever comes first.
            if (!dualWieldActive.contains(id) || ticks[0] >= durationTicks) {
                if (ref[0] != null) ref[0].cancel();
                return;
            }
            if (ticks[0] % 10 == 0) {
                player.getWorld().spawnParticle(Particle.CRIT,
                        player.getLocation().add(0, 0.5, 0), 5, 0.3, 0.3, 0.3, 0.05);
            }
            if (ticks[0] % 20 == 0) {
                // Seconds left, rounded down. With 160 ticks, tick 0 shows 8s in green, tick 60
                // shows 5s in yellow and tick 100 shows 3s in red.
                int remaining = (durationTicks - ticks[0]) / 20;
                String color = remaining <= 3 ? "§c" : remaining <= 5 ? "§e" : "§a";
                plugin.getNotificationManager().sendActionBar(player, NotificationManager.Notif.SWORD_ACTIONBAR, "§6§l⚔ DUAL WIELD §7| " + color + remaining + "s §7remaining");
            }
            ticks[0]++;
        }, // nothing to clean up if the player is gone
                () -> {}, 0L, 1L);
    }

    // ─── Accessors ────────────────────────────────────────────────────────

    public int getDurationSeconds() { return durationSeconds; }
    public int getCooldownSeconds() { return cooldownSeconds; }
    /**
     * Returns the live synchronized map, not a copy. Callers that iterate over it must synchronize
     * on it, as Collections.synchronizedMap requires.
     */
    public Map<UUID, ItemStack> getStoredOffhandMap() { return storedOffhand; }
}
