/*
 * Implements a legendary netherite sword whose right-click ability works only while the user
 * stands on the ground. It damages and launches every living entity within a sphere around the
 * user, scales both effects down with distance, pushes the user back, and then starts the
 * cooldown. Ordinary hits have a 30% chance to give the target a small upward bump. The radius
 * comes from config in the constructor, while launch power and damage are fixed. Scheduled tasks
 * keep drawing the shockwave rings and playing the rumble sounds after the ability method has
 * returned.
 */
package com.quaderel.items.legendary;

import com.quaderel.QuadeRelSMP;

import java.util.List;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.data.BlockData;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Titan Claymore - Massive greatsword that launches enemies
 * Has Knockback II and Sharpness III enchantments
 */
public class TitanClaymore extends LegendaryItem {

    /**
     * The radius is used three ways: as the half-size of the entity search box, as the real
     * distance cutoff, and as the divisor in the falloff.
     */
    private final double earthquakeRadius;
    private final double launchPower;
    private final double earthquakeDamage;

    public TitanClaymore(QuadeRelSMP plugin) {
        super(plugin,
                "titan_claymore",
                "§6§lTitan Claymore",
                Material.NETHERITE_SWORD,
                "Earthquake",
                45);
        this.earthquakeRadius = plugin.getConfigManager().getClaymoreRadius();
        // Launch power and damage are fixed here rather than read from config.
        this.launchPower = 1.5;
        this.earthquakeDamage = 6.0;
    }

    @Override
    protected List<String> getItemLore() {
        return List.of(
                "§7A massive blade forged in the",
                "§7heart of a volcano. Its weight",
                "§7can shake the very earth.",
                "§7",
                "§7Legends say it was wielded by",
                "§7the first Titan King."
        );
    }

    @Override
    protected List<String> getAbilityDescription() {
        return List.of(
                "§7Right-click to slam the ground,",
                "§7launching all nearby enemies",
                "§7into the air.",
                "§7",
                "§7Radius: §f" + (int)earthquakeRadius + " blocks",
                "§7Damage: §c" + (int)earthquakeDamage + " hearts"
        );
    }

    @Override
    protected String getAbilityColor() {
        return "§6";
    }

    @Override
    protected double getBaseDamage() {
        return 12.0;
    }

    @Override
    protected String getFooterLine() {
        return "§6§l⚔ TITAN CLAYMORE";
    }

    /**
     * Adds Knockback II and Sharpness III on top of the base enchantments
     */
    @Override
    protected void applyEnchantments(ItemMeta meta) {
        // Keep the base enchantments
        super.applyEnchantments(meta);

        // The true argument lets these levels be applied regardless of the enchantments' normal
        // level limits.
        meta.addEnchant(Enchantment.KNOCKBACK, 2, true);
        meta.addEnchant(Enchantment.SHARPNESS, 3, true);
    }

    @Override
    public boolean executeAbility(Player player) {
        // The cooldown is checked before the ground check, and a refused airborne attempt returns
        // before startCooldown, so it costs no cooldown.
        if (isOnCooldown(player)) {
            sendCooldownMessage(player);
            return false;
        }

        if (!player.isOnGround()) {
            player.sendMessage("§8[§6⚔§8] §cYou must be on the ground to use Earthquake!");
            playErrorSound(player);
            return false;
        }

        performEarthquake(player);
        startCooldown(player);

        return true;
    }

