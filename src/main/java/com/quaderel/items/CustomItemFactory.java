package com.quaderel.items;

import com.quaderel.QuadeRelSMP;
import com.quaderel.combat.DamageCalculator;
import com.quaderel.enums.WeaponTier;
import com.quaderel.utils.PDCUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Factory for creating custom weapons with PersistentDataContainer tracking
 */
public class CustomItemFactory {
    
    private final QuadeRelSMP plugin;
    
    // PDC Keys
    private final NamespacedKey tierKey;
    private final NamespacedKey customItemKey;
    private final NamespacedKey legendaryKey;
    private final NamespacedKey itemIdKey;
    private final NamespacedKey customDamageKey;
    
    public CustomItemFactory(QuadeRelSMP plugin) {
        this.plugin = plugin;
        // These key strings are stored on every created item. Changing one leaves existing items
        // unreadable by the matching check method.
        this.tierKey = new NamespacedKey(plugin, "weapon_tier");
        this.customItemKey = new NamespacedKey(plugin, "custom_item");
        this.legendaryKey = new NamespacedKey(plugin, "legendary_item");
        this.itemIdKey = new NamespacedKey(plugin, "item_id");
        this.customDamageKey = new NamespacedKey(plugin, "custom_damage");
    }
    
    // ==========================================
    // TIERED WEAPON CREATION
    // ==========================================
    
    /**
     * Creates a tiered sword based on tier
     * @param tier The weapon tier
     * @return The created sword ItemStack
     */
    public ItemStack createTieredSword(WeaponTier tier) {
        double damage = plugin.getConfigManager().getTierDamage(tier);
        // NamespacedKey accepts only lowercase keys, and this id becomes part of two keys: the
        // per-item flag and the "_damage" modifier key. That is why the enum name must be
        // lowercased.
        String id = "tiered_sword_" + tier.name().toLowerCase(Locale.ROOT);
        
        Material material = tier.getSwordMaterial();
        ItemStack sword = new ItemStack(material);
        ItemMeta meta = sword.getItemMeta();
        
        // With no meta, the bare stack is returned with no PDC tags, so isCustomItem and
        // isTieredWeapon report false for it.
        if (meta == null) return sword;
        
        // Set display name
        meta.setDisplayName(tier.getFormattedName() + " Sword");
        
        // Build lore
        List<String> lore = new ArrayList<>();
        lore.add("§7━━━━━━━━━━━━━━━━━━━━━━━━━");
        lore.add(tier.getTierIndicator() + " §7Tiered Weapon");
        lore.add("");
        lore.add("§7" + tier.getDescription());
        lore.add("");
        lore.add("§e§lBASE DAMAGE: §c" + formatDamage(damage));
        lore.add("§e§lTOTAL: §c" + formatDamage(damage) + " §7+ §aYour Strength");
        lore.add("");
        lore.add("§7━━━━━━━━━━━━━━━━━━━━━━━━━");
        lore.add("");
        lore.add(tier.getColorCode() + "§l" + tier.getDisplayName().toUpperCase());
        meta.setLore(lore);
        
        // Apply attack damage modifier
        applyDamageAttribute(meta, damage, id);
        // Any modifier replaces the material's own attributes, so its attack speed is set again.
        applyAttackSpeedAttribute(meta, DamageCalculator.getAttackSpeed(material), id);
        
        // Apply enchantments based on tier
        applyTierEnchantments(meta, tier, false);
        
        // Hide attributes and enchantments for clean lore
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        // HIDE_ENCHANTS removes the enchantment lines from the tooltip, but the enchantments still
        // apply.
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        
        // Store in PDC
        PDCUtils.setString(meta, tierKey, tier.name());
        // customItemKey is set on every weapon this factory makes, tiered or legendary.
        // isCustomItem checks only this flag.
        PDCUtils.setBoolean(meta, customItemKey, true);
        PDCUtils.setString(meta, itemIdKey, id);
        PDCUtils.setDouble(meta, customDamageKey, damage);
        // This boolean sits under a key named after the id itself, alongside itemIdKey, so a
        // single key lookup can identify this exact item type.
        PDCUtils.setBoolean(meta, new NamespacedKey(plugin, id), true);
        
        // getItemMeta hands out a copy, so every edit above takes effect on the sword only through
        // this call.
        sword.setItemMeta(meta);
        return sword;
    }
    
