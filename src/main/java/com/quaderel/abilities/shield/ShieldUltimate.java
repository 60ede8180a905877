/*
 * Grants a player temporary damage immunity on demand. activate checks that the player is not
 * already protected and is not on the "shield_ultimate" cooldown. It then applies Resistance and
 * Fire Resistance, starts a per-tick particle and countdown loop, and schedules the end after the
 * configured ticks. The invinciblePlayers set is the shared state: the loop and handleDamage read
 * it, while the scheduled end and the cleanup methods remove from it. Removing an id stops the
 * loop on its next run and turns the later scheduled end into a no-op. Config values are read at
 * construction and again on reload.
 */
package com.quaderel.abilities.shield;

import com.quaderel.QuadeRelSMP;
import com.quaderel.managers.ConfigManager;
import com.quaderel.managers.CooldownManager;
import com.quaderel.managers.NotificationManager;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Shield Ultimate
 *
 * Effect: Player becomes fully invincible for X ticks.
 *         Uses Resistance 255 + Fire Resistance as the invincibility mechanism.
 *         Visual aura with particles throughout the duration.
 *         Countdown action bar and a warning message near the end.
 *
 * Cooldown: tracked per player via CooldownManager.
 */
public class ShieldUltimate {

    private final QuadeRelSMP plugin;
    private final ConfigManager       configManager;
    private final CooldownManager     cooldownManager;

    /** UUIDs of players currently in invincibility. */
    private final Set<UUID> invinciblePlayers = new HashSet<>();

    /**
     * Duration in ticks, at 20 per second. The particle loop reads this field on every run, so a
     * reload during an active effect moves the loop's end but not the already scheduled
     * deactivation or the potion lengths.
     */
    private int invincibilityDurationTicks;
    /**
     * Cooldown length in seconds, handed to CooldownManager only when activation succeeds.
     */
    private int cooldownSeconds;

    public ShieldUltimate(QuadeRelSMP plugin) {
        this.plugin          = plugin;
        this.configManager   = plugin.getConfigManager();
        this.cooldownManager = plugin.getCooldownManager();
        loadConfig();
    }

    private void loadConfig() {
        // Only these two values are cached; the warning window is read from ConfigManager on each
        // loop run instead.
        this.invincibilityDurationTicks = configManager.getShieldInvincibilityDuration();
        this.cooldownSeconds            = configManager.getShieldUltimateCooldown();
    }

    public void reload() {
        loadConfig();
    }

    // ─── Activation ─────────────────────────────────────────────────────────

    public boolean activate(Player player) {
        UUID id = player.getUniqueId();
        // An active player is rejected before the cooldown is checked. Since the cooldown is also
        // running during the effect, this order picks which message they see.
        if (invinciblePlayers.contains(id)) {
            plugin.getNotificationManager().send(player, NotificationManager.Notif.SHIELD_INVINC_START,
                "§8[§9🛡§8] §cInvincibility is already active!");
            return false;
        }
        if (cooldownManager.isOnCooldown(player, "shield_ultimate")) {
            cooldownManager.sendCooldownMessage(player, "Invincibility", "shield_ultimate");
            return false;
        }
        // The cooldown is set after activation and counts from now, so it runs alongside the
        // effect. For example, a 10 s effect with a 60 s cooldown leaves a 50 s wait after it
        // ends.
        activateInvincibility(player);
        cooldownManager.setCooldown(player, "shield_ultimate", cooldownSeconds);
        return true;
    }

