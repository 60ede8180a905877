/*
 * Handles clicks, drags and closes for the plugin's custom menus, which are the inventories whose
 * holder is a GUIHolder. Each click is cancelled, so items never move, and is then routed to a
 * handler chosen by the holder's menu type string. A "using_class_catalyst" metadata flag on the
 * player turns class picks into a free, instant path that uses up the catalyst item; the flag is
 * cleared on use or when a class menu closes. Paid class changes go through a confirmation menu:
 * the pending action is stored per player UUID, then taken out again on confirm, cancel or close.
 * Strength is checked once more before it is deducted.
 */
package com.quaderel.listeners;

import com.quaderel.QuadeRelSMP;
import com.quaderel.enums.WeaponClass;
import com.quaderel.gui.GUIHolder;
import com.quaderel.gui.HelpGUI;
import com.quaderel.managers.ConfigManager;
import com.quaderel.managers.RecipeManager;
import com.quaderel.managers.WeaponClassManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The only per-player state kept here is the pending-confirmation map. Which menu is open is known
 * only from the GUIHolder type string, so a menu type the switch doesn't list still has its clicks
 * cancelled, but nothing else happens.
 */
public class GUIListener implements Listener {

    private final QuadeRelSMP plugin;
    private final WeaponClassManager weaponClassManager;
    private final ConfigManager configManager;
    private final RecipeManager recipeManager;
    /**
     * Holds at most one pending action per player, because a second showConfirmation for the same
     * UUID replaces the first. Entries leave on a confirm click, a cancel click or closing the
     * confirmation menu.
     */
    private final Map<UUID, ConfirmationData> pendingConfirmations = new HashMap<>();

    /**
     * Managers are fetched once here, so the plugin must have built them before this listener is
     * created. Strength and item managers are instead fetched from the plugin on each use.
     */
    public GUIListener(QuadeRelSMP plugin) {
        this.plugin = plugin;
        this.weaponClassManager = plugin.getWeaponClassManager();
        this.configManager = plugin.getConfigManager();
        this.recipeManager = plugin.getRecipeManager();
    }

