/*
 * Keeps per-player sets of disabled notification keys and checks them before every chat,
 * action-bar and title message it sends. A repeating scheduler task, started by the constructor,
 * runs every half second. On each run it redraws, for every online player, an action-bar line and
 * a boss bar built from the player's weapon class, cooldowns and passive counters. The toggle
 * methods write the disabled sets, and isEnabled reads them. Turning the boss bar off removes the
 * player's bar at once, so activeBossBars stays in step with the toggles. The bar colour comes
 * from matching words in the same ultimate-status text the HUD shows, and shutdown cancels the
 * task and hides every bar while reload only restarts the task.
 */
package com.quaderel.managers;

import com.quaderel.QuadeRelSMP;
import com.quaderel.enums.WeaponClass;
import com.quaderel.listeners.WeaponAbilityListener;
import com.quaderel.utils.MessageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Central notification manager — handles ALL player-facing notifications.
 *
 * Features:
 * - Actionbar cooldown display (periodic task for non-combat feedback)
 * - Boss-bar HUD display showing class, passive, and ultimate info
 * - Per-player toggle for any individual notification or category
 * - Chat message suppression when notification type is disabled
 * - Category-based bulk toggling
 *
 * Usage:
 *   notificationManager.send(player, Notif.AXE_STUN_ATTACKER, message);
 *   notificationManager.sendActionBar(player, Notif.HUD_ACTIONBAR, text);
 *   notificationManager.sendTitle(player, Notif.SHIELD_INVINC_START, title, subtitle, fadeIn, stay, fadeOut);
 *   notificationManager.updateBossBar(player);
 */
public class NotificationManager {

    /**
     * Used at call time to reach the config, ability listener and strength manager, so those
     * lookups reflect whatever the plugin holds at the moment of each HUD update.
     */
    private final QuadeRelSMP plugin;
    /**
     * Taken from the plugin once, in the constructor, so the plugin must create its cooldown
     * manager before this one.
     */
    private final CooldownManager cooldownManager;
    private final WeaponClassManager weaponClassManager;

    // ══════════════════════════════════════════════════════════════════════════
    // NOTIFICATION TYPES
    // ══════════════════════════════════════════════════════════════════════════

    /**
     * Every toggleable notification type.
     * key = toggle key, category = grouping for bulk toggles.
     */
    public enum Notif {
        // ── HUD (persistent) ─────────────────────────────────────────────────
        HUD_ACTIONBAR("hud.actionbar", Category.DISPLAY, "Actionbar HUD (passive + ult cooldown)"),
        HUD_BOSSBAR("hud.bossbar", Category.DISPLAY, "Bossbar HUD (class + cooldown bar)"),

        // ── Axe Berserker ──────────────────────────────────────────────────
        AXE_STUN_ATTACKER("axe.stun.attacker", Category.AXE, "Stun confirmation (your screen)"),
        AXE_STUN_VICTIM("axe.stun.victim", Category.AXE, "Stun notification (victim's screen)"),
        AXE_CHARGE_START("axe.charge.start", Category.AXE, "Charge start message"),
        AXE_CHARGE_COMPLETE("axe.charge.complete", Category.AXE, "Charge complete message"),
        AXE_STRIKE_ATTACKER("axe.strike.attacker", Category.AXE, "Devastating strike result (your screen)"),
        AXE_STRIKE_VICTIM("axe.strike.victim", Category.AXE, "Devastating strike (victim's screen)"),
        AXE_COOLDOWN("axe.cooldown", Category.AXE, "Cooldown message"),
        AXE_CRIT_REQUIRE("axe.crit.require", Category.AXE, "Crit requirement not met message"),
        AXE_ACTIONBAR("axe.actionbar", Category.AXE, "Axe crit / charge actionbar"),

        // ── Bow Ranger ─────────────────────────────────────────────────────
        BOW_PASSIVE_ATTACKER("bow.passive.attacker", Category.BOW, "Double damage arrow (your screen)"),
        BOW_PASSIVE_VICTIM("bow.passive.victim", Category.BOW, "Double damage arrow (victim's screen)"),
        BOW_BEAM_ATTACKER("bow.beam.attacker", Category.BOW, "Bow Beam fired (your screen)"),
        BOW_BEAM_VICTIM("bow.beam.victim", Category.BOW, "Bow Beam hit (victim's screen)"),
        BOW_COOLDOWN("bow.cooldown", Category.BOW, "Bow Beam cooldown message"),
        BOW_STRENGTH_REQ("bow.strength.require", Category.BOW, "Strength requirement not met message"),
        BOW_ACTIONBAR("bow.actionbar", Category.BOW, "Bow hit counter actionbar"),

