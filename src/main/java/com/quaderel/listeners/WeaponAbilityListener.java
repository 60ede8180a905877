/*
 * Routes combat, right-click, swap-hand and hotbar events to per-class passive and ultimate
 * handlers. Each path looks up the player's class through the weapon class manager, then gates the
 * effect on config and strength checks. The constructor builds one instance of each handler and
 * gives the sword and crossbow ultimates the combo tracker of their passive, so hits counted by a
 * passive feed the matching ultimate's readiness. Melee damage goes through the class switch in
 * onEntityDamage and arrow damage through handleProjectileDamage. Ultimate requests from either
 * activation mode end in the same handleXUltimate methods, and a separate MONITOR handler applies
 * the shield-disable effect.
 */
package com.quaderel.listeners;

import com.quaderel.QuadeRelSMP;
import com.quaderel.abilities.axe.AxePassive;
import com.quaderel.abilities.axe.ChargedStrikeUltimate;
import com.quaderel.abilities.bow.BowPassive;
import com.quaderel.abilities.crossbow.CrossbowPassive;
import com.quaderel.abilities.crossbow.CrossbowUltimate;
import com.quaderel.abilities.shield.ShieldPassive;
import com.quaderel.abilities.shield.ShieldUltimate;
import com.quaderel.abilities.sword.DualWieldUltimate;
import com.quaderel.abilities.sword.SwordPassive;
import com.quaderel.abilities.trident.RidingWaveUltimate;
import com.quaderel.abilities.trident.TridentPassive;
import com.quaderel.enums.WeaponClass;
import com.quaderel.managers.ConfigManager;
import com.quaderel.managers.CooldownManager;
import com.quaderel.managers.NotificationManager;
import com.quaderel.managers.StrengthManager;
import com.quaderel.managers.WeaponClassManager;

import org.bukkit.Material;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.SpectralArrow;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.projectiles.ProjectileSource;

/**
 * Unified listener for weapon class passive and ultimate activation.
 *
 * Handles:
 *   - Combat events: passives (combo stacks, crits, arrow hits)
 *   - Interact events: right-click ultimate activation (mode: CLICK)
 *   - SwapHand: keybind ultimate activation (mode: KEYBIND)
 *   - Item switch: break axe ultimate on weapon change
 *
 * The axe passive and the shield disable passive are strength-gated via canUsePassive().
 */
public class WeaponAbilityListener implements Listener {

    /**
     * Kept so the notification manager and logger can be fetched from the plugin at each use.
     */
    private final QuadeRelSMP plugin;
    private final WeaponClassManager weaponClassManager;
    private final CooldownManager cooldownManager;
    private final ConfigManager configManager;
    private final StrengthManager strengthManager;

    // Passive handlers
    private final SwordPassive swordPassive;
    /**
     * Sword ultimate; after a swap-hand trigger it is also asked whether it is active, to decide
     * whether the swap must be cancelled.
     */
    private final DualWieldUltimate dualWieldUltimate;
    private final AxePassive axePassive;
    /**
     * Axe ultimate; asked about each axe melee hit before the passive, and cancelled when the
     * player moves to a non-axe hotbar slot.
     */
    private final ChargedStrikeUltimate chargedStrikeUltimate;
    private final BowPassive bowPassive;
    private final CrossbowPassive crossbowPassive;
    /**
     * Fed every crossbow arrow hit instead of being activated by click or keybind.
     */
    private final CrossbowUltimate crossbowUltimate;
    private final TridentPassive tridentPassive;
    private final RidingWaveUltimate ridingWaveUltimate;
    private final ShieldPassive shieldPassive;
    /**
     * While its invincibility is active, all entity damage to a SHIELD-class player is cancelled
     * at the top of onEntityDamage.
     */
    private final ShieldUltimate shieldUltimate;