    /**
     * Only player clicks in an open view whose top inventory has a GUIHolder are handled. Because
     * getInventory() returns that top inventory, clicks in the player's own inventory below a
     * custom menu are cancelled too.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (!(event.getInventory().getHolder() instanceof GUIHolder holder)) return;

        // Cancelling before the empty-slot check means clicks on empty slots of a custom menu
        // can't place items either.
        event.setCancelled(true);

        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) return;

        String guiType = holder.getGuiType();
        // Raw slots count the menu first from 0, then the player inventory after it, so slot
        // numbers smaller than the menu size always refer to the menu itself.
        int slot = event.getRawSlot();

        // A type with no matching case falls through, leaving the click cancelled and nothing else
        // done.
        switch (guiType) {
            case "class_selector"   -> handleClassSelectorClick(player, slot);
            case "class_change"     -> handleClassChangeClick(player, slot);
            case "recipe_viewer"    -> handleRecipeViewerClick(player, clicked, slot);
            case "recipe_detail"    -> handleRecipeDetailClick(player, slot);
            case "confirmation"     -> handleConfirmationClick(player, slot);
            case "help_menu"        -> handleHelpMenuClick(player, slot);
            case "help_strength", "help_classes", "help_elimination",
                 "help_revive", "help_withdraw", "help_commands" -> handleHelpSubMenuClick(player, slot);
            case "strength_stats"   -> handleStrengthStatsClick(player, slot);
        }
    }

    private void handleClassSelectorClick(Player player, int slot) {
        // Read before any closeInventory call, because closing a class menu runs onInventoryClose,
        // which removes this flag; this local is what decides catalyst handling afterwards.
        boolean usingCatalyst = player.hasMetadata("using_class_catalyst");

        // ── Slot 31: random ──────────────────────────────────────────────
        if (slot == 31) {
            // Without a catalyst, a player who already has a class can't pick again, random or
            // not.
            if (weaponClassManager.hasClass(player) && !usingCatalyst) {
                player.closeInventory();
                player.sendMessage("§8[§c⚔§8] §cYou already have a class!");
                return;
            }

            // For a player without a class this may be null, and then the reroll condition below
            // never matches.
            WeaponClass currentClass = weaponClassManager.getPlayerClass(player);
            WeaponClass[] classes    = WeaponClass.values();
            Random random            = new Random();
            WeaponClass randomClass;
            int attempts = 0;
            // Picks at least once. It rerolls only on the catalyst path when the roll equals the
            // current class, and stops after 20 tries. With n classes each roll repeats the
            // current one with chance 1/n, so after 20 misses the current class can still be
            // assigned.
            do {
                randomClass = classes[random.nextInt(classes.length)];
                attempts++;
            } while (usingCatalyst && randomClass == currentClass && classes.length > 1 && attempts < 20);

            // The class is set before the menu closes. The catalyst is consumed after the close,
            // which has already cleared the flag, so consumeCatalystFromHand relies on the hand
            // item rather than on the flag.
            weaponClassManager.setPlayerClass(player, randomClass);
            player.closeInventory();

            if (usingCatalyst) consumeCatalystFromHand(player);

            player.sendMessage("");
            player.sendMessage("§8[§c⚔§8] §a§lRANDOM CLASS ASSIGNED!");
            player.sendMessage("§8[§c⚔§8] §7You are now a §b" + randomClass.getDisplayName() + "§7!");
            player.sendMessage("");
            player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
            return;
        }

        // Clicks on slots that aren't class buttons, such as filler, return quietly before any
        // class check or message.
        WeaponClass selected = getClassFromSlot(slot);
        if (selected == null) return;

        // The same guard as for the random button, placed after the slot lookup so that decoration
        // clicks produce no "already have a class" message.
        if (weaponClassManager.hasClass(player) && !usingCatalyst) {
            player.closeInventory();
            player.sendMessage("§8[§c⚔§8] §cYou already have a class!");
            return;
        }

        weaponClassManager.setPlayerClass(player, selected);
        player.closeInventory();

        if (usingCatalyst) consumeCatalystFromHand(player);

        player.sendMessage("");
        player.sendMessage("§8[§c⚔§8] §a§lCLASS SELECTED!");
        player.sendMessage("§8[§c⚔§8] §7You are now a §b" + selected.getDisplayName() + "§7!");
        player.sendMessage("");
        player.sendMessage("§7" + selected.getDescription());
        player.sendMessage("");
        player.sendMessage("§e§lPASSIVE: §7" + selected.getPassiveDescription());
        player.sendMessage("§6§lULTIMATE: §7" + selected.getUltimateDescription());
        player.sendMessage("");
        player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
    }

    /**
     * Catalyst uses skip the strength cost and confirmation screen entirely.
     * Normal players see a confirmation GUI showing the cost before committing.
     */
    private void handleClassChangeClick(Player player, int slot) {
        // Captured now for the same reason as in the selector: closing a class menu clears the
        // flag.
        boolean usingCatalyst = player.hasMetadata("using_class_catalyst");

        // Slot 49 cancels with a message. Slot 4 returns early with no sound or message.
        if (slot == 49) {
            player.closeInventory();
            player.sendMessage("§8[§c⚔§8] §7Class change cancelled.");
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 0.8f);
            return;
        }
        if (slot == 4) return;

        WeaponClass selected = getClassFromSlot(slot);
        if (selected == null) return;

        // Picking the class already held is refused, but the menu stays open so another class can
        // be chosen.
        WeaponClass current = weaponClassManager.getPlayerClass(player);
        if (current == selected) {
            player.sendMessage("§8[§c⚔§8] §cYou already have this class!");
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
            return;
        }

        // ── Catalyst path: instant, no cost, no confirmation ─────────────
        if (usingCatalyst) {
            // The class is applied directly. Nothing is stored in pendingConfirmations and no
            // strength is checked or removed.
            weaponClassManager.setPlayerClass(player, selected);
            player.closeInventory();

            consumeCatalystFromHand(player);

            player.sendMessage("");
            player.sendMessage("§8[§c⚔§8] §b§l✦ CLASS CATALYST CONSUMED! §b✦");
            player.sendMessage("§8[§c⚔§8] §7You are now a §b" + selected.getDisplayName() + "§7!");
            player.sendMessage("");
            player.sendMessage("§e§lPASSIVE: §7" + selected.getPassiveDescription());
            player.sendMessage("§6§lULTIMATE: §7" + selected.getUltimateDescription());
            player.sendMessage("");
            player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
            // Forty END_ROD particles, one block above the player's feet, spread 0.5/0.8/0.5
            // blocks with speed 0.1.
            player.getWorld().spawnParticle(
                Particle.END_ROD,
                player.getLocation().add(0, 1, 0),
                40, 0.5, 0.8, 0.5, 0.1
            );
            return;
        }

