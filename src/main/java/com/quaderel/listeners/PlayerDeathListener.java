package com.quaderel.listeners;

import com.quaderel.QuadeRelSMP;
import com.quaderel.abilities.sword.DualWieldUltimate;
import com.quaderel.managers.ConfigManager;
import com.quaderel.managers.EliminationManager;
import com.quaderel.managers.ItemManager;
import com.quaderel.managers.MessagesManager;
import com.quaderel.managers.NotificationManager;
import com.quaderel.managers.StatsManager;
import com.quaderel.managers.StrengthManager;
import com.quaderel.utils.FoliaScheduler;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Handles player death events.
 *
 * On PvP kill:
 * - Strength is transferred through the strength manager; kill and death
 *   messages, sounds and a death message are sent.
 * - If the killer is at or near the strength cap, the strength lost beyond the
 *   killer's gain drops as Strength Dust at the victim's location.
 * - Discord kill and max-strength milestone notifications are sent.
 *
 * On natural death:
 * - The player may lose strength (if enabled) and receives a death message.
 * - Lost strength may drop as Strength Dust (if enabled).
 *
 * After any death, players below the elimination threshold are eliminated.
 * On quit, player data is saved and unloaded.
 */
public class PlayerDeathListener implements Listener {

    private final QuadeRelSMP plugin;
    private final StrengthManager     strengthManager;
    private final StatsManager        statsManager;
    private final EliminationManager  eliminationManager;
    private final ConfigManager       configManager;
    private final MessagesManager     messagesManager;
    private final ItemManager         itemManager;
    private DualWieldUltimate dualWieldUltimate;

    public PlayerDeathListener(QuadeRelSMP plugin) {
        this.plugin             = plugin;
        this.strengthManager    = plugin.getStrengthManager();
        this.statsManager       = plugin.getStatsManager();
        this.eliminationManager = plugin.getEliminationManager();
        this.configManager      = plugin.getConfigManager();
        this.messagesManager    = plugin.getMessagesManager();
        this.itemManager        = plugin.getItemManager();
    }

    public void setDualWieldUltimate(
            DualWieldUltimate dw) {
        this.dualWieldUltimate = dw;
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        Player killer = victim.getKiller();

        // Dual Wield ends before the elimination check, so even an already-eliminated victim loses
        // it. The field may be null until setDualWieldUltimate is called.
        if (dualWieldUltimate != null && dualWieldUltimate.isActive(victim)) {
            ItemStack storedOffhand = dualWieldUltimate.getStoredOffhandMap().get(victim.getUniqueId());
            dualWieldUltimate.forceDeactivate(victim);
            // The drops were taken before it ended: the copy is left out and the off-hand item it
            // returned drops instead.
            if (event.getDrops().removeIf(dualWieldUltimate::isDupeSword) && storedOffhand != null) {
                event.getDrops().add(storedOffhand);
            }
        }

        // Eliminated victims get no strength change, stats, messages or dust.
        if (eliminationManager.isEliminated(victim)) return;

        // A self-kill or a death with no killer is handled as a natural death.
        if (killer != null && killer != victim) {
            handlePvPKill(killer, victim, event);
        } else {
            handleNaturalDeath(victim, event);
        }

        // Check elimination after 1 tick
        checkElimination(victim);
    }

