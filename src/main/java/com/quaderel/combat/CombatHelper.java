/*
 * Static predicates that judge a player's combat state from live Bukkit status (sprinting, ground
 * contact, fall velocity, potion effects, blocking, held items). Nothing is stored, so each result
 * reflects the player only at the moment of the call. The two-argument overloads run their own
 * checks, if any, and then defer to the one-argument forms, so callers get the same player rules
 * either way.
 */
package com.quaderel.combat;

import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.potion.PotionEffectType;

public class CombatHelper {

    public static boolean isValidCombo(Player player) {
        if (!player.isSprinting()) return false;
        return true;
    }

    /**
     * Target checks run before the sprint check, so a sprinting player whose target is null, dead
     * or at 0 health still gets false.
     */
    public static boolean isValidCombo(Player player, LivingEntity target) {
        if (target == null) return false;
        if (target.isDead() || target.getHealth() <= 0) return false;
        return isValidCombo(player);
    }

    /**
     * Requires the player to be off the ground and moving downward; at the top of a jump the Y
     * velocity is 0, which fails the >= 0 test. Each listed state (climbing, liquid, swimming,
     * gliding, blindness, slow falling, vehicle, flying) rejects the hit early.
     */
    public static boolean isValidCritical(Player player) {
        if (player.isOnGround()) return false;
        if (player.getVelocity().getY() >= 0) return false;
        if (isClimbing(player)) return false;
        if (player.isInWater() || player.isInLava()) return false;
        if (player.isSwimming()) return false;
        if (player.isGliding()) return false;
        if (player.hasPotionEffect(PotionEffectType.BLINDNESS)) return false;
        if (player.hasPotionEffect(PotionEffectType.SLOW_FALLING)) return false;
        if (player.isInsideVehicle()) return false;
        if (player.isFlying()) return false;
        return true;
    }

    public static boolean isValidCritical(Player player, EntityDamageByEntityEvent event) {
        return isValidCritical(player);
    }

    public static boolean isClimbing(Player player) {
        // Only the block at the player's own location is tested, so standing beside a ladder
        // without occupying its block returns false.
        Block block = player.getLocation().getBlock();
        org.bukkit.Material type = block.getType();
        return type == org.bukkit.Material.LADDER ||
               type == org.bukkit.Material.VINE ||
               type == org.bukkit.Material.TWISTING_VINES ||
               type == org.bukkit.Material.TWISTING_VINES_PLANT ||
               type == org.bukkit.Material.WEEPING_VINES ||
               type == org.bukkit.Material.WEEPING_VINES_PLANT ||
               type == org.bukkit.Material.SCAFFOLDING ||
               type == org.bukkit.Material.CAVE_VINES ||
               type == org.bukkit.Material.CAVE_VINES_PLANT;
    }

    public static boolean isFullyCharged(Player player) { return true; }
    public static boolean isMostlyCharged(Player player) { return true; }
    public static boolean isWeakAttack(Player player) { return false; }
    public static String getAttackCooldownPercent(Player player) { return "100%"; }

    public static boolean canDealFullDamage(Player player) {
        if (player.hasPotionEffect(PotionEffectType.WEAKNESS)) return false;
        return true;
    }

    /**
     * Blocking wins over every other condition: a blocking player with slowness and 3 health still
     * returns false. Health below 6 means fewer than three hearts, since Bukkit counts two health
     * per heart.
     */
    public static boolean isVulnerable(Player player) {
        if (player.isBlocking()) return false;
        if (player.hasPotionEffect(PotionEffectType.SLOWNESS)) return true;
        if (player.hasPotionEffect(PotionEffectType.BLINDNESS)) return true;
        if (player.getHealth() < 6) return true;
        return false;
    }

    public static boolean isBlocking(Player player) { return player.isBlocking(); }

    /**
     * A shield in either hand counts.
     */
    public static boolean hasShield(Player player) {
        return player.getInventory().getItemInMainHand().getType() == org.bukkit.Material.SHIELD ||
               player.getInventory().getItemInOffHand().getType() == org.bukkit.Material.SHIELD;
    }

    public static boolean isMovingFast(Player player) {
        return player.isSprinting() || player.hasPotionEffect(PotionEffectType.SPEED);
    }

    public static boolean isAirborne(Player player) { return !player.isOnGround(); }

    public static boolean isCombatReady(Player player) {
        // All four conditions must hold; a sprinting player with only weakness is not ready.
        return player.isSprinting() &&
                !player.hasPotionEffect(PotionEffectType.BLINDNESS) &&
                !player.hasPotionEffect(PotionEffectType.SLOWNESS) &&
                !player.hasPotionEffect(PotionEffectType.WEAKNESS);
    }

    public static boolean isHoldingMeleeWeapon(Player player) {
        org.bukkit.Material type = player.getInventory().getItemInMainHand().getType();
        String name = type.name();
        // Matching by name suffix accepts every material tier of sword, axe and hoe. A trident
        // also passes the ranged check below, so it counts as both melee and ranged.
        return name.endsWith("_SWORD") || name.endsWith("_AXE") ||
               type == org.bukkit.Material.TRIDENT ||
               name.endsWith("_HOE");
    }

    public static boolean isHoldingRangedWeapon(Player player) {
        org.bukkit.Material type = player.getInventory().getItemInMainHand().getType();
        return type == org.bukkit.Material.BOW ||
               type == org.bukkit.Material.CROSSBOW ||
               type == org.bukkit.Material.TRIDENT;
    }

    public static double getAttackCooldownMultiplier(Player player) { return 1.0; }

    public static boolean isVanillaCritical(Player player) { return isValidCritical(player); }
}
