/*
 * Implements a legendary hoe whose ability works in two steps: a right-click arms the player, and
 * that player's next hit on another player moves strength from the victim to the attacker through
 * the plugin's strength manager. The shared state is the set of armed player IDs, which
 * executeAbility, onHit and the public helpers all read or change. The cooldown starts only after
 * a steal succeeds, so arming, disarming or a failed steal does not touch it. The steal amount is
 * read from config once, when the item is built.
 */
package com.quaderel.items.legendary;

import com.quaderel.QuadeRelSMP;
import com.quaderel.managers.StrengthManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Strength Siphon - Legendary hoe whose next hit after activation steals strength
 */
public class StrengthSiphon extends LegendaryItem {

    /**
     * IDs of armed players. An ID leaves the set when the player toggles off, on any steal attempt
     * against another player, or through deactivateDrain or clearAllDrains; hitting a non-player
     * leaves it in.
     */
    private final Set<UUID> activeDrain = new HashSet<>();
    /**
     * Read once in the constructor, so this instance keeps the value it was built with.
     */
    private final double stealAmount;

    public StrengthSiphon(QuadeRelSMP plugin) {
        super(plugin,
                "strength_siphon",
                "§c§lStrength Siphon",
                Material.NETHERITE_HOE,
                "Essence Drain",
                30);
        this.stealAmount = plugin.getConfigManager().getSiphonStealAmount();
    }

    @Override
    protected List<String> getItemLore() {
        return List.of(
                "§7A cursed weapon that drains",
                "§7the strength from its victims.",
                "§7",
                "§7The souls of those slain by this",
                "§7blade fuel its dark power."
        );
    }

    @Override
    protected List<String> getAbilityDescription() {
        return List.of(
                "§7Right-click to activate.",
                "§7Next hit steals §c" + stealAmount + " strength",
                "§7from the target without killing."
        );
    }

    @Override
    protected String getAbilityColor() {
        return "§c";
    }

    @Override
    protected double getBaseDamage() {
        return 8.0;
    }

    @Override
    protected String getFooterLine() {
        return "§4§l☠ STRENGTH SIPHON";
    }

    @Override
    public boolean executeAbility(Player player) {
        UUID playerId = player.getUniqueId();

        // The disarm check comes before the cooldown check, so an armed player can always toggle
        // off, and doing so never starts or resets the cooldown.
        if (activeDrain.contains(playerId)) {
            activeDrain.remove(playerId);
            sendDeactivationMessage(player);
            return true;
        }

        if (isOnCooldown(player)) {
            sendCooldownMessage(player);
            return false;
        }

        // Arming does not start the cooldown; only the success path of performStrengthSteal does.
        activeDrain.add(playerId);
        sendActivationMessage(player, "§c§lESSENCE DRAIN ACTIVATED!");
        player.sendMessage("§8[§c☠§8] §7Next hit will steal §c" + stealAmount + " §7strength!");

        playActivationSound(player);
        spawnDrainActivationParticles(player);

        return true;
    }

    @Override
    public void onHit(Player attacker, LivingEntity target, double damage) {
        UUID attackerId = attacker.getUniqueId();

        if (!activeDrain.contains(attackerId)) {
            return;
        }

        // A self-hit returns silently and a non-player hit only sends a message, and both keep the
        // player armed so the next hit on a player can still drain.
        if (target instanceof Player) {
            Player victim = (Player) target;

            if (victim.equals(attacker)) {
                return;
            }

            performStrengthSteal(attacker, victim);
        } else {
            attacker.sendMessage("§8[§c☠§8] §cEssence Drain only works on players!");
        }
    }

    private void performStrengthSteal(Player attacker, Player victim) {
        UUID attackerId = attacker.getUniqueId();
        StrengthManager strengthManager = plugin.getStrengthManager();

        double victimStrength = strengthManager.getStrength(victim);
        double minStrength = plugin.getConfigManager().getMinStrengthCap();

        // A victim at or below the configured floor uses up the armed state without a cooldown:
        // the flag is cleared, so the attacker must re-arm, but can do so at once.
        if (victimStrength <= minStrength) {
            attacker.sendMessage("§8[§c☠§8] §cTarget has no strength to drain!");
            activeDrain.remove(attackerId);
            playErrorSound(attacker);
            return;
        }

        // Clamps the steal so the victim never drops below the floor. With stealAmount 2 and a
        // floor of 4, a victim at 5 loses 1 and ends at 4, while a victim at 10 loses the full 2.
        double actualSteal = Math.min(stealAmount, victimStrength - minStrength);

        strengthManager.removeStrength(victim, actualSteal);
        // The attacker is credited with the same computed amount that was just taken from the
        // victim.
        strengthManager.addStrength(attacker, actualSteal);

        attacker.sendMessage("§8[§c☠§8] §c§lESSENCE DRAINED!");
        attacker.sendMessage("§8[§c☠§8] §7Stole §c" + formatAmount(actualSteal) + " §7strength from §c" + victim.getName());
        victim.sendMessage("§8[§c☠§8] §c" + attacker.getName() + " §7drained §c" + formatAmount(actualSteal) + " §7of your strength!");

        spawnDrainParticles(victim.getLocation(), attacker.getLocation());
        playDrainSound(attacker);
        playDrained(victim);

        // The flag is cleared and the cooldown started only here, after a successful steal.
        activeDrain.remove(attackerId);
        startCooldown(attacker);

        plugin.getLogger().fine(attacker.getName() + " siphoned " + actualSteal + " strength from " + victim.getName());
    }