        // ── Normal path: confirmation + strength cost ─────────────────────
        boolean canBypass = player.hasPermission("ussmp.class.bypass-cost") ||
                            player.hasPermission("ussmp.admin.bypass.cost");
        // Holding either of the two permissions makes the cost 0; otherwise it is the configured
        // class-change cost.
        double cost = canBypass ? 0.0 : configManager.getClassChangeCost();

        if (!canBypass) {
            // This early check shows the shortfall without opening the confirmation menu. For
            // example, a cost of 10 with 7.5 strength prints "Need 10, have 7.5".
            // executeConfirmation checks again, since strength can change while the menu is open.
            double currentStrength = plugin.getStrengthManager().getStrength(player);
            if (currentStrength < cost) {
                player.sendMessage("§8[§c⚔§8] §cNot enough strength! Need §e" + fmt(cost) +
                                   "§c, have §e" + fmt(currentStrength) + "§c.");
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
                return;
            }
        }

        // Nothing changes yet; the class and cost are only stored, and the confirmation menu is
        // shown.
        showConfirmation(player, "class_change", selected, cost);
    }

    // ── Catalyst consumption ──────────────────────────────────────────────

    private void consumeCatalystFromHand(Player player) {
        // Always remove the metadata flag first, regardless of config
        if (player.hasMetadata("using_class_catalyst")) {
            // The flag is dropped even when the config keeps the item, so one catalyst activation
            // covers only one class pick.
            player.removeMetadata("using_class_catalyst", plugin);
        }

        // Respect the config: if setting is false, do not consume the item
        if (!configManager.isClassCatalystConsumed()) return;

        // Only the main-hand item is checked. If the player has switched away from the catalyst,
        // nothing is taken, but the flag is still cleared. A stack of 3 becomes 2, while a single
        // item empties the hand slot.
        ItemStack hand = player.getInventory().getItemInMainHand();
        if (plugin.getItemManager().isClassCatalyst(hand)) {
            if (hand.getAmount() > 1) {
                hand.setAmount(hand.getAmount() - 1);
            } else {
                player.getInventory().setItemInMainHand(null);
            }
            player.sendMessage("§8[§c⚔§8] §7Your Class Catalyst was consumed.");
        }
    }

    /**
     * Shared by the selector and change menus, so both menus must put their class buttons in these
     * slots. Every other slot maps to null.
     */
    private WeaponClass getClassFromSlot(int slot) {
        return switch (slot) {
            case 10 -> WeaponClass.SWORD;
            case 12 -> WeaponClass.AXE;
            case 14 -> WeaponClass.BOW;
            case 16 -> WeaponClass.TRIDENT;
            case 28 -> WeaponClass.CROSSBOW;
            case 34 -> WeaponClass.SHIELD;
            default -> null;
        };
    }

    /**
     * The pending action is stored before the menu opens, so it is already there when the confirm
     * click arrives.
     */
    private void showConfirmation(Player player, String action, Object data, double cost) {
        pendingConfirmations.put(player.getUniqueId(), new ConfirmationData(action, data, cost));

        Inventory confirm = plugin.getServer().createInventory(
            new GUIHolder("confirmation"), 27, "§8Confirm Action"
        );

        ItemStack filler = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta fm = filler.getItemMeta();
        if (fm != null) { fm.setDisplayName(" "); filler.setItemMeta(fm); }
        // All 27 slots get filler first, and slots 4, 11 and 15 are then overwritten with the info
        // paper and the two buttons.
        for (int i = 0; i < 27; i++) confirm.setItem(i, filler);

        ItemStack info = new ItemStack(Material.PAPER);
        ItemMeta im = info.getItemMeta();
        if (im != null) {
            // Only WeaponClass data gets a name and lore; for any other data the paper keeps its
            // default look.
            if (data instanceof WeaponClass wc) {
                im.setDisplayName("§eChange class to: §b" + wc.getDisplayName());
                // Any cost of 0, whether from a bypass permission or a configured cost of 0, shows
                // the FREE line.
                im.setLore(List.of(
                    cost == 0
                        ? "§aCost: §lFREE (bypassed)"
                        : "§7Cost: §c" + fmt(cost) + " Strength",
                    "",
                    "§7Your Strength: §e" + fmt(plugin.getStrengthManager().getStrength(player))
                ));
            }
            info.setItemMeta(im);
        }
        confirm.setItem(4, info);

        ItemStack confirmBtn = new ItemStack(Material.LIME_WOOL);
        ItemMeta cm = confirmBtn.getItemMeta();
        if (cm != null) {
            cm.setDisplayName("§a§lCONFIRM");
            cm.setLore(List.of("§7Click to confirm"));
            confirmBtn.setItemMeta(cm);
        }
        confirm.setItem(11, confirmBtn);

        ItemStack cancelBtn = new ItemStack(Material.RED_WOOL);
        ItemMeta canm = cancelBtn.getItemMeta();
        if (canm != null) {
            canm.setDisplayName("§c§lCANCEL");
            canm.setLore(List.of("§7Click to cancel"));
            cancelBtn.setItemMeta(canm);
        }
        confirm.setItem(15, cancelBtn);

        player.openInventory(confirm);
    }

    private void handleConfirmationClick(Player player, int slot) {
        UUID id = player.getUniqueId();
        // A confirmation click with no stored entry closes the menu with an error instead of
        // acting.
        ConfirmationData data = pendingConfirmations.get(id);
        if (data == null) { player.closeInventory(); player.sendMessage("§8[§c⚔§8] §cSomething went wrong. Try again."); return; }

        // The entry is copied into a local and removed before closing, so the close handler finds
        // nothing left and executeConfirmation still has the data. Clicks on other slots keep the
        // menu open and only play a soft click.
        if (slot == 11) {
            pendingConfirmations.remove(id);
            player.closeInventory();
            executeConfirmation(player, data);
        } else if (slot == 15) {
            pendingConfirmations.remove(id);
            player.closeInventory();
            player.sendMessage("§8[§c⚔§8] §7Cancelled.");
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 0.8f);
        } else {
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1f);
        }
    }

    private void executeConfirmation(Player player, ConfirmationData data) {
        // Only class changes are carried out; any other action was already removed from the map
        // and is dropped with no message.
        if (!data.action.equals("class_change")) return;
        if (!(data.data instanceof WeaponClass newClass)) return;

        // Permissions are checked again here, so a player who gained bypass since the menu opened
        // pays nothing. A non-bypass player pays the cost stored when the menu opened, not a fresh
        // config value.
        boolean canBypass = player.hasPermission("ussmp.class.bypass-cost") ||
                            player.hasPermission("ussmp.admin.bypass.cost");

        if (canBypass) {
            weaponClassManager.setPlayerClass(player, newClass);
            sendClassChangedMessage(player, newClass, 0, true);
            return;
        }

        double cost = data.cost;
        double currentStrength = plugin.getStrengthManager().getStrength(player);
        // Strength may have dropped since the menu opened; in that case nothing is deducted and
        // the class stays as it was.
        if (currentStrength < cost) {
            player.sendMessage("§8[§c⚔§8] §cNo longer enough strength!");
            player.sendMessage("§8[§c⚔§8] §7Need §e" + fmt(cost) + "§7, have §e" + fmt(currentStrength) + "§7.");
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
            return;
        }

        // Strength is removed before the class is set, so the message below reads the balance
        // after the deduction.
        plugin.getStrengthManager().removeStrength(player, cost);
        weaponClassManager.setPlayerClass(player, newClass);
        sendClassChangedMessage(player, newClass, cost, false);

        // One console line per paid class change, with the enum name and the raw cost.
        plugin.getLogger().info("[ClassChange] " + player.getName() +
            " → " + newClass.name() + " (cost: " + cost + ")");
    }

    /**
     * The strength shown is read after removal, so it is the new balance. Bypassed changes print
     * no strength lines.
     */
    private void sendClassChangedMessage(Player player, WeaponClass newClass, double cost, boolean bypassed) {
        player.sendMessage("");
        player.sendMessage("§8[§c⚔§8] §a§lCLASS CHANGED!");
        player.sendMessage("§8[§c⚔§8] §7You are now a §b" + newClass.getDisplayName() + "§7!");
        if (bypassed) {
            player.sendMessage("§8[§c⚔§8] §7Cost: §a§lBYPASSED");
        } else {
            player.sendMessage("§8[§c⚔§8] §7Cost: §c-" + fmt(cost) + " Strength");
            player.sendMessage("§8[§c⚔§8] §7New Strength: §e" +
                fmt(plugin.getStrengthManager().getStrength(player)));
        }
        player.sendMessage("");
        player.sendMessage("§e§lPASSIVE: §7" + newClass.getPassiveDescription());
        player.sendMessage("§6§lULTIMATE: §7" + newClass.getUltimateDescription());
        player.sendMessage("");
        player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
    }

    private void handleRecipeViewerClick(Player player, ItemStack clicked, int slot) {
        // Slots 45 and 53 only give a click sound, slot 49 closes the menu, and the glass pane
        // types are treated as decoration.
        if (slot == 45 || slot == 53) { player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f); return; }
        if (slot == 49) { player.closeInventory(); return; }
        if (clicked.getType() == Material.GRAY_STAINED_GLASS_PANE ||
            clicked.getType() == Material.BLACK_STAINED_GLASS_PANE ||
            clicked.getType() == Material.LIGHT_GRAY_STAINED_GLASS_PANE) return;

        String recipeId = getRecipeIdFromSlot(slot);
        if (recipeId != null) {
            openRecipeDetail(player, recipeId);
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1.2f);
        }
    }

    /**
     * The full recipe list is rebuilt and sorted on every click, first by getRecipeCategory and
     * then alphabetically by id; this order must match the viewer's layout. The 21 slots are three
     * rows of seven, so slot 19 gives index 7, the eighth recipe. Recipes past the 21st can't be
     * reached.
     */
    private String getRecipeIdFromSlot(int slot) {
        Map<String, RecipeManager.RecipeInfo> allRecipes = recipeManager.getAllRecipeInfo();
        int[] recipeSlots = {10,11,12,13,14,15,16, 19,20,21,22,23,24,25, 28,29,30,31,32,33,34};
        int index = -1;
        for (int i = 0; i < recipeSlots.length; i++) { if (recipeSlots[i] == slot) { index = i; break; } }
        if (index == -1) return null;
        List<String> sorted = new ArrayList<>(allRecipes.keySet());
        sorted.sort((a, b) -> {
            int ca = getRecipeCategory(a), cb = getRecipeCategory(b);
            return ca != cb ? Integer.compare(ca, cb) : a.compareTo(b);
        });
        return index < sorted.size() ? sorted.get(index) : null;
    }

    /**
     * The first match wins, in the order of these checks. For example "reinforced-mithril-x" is
     * category 0, "netherite-alpha-sword" is 2, and an id that matches nothing is 6.
     */
    public static int getRecipeCategory(String id) {
        if (id.contains("reinforced")) return 0;
        if (id.contains("mithril")) return 1;
        if (id.contains("netherite-alpha")) return 2;
        if (id.contains("siphon") || id.contains("claymore") || id.contains("dagger")) return 3;
        if (id.contains("catalyst")) return 4;
        if (id.contains("beacon") || id.contains("dust")) return 5;
        return 6;
    }

    /**
     * Unknown ids only send a chat message; the current menu stays open.
     */
    private void openRecipeDetail(Player player, String recipeId) {
        RecipeManager.RecipeInfo info = recipeManager.getRecipeInfo(recipeId);
        if (info == null) { player.sendMessage("§8[§c⚔§8] §cRecipe not found!"); return; }

        Inventory detail = plugin.getServer().createInventory(
            new GUIHolder("recipe_detail"), 45, "§8Recipe: " + info.getName());

        ItemStack filler = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta fm = filler.getItemMeta();
        if (fm != null) { fm.setDisplayName(" "); filler.setItemMeta(fm); }
        for (int i = 0; i < 45; i++) detail.setItem(i, filler);

        // The pattern's rows are split on "|" and their characters are placed one after another
        // into the nine grid slots in row-major order, ignoring row boundaries. "AB|C" fills slots
        // 10, 11 and 12, and characters after the ninth are dropped.
        String[] rows = info.getPattern().split("\\|");
        int[] craftSlots = {10,11,12, 19,20,21, 28,29,30};
        Map<Character, ItemStack> ingMap = getIngredientMapAsItems(recipeId);
        int ci = 0;
        for (String row : rows) for (char c : row.toCharArray()) {
            if (ci >= craftSlots.length) break;
            // Spaces, and characters with no resolved ingredient, leave the grid slot empty.
            if (c == ' ') { detail.setItem(craftSlots[ci], null); }
            else { ItemStack ing = ingMap.get(c); detail.setItem(craftSlots[ci], ing != null ? ing.clone() : null); }
            ci++;
        }

        ItemStack arrow = new ItemStack(Material.ARROW);
        ItemMeta am = arrow.getItemMeta();
        if (am != null) { am.setDisplayName("§a→ Result"); arrow.setItemMeta(am); }
        detail.setItem(23, arrow);
        // The result sits right of the arrow, clear of both the grid and the label slots.
        detail.setItem(24, info.getResult());

        // Labels fill slots 14 to 16, jump to 32 when the counter reaches 17, then fill 32 to 34
        // and stop at 35. At most six ingredient names are shown.
        int infoSlot = 14;
        for (String ingredient : info.getIngredients()) {
            if (infoSlot == 17) infoSlot = 32;
            if (infoSlot > 34) break;
            ItemStack ii = new ItemStack(Material.PAPER);
            ItemMeta iim = ii.getItemMeta();
            if (iim != null) { iim.setDisplayName("§e" + ingredient); iim.setLore(List.of("§7Crafting ingredient")); ii.setItemMeta(iim); }
            detail.setItem(infoSlot++, ii);
        }

        ItemStack back = new ItemStack(Material.BARRIER);
        ItemMeta bm = back.getItemMeta();
        if (bm != null) { bm.setDisplayName("§c← Back to Recipes"); back.setItemMeta(bm); }
        // Slot 40 must match the back handling in handleRecipeDetailClick.
        detail.setItem(40, back);

        player.openInventory(detail);
    }

    /**
     * "strength-dust" reads its ingredients from its own config source. Each entry's key is taken
     * by its first character. A value is first looked up as a custom item after lowercasing and
     * turning "-" into "_", then as a Material from the uppercased raw value, so "diamond" becomes
     * DIAMOND. Values that resolve to neither are logged and left out, which leaves their grid
     * slots empty.
     */
    private Map<Character, ItemStack> getIngredientMapAsItems(String recipeId) {
        Map<Character, ItemStack> map = new HashMap<>();
        Map<String, String> ingredientsConfig = recipeId.equals("strength-dust")
                ? configManager.getStrengthDustRecipeIngredients()
                : configManager.getRecipeIngredients(recipeId);

        for (Map.Entry<String, String> entry : ingredientsConfig.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) continue;
            char key = entry.getKey().charAt(0);
            String value = entry.getValue().trim();

            String normalized = value.toLowerCase().replace("-", "_");
            ItemStack customItem = recipeManager.getCustomIngredientItem(normalized);
            if (customItem != null) { map.put(key, customItem.clone()); continue; }

            try {
                Material material = Material.valueOf(value.toUpperCase());
                ItemStack ing = new ItemStack(material);
                ItemMeta meta = ing.getItemMeta();
                if (meta != null) {
                    meta.setDisplayName("§f" + formatMaterial(material));
                    meta.setLore(List.of("§7Crafting ingredient"));
                    ing.setItemMeta(meta);
                }
                map.put(key, ing);
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("[GUIListener] Unknown ingredient '" + value +
                    "' in recipe '" + recipeId + "' — slot skipped");
            }
        }
        return map;
    }

    /**
     * Title-cases each underscore-separated word, e.g. NETHERITE_INGOT becomes "Netherite Ingot".
     */
    private String formatMaterial(Material m) {
        StringBuilder sb = new StringBuilder();
        for (String w : m.name().toLowerCase().replace("_", " ").split(" "))
            if (!w.isEmpty()) sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1)).append(' ');
        return sb.toString().trim();
    }

    private void handleRecipeDetailClick(Player player, int slot) {
        // Slot 40 runs the recipes command as the player; any other slot only plays a soft click.
        if (slot == 40) { plugin.getServer().dispatchCommand(player, "recipes"); player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f); return; }
        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1f);
    }

    private void handleHelpMenuClick(Player player, int slot) {
        // A new HelpGUI is built on each click. Slot 49 returns after its own sound, while every
        // other slot, including unlisted ones, ends with the higher-pitched click.
        HelpGUI helpGUI = new HelpGUI(plugin);
        switch (slot) {
            case 19 -> helpGUI.openStrengthHelp(player);
            case 20 -> helpGUI.openClassesHelp(player);
            case 21 -> { player.closeInventory(); player.performCommand("recipes"); }
            case 22 -> helpGUI.openEliminationHelp(player);
            case 23 -> helpGUI.openReviveHelp(player);
            case 24 -> helpGUI.openWithdrawHelp(player);
            case 25 -> helpGUI.openCommandsHelp(player);
            case 49 -> { player.closeInventory(); player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f); return; }
        }
        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1.2f);
    }

    private void handleHelpSubMenuClick(Player player, int slot) {
        // Every help submenu shares slot 40 as the way back to the main help menu.
        if (slot == 40) { new HelpGUI(plugin).open(player); player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f); return; }
        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1f);
    }

    private void handleStrengthStatsClick(Player player, int slot) {
        switch (slot) {
            // Slots 12 and 14 do nothing, not even a sound, when their feature is disabled. Slot
            // 22 only prints chat help and keeps the menu open.
            case 12 -> { if (configManager.isWeaponClassEnabled()) { player.closeInventory(); player.performCommand("class"); player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1.2f); } }
            case 14 -> { if (configManager.isRecipesEnabled()) { player.closeInventory(); player.performCommand("recipes"); player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1.2f); } }
            case 22 -> { player.sendMessage(""); player.sendMessage("§8[§6⚡§8] §e§lWithdraw Help"); player.sendMessage("§7Use §f/withdraw <amount> §7to convert strength."); player.sendMessage(""); player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1.5f); }
            case 30 -> { player.closeInventory(); player.performCommand("strength top"); player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1.2f); }
            case 40 -> { player.closeInventory(); player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f); }
            default -> player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.3f, 1f);
        }
    }

    /**
     * Drags can cover several slots at once, so the whole drag is cancelled whenever the top
     * inventory is a custom menu.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (event.getInventory().getHolder() instanceof GUIHolder) event.setCancelled(true);
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        if (!(event.getInventory().getHolder() instanceof GUIHolder holder)) return;

        // An abandoned confirmation leaves no entry behind. After a confirm or cancel click, the
        // entry is already gone.
        if (holder.getGuiType().equals("confirmation")) {
            pendingConfirmations.remove(player.getUniqueId());
        }

        // Clear a leftover catalyst flag when a class GUI closes so it doesn't linger
        if (holder.getGuiType().equals("class_selector") ||
            holder.getGuiType().equals("class_change")) {
            // Closing a class menu without choosing a class also ends the catalyst activation; the
            // item itself isn't touched.
            if (player.hasMetadata("using_class_catalyst")) {
                player.removeMetadata("using_class_catalyst", plugin);
            }
        }
    }

    /**
     * Whole values print without decimals and others with one decimal in the default locale: 10.0
     * prints "10" and 2.46 prints "2.5".
     */
    private String fmt(double v) { return v == (int) v ? String.valueOf((int) v) : String.format("%.1f", v); }

    /**
     * A fixed snapshot of one pending action. The action string selects the handling in
     * executeConfirmation, the data is type-checked there, and the cost is the amount fixed when
     * the menu opened.
     */
    private static class ConfirmationData {
        final String action;
        final Object data;
        final double cost;
        ConfirmationData(String action, Object data, double cost) {
            this.action = action;
            this.data   = data;
            this.cost   = cost;
        }
    }
}