        // ── Crossbow Specialist ─────────────────────────────────────────────
        CROSSBOW_PIERCE_ATTACKER("crossbow.pierce.attacker", Category.CROSSBOW, "Piercing shot (your screen)"),
        CROSSBOW_PIERCE_VICTIM("crossbow.pierce.victim", Category.CROSSBOW, "Piercing shot (victim's screen)"),
        CROSSBOW_PULL_ATTACKER("crossbow.pull.attacker", Category.CROSSBOW, "Pull trigger (your screen)"),
        CROSSBOW_PULL_VICTIM("crossbow.pull.victim", Category.CROSSBOW, "Pull trigger (victim's screen)"),
        CROSSBOW_ACTIONBAR("crossbow.actionbar", Category.CROSSBOW, "Crossbow hit counter actionbar"),

        // ── Trident Stormbringer ────────────────────────────────────────────
        TRIDENT_LIGHTNING_ATTACKER("trident.lightning.attacker", Category.TRIDENT, "Lightning crit (your screen)"),
        TRIDENT_LIGHTNING_VICTIM("trident.lightning.victim", Category.TRIDENT, "Lightning crit (victim's screen)"),
        TRIDENT_WAVE_ATTACKER("trident.wave.attacker", Category.TRIDENT, "Riding the Wave (your screen)"),
        TRIDENT_WAVE_VICTIM("trident.wave.victim", Category.TRIDENT, "Wave push (victim's screen)"),
        TRIDENT_STRENGTH_REQ("trident.strength.require", Category.TRIDENT, "Strength requirement not met message"),
        TRIDENT_ACTIONBAR("trident.actionbar", Category.TRIDENT, "Trident lightning cooldown actionbar"),

        // ── Sword Master ────────────────────────────────────────────────────
        SWORD_COMBO_REQUIRE("sword.combo.require", Category.SWORD, "Combo requirement not met message"),
        SWORD_ULTIMATE_START("sword.ultimate.start", Category.SWORD, "Dual Wield activated message"),
        SWORD_ULTIMATE_END("sword.ultimate.end", Category.SWORD, "Dual Wield ended message"),
        SWORD_STRENGTH_REQ("sword.strength.require", Category.SWORD, "Strength requirement not met message"),
        SWORD_ACTIONBAR("sword.actionbar", Category.SWORD, "Sword combo actionbar"),

        // ── Shield Guardian ─────────────────────────────────────────────────
        SHIELD_INVINC_START("shield.invinc.start", Category.SHIELD, "Invincibility activated message"),
        SHIELD_INVINC_END("shield.invinc.end", Category.SHIELD, "Invincibility ended message"),
        SHIELD_PASSIVE("shield.passive", Category.SHIELD, "Shield break resistance message"),
        SHIELD_STRENGTH_REQ("shield.strength.require", Category.SHIELD, "Strength requirement not met message"),
        SHIELD_ACTIONBAR("shield.actionbar", Category.SHIELD, "Shield invincibility actionbar"),

        // ── Strength System ─────────────────────────────────────────────────
        STRENGTH_GAIN("strength.gain", Category.STRENGTH, "Strength gained message"),
        STRENGTH_LOSS("strength.loss", Category.STRENGTH, "Strength lost message"),
        STRENGTH_CAP("strength.cap", Category.STRENGTH, "At max cap message"),

        // ── Elimination ─────────────────────────────────────────────────────
        ELIMINATION_SELF("elimination.self", Category.ELIMINATION, "Eliminated message (your screen)"),
        ELIMINATION_BROADCAST("elimination.broadcast", Category.ELIMINATION, "Elimination broadcast to all players"),

        // ── Revive ──────────────────────────────────────────────────────────
        REVIVE_SELF("revive.self", Category.REVIVE, "Revived message (your screen)"),
        REVIVE_BROADCAST("revive.broadcast", Category.REVIVE, "Revive broadcast to all players"),

        // ── Combat / Kills ─────────────────────────────────────────────────
        KILLSTREAK("combat.killstreak", Category.COMBAT, "Killstreak announcements");

        /**
         * This string, not the constant, is what gets stored in a player's disabled set, so two
         * constants given the same key would switch on and off together.
         */
        public final String key;
        public final Category category;
        public final String description;

        Notif(String key, Category category, String description) {
            this.key = key;
            this.category = category;
            this.description = description;
        }

