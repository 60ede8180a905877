package com.quaderel.items.legendary;

import com.quaderel.QuadeRelSMP;
import com.quaderel.utils.PDCUtils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Base class for all Legendary items.
 * Provides common functionality for item creation, cooldowns, and ability execution.
 */
public abstract class LegendaryItem {

    protected final QuadeRelSMP plugin;
    protected final String itemId;
    protected final String displayName;
    protected final Material material;
    protected final String abilityName;
    protected final int cooldownSeconds;

    /**
     * These key names are the same for every legendary item. The static isLegendary and
     * getLegendaryId rebuild them from the same strings, so renaming one means renaming both.
     */
    protected final NamespacedKey legendaryKey;
    protected final NamespacedKey itemIdKey;
    protected final NamespacedKey customItemKey;

    /**
     * cooldownSeconds is both shown in the lore and passed to the cooldown manager. itemId feeds
     * the PDC tag, the cooldown key and the attribute key names.
     */
    public LegendaryItem(QuadeRelSMP plugin, String itemId, String displayName,
                        Material material, String abilityName, int cooldownSeconds) {
        this.plugin = plugin;
        this.itemId = itemId;
        this.displayName = displayName;
        this.material = material;
        this.abilityName = abilityName;
        this.cooldownSeconds = cooldownSeconds;

        this.legendaryKey = new NamespacedKey(plugin, "legendary_item");
        this.itemIdKey = new NamespacedKey(plugin, "item_id");
        this.customItemKey = new NamespacedKey(plugin, "custom_item");
    }

    /**
     * Get the lore for this item (thematic description).
     */
    protected abstract List<String> getItemLore();

    /**
     * Get the base damage for this weapon.
     */
    protected abstract double getBaseDamage();

    /**
     * Execute the item's special ability.
     * @param player The player using the ability
     * @return true if ability was successfully activated
     */
    public abstract boolean executeAbility(Player player);

    /**
     * Called when this item is used to hit an entity.
     * Override for on-hit effects.
     */
    public void onHit(Player attacker, LivingEntity target, double damage) {
        // Default: no additional effects
    }

    /**
     * Create the ItemStack for this legendary item.
     */
    public ItemStack createItem() {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // Without meta the plain stack is returned with no name, lore or tags, so isThisItem and
        // isLegendary report false for it.
        if (meta == null) return item;

        // Set name with legendary formatting
        meta.setDisplayName(displayName);

        // Build lore
        List<String> lore = new ArrayList<>();
        // Lore layout: divider, rarity line, item lore, ability name and description, cooldown,
        // divider, footer. Subclasses supply only the variable parts.
        lore.add("§7━━━━━━━━━━━━━━━━━━━━━━━━━");
        lore.add("§5§lLEGENDARY WEAPON");
        lore.add("");
        lore.addAll(getItemLore());
        lore.add("");
        lore.add("§e§lABILITY: " + getAbilityColor() + abilityName);
        lore.addAll(getAbilityDescription());
        lore.add("");
        lore.add("§7Cooldown: §f" + cooldownSeconds + " seconds");
        lore.add("§7━━━━━━━━━━━━━━━━━━━━━━━━━");
        lore.add("");
        lore.add(getFooterLine());
        meta.setLore(lore);

        // Apply enchantments
        applyEnchantments(meta);

        // Apply custom damage attribute
        applyAttributes(meta);

        // Add flags to hide everything for clean presentation
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        // With attributes and enchantments hidden, the lore is the only visible description of the
        // item's stats.
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);

        // Mark as legendary and custom item for identification
        PDCUtils.setBoolean(meta, legendaryKey, true);
        PDCUtils.setBoolean(meta, customItemKey, true);
        PDCUtils.setString(meta, itemIdKey, itemId);

