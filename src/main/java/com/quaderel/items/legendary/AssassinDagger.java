package com.quaderel.items.legendary;

import com.quaderel.QuadeRelSMP;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * Assassin Dagger - Fast teleporting dagger for quick kills.
 * Right-click while looking at enemy to teleport behind them.
 */
public class AssassinDagger extends LegendaryItem {

    private final double teleportRange;

    public AssassinDagger(QuadeRelSMP plugin) {
        // The 20 is the Shadow Step cooldown in seconds. It is shown in the lore and passed to the
        // cooldown manager.
        super(plugin, "assassin_dagger", "§5§lAssassin Dagger",
                Material.IRON_SWORD, "Shadow Step", 20);
        // Read once when the item object is built, so a changed config value only applies to a new
        // instance. Lore and messages cast it to int, so 12.9 shows as 12 blocks.
        this.teleportRange = plugin.getConfigManager().getDaggerRange();
    }

    @Override
    protected List<String> getItemLore() {
        return List.of(
            "§7A blade infused with ender",
            "§7energy, allowing its wielder",
            "§7to strike from the shadows.",
            "§7",
            "§7Once belonged to the legendary",
            "§7Shadow Guild's grandmaster."
        );
    }

    @Override
    protected List<String> getAbilityDescription() {
        return List.of(
            "§7Right-click while looking at",
            "§7a player to teleport directly",
            "§7behind them.",
            "§7",
            "§7Range: §f" + (int) teleportRange + " blocks"
        );
    }

    @Override
    protected String getAbilityColor() {
        return "§5";
    }

    @Override
    protected double getBaseDamage() {
        return 7.0;
    }

    @Override
    protected String getFooterLine() {
        return "§5§l🗡 ASSASSIN DAGGER";
    }

    @Override
    protected void applyEnchantments(ItemMeta meta) {
        super.applyEnchantments(meta);
        // Enhanced sharpness for assassin blade
        meta.addEnchant(Enchantment.SHARPNESS, 5, true);
    }

    @Override
    protected void applyAttributes(ItemMeta meta) {
        super.applyAttributes(meta);
        // Faster attack speed for dagger
        NamespacedKey speedKey = new NamespacedKey(plugin, itemId + "_speed");
        // Adds 0.5 to attack speed only while held in the main hand. The key name is itemId plus
        // "_speed", giving "assassin_dagger_speed".
        AttributeModifier speedModifier = new AttributeModifier(speedKey, 0.5,
            AttributeModifier.Operation.ADD_NUMBER, EquipmentSlotGroup.MAINHAND);
        meta.addAttributeModifier(Attribute.ATTACK_SPEED, speedModifier);
    }

    @Override
    public boolean executeAbility(Player player) {
        // Check cooldown
        if (isOnCooldown(player)) {
            sendCooldownMessage(player);
            return false;
        }

        // Find target player
        Player target = findTarget(player);
        if (target == null) {
            player.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.DARK_PURPLE + "🗡" +
                ChatColor.DARK_GRAY + "] " + ChatColor.RED + "No target found! Look at a player within " +
                (int) teleportRange + " blocks.");
            playErrorSound(player);
            return false;
        }

