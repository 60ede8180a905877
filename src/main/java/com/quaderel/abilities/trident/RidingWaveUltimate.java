/*
 * Runs the trident "Riding the Wave" ultimate. activate() checks that the player is not already
 * riding and that the "trident_ultimate" cooldown has passed. It then pushes every living entity
 * in a sphere away from the caster, launches the caster, and starts a cooldown. The ridingWave set
 * is the state the methods share: it blocks re-activation, keeps the trail effect running, and is
 * cleared by a delayed entity task. The wave ring runs on a location task and the trail on an
 * entity task.
 */
package com.quaderel.abilities.trident;

import com.quaderel.QuadeRelSMP;
import com.quaderel.managers.ConfigManager;
import com.quaderel.managers.CooldownManager;
import com.quaderel.managers.NotificationManager;
import com.quaderel.utils.FoliaScheduler;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Pushes nearby living entities outward and launches the caster along their look direction. Config
 * values are read in the constructor and again by reload().
 */
public class RidingWaveUltimate {

    private final QuadeRelSMP plugin;
    private final ConfigManager configManager;
    private final CooldownManager cooldownManager;
    /**
     * UUIDs of players whose ride is still active. It is a concurrent set because tasks tied to
     * entities and to locations add to it, read it and remove from it.
     */
    private final Set<UUID> ridingWave = ConcurrentHashMap.newKeySet();

    /**
     * Copies of config values, refreshed only by loadConfig(), so a config change takes effect on
     * the next activation after reload().
     */
    private double pushRadius;
    private double pushForce;
    private double launchForce;
    private double launchHeight;
    private double pushDamage;
    private int cooldownSeconds;

    public RidingWaveUltimate(QuadeRelSMP plugin) {
        this.plugin = plugin;
        this.configManager = plugin.getConfigManager();
        this.cooldownManager = plugin.getCooldownManager();
        loadConfig();
    }

    private void loadConfig() {
        this.pushRadius = configManager.getTridentPushRadius();
        this.pushForce = configManager.getTridentPushStrength();
        this.launchForce = configManager.getTridentLaunchStrength();
        this.launchHeight = configManager.getTridentLaunchHeight();
        this.pushDamage = configManager.getTridentWavePushDamage();
        this.cooldownSeconds = configManager.getTridentUltimateCooldown();
    }

    public void reload() {
        loadConfig();
    }

    /**
     * Returns true only when the wave fired. It returns false with no message while the player is
     * riding, and false with a cooldown message while the ultimate key is still on cooldown.
     */
    public boolean activate(Player player) {
        UUID id = player.getUniqueId();

        // Blocks a second activation during the 40-tick ride, even when the configured cooldown is
        // shorter than the ride.
        if (ridingWave.contains(id)) return false;

        if (cooldownManager.isOnCooldown(player, "trident_ultimate")) {
            cooldownManager.sendCooldownMessage(player, "Riding the Wave", "trident_ultimate");
            return false;
        }

        performRidingTheWave(player);
        // The cooldown starts after the wave fires, so its length counts from the moment of the
        // push.
        cooldownManager.setCooldown(player, "trident_ultimate", cooldownSeconds);
        return true;
    }

    private void performRidingTheWave(Player player) {
        UUID id = player.getUniqueId();
        Location center = player.getLocation();

        // Added before the trail starts, because the trail task cancels itself on its first run if
        // the ID is missing.
        ridingWave.add(id);

        // Entities are pushed from the location captured before the launch, so the caster's new
        // velocity does not move the centre.
        int pushedCount = pushNearbyEntities(player, center);
        launchPlayer(player);

        plugin.getNotificationManager().send(player, NotificationManager.Notif.TRIDENT_WAVE_ATTACKER,
            "§8[§b🔱§8] §b§l🌊 RIDING THE WAVE! 🌊");
        plugin.getNotificationManager().send(player, NotificationManager.Notif.TRIDENT_WAVE_ATTACKER,
            "§8[§b🔱§8] §7Pushed §e" + pushedCount + " §7entities away!");
        plugin.getNotificationManager().sendActionBar(player, NotificationManager.Notif.TRIDENT_ACTIONBAR,
            "§b🔱 §b§lRIDING THE WAVE! §7(" + pushedCount + " pushed)");

        playWaveSound(player);
        spawnWaveEffect(center);
        startTrailEffect(player);

        // The riding state ends after 40 ticks, or when the entity task is retired
        FoliaScheduler.runTaskLaterForEntity(plugin, player, () -> ridingWave.remove(id), () -> ridingWave.remove(id), 40L);
    }

