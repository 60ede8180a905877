package com.quaderel.abilities.axe;

import com.quaderel.QuadeRelSMP;
import com.quaderel.abilities.AbilityHandler;
import com.quaderel.combat.CombatHelper;
import com.quaderel.combat.ComboTracker;
import com.quaderel.enums.WeaponClass;
import com.quaderel.managers.ConfigManager;
import com.quaderel.managers.NotificationManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

/**
 * Axe Passive: Critical Hit Counter & Stun
 *
 * - Track critical hits on the attacker
 * - On reaching the configured crit count -> STUN the target + unlock ultimate
 * - The ultimate is not activated here; it is charged by right-clicking the axe
 */
public class AxePassive implements AbilityHandler {

    /**
     * These are only set in initialize(); calling any hook before it would dereference null.
     */
    private QuadeRelSMP plugin;
    private ConfigManager configManager;
    private ComboTracker comboTracker;

    // Configuration
    private int requiredCrits;
    /**
     * This is in server ticks, at 20 ticks per second.
     */
    private int stunDurationTicks;

    // Track who has unlocked their ultimate (Stun was triggered)
    private final Set<UUID> ultimateUnlocked = new HashSet<>();

    @Override
    public WeaponClass getWeaponClass() {
        return WeaponClass.AXE;
    }

    @Override
    public void initialize(QuadeRelSMP plugin) {
        this.plugin = plugin;
        this.configManager = plugin.getConfigManager();
        // Each handler builds its own tracker; getComboTracker exposes this same instance.
        this.comboTracker = new ComboTracker(plugin);
        loadConfig();
    }

    /**
     * reload() calls this again; stuns already running keep the duration they were scheduled with.
     */
    private void loadConfig() {
        requiredCrits = configManager.getAxeCritCount();
        stunDurationTicks = configManager.getAxeStunDuration();
    }

    @Override
    public boolean onHit(Player attacker, LivingEntity target, EntityDamageByEntityEvent event) {
        // Check if holding an axe
        ItemStack weapon = attacker.getInventory().getItemInMainHand();
        if (!WeaponClass.AXE.matchesItem(weapon)) {
            return false;
        }

        // Check if this is a valid critical hit
        if (!CombatHelper.isValidCritical(attacker)) {
            return false;
        }

        // Increment crit counter
        int critCount = comboTracker.incrementCrit(attacker, requiredCrits);

        // Show crit progress
        showCritCounter(attacker, critCount);

        // Visual feedback for crit
        applyCritFeedback(attacker, target);

        // Check for stun trigger
        if (critCount >= requiredCrits) {
            applyStun(attacker, target);
            // Adding is idempotent, since this is a set; the unlock stays until it is consumed,
            // cleared, reset or cleaned up.
            ultimateUnlocked.add(attacker.getUniqueId());
            // Resetting here means the next stun needs the full crit count again.
            comboTracker.resetCrit(attacker);

            plugin.getNotificationManager().send(attacker, NotificationManager.Notif.AXE_STUN_ATTACKER,
                    "§8[§6⚒§8] §aUltimate unlocked! §7Right-click your axe to charge.");
            plugin.getNotificationManager().sendActionBar(attacker, NotificationManager.Notif.AXE_ACTIONBAR,
                    "§6⚒ §a§lULTIMATE UNLOCKED! §7Right-click axe to charge");
        }

        // True for every valid axe crit, whether or not it reached the stun.
        return true;
    }

    // Track active stun lock tasks to cancel properly
    private final Map<UUID, BukkitTask> stunLockTasks = new HashMap<>();