    /**
     * Creates a tiered axe based on tier
     * @param tier The weapon tier
     * @return The created axe ItemStack
     */
    public ItemStack createTieredAxe(WeaponTier tier) {
        // Axes get slightly higher damage than swords
        double damage = plugin.getConfigManager().getTierDamage(tier) + 2.0;
        String id = "tiered_axe_" + tier.name().toLowerCase(Locale.ROOT);
        
        Material material = tier.getAxeMaterial();
        ItemStack axe = new ItemStack(material);
        ItemMeta meta = axe.getItemMeta();
        
        if (meta == null) return axe;
        
        // Set display name
        meta.setDisplayName(tier.getFormattedName() + " Axe");
        
        // Build lore
        List<String> lore = new ArrayList<>();
        lore.add("§7━━━━━━━━━━━━━━━━━━━━━━━━━");
        lore.add(tier.getTierIndicator() + " §7Tiered Weapon");
        lore.add("");
        lore.add("§7" + tier.getDescription());
        lore.add("");
        // For axes this value already includes the +2.0 bonus. With a tier damage of 8, both lore
        // lines and the stored custom damage read 10.
        lore.add("§e§lBASE DAMAGE: §c" + formatDamage(damage));
        lore.add("§e§lTOTAL: §c" + formatDamage(damage) + " §7+ §aYour Strength");
        lore.add("");
        lore.add("§7━━━━━━━━━━━━━━━━━━━━━━━━━");
        lore.add("");
        lore.add(tier.getColorCode() + "§l" + tier.getDisplayName().toUpperCase());
        meta.setLore(lore);
        
        // Apply attack damage modifier
        applyDamageAttribute(meta, damage, id);
        // Any modifier replaces the material's own attributes, so its attack speed is set again.
        applyAttackSpeedAttribute(meta, DamageCalculator.getAttackSpeed(material), id);
        
        // Apply enchantments based on tier
        applyTierEnchantments(meta, tier, true);
        
        // Hide attributes
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        
        // Store in PDC
        PDCUtils.setString(meta, tierKey, tier.name());
        PDCUtils.setBoolean(meta, customItemKey, true);
        PDCUtils.setString(meta, itemIdKey, id);
        PDCUtils.setDouble(meta, customDamageKey, damage);
        PDCUtils.setBoolean(meta, new NamespacedKey(plugin, id), true);
        
        axe.setItemMeta(meta);
        return axe;
    }
    
    
    // ==========================================
    // LEGENDARY WEAPON CREATION
    // ==========================================
    
    /**
     * Creates the Strength Siphon legendary hoe
     * Right-click activated: Next hit steals 0.1 strength without killing
     * @return The created Strength Siphon
     */
    public ItemStack createStrengthSiphon() {
        double damage = plugin.getConfigManager().getLegendarySiphonDamage();
        String id = "strength_siphon";
        
        Material material = Material.NETHERITE_HOE;
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        
        if (meta == null) return item;
        
        // Set display name
        meta.setDisplayName("§c§lStrength Siphon");
        
        // Build lore
        List<String> lore = new ArrayList<>();
        lore.add("§7━━━━━━━━━━━━━━━━━━━━━━━━━");
        lore.add("§5§lLEGENDARY WEAPON");
        lore.add("");
        lore.add("§7A cursed weapon that drains");
        lore.add("§7the strength from its victims.");
        lore.add("");
        lore.add("§e§lABILITY: §cEssence Drain");
        lore.add("§7Right-click to activate.");
        lore.add("§7Next hit steals §c0.1 strength");
        lore.add("§7from the target without killing.");
        lore.add("");
        // The cooldown and the strength amount in this lore are display text only; nothing in this
        // class reads or enforces them.
        lore.add("§7Cooldown: §f30 seconds");
        lore.add("§7━━━━━━━━━━━━━━━━━━━━━━━━━");
        lore.add("");
        lore.add("§4§l☠ STRENGTH SIPHON");
        meta.setLore(lore);
        
        // Apply damage
        applyDamageAttribute(meta, damage, id);
        
        // Add enchantments
        meta.addEnchant(Enchantment.UNBREAKING, 5, true);
        meta.addEnchant(Enchantment.MENDING, 1, true);
        
        // Hide attributes
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        
        // Store in PDC
        PDCUtils.setBoolean(meta, legendaryKey, true);
        PDCUtils.setBoolean(meta, customItemKey, true);
        PDCUtils.setString(meta, itemIdKey, id);
        PDCUtils.setDouble(meta, customDamageKey, damage);
        PDCUtils.setBoolean(meta, new NamespacedKey(plugin, id), true);
        
        item.setItemMeta(meta);
        return item;
    }
    