        // Find notif by key
        public static Notif fromKey(String key) {
            // The match ignores case, so "AXE.CHARGE.START" finds AXE_CHARGE_START; an unknown key
            // returns null and callers must check for it.
            for (Notif n : values()) {
                if (n.key.equalsIgnoreCase(key))
                    return n;
            }
            return null;
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // CATEGORIES
    // ══════════════════════════════════════════════════════════════════════════

    public enum Category {
        /**
         * The display names carry § colour codes and are written straight into getStatusString
         * output.
         */
        DISPLAY("display", "§bHUD Display"),
        AXE("axe", "§6Axe Berserker"),
        BOW("bow", "§aBow Ranger"),
        CROSSBOW("crossbow", "§5Crossbow Specialist"),
        TRIDENT("trident", "§bTrident Stormbringer"),
        SWORD("sword", "§cSword Master"),
        SHIELD("shield", "§fShield Guardian"),
        STRENGTH("strength", "§eStrength System"),
        ELIMINATION("elimination", "§4Elimination"),
        REVIVE("revive", "§aRevive"),
        COMBAT("combat", "§6Combat");

        public final String key, displayName;

        Category(String key, String displayName) {
            this.key = key;
            this.displayName = displayName;
        }

        /**
         * The lookup ignores case like Notif.fromKey and gives null for an unknown key.
         */
        public static Category fromKey(String key) {
            for (Category c : values()) {
                if (c.key.equalsIgnoreCase(key))
                    return c;
            }
            return null;
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // STATE
    // ══════════════════════════════════════════════════════════════════════════

    /** Per-player disabled notifications. Absent = all enabled. */
    private final Map<UUID, Set<String>> disabledNotifs = new ConcurrentHashMap<>();

    /** Active boss bars for players with HUD_BOSSBAR enabled. */
    private final Map<UUID, BossBar> activeBossBars = new ConcurrentHashMap<>();

    /** Update task. */
    private BukkitTask updateTask;

    /** HUD update interval in ticks (20 = 1 second). */
    private static final int DEFAULT_UPDATE_TICKS = 10; // 0.5s

    // ══════════════════════════════════════════════════════════════════════════
    // CONSTRUCTOR
    // ══════════════════════════════════════════════════════════════════════════

    public NotificationManager(QuadeRelSMP plugin) {
        this.plugin = plugin;
        this.cooldownManager = plugin.getCooldownManager();
        this.weaponClassManager = plugin.getWeaponClassManager();
        // The timer's first run is 20 ticks away, and the fields above are already assigned by the
        // time the task can touch them.
        startUpdateTask();
    }

    // ══════════════════════════════════════════════════════════════════════════
    // TOGGLE API
    // ══════════════════════════════════════════════════════════════════════════

    /**
     * Toggle a specific notification on/off for a player.
     *
     * @return true if the notification is now ENABLED (enabled after toggle)
     */
    public boolean toggle(Player player, Notif notif) {
        // Creates a concurrent set the first time a player toggles anything; the set is kept after
        // the player quits, so their choices last for the life of this manager.
        Set<String> disabled = disabledNotifs.computeIfAbsent(
                player.getUniqueId(), k -> ConcurrentHashMap.newKeySet());

        // A key in the set means disabled, so removing it switches the notification back on.
        if (disabled.contains(notif.key)) {
            disabled.remove(notif.key);
            return true; // now enabled
        } else {
            disabled.add(notif.key);
            // Only switching the boss bar off acts at once; switching it back on waits for the
            // next task run, where updateBossBar creates a fresh bar.
            if (notif == Notif.HUD_BOSSBAR) {
                removeBossBar(player); // remove right away
            }
            return false; // now disabled
        }
    }

    /**
     * Toggle all notifications in a category.
     * If any are enabled → disable all. If all disabled → enable all.
     *
     * @return true if now ALL enabled (meaning they were disabled before)
     */
    public boolean toggleCategory(Player player, Category category) {
        List<Notif> inCat = getNotifsInCategory(category);
        // A single enabled entry counts as on: in a three-entry category with one on, all three
        // get disabled and the method returns false; with all three off, all become enabled and it
        // returns true.
        boolean anyOn = inCat.stream().anyMatch(n -> isEnabled(player, n));

        for (Notif n : inCat) {
            Set<String> disabled = disabledNotifs.computeIfAbsent(
                    player.getUniqueId(), k -> ConcurrentHashMap.newKeySet());
            if (anyOn)
                disabled.add(n.key);
            else
                disabled.remove(n.key);

            // The bar is removed only when the category is being switched off, which matters just
            // for DISPLAY, the one category holding HUD_BOSSBAR.
            if (n == Notif.HUD_BOSSBAR && anyOn) {
                removeBossBar(player);
            }
        }
        return !anyOn; // now ALL enabled
    }

    /**
     * Toggle ALL notifications on or off.
     *
     * @return true if now ALL enabled (meaning they were disabled before)
     */
    public boolean toggleAll(Player player) {
        // Uses the same rule as toggleCategory, applied across every Notif constant: any enabled
        // entry means everything is switched off.
        boolean anyOn = Arrays.stream(Notif.values()).anyMatch(n -> isEnabled(player, n));
        Set<String> disabled = disabledNotifs.computeIfAbsent(
                player.getUniqueId(), k -> ConcurrentHashMap.newKeySet());

        if (anyOn) {
            for (Notif n : Notif.values())
                disabled.add(n.key);
            // HUD_BOSSBAR is among the keys just added, so the visible bar is taken down now
            // instead of at the next update.
            removeBossBar(player);
        } else {
            // Clearing the whole set gives the same result as having no entry at all: every
            // notification is enabled.
            disabled.clear();
        }
        return !anyOn;
    }

    /** True if this notification is enabled for the player. */
    public boolean isEnabled(Player player, Notif notif) {
        // Notifications are on by default, so a player who never toggled has no entry and every
        // type counts as enabled.
        Set<String> disabled = disabledNotifs.get(player.getUniqueId());
        return disabled == null || !disabled.contains(notif.key);
    }

    public boolean isChatEnabled(Player player) {
        return true;
    }

    // ══════════════════════════════════════════════════════════════════════════
    // NOTIFICATION SENDING
    // ══════════════════════════════════════════════════════════════════════════

    /**
     * Send a chat message — suppressed if notification is disabled.
     */
    public void send(Player player, Notif notif, String message) {
        // Suppression is silent, so the caller cannot tell whether the message was shown.
        if (!isEnabled(player, notif))
            return;
        player.sendMessage(message);
    }

    /** Send a chat message to every online player who has this notification enabled. */
    public void broadcast(Notif notif, String message) {
        // Each player's own setting is checked through send, so one broadcast can reach some
        // players and skip others.
        for (Player player : Bukkit.getOnlinePlayers()) send(player, notif, message);
    }

    public void sendActionBar(Player player, Notif notif, String message) {
        if (!isEnabled(player, notif))
            return;
        // Converts legacy § colour codes into chat components, because the action-bar channel
        // takes components rather than a plain string.
        player.spigot().sendMessage(
                net.md_5.bungee.api.ChatMessageType.ACTION_BAR,
                net.md_5.bungee.api.chat.TextComponent.fromLegacyText(message));
    }

    public void sendTitle(Player player, Notif notif, String title, String subtitle,
            int fadeIn, int stay, int fadeOut) {
        if (!isEnabled(player, notif))
            return;
        // fadeIn, stay and fadeOut are in server ticks, at 20 ticks per second.
        player.sendTitle(title, subtitle, fadeIn, stay, fadeOut);
    }

    // ══════════════════════════════════════════════════════════════════════════
    // HUD ACTIONBAR (cooldown display)
    // ══════════════════════════════════════════════════════════════════════════

    /** Send cooldown actionbar for a player (called by updateTask). */
    public void sendCooldownActionbar(Player player) {
        // Only HUD_ACTIONBAR is checked here. Because the update task calls this every half
        // second, an action-bar line sent through sendActionBar is replaced by the HUD line at the
        // next run.
        if (!isEnabled(player, Notif.HUD_ACTIONBAR))
            return;

        WeaponClass wc = weaponClassManager.getPlayerClass(player);
        // A player without a class still gets a line, so the action bar never shows stale class
        // data.
        if (wc == null) {
            player.spigot().sendMessage(
                    net.md_5.bungee.api.ChatMessageType.ACTION_BAR,
                    net.md_5.bungee.api.chat.TextComponent.fromLegacyText("§8No class selected"));
            return;
        }

        String message = buildHudActionbar(player, wc);
        player.spigot().sendMessage(
                net.md_5.bungee.api.ChatMessageType.ACTION_BAR,
                net.md_5.bungee.api.chat.TextComponent.fromLegacyText(message));
    }

    private String buildHudActionbar(Player player, WeaponClass wc) {
        StringBuilder sb = new StringBuilder();
        // The result reads like "icon Passive: 2/5 crits | Ult: Ready", with the class colour code
        // applied to the icon.
        sb.append(wc.getColorCode()).append(wc.getIcon()).append(" ");
        sb.append("§7Passive: §f").append(getPassiveInfo(player, wc));
        sb.append(" §8| §7Ult: ").append(getUltimateStatus(player, wc));
        return sb.toString();
    }

    public void updateBossBar(Player player) {
        // A disabled bar is removed on every run, which also clears a bar that was left behind
        // when the toggle changed elsewhere.
        if (!isEnabled(player, Notif.HUD_BOSSBAR)) {
            removeBossBar(player);
            return;
        }

        WeaponClass wc = weaponClassManager.getPlayerClass(player);
        // Without a class, no bar is made, and one that already exists is taken off screen rather
        // than left with the old class, status and progress.
        if (wc == null) {
            removeBossBar(player);
            return;
        }

        // Creates the bar at most once per player while it stays in the map, and the player is
        // added as viewer only at creation. After removeBossBar or a quit, the next update builds
        // a new bar.
        BossBar bar = activeBossBars.computeIfAbsent(player.getUniqueId(), k -> {
            BossBar b = Bukkit.createBossBar("", BarColor.YELLOW, BarStyle.SOLID);
            b.addPlayer(player);
            return b;
        });

        String passiveInfo = getPassiveInfo(player, wc);
        String ultInfo = getUltimateStatus(player, wc);

        // The title has the same passive and ultimate parts as the action bar, plus the class
        // display name.
        String title = wc.getColorCode() + wc.getIcon() + " " + wc.getDisplayName();
        title += " §8| §7Passive: " + passiveInfo;
        title += " §8| §7Ult: " + ultInfo;
        bar.setTitle(title);

        double progress = getBossBarProgress(player, wc);
        // BossBar.setProgress rejects values outside 0 to 1. If a remaining cooldown of 30 is set
        // against a total of 20, the formula gives 1 - 1.5 = -0.5, and the clamp turns that into
        // 0.
        bar.setProgress(Math.max(0.0, Math.min(1.0, progress)));

        // The colour is worked out from a second call to getUltimateStatus, so it follows the same
        // status text that the title shows.
        BarColor color = getBossBarColor(player, wc);
        bar.setColor(color);

        // Shows the bar on every run, even if something hid it between updates.
        bar.setVisible(true);
    }

    private String getPassiveInfo(Player player, WeaponClass wc) {
        WeaponAbilityListener abilities = plugin.getWeaponAbilityListener();
        // Without the ability listener no counters can be read, so a dash stands in for the
        // passive.
        if (abilities == null)
            return "§7-";

        // This switch expression has no default, so it must name every WeaponClass constant, and
        // adding a class means adding a case here.
        return switch (wc) {
            case AXE -> {
                // A charge in progress or ready takes priority over the crit count, and unlocking
                // the ultimate also replaces the count.
                if (abilities.getChargedStrike().isCharging(player))
                    yield hudChargingText();
                if (abilities.getChargedStrike().isChargeReady(player))
                    yield hudChargedText();
                if (abilities.getAxePassive().isUltimateUnlocked(player))
                    yield "§aUlt Unlocked";
                int crits = abilities.getAxePassive().getCritCount(player);
                int required = plugin.getConfigManager().getAxeCritCount();
                yield "§e" + crits + "§7/" + required + " crits";
            }
            case BOW -> {
                int hits = abilities.getBowPassive().getHitCount(player);
                // Counts down to the next multiple of the interval. With an interval of 5 and 7
                // hits: 5 - (7 % 5) = 3. At exactly 10 hits it shows 5, not 0, because the
                // remainder resets. Each interval must be positive, since % by zero throws.
                int toPassive = abilities.getBowPassive().getPassiveInterval() -
                        (hits % abilities.getBowPassive().getPassiveInterval());
                int toUlt = abilities.getBowPassive().getUltimateInterval() -
                        (hits % abilities.getBowPassive().getUltimateInterval());
                yield "§e" + hits + " hits §7| §a" + toPassive + " to 2x §7| §6" + toUlt + " to 3x";
            }
            case SWORD -> {
                int combo = abilities.getSwordPassive().getComboCount(player);
                int required = plugin.getConfigManager().getSwordUltimateCombo();
                yield "§e" + combo + "§7/" + required + " combo";
            }
            case TRIDENT -> {
                // Reads the lightning cooldown from the plugin's cooldown manager under its own
                // key, separate from the trident ultimate's cooldown.
                int cd = plugin.getCooldownManager().getRemainingCooldown(player,
                        "trident_lightning");
                yield cd > 0 ? "§cLightning: " + cd + "s" : "§aLightning: Ready";
            }
            case CROSSBOW -> {
                int hits = abilities.getCrossbowPassive().getHitCount(player);
                int required = abilities.getCrossbowPassive().getUltimateInterval();
                // With an interval of 4 and 6 hits: 4 - (6 % 4) = 2 hits to the 4x shot.
                int toUlt = required - (hits % required);
                yield "§e" + hits + " hits §7| §6" + toUlt + " to 4x";
            }
            // Invincibility wins over the resistance buff, and Ready is shown only when neither is
            // active.
            case SHIELD -> abilities.getShieldUltimate().isInvincible(player) ? "§bInvincible"
                    : (abilities.getShieldPassive().hasResistanceBuff(player)) ? "§aFortified" : "§7Ready";
        };
    }

    private String getUltimateStatus(Player player, WeaponClass wc) {
        WeaponAbilityListener abilities = plugin.getWeaponAbilityListener();
        // Without the ability listener the ultimate is always shown as locked.
        if (abilities == null)
            return hudLockedText();

        return switch (wc) {
            // The status is checked in a fixed order: charging, charged, cooldown, strength lock,
            // crit requirement, then ready. The first match wins, so a player on cooldown with too
            // little strength sees the cooldown.
            case AXE -> {
                if (abilities.getChargedStrike().isCharging(player))
                    yield hudChargingText();
                if (abilities.getChargedStrike().isChargeReady(player))
                    yield hudChargedText();
                int cd = cooldownManager.getRemainingCooldown(player, "axe_ultimate");
                if (cd > 0)
                    yield hudCooldownText(cd);
                if (!plugin.getStrengthManager().canUseUltimate(player))
                    yield hudLockedText();
                // The crit gate applies only when the config requires crits; otherwise a player
                // past the cooldown and strength checks is Ready.
                if (plugin.getConfigManager().isAxeUltimateRequireCrits() &&
                        !abilities.getAxePassive().isUltimateUnlocked(player))
                    yield hudInProgressText();
                yield hudReadyText();
            }
            case BOW -> {
                int cd = cooldownManager.getRemainingCooldown(player, "bow_ultimate");
                // The cooldown check comes before the strength check, so a cooldown shows even
                // when the ultimate is locked.
                if (cd > 0)
                    yield hudCooldownText(cd);
                int hits = abilities.getBowPassive().getHitCount(player);
                int required = abilities.getBowPassive().getUltimateInterval();
                int toUlt = required - (hits % required);
                if (!plugin.getStrengthManager().canUseUltimate(player))
                    yield hudLockedText();
                // A value of 1 means the very next hit reaches the interval. With an interval of
                // 10 and 9 hits, toUlt is 10 - 9 = 1, so Next Hit is shown; at 0 hits it shows In
                // Progress (0/10).
                if (toUlt == 1)
                    yield hudNextHitText();
                yield hudInProgressText() + " §8(" + hits + "/" + required + ")";
            }
            case SWORD -> {
                int cd = cooldownManager.getRemainingCooldown(player, "sword_ultimate");
                if (cd > 0)
                    yield hudCooldownText(cd);
                if (!plugin.getStrengthManager().canUseUltimate(player))
                    yield hudLockedText();
                // Combo readiness is asked of the sword passive itself rather than compared with
                // the configured combo count.
                if (!abilities.getSwordPassive().isUltimateReady(player))
                    yield hudInProgressText();
                yield hudReadyText();
            }
            case TRIDENT -> {
                int cd = cooldownManager.getRemainingCooldown(player, "trident_ultimate");
                if (cd > 0)
                    yield hudCooldownText(cd);
                if (!plugin.getStrengthManager().canUseUltimate(player))
                    yield hudLockedText();
                yield hudReadyText();
            }
            case CROSSBOW -> {
                // The crossbow branch checks no cooldown and no strength lock, so only the hit
                // count decides its status.
                int hits = abilities.getCrossbowPassive().getHitCount(player);
                int required = abilities.getCrossbowPassive().getUltimateInterval();
                int toUlt = required - (hits % required);
                if (toUlt == 1)
                    yield hudNextHitText();
                yield hudInProgressText() + " §8(" + hits + "/" + required + ")";
            }
            case SHIELD -> {
                int cd = cooldownManager.getRemainingCooldown(player, "shield_ultimate");
                if (cd > 0)
                    yield hudCooldownText(cd);
                if (!plugin.getStrengthManager().canUseUltimate(player))
                    yield hudLockedText();
                yield hudReadyText();
            }
            // Covers any WeaponClass constant without its own case here.
            default -> hudLockedText();
        };
    }

    private void startUpdateTask() {
        // Cancelling first keeps a reload from leaving two timers running and updating the HUD
        // twice as often.
        if (updateTask != null) {
            updateTask.cancel();
        }

        // runTaskTimer runs on the main server thread: first after 20 ticks, then every 10 ticks.
        updateTask = new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    // Each player is wrapped separately, so an exception for one player does not
                    // stop the HUD updates for the others.
                    try {
                        sendCooldownActionbar(player);
                        updateBossBar(player);
                    } catch (Exception e) {
                        // Only the exception message is logged, without a stack trace.
                        plugin.getLogger().warning("[NotificationManager] Error for " + player.getName() + ": " + e.getMessage());
                    }
                }
            }
        }.runTaskTimer(plugin, 20L, DEFAULT_UPDATE_TICKS);
    }