    private void activateInvincibility(Player player) {
        UUID id = player.getUniqueId();
        // The id goes in first because the particle loop started below cancels itself on its first
        // run if the id is absent.
        invinciblePlayers.add(id);

        // Apply strong Resistance + Fire Resistance
        player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE,      invincibilityDurationTicks, 255, false, true, true));
        // Both effects last exactly the configured ticks, so they lapse on their own at about the
        // moment the scheduled deactivation removes them.
        player.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, invincibilityDurationTicks, 0,   false, true, true));

        // Integer division rounds down for the messages, so 110 ticks are shown as 5 seconds.
        int durationSeconds = invincibilityDurationTicks / 20;

        // Messages
        plugin.getNotificationManager().send(player, NotificationManager.Notif.SHIELD_INVINC_START, "§8[§9🛡§8] §b§l✦ INVINCIBILITY ACTIVATED! ✦");
        plugin.getNotificationManager().send(player, NotificationManager.Notif.SHIELD_INVINC_START, "§8[§9🛡§8] §7You are immune to all damage for §e" + durationSeconds + " §7seconds!");
        plugin.getNotificationManager().sendTitle(player, NotificationManager.Notif.SHIELD_INVINC_START, "§b§lINVINCIBLE", "§7You cannot be harmed!", 10, 40, 10);
        plugin.getNotificationManager().sendActionBar(player, NotificationManager.Notif.SHIELD_ACTIONBAR, "§9🛡 §b§lINVINCIBLE §7(" + durationSeconds + "s)");

        // Sounds
        player.playSound(player.getLocation(), Sound.ITEM_TOTEM_USE,       1.0f, 1.0f);
        player.playSound(player.getLocation(), Sound.BLOCK_BEACON_ACTIVATE, 1.0f, 1.5f);
        player.playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 0.3f, 2.0f);

        // Particles
        spawnActivationEffect(player);
        // The loop only displays the aura and countdown; ending the effect is left to the delayed
        // task below.
        startInvincibilityEffect(player);

        // Auto-deactivate on duration end
        Bukkit.getScheduler().runTaskLater(plugin, () -> deactivateInvincibility(player), invincibilityDurationTicks);
    }

    private void deactivateInvincibility(Player player) {
        UUID id = player.getUniqueId();
        // remove returns false when forceDeactivate or clearAll already took the id. The delayed
        // task scheduled at activation then does nothing, and no second "ended" message is sent.
        if (!invinciblePlayers.remove(id)) return;

        // The effects are cleared here rather than left to expire, since a forced end can come
        // before they run out.
        player.removePotionEffect(PotionEffectType.RESISTANCE);
        player.removePotionEffect(PotionEffectType.FIRE_RESISTANCE);

        plugin.getNotificationManager().send(player, NotificationManager.Notif.SHIELD_INVINC_END, "§8[§9🛡§8] §7Invincibility has ended.");
        plugin.getNotificationManager().sendActionBar(player, NotificationManager.Notif.SHIELD_ACTIONBAR, "§9🛡 §7Invincibility ended.");
        plugin.getNotificationManager().sendTitle(player, NotificationManager.Notif.SHIELD_INVINC_END, "", "§7Invincibility ended", 5, 20, 10);
        player.playSound(player.getLocation(), Sound.BLOCK_BEACON_DEACTIVATE, 1.0f, 1.0f);
        player.getWorld().spawnParticle(Particle.SMOKE, player.getLocation().add(0, 1, 0),
            50, 0.5, 0.5, 0.5, 0.05);
    }

    // ─── Particle effect loop ────────────────────────────────────────────────

    private void startInvincibilityEffect(Player player) {
        UUID id = player.getUniqueId();
        new BukkitRunnable() {
            // Counts loop runs since the start; with one run per tick, it is also the elapsed
            // ticks.
            int ticks = 0;
            double angle = 0;

            @Override public void run() {
                // Stops as soon as any path removes the id.
                if (!invinciblePlayers.contains(id)) { cancel(); return; }
                // Also stops after the configured duration, even if the end task has not run yet.
                if (ticks >= invincibilityDurationTicks) { cancel(); return; }

                // Rotating shield aura
                if (ticks % 2 == 0) {
                    // Two points half a turn apart (i * PI) on a circle of radius 0.8, drawn every
                    // other tick.
                    for (int i = 0; i < 2; i++) {
                        double a = angle + i * Math.PI;
                        double x = Math.cos(a) * 0.8;
                        double z = Math.sin(a) * 0.8;
                        // Height bobs between 0.7 and 1.3 blocks, following a sine with a period
                        // of about 63 ticks (2 * PI / 0.1).
                        double y = 1.0 + Math.sin(ticks * 0.1) * 0.3;
                        player.getWorld().spawnParticle(Particle.DUST,
                            player.getLocation().add(x, y, z), 1,
                            new Particle.DustOptions(Color.AQUA, 1.0f));
                    }
                    // With two opposite points, the pattern repeats after half a turn, which is 8
                    // steps or 16 ticks.
                    angle += Math.PI / 8; // 22.5 degrees per tick pair
                }

                // End rod sparkle (every 10 ticks)
                if (ticks % 10 == 0) {
                    player.getWorld().spawnParticle(Particle.END_ROD,
                        player.getLocation().add(0, 1, 0), 3, 0.3, 0.5, 0.3, 0.02);
                }

                // Countdown action bar every second
                if (ticks % 20 == 0) {
                    // Whole seconds left, rounded down. With 200 ticks, tick 0 shows 10s in green,
                    // tick 100 shows 5s in yellow and tick 140 shows 3s in red.
                    int rem = (invincibilityDurationTicks - ticks) / 20;
                    String color = rem <= 3 ? "§c" : rem <= 5 ? "§e" : "§a";
                    plugin.getNotificationManager().sendActionBar(player, NotificationManager.Notif.SHIELD_ACTIONBAR,
                        "§b§l✦ INVINCIBLE ✦ §7| " + color + rem + "s §7remaining");
                }

                // Warn when the configured warning window begins
                if (ticks == invincibilityDurationTicks - configManager.getShieldInvincibilityWarningTicks()) {
                    // This fires on exactly one tick, the duration minus the warning ticks. With
                    // 200 and 60 that is tick 140, and the text says 3 seconds. A warning longer
                    // than the duration gives a negative target and no warning; one equal to it
                    // fires on tick 0.
                    plugin.getNotificationManager().send(player, NotificationManager.Notif.SHIELD_INVINC_END, "§8[§9🛡§8] §eWarning: Invincibility ending in " + configManager.getShieldInvincibilityWarningTicks() / 20 + " seconds!");
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 1.0f);
                }
                // The counter is incremented last, so every check above sees the same value,
                // starting from 0.
                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Plays once at activation and, unlike the aura, schedules nothing.
     */
    private void spawnActivationEffect(Player player) {
        // Totem shatter explosion
        player.getWorld().spawnParticle(Particle.TOTEM_OF_UNDYING,
            player.getLocation().add(0, 1, 0), 100, 1.0, 1.0, 1.0, 0.5);
        // Enchant burst
        player.getWorld().spawnParticle(Particle.ENCHANT,
            player.getLocation().add(0, 1, 0), 100, 1.0, 1.0, 1.0, 1.0);
        // End rod burst
        player.getWorld().spawnParticle(Particle.END_ROD,
            player.getLocation().add(0, 1, 0), 50, 0.5, 1.0, 0.5, 0.1);
        // Horizontal ring
        for (int i = 0; i < 36; i++) {
            // 36 points at 10-degree steps form a full ring of radius 1.5, just above the player's
            // feet.
            double angle = Math.toRadians(i * 10);
            player.getWorld().spawnParticle(Particle.DUST,
                player.getLocation().add(Math.cos(angle) * 1.5, 0.1, Math.sin(angle) * 1.5),
                2, new Particle.DustOptions(Color.YELLOW, 1.5f));
        }
    }

    // ─── Public API ──────────────────────────────────────────────────────────

    public boolean isInvincible(Player player) {
        return invinciblePlayers.contains(player.getUniqueId());
    }

    /**
     * Called on damage events to block damage while invincible.
     * Returns true if damage should be cancelled.
     */
    public boolean handleDamage(Player player) {
        // The particles and sound play on every blocked hit, so each rapid hit gives its own
        // burst.
        if (!isInvincible(player)) return false;
        player.getWorld().spawnParticle(Particle.DUST,
            player.getLocation().add(0, 1, 0), 10,
            new Particle.DustOptions(Color.AQUA, 1.0f));
        player.playSound(player.getLocation(), Sound.ITEM_SHIELD_BLOCK, 0.5f, 1.5f);
        return true;
    }

    public boolean isReady(Player player) {
        // Checks only the cooldown. If the cooldown is shorter than the effect, an invincible
        // player can be reported ready even though activate would reject them.
        return !cooldownManager.isOnCooldown(player, "shield_ultimate");
    }

    public int getCooldownRemaining(Player player) {
        return cooldownManager.getRemainingCooldown(player, "shield_ultimate");
    }

    /** Force-deactivate invincibility. */
    public void forceDeactivate(Player player) {
        // Runs the full ending with messages and sound, unlike cleanup. The delayed end task stays
        // scheduled but will find the id gone.
        if (invinciblePlayers.contains(player.getUniqueId())) {
            deactivateInvincibility(player);
        }
    }

    /** Silently clears the player's invincibility state and its potion effects. */
    public void cleanup(Player player) {
        // Effects are removed only when the id was present, so calling this for a player who never
        // activated leaves their potions alone.
        if (invinciblePlayers.remove(player.getUniqueId())) {
            player.removePotionEffect(PotionEffectType.RESISTANCE);
            player.removePotionEffect(PotionEffectType.FIRE_RESISTANCE);
        }
    }

    /** Clear ALL state — deactivates online players and wipes the set. */
    public void clearAll() {
        // Iterates over a copy because deactivateInvincibility removes ids from the set inside the
        // loop.
        for (UUID id : new HashSet<>(invinciblePlayers)) {
            Player p = Bukkit.getPlayer(id);
            if (p != null) deactivateInvincibility(p);
        }
        // Ids of offline players are skipped above, and clear drops them here.
        invinciblePlayers.clear();
    }

    public int getInvincibilityDurationTicks() { return invincibilityDurationTicks; }
    /**
     * Rounded down, matching the seconds shown in messages.
     */
    public int getInvincibilityDurationSeconds() { return invincibilityDurationTicks / 20; }
    public int getCooldownSeconds() { return cooldownSeconds; }
}