    /**
     * The loop draws 20 points at 18 degree steps, one full turn, with the radius growing from 0.5
     * to 1.45 and the height rising from 0 to 0.95 above the point one block over the player's
     * feet.
     */
    private void spawnDrainActivationParticles(Player player) {
        Location loc = player.getLocation().add(0, 1, 0);

        // Rising spiral around the player
        for (int i = 0; i < 20; i++) {
            double angle = Math.toRadians(i * 18);
            double radius = 0.5 + i * 0.05;
            double x = Math.cos(angle) * radius;
            double z = Math.sin(angle) * radius;
            double y = i * 0.05;

            player.getWorld().spawnParticle(
                    Particle.DUST,
                    loc.clone().add(x, y, z),
                    1,
                    new Particle.DustOptions(Color.fromRGB(139, 0, 0), 1.0f)
            );
        }

        player.getWorld().spawnParticle(
                Particle.DRAGON_BREATH,
                loc,
                30,
                0.5, 0.5, 0.5,
                0.02
        );
    }

    /**
     * Dust is placed every 0.3 blocks along the line between points one block above each player;
     * when both points coincide the distance is 0 and the loop body never runs.
     */
    private void spawnDrainParticles(Location from, Location to) {
        Location start = from.clone().add(0, 1, 0);
        Location end = to.clone().add(0, 1, 0);

        // Straight line from the victim to the attacker
        Vector direction = end.toVector().subtract(start.toVector());
        double distance = direction.length();
        direction.normalize();

        for (double i = 0; i < distance; i += 0.3) {
            Location point = start.clone().add(direction.clone().multiply(i));
            from.getWorld().spawnParticle(
                    Particle.DUST,
                    point,
                    2,
                    new Particle.DustOptions(Color.RED, 1.2f)
            );

            // Soul accents along the line
            if (i % 0.9 < 0.3) {
                // Only steps whose offset falls in the first 0.3 of each 0.9 window get a soul
                // particle, which is about one step in three.
                from.getWorld().spawnParticle(
                        Particle.SOUL,
                        point,
                        1,
                        0.1, 0.1, 0.1,
                        0.01
                );
            }
        }

        from.getWorld().spawnParticle(
                Particle.DAMAGE_INDICATOR,
                start,
                10,
                0.3, 0.3, 0.3,
                0.1
        );

        to.getWorld().spawnParticle(
                Particle.HEART,
                end,
                5,
                0.3, 0.3, 0.3,
                0.1
        );
    }

    private void playDrainSound(Player player) {
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_BURP, 1.0f, 0.5f);
        player.playSound(player.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.0f, 0.8f);
    }

    private void playDrained(Player victim) {
        victim.playSound(victim.getLocation(), Sound.ENTITY_WITHER_HURT, 0.5f, 2.0f);
        victim.playSound(victim.getLocation(), Sound.ENTITY_PLAYER_HURT, 1.0f, 0.5f);
    }

    private void sendDeactivationMessage(Player player) {
        player.sendMessage("§8[§c☠§8] §7Essence Drain §cdeactivated§7.");
        player.playSound(player.getLocation(), Sound.BLOCK_FIRE_EXTINGUISH, 0.5f, 1.5f);
    }

    /**
     * isDrainActive, deactivateDrain and clearAllDrains let other code read or clear the armed set
     * without using the ability.
     */
    public boolean isDrainActive(Player player) {
        return activeDrain.contains(player.getUniqueId());
    }

    public void deactivateDrain(Player player) {
        activeDrain.remove(player.getUniqueId());
    }

    public void clearAllDrains() {
        activeDrain.clear();
    }

    public double getStealAmount() {
        return stealAmount;
    }

    /**
     * A whole number prints with no decimals (3.0 becomes "3") and anything else prints with two
     * places (1.5 becomes "1.50").
     */
    private String formatAmount(double amount) {
        if (amount == (int)amount) {
            return String.valueOf((int)amount);
        }
        return String.format("%.2f", amount);
    }
}