    private void handlePvPKill(Player killer, Player victim, PlayerDeathEvent event) {
        double victimStrengthBefore = strengthManager.getStrength(victim);
        double killerStrengthBefore = strengthManager.getStrength(killer);
        double maxCap              = configManager.getMaxStrengthCap();
        // This is measured before handleKill changes anything. Zero or less means the killer was
        // already at the cap.
        double killerRoomBeforeKill = maxCap - killerStrengthBefore;

        strengthManager.handleKill(killer, victim);

        double killerStrengthAfter = strengthManager.getStrength(killer);
        double victimStrengthAfter = strengthManager.getStrength(victim);
        double actualGain          = killerStrengthAfter - killerStrengthBefore;
        double actualLoss          = victimStrengthBefore - victimStrengthAfter;
        // Worked example: the victim loses 2 and the killer, 0.5 below the cap, gains 0.5, so 1.5
        // is wasted and may drop as dust.
        double wastedStrength      = actualLoss - actualGain; // loss beyond the killer's gain

        statsManager.addKill(killer);
        statsManager.addDeath(victim);

        // Chat messages
        sendKillMessage(killer, victim.getName(), actualGain, killerStrengthAfter);
        sendDeathMessage(victim, killer.getName(), actualLoss, victimStrengthAfter);

        // Sounds for both
        playKillSound(killer);
        playDeathSound(victim);

        // Chat death message
        String deathMsg = buildDeathMessage(killer, victim, actualGain, actualLoss);
        // Null suppresses the vanilla death message so only the custom one is shown.
        event.setDeathMessage(null); // hide vanilla message
        if (configManager.isDeathMessageBroadcast()) {
            Bukkit.broadcastMessage(deathMsg);
        } else {
            // Private — only sent to victim and killer
            victim.sendMessage(deathMsg);
            killer.sendMessage(deathMsg);
        }

        // Drop Strength Dust at victim location.
        // Only when the killer had less room before the kill than a full kill gain.
        // killerRoomBeforeKill <= 0 means killer was already maxed before this kill.
        dropStrengthDustOnKill(killer, victim, wastedStrength, killerRoomBeforeKill);

        // Discord kill notification — the weapon label of the death message, colour codes stripped
        ItemStack killerWeapon = killer.getInventory().getItemInMainHand();
        String killerWeaponName = resolveWeaponDisplayName(killerWeapon);
        plugin.getDiscordManager().sendKillMessage(
                killer.getName(), victim.getName(),
                killerStrengthAfter, victimStrengthAfter,
                actualGain, actualLoss, (killerWeaponName != null ? killerWeaponName : resolveWeaponLabel(killerWeapon)).replaceAll("§.", ""));

        // Discord max strength milestone — only when this kill crosses the cap
        if (killerStrengthAfter >= maxCap && killerStrengthBefore < maxCap) {
            plugin.getDiscordManager().sendMilestoneMessage(
                    killer.getName(),
                    "MAX STRENGTH (" + fmt(maxCap) + ")",
                    killerStrengthAfter);
        }
    }

    private void handleNaturalDeath(Player victim, PlayerDeathEvent event) {
        // Check if natural death loss is enabled
        if (!configManager.isNaturalDeathLossEnabled()) {
            // The death is still counted even when no strength is lost.
            statsManager.addDeath(victim);
            victim.sendMessage("§8[§c☠§8] §7You died. §a(No strength lost - natural death)");
            return;
        }

        double before = strengthManager.getStrength(victim);
        strengthManager.handleNaturalDeath(victim);
        double after = strengthManager.getStrength(victim);
        double actualLoss = before - after;

        statsManager.addDeath(victim);

        // Player death message - only if there was actual strength loss
        if (actualLoss > 0) {
            plugin.getNotificationManager().send(victim, NotificationManager.Notif.STRENGTH_LOSS, "§8[§c☠§8] §7You died and lost §c" + fmt(actualLoss) + " Strength§7.");
            plugin.getNotificationManager().send(victim, NotificationManager.Notif.STRENGTH_LOSS, "§8[§c☠§8] §7Current Strength: §e" + fmt(after));

            // Drop Strength Dust if enabled and there's actual loss
            dropStrengthDustOnNaturalDeath(victim, actualLoss);
        } else {
            victim.sendMessage("§8[§c☠§8] §7You died. §a(No strength lost)");
        }

        // Play death sound
        playDeathSound(victim);
    }

    // Determines death message
    private String buildDeathMessage(Player killer, Player victim,
                                      double gained, double lost) {
        if (!configManager.isCustomDeathMessagesEnabled()) {
            // Fallback - plain kill feed
            return "§c" + victim.getName() + " §7was slain by §e"
                    + killer.getName()
                    + " §8[§a+" + String.format("%.1f", gained)
                    + "§8/§c-" + String.format("%.1f", lost) + " §7Strength§8]";
        }

        // Detect weapon type
        ItemStack weapon = killer.getInventory().getItemInMainHand();
        String weaponType = resolveWeaponType(weapon);
        String weaponName = resolveWeaponDisplayName(weapon);
        boolean hasName   = weaponName != null;

        // Try weapon-specific message first (with-weapon variant)
        String template = "";

        // If there's a weapon with a name, use the with-weapon variant
        if (hasName && !weaponType.equals("default")) {
            // Lookup order: weapon type with-weapon (named weapon only), plain weapon type,
            // generic with-weapon, "default", then the hardcoded line. An empty result means the
            // key is missing, so getDeathMessage must not return null.
            template = configManager.getDeathMessage(weaponType + "-with-weapon");
        }

        // Fall back to plain weapon-type message (no-name weapon)
        if (template.isEmpty() && !weaponType.equals("default")) {
            template = hasName
                    ? configManager.getDeathMessage(weaponType + "-with-weapon")
                    : configManager.getDeathMessage(weaponType);
            if (template.isEmpty()) {
                template = configManager.getDeathMessage(weaponType);
            }
        }

        // Fall back to generic with-weapon
        if (template.isEmpty() && hasName) {
            template = configManager.getDeathMessage("with-weapon");
        }

        // Final fallback
        if (template.isEmpty()) {
            template = configManager.getDeathMessage("default");
        }
        if (template.isEmpty()) {
            template = "&c{victim} &7was slain by &e{killer}&7.";
        }

        // Replace placeholders
        String msg = template
                .replace("{victim}",     victim.getName())
                .replace("{killer}",     killer.getName())
                .replace("{weapon}",     hasName ? weaponName : resolveWeaponLabel(weapon))
                .replace("{gained}",     fmt(gained))
                .replace("{lost}",       fmt(lost))
                .replace("{killer_str}", fmt(strengthManager.getStrength(killer)))
                .replace("{victim_str}", fmt(strengthManager.getStrength(victim)));

        // Append optional strength sub-message
        String suffix = configManager.getDeathMessageStrengthSuffix();
        if (suffix != null && !suffix.isEmpty()) {
            suffix = suffix
                    .replace("{gained}",     fmt(gained))
                    .replace("{lost}",       fmt(lost))
                    .replace("{killer_str}", fmt(strengthManager.getStrength(killer)))
                    .replace("{victim_str}", fmt(strengthManager.getStrength(victim)));
            // The suffix is added before colorize so its codes are translated too.
            msg = msg + suffix;
        }

        return messagesManager.colorize(msg);
    }

