/*
 * Keeps a per-player count of arrow hits and turns some hits into damage-boosted shots with
 * particles, sounds and messages. handleArrowHit is the entry point. It clears a stale counter,
 * increments the count through ComboTracker and stamps the hit time. It then tests the ultimate
 * interval before the passive interval; if neither matches, it only shows the counter. The
 * ultimate needs enough strength and no running cooldown, and it starts the cooldown; the passive
 * never touches the cooldown. initialize must run before any other method, because it wires the
 * managers and reads the config; cleanup and reset clear the per-player state.
 */
package com.quaderel.abilities.bow;

import com.quaderel.QuadeRelSMP;
import com.quaderel.abilities.AbilityHandler;
import com.quaderel.combat.ComboTracker;
import com.quaderel.enums.WeaponClass;
import com.quaderel.managers.ConfigManager;
import com.quaderel.managers.CooldownManager;
import com.quaderel.managers.NotificationManager;
import com.quaderel.managers.StrengthManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

/**
 * Implements the Bow's combo-ultimate system.
 *
 *   Every passive-interval arrow hit → multiplied damage + green beam
 *   Every ultimate-interval arrow hit → bow beam (needs minimum strength, triggers cooldown)
 *   Passive effects: cooldown NOT triggered
 */
public class BowPassive implements AbilityHandler {

    /**
     * Set in initialize; used on every message to reach the NotificationManager.
     */
    private QuadeRelSMP plugin;
    private ConfigManager configManager;
    private CooldownManager cooldownManager;
    private StrengthManager strengthManager;
    /**
     * Created fresh in initialize, so counts start empty; it holds the arrow-hit counts that this
     * handler increments, reads and resets.
     */
    private ComboTracker comboTracker;

    /**
     * Clamped to at least 1 in loadConfig, so the modulo checks never divide by zero.
     */
    private int passiveInterval;
    private int ultimateInterval;
    private double passiveMultiplier;
    private double ultimateMultiplier;
    /**
     * Seconds of cooldown started by each successful ultimate.
     */
    private int ultimateCooldownSeconds;
    /**
     * Compared against StrengthManager's value both when a hit lands on the ultimate interval and
     * in isUltimateReady.
     */
    private double ultimateMinStrength;
    // Auto-reset bow arrow hit counter after this many seconds without a hit
    private int bowHitResetSeconds;

    // Tracks the last time the player hit with an arrow, for condition checking
    private final Map<UUID, Long> lastArrowHitTime = new HashMap<>();

    @Override
    public WeaponClass getWeaponClass() {
        return WeaponClass.BOW;
    }

    /**
     * Until this runs, every manager field is null and every interval is 0.
     */
    @Override
    public void initialize(QuadeRelSMP plugin) {
        this.plugin = plugin;
        this.configManager = plugin.getConfigManager();
        this.cooldownManager = plugin.getCooldownManager();
        this.strengthManager = plugin.getStrengthManager();
        this.comboTracker = new ComboTracker(plugin);
        loadConfig();
    }

    /**
     * A configured interval of 0 or less becomes 1, which makes every hit trigger that effect. The
     * reset window defaults to 30 seconds and never goes below 5, so a configured 2 becomes 5.
     */
    private void loadConfig() {
        this.passiveInterval = Math.max(1, configManager.getBowPassiveCount());
        this.ultimateInterval = Math.max(1, configManager.getBowUltimateCount());
        this.passiveMultiplier = configManager.getBowDamageMultiplier();
        this.ultimateMultiplier = configManager.getBowUltimateMultiplier();
        this.ultimateCooldownSeconds = configManager.getBowUltimateCooldownSeconds();
        this.ultimateMinStrength = configManager.getBowUltimateMinStrength();
        this.bowHitResetSeconds = Math.max(5,
                configManager.getConfig().getInt("abilities.bow-hit-reset-seconds", 30));
    }

    /**
     * Returns false without touching the counter; arrow processing happens only in handleArrowHit.
     */
    @Override
    public boolean onHit(Player attacker, LivingEntity target, EntityDamageByEntityEvent event) {
        return false;
    }