    public WeaponAbilityListener(QuadeRelSMP plugin) {
        this.plugin = plugin;
        // The managers are read from the plugin once, so the plugin must create them before
        // constructing this listener; a manager swapped in later would not be seen here.
        this.weaponClassManager = plugin.getWeaponClassManager();
        this.cooldownManager = plugin.getCooldownManager();
        this.configManager = plugin.getConfigManager();
        this.strengthManager = plugin.getStrengthManager();

        this.swordPassive = new SwordPassive();
        this.swordPassive.initialize(plugin);
        // Receives the very tracker object the sword passive writes to, so combo hits recorded by
        // the passive are what the ultimate reads.
        this.dualWieldUltimate = new DualWieldUltimate(plugin, swordPassive.getComboTracker());
        // Back-reference so the ultimate can call into the passive itself, not only its tracker.
        this.dualWieldUltimate.setSwordPassive(this.swordPassive);

        this.axePassive = new AxePassive();
        this.axePassive.initialize(plugin);
        // The ultimates are built with the plugin directly and have no separate initialize call,
        // unlike the passives.
        this.chargedStrikeUltimate = new ChargedStrikeUltimate(plugin);

        this.bowPassive = new BowPassive();
        this.bowPassive.initialize(plugin);

        this.crossbowPassive = new CrossbowPassive();
        this.crossbowPassive.initialize(plugin);
        // Shares the crossbow passive's combo tracker, in the same way as the sword pairing.
        this.crossbowUltimate = new CrossbowUltimate(plugin, crossbowPassive.getComboTracker());

        this.tridentPassive = new TridentPassive();
        this.tridentPassive.initialize(plugin);
        this.ridingWaveUltimate = new RidingWaveUltimate(plugin);

        this.shieldPassive = new ShieldPassive();
        this.shieldPassive.initialize(plugin);
        this.shieldUltimate = new ShieldUltimate(plugin);
    }

    // =========================================================================
    //  COMBAT — Passive triggers on hit
    // =========================================================================

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        // Shield invincibility
        if (event.getEntity() instanceof Player victimPlayer) {
            WeaponClass victimClass = weaponClassManager.getPlayerClass(victimPlayer);
            // Checked before the projectile and melee branches and before the weapon-class-enabled
            // flag, so an invincible shield player takes no entity damage at all. Because of the
            // return, no attacker passive runs for that hit either.
            if (victimClass == WeaponClass.SHIELD && shieldUltimate.isInvincible(victimPlayer)) {
                event.setCancelled(true);
                // The ultimate is told about the absorbed hit after the cancel, so it can react to
                // it.
                shieldUltimate.handleDamage(victimPlayer);
                return;
            }
        }

        // Projectile hits
        if (event.getDamager() instanceof Projectile projectile
                && event.getEntity() instanceof LivingEntity target) {
            // A projectile shot by a non-player, such as a skeleton's arrow, still reaches the
            // return below and never falls through to the melee checks.
            ProjectileSource shooter = projectile.getShooter();
            if (shooter instanceof Player attacker) {
                handleProjectileDamage(attacker, projectile, target, event);
            }
            return;
        }

        // Melee hits
        if (!(event.getDamager() instanceof Player attacker)) return;
        if (!(event.getEntity() instanceof LivingEntity target)) return;
        // This toggle is read only after the shield branch, so turning weapon classes off leaves
        // an active shield invincibility in force.
        if (!configManager.isWeaponClassEnabled()) return;

        WeaponClass attackerClass = weaponClassManager.getPlayerClass(attacker);
        // Players with no class assigned keep plain vanilla damage.
        if (attackerClass == null) return;

        // Ignore hits with an empty main hand
        ItemStack weapon = attacker.getInventory().getItemInMainHand();
        // Fists never trigger passives. For SWORD and TRIDENT classes any other held item passes,
        // because only the axe branch checks the item type.
        if (weapon == null || weapon.getType() == Material.AIR) return;