    /**
     * Creates the Titan Claymore legendary sword
     * Right-click activated: Earthquake (launches nearby enemies)
     * @return The created Titan Claymore
     */
    public ItemStack createTitanClaymore() {
        double damage = plugin.getConfigManager().getLegendaryClaymoreDamage();
        String id = "titan_claymore";
        
        Material material = Material.NETHERITE_SWORD;
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        
        if (meta == null) return item;
        
        // Set display name
        meta.setDisplayName("§6§lTitan Claymore");
        
        // Build lore
        List<String> lore = new ArrayList<>();
        lore.add("§7━━━━━━━━━━━━━━━━━━━━━━━━━");
        lore.add("§5§lLEGENDARY WEAPON");
        lore.add("");
        lore.add("§7A massive blade forged in the");
        lore.add("§7heart of a mountain.");
        lore.add("");
        lore.add("§e§lABILITY: §6Earthquake");
        lore.add("§7Right-click to slam the ground,");
        lore.add("§7launching all nearby enemies");
        lore.add("§7into the air.");
        lore.add("");
        lore.add("§7Radius: §f5 blocks");
        lore.add("§7Cooldown: §f45 seconds");
        lore.add("§7━━━━━━━━━━━━━━━━━━━━━━━━━");
        lore.add("");
        lore.add("§6§l⚔ TITAN CLAYMORE");
        meta.setLore(lore);
        
        // Apply damage, and the sword's own attack speed that the modifier replaces
        applyDamageAttribute(meta, damage, id);
        applyAttackSpeedAttribute(meta, DamageCalculator.getAttackSpeed(material), id);
        
        // Add enchantments
        meta.addEnchant(Enchantment.UNBREAKING, 5, true);
        meta.addEnchant(Enchantment.KNOCKBACK, 2, true);
        meta.addEnchant(Enchantment.MENDING, 1, true);
        
        // Hide attributes
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        
        // Store in PDC
        PDCUtils.setBoolean(meta, legendaryKey, true);
        PDCUtils.setBoolean(meta, customItemKey, true);
        PDCUtils.setString(meta, itemIdKey, id);
        PDCUtils.setDouble(meta, customDamageKey, damage);
        PDCUtils.setBoolean(meta, new NamespacedKey(plugin, id), true);
        
        item.setItemMeta(meta);
        return item;
    }
    
    /**
     * Creates the Assassin Dagger legendary sword
     * Right-click activated: Shadow Step (teleport behind target)
     * @return The created Assassin Dagger
     */
    public ItemStack createAssassinDagger() {
        double damage = plugin.getConfigManager().getLegendaryDaggerDamage();
        String id = "assassin_dagger";
        
        Material material = Material.IRON_SWORD;
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        
        if (meta == null) return item;
        
        // Set display name
        meta.setDisplayName("§5§lAssassin Dagger");
        
        // Build lore
        List<String> lore = new ArrayList<>();
        lore.add("§7━━━━━━━━━━━━━━━━━━━━━━━━━");
        lore.add("§5§lLEGENDARY WEAPON");
        lore.add("");
        lore.add("§7A blade infused with ender");
        lore.add("§7energy, allowing its wielder");
        lore.add("§7to strike from the shadows.");
        lore.add("");
        lore.add("§e§lABILITY: §5Shadow Step");
        lore.add("§7Right-click while looking at");
        lore.add("§7a player to teleport directly");
        lore.add("§7behind them.");
        lore.add("");
        lore.add("§7Range: §f10 blocks");
        lore.add("§7Cooldown: §f20 seconds");
        lore.add("§7━━━━━━━━━━━━━━━━━━━━━━━━━");
        lore.add("");
        lore.add("§5§l🗡 ASSASSIN DAGGER");
        meta.setLore(lore);
        
        // Apply damage
        applyDamageAttribute(meta, damage, id);
        // With the damage modifier, this gives the dagger two main-hand modifiers, keyed
        // "assassin_dagger_damage" and "assassin_dagger_speed".
        applyAttackSpeedAttribute(meta, 2.0, id); // Fast attack speed
        
        // Add enchantments
        meta.addEnchant(Enchantment.UNBREAKING, 5, true);
        meta.addEnchant(Enchantment.SHARPNESS, 5, true);
        meta.addEnchant(Enchantment.MENDING, 1, true);
        
        // Hide attributes
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        
        // Store in PDC
        PDCUtils.setBoolean(meta, legendaryKey, true);
        PDCUtils.setBoolean(meta, customItemKey, true);
        PDCUtils.setString(meta, itemIdKey, id);
        PDCUtils.setDouble(meta, customDamageKey, damage);
        PDCUtils.setBoolean(meta, new NamespacedKey(plugin, id), true);
        
        item.setItemMeta(meta);
        return item;
    }
    