    private int pushNearbyEntities(Player player, Location center) {
        int count = 0;

        // getNearbyEntities searches a box with half-size pushRadius, so the corners are trimmed
        // to a sphere below.
        for (Entity entity : player.getNearbyEntities(pushRadius, pushRadius, pushRadius)) {
            if (!(entity instanceof LivingEntity)) continue;
            if (entity == player) continue;

            LivingEntity living = (LivingEntity) entity;
            double dist = entity.getLocation().distance(center);

            if (dist > pushRadius) continue;

            // Closer entities are pushed harder, with a floor of 0.3. With pushRadius 8, an entity
            // at distance 2 gets 1 - 2/8 = 0.75, and one at distance 7 gets 0.125, which is raised
            // to 0.3.
            double distMult = Math.max(0.3, 1.0 - (dist / pushRadius));
            Vector push = entity.getLocation().toVector().subtract(center.toVector());
            // One standing on the centre gets a random heading, as a zero vector cannot be normalised.
            if (push.lengthSquared() < 0.01) push = new Vector(Math.random() - 0.5, 0, Math.random() - 0.5);
            // The vector is normalised with any height difference included, and its Y is then
            // overwritten. An entity well above or below the centre therefore gets a shorter
            // horizontal push. With distMult 0.75 the lift is 0.375.
            push.normalize().multiply(pushForce * distMult);
            push.setY(0.5 * distMult);

            // Damage is credited to the caster. A pushDamage of zero or below only pushes. It comes
            // before the push, so its knockback does not cut the push short.
            if (pushDamage > 0) living.damage(pushDamage, player);

            living.setVelocity(push);

            if (living instanceof Player) {
                Player victim = (Player) living;
                plugin.getNotificationManager().send(victim, NotificationManager.Notif.TRIDENT_WAVE_VICTIM,
                    "§8[§b🔱§8] §cPushed by a wave!");
            }

            spawnSplashEffect(living.getLocation());
            count++;
        }

        return count;
    }

    /**
     * Y is replaced rather than added, so the caster rises by launchHeight even when looking
     * straight down. The horizontal speed is launchForce scaled by how level the gaze is.
     */
    private void launchPlayer(Player player) {
        Vector dir = player.getLocation().getDirection().normalize();
        player.setVelocity(dir.multiply(launchForce).setY(launchHeight));
    }

    private void startTrailEffect(Player player) {
        UUID id = player.getUniqueId();
        // Single-element arrays let the lambda keep a counter and a handle to its own task. The
        // null check covers a first run that happens before ref[0] is assigned.
        final int[] ticks = {0};
        final FoliaScheduler.ScheduledTask[] ref = new FoliaScheduler.ScheduledTask[1];

        ref[0] = FoliaScheduler.runTaskTimerForEntity(plugin, player, () -> {
            // The trail runs every 2 ticks. It stops when the ride ends, at about 40 ticks, or
            // after 40 runs, whichever comes first.
            if (!ridingWave.contains(id) || ticks[0] >= 40) {
                if (ref[0] != null) ref[0].cancel();
                return;
            }

            Location loc = player.getLocation();
            player.getWorld().spawnParticle(Particle.SPLASH, loc, 15, 0.3, 0.2, 0.3, 0.1);
            player.getWorld().spawnParticle(Particle.BUBBLE, loc.clone().add(0, 0.5, 0), 5, 0.2, 0.2, 0.2, 0.05);

            if (ticks[0] % 5 == 0) {
                player.getWorld().spawnParticle(Particle.DRIPPING_WATER, loc.clone().add(0, 1, 0), 3, 0.3, 0.3, 0.3, 0);
            }

            ticks[0]++;
        }, () -> {}, 0L, 2L);
    }

