/*
 * Handles right-clicks and drops involving three custom items that ItemManager recognises.
 * Strength Dust adds its stored amount to the player's strength, limited by both the maximum
 * strength and the remaining crafting cap. The gain is recorded as crafted strength, one dust is
 * used, and any unused amount comes back as a new dust item. When both the Class Catalyst and
 * weapon classes are enabled, the catalyst either assigns a random class and may be consumed, or
 * tags the player with metadata and opens the class selector. The Revive Beacon only prints usage
 * and the eliminated list, and dropping any of these items warns without blocking the drop.
 */
package com.quaderel.listeners;

import com.quaderel.QuadeRelSMP;
import com.quaderel.enums.WeaponClass;
import com.quaderel.gui.ClassSelectorGUI;
import com.quaderel.managers.ConfigManager;
import com.quaderel.managers.ItemManager;
import com.quaderel.managers.StrengthManager;

import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;

/**
 * Handles custom item interactions (Strength Dust, Class Catalyst, Revive Beacon).
 */
public class CustomItemListener implements Listener {
    
    private final QuadeRelSMP plugin;
    private final ItemManager itemManager;
    private final StrengthManager strengthManager;
    private final ConfigManager configManager;
    /**
     * One shared generator serves every random class pick made by this listener.
     */
    private final Random random = new Random();
    
    public CustomItemListener(QuadeRelSMP plugin) {
        this.plugin = plugin;
        this.itemManager = plugin.getItemManager();
        this.strengthManager = plugin.getStrengthManager();
        this.configManager = plugin.getConfigManager();
    }
    