    private void performEarthquake(Player player) {
        Location center = player.getLocation();
        int affectedCount = 0;

        // The search covers a cube, so the distance check below trims its corners. With a radius
        // of 8, an entity at offset (7, 0, 7) lies inside the cube but is about 9.9 blocks away,
        // so it is skipped.
        for (Entity entity : player.getNearbyEntities(earthquakeRadius, earthquakeRadius, earthquakeRadius)) {
            if (!(entity instanceof LivingEntity)) continue;
            if (entity == player) continue;

            LivingEntity target = (LivingEntity) entity;
            double distance = entity.getLocation().distance(center);

            if (distance > earthquakeRadius) continue;

            affectEntity(player, target, center, distance);
            affectedCount++;
        }

        // The messages are sent after the loop so that affectedCount is final.
        sendActivationMessage(player, "§6§lEARTHQUAKE!");
        player.sendMessage("§8[§6⚔§8] §7Launched §e" + affectedCount + " §7entities into the air!");

        spawnEarthquakeEffect(center);
        playEarthquakeSound(player);

        // The push is half a unit opposite the look direction, with its vertical part overwritten
        // to a small 0.1 lift. It is added to the current velocity rather than replacing it.
        Vector recoil = player.getLocation().getDirection().multiply(-0.5);
        recoil.setY(0.1);
        player.setVelocity(player.getVelocity().add(recoil));

        plugin.getLogger().fine(player.getName() + " used Earthquake, affected " + affectedCount + " entities");
    }

    private void affectEntity(Player player, LivingEntity target, Location center, double distance) {
        Vector direction = target.getLocation().toVector().subtract(center.toVector());

        // A target within 0.1 blocks of the center gets a random horizontal direction instead of a
        // near-zero vector that cannot be normalized into a usable direction.
        if (direction.lengthSquared() < 0.01) {
            direction = new Vector(Math.random() - 0.5, 0, Math.random() - 0.5);
        }

        direction.normalize();

        // The falloff drops linearly from 1 at the center to 0 at the edge and is floored at 0.3.
        // With a radius of 8, a target 2 blocks away gets 0.75, which gives 4.5 damage, 1.125
        // upward and 0.6 outward; a target 6 blocks away computes 0.25, which is raised to 0.3 and
        // gives 1.8 damage.
        double distanceMultiplier = 1.0 - (distance / earthquakeRadius);
        distanceMultiplier = Math.max(0.3, distanceMultiplier);

        Vector launch = new Vector(
                direction.getX() * 0.8 * distanceMultiplier,
                launchPower * distanceMultiplier,
                direction.getZ() * 0.8 * distanceMultiplier
        );

        double scaledDamage = earthquakeDamage * distanceMultiplier;
        // Passing the player as the source attributes the damage to them. It comes before the
        // launch, so its knockback does not cut the launch short.
        target.damage(scaledDamage, player);

        target.setVelocity(launch);

        if (target instanceof Player) {
            Player victim = (Player) target;
            victim.sendMessage("§8[§6⚔§8] §cYou were hit by an Earthquake!");
        }

        target.getWorld().spawnParticle(
                Particle.EXPLOSION,
                target.getLocation().add(0, 0.5, 0),
                1
        );
    }

    private void spawnEarthquakeEffect(Location center) {
        // Expanding shockwave rings
        new BukkitRunnable() {
            // The ring state lives in the runnable, which runs every 2 ticks starting at once and
            // grows the radius by 0.8 each time. It stops after 10 rings or once the radius passes
            // the limit, so a radius of 5 draws 6 rings, from 0.5 to 4.5. The rings stay at the
            // activation spot because center was captured there.
            double radius = 0.5;
            int rings = 0;

            @Override
            public void run() {
                if (rings >= 10 || radius > earthquakeRadius) {
                    cancel();
                    return;
                }

                spawnRing(center, radius);
                radius += 0.8;
                rings++;
            }
        }.runTaskTimer(plugin, 0, 2);

        // Central impact
        center.getWorld().spawnParticle(
                Particle.EXPLOSION_EMITTER,
                center.clone().add(0, 0.5, 0),
                1
        );

        // Debris
        BlockData dirtData = Material.DIRT.createBlockData();
        BlockData stoneData = Material.STONE.createBlockData();

        // The spread offsets scale with the radius, so the debris cloud matches the size of the
        // ability.
        center.getWorld().spawnParticle(
                Particle.BLOCK,
                center.clone().add(0, 0.2, 0),
                100,
                earthquakeRadius * 0.7,
                0.3,
                earthquakeRadius * 0.7,
                0.5,
                dirtData
        );

        center.getWorld().spawnParticle(
                Particle.BLOCK,
                center.clone().add(0, 0.2, 0),
                50,
                earthquakeRadius * 0.5,
                0.2,
                earthquakeRadius * 0.5,
                0.3,
                stoneData
        );

        // Smoke cloud
        center.getWorld().spawnParticle(
                Particle.CAMPFIRE_COSY_SMOKE,
                center.clone().add(0, 0.5, 0),
                40,
                earthquakeRadius * 0.6,
                0.5,
                earthquakeRadius * 0.6,
                0.01
        );
    }