    private void spawnWaveEffect(Location center) {
        final double[] radius = {0.5};
        final int[] ticks = {0};
        final FoliaScheduler.ScheduledTask[] ref = new FoliaScheduler.ScheduledTask[1];

        ref[0] = FoliaScheduler.runTaskTimerAtLocation(plugin, center, () -> {
            // The ring grows by 0.5 blocks per tick and stops past pushRadius or after 15 rings.
            // With pushRadius 5 that gives 10 rings. With pushRadius 10 it stops at 15 rings, the
            // last at radius 7.5.
            if (radius[0] > pushRadius || ticks[0] >= 15) {
                if (ref[0] != null) ref[0].cancel();
                return;
            }

            spawnWaterRing(center, radius[0]);
            radius[0] += 0.5;
            ticks[0]++;
        }, 0L, 1L);

        // These bursts fire at once, separate from the expanding ring task.
        center.getWorld().spawnParticle(Particle.SPLASH, center.clone().add(0, 0.5, 0), 200, 1.5, 0.5, 1.5, 0.5);
        center.getWorld().spawnParticle(Particle.BUBBLE_COLUMN_UP, center, 50, 0.5, 1.0, 0.5, 0.1);
        center.getWorld().spawnParticle(Particle.EXPLOSION, center.clone().add(0, 1, 0), 1);
    }

    private void spawnWaterRing(Location center, double radius) {
        // The number of points grows with the circumference, truncated to an int: radius 0.5 gives
        // 6 points, and radius 5 gives 60.
        int points = (int) (radius * 12);
        for (int i = 0; i < points; i++) {
            double angle = (2 * Math.PI * i) / points;
            Location point = center.clone().add(
                Math.cos(angle) * radius,
                0.2,
                Math.sin(angle) * radius
            );

            center.getWorld().spawnParticle(Particle.SPLASH, point, 3, 0.1, 0.1, 0.1, 0.05);

            // An aqua dust mote goes on every third point only.
            if (i % 3 == 0) {
                center.getWorld().spawnParticle(Particle.DUST, point.clone().add(0, 0.3, 0), 1,
                    new Particle.DustOptions(Color.AQUA, 1.0f));
            }
        }
    }

    private void spawnSplashEffect(Location loc) {
        loc.getWorld().spawnParticle(Particle.SPLASH, loc.clone().add(0, 0.5, 0), 30, 0.3, 0.3, 0.3, 0.2);
        loc.getWorld().spawnParticle(Particle.BUBBLE, loc.clone().add(0, 1, 0), 10, 0.2, 0.2, 0.2, 0.1);
    }

    private void playWaveSound(Player player) {
        Location loc = player.getLocation();
        loc.getWorld().playSound(loc, Sound.ENTITY_DOLPHIN_JUMP, 1.5f, 0.8f);
        loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_SPLASH_HIGH_SPEED, 1.0f, 1.0f);
        loc.getWorld().playSound(loc, Sound.ENTITY_GENERIC_SPLASH, 1.0f, 0.7f);
        loc.getWorld().playSound(loc, Sound.AMBIENT_UNDERWATER_ENTER, 0.7f, 1.2f);

        // The extra splash plays 5 ticks later at the captured cast location, not wherever the
        // caster has flown.
        FoliaScheduler.runTaskLaterAtLocation(plugin, loc, () -> {
            loc.getWorld().playSound(loc, Sound.ENTITY_FISHING_BOBBER_SPLASH, 1.0f, 0.8f);
        }, 5L);
    }

    public boolean isRiding(Player player) { return ridingWave.contains(player.getUniqueId()); }
    public boolean isReady(Player player) { return !cooldownManager.isOnCooldown(player, "trident_ultimate"); }
    public int getCooldownRemaining(Player p) { return cooldownManager.getRemainingCooldown(p, "trident_ultimate"); }

    /**
     * Dropping the ID lets activate() run again before the 40 ticks end, though the cooldown still
     * applies.
     */
    public void cleanup(Player player) { ridingWave.remove(player.getUniqueId()); }
    public void clearAll() { ridingWave.clear(); }

    public double getPushRadius() { return pushRadius; }
    public double getPushForce() { return pushForce; }
    public double getLaunchForce() { return launchForce; }
    public int getCooldownSeconds() { return cooldownSeconds; }
}