    /**
     * Handle Strength Dust usage - grants strength with crafting cap check.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onStrengthDustUse(PlayerInteractEvent event) {
        // PlayerInteractEvent can fire once per hand; only the main-hand call is handled, so one
        // click uses one item.
        if (event.getHand() != EquipmentSlot.HAND) return;
        
        Player player = event.getPlayer();
        Action action = event.getAction();
        
        if (action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK) return;
        
        ItemStack item = player.getInventory().getItemInMainHand();
        if (!itemManager.isStrengthDust(item)) return;
        
        // Cancelled before the amount and cap checks, so a rejected dust still does not trigger
        // normal right-click behaviour.
        event.setCancelled(true);
        
        double strengthAmount = itemManager.getStrengthDustAmount(item);
        if (strengthAmount <= 0) {
            player.sendMessage("§8[§c⚔§8] §cThis Strength Dust is empty!");
            return;
        }
        
        // Check if player is at max strength
        double currentStrength = strengthManager.getStrength(player);
        double maxCap = configManager.getMaxStrengthCap();
        
        // A player already at or above the maximum cap gains nothing and keeps the dust.
        if (currentStrength >= maxCap) {
            player.sendMessage("§8[§c⚔§8] §cYou are already at maximum strength!");
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
            return;
        }
        
        // Check crafting cap
        double remainingCap = strengthManager.getRemainingCraftingCap(player);
        if (remainingCap <= 0) {
            player.sendMessage("§8[§c⚔§8] §cYou have reached the crafting strength cap!");
            player.sendMessage("§8[§c⚔§8] §7Max craftable strength: §e" + configManager.getCraftingCap());
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
            return;
        }
        
        // Calculate how much we can actually gain
        double maxPossibleGain = Math.min(strengthAmount, maxCap - currentStrength);
        double actualGain = Math.min(maxPossibleGain, remainingCap);
        double overflow = strengthAmount - actualGain;
        
        // Apply the strength
        strengthManager.addStrength(player, actualGain);
        // The crafted total grows by the same amount, so the next use sees a smaller remaining
        // cap.
        strengthManager.addCraftedStrength(player, actualGain);
        
        // Remove the dust item
        if (item.getAmount() > 1) {
            // Exactly one dust is used per click, even from a stack; the last one clears the main
            // hand.
            item.setAmount(item.getAmount() - 1);
        } else {
            player.getInventory().setItemInMainHand(null);
        }
        
        // Give back overflow as new dust
        if (overflow > 0) {
            ItemStack overflowDust = itemManager.createStrengthDust(overflow);
            // firstEmpty returns -1 when no slot is empty, and the overflow dust is then dropped
            // at the player's feet.
            if (player.getInventory().firstEmpty() != -1) {
                player.getInventory().addItem(overflowDust);
                player.sendMessage("§8[§c⚔§8] §7Excess strength returned as dust.");
            } else {
                player.getWorld().dropItemNaturally(player.getLocation(), overflowDust);
                player.sendMessage("§8[§c⚔§8] §7Excess strength dropped on ground.");
            }
        }
        
        // Success message
        player.sendMessage("§8[§c⚔§8] §aAbsorbed §e" + formatStrength(actualGain) + " §astrength!");
        player.sendMessage("§8[§c⚔§8] §7Current Strength: §e" + formatStrength(strengthManager.getStrength(player)));
        
        double newRemaining = strengthManager.getRemainingCraftingCap(player);
        // A remaining value of Double.MAX_VALUE prints neither line; any other positive value is
        // shown and zero or below reports the cap as reached.
        if (newRemaining < Double.MAX_VALUE && newRemaining > 0) {
            player.sendMessage("§8[§c⚔§8] §7Remaining craftable: §e" + formatStrength(newRemaining));
        } else if (newRemaining <= 0) {
            player.sendMessage("§8[§c⚔§8] §6Crafting cap reached!");
        }
        
        // Effects
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1.5f);
        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);
        player.getWorld().spawnParticle(Particle.FLAME, 
            player.getLocation().add(0, 1, 0), 30, 0.5, 0.5, 0.5, 0.05);
    }
    
    /**
     * Handle Class Catalyst usage - randomizes or shows class selector.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onClassCatalystUse(PlayerInteractEvent event) {
        // Same main-hand and right-click filtering as the dust handler, applied to the catalyst.
        if (event.getHand() != EquipmentSlot.HAND) return;
        
        Player player = event.getPlayer();
        Action action = event.getAction();
        
        if (action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK) return;
        
        ItemStack item = player.getInventory().getItemInMainHand();
        if (!itemManager.isClassCatalyst(item)) return;
        
        event.setCancelled(true);
        
        // Both the catalyst and weapon classes must be enabled; either check failing leaves the
        // item unused.
        if (!configManager.isClassCatalystEnabled()) {
            player.sendMessage("§8[§c⚔§8] §cThe Class Catalyst is disabled on this server!");
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
            return;
        }
        
        if (!configManager.isWeaponClassEnabled()) {
            player.sendMessage("§8[§c⚔§8] §cWeapon classes are disabled on this server!");
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
            return;
        }
        
        String mode = configManager.getClassCatalystMode();
        
        // Only the exact string "RANDOM" picks randomly; any other mode value opens the selector.
        if (mode.equals("RANDOM")) {
            handleRandomCatalyst(player, item);
        } else {
            // SELECTOR mode
            handleSelectorCatalyst(player);
        }
    }
    
    private void handleRandomCatalyst(Player player, ItemStack item) {
        // Get all available classes
        WeaponClass[] classes = WeaponClass.values();
        WeaponClass currentClass = plugin.getWeaponClassManager().getPlayerClass(player);
        
        WeaponClass newClass;
        boolean preventSame = configManager.isClassCatalystPreventSameRandom();
        
        // Pick a random class (avoiding current if configured)
        int attempts = 0;
        // At least one pick is made; a repeat of the current class triggers a retry only when
        // prevention is on and more than one class exists, capped at 20 picks, after which the
        // same class can still be kept.
        do {
            newClass = classes[random.nextInt(classes.length)];
            attempts++;
        } while (preventSame && newClass == currentClass && classes.length > 1 && attempts < 20);
        
        // Set the new class
        plugin.getWeaponClassManager().setPlayerClass(player, newClass);
        
        // Dramatic effect
        player.sendMessage("");
        player.sendMessage("§8[§c⚔§8] §b§l✦ CLASS CATALYST ACTIVATED! §b✦");
        player.sendMessage("§8[§c⚔§8] §7The fates have chosen your path...");
        player.sendMessage("§8[§c⚔§8] §aYou are now a §b" + newClass.getDisplayName() + "§a!");
        player.sendMessage("");
        player.sendMessage("§e§lPASSIVE: §7" + newClass.getPassiveDescription());
        player.sendMessage("§6§lULTIMATE: §7" + newClass.getUltimateDescription());
        player.sendMessage("");
        
        // Effects
        player.playSound(player.getLocation(), Sound.ITEM_TOTEM_USE, 1, 1.5f);
        player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1, 1);
        player.getWorld().spawnParticle(Particle.END_ROD, 
            player.getLocation().add(0, 1, 0), 40, 0.5, 0.8, 0.5, 0.1);
        
        // Consume the catalyst
        consumeCatalyst(player, item);
    }
    
    /**
     * Selector mode flags the player with "using_class_catalyst" metadata owned by this plugin
     * before opening the selector; this method never consumes the catalyst.
     */
    private void handleSelectorCatalyst(Player player) {
        // Mark player as using class catalyst
        player.setMetadata("using_class_catalyst", 
            new FixedMetadataValue(plugin, true));
        
        ClassSelectorGUI gui = new ClassSelectorGUI(plugin);
        
        // Use "change mode" if player already has a class
        if (plugin.getWeaponClassManager().hasClass(player)) {
            // Players who already have a class get the selector's change mode, while others get
            // the first-time screen.
            gui.openChangeMode(player);
        } else {
            gui.open(player);
        }
        
        player.playSound(player.getLocation(), Sound.BLOCK_BEACON_ACTIVATE, 0.7f, 1.5f);
    }
    
