/*
 * Implements right-click abilities and on-hit effects for a set of legendary items, and keeps the
 * temporary offhand copy of the strength sword from leaving its owner. Right-clicks are routed by
 * item identifier to the siphon, claymore, dagger or strength-sword handlers, while two damage
 * handlers apply timed buffs, hit and combo counters and the strength steal. Per-player state
 * lives in UUID-keyed sets and maps on the listener: ability handlers fill it, the damage and
 * inventory handlers read it, and repeating tasks, death, quit and clearPlayerData empty it.
 * Double Strength moves the offhand item into storedOffhandItems and the inventory and puts a
 * duplicate in the offhand, so it must end through endDoubleStrength or forceEndDoubleStrength for
 * the item to be given back.
 */
package com.quaderel.listeners;

import com.quaderel.QuadeRelSMP;
import com.quaderel.combat.CombatHelper;
import com.quaderel.managers.ConfigManager;
import com.quaderel.managers.CooldownManager;
import com.quaderel.managers.ItemManager;
import com.quaderel.managers.StrengthManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * Events and the runTaskTimer and runTaskLater bodies all run on the main server thread, so the
 * unsynchronized collections below are only touched from that one thread.
 */
public class LegendaryItemListener implements Listener {

    private final QuadeRelSMP plugin;
    private final StrengthManager strengthManager;
    private final CooldownManager cooldownManager;
    private final ConfigManager configManager;
    private final ItemManager itemManager;

    /**
     * Players with Essence Drain armed; an entry is added on right-click and removed by the next
     * qualifying player hit, a second right-click, death or quit.
     */
    private final Set<UUID> siphonActive = new HashSet<>();
    /**
     * Players with Max Strength running; entries are removed by the 5-tick display task, by the
     * delayed task at the end of the duration, and on death and quit, and the display task stops
     * as soon as the entry is gone.
     */
    private final Set<UUID> maxStrengthActive = new HashSet<>();
    /**
     * Players with Warden's Wrath running; the beam task ends itself once the entry is missing, so
     * removing it, as death does, stops the beams.
     */
    private final Set<UUID> wardenWrathActive = new HashSet<>();
    /**
     * Players with Double Strength running; while an entry is present, offhand swaps and offhand
     * slot clicks are blocked, the damage multiplier applies and combo counting is paused.
     */
    private final Set<UUID> doubleStrengthActive = new HashSet<>();

    /**
     * Soul Crusher progress, as counted hits per attacker, reset to 0 when the configured
     * threshold is reached.
     */
    private final Map<UUID, Integer> strengthSwordHitCount = new HashMap<>();
    /**
     * Double Strength progress, as consecutive combo hits; reset on timeout, on a hit that
     * CombatHelper.isValidCombo rejects, and after the required count is reached.
     */
    private final Map<UUID, Integer> strengthSwordComboCount = new HashMap<>();
    /**
     * Wall-clock time in milliseconds of each attacker's last counted combo hit, compared against
     * COMBO_TIMEOUT_MS.
     */
    private final Map<UUID, Long> lastComboHitTime = new HashMap<>();

    /**
     * Copy of the offhand item taken when Double Strength starts; a second copy goes into the main
     * inventory, and the end methods remove up to this amount from the inventory before handing it
     * back.
     */
    private final Map<UUID, ItemStack> storedOffhandItems = new HashMap<>();

    /**
     * Gap allowed between combo hits; a hit arriving more than 3000 ms after the previous counted
     * one restarts the combo at 1.
     */
    private static final long COMBO_TIMEOUT_MS = 3000L;

    /**
     * The managers are fetched once here, so the plugin must have created them before constructing
     * the listener, and later replacements on the plugin are not seen.
     */
    public LegendaryItemListener(QuadeRelSMP plugin) {
        this.plugin = plugin;
        this.strengthManager = plugin.getStrengthManager();
        this.cooldownManager = plugin.getCooldownManager();
        this.configManager = plugin.getConfigManager();
        this.itemManager = plugin.getItemManager();
    }

