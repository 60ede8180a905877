/*
 * Plays Bukkit sounds through two routes with no shared state. play sends a sound to a single
 * player at that player's own position, so only they hear it, while playAt plays it into the
 * location's world where nearby players hear it. The preset methods each pick a fixed Sound,
 * volume and pitch and call one of these routes, some layering two sounds in the same call.
 * playCountdown chooses among three sounds by the number it is given.
 */
package com.quaderel.utils;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.entity.Player;

/**
 * Sound effect utility methods.
 */
public class SoundUtils {
    
    /**
     * Play sound to player.
     */
    public static void play(Player player, Sound sound, float volume, float pitch) {
        // The player's position is read once, when the call is made.
        player.playSound(player.getLocation(), sound, volume, pitch);
    }
    
    /**
     * Play sound at location.
     */
    public static void playAt(Location location, Sound sound, float volume, float pitch) {
        location.getWorld().playSound(location, sound, volume, pitch);
    }
    
    /**
     * Play sound at location with category.
     */
    public static void playAt(Location location, Sound sound, SoundCategory category, float volume, float pitch) {
        // The category decides which client volume slider scales the sound.
        location.getWorld().playSound(location, sound, category, volume, pitch);
    }
    
    /**
     * Play sound to multiple players.
     */
    public static void playFor(Collection<? extends Player> players, Sound sound, float volume, float pitch) {
        for (Player player : players) {
            // Each player hears the sound at their own position, not at a shared location; an
            // empty collection plays nothing.
            play(player, sound, volume, pitch);
        }
    }
    
    /**
     * Play click sound.
     */
    public static void playClick(Player player) {
        play(player, Sound.UI_BUTTON_CLICK, 1f, 1f);
    }
    
    /**
     * Play success sound.
     */
    public static void playSuccess(Player player) {
        // Same sound as playLevelUp but at half volume and the highest pitch the client plays,
        // giving a short bright cue.
        play(player, Sound.ENTITY_PLAYER_LEVELUP, 0.5f, 2f);
    }
    
    /**
     * Play error sound.
     */
    public static void playError(Player player) {
        play(player, Sound.ENTITY_VILLAGER_NO, 1f, 1f);
    }
    
    /**
     * Play notification sound.
     */
    public static void playNotification(Player player) {
        play(player, Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 1.5f);
    }
    
    /**
     * Play warning sound.
     */
    public static void playWarning(Player player) {
        // Pitch 0.5, the lowest the client plays, makes the bass note sound deep.
        play(player, Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 0.5f);
    }
    
    /**
     * Play XP sound.
     */
    public static void playXP(Player player) {
        play(player, Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);
    }
    
    /**
     * Play level up sound.
     */
    public static void playLevelUp(Player player) {
        play(player, Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);
    }
    
    /**
     * Play menu open sound.
     */
    public static void playMenuOpen(Player player) {
        play(player, Sound.BLOCK_ENDER_CHEST_OPEN, 1f, 1.2f);
    }
    
    /**
     * Play menu close sound.
     */
    public static void playMenuClose(Player player) {
        play(player, Sound.BLOCK_ENDER_CHEST_CLOSE, 1f, 1.2f);
    }
    
    /**
     * Play hit sound.
     */
    public static void playHit(Location location) {
        // Location-based presets such as this one are heard by players near the spot, while the
        // Player-based ones like playCritical reach only that player.
        playAt(location, Sound.ENTITY_PLAYER_HURT, 1f, 1f);
    }
    
    /**
     * Play critical hit sound.
     */
    public static void playCritical(Player player) {
        play(player, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1f, 1f);
    }
    
    /**
     * Play sweep attack sound.
     */
    public static void playSweep(Location location) {
        playAt(location, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 1f);
    }
    
    /**
     * Play knockback sound.
     */
    public static void playKnockback(Location location) {
        playAt(location, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1f, 1f);
    }
    
    /**
     * Play explosion sound.
     */
    public static void playExplosion(Location location) {
        playAt(location, Sound.ENTITY_GENERIC_EXPLODE, 1f, 1f);
    }
    
    /**
     * Play death sound.
     */
    public static void playDeath(Location location) {
        playAt(location, Sound.ENTITY_PLAYER_DEATH, 1f, 1f);
    }
    
    /**
     * Play shield block sound.
     */
    public static void playShieldBlock(Player player) {
        play(player, Sound.ITEM_SHIELD_BLOCK, 1f, 1f);
    }
    
    /**
     * Play shield break sound.
     */
    public static void playShieldBreak(Player player) {
        play(player, Sound.ITEM_SHIELD_BREAK, 1f, 1f);
    }
    
    /**
     * Play ability activate sound.
     */
    public static void playAbilityActivate(Player player) {
        // Reduced volume and raised pitch distinguish this from playRevive, which uses the same
        // totem sound at 1 and 1.
        play(player, Sound.ITEM_TOTEM_USE, 0.7f, 1.2f);
    }
    
    /**
     * Play charge sound.
     */
    public static void playCharge(Player player) {
        play(player, Sound.BLOCK_BEACON_ACTIVATE, 1f, 0.5f);
    }
    