    private void spawnRing(Location center, double radius) {
        // Using 16 points per block of radius keeps the spacing near 2π/16, about 0.39 blocks,
        // whatever the size: a radius of 0.5 gives 8 points and 4.5 gives 72.
        int points = (int)(radius * 16);
        double angleIncrement = 2 * Math.PI / points;

        for (int i = 0; i < points; i++) {
            double angle = i * angleIncrement;
            double x = Math.cos(angle) * radius;
            double z = Math.sin(angle) * radius;

            Location point = center.clone().add(x, 0.1, z);
            center.getWorld().spawnParticle(
                    Particle.DUST,
                    point,
                    1,
                    new Particle.DustOptions(Color.fromRGB(139, 90, 43), 1.5f)
            );

            // Flame accents on every fourth point
            if (i % 4 == 0) {
                center.getWorld().spawnParticle(
                        Particle.FLAME,
                        point.clone().add(0, 0.2, 0),
                        1,
                        0.1, 0.1, 0.1,
                        0.01
                );
            }
        }
    }

    private void playEarthquakeSound(Player player) {
        Location loc = player.getLocation();
        loc.getWorld().playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.5f, 0.5f);
        loc.getWorld().playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1.0f, 0.8f);
        loc.getWorld().playSound(loc, Sound.BLOCK_ANVIL_LAND, 0.8f, 0.5f);

        // Delayed rumble, played three times
        new BukkitRunnable() {
            // The task starts 3 ticks after the immediate sounds and repeats every 5 ticks, so the
            // rumble plays at ticks 3, 8 and 13 and the fourth run cancels the task.
            int count = 0;

            @Override
            public void run() {
                if (count >= 3) {
                    cancel();
                    return;
                }

                loc.getWorld().playSound(loc, Sound.BLOCK_GRAVEL_BREAK, 1.0f, 0.3f);
                loc.getWorld().playSound(loc, Sound.ENTITY_IRON_GOLEM_HURT, 0.5f, 0.5f);

                count++;
            }
        }.runTaskTimer(plugin, 3, 5);
    }

    @Override
    public void onHit(Player attacker, LivingEntity target, double damage) {
        // The bump fires on about 30% of hits. The 0.3 upward push is added to the target's
        // velocity, so any knockback already applied is kept.
        if (Math.random() < 0.3) {
            Location loc = target.getLocation();
            Vector knockup = new Vector(0, 0.3, 0);
            target.setVelocity(target.getVelocity().add(knockup));

            // Impact particles
            BlockData dirtData = Material.COARSE_DIRT.createBlockData();
            // loc.add changes loc itself, so the sound below plays 0.1 blocks above the target's
            // feet, the same height as the particles.
            loc.getWorld().spawnParticle(
                    Particle.BLOCK,
                    loc.add(0, 0.1, 0),
                    10,
                    0.5, 0.2, 0.5,
                    0.1,
                    dirtData
            );

            loc.getWorld().playSound(loc, Sound.BLOCK_GRAVEL_BREAK, 0.5f, 0.8f);
        }
    }

    public double getEarthquakeRadius() {
        return earthquakeRadius;
    }

    public double getLaunchPower() {
        return launchPower;
    }

    public double getEarthquakeDamage() {
        return earthquakeDamage;
    }
}