    public void removeBossBar(Player player) {
        // The entry is taken out of the map first, so the next updateBossBar builds a new bar
        // rather than reusing this detached one.
        BossBar bar = activeBossBars.remove(player.getUniqueId());
        if (bar != null) {
            bar.removePlayer(player);
            bar.setVisible(false);
        }
    }

    public void onPlayerQuit(Player player) {
        // Only the bar is dropped; the player's disabled notifications stay in memory.
        removeBossBar(player);
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Shutdown / Reload
    // ══════════════════════════════════════════════════════════════════════════

    public void shutdown() {
        // Cancelling the timer and setting it to null lets a later startUpdateTask begin without
        // cancelling a dead task.
        if (updateTask != null) {
            updateTask.cancel();
            updateTask = null;
        }
        activeBossBars.values().forEach(b -> {
            b.setVisible(false);
            // removeAll detaches every viewer of each bar, not just the owning player.
            b.removeAll();
        });
        activeBossBars.clear();
    }

    public void reload() {
        // Only the timer restarts: toggles and existing bars are left as they are. HUD status
        // texts are read from the config on every update anyway.
        startUpdateTask();
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Query helpers
    // ══════════════════════════════════════════════════════════════════════════

    public List<Notif> getNotifsInCategory(Category category) {
        // Returns the notifications in enum declaration order, which is the order the status
        // listing prints them.
        List<Notif> list = new ArrayList<>();
        for (Notif n : Notif.values())
            if (n.category == category)
                list.add(n);
        return list;
    }

    /** Returns a formatted status string showing all notifications and their on/off state. */
    public String getStatusString(Player player) {
        StringBuilder sb = new StringBuilder();
        sb.append("§8━━━━━━━━━━━━━━━━━━━━━━━━━\n");
        sb.append("§c§l⚔ Notification Status\n");
        sb.append("§8━━━━━━━━━━━━━━━━━━━━━━━━━\n");

        for (Category cat : Category.values()) {
            List<Notif> notifs = getNotifsInCategory(cat);
            // A category with no notifications gets no heading in the listing.
            if (notifs.isEmpty())
                continue;

            long enabledCount = notifs.stream().filter(n -> isEnabled(player, n)).count();
            // With 5 notifications and 3 enabled the heading shows "3/5"; 5 shows ALL ON and 0
            // shows ALL OFF.
            String catStatus = enabledCount == notifs.size() ? "§aALL ON"
                    : enabledCount == 0 ? "§cALL OFF"
                            : "§e" + enabledCount + "/" + notifs.size();

            sb.append(cat.displayName).append(" §8(").append(catStatus).append("§8)\n");

            for (Notif n : notifs) {
                String state = isEnabled(player, n) ? "§a✔" : "§c✘";
                sb.append("  ").append(state).append(" §7").append(n.key)
                        .append(" §8- ").append(n.description).append("\n");
            }
        }
        sb.append("§8━━━━━━━━━━━━━━━━━━━━━━━━━");
        return sb.toString();
    }

    private String hudText(String path, String def) {
        // The config value is read on every call and its & codes are turned into colour codes; def
        // is used when the path is absent.
        return MessageUtils.colorize(plugin.getConfigManager().getConfig().getString(path, def));
    }

    private String hudCooldownText(int seconds) {
        // {time} is replaced before colorizing, so with the default text, 12 seconds renders as
        // red "12s".
        String raw = plugin.getConfigManager().getConfig().getString("hud.status-text.cooldown", "&c{time}s");
        return MessageUtils.colorize(raw.replace("{time}", String.valueOf(seconds)));
    }

    private String hudReadyText() {
        return hudText("hud.status-text.ready", "&aReady");
    }

    private String hudInProgressText() {
        return hudText("hud.status-text.in-progress", "&eIn Progress");
    }

    private String hudChargingText() {
        return hudText("hud.status-text.charging", "&6Charging...");
    }

    private String hudChargedText() {
        return hudText("hud.status-text.charged", "&aCharged");
    }

    private String hudLockedText() {
        return hudText("hud.status-text.locked", "&cLocked");
    }

    private String hudNextHitText() {
        return hudText("hud.status-text.next-hit", "&eNext Hit");
    }

    /** Get progress for boss bar (0.0 to 1.0). */
    private double getBossBarProgress(Player player, WeaponClass wc) {
        // Without the ability listener the bar is shown full.
        WeaponAbilityListener abilities = plugin.getWeaponAbilityListener();
        if (abilities == null)
            return 1.0;

        return switch (wc) {
            case AXE -> {
                if (abilities.getChargedStrike().isCharging(player)) {
                    // Charging: show progress
                    int remaining = abilities.getChargedStrike().getChargeSecondsRemaining(player);
                    int total = abilities.getChargedStrike().getChargeDurationSeconds();
                    // Fills as the charge runs. With a total of 5 and 2 seconds remaining: 1 - 2/5
                    // = 0.6. Math.max keeps a zero total from dividing by zero.
                    yield 1.0 - (double) remaining / Math.max(1, total);
                }
                if (abilities.getChargedStrike().isChargeReady(player))
                    yield 1.0;
                int cd = cooldownManager.getRemainingCooldown(player, "axe_ultimate");
                if (cd > 0) {
                    int total = cooldownManager.getUltimateCooldownDuration(WeaponClass.AXE);
                    // Cooldown progress grows as time passes. With a total of 60 and 45 seconds
                    // left: 1 - 45/60 = 0.25.
                    yield 1.0 - (double) cd / Math.max(1, total);
                }
                // Not ready: show crit progress
                int required = plugin.getConfigManager().getAxeCritCount();
                int crits = abilities.getAxePassive().getCritCount(player);
                // Crits beyond the requirement are capped at a full bar, so 7 crits against 5
                // required gives 1.0.
                yield Math.min(1.0, (double) crits / Math.max(1, required));
            }
            case BOW -> {
                // Cooldown progress or hit counter progress
                int cd = cooldownManager.getRemainingCooldown(player, "bow_ultimate");
                if (cd > 0) {
                    int total = cooldownManager.getUltimateCooldownDuration(WeaponClass.BOW);
                    yield 1.0 - (double) cd / Math.max(1, total);
                }
                // Hit counter progress
                int hits = abilities.getBowPassive().getHitCount(player);
                int req = abilities.getBowPassive().getUltimateInterval();
                // The remainder restarts at each interval. With an interval of 10, 13 hits gives
                // 0.3 and 20 hits gives 0. The Math.max guard covers only the divisor, so the
                // interval must still be positive for the % step.
                yield (double) (hits % req) / Math.max(1, req);
            }
            case SWORD -> {
                // Combo progress or cooldown
                int cd = cooldownManager.getRemainingCooldown(player, "sword_ultimate");
                if (cd > 0) {
                    int total = cooldownManager.getUltimateCooldownDuration(WeaponClass.SWORD);
                    yield 1.0 - (double) cd / Math.max(1, total);
                }
                int combo = abilities.getSwordPassive().getComboCount(player);
                int req = plugin.getConfigManager().getSwordUltimateCombo();
                // Like the axe crits, a combo above the requirement is capped at a full bar.
                yield Math.min(1.0, (double) combo / Math.max(1, req));
            }
            case TRIDENT -> {
                // Cooldown or ready
                int cd = cooldownManager.getRemainingCooldown(player, "trident_ultimate");
                if (cd > 0) {
                    int total = cooldownManager.getUltimateCooldownDuration(WeaponClass.TRIDENT);
                    yield 1.0 - (double) cd / Math.max(1, total);
                }
                // Outside cooldown the trident has no counter, so the bar is full.
                yield 1.0;
            }
            case CROSSBOW -> {
                // Hit counter progress
                int hits = abilities.getCrossbowPassive().getHitCount(player);
                int req = abilities.getCrossbowPassive().getUltimateInterval();
                // Uses the same remainder rule as the bow: with an interval of 4, 6 hits gives 2/4
                // = 0.5.
                yield (double) (hits % req) / Math.max(1, req);
            }
            case SHIELD -> {
                // Cooldown progress, else full
                int cd = cooldownManager.getRemainingCooldown(player, "shield_ultimate");
                if (cd > 0) {
                    int total = cooldownManager.getUltimateCooldownDuration(WeaponClass.SHIELD);
                    yield 1.0 - (double) cd / Math.max(1, total);
                }
                // The shield has no counter either, so outside cooldown the bar is full.
                yield 1.0;
            }
            default -> 1.0;
        };
    }

    /** Get boss bar color based on ultimate status. */
    private BarColor getBossBarColor(Player player, WeaponClass wc) {
        // Colour follows words in the status text, so it depends on the configured status texts
        // keeping these English words.
        String status = getUltimateStatus(player, wc);
        // Charged is tested before the others so a charged axe is green. The tests run in order,
        // which is why In Progress, which contains an s, is caught before the last test.
        if (status.contains("Charged"))
            return BarColor.GREEN;
        if (status.contains("Ready"))
            return BarColor.GREEN;
        if (status.contains("Charging"))
            return BarColor.YELLOW;
        if (status.contains("In Progress"))
            return BarColor.BLUE;
        if (status.contains("Locked"))
            return BarColor.RED;
        // Next Hit contains none of the words above and no s, so with default texts it falls
        // through to WHITE.
        if (status.contains("s")) // cooldown
            return BarColor.RED;
        return BarColor.WHITE;
    }
}