    /**
     * Play charge complete sound.
     */
    public static void playChargeReady(Player player) {
        play(player, Sound.BLOCK_BEACON_POWER_SELECT, 1f, 2f);
    }
    
    /**
     * Play teleport sound.
     */
    public static void playTeleport(Location location) {
        playAt(location, Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 1f);
    }
    
    /**
     * Play lightning sound.
     */
    public static void playLightning(Location location) {
        playAt(location, Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 1f, 1f);
    }
    
    /**
     * Play healing sound.
     */
    public static void playHeal(Player player) {
        // Both sounds start together in one call, so they are heard layered rather than one after
        // the other.
        play(player, Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.5f);
        play(player, Sound.BLOCK_ENCHANTMENT_TABLE_USE, 0.5f, 1.5f);
    }
    
    /**
     * Play drain sound.
     */
    public static void playDrain(Location location) {
        // Low pitch and a spell cast together; both are heard by anyone near location.
        playAt(location, Sound.ENTITY_PLAYER_BURP, 1f, 0.5f);
        playAt(location, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1f, 1f);
    }
    
    /**
     * Play stun sound.
     */
    public static void playStun(Location location) {
        playAt(location, Sound.BLOCK_ANVIL_LAND, 0.7f, 2f);
        // Anvil at top pitch over glass at low pitch; the two sounds are played together at the
        // same spot.
        playAt(location, Sound.BLOCK_GLASS_BREAK, 1f, 0.5f);
    }

    // ==================== UNIQUE SOUND EFFECTS ====================

    /**
     * Play splash sound effect.
     */
    public static void playSplash(Location location) {
        playAt(location, Sound.ENTITY_PLAYER_SPLASH, 1f, 1f);
    }

    /**
     * Play wave sound effect.
     */
    public static void playWave(Location location) {
        playAt(location, Sound.ENTITY_DOLPHIN_JUMP, 1.5f, 0.8f);
        playAt(location, Sound.ENTITY_GENERIC_SPLASH, 1f, 0.7f);
    }

    /**
     * Play fire burst sound.
     */
    public static void playFire(Location location) {
        playAt(location, Sound.ITEM_FIRECHARGE_USE, 1f, 1f);
    }

    /**
     * Play freeze sound.
     */
    public static void playFreeze(Location location) {
        playAt(location, Sound.ENTITY_PLAYER_HURT_FREEZE, 1f, 1f);
    }

    /**
     * Play ominous sound.
     */
    public static void playOminous(Player player) {
        // Low volume and pitch keep the wither sound as a quiet, deep cue for one player only.
        play(player, Sound.ENTITY_WITHER_SPAWN, 0.3f, 0.5f);
    }

    /**
     * Play dragon roar.
     */
    public static void playDragonRoar(Location location, float volume) {
        // The caller picks the volume; values above 1 widen the range at which players hear the
        // growl rather than making it louder up close.
        playAt(location, Sound.ENTITY_ENDER_DRAGON_GROWL, volume, 1f);
    }

    /**
     * Play anvil impact.
     */
    public static void playAnvilImpact(Location location) {
        playAt(location, Sound.BLOCK_ANVIL_LAND, 1f, 1f);
    }

    /**
     * Play beacon activation.
     */
    public static void playBeacon(Location location) {
        playAt(location, Sound.BLOCK_BEACON_ACTIVATE, 1f, 1f);
    }

    /**
     * Play beacon deactivation.
     */
    public static void playBeaconDeactivate(Location location) {
        playAt(location, Sound.BLOCK_BEACON_DEACTIVATE, 1f, 1f);
    }

    /**
     * Play kill combo sound.
     */
    public static void playKillCombo(Player player) {
        play(player, Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1.2f);
        // The level-up sound plays at half volume under the raised orb pickup so the two blend.
        play(player, Sound.ENTITY_PLAYER_LEVELUP, 0.5f, 1.5f);
    }

    /**
     * Play elimination sound.
     */
    public static void playElimination(Location location) {
        playAt(location, Sound.ENTITY_WITHER_SPAWN, 0.5f, 0.5f);
        playAt(location, Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 0.7f, 0.8f);
    }

    /**
     * Play revive sound.
     */
    public static void playRevive(Player player) {
        play(player, Sound.ITEM_TOTEM_USE, 1f, 1f);
        play(player, Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);
    }

    /**
     * Play countdown sound.
     */
    public static void playCountdown(Player player, int number) {
        // Numbers 1 to 3 play a pling, 0 plays a high level-up, and anything else, above 3 or
        // negative, plays a quieter hat. A countdown from 5 gives hat, hat, pling, pling, pling,
        // then the level-up.
        if (number <= 3 && number > 0) {
            play(player, Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 1f);
        } else if (number == 0) {
            // Same sound and pitch as playSuccess, but at full volume.
            play(player, Sound.ENTITY_PLAYER_LEVELUP, 1f, 2f);
        } else {
            play(player, Sound.BLOCK_NOTE_BLOCK_HAT, 0.5f, 1f);
        }
    }
}