        // BOW, CROSSBOW and SHIELD have no melee passive here; the shield's hit effect comes
        // through onShieldDisable instead.
        switch (attackerClass) {
            case SWORD -> swordPassive.onHit(attacker, target, event);
            case AXE -> handleAxeHit(attacker, target, event, weapon);
            case TRIDENT -> tridentPassive.onHit(attacker, target, event);
            default -> {}
        }
    }

    /**
     * Handles an axe melee hit: if the charged strike handles the hit, the
     * passive is skipped; otherwise the passive applies. Never both at once.
     */
    private void handleAxeHit(Player attacker, LivingEntity target, EntityDamageByEntityEvent event, ItemStack weapon) {
        // Only fires if attacker is holding an axe in main hand
        if (!WeaponClass.AXE.matchesItem(weapon)) return;

        // Charged strike takes priority — skips passive this hit
        if (chargedStrikeUltimate.handleHit(attacker, target, event)) {
            return;
        }

        // Otherwise: standard passive (strength-gated)
        if (strengthManager.canUsePassive(attacker)) {
            // Only the passive is gated on strength at hit time. The charged strike branch above
            // runs whatever canUsePassive says, because arming it already required canUseUltimate
            // in handleAxeUltimate.
            axePassive.onHit(attacker, target, event);
        }
    }

    /**
     * Handles ranged hits (bow/crossbow).
     */
    private void handleProjectileDamage(Player attacker, Projectile projectile,
                                         LivingEntity target, EntityDamageByEntityEvent event) {
        // Projectile hits return before the melee toggle check, so the same global toggle is
        // repeated here.
        if (!configManager.isWeaponClassEnabled()) return;

        WeaponClass shooterClass = weaponClassManager.getPlayerClass(attacker);
        if (shooterClass == null) return;

        // The shooter's class picks the handler, not the launcher, so a BOW-class player's arrow
        // counts the same whichever weapon fired it.
        switch (shooterClass) {
            case BOW -> {
                // Both arrow types count; other projectiles such as snowballs from a BOW-class
                // player are ignored.
                if (projectile instanceof Arrow || projectile instanceof SpectralArrow) {
                    bowPassive.handleArrowHit(attacker, target, event);
                }
            }
            case CROSSBOW -> {
                if (projectile instanceof Arrow || projectile instanceof SpectralArrow) {
                    // The passive runs on every crossbow arrow hit. A player below the ultimate
                    // threshold still gets it; only the ultimate's tracking is skipped.
                    crossbowPassive.handleCrossbowHit(attacker, target, event);
                    // Ultimate hit tracking (strength-gated)
                    if (strengthManager.canUseUltimate(attacker)) {
                        crossbowUltimate.handleHit(attacker, target, event);
                    }
                }
            }
            default -> {}
        }
    }

    // =========================================================================
    //  INTERACT (RIGHT-CLICK) — Ultimate activation (CLICK mode)
    // =========================================================================

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();

        // Only respond to right-click
        Action action = event.getAction();
        // Air and block right-clicks both count, so clicking a block while holding the weapon can
        // also activate.
        if (action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK) return;

        if (!configManager.isWeaponClassEnabled()) return;

        // Only in CLICK activation mode
        String mode = configManager.getUltimateActivationMode();
        // Compared ignoring case, so "click" in config also matches. Any other value, KEYBIND
        // included, leaves right-clicks to vanilla.
        if (!mode.equalsIgnoreCase("CLICK")) return;

        WeaponClass playerClass = weaponClassManager.getPlayerClass(player);
        if (playerClass == null) return;

        // Verify they're holding the correct weapon
        ItemStack mainHand = player.getInventory().getItemInMainHand();
        ItemStack offHand = player.getInventory().getItemInOffHand();
        // Either hand is enough. For example, a SHIELD-class player holding a shield only in the
        // off hand can still activate.
        if (!playerClass.matchesItem(mainHand)
                && !playerClass.matchesItem(offHand)) return;

        // Activate the class ultimate
        switch (playerClass) {
            // Each handler cancels the interact only when its ultimate actually activated, so a
            // refused attempt lets the vanilla right-click action go ahead.
            case SWORD -> handleSwordUltimate(player, event);
            case AXE -> handleAxeUltimate(player, event);
            case TRIDENT -> handleTridentUltimate(player, event);
            case SHIELD -> handleShieldUltimate(player, event);
            // BOW and CROSSBOW ultimates activate automatically on hit
            default -> {}
        }
    }

    // =========================================================================
    //  SWAP HAND — Ultimate activation (KEYBIND mode)
    // =========================================================================

    @EventHandler(priority = EventPriority.HIGH)
    public void onSwapHandItems(PlayerSwapHandItemsEvent event) {
        if (!configManager.isWeaponClassEnabled()) return;

        String mode = configManager.getUltimateActivationMode();
        if (!mode.equalsIgnoreCase("KEYBIND")) return;
        // With this option off, KEYBIND mode ignores swaps entirely and the items swap normally.
        if (!configManager.useSwapHandForKeybind()) return;

        Player player = event.getPlayer();
        WeaponClass playerClass = weaponClassManager.getPlayerClass(player);
        if (playerClass == null) return;

        // Verify they're holding the correct weapon
        ItemStack mainHand = player.getInventory().getItemInMainHand();
        ItemStack offHand = player.getInventory().getItemInOffHand();
        if (!playerClass.matchesItem(mainHand)
                && !playerClass.matchesItem(offHand)) return;

        // Cancel the swap if configured
        if (configManager.cancelDefaultKeybindAction()) {
            // This cancel is decided before the ultimate runs, so when the option is on, even a
            // refused activation suppresses the swap.
            event.setCancelled(true);
        }

        // Trigger the class ultimate directly
        triggerUltimate(player, playerClass);
        // Dual Wield fills the off hand itself; a swap finishing after it would put back the
        // stacks taken before it, losing the copy and doubling the stored off-hand item.
        if (dualWieldUltimate.isActive(player)) event.setCancelled(true);
    }

    /**
     * Triggers the appropriate class ultimate. Called from SwapHand or other triggers.
     * BOW and CROSSBOW ultimates activate automatically on hit, not via this method.
     */
    public void triggerUltimate(Player player, WeaponClass playerClass) {
        // With no default branch, only the six classes named here do anything. BOW and CROSSBOW
        // get just a chat message, since their ultimates fire on hit.
        switch (playerClass) {
            case SWORD -> handleSwordUltimate(player, null);
            case AXE -> handleAxeUltimate(player, null);
            case TRIDENT -> handleTridentUltimate(player, null);
            case SHIELD -> handleShieldUltimate(player, null);
            // BOW and CROSSBOW ultimates activate automatically on hit
            case BOW, CROSSBOW -> player.sendMessage("§8[§c⚔§8] §7This class ultimate activates automatically on hit.");
        }
    }

    // =========================================================================
    //  ULTIMATE ACTIVATION HANDLERS
    // =========================================================================

    private void handleSwordUltimate(Player player, PlayerInteractEvent event) {
        // Check strength requirement first
        if (!strengthManager.canUseUltimate(player)) {
            // Strength is checked before combo readiness, so a weak player sees only the strength
            // message even when the combo is ready.
            plugin.getNotificationManager().send(player, NotificationManager.Notif.SWORD_STRENGTH_REQ,
                "§8[§c⚔§8] §cNeed §e" + configManager.getUltimateMinStrength() + " §cstrength for Dual Wield!");
            return;
        }

        if (!swordPassive.isUltimateReady(player)) {
            int required = configManager.getSwordUltimateCombo();
            // Example: with a required combo of 5 and three hits landed, the player is told "Need
            // a 5-hit combo! Current: 3" and nothing activates.
            int current = swordPassive.getComboCount(player);
            plugin.getNotificationManager().send(player, NotificationManager.Notif.SWORD_COMBO_REQUIRE,
                "§8[§c⚔§8] §cNeed a " + required + "-hit combo! Current: " + current);
            return;
        }

        // activate can still decline by returning false, and then the click is left alone; only a
        // true result cancels it.
        boolean activated = dualWieldUltimate.activate(player);
        if (activated && event != null) {
            event.setCancelled(true);
        }
    }

    private void handleAxeUltimate(Player player, PlayerInteractEvent event) {
        if (!strengthManager.canUseUltimate(player)) {
            plugin.getNotificationManager().send(player, NotificationManager.Notif.AXE_CRIT_REQUIRE,
                "§8[§6⚒§8] §cNeed §e" + configManager.getUltimateMinStrength() + " §cstrength first!");
            return;
        }

        // Check unlock requirement (crits + stun)
        // When disabled: activates immediately
        if (configManager.isAxeUltimateRequireCrits() && !axePassive.isUltimateUnlocked(player)) {
            // Example: with 3 crits required and 1 landed, chat reads "Current crits: 1" and the
            // action bar shows 1/3. Whether the stun has happened is judged inside
            // isUltimateUnlocked.
            int currentCrits = axePassive.getCritCount(player);
            int requiredCrits = configManager.getAxeCritCount();
            plugin.getNotificationManager().send(player, NotificationManager.Notif.AXE_CRIT_REQUIRE,
                "§8[§6⚒§8] §cNeed " + requiredCrits + " crits and a stun first! Current crits: " + currentCrits);
            plugin.getNotificationManager().sendActionBar(player, NotificationManager.Notif.AXE_ACTIONBAR,
                "§6⚒ Crits: §e" + currentCrits + "§7/" + requiredCrits);
            return;
        }

        boolean activated = chargedStrikeUltimate.activate(player);
        if (activated) {
            // The unlock is consumed only after a successful activation, so a declined activate
            // keeps the earned crits for the next try. This runs even when the crit requirement is
            // off.
            axePassive.consumeUltimateUnlock(player);
            if (event != null) event.setCancelled(true);
        }
    }

    private void handleTridentUltimate(Player player, PlayerInteractEvent event) {
        if (!strengthManager.canUseUltimate(player)) {
            plugin.getNotificationManager().send(player, NotificationManager.Notif.TRIDENT_STRENGTH_REQ,
                "§8[§b🔱§8] §cNeed §e" + configManager.getUltimateMinStrength() + " §cstrength!");
            return;
        }

        // Beyond strength, this listener adds no precondition for the trident ultimate; any
        // further limits are applied inside activate.
        boolean activated = ridingWaveUltimate.activate(player);
        if (activated && event != null) {
            event.setCancelled(true);
        }
    }

    private void handleShieldUltimate(Player player, PlayerInteractEvent event) {
        if (!strengthManager.canUseUltimate(player)) {
            plugin.getNotificationManager().send(player, NotificationManager.Notif.SHIELD_STRENGTH_REQ,
                "§8[§9🛡§8] §cNeed §e" + configManager.getUltimateMinStrength() + " §cstrength!");
            return;
        }

        // Once active, the invincibility is enforced by the first branch of onEntityDamage.
        boolean activated = shieldUltimate.activate(player);
        if (activated && event != null) {
            event.setCancelled(true);
        }
    }

    // =========================================================================
    //  SHIELD INTERACTIONS
    // =========================================================================

    /**
     * Handles axe-vs-shield disable mechanic for blocking shield players.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onShieldDisable(EntityDamageByEntityEvent event) {
        // Registered at MONITOR without ignoreCancelled, so it runs after all other priorities and
        // also for hits already cancelled, including those stopped by shield invincibility.
        if (!(event.getEntity() instanceof Player victim)) return;
        // Only direct player melee counts; an axe-class player's projectile has a Projectile as
        // damager and returns here.
        if (!(event.getDamager() instanceof Player attacker)) return;

        WeaponClass victimClass = weaponClassManager.getPlayerClass(victim);
        if (victimClass != WeaponClass.SHIELD) return;
        if (!victim.isBlocking()) return;
        // The attacker's class is not checked, only that their main-hand item matches AXE, so any
        // player swinging an axe can trigger the disable.
        if (!WeaponClass.AXE.matchesItem(attacker.getInventory().getItemInMainHand())) return;

        // Shield disable is a passive hit effect — strength-gate it
        if (!strengthManager.canUsePassive(victim)) return;

        // The strength gate above is applied to the victim, so whether the effect fires depends on
        // the shield player's strength, not the attacker's.
        shieldPassive.onShieldDisabled(victim, attacker);
    }

    // =========================================================================
    //  ITEM SWITCH — Break axe ultimate charge on weapon swap
    // =========================================================================

    @EventHandler
    public void onItemSwitch(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        WeaponClass playerClass = weaponClassManager.getPlayerClass(player);
        // Only AXE-class players can hold a charged strike, so other classes return at once.
        if (playerClass != WeaponClass.AXE) return;

        // Read from the inventory by slot number because the event reports the slot being moved
        // to. Moving between two axe slots keeps the charge; moving to any non-matching item
        // cancels it.
        ItemStack newItem = player.getInventory().getItem(event.getNewSlot());
        if (!playerClass.matchesItem(newItem)) {
            chargedStrikeUltimate.cancel(player);
        }
    }

    // =========================================================================
    //  GETTERS
    // =========================================================================

    public DualWieldUltimate getDualWieldUltimate() { return dualWieldUltimate; }
    /**
     * These return the single handler instances, so other code reaches the same per-player state
     * these events use.
     */
    public SwordPassive getSwordPassive() { return swordPassive; }
    public AxePassive getAxePassive() { return axePassive; }
    public ChargedStrikeUltimate getChargedStrike() { return chargedStrikeUltimate; }
    public BowPassive getBowPassive() { return bowPassive; }
    public CrossbowPassive getCrossbowPassive() { return crossbowPassive; }
    public CrossbowUltimate getCrossbowUltimate() { return crossbowUltimate; }
    public TridentPassive getTridentPassive() { return tridentPassive; }
    public RidingWaveUltimate getRidingWaveUltimate() { return ridingWaveUltimate; }
    public ShieldPassive getShieldPassive() { return shieldPassive; }
    public ShieldUltimate getShieldUltimate() { return shieldUltimate; }

    /**
     * Propagates reloaded config values into the ability handlers.
     */
    public void reload() {
        // Handlers are reloaded in place rather than rebuilt, so the shared combo tracker links
        // made in the constructor stay intact.
        swordPassive.reload();
        dualWieldUltimate.reload();
        axePassive.reload();
        bowPassive.reload();
        crossbowPassive.reload();
        crossbowUltimate.reload();
        tridentPassive.reload();
        ridingWaveUltimate.reload();
        shieldPassive.reload();
        shieldUltimate.reload();
        plugin.getLogger().info("[Abilities] Reloaded config values into ability handlers");
    }
}