    private void applyStun(Player attacker, LivingEntity target) {
        // Dividing by 20.0 keeps fractions, e.g. 30 ticks gives 1.5s rather than 1.
        double stunSeconds = stunDurationTicks / 20.0;
        UUID targetId = target.getUniqueId();

        // Cancel any existing stun on this target
        BukkitTask oldTask = stunLockTasks.remove(targetId);
        // A re-stun replaces the old lock timer, so only one timer holds the target at a time.
        if (oldTask != null) {
            oldTask.cancel();
        }

        // Freeze ticks for a second longer than the stun
        target.setFreezeTicks(stunDurationTicks + 20);

        // Slowness 255
        target.addPotionEffect(new PotionEffect(
                PotionEffectType.SLOWNESS,
                stunDurationTicks,
                255,
                false, false, true));

        // Mining Fatigue 255
        target.addPotionEffect(new PotionEffect(
                PotionEffectType.MINING_FATIGUE,
                stunDurationTicks,
                255,
                false, false, false));

        // Manual Stun: Just hold them in place
        target.setVelocity(new Vector(0, 0, 0));

        // Track and store this task so it can be cancelled if needed
        BukkitTask stunTask = plugin.getServer().getScheduler().runTaskTimer(
                plugin,
                () -> {
                    // Runs every tick from the next tick onward; once the target is gone, the task
                    // removes its own entry and stops.
                    if (target.isValid() && !target.isDead()) {
                        // Lock position by zeroing velocity
                        target.setVelocity(new Vector(0, 0, 0));
                    } else {
                        BukkitTask t = stunLockTasks.remove(targetId);
                        if (t != null)
                            t.cancel();
                    }
                },
                0,
                1);

        // Keyed by the target, not the attacker, so a second attacker stunning the same target
        // also replaces this entry.
        stunLockTasks.put(targetId, stunTask);

        // Cancel this stun lock task after duration, leaving any newer stun untouched
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // The two-argument remove only drops the entry if it still maps to this task, so a
            // newer stun's timer stays tracked.
            stunLockTasks.remove(targetId, stunTask);
            stunTask.cancel();
        }, stunDurationTicks);

        // Notifications
        plugin.getNotificationManager().send(attacker, NotificationManager.Notif.AXE_STUN_ATTACKER,
                "§8[§6⚒§8] §b§lSTUN! §7Target stunned for " + stunSeconds + "s!");
        plugin.getNotificationManager().sendActionBar(attacker, NotificationManager.Notif.AXE_ACTIONBAR,
                "§6⚒ §b§lSTUN! §7(" + stunSeconds + "s)");

        // Titles and chat messages go only to player victims; the title fades in over 3 ticks,
        // stays for the stun length and fades out over 10.
        if (target instanceof Player) {
            Player victim = (Player) target;
            plugin.getNotificationManager().send(victim, NotificationManager.Notif.AXE_STUN_VICTIM,
                    "§8[§6⚒§8] §cYou have been STUNNED for " + stunSeconds + "s!");
            plugin.getNotificationManager().sendTitle(victim, NotificationManager.Notif.AXE_STUN_VICTIM,
                    "§b§lSTUNNED", "§7" + stunSeconds + "s", 3, stunDurationTicks, 10);
        }

        // Sound effects
        attacker.playSound(attacker.getLocation(), Sound.BLOCK_ANVIL_LAND, 0.7f, 2.0f);

        // The location is read once, so both sounds play at the same spot.
        Location targetLoc = target.getLocation();
        target.getWorld().playSound(targetLoc, Sound.BLOCK_GLASS_BREAK, 1.0f, 0.5f);
        target.getWorld().playSound(targetLoc, Sound.ENTITY_PLAYER_HURT_FREEZE, 1.0f, 1.0f);

        // Visual stun effect
        spawnStunEffect(target);
    }

    private void applyCritFeedback(Player attacker, LivingEntity target) {
        // Visual crit particles around target
        Location targetLoc = target.getLocation().add(0, 1, 0);
        // Particles are offset one block up, at roughly body height, rather than at the feet.
        target.getWorld().spawnParticle(Particle.DUST, targetLoc, 15, 0.3, 0.3, 0.3,
                new Particle.DustOptions(Color.ORANGE, 1.2f));
        target.getWorld().spawnParticle(Particle.FLAME, targetLoc, 5, 0.2, 0.2, 0.2, 0.02);
        attacker.playSound(attacker.getLocation(), Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.0f, 0.8f);
    }

    private void showCritCounter(Player player, int critCount) {
        double timeRemaining = comboTracker.getCritTimeRemaining(player);

        // Build progress display
        String color = critCount >= requiredCrits ? "§a" : "§6";
        // The time is shown to one decimal, e.g. 3.47 becomes "3.5".
        String status = critCount >= requiredCrits ? " §8| §b§lSTUN READY!" : " §8(§7" + String.format("%.1f", timeRemaining) + "s§8)";

        plugin.getNotificationManager().sendActionBar(player, NotificationManager.Notif.AXE_ACTIONBAR,
                "§6⚒ Crits: " + color + critCount + "§7/" + requiredCrits + status);
    }

    private void spawnStunEffect(LivingEntity target) {
        // Ice/frost particles
        target.getWorld().spawnParticle(
                Particle.SNOWFLAKE,
                target.getLocation().add(0, 1, 0),
                50, 0.5, 1, 0.5, 0.05);

        // Block crack particles (ice)
        target.getWorld().spawnParticle(
                Particle.BLOCK,
                target.getLocation().add(0, 0.5, 0),
                30, 0.3, 0.5, 0.3, 0.1,
                Material.BLUE_ICE.createBlockData());

        // Blue dust
        target.getWorld().spawnParticle(
                Particle.DUST,
                target.getLocation().add(0, 1, 0),
                30, 0.4, 0.8, 0.4,
                new Particle.DustOptions(Color.AQUA, 1.5f));

        // Extra electric spark for "stun" feel
        target.getWorld().spawnParticle(
                Particle.ELECTRIC_SPARK,
                target.getLocation().add(0, 1, 0),
                20, 0.3, 0.5, 0.3, 0.1);
    }

    /**
     * This always returns false, so callers must not treat it as the axe's activation path.
     */
    @Override
    public boolean onUltimate(Player player) {
        // Axe ultimate is not activated through this handler
        return false;
    }

    /**
     * Readiness checks only the cooldown, not whether the stun unlock was earned;
     * isUltimateUnlocked covers that.
     */
    @Override
    public boolean isUltimateReady(Player player) {
        // Ultimate is ready if not on cooldown
        return !plugin.getCooldownManager().isOnCooldown(player,
                plugin.getCooldownManager().getUltimateKey(WeaponClass.AXE));
    }

    @Override
    public int getUltimateCooldown(Player player) {
        return plugin.getCooldownManager().getRemainingCooldown(player,
                plugin.getCooldownManager().getUltimateKey(WeaponClass.AXE));
    }

    /**
     * Get current crit count for a player.
     */
    public int getCritCount(Player player) {
        return comboTracker.getCritCount(player);
    }

    /**
     * Check if player has unlocked their ultimate.
     */
    public boolean isUltimateUnlocked(Player player) {
        return ultimateUnlocked.contains(player.getUniqueId());
    }

    /**
     * Consume the ultimate unlock for a player.
     */
    public void consumeUltimateUnlock(Player player) {
        // This removes the same entry as clearUltimateUnlock.
        ultimateUnlocked.remove(player.getUniqueId());
    }

    /**
     * Clear the ultimate unlock for a player (alias for consumeUltimateUnlock).
     */
    public void clearUltimateUnlock(Player player) {
        ultimateUnlocked.remove(player.getUniqueId());
    }

    /**
     * Get the combo tracker for accessing crit data.
     */
    public ComboTracker getComboTracker() {
        return comboTracker;
    }

    @Override
    public void cleanup(Player player) {
        // Unlike reset(), this calls clearPlayer rather than resetCrit on the tracker.
        comboTracker.clearPlayer(player);
        ultimateUnlocked.remove(player.getUniqueId());
        // The stun map is keyed by target, so this only stops a lock held on this player, not
        // stuns this player applied.
        BukkitTask task = stunLockTasks.remove(player.getUniqueId());
        if (task != null) {
            task.cancel();
        }
    }

    @Override
    public void reset(Player player) {
        // This resets only the crit count; cleanup() clears all of the player's tracker state.
        comboTracker.resetCrit(player);
        ultimateUnlocked.remove(player.getUniqueId());
        BukkitTask task = stunLockTasks.remove(player.getUniqueId());
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Re-reads the crit count and stun length; in-progress crit counts and unlocks are kept.
     */
    public void reload() {
        loadConfig();
    }
}