    // ==========================================
    // HELPER METHODS
    // ==========================================
    
    /**
     * Applies attack damage modifier to item meta
     * @param meta The item meta
     * @param damage The damage value
     * @param id The unique ID for the modifier
     */
    public void applyDamageAttribute(ItemMeta meta, double damage, String id) {
        // Remove existing modifier
        meta.removeAttributeModifier(Attribute.ATTACK_DAMAGE);
        
        // Create new modifier (damage - 1 because base is 1)
        NamespacedKey key = new NamespacedKey(plugin, id + "_damage");
        // The modifier adds damage - 1.0 because a player's base attack damage is 1, so the
        // weapon's total equals the configured value. A damage of 10 gives a modifier of 9. Its
        // key is "<id>_damage", so every item with the same id carries the same modifier key.
        AttributeModifier modifier = new AttributeModifier(
            key,
            damage - 1.0,
            AttributeModifier.Operation.ADD_NUMBER,
            EquipmentSlotGroup.MAINHAND
        );
        
        // This only edits the meta. The stack does not change until the caller passes the meta
        // back through setItemMeta.
        meta.addAttributeModifier(Attribute.ATTACK_DAMAGE, modifier);
    }
    
    /**
     * Applies attack speed modifier to item meta
     * @param meta The item meta
     * @param speed The attack speed value
     * @param id The unique ID for the modifier
     */
    public void applyAttackSpeedAttribute(ItemMeta meta, double speed, String id) {
        // Only ATTACK_SPEED modifiers are removed here, so calling this after applyDamageAttribute
        // keeps the damage modifier in place.
        meta.removeAttributeModifier(Attribute.ATTACK_SPEED);
        
        NamespacedKey key = new NamespacedKey(plugin, id + "_speed");
        // Base attack speed is 4, so a requested speed of 2.0 becomes a -2.0 modifier. Like the
        // damage modifier, it applies only in the main hand.
        AttributeModifier modifier = new AttributeModifier(
            key,
            speed - 4.0, // Base is 4
            AttributeModifier.Operation.ADD_NUMBER,
            EquipmentSlotGroup.MAINHAND
        );
        
        meta.addAttributeModifier(Attribute.ATTACK_SPEED, modifier);
    }
    
    /**
     * Applies tier-specific enchantments
     * @param meta The item meta
     * @param tier The weapon tier
     * @param isAxe Whether this is an axe
     */
    private void applyTierEnchantments(ItemMeta meta, WeaponTier tier, boolean isAxe) {
        // Enchantments become better as tier increases
        switch (tier) {
            case REINFORCED_STEEL:
                // Every addEnchant here and in the legendary methods passes true to ignore vanilla
                // level limits. The Unbreaking 5 on the legendaries depends on that.
                meta.addEnchant(Enchantment.UNBREAKING, 2, true);
                if (isAxe) {
                    meta.addEnchant(Enchantment.EFFICIENCY, 2, true);
                }
                break;
            case MITHRIL:
                meta.addEnchant(Enchantment.UNBREAKING, 3, true);
                meta.addEnchant(Enchantment.SHARPNESS, 2, true);
                if (isAxe) {
                    meta.addEnchant(Enchantment.EFFICIENCY, 3, true);
                }
                break;
            case NETHERITE_ALPHA:
                meta.addEnchant(Enchantment.UNBREAKING, 4, true);
                meta.addEnchant(Enchantment.SHARPNESS, 4, true);
                meta.addEnchant(Enchantment.FIRE_ASPECT, 1, true);
                if (!isAxe) {
                    meta.addEnchant(Enchantment.LOOTING, 2, true);
                }
                if (isAxe) {
                    meta.addEnchant(Enchantment.EFFICIENCY, 4, true);
                }
                break;
            // A tier without a case here gets no enchantments, so a new WeaponTier constant needs
            // its own case to receive any.
            default:
                // Other tiers get no enchantments
                break;
        }
    }
    