    /**
     * Processes an arrow hit.
     */
    public void handleArrowHit(Player attacker, LivingEntity target, EntityDamageByEntityEvent event) {
        // Auto-reset stale arrow hit counters
        resetHitsIfInactive(attacker);

        // Returns the count after incrementing. The stale check above runs first, so the gap it
        // measures is the one since the previous hit, not since this one.
        int count = comboTracker.incrementArrowHit(attacker);
        // Overwritten on every hit, so the inactivity window restarts with each arrow.
        lastArrowHitTime.put(attacker.getUniqueId(), System.currentTimeMillis());

        // Check ultimate first (higher priority)
        if (count % ultimateInterval == 0) {
            // A blocked ultimate returns early, so the passive does not fire even when the count
            // is also a multiple of passiveInterval. With passive 3, ultimate 6 and too little
            // strength, hit 6 gets no multiplier at all.
            if (strengthManager.getStrength(attacker) < ultimateMinStrength) {
                plugin.getNotificationManager().send(attacker, NotificationManager.Notif.BOW_STRENGTH_REQ,
                        "§8[§a🏹§8] §cNeed §e" + ultimateMinStrength + " §cstrength to trigger Bow Beam!");
                showHitCounter(attacker, count);
                return;
            }
            // Checked after strength, so a player lacking both sees only the strength message.
            if (cooldownManager.isOnCooldown(attacker, "bow_ultimate")) {
                int cd = cooldownManager.getRemainingCooldown(attacker, "bow_ultimate");
                plugin.getNotificationManager().send(attacker, NotificationManager.Notif.BOW_COOLDOWN,
                        "§8[§a🏹§8] §cBow Beam on cooldown! §e" + cd + "s remaining.");
                showHitCounter(attacker, count);
                return;
            }
            // The return also skips the passive: the ultimate multiplier replaces the passive one
            // rather than stacking with it.
            activateUltimate(attacker, target, event, count);
            return;
        }

        // Then check passive (damage multiplier)
        if (count % passiveInterval == 0) {
            // Reached only when the count is not a multiple of ultimateInterval.
            activatePassive(attacker, target, event, count);
            return;
        }

        // Plain hits that match neither interval only update the action bar.
        showHitCounter(attacker, count);
    }

    // -----------------------------------------------------------------------
    // Passive
    // -----------------------------------------------------------------------

    private void activatePassive(Player attacker, LivingEntity target, EntityDamageByEntityEvent event, int count) {
        // A null or cancelled event leaves the damage alone, but the messages, sounds and
        // particles still play.
        if (event != null && !event.isCancelled()) {
            double dmg = event.getDamage();
            // For example, 6.0 base damage with a multiplier of 2.0 becomes 12.0.
            event.setDamage(dmg * passiveMultiplier);
        }

        plugin.getNotificationManager().send(attacker, NotificationManager.Notif.BOW_PASSIVE_ATTACKER, "§8[§a🏹§8] §a§l✦ DOUBLE DAMAGE ARROW! §7" + passiveMultiplier + "x §8(hit #" + count + ")");
        plugin.getNotificationManager().sendActionBar(attacker, NotificationManager.Notif.BOW_ACTIONBAR,
                "§a🏹 §e" + count + " hits §8| §a§l" + passiveMultiplier + "x DAMAGE!");

        if (target instanceof Player victim) {
            // Only player targets get a message; mobs just show the particles.
            plugin.getNotificationManager().send(victim, NotificationManager.Notif.BOW_PASSIVE_VICTIM, "§8[§a🏹§8] §cHit by a §aDouble Damage Arrow§c!");
        }

        attacker.playSound(attacker.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 1.0f, 1.5f);
        attacker.playSound(attacker.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.8f, 2.0f);

        // Green dust beam from attacker to target
        spawnBeamEffect(attacker.getEyeLocation(), target.getLocation().add(0, 1, 0),
                Color.LIME, 1.2f);
        // Impact particles are spawned one block above the target's feet.
        spawnPassiveImpactEffect(target);
        // Sent after the passive action bar above, so the counter text follows it.
        showHitCounter(attacker, count);
    }

    // -----------------------------------------------------------------------
    // Ultimate
    // -----------------------------------------------------------------------