    // Weapon type detection

    /** Returns one of: sword, axe, bow, crossbow, trident, fist, default */
    private String resolveWeaponType(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) return "fist";
        String n = item.getType().name();
        if (n.endsWith("_SWORD"))   return "sword";
        // "_AXE" does not match pickaxes, because "PICKAXE" has no underscore before "AXE".
        if (n.endsWith("_AXE"))     return "axe";
        if (n.equals("BOW"))        return "bow";
        if (n.equals("CROSSBOW"))   return "crossbow";
        if (n.equals("TRIDENT"))    return "trident";
        return "default";
    }

    /** Returns the custom display name if set on the item, else null. */
    private String resolveWeaponDisplayName(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) return null;
        if (!item.hasItemMeta()) return null;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return null;
        if (meta.hasDisplayName()) return messagesManager.colorize(meta.getDisplayName());
        return null;
    }

    /** Human-readable material name used as {weapon} when no custom name exists. */
    private String resolveWeaponLabel(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) return "Fist";
        // Worked example: DIAMOND_SWORD becomes "Diamond Sword".
        String raw = item.getType().name()
                .replace('_', ' ');
        // Title-case each word
        StringBuilder sb = new StringBuilder();
        for (String word : raw.split(" ")) {
            if (!word.isEmpty()) {
                sb.append(Character.toUpperCase(word.charAt(0)))
                  .append(word.substring(1).toLowerCase())
                  .append(' ');
            }
        }
        return sb.toString().trim();
    }


    // Elimination check (using Folia-compatible scheduler)
    private void checkElimination(Player victim) {
        if (!configManager.isEliminationEnabled()) return;

        // Runs one tick later on the victim's scheduler. isOnline guards against the player
        // leaving in between, and the second callback is a no-op.
        FoliaScheduler.runTaskLaterForEntity(plugin, victim, () -> {
            if (victim.isOnline() && strengthManager.shouldBeEliminated(victim)) {
                double current   = strengthManager.getStrength(victim);
                double threshold = configManager.getEliminationThreshold();
                victim.sendMessage("");
                victim.sendMessage("§c§l⚠ ELIMINATION WARNING ⚠");
                victim.sendMessage("§7Your strength (§c" + fmt(current) +
                        "§7) has fallen below the threshold (§c" + fmt(threshold) + "§7)!");
                victim.sendMessage("");
                eliminationManager.eliminatePlayer(victim);
            }
        }, () -> {}, 1L);
    }

    // Player messages
    private void sendKillMessage(Player killer, String victimName,
                                 double gained, double str) {
        killer.sendMessage("");
        killer.sendMessage(MSG_PREFIX + "§a§lKILL! §7You eliminated §c" + victimName);
        // A gain of zero or less is shown as "At Cap".
        if (gained > 0) {
            plugin.getNotificationManager().send(killer, NotificationManager.Notif.STRENGTH_GAIN, MSG_PREFIX + "§7Strength: §a+" + fmt(gained)
                    + " §8→ §e" + fmt(str));
        } else {
            plugin.getNotificationManager().send(killer, NotificationManager.Notif.STRENGTH_CAP, MSG_PREFIX + "§7Strength: §7(At Cap) §8→ §e" + fmt(str));
        }
        killer.sendMessage("");
    }

    private void sendDeathMessage(Player victim, String killerName,
                                  double lost, double str) {
        victim.sendMessage("");
        victim.sendMessage("§8[§c☠§8] §c§lDEATH! §7Killed by §c" + killerName);
        plugin.getNotificationManager().send(victim, NotificationManager.Notif.STRENGTH_LOSS, "§8[§c☠§8] §7Strength: §c-" + fmt(lost)
                + " §8→ §e" + fmt(str));
        double threshold = configManager.getEliminationThreshold();
        // Worked example: with a threshold of 5, the warning shows for strength above 5 up to 8.
        if (str <= threshold + 3 && str > threshold) {
            victim.sendMessage("§8[§c⚠§8] §c§lWARNING: §7Low strength! Elimination at §c"
                    + fmt(threshold));
        }
        victim.sendMessage("");
    }

    private static final String MSG_PREFIX = "§8[§c⚔§8] ";


    // Sounds
    private void playKillSound(Player p) {
        p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.2f);
        p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.5f, 1.5f);
    }

    private void playDeathSound(Player p) {
        p.playSound(p.getLocation(), Sound.ENTITY_WITHER_HURT, 0.5f, 0.5f);
    }


    // Strength dust drops
    private void dropStrengthDustOnKill(Player killer, Player victim, double wasted, double killerRoom) {
        if (!configManager.isDropDustAtMaxStrength()) return;

        // No dust if nothing was lost beyond the killer's gain
        if (wasted <= 0) return;

        // No dust if killer can still gain meaningfully from this kill
        double gainAmount = configManager.getPerKillGain();
        // Worked example: with a per-kill gain of 1 and 0.5 room, dust drops; with 1 or more room,
        // no dust drops.
        if (killerRoom >= gainAmount) return; // killer had room -> no dust

        dropStrengthDust(victim, wasted);

        // Zero or less room means the killer was maxed before this kill. Otherwise part of the
        // kill filled the remaining room.
        if (killerRoom <= 0) {
            killer.sendMessage(MSG_PREFIX + "§7You are at max strength! §eStrength Dust §7(x"
                    + fmt(wasted) + ") dropped at §c" + victim.getName() + "§7's location.");
        } else {
            killer.sendMessage(MSG_PREFIX + "§7You hit max strength! Gained §a" + fmt(killerRoom)
                    + " §7and §eStrength Dust §7(x" + fmt(wasted)
                    + ") dropped at §c" + victim.getName() + "§7's location.");
        }
        victim.sendMessage(MSG_PREFIX + "§7Your strength dropped as §eStrength Dust §7at your location.");
    }

    private void dropStrengthDustOnNaturalDeath(Player victim, double loss) {
        // The key is read straight from config and defaults to false.
        if (!configManager.getConfig().getBoolean("strength.drop-dust-on-natural-death", false)) return;
        if (loss <= 0) return;
        dropStrengthDust(victim, loss);
        victim.sendMessage("§8[§c☠§8] §7Your lost strength dropped as §eStrength Dust§7.");
    }

    /** Drops floor(amount) Strength Dust items (at least one) — 1 dust item per 1 point of strength. */
    private void dropStrengthDust(Player dead, double amount) {
        // Worked example: 2.7 gives 2 items and 0.4 gives 1. Callers only pass amounts above 0.
        int dustCount = (int) Math.max(1, Math.floor(amount));
        ItemStack dust = itemManager.createStrengthDust(1.0); // 1 strength per dust item
        if (dust == null) {
            plugin.getLogger().warning("[DeathListener] Failed to create strength dust!");
            return;
        }
        Location loc = dead.getLocation();
        for (int i = 0; i < dustCount; i++) {
            // Each drop gets its own clone so no two item entities share a stack.
            loc.getWorld().dropItemNaturally(loc, dust.clone());
        }
        plugin.getLogger().info(
                String.format("[DeathListener] Dropped %d dust at %s's location",
                        dustCount, dead.getName()));
    }

    // Cleanup
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();

        // Discord player left notification — capture strength before save
        plugin.getDiscordManager().sendPlayerLeave(player.getName(), strengthManager.getStrength(player));

        // Force-deactivate Dual Wield so no clone swords linger
        if (dualWieldUltimate != null && dualWieldUltimate.isActive(player)) {
            dualWieldUltimate.forceDeactivate(player);
        }
        strengthManager.savePlayerStrength(player);
        strengthManager.unloadPlayer(player);
        statsManager.savePlayerStats(player);
        statsManager.unloadPlayer(player);
        plugin.getWeaponClassManager().unloadPlayer(player);
        plugin.getCooldownManager().unloadPlayer(player);
    }

    private String fmt(double v) {
        // Whole values print without decimals, for example 4.0 becomes "4", and others keep one,
        // for example 2.5 stays "2.5".
        return v == (int) v ? String.valueOf((int) v) : String.format("%.1f", v);
    }
}