        // Don't teleport to self
        if (target.equals(player)) {
            player.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.DARK_PURPLE + "🗡" +
                ChatColor.DARK_GRAY + "] " + ChatColor.RED + "You can't shadow step to yourself!");
            playErrorSound(player);
            return false;
        }

        // Teleport behind the target
        performShadowStep(player, target);

        // Started only after a completed shadow step, so a missed target or an attempt on cooldown
        // costs nothing.
        startCooldown(player);
        return true;
    }

    /**
     * Returns the first other player along the look ray within teleportRange that the player can
     * see, or null. Non-player entities are filtered out, so mobs never count as targets or block
     * the ray; blocks do not stop the ray, so one behind a wall is not taken.
     */
    private Player findTarget(Player player) {
        // Ray trace to find target entity
        RayTraceResult result = player.getWorld().rayTraceEntities(
            player.getEyeLocation(),
            player.getLocation().getDirection(),
            teleportRange,
            entity -> entity instanceof Player && entity != player
        );

        if (result != null && result.getHitEntity() instanceof Player target && player.hasLineOfSight(target)) {
            return target;
        }

        return null;
    }

    private void performShadowStep(Player player, Player target) {
        // Both locations are cloned because the effect methods shift their argument up one block
        // in place.
        Location originalLoc = player.getLocation().clone();
        Location targetLoc = target.getLocation().clone();

        // Calculate position behind target
        Vector behindDirection = targetLoc.getDirection().multiply(-1.5);
        // Steps 1.5 blocks against the target's full look vector, pitch included. A target looking
        // level puts the point 1.5 blocks straight behind; one looking straight down puts it 1.5
        // blocks overhead.
        Location teleportLoc = targetLoc.clone().add(behindDirection);

        // Face the target
        teleportLoc.setYaw(targetLoc.getYaw());
        // The same yaw as the target makes the player face the target's back, and pitch 0 levels
        // the view.
        teleportLoc.setPitch(0);

        // Ensure teleport location is safe
        teleportLoc = findSafeLocation(teleportLoc, targetLoc);

        // Spawn departure particles
        spawnDepartureEffect(originalLoc);

        // Teleport player
        player.teleport(teleportLoc);

        // Spawn arrival particles
        spawnArrivalEffect(teleportLoc);

        // Give the player slight forward momentum
        Vector attackMomentum = player.getLocation().getDirection().multiply(0.3);
        // Momentum is horizontal only: 0.3 times the look direction with Y cleared, so a player
        // looking up is not launched.
        attackMomentum.setY(0);
        player.setVelocity(attackMomentum);

        sendActivationMessage(player, "§5§lSHADOW STEP!");
        player.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.DARK_PURPLE + "🗡" +
            ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "Teleported behind " + ChatColor.RED + target.getName());

        // Notify target
        target.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.DARK_PURPLE + "🗡" +
            ChatColor.DARK_GRAY + "] " + ChatColor.RED + player.getName() + " " +
            ChatColor.GRAY + "appeared behind you!");

        // Play effects
        playShadowStepSound(originalLoc);
        // originalLoc and teleportLoc were each raised one block in place by the effect methods,
        // so both sounds play one block above the feet. The arrival effect must stay after the
        // teleport, or the destination would be raised as well.
        playShadowStepSound(teleportLoc);
        playArrivalSound(target);

        plugin.getLogger().fine(player.getName() + " shadow stepped behind " + target.getName());
    }

    /**
     * Tries candidates in this order: desired, desired raised 1 to 3 blocks, 1.0/0.75/0.5 blocks
     * behind the target, one block to the target's side, then 0.5 above the target with no check
     * at all. The later candidates keep the target's pitch instead of a level view.
     */
    private Location findSafeLocation(Location desired, Location fallback) {
        // Check if desired location is safe (solid ground, not inside blocks)
        if (isSafeLocation(desired)) {
            return desired;
        }

        // Try adjusting height
        for (int yOffset = 0; yOffset <= 3; yOffset++) {
            Location check = desired.clone().add(0, yOffset, 0);
            if (isSafeLocation(check)) {
                return check;
            }
        }

        // Try closer to target
        Vector direction = fallback.getDirection().multiply(-1);
        // Steps of 0.25 are exact in binary, so the loop runs for exactly 1.0, 0.75 and 0.5.
        for (double distance = 1.0; distance >= 0.5; distance -= 0.25) {
            Location check = fallback.clone().add(direction.clone().multiply(distance));
            if (isSafeLocation(check)) {
                check.setYaw(fallback.getYaw());
                return check;
            }
        }

        // Try beside the target
        Vector side = new Vector(-direction.getZ(), 0, direction.getX()).normalize();
        // side is the behind vector turned 90 degrees in the horizontal plane and scaled to one
        // block.
        Location sideLoc = fallback.clone().add(side);
        sideLoc.setYaw(fallback.getYaw() + 90);
        if (isSafeLocation(sideLoc)) {
            return sideLoc;
        }

        // Last resort - just above fallback
        return fallback.clone().add(0, 0.5, 0);
    }

    /**
     * Feet and head blocks must be passable. Non-air ground passes unless it is lava, fire, cactus
     * or magma. Any air below (cave and void air too) defers to hasGroundBelow.
     */
    private boolean isSafeLocation(Location loc) {
        Block feet = loc.getBlock();
        Block head = loc.clone().add(0, 1, 0).getBlock();
        Block ground = loc.clone().subtract(0, 1, 0).getBlock();

        // Passable feet and head level; non-hazardous ground, or solid ground a few blocks below
        Material groundType = ground.getType();
        return feet.isPassable() && head.isPassable() &&
               (!groundType.isAir()
                    ? groundType != Material.LAVA && groundType != Material.FIRE
                        && groundType != Material.CACTUS && groundType != Material.MAGMA_BLOCK
                    : hasGroundBelow(loc));
    }

    private boolean hasGroundBelow(Location loc) {
        // Allow teleporting over voids if there's ground within a few blocks
        for (int i = 1; i <= 3; i++) {
            // At i = 1 this is the ground block already known to be air, so in practice a solid
            // block 2 or 3 below is needed. For example, one air block over stone is accepted,
            // with a short fall.
            Block below = loc.clone().subtract(0, i, 0).getBlock();
            if (below.getType().isSolid()) {
                return true;
            }
        }
        return false;
    }

    private void spawnDepartureEffect(Location loc) {
        // Shifts the caller's Location up one block in place.
        loc.add(0, 1, 0);
        loc.getWorld().spawnParticle(
            Particle.PORTAL, loc, 100, 0.5, 1, 0.5, 0.5
        );
        loc.getWorld().spawnParticle(
            Particle.REVERSE_PORTAL, loc, 50, 0.3, 0.5, 0.3, 0.1
        );

        // Spiral effect
        for (int i = 0; i < 20; i++) {
            // 20 points 18 degrees apart make one full turn. y climbs from 0 to 1.9, and the -1
            // undoes the raise above, so the spiral runs upward from feet level.
            double angle = Math.toRadians(i * 18);
            double radius = 0.5;
            double x = Math.cos(angle) * radius;
            double z = Math.sin(angle) * radius;
            double y = i * 0.1;
            loc.getWorld().spawnParticle(
                Particle.DUST, loc.clone().add(x, y - 1, z), 1,
                new Particle.DustOptions(Color.PURPLE, 1.0f)
            );
        }
    }

    private void spawnArrivalEffect(Location loc) {
        loc.add(0, 1, 0);
        loc.getWorld().spawnParticle(
            Particle.PORTAL, loc, 100, 0.5, 1, 0.5, 0.5
        );
        loc.getWorld().spawnParticle(
            Particle.LARGE_SMOKE, loc, 20, 0.3, 0.5, 0.3, 0.05
        );
        loc.getWorld().spawnParticle(
            Particle.DUST, loc, 30, 0.5, 0.5, 0.5,
            new Particle.DustOptions(Color.fromRGB(30, 0, 50), 1.5f)
        );
        loc.getWorld().spawnParticle(
            Particle.END_ROD, loc, 15, 0.3, 0.5, 0.3, 0.05
        );
    }

    private void playShadowStepSound(Location loc) {
        loc.getWorld().playSound(loc, Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.2f);
        loc.getWorld().playSound(loc, Sound.BLOCK_PORTAL_TRAVEL, 0.3f, 2.0f);
    }

    private void playArrivalSound(Player target) {
        target.playSound(target.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 0.8f);
        target.playSound(target.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.0f, 1.5f);
    }

    /**
     * Only particles and a sound; the damage value is neither read nor changed here.
     */
    @Override
    public void onHit(Player attacker, LivingEntity target, double damage) {
        // Backstab detection (attacking from behind)
        if (isBackstab(attacker, target)) {
            // Bonus particles for backstab
            target.getWorld().spawnParticle(
                Particle.DUST, target.getLocation().add(0, 1, 0),
                20, 0.3, 0.3, 0.3,
                new Particle.DustOptions(Color.PURPLE, 1.2f)
            );
            attacker.playSound(attacker.getLocation(), Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.0f, 1.5f);
        }
    }

    private boolean isBackstab(Player attacker, LivingEntity target) {
        // Check if attacker is behind target
        Vector targetFacing = target.getLocation().getDirection().setY(0).normalize();
        Vector toAttacker = attacker.getLocation().toVector()
            .subtract(target.getLocation().toVector())
            .setY(0).normalize();

        // Negative dot product means attacker is behind
        double dot = targetFacing.dot(toAttacker);
        // dot < -0.3 means the angle between the target's facing and the attacker is above about
        // 107.5 degrees, so the attacker is within roughly 72.5 degrees of directly behind.
        return dot < -0.3; // Attacker is behind target
    }

    public double getTeleportRange() {
        return teleportRange;
    }
}