    private void activateUltimate(Player attacker, LivingEntity target, EntityDamageByEntityEvent event, int count) {
        // Same null and cancel guard as the passive, using ultimateMultiplier instead.
        if (event != null && !event.isCancelled()) {
            double dmg = event.getDamage();
            event.setDamage(dmg * ultimateMultiplier);
        }

        // The cooldown starts even when the event was null or cancelled and the damage was not
        // changed.
        cooldownManager.setCooldown(attacker, "bow_ultimate", ultimateCooldownSeconds);

        plugin.getNotificationManager().send(attacker, NotificationManager.Notif.BOW_BEAM_ATTACKER, "§8[§a🏹§8] §6§l⚡ BOW BEAM! ⚡");
        plugin.getNotificationManager().send(attacker, NotificationManager.Notif.BOW_BEAM_ATTACKER, "§8[§a🏹§8] §7" + ultimateMultiplier + "x Damage! Cooldown: §e" + ultimateCooldownSeconds + "s");
        plugin.getNotificationManager().sendActionBar(attacker, NotificationManager.Notif.BOW_ACTIONBAR, "§6⚡ §l" + "BOW BEAM! §e" + ultimateMultiplier + "x DAMAGE!");

        if (target instanceof Player victim) {
            plugin.getNotificationManager().send(victim, NotificationManager.Notif.BOW_BEAM_VICTIM, "§8[§a🏹§8] §cYou were hit by a §6§lBOW BEAM§c!");
        }

        attacker.playSound(attacker.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 1.0f, 0.5f);
        attacker.playSound(attacker.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 2.0f);
        attacker.playSound(attacker.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 0.3f, 2.0f);

        // Massive orange + yellow beam
        spawnBeamEffect(attacker.getEyeLocation(), target.getLocation().add(0, 1, 0),
                Color.ORANGE, 1.8f);
        // A thinner yellow beam is drawn over the same path as the orange one.
        spawnBeamEffect(attacker.getEyeLocation(), target.getLocation().add(0, 1, 0),
                Color.YELLOW, 1.2f);
        // Unlike the passive, this does not call showHitCounter, so the action bar keeps the beam
        // message.
        spawnUltimateImpactEffect(target);
    }

    /**
     * Resets the bow arrow hit counter if the player has been inactive
     * (no arrow hits) for the configured auto-reset duration.
     */
    private void resetHitsIfInactive(Player player) {
        UUID uuid = player.getUniqueId();
        Long last = lastArrowHitTime.get(uuid);
        // A player with no recorded hit has nothing to reset.
        if (last == null) return;

        long elapsedMs = System.currentTimeMillis() - last;
        // With a 30-second window, a last hit 31,000 ms ago clears the count, and the new hit then
        // counts as 1. The timestamp itself stays and is overwritten by the caller.
        if (elapsedMs >= bowHitResetSeconds * 1000L) {
            comboTracker.resetArrowHits(player);
        }
    }

    // -----------------------------------------------------------------------
    // Particle helpers
    // -----------------------------------------------------------------------

    /**
     * Draws a beam of dust particles from {@code from} to {@code to}.
     */
    private void spawnBeamEffect(Location from, Location to, Color color, float size) {
        // Nothing is drawn if the start has no world or the two points are in different worlds.
        if (from.getWorld() == null || !from.getWorld().equals(to.getWorld())) return;

        org.bukkit.util.Vector dir = to.toVector().subtract(from.toVector());
        // The length is taken before normalizing. When the points coincide it is 0, both loops run
        // zero times and the direction is never used.
        double length = dir.length();
        dir.normalize();

        Particle.DustOptions dust = new Particle.DustOptions(color, size);
        // Dense ribbon of dust
        for (double d = 0; d < length; d += 0.4) {
            // Dust every 0.4 blocks: a 10-block beam gets points at 0, 0.4 … 9.6, which is 25
            // particles.
            Location point = from.clone().add(dir.clone().multiply(d));
            // A count of 1 with zero offsets and zero extra places exactly one particle at each
            // point.
            from.getWorld().spawnParticle(Particle.DUST, point, 1, 0, 0, 0, 0, dust);
        }
        // Occasional END_ROD for a more "beam" feel
        for (double d = 0; d < length; d += 1.2) {
            // END_ROD every 1.2 blocks: the same 10-block beam gets 9 of them.
            Location point = from.clone().add(dir.clone().multiply(d));
            from.getWorld().spawnParticle(Particle.END_ROD, point, 1, 0.05, 0.05, 0.05, 0.02);
        }
    }

    private void spawnPassiveImpactEffect(LivingEntity target) {
        Location loc = target.getLocation().add(0, 1, 0);
        target.getWorld().spawnParticle(Particle.DUST, loc, 25, 0.4, 0.4, 0.4,
                0, new Particle.DustOptions(Color.LIME, 1.2f));
        // CRIT sparks are added to the lime dust for the passive impact.
        target.getWorld().spawnParticle(Particle.CRIT, loc, 15, 0.3, 0.3, 0.3, 0.1);
    }