    // ==========================================
    // PDC CHECK METHODS
    // ==========================================
    
    /**
     * Checks if an item is a custom weapon from this plugin
     * @param item The ItemStack to check
     * @return true if the item is a custom weapon
     */
    public boolean isCustomItem(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return false;
        }
        
        ItemMeta meta = item.getItemMeta();
        return PDCUtils.getBoolean(meta, customItemKey, false);
    }
    
    /**
     * Checks if an item is a tiered weapon
     * @param item The ItemStack to check
     * @return true if the item is a tiered weapon
     */
    public boolean isTieredWeapon(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return false;
        }
        
        ItemMeta meta = item.getItemMeta();
        // The presence of tierKey alone decides this, whatever value it holds. For the same item,
        // getWeaponTier can still return null if the stored name is not a current WeaponTier
        // constant.
        return PDCUtils.has(meta, tierKey);
    }
    
    /**
     * Checks if an item is a legendary weapon
     * @param item The ItemStack to check
     * @return true if the item is a legendary weapon
     */
    public boolean isLegendaryWeapon(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return false;
        }
        
        ItemMeta meta = item.getItemMeta();
        return PDCUtils.getBoolean(meta, legendaryKey, false);
    }
    
    /**
     * Gets the weapon tier from an item
     * @param item The ItemStack to check
     * @return The WeaponTier or null if not a tiered weapon
     */
    public WeaponTier getWeaponTier(ItemStack item) {
        if (!isTieredWeapon(item)) {
            return null;
        }
        
        ItemMeta meta = item.getItemMeta();
        String tierName = PDCUtils.getString(meta, tierKey, null);
        
        if (tierName == null) {
            return null;
        }
        
        try {
            // valueOf matches the exact enum name stored at creation. If that constant is renamed
            // or removed, older items make this return null rather than throw.
            return WeaponTier.valueOf(tierName);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
    
    /**
     * Gets the custom damage value from an item
     * @param item The ItemStack to check
     * @return The damage value or -1 if not a custom weapon
     */
    public double getCustomDamage(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return -1;
        }
        
        ItemMeta meta = item.getItemMeta();
        // -1 is the sentinel for items without a stored damage. The stored value is the full
        // weapon damage, not the modifier amount. A weapon configured at 10 returns 10.0 even
        // though its modifier is 9.
        return PDCUtils.getDouble(meta, customDamageKey, -1);
    }
    
    /**
     * Gets the item ID from an item
     * @param item The ItemStack to check
     * @return The item ID or null if not a custom item
     */
    public String getItemId(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return null;
        }
        
        ItemMeta meta = item.getItemMeta();
        return PDCUtils.getString(meta, itemIdKey, null);
    }
    
    // ==========================================
    // GETTERS
    // ==========================================
    
    public NamespacedKey getTierKey() {
        return tierKey;
    }
    
    public NamespacedKey getCustomItemKey() {
        return customItemKey;
    }
    
    public NamespacedKey getLegendaryKey() {
        return legendaryKey;
    }
    
    public NamespacedKey getItemIdKey() {
        return itemIdKey;
    }
    
    public NamespacedKey getCustomDamageKey() {
        return customDamageKey;
    }
    
    /**
     * Formats a double value for display, removing unnecessary decimals
     * @param value The value to format
     * @return Formatted string
     */
    private String formatDamage(double value) {
        // Whole values print without a decimal point. For example, 8.0 shows as "8", 7.5 shows as
        // "7.5", and 7.25 rounds to "7.3".
        if (value == (int) value) {
            return String.valueOf((int) value);
        } else {
            // String.format uses the default locale, so on some systems the decimal separator is a
            // comma.
            return String.format("%.1f", value);
        }
    }
}