    // ═══════════════════════════════════════════════
    // DUPLICATE PROTECTION
    // ═══════════════════════════════════════════════

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onSwapHandItems(PlayerSwapHandItemsEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();

        // Both items in the swap are checked, so the duplicate can neither move into the main hand
        // nor be replaced in the offhand; the return skips the Double Strength message when both
        // cases apply.
        if (itemManager.isStrengthSwordDuplicate(event.getMainHandItem())
                || itemManager.isStrengthSwordDuplicate(event.getOffHandItem())) {
            event.setCancelled(true);
            player.sendMessage("§8[§4⚔§8] §cCannot swap the duplicate sword!");
            return;
        }

        // Even with no duplicate involved, swapping is blocked for the whole Double Strength
        // window, so the offhand keeps the duplicate the ability task looks for.
        if (doubleStrengthActive.contains(playerId)) {
            event.setCancelled(true);
            player.sendMessage("§8[§4⚔§8] §cCannot swap items during Double Strength!");
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDropItem(PlayerDropItemEvent event) {
        // Besides cancelling the drop, the spawned item entity is removed.
        if (itemManager.isStrengthSwordDuplicate(event.getItemDrop().getItemStack())) {
            event.setCancelled(true);
            event.getItemDrop().remove();
            event.getPlayer().sendMessage("§8[§4⚔§8] §cCannot drop the duplicate sword!");
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPickupItem(EntityPickupItemEvent event) {
        // Non-player pickups are ignored.
        if (!(event.getEntity() instanceof Player)) return;
        // A duplicate found on the ground is deleted instead of being picked up, so it cannot
        // enter a player's inventory this way.
        if (itemManager.isStrengthSwordDuplicate(event.getItem().getItemStack())) {
            event.setCancelled(true);
            event.getItem().remove();
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        UUID playerId = player.getUniqueId();

        ItemStack current = event.getCurrentItem();
        ItemStack cursor = event.getCursor();

        // The clicked slot is checked before the cursor: a duplicate sitting in a slot stays in
        // place and only the click is refused, while one already held on the cursor is deleted.
        if (current != null && itemManager.isStrengthSwordDuplicate(current)) {
            event.setCancelled(true);
            player.sendMessage("§8[§4⚔§8] §cCannot move the duplicate sword!");
            return;
        }

        if (cursor != null && itemManager.isStrengthSwordDuplicate(cursor)) {
            event.setCancelled(true);
            player.setItemOnCursor(null);
            player.sendMessage("§8[§4⚔§8] §cDuplicate sword destroyed!");
            return;
        }

        // Everything below applies only during Double Strength and guards the offhand slot that
        // holds the duplicate.
        if (!doubleStrengthActive.contains(playerId)) return;

        // In Bukkit, index 40 is the offhand of the player inventory and raw slot 45 is the
        // offhand in the player's own inventory view, so either one catches a direct click on the
        // offhand.
        if (event.getSlot() == 40 || event.getRawSlot() == 45) {
            event.setCancelled(true);
            return;
        }

        // Shift-clicking the real strength sword is refused while the ability runs, keeping it
        // where it is.
        if (event.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY) {
            if (current != null && itemManager.isStrengthSword(current)) {
                event.setCancelled(true);
                return;
            }
        }

        // An offhand-key swap, which Bukkit reports as hotbar button 40, is refused.
        if (event.getAction() == InventoryAction.HOTBAR_SWAP) {
            if (event.getHotbarButton() == 40) {
                event.setCancelled(true);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        // getOldCursor is the stack being dragged; a dragged duplicate is deleted from the cursor
        // and the drag refused.
        if (itemManager.isStrengthSwordDuplicate(event.getOldCursor())) {
            event.setCancelled(true);
            player.setItemOnCursor(null);
            player.sendMessage("§8[§4⚔§8] §cDuplicate sword destroyed!");
            return;
        }

        if (doubleStrengthActive.contains(player.getUniqueId())) {
            // Raw slot 45 is the offhand in the player's inventory view; a drag that would spread
            // into it is refused while Double Strength runs.
            if (event.getRawSlots().contains(45)) {
                event.setCancelled(true);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        UUID playerId = player.getUniqueId();

        // Duplicates are taken off the drop list, so they never land on the ground at death.
        event.getDrops().removeIf(item -> itemManager.isStrengthSwordDuplicate(item));

        // Ending Double Strength here removes the duplicate and gives back the stored offhand item
        // before the state below is wiped; storedOffhandItems is emptied by that call, not by the
        // lines below.
        if (doubleStrengthActive.contains(playerId)) {
            forceEndDoubleStrength(player);
        }

        // Timed-ability entries are removed so their tasks end on their next run; the Max Strength
        // and Warden's Wrath tasks print their ended message because the player is still online at
        // death.
        maxStrengthActive.remove(playerId);
        wardenWrathActive.remove(playerId);
        siphonActive.remove(playerId);
        strengthSwordHitCount.remove(playerId);
        strengthSwordComboCount.remove(playerId);
        lastComboHitTime.remove(playerId);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        // Runs 5 ticks after the event rather than inside it, and clears any duplicate from the
        // respawned player's inventory, offhand and cursor.
        Bukkit.getScheduler().runTaskLater(plugin, () -> removeDuplicatesFromInventory(event.getPlayer()), 5L);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();

        // Must come before clearPlayerData, which drops the storedOffhandItems entry without
        // restoring it; forceEndDoubleStrength returns the item first.
        if (doubleStrengthActive.contains(playerId)) {
            forceEndDoubleStrength(player);
        }

        // Runs for every quitting player, not only during Double Strength, so a player who leaves
        // keeps no duplicate from any path.
        removeDuplicatesFromInventory(player);
        clearPlayerData(playerId);
    }

    /**
     * Ends Double Strength outside its task, for death and quit. Removing the set entry first
     * turns the running task's next call to endDoubleStrength into a no-op. Unlike that method,
     * this one clears duplicates everywhere and never overwrites an occupied offhand.
     */
    private void forceEndDoubleStrength(Player player) {
        UUID playerId = player.getUniqueId();
        doubleStrengthActive.remove(playerId);

        removeDuplicatesFromInventory(player);

        ItemStack stored = storedOffhandItems.remove(playerId);
        if (stored != null && stored.getType() != Material.AIR) {
            // The stored item was also put into the inventory on activation; take that copy back first,
            // and give back only as much of it as was still there (not what was dropped or spilled)
            ItemStack missing = player.getInventory().removeItem(stored.clone()).get(0);
            // Example: 16 arrows stored and 10 still in the inventory; removeItem returns a
            // leftover of 6 at index 0, stored drops to 10, and those 10 are handed back. With all
            // 16 present the map is empty, get(0) is null and the full 16 return.
            if (missing != null) stored.setAmount(stored.getAmount() - missing.getAmount());
            // Nothing of the item is left to return, so neither the offhand nor the inventory
            // changes.
            if (stored.getAmount() <= 0) return;
            // The item goes into the offhand only when it is empty; otherwise it goes into the
            // inventory and any overflow is dropped at the player's feet.
            if (player.getInventory().getItemInOffHand().getType() == Material.AIR) {
                player.getInventory().setItemInOffHand(stored);
            } else {
                player.getInventory().addItem(stored).values()
                        .forEach(i -> player.getWorld().dropItemNaturally(player.getLocation(), i));
            }
        }
    }

    /**
     * Clears every slot index the inventory reports, then checks the offhand directly and the
     * cursor, which lies outside the inventory.
     */
    private void removeDuplicatesFromInventory(Player player) {
        for (int i = 0; i < player.getInventory().getSize(); i++) {
            ItemStack item = player.getInventory().getItem(i);
            if (item != null && itemManager.isStrengthSwordDuplicate(item)) {
                player.getInventory().setItem(i, null);
            }
        }
        if (itemManager.isStrengthSwordDuplicate(player.getInventory().getItemInOffHand())) {
            player.getInventory().setItemInOffHand(null);
        }
        if (itemManager.isStrengthSwordDuplicate(player.getItemOnCursor())) {
            player.setItemOnCursor(null);
        }
    }

    /**
     * Starts a repeating check every 100 ticks, with the first run after 100; each call schedules
     * another independent timer.
     */
    public void startDuplicateCleanupTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    UUID playerId = player.getUniqueId();
                    // Players for whom neither Double Strength nor
                    // plugin.getDualWieldUltimate().isActive holds lose every duplicate, the
                    // offhand included.
                    if (!doubleStrengthActive.contains(playerId) && !plugin.getDualWieldUltimate().isActive(player)) {
                        removeDuplicatesFromInventory(player);
                        continue;
                    }
                    // While either ability is active, only indices 0 to 35 (the hotbar and main
                    // storage) are cleared, leaving the offhand copy the ability placed there.
                    for (int i = 0; i < 36; i++) {
                        ItemStack item = player.getInventory().getItem(i);
                        if (item != null && itemManager.isStrengthSwordDuplicate(item)) {
                            player.getInventory().setItem(i, null);
                        }
                    }
                }
            }
        }.runTaskTimer(plugin, 100L, 100L);
    }

    // ═══════════════════════════════════════════════
    // RIGHT-CLICK INTERACTION
    // ═══════════════════════════════════════════════

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Runs at LOWEST priority with ignoreCancelled false, so it sees right-clicks before other
        // handlers and even when the event is already cancelled; the config switch disables all
        // four items at once.
        if (!configManager.isLegendaryItemsEnabled()) return;

        // Only the main-hand interaction triggers abilities
        if (event.getHand() != EquipmentSlot.HAND) return;

        Action action = event.getAction();
        if (action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK) return;

        Player player = event.getPlayer();
        ItemStack item = player.getInventory().getItemInMainHand();
        // Items without meta cannot carry an identifier, so the check ends early for them.
        if (item.getType() == Material.AIR || !item.hasItemMeta()) return;

        // The checks run in this order and the first match wins; each match cancels the event, so
        // the item's normal use or the clicked block's action does not also happen.
        if (itemManager.hasIdentifier(item, "strength_siphon")) {
            event.setCancelled(true);
            handleSiphonAbility(player);
        } else if (itemManager.hasIdentifier(item, "titan_claymore")) {
            event.setCancelled(true);
            handleClaymoreAbility(player);
        } else if (itemManager.hasIdentifier(item, "assassin_dagger")) {
            event.setCancelled(true);
            handleDaggerAbility(player);
        } else if (itemManager.isStrengthSword(item)) {
            event.setCancelled(true);
            handleStrengthSwordAbility(player);
        }
    }

    // ═══════════════════════════════════════════════
    // THE STRENGTH SWORD — ABILITIES
    // ═══════════════════════════════════════════════

    private void handleStrengthSwordAbility(Player player) {
        // Sneaking selects Warden's Wrath and standing selects Max Strength; the same config
        // switch gates both.
        if (!configManager.isStrengthSwordEnabled()) return;
        if (player.isSneaking()) {
            handleWardenWrath(player);
        } else {
            handleMaxStrength(player);
        }
    }

    private void handleMaxStrength(Player player) {
        String cooldownKey = "strength_sword_max_strength";
        if (cooldownManager.isOnCooldown(player, cooldownKey)) {
            cooldownManager.sendCooldownMessage(player, "Max Strength", cooldownKey);
            return;
        }

        UUID playerId = player.getUniqueId();
        // Duration is in ticks; the message divides by 20, so 200 ticks shows as 10s and any
        // remainder is dropped.
        int duration = configManager.getStrengthSwordMaxStrengthDuration();

        maxStrengthActive.add(playerId);

        player.sendMessage("§8[§4⚔§8] §6§lMAX STRENGTH ACTIVATED!");
        player.sendMessage("§8[§4⚔§8] §7True damage on every hit for §e" + (duration / 20) + "s§7!");
        player.playSound(player.getLocation(), Sound.ENTITY_WITHER_SPAWN, 0.5f, 1.5f);
        player.getWorld().spawnParticle(Particle.FLAME,
                player.getLocation().add(0, 1, 0), 50, 0.5, 0.5, 0.5, 0.1);

        // Display task that runs every 5 ticks from now; it ends itself when the countdown runs
        // out, the entry disappears or the player logs off, and it removes the entry on the way
        // out.
        new BukkitRunnable() {
            int ticksLeft = duration;

            @Override
            public void run() {
                if (ticksLeft <= 0 || !maxStrengthActive.contains(playerId) || !player.isOnline()) {
                    maxStrengthActive.remove(playerId);
                    if (player.isOnline()) player.sendMessage("§8[§4⚔§8] §7Max Strength ended.");
                    cancel();
                    return;
                }
                player.sendActionBar("§4⚔ MAX STRENGTH §8| §7" + (ticksLeft / 20) + "s");
                // The countdown drops by the 5-tick period, so a 200-tick duration gives 40
                // display runs before ticksLeft reaches 0.
                ticksLeft -= 5;
            }
        }.runTaskTimer(plugin, 0L, 5L);

        // A separate timer removes the entry exactly at the end of the duration; the display task
        // then finds it missing on its next run.
        Bukkit.getScheduler().runTaskLater(plugin, () -> maxStrengthActive.remove(playerId), duration);
        // The cooldown starts at activation, so it counts down while the effect is still running.
        cooldownManager.setCooldown(player, cooldownKey, configManager.getStrengthSwordMaxStrengthCooldown());
    }

    private void handleWardenWrath(Player player) {
        String cooldownKey = "strength_sword_warden_wrath";
        if (cooldownManager.isOnCooldown(player, cooldownKey)) {
            cooldownManager.sendCooldownMessage(player, "Warden's Wrath", cooldownKey);
            return;
        }

        UUID playerId = player.getUniqueId();
        // Range is in blocks, duration and tick interval are in ticks, and damage is subtracted
        // straight from health.
        double range = configManager.getStrengthSwordWardenWrathRange();
        double damage = configManager.getStrengthSwordWardenWrathDamage();
        int duration = configManager.getStrengthSwordWardenWrathDuration();
        int tickInterval = configManager.getStrengthSwordWardenWrathTickInterval();

        wardenWrathActive.add(playerId);

        player.sendMessage("§8[§4⚔§8] §b§lWARDEN'S WRATH!");
        player.playSound(player.getLocation(), Sound.ENTITY_WARDEN_SONIC_BOOM, 1.0f, 1.0f);

        // Fires a beam at once and then every tickInterval ticks; with duration 100 and interval
        // 20, beams fire at ticksLeft 100, 80, 60, 40 and 20, five in all, and the run at 0 ends
        // the ability.
        new BukkitRunnable() {
            int ticksLeft = duration;

            @Override
            public void run() {
                if (ticksLeft <= 0 || !wardenWrathActive.contains(playerId) || !player.isOnline()) {
                    wardenWrathActive.remove(playerId);
                    if (player.isOnline()) player.sendMessage("§8[§4⚔§8] §7Warden's Wrath ended.");
                    cancel();
                    return;
                }

                ItemStack main = player.getInventory().getItemInMainHand();
                ItemStack off = player.getInventory().getItemInOffHand();
                // The ability needs the real sword or its duplicate in either hand; switching away
                // cancels it early, while the cooldown set at activation stays.
                if (!itemManager.isStrengthSword(main) && !itemManager.isStrengthSwordDuplicate(main)
                        && !itemManager.isStrengthSword(off) && !itemManager.isStrengthSwordDuplicate(off)) {
                    wardenWrathActive.remove(playerId);
                    player.sendMessage("§8[§4⚔§8] §cWarden's Wrath cancelled.");
                    cancel();
                    return;
                }

                fireSonicBeam(player, range, damage);
                player.sendActionBar("§b⚡ WARDEN'S WRATH §8| §7" + (ticksLeft / 20) + "s");
                ticksLeft -= tickInterval;
            }
        }.runTaskTimer(plugin, 0L, tickInterval);

        // The cooldown starts at activation, while the beams are still running.
        cooldownManager.setCooldown(player, cooldownKey, configManager.getStrengthSwordWardenWrathCooldown());
    }

    /**
     * Steps along the look direction from the eyes in half-block increments, so a range of 10
     * gives 20 sample points from 0 to 9.5 blocks.
     */
    private void fireSonicBeam(Player player, double range, double damage) {
        Location start = player.getEyeLocation();
        Vector direction = start.getDirection().normalize();
        // Tracks who this beam has hit, so an entity caught by several overlapping sample boxes is
        // damaged only once per beam; the next beam can hit it again.
        Set<UUID> hit = new HashSet<>();

        for (double d = 0; d < range; d += 0.5) {
            Location point = start.clone().add(direction.clone().multiply(d));
            player.getWorld().spawnParticle(Particle.SONIC_BOOM, point, 1, 0, 0, 0, 0);

            // Each sample searches a box reaching 1 block each way from the point.
            for (Entity e : player.getWorld().getNearbyEntities(point, 1.0, 1.0, 1.0)) {
                if (!(e instanceof LivingEntity target)) continue;
                if (e == player || !hit.add(e.getUniqueId())) continue;

                // Health is set directly rather than through damage(), so armor, resistance and
                // damage events are skipped, and the value never goes below 0.
                target.setHealth(Math.max(0, target.getHealth() - damage));
                target.getWorld().spawnParticle(Particle.DAMAGE_INDICATOR,
                        target.getLocation().add(0, 1, 0), 5, 0.3, 0.3, 0.3, 0);

                if (target instanceof Player victim) {
                    victim.sendMessage("§8[§4⚔§8] §cHit by Warden's Wrath! (-" + damage + "❤)");
                }
            }
        }
        player.getWorld().playSound(start, Sound.ENTITY_WARDEN_SONIC_CHARGE, 0.5f, 1.5f);
    }

    /**
     * Runs at HIGH priority and skips hits that are already cancelled.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onStrengthSwordHit(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof Player attacker)) return;
        if (!(event.getEntity() instanceof LivingEntity target)) return;

        ItemStack main = attacker.getInventory().getItemInMainHand();
        ItemStack off = attacker.getInventory().getItemInOffHand();

        // Either hand counts, and the duplicate counts the same as the real sword.
        boolean holdingStrengthSword = itemManager.isStrengthSword(main)
                || itemManager.isStrengthSwordDuplicate(main)
                || itemManager.isStrengthSword(off)
                || itemManager.isStrengthSwordDuplicate(off);

        if (!holdingStrengthSword) return;

        UUID attackerId = attacker.getUniqueId();

        // The multiplier scales the event's damage; 7 damage with a multiplier of 2.0 becomes
        // 14.0.
        if (doubleStrengthActive.contains(attackerId)) {
            double multiplied = event.getDamage() * configManager.getStrengthSwordDoubleStrengthDamageMultiplier();
            event.setDamage(multiplied);
            attacker.sendActionBar("§a⚔⚔ DOUBLE STRENGTH: §c" + String.format("%.1f", multiplied) + " dmg");
            target.getWorld().spawnParticle(Particle.CRIT,
                    target.getLocation().add(0, 1, 0), 20, 0.3, 0.3, 0.3, 0.1);
        }

        // True damage comes off health directly, on top of the event's own damage, on every hit
        // while the effect is active.
        if (maxStrengthActive.contains(attackerId)) {
            double trueDamage = configManager.getStrengthSwordMaxStrengthDamage();
            target.setHealth(Math.max(0, target.getHealth() - trueDamage));
            attacker.sendActionBar("§4⚔ TRUE DAMAGE: §c" + trueDamage + "❤");
            target.getWorld().spawnParticle(Particle.DAMAGE_INDICATOR,
                    target.getLocation().add(0, 1, 0), 10, 0.3, 0.3, 0.3, 0);
        }

        // Both buffs above apply before this check, so they still land during the per-hit
        // cooldown; only Soul Crusher and combo counting below are skipped.
        int hitCooldownSeconds = configManager.getStrengthSwordHitCooldown();
        // A value of 0 or less turns the per-hit cooldown off, and every hit counts.
        if (hitCooldownSeconds > 0) {
            // During the hit cooldown the hit is not counted; the action bar only shows the
            // remaining seconds and both counters.
            if (cooldownManager.isOnCooldown(attacker, "strength_sword_hit")) {
                int remaining = cooldownManager.getRemainingCooldown(attacker, "strength_sword_hit");
                int currentHits = strengthSwordHitCount.getOrDefault(attackerId, 0);
                int currentCombo = strengthSwordComboCount.getOrDefault(attackerId, 0);
                int soulMax = configManager.getStrengthSwordSoulCrusherHits();
                int comboMax = configManager.getStrengthSwordDoubleStrengthComboRequired();
                attacker.sendActionBar("§4⚔ §7Hit CD: §c" + remaining + "s §8| §cSoul: §e" + currentHits
                        + "§7/" + soulMax + " §8| §4Combo: §e" + currentCombo + "§7/" + comboMax);
                return;
            }
            // The per-hit cooldown starts on each counted hit.
            cooldownManager.setCooldown(attacker, "strength_sword_hit", hitCooldownSeconds);
        }

        // Example with 5 hits required: hits 1 to 4 store 1 to 4, and the fifth reaches 5,
        // triggers Soul Crusher and resets the count to 0. The reset happens even when Soul
        // Crusher is on its own cooldown and does nothing.
        int totalHits = strengthSwordHitCount.getOrDefault(attackerId, 0) + 1;
        int soulMaxHits = configManager.getStrengthSwordSoulCrusherHits();
        strengthSwordHitCount.put(attackerId, totalHits);

        if (totalHits >= soulMaxHits) {
            activateSoulCrusher(attacker, target);
            strengthSwordHitCount.put(attackerId, 0);
        }

        // Combo counting pauses while Double Strength runs, so the counter is neither raised nor
        // cleared during it.
        if (!doubleStrengthActive.contains(attackerId) && CombatHelper.isValidCombo(attacker)) {
            long currentTime = System.currentTimeMillis();
            Long lastHit = lastComboHitTime.get(attackerId);
            // With the 3000 ms timeout, hits at 0 ms and 2500 ms make a combo of 2, while a third
            // hit at 6000 ms finds a 3500 ms gap, resets the count to 0 and counts as 1.
            if (lastHit != null && currentTime - lastHit > COMBO_TIMEOUT_MS) {
                strengthSwordComboCount.put(attackerId, 0);
            }

            int comboCount = strengthSwordComboCount.getOrDefault(attackerId, 0) + 1;
            int comboRequired = configManager.getStrengthSwordDoubleStrengthComboRequired();
            strengthSwordComboCount.put(attackerId, comboCount);
            lastComboHitTime.put(attackerId, currentTime);

            attacker.sendActionBar("§4⚔ Combo: §e" + comboCount + "§7/" + comboRequired
                    + " §8| §cSoul: §e" + totalHits + "§7/" + soulMaxHits);

            // Reaching the required count always resets the combo, whether Double Strength started
            // or was refused by its cooldown.
            if (comboCount >= comboRequired) {
                if (!cooldownManager.isOnCooldown(attacker, "strength_sword_double_strength")) {
                    activateDoubleStrength(attacker);
                } else {
                    int cdRemaining = cooldownManager.getRemainingCooldown(attacker, "strength_sword_double_strength");
                    attacker.sendMessage("§8[§4⚔§8] §cDouble Strength on cooldown! §7(" + cdRemaining + "s)");
                }
                strengthSwordComboCount.put(attackerId, 0);
            }

        } else if (!doubleStrengthActive.contains(attackerId)) {
            // A hit that CombatHelper.isValidCombo rejects breaks the combo, and the last-hit time
            // is left as it was.
            strengthSwordComboCount.put(attackerId, 0);
        }
    }

    private void activateSoulCrusher(Player attacker, LivingEntity target) {
        // Does nothing while its own cooldown runs; with a configured cooldown of 0 or less, the
        // cooldown is neither checked nor set.
        int soulCd = configManager.getStrengthSwordSoulCrusherCooldown();
        if (soulCd > 0) {
            if (cooldownManager.isOnCooldown(attacker, "strength_sword_soul_crusher")) return;
        }

        // Durations are in ticks and amplifiers are 0-based, so 1 means level II; both effects are
        // non-ambient with particles shown.
        target.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS,
                configManager.getStrengthSwordSoulCrusherWeaknessDuration(),
                configManager.getStrengthSwordSoulCrusherWeaknessAmplifier(), false, true));
        target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS,
                configManager.getStrengthSwordSoulCrusherSlownessDuration(),
                configManager.getStrengthSwordSoulCrusherSlownessAmplifier(), false, true));
        // Freeze ticks are set, not added, so they replace any freezing the target already had.
        target.setFreezeTicks(configManager.getStrengthSwordSoulCrusherFreezeDuration());

        target.getWorld().spawnParticle(Particle.SOUL, target.getLocation().add(0, 1, 0), 50, 0.5, 0.5, 0.5, 0.1);
        target.getWorld().playSound(target.getLocation(), Sound.ENTITY_WITHER_HURT, 1.0f, 0.5f);
        attacker.sendMessage("§8[§4⚔§8] §5§lSOUL CRUSHED!");
        if (target instanceof Player victim) victim.sendMessage("§8[§4⚔§8] §cYour soul has been crushed!");

        if (soulCd > 0) cooldownManager.setCooldown(attacker, "strength_sword_soul_crusher", soulCd);
    }

    private void activateDoubleStrength(Player player) {
        UUID playerId = player.getUniqueId();
        int duration = configManager.getStrengthSwordDoubleStrengthDuration();

        // Example: with 16 arrows in the offhand, the stack is copied into storedOffhandItems and
        // a second copy goes into the main inventory, with any overflow dropped; an empty offhand,
        // or one already holding a duplicate, stores nothing.
        ItemStack currentOffhand = player.getInventory().getItemInOffHand();
        if (currentOffhand != null && currentOffhand.getType() != Material.AIR
                && !itemManager.isStrengthSwordDuplicate(currentOffhand)) {
            storedOffhandItems.put(playerId, currentOffhand.clone());
            player.getInventory().setItemInOffHand(null);
            player.getInventory().addItem(currentOffhand.clone()).values()
                    .forEach(i -> player.getWorld().dropItemNaturally(player.getLocation(), i));
        } else {
            player.getInventory().setItemInOffHand(null);
        }

        // The set entry is added after the duplicate is placed, so the handlers guarding the
        // offhand protect it from here on.
        player.getInventory().setItemInOffHand(itemManager.createStrengthSwordDuplicate());
        doubleStrengthActive.add(playerId);

        player.sendMessage("§8[§4⚔§8] §a§lDOUBLE STRENGTH ACTIVATED!");
        player.playSound(player.getLocation(), Sound.ENTITY_WITHER_SPAWN, 0.7f, 1.2f);
        player.getWorld().spawnParticle(Particle.TOTEM_OF_UNDYING,
                player.getLocation().add(0, 1, 0), 50, 0.5, 0.5, 0.5, 0.3);
        // Both effects last for the ability's duration at level I, amplifier 0.
        player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, duration, 0, false, true));
        player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, duration, 0, false, true));

        // Checks every 5 ticks and ends the ability when time runs out, the entry is gone or the
        // player is offline, and also when the real sword is not in the main hand and the
        // duplicate is not in the offhand.
        new BukkitRunnable() {
            int ticksLeft = duration;

            @Override
            public void run() {
                if (ticksLeft <= 0 || !doubleStrengthActive.contains(playerId) || !player.isOnline()) {
                    endDoubleStrength(player);
                    cancel();
                    return;
                }

                boolean hasMain = itemManager.isStrengthSword(player.getInventory().getItemInMainHand());
                boolean hasOffDup = itemManager.isStrengthSwordDuplicate(player.getInventory().getItemInOffHand());

                if (!hasMain && !hasOffDup) {
                    endDoubleStrength(player);
                    cancel();
                    return;
                }

                // If the duplicate left the offhand while the sword is still in the main hand,
                // stray copies are cleared first and a fresh one is placed, so at most one
                // remains.
                if (!hasOffDup) {
                    removeDuplicatesFromInventory(player);
                    player.getInventory().setItemInOffHand(itemManager.createStrengthSwordDuplicate());
                }

                player.sendActionBar("§a⚔⚔ DOUBLE STRENGTH §8| §7" + (ticksLeft / 20) + "s §8| §c2x");
                // With a 200-tick duration, ticksLeft runs 200, 195, 190 and so on, so particles
                // appear on every fourth run, once a second; the warning fires only when the
                // countdown lands exactly on 60, which needs a duration that is a multiple of 5.
                if (ticksLeft % 20 == 0) {
                    player.getWorld().spawnParticle(Particle.CRIT,
                            player.getLocation().add(0, 1, 0), 10, 0.4, 0.4, 0.4, 0.1);
                }
                if (ticksLeft == 60) {
                    player.sendMessage("§8[§4⚔§8] §eDouble Strength ending in 3s!");
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 0.5f);
                }
                ticksLeft -= 5;
            }
        }.runTaskTimer(plugin, 0L, 5L);

        // The cooldown starts at activation, so it runs down alongside the ability.
        cooldownManager.setCooldown(player, "strength_sword_double_strength",
                configManager.getStrengthSwordDoubleStrengthCooldown());
    }

    private void endDoubleStrength(Player player) {
        UUID playerId = player.getUniqueId();
        // The contains check turns repeat calls, and calls after forceEndDoubleStrength, into
        // no-ops; unlike the forced path, only the offhand duplicate is removed, and the returned
        // item overwrites the offhand.
        if (!doubleStrengthActive.contains(playerId)) return;

        doubleStrengthActive.remove(playerId);

        if (itemManager.isStrengthSwordDuplicate(player.getInventory().getItemInOffHand())) {
            player.getInventory().setItemInOffHand(null);
        }

        ItemStack stored = storedOffhandItems.remove(playerId);
        if (stored != null && stored.getType() != Material.AIR) {
            // Only as much as is still in the inventory is taken back and restored, not what was dropped or spilled
            ItemStack missing = player.getInventory().removeItem(stored.clone()).get(0);
            // removeItem reports at index 0 what it could not find, so subtracting it leaves only
            // the amount actually taken back; a leftover of 3 from a stored 8 restores 5.
            if (missing != null) stored.setAmount(stored.getAmount() - missing.getAmount());
            if (stored.getAmount() > 0) {
                // The duplicate was cleared above, so the offhand is empty here unless something
                // else was put in it.
                player.getInventory().setItemInOffHand(stored.clone());
                player.sendMessage("§8[§4⚔§8] §7Offhand item restored.");
            }
        }

        // For a player who is already offline the messages are skipped, while the item handling
        // above still runs.
        if (player.isOnline()) {
            player.sendMessage("§8[§4⚔§8] §7Double Strength ended.");
            player.playSound(player.getLocation(), Sound.BLOCK_BEACON_DEACTIVATE, 1.0f, 1.0f);
        }
    }

    // ═══════════════════════════════════════════════
    // ESSENCE DRAIN (Legendary Siphon)
    // ═══════════════════════════════════════════════

    private void handleSiphonAbility(Player player) {
        UUID playerId = player.getUniqueId();

        // Right-clicking again while armed disarms the drain with no cooldown.
        if (siphonActive.contains(playerId)) {
            siphonActive.remove(playerId);
            player.sendMessage("§8[§c⚗§8] §7Essence Drain §cdeactivated§7.");
            player.playSound(player.getLocation(), Sound.BLOCK_FIRE_EXTINGUISH, 0.5f, 1.5f);
            return;
        }

        // The cooldown is only checked when arming and is only set after a successful drain.
        if (cooldownManager.isOnCooldown(player, "legendary_siphon")) {
            cooldownManager.sendCooldownMessage(player, "Essence Drain", "legendary_siphon");
            return;
        }

        siphonActive.add(playerId);
        player.sendMessage("§8[§c⚗§8] §a§lESSENCE DRAIN ACTIVATED!");
        player.sendMessage("§8[§c⚗§8] §7Next hit steals §c" + configManager.getSiphonStealAmount() + " §7strength!");
        player.playSound(player.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.0f, 1.0f);
        player.getWorld().spawnParticle(Particle.DRAGON_BREATH,
                player.getLocation().add(0, 1, 0), 30, 0.5, 0.5, 0.5, 0.02);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onSiphonHit(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof Player attacker)) return;
        // Only player victims count; hitting a mob leaves the drain armed.
        if (!(event.getEntity() instanceof Player victim)) return;

        UUID attackerId = attacker.getUniqueId();
        if (!siphonActive.contains(attackerId)) return;

        ItemStack main = attacker.getInventory().getItemInMainHand();
        ItemStack off = attacker.getInventory().getItemInOffHand();

        // The siphon must still be in either hand when the hit lands; otherwise the drain stays
        // armed for a later hit.
        if (!itemManager.hasIdentifier(main, "strength_siphon")
                && !itemManager.hasIdentifier(off, "strength_siphon")) return;

        double stealAmount = configManager.getSiphonStealAmount();
        double victimStrength = strengthManager.getStrength(victim);
        double minCap = configManager.getMinStrengthCap();

        // A victim at or below the minimum cap cancels the drain without starting the cooldown.
        if (victimStrength <= minCap) {
            attacker.sendMessage("§8[§c⚗§8] §cTarget has no strength to steal!");
            siphonActive.remove(attackerId);
            return;
        }

        // The steal never takes the victim below the cap: strength 3, cap 1 and a steal amount of
        // 5 give 2.
        double actual = Math.min(stealAmount, victimStrength - minCap);
        strengthManager.removeStrength(victim, actual);
        strengthManager.addStrength(attacker, actual);

        attacker.sendMessage("§8[§c⚗§8] §a§lESSENCE DRAINED! §7Stole §c" + actual + " §7strength!");
        victim.sendMessage("§8[§c⚗§8] §c" + attacker.getName() + " §7drained §c" + actual + " §7of your strength!");

        attacker.playSound(attacker.getLocation(), Sound.ENTITY_PLAYER_BURP, 1.0f, 0.5f);
        victim.playSound(victim.getLocation(), Sound.ENTITY_WITHER_HURT, 0.5f, 2.0f);
        spawnDrainParticles(victim.getLocation(), attacker.getLocation());

        // One successful hit uses up the drain and starts its cooldown.
        siphonActive.remove(attackerId);
        cooldownManager.setCooldown(attacker, "legendary_siphon", configManager.getLegendarySiphonCooldown());
    }

    /**
     * Draws a red dust point every half block from the victim to the attacker; 3 blocks apart
     * gives 6 points at 0 to 2.5, and equal locations give none.
     */
    private void spawnDrainParticles(Location from, Location to) {
        Vector direction = to.toVector().subtract(from.toVector());
        double distance = direction.length();
        direction.normalize();
        for (double d = 0; d < distance; d += 0.5) {
            Location point = from.clone().add(direction.clone().multiply(d));
            from.getWorld().spawnParticle(Particle.DUST, point, 1,
                    new Particle.DustOptions(Color.RED, 1.0f));
        }
    }

    // ═══════════════════════════════════════════════
    // EARTHQUAKE (Titan Claymore)
    // ═══════════════════════════════════════════════

    private void handleClaymoreAbility(Player player) {
        if (cooldownManager.isOnCooldown(player, "legendary_claymore")) {
            cooldownManager.sendCooldownMessage(player, "Earthquake", "legendary_claymore");
            return;
        }
        // Checked after the cooldown, so a mid-air attempt costs no cooldown.
        if (!player.isOnGround()) {
            player.sendMessage("§8[§6⚔§8] §cMust be on the ground to use Earthquake!");
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
            return;
        }

        Location center = player.getLocation();
        double radius = configManager.getClaymoreRadius();
        int count = 0;

        // getNearbyEntities searches a box; the distance check below trims it to a sphere of the
        // radius around the player's feet.
        for (Entity entity : player.getNearbyEntities(radius, radius, radius)) {
            if (!(entity instanceof LivingEntity living)) continue;
            if (entity == player) continue;

            double dist = entity.getLocation().distance(center);
            if (dist > radius) continue;

            // Strength falls off with distance but never drops below 0.3: with radius 8, distance
            // 2 gives 0.75, while distance 6 would give 0.25 and is raised to 0.3.
            double scale = Math.max(0.3, 1.0 - (dist / radius));
            Vector dir = entity.getLocation().toVector().subtract(center.toVector()).setY(0);
            // An entity within 0.1 blocks of the center horizontally has no usable direction, so a
            // random horizontal one is picked.
            if (dir.lengthSquared() < 0.01) dir = new Vector(Math.random() - 0.5, 0, Math.random() - 0.5);
            dir.normalize();

            // The damage comes first, so its knockback does not cut the launch short.
            living.damage(6.0 * scale, player);
            // At scale 1 the launch is 0.8 horizontally and 1.5 upward; damage is 6.0 times the
            // scale, so 1.8 at the 0.3 floor.
            living.setVelocity(new Vector(dir.getX() * 0.8 * scale, 1.5 * scale, dir.getZ() * 0.8 * scale));

            if (living instanceof Player victim) victim.sendMessage("§8[§6⚔§8] §cYou were hit by an Earthquake!");
            entity.getWorld().spawnParticle(Particle.EXPLOSION, entity.getLocation().add(0, 0.5, 0), 1);
            count++;
        }

        player.sendMessage("§8[§6⚔§8] §6§lEARTHQUAKE! §7Launched §e" + count + " §7entities!");
        player.playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.0f, 0.5f);
        player.playSound(player.getLocation(), Sound.ENTITY_GENERIC_EXPLODE, 1.0f, 0.8f);
        player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_LAND, 0.8f, 0.5f);

        Location loc = center.clone();
        // Ring effect every 2 ticks: the radius starts at 0.5 and grows by 0.8, stopping after 10
        // rings or once it passes the claymore radius; each ring has radius times 16 points, so 8
        // at 0.5 and 20 at 1.3.
        new BukkitRunnable() {
            double r = 0.5;
            int t = 0;

            @Override
            public void run() {
                if (t >= 10 || r > radius) { cancel(); return; }
                int pts = Math.max(1, (int)(r * 16));
                for (int i = 0; i < pts; i++) {
                    double angle = i * (2 * Math.PI / pts);
                    loc.getWorld().spawnParticle(Particle.DUST,
                            loc.clone().add(Math.cos(angle) * r, 0.1, Math.sin(angle) * r), 1,
                            new Particle.DustOptions(Color.fromRGB(139, 90, 43), 1.5f));
                }
                r += 0.8; t++;
            }
        }.runTaskTimer(plugin, 0L, 2L);

        loc.getWorld().spawnParticle(Particle.BLOCK, loc.clone().add(0, 0.2, 0),
                80, radius * 0.6, 0.3, radius * 0.6, 0.5,
                Material.DIRT.createBlockData());

        // Pushes the player back against the look direction with a small lift, added to the
        // current velocity.
        player.setVelocity(player.getVelocity().add(player.getLocation().getDirection().multiply(-0.4).setY(0.1)));
        cooldownManager.setCooldown(player, "legendary_claymore", configManager.getLegendaryClaymoreCooldown());
    }

    // ═══════════════════════════════════════════════
    // SHADOW STEP (Assassin Dagger)
    //
    // Teleports the caster 1.5 blocks behind the target.
    // ═══════════════════════════════════════════════

    private void handleDaggerAbility(Player player) {
        if (cooldownManager.isOnCooldown(player, "legendary_dagger")) {
            cooldownManager.sendCooldownMessage(player, "Shadow Step", "legendary_dagger");
            return;
        }

        double range = configManager.getDaggerRange();
        // Only other players count as targets; rayTraceEntities ignores blocks, so hasLineOfSight
        // below refuses targets behind walls.
        RayTraceResult result = player.getWorld().rayTraceEntities(
                player.getEyeLocation(),
                player.getLocation().getDirection(),
                range,
                e -> e instanceof Player && e != player
        );

        if (result != null && result.getHitEntity() instanceof Player target && player.hasLineOfSight(target)) {
            Location originalLoc = player.getLocation().clone();
            Location targetLoc = target.getLocation().clone();

            // Uses the target's full look vector, pitch included, so a target looking down puts
            // the point higher and one looking up puts it lower.
            Vector behind = targetLoc.getDirection().multiply(-1.5);
            Location teleportLoc = targetLoc.clone().add(behind);
            teleportLoc.setYaw(targetLoc.getYaw());
            // The caster ends up facing the same way as the target, with a level view.
            teleportLoc.setPitch(0f);

            teleportLoc = findSafeDaggerLocation(teleportLoc, targetLoc);

            originalLoc.getWorld().spawnParticle(Particle.PORTAL,
                    originalLoc.clone().add(0, 1, 0), 60, 0.4, 1.0, 0.4, 0.3);
            player.teleport(teleportLoc);
            player.getWorld().spawnParticle(Particle.PORTAL,
                    player.getLocation().clone().add(0, 1, 0), 60, 0.4, 1.0, 0.4, 0.3);
            player.getWorld().spawnParticle(Particle.LARGE_SMOKE,
                    player.getLocation().clone().add(0, 1, 0), 15, 0.3, 0.5, 0.3, 0.05);

            // A small forward push of 0.4 blocks per tick along the new horizontal facing.
            player.setVelocity(player.getLocation().getDirection().setY(0).normalize().multiply(0.4));

            player.sendMessage("§8[§5🗡§8] §5§lSHADOW STEP! §7Teleported behind §c" + target.getName());
            target.sendMessage("§8[§5🗡§8] §c" + player.getName() + " §7appeared behind you!");

            originalLoc.getWorld().playSound(originalLoc, Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.2f);
            player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 0.8f);
            target.playSound(target.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.0f, 1.5f);
            // The cooldown is set only on a successful step; a miss costs nothing.
            cooldownManager.setCooldown(player, "legendary_dagger", configManager.getLegendaryDaggerCooldown());

        } else {
            // The range is cast to int for display, so 7.9 shows as 7.
            player.sendMessage("§8[§5🗡§8] §cNo target within " + (int) range + " blocks.");
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
        }
    }

    /**
     * Finds a safe upright location near the target.
     * Priority: directly behind → raised up to 3 blocks → slightly closer → slight side offset → fallback above the target.
     */
    private Location findSafeDaggerLocation(Location desired, Location targetLoc) {
        if (isPassableAndGrounded(desired)) return desired;

        for (int y = 1; y <= 3; y++) {
            Location up = desired.clone().add(0, y, 0);
            if (isPassableAndGrounded(up)) return up;
        }

        // The backward vector comes from the target's look vector, pitch included, before it is
        // normalized.
        Vector behind = targetLoc.getDirection().multiply(-1).normalize();
        // Tries roughly 1.2, 1.0, 0.8 and 0.6 blocks; floating-point subtraction leaves the last
        // value just above 0.6, so 0.4 is never tried.
        for (double dist = 1.2; dist >= 0.5; dist -= 0.2) {
            Location closer = targetLoc.clone().add(behind.clone().multiply(dist));
            closer.setYaw(targetLoc.getYaw());
            closer.setPitch(0f);
            if (isPassableAndGrounded(closer)) return closer;
        }

        // Rotates the backward vector a quarter-turn in the horizontal plane to get a sideways
        // offset.
        Vector side = new Vector(-behind.getZ(), 0, behind.getX()).normalize();
        Location sideLoc = targetLoc.clone().add(side.multiply(1.2));
        sideLoc.setYaw(targetLoc.getYaw() + 90f);
        if (isPassableAndGrounded(sideLoc)) return sideLoc;

        // When every candidate fails, the caster lands half a block above the target's position
        // with no checks.
        Location fallback = targetLoc.clone().add(0, 0.5, 0);
        fallback.setYaw(targetLoc.getYaw());
        return fallback;
    }

    /**
     * Needs both the feet and head blocks to be passable, then scans at most 4 blocks below: the
     * first solid block accepts, a hazard found first rejects, and nothing solid within 4 rejects.
     * So standing directly on stone is accepted, while a 5-block drop is refused.
     */
    private boolean isPassableAndGrounded(Location loc) {
        if (!loc.getBlock().isPassable()) return false;
        if (!loc.clone().add(0, 1, 0).getBlock().isPassable()) return false;

        for (int i = 0; i <= 3; i++) {
            Material below = loc.clone().subtract(0, i + 1, 0).getBlock().getType();
            if (below == Material.LAVA || below == Material.FIRE
                    || below == Material.MAGMA_BLOCK || below == Material.CACTUS) return false;
            if (below.isSolid()) return true;
        }
        return false;
    }

    // ═══════════════════════════════════════════════
    // STATE CLEANUP
    // ═══════════════════════════════════════════════

    public void clearPlayerData(UUID playerId) {
        // Drops every entry without restoring items; the tasks stop on their next run because
        // their entries are gone, and onPlayerQuit calls forceEndDoubleStrength first so the
        // stored offhand item is not lost.
        siphonActive.remove(playerId);
        strengthSwordHitCount.remove(playerId);
        strengthSwordComboCount.remove(playerId);
        lastComboHitTime.remove(playerId);
        maxStrengthActive.remove(playerId);
        wardenWrathActive.remove(playerId);
        doubleStrengthActive.remove(playerId);
        storedOffhandItems.remove(playerId);
    }

    // ═══════════════════════════════════════════════
    // PUBLIC HELPERS
    // ═══════════════════════════════════════════════

    public boolean isSiphonActive(Player player) { return siphonActive.contains(player.getUniqueId()); }
    /**
     * Read-only checks of the active sets for use by other classes.
     */
    public boolean isMaxStrengthActive(Player player) { return maxStrengthActive.contains(player.getUniqueId()); }
    public boolean isWardenWrathActive(Player player) { return wardenWrathActive.contains(player.getUniqueId()); }
    public boolean isDoubleStrengthActive(Player player) { return doubleStrengthActive.contains(player.getUniqueId()); }
}