    private void spawnUltimateImpactEffect(LivingEntity target) {
        Location loc = target.getLocation().add(0, 1, 0);
        // The ultimate impact layers explosion, two dust colours, flame and totem particles at the
        // same spot.
        target.getWorld().spawnParticle(Particle.EXPLOSION, loc, 2, 0.3, 0.3, 0.3, 0);
        target.getWorld().spawnParticle(Particle.DUST, loc, 60, 0.6, 0.6, 0.6,
                0, new Particle.DustOptions(Color.YELLOW, 1.8f));
        target.getWorld().spawnParticle(Particle.DUST, loc, 40, 0.8, 0.8, 0.8,
                0, new Particle.DustOptions(Color.ORANGE, 1.5f));
        target.getWorld().spawnParticle(Particle.FLAME, loc, 30, 0.4, 0.4, 0.4, 0.08);
        target.getWorld().spawnParticle(Particle.TOTEM_OF_UNDYING, loc, 30, 0.5, 0.5, 0.5, 0.2);
    }

    // -----------------------------------------------------------------------
    // Hit counter
    // -----------------------------------------------------------------------

    private void showHitCounter(Player player, int count) {
        // Hits left until the next passive. With interval 3, count 4 gives 3 − 1 = 2; at a
        // multiple such as 6 it gives the full 3.
        int toPassive = passiveInterval - (count % passiveInterval);
        int toUltimate = ultimateInterval - (count % ultimateInterval);

        String ultStr;
        // While cooling down, the beam slot shows the remaining seconds instead of the hits left.
        if (cooldownManager.isOnCooldown(player, "bow_ultimate")) {
            int cd = cooldownManager.getRemainingCooldown(player, "bow_ultimate");
            ultStr = "§ccd " + cd + "s";
        } else {
            ultStr = "§7in §e" + toUltimate;
        }

        // The multiplier value is printed as the label of the passive slot.
        plugin.getNotificationManager().sendActionBar(player, NotificationManager.Notif.BOW_ACTIONBAR, "§a🏹 Arrows: §e" + count
                + " §8| §a" + passiveMultiplier + "x: §7in §e" + toPassive
                + " §8| §6Beam: " + ultStr);
    }

    // -----------------------------------------------------------------------
    // AbilityHandler lifecycle
    // -----------------------------------------------------------------------

    @Override
    public boolean onUltimate(Player player) {
        // Returns false; the ultimate fires only through arrow hits in handleArrowHit.
        return false;
    }

    @Override
    public boolean isUltimateReady(Player player) {
        // Ready requires both no bow_ultimate cooldown and enough strength, matching the two
        // checks in handleArrowHit.
        return !cooldownManager.isOnCooldown(player, "bow_ultimate")
                && strengthManager.getStrength(player) >= ultimateMinStrength;
    }

    @Override
    public int getUltimateCooldown(Player player) {
        return cooldownManager.getRemainingCooldown(player, "bow_ultimate");
    }

    @Override
    public void cleanup(Player player) {
        // Drops all of the player's tracker data as well as the hit timestamp.
        comboTracker.clearPlayer(player);
        lastArrowHitTime.remove(player.getUniqueId());
    }

    @Override
    public void reset(Player player) {
        // Clears only the arrow count and timestamp, leaving any other tracker data in place.
        comboTracker.resetArrowHits(player);
        lastArrowHitTime.remove(player.getUniqueId());
    }

    @Override
    public String getStatusString(Player player) {
        // Goes through getHitCount, so a stale count is cleared before it is shown.
        int count = getHitCount(player);
        int toPassive = passiveInterval - (count % passiveInterval);
        // When not ready, this shows the remaining cooldown in seconds from getUltimateCooldown.
        String ultReady = isUltimateReady(player) ? "§aReady" : "§c" + getUltimateCooldown(player) + "s";
        return "§a🏹 Bow §7| Hits: §e" + count
                + " §7| " + passiveMultiplier + "x in: §e" + toPassive
                + " §7| Beam CD: " + ultReady;
    }

    // -----------------------------------------------------------------------
    // Accessors
    // -----------------------------------------------------------------------

    public int getPassiveInterval() { return passiveInterval; }
    public double getPassiveMultiplier() { return passiveMultiplier; }
    public int getUltimateInterval() { return ultimateInterval; }
    public double getUltimateMultiplier() { return ultimateMultiplier; }
    public ComboTracker getComboTracker() { return comboTracker; }
    /**
     * It is not a pure read: it may reset the player's count if the inactivity window has passed.
     */
    public int getHitCount(Player player) {
        resetHitsIfInactive(player);
        return comboTracker.getArrowHitCount(player);
    }
    public int getBowHitResetSeconds() { return bowHitResetSeconds; }

    /**
     * Rereads the config only; existing counts stay, and new intervals apply from the next hit.
     */
    public void reload() { loadConfig(); }
}
