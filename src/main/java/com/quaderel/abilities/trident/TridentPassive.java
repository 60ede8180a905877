/*
 * Handles the trident passive: a critical hit with a trident in the main hand can call down a
 * lightning strike. onHit() checks the weapon, a valid critical, the passive strength requirement
 * and the lightning cooldown, in that order. The first check that fails stops it, and all but the
 * weapon check show the attacker a message. A strike shows visual lightning at once, applies
 * damage on the next tick and sets the cooldown straight away. Ultimate methods only report the
 * cooldown, and initialize() must run before any other call, as it sets every manager field.
 */
package com.quaderel.abilities.trident;

import com.quaderel.QuadeRelSMP;
import com.quaderel.abilities.AbilityHandler;
import com.quaderel.combat.CombatHelper;
import com.quaderel.enums.WeaponClass;
import com.quaderel.managers.ConfigManager;
import com.quaderel.managers.CooldownManager;
import com.quaderel.managers.NotificationManager;
import com.quaderel.managers.StrengthManager;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class TridentPassive implements AbilityHandler {

    /**
     * Not final because initialize() assigns them instead of a constructor.
     */
    private QuadeRelSMP plugin;
    private ConfigManager configManager;
    private CooldownManager cooldownManager;
    private StrengthManager strengthManager;

    private static final String LIGHTNING_COOLDOWN_KEY = "trident_lightning";
    /**
     * The config value is in ticks and converted to whole seconds when the cooldown is set.
     */
    private int lightningCooldownTicks;

    @Override
    public WeaponClass getWeaponClass() {
        return WeaponClass.TRIDENT;
    }

    @Override
    public void initialize(QuadeRelSMP plugin) {
        this.plugin = plugin;
        this.configManager = plugin.getConfigManager();
        this.cooldownManager = plugin.getCooldownManager();
        this.strengthManager = plugin.getStrengthManager();
        loadConfig();
    }

    private void loadConfig() {
        this.lightningCooldownTicks = configManager.getTridentLightningCooldown();
    }

    /**
     * Returns true once strikeLightning is called. Every earlier check returns false, so the
     * caller can tell whether the passive fired.
     */
    @Override
    public boolean onHit(Player attacker, LivingEntity target, EntityDamageByEntityEvent event) {
        // Verify weapon
        if (!WeaponClass.TRIDENT.matchesItem(attacker.getInventory().getItemInMainHand())) {
            return false;
        }

        // Verify valid critical
        if (!CombatHelper.isValidCritical(attacker)) {
            // Non-crit hits tell the player how to trigger lightning and show the current
            // remaining cooldown.
            plugin.getNotificationManager().sendActionBar(attacker, NotificationManager.Notif.TRIDENT_ACTIONBAR,
                "§b🔱 Crit to trigger §eLightning! §7(cd: " + getLightningCooldown(attacker) + "s)");
            return false;
        }

        // Check minimum strength requirement for passive
        if (!strengthManager.canUsePassive(attacker)) {
            plugin.getNotificationManager().send(attacker, NotificationManager.Notif.TRIDENT_STRENGTH_REQ,
                "§8[§b🔱§8] §cNeed §e" + configManager.getPassiveMinStrength() + " §cstrength for lightning passive!");
            return false;
        }

        // Check cooldown
        if (cooldownManager.isOnCooldown(attacker, LIGHTNING_COOLDOWN_KEY)) {
            // Reached only on valid crits that meet the strength requirement, so the cooldown
            // message is not shown for ordinary hits.
            int remaining = cooldownManager.getRemainingCooldown(attacker, LIGHTNING_COOLDOWN_KEY);
            plugin.getNotificationManager().sendActionBar(attacker, NotificationManager.Notif.TRIDENT_ACTIONBAR,
                "§b🔱 Lightning: §c" + remaining + "s cooldown");
            return false;
        }

        // Trigger lightning strike
        strikeLightning(attacker, target);
        return true;
    }

    private void strikeLightning(Player attacker, LivingEntity target) {
        // Skip targets that are gone or dead
        if (target.getWorld() == null || !target.isValid() || target.isDead()) {
            return;
        }

        // The location is captured now, so the effect and particles mark the hit spot even if the
        // target moves before the damage is applied.
        final Location strikeLocation = target.getLocation();
        // The damage is read at strike time, so a config change between the strike and the next
        // tick does not alter it.
        final double lightningDamage = configManager.getTridentLightningDamage();

        // Visual-only lightning strike
        try {
            target.getWorld().strikeLightningEffect(strikeLocation);
        } catch (Exception e) {
            // Log and continue
            plugin.getLogger().warning("[TridentPassive] Lightning effect failed: " + e.getMessage());
        }

        // Deal lightning damage on the next tick
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            // Re-check that both entities are still usable
            if (!attacker.isOnline()) {
                return;
            }
            if (!target.isValid() || target.isDead()) {
                return;
            }
            if (target.getWorld() == null) {
                return;
            }
            // The damage runs one tick later, so the attacker may have left, the target may have
            // died, or the two may be in different worlds. Any of these cancels the damage, but
            // the cooldown below is already set.
            if (!target.getWorld().equals(attacker.getWorld())) {
                return;
            }

            // Damage is credited to the attacker.
            target.damage(lightningDamage, attacker);
        });

        // Set cooldown
        int cooldownSeconds = lightningCooldownTicks / 20;
        // Integer division drops the remainder: 100 ticks give 5 seconds, and 30 ticks give 1
        // second.
        cooldownManager.setCooldown(attacker, LIGHTNING_COOLDOWN_KEY, cooldownSeconds);

        // Notify
        plugin.getNotificationManager().send(attacker, NotificationManager.Notif.TRIDENT_LIGHTNING_ATTACKER,
            "§8[§b🔱§8] §b§l⚡ LIGHTNING CRIT! §7(" + lightningDamage + " damage)");
        plugin.getNotificationManager().sendActionBar(attacker, NotificationManager.Notif.TRIDENT_ACTIONBAR,
            "§b🔱 §a§lLIGHTNING CRIT! §7(cd: " + cooldownSeconds + "s)");

        // Notify victim if player
        if (target instanceof Player) {
            Player victim = (Player) target;
            plugin.getNotificationManager().send(victim, NotificationManager.Notif.TRIDENT_LIGHTNING_VICTIM,
                "§8[§b🔱§8] §cYou were struck by lightning from a crit!");
        }

        // Sounds
        attacker.playSound(attacker.getLocation(), Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 0.5f, 1.5f);

        // Custom lightning particle effect
        try {
            // A particle failure is logged and does not undo the damage task or the cooldown,
            // which are already scheduled or set.
            spawnLightningEffect(strikeLocation);
        } catch (Exception e) {
            plugin.getLogger().warning("[TridentPassive] Particle effect failed: " + e.getMessage());
        }
    }

    private void spawnLightningEffect(Location location) {
        // Electric spark particles
        location.getWorld().spawnParticle(Particle.ELECTRIC_SPARK,
            location.clone().add(0, 1, 0), 50, 0.5, 1.0, 0.5, 0.1);

        // Soul fire flames
        location.getWorld().spawnParticle(Particle.SOUL_FIRE_FLAME,
            location.clone().add(0, 0.5, 0), 30, 0.4, 0.4, 0.4, 0.05);

        // End rod particles for extra effect
        location.getWorld().spawnParticle(Particle.END_ROD,
            location.clone().add(0, 1.5, 0), 20, 0.3, 0.5, 0.3, 0.1);

        // Smoke
        location.getWorld().spawnParticle(Particle.CAMPFIRE_SIGNAL_SMOKE,
            location, 10, 0.5, 0.1, 0.5, 0.01);
    }

    /**
     * Lightning comes only from onHit, and returning false means this handler never consumes an
     * ultimate press.
     */
    @Override
    public boolean onUltimate(Player player) {
        // This handler does not trigger an ultimate
        return false;
    }

    /**
     * Only reads the shared trident ultimate key from the cooldown manager, and never sets it.
     */
    @Override
    public boolean isUltimateReady(Player player) {
        return !cooldownManager.isOnCooldown(player, cooldownManager.getUltimateKey(WeaponClass.TRIDENT));
    }

    @Override
    public int getUltimateCooldown(Player player) {
        return cooldownManager.getRemainingCooldown(player, cooldownManager.getUltimateKey(WeaponClass.TRIDENT));
    }

    @Override
    public void cleanup(Player player) {
        // No cleanup needed for passive
    }

    /**
     * Clears only the lightning cooldown. The ultimate cooldown is left as it is.
     */
    @Override
    public void reset(Player player) {
        cooldownManager.removeCooldown(player, LIGHTNING_COOLDOWN_KEY);
    }

    @Override
    public String getStatusString(Player player) {
        // The result looks like "Lightning: 3s | Ultimate: Ready", with the colour showing the
        // state.
        String lightningStatus = isLightningReady(player)
            ? "§aReady (crit to trigger)"
            : "§c" + getLightningCooldown(player) + "s";
        String ultimateStatus = isUltimateReady(player)
            ? "§aReady"
            : "§c" + getUltimateCooldown(player) + "s";

        return "§b🔱 Trident §7| Lightning: " + lightningStatus + " §7| Ultimate: " + ultimateStatus;
    }

    public boolean isLightningReady(Player player) {
        return !cooldownManager.isOnCooldown(player, LIGHTNING_COOLDOWN_KEY);
    }

    public int getLightningCooldown(Player player) {
        return cooldownManager.getRemainingCooldown(player, LIGHTNING_COOLDOWN_KEY);
    }

    /**
     * The raw tick value, before the division into seconds used for the cooldown.
     */
    public int getLightningCooldownTicks() {
        return lightningCooldownTicks;
    }

    /**
     * Re-reads only the lightning cooldown. The lightning damage is read from config on every
     * strike.
     */
    public void reload() {
        loadConfig();
    }
}