    private void consumeCatalyst(Player player, ItemStack item) {
        // When consumption is disabled the catalyst stays fully reusable and no message is sent.
        if (!configManager.isClassCatalystConsumed()) {
            return;
        }
        
        if (item.getAmount() > 1) {
            item.setAmount(item.getAmount() - 1);
        } else {
            player.getInventory().setItemInMainHand(null);
        }
        
        player.sendMessage("§8[§c⚔§8] §7Your Class Catalyst was consumed.");
    }
    
    /**
     * Warn when dropping special items.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onDropCustomItem(PlayerDropItemEvent event) {
        // The three checks are independent, and the drop itself is never cancelled, only warned
        // about.
        ItemStack item = event.getItemDrop().getItemStack();
        
        // Check Revive Beacon
        if (itemManager.isReviveBeacon(item)) {
            Player player = event.getPlayer();
            player.sendMessage("§8[§c⚔§8] §eWarning: §7You dropped a §bRevive Beacon§7!");
            // Allow the drop but warn
        }
        
        // Check Class Catalyst
        if (itemManager.isClassCatalyst(item)) {
            event.getPlayer().sendMessage("§8[§c⚔§8] §eWarning: §7You dropped a §bClass Catalyst§7!");
        }
        
        // Check Strength Dust
        if (itemManager.isStrengthDust(item)) {
            double amount = itemManager.getStrengthDustAmount(item);
            // Only dust worth at least 5 strength warns, e.g. 4.5 drops silently.
            if (amount >= 5) {
                event.getPlayer().sendMessage("§8[§c⚔§8] §eWarning: §7You dropped §c" + 
                    formatStrength(amount) + " §7Strength Dust!");
            }
        }
    }
    
    /**
     * Show help when right-clicking with Revive Beacon.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onReviveBeaconInteract(PlayerInteractEvent event) {
        // Registered at NORMAL priority, so it runs before the HIGH-priority handlers above for
        // the same click.
        if (event.getHand() != EquipmentSlot.HAND) return;
        
        Player player = event.getPlayer();
        Action action = event.getAction();
        
        if (action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK) return;
        
        ItemStack item = player.getInventory().getItemInMainHand();
        if (!itemManager.isReviveBeacon(item)) return;
        
        // Skip if right-clicking a block while sneaking
        if (action == Action.RIGHT_CLICK_BLOCK && player.isSneaking()) return;
        
        event.setCancelled(true);
        
        player.sendMessage("");
        player.sendMessage("§8[§b✦§8] §b§lRevive Beacon");
        player.sendMessage("§7To revive an eliminated player:");
        player.sendMessage("§7Type: §f/revive <player name>");
        player.sendMessage("§7while holding this beacon.");
        player.sendMessage("");
        
        // Show eliminated players
        Set<UUID> eliminatedPlayers = plugin.getEliminationManager().getEliminatedPlayers();
        if (!eliminatedPlayers.isEmpty()) {
            player.sendMessage("§7Eliminated players you can revive:");
            for (UUID uuid : eliminatedPlayers) {
                OfflinePlayer offlinePlayer = plugin.getServer().getOfflinePlayer(uuid);
                player.sendMessage("§8 - §c" + offlinePlayer.getName());
            }
        } else {
            player.sendMessage("§7No players are currently eliminated.");
        }
        
        player.sendMessage("");
        player.playSound(player.getLocation(), Sound.BLOCK_BEACON_AMBIENT, 0.5f, 1.5f);
    }
    
    /**
     * Same formatting as the admin listener: 15.0 prints "15", 3.14 prints "3.1".
     */
    private String formatStrength(double value) {
        if (value == (int) value) {
            return String.valueOf((int) value);
        }
        return String.format("%.1f", value);
    }
}