        item.setItemMeta(meta);
        return item;
    }

    /**
     * Apply enchantments - override for custom enchantment setups.
     */
    protected void applyEnchantments(ItemMeta meta) {
        meta.addEnchant(Enchantment.UNBREAKING, 5, true);
        meta.addEnchant(Enchantment.MENDING, 1, true);
    }

    /**
     * Apply weapon damage attribute when held.
     */
    protected void applyAttributes(ItemMeta meta) {
        // Existing attack damage modifiers are cleared first so the item ends up with just this
        // one.
        meta.removeAttributeModifier(Attribute.ATTACK_DAMAGE);
        NamespacedKey damageKey = new NamespacedKey(plugin, itemId + "_damage");
        // Players have a base attack damage of 1.0, so adding getBaseDamage() - 1.0 makes the held
        // total equal getBaseDamage(). For example, 7.0 gives +6.0, for a total of 7 before
        // enchantments.
        AttributeModifier damageModifier = new AttributeModifier(
            damageKey,
            getBaseDamage() - 1.0,
            AttributeModifier.Operation.ADD_NUMBER,
            EquipmentSlotGroup.MAINHAND
        );
        meta.addAttributeModifier(Attribute.ATTACK_DAMAGE, damageModifier);
    }

    /**
     * Get ability-specific description lines.
     */
    protected abstract List<String> getAbilityDescription();

    /**
     * Get the color for ability name.
     */
    protected String getAbilityColor() {
        return "§6";
    }

    /**
     * Get the footer line for lore.
     */
    protected String getFooterLine() {
        // Strips each § and the character after it, so "§5§lAssassin Dagger" becomes "§5§l★
        // ASSASSIN DAGGER".
        return "§5§l★ " + displayName.replaceAll("§.", "").toUpperCase();
    }

    /**
     * Check if the player is on cooldown for this item's ability.
     */
    public boolean isOnCooldown(Player player) {
        return plugin.getCooldownManager().isOnCooldown(player, getCooldownKey());
    }

    /**
     * Get remaining cooldown time in seconds.
     */
    public int getRemainingCooldown(Player player) {
        return plugin.getCooldownManager().getRemainingCooldown(player, getCooldownKey());
    }

    /**
     * Start the cooldown timer for this ability.
     */
    public void startCooldown(Player player) {
        plugin.getCooldownManager().setCooldown(player, getCooldownKey(), cooldownSeconds);
    }

    /**
     * Get the cooldown key for this item.
     */
    public String getCooldownKey() {
        // For example "legendary_assassin_dagger". Items that share an itemId share one cooldown.
        return "legendary_" + itemId;
    }

    /**
     * Send cooldown message to player.
     */
    public void sendCooldownMessage(Player player) {
        int remaining = getRemainingCooldown(player);
        player.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.DARK_PURPLE + "★" +
            ChatColor.DARK_GRAY + "] " + ChatColor.RED + abilityName +
            " is on cooldown! " + ChatColor.GRAY + "(" + remaining + "s)");
        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 0.5f);
    }

    /**
     * Check if an ItemStack is this legendary item.
     */
    public boolean isThisItem(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        ItemMeta meta = item.getItemMeta();
        String storedId = PDCUtils.getString(meta, itemIdKey, null);
        // Calling equals on itemId makes a missing tag (null) return false instead of throwing.
        return itemId.equals(storedId);
    }

    /**
     * Check if an ItemStack is any legendary item.
     */
    public static boolean isLegendary(ItemStack item, QuadeRelSMP plugin) {
        // Static so callers can test a stack without knowing which item it is. The key name must
        // match legendaryKey.
        if (item == null || !item.hasItemMeta()) return false;
        NamespacedKey key = new NamespacedKey(plugin, "legendary_item");
        return PDCUtils.getBoolean(item.getItemMeta(), key, false);
    }

    /**
     * Get the legendary item ID from an ItemStack.
     */
    public static String getLegendaryId(ItemStack item, QuadeRelSMP plugin) {
        // Returns null for a null stack, a stack without meta, or one without an id tag.
        if (item == null || !item.hasItemMeta()) return null;
        NamespacedKey key = new NamespacedKey(plugin, "item_id");
        return PDCUtils.getString(item.getItemMeta(), key, null);
    }

    // Utility methods for subclasses

    protected void playActivationSound(Player player) {
        player.playSound(player.getLocation(), Sound.ITEM_TOTEM_USE, 0.7f, 1.2f);
    }

    protected void playReadySound(Player player) {
        player.playSound(player.getLocation(), Sound.BLOCK_BEACON_ACTIVATE, 1.0f, 1.5f);
    }

    protected void playErrorSound(Player player) {
        player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
    }

    protected void spawnActivationParticles(Player player) {
        player.getWorld().spawnParticle(
            Particle.ENCHANT,
            player.getLocation().add(0, 1, 0),
            50, .5, .5, .5, 0.5
        );
    }

    protected void sendActivationMessage(Player player, String message) {
        player.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.DARK_PURPLE + "★" +
            ChatColor.DARK_GRAY + "] " + message);
    }

    // Getters

    public String getItemId() {
        return itemId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Material getMaterial() {
        return material;
    }

    public String getAbilityName() {
        return abilityName;
    }

    public int getCooldownSeconds() {
        return cooldownSeconds;
    }
}
