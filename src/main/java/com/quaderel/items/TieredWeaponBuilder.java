/*
 * Assembles custom sword and axe ItemStacks whose name, lore, damage, attack speed, enchantments
 * and persistent data come from a WeaponTier plus optional overrides. Callers chain setters that
 * fill mutable fields, then call build, buildSword or buildAxe. The last two take the material
 * from the tier and fill in the id (and, for axes, the damage) before delegating to build. build
 * resolves the damage once, and the same value appears in the lore, the attack damage modifier and
 * the stored custom_damage entry. The static factories build one weapon per tier, with swords
 * listed before axes.
 */
package com.quaderel.items;

import com.quaderel.QuadeRelSMP;
import com.quaderel.combat.DamageCalculator;
import com.quaderel.enums.WeaponTier;
import com.quaderel.utils.PDCUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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
 * Builder for creating tiered custom weapons (swords, axes).
 * Provides a fluent API for configuring tier-based weapon properties.
 */
public class TieredWeaponBuilder {
    
    private final QuadeRelSMP plugin;
    private Material material;
    private WeaponTier tier;
    private String customName;
    private List<String> customLore;
    /**
     * -1 marks this as unset; resolveDamage only uses values above zero, so 0 also falls back to
     * the tier or material default.
     */
    private double customDamage = -1;
    /**
     * build only applies this when it is above zero; otherwise the material's speed from
     * DamageCalculator is used.
     */
    private double customAttackSpeed = -1;
    /**
     * When this map is non-empty, build applies only these enchantments and skips the tier's
     * defaults entirely.
     */
    private Map<Enchantment, Integer> enchantments;
    private boolean unbreakable = false;
    private boolean hideAttributes = true;
    private boolean hideEnchants = false;
    /**
     * Besides being the stored item id, this prefixes the attribute modifier keys; while it is
     * null those keys start with tiered_weapon.
     */
    private String customId;
    
    // PDC Keys
    private final NamespacedKey tierKey;
    private final NamespacedKey customItemKey;
    private final NamespacedKey itemIdKey;
    private final NamespacedKey customDamageKey;
    
    /**
     * Every key is namespaced to this plugin, and build writes all of them except tierKey on every
     * item it finishes.
     */
    public TieredWeaponBuilder(QuadeRelSMP plugin) {
        this.plugin = plugin;
        this.tierKey = new NamespacedKey(plugin, "weapon_tier");
        this.customItemKey = new NamespacedKey(plugin, "custom_item");
        this.itemIdKey = new NamespacedKey(plugin, "item_id");
        this.customDamageKey = new NamespacedKey(plugin, "custom_damage");
        this.customLore = new ArrayList<>();
        this.enchantments = new HashMap<>();
    }
    
    /**
     * Sets the base material.
     */
    public TieredWeaponBuilder material(Material material) {
        this.material = material;
        return this;
    }
    
    /**
     * Sets the weapon tier.
     */
    public TieredWeaponBuilder tier(WeaponTier tier) {
        // A material passed to material() later still replaces the default, and buildSword or
        // buildAxe always overwrite it.
        this.tier = tier;
        // Default to the tier's sword material if not already set
        if (this.material == null) {
            this.material = tier.getSwordMaterial();
        }
        return this;
    }
    
    /**
     * Sets the display name.
     */
    public TieredWeaponBuilder name(String name) {
        this.customName = name;
        return this;
    }
    
    /**
     * Adds a lore line.
     */
    public TieredWeaponBuilder lore(String line) {
        this.customLore.add(line);
        return this;
    }
    
    /**
     * Sets the full lore.
     */
    public TieredWeaponBuilder lore(List<String> lore) {
        // Copies the list, which drops any lines added earlier, and later edits to the caller's
        // list do not reach the builder.
        this.customLore = new ArrayList<>(lore);
        return this;
    }
    
    /**
     * Sets custom damage (overrides tier base damage).
     */
    public TieredWeaponBuilder damage(double damage) {
        this.customDamage = damage;
        return this;
    }
    
    /**
     * Sets attack speed.
     */
    public TieredWeaponBuilder attackSpeed(double speed) {
        this.customAttackSpeed = speed;
        return this;
    }
    
    /**
     * Adds an enchantment.
     */
    public TieredWeaponBuilder enchant(Enchantment enchantment, int level) {
        // Setting the same enchantment again replaces its level.
        this.enchantments.put(enchantment, level);
        return this;
    }
    
    /**
     * Adds multiple enchantments.
     */
    public TieredWeaponBuilder enchantments(Map<Enchantment, Integer> enchants) {
        this.enchantments.putAll(enchants);
        return this;
    }
    
    /**
     * Makes the item unbreakable.
     */
    public TieredWeaponBuilder unbreakable() {
        this.unbreakable = true;
        return this;
    }
    
    /**
     * Sets whether to hide attribute tooltips.
     */
    public TieredWeaponBuilder hideAttributes(boolean hide) {
        this.hideAttributes = hide;
        return this;
    }
    
    /**
     * Sets whether to hide enchantment tooltips.
     */
    public TieredWeaponBuilder hideEnchants(boolean hide) {
        this.hideEnchants = hide;
        return this;
    }
    
    /**
     * Sets the custom item ID.
     */
    public TieredWeaponBuilder id(String id) {
        this.customId = id;
        return this;
    }
    
    /**
     * Builds and returns the configured ItemStack.
     */
    public ItemStack build() {
        if (material == null) {
            throw new IllegalStateException("Material must be set before calling build()");
        }
        
        ItemStack weapon = new ItemStack(material);
        ItemMeta meta = weapon.getItemMeta();
        
        // With no meta, the item is returned bare: no name, lore, attributes or stored data.
        if (meta == null) return weapon;
        
        // Set display name
        if (customName != null) {
            meta.setDisplayName(customName);
        } else if (tier != null) {
            meta.setDisplayName(tier.getFormattedName() + " " + getWeaponTypeName());
        }
        
        // Build lore
        meta.setLore(buildLore());
        
        // Apply damage attribute
        double damage = resolveDamage();
        // Clears existing attack damage modifiers before adding the one keyed by the id.
        meta.removeAttributeModifier(Attribute.ATTACK_DAMAGE);
        applyDamageAttribute(meta, damage);
        
        // Apply attack speed if custom, else the material's own, which the damage modifier replaces
        if (customAttackSpeed > 0) {
            meta.removeAttributeModifier(Attribute.ATTACK_SPEED);
            applyAttackSpeedAttribute(meta, customAttackSpeed);
        } else applyAttackSpeedAttribute(meta, DamageCalculator.getAttackSpeed(material));
        
        // Apply enchantments
        if (!enchantments.isEmpty()) {
            for (Map.Entry<Enchantment, Integer> entry : enchantments.entrySet()) {
                // Passing true lifts the vanilla level cap, so levels above an enchantment's
                // normal maximum are kept.
                meta.addEnchant(entry.getKey(), entry.getValue(), true);
            }
        } else if (tier != null) {
            applyTierEnchantments(meta);
        }
        
        // Apply flags
        if (hideAttributes) {
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        }
        if (hideEnchants) {
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
        if (unbreakable) {
            meta.setUnbreakable(true);
            meta.addItemFlags(ItemFlag.HIDE_UNBREAKABLE);
        }
        
        // Store PDC data
        PDCUtils.setBoolean(meta, customItemKey, true);
        if (tier != null) {
            // Stores the enum constant name, so readers can map it back with WeaponTier.valueOf.
            PDCUtils.setString(meta, tierKey, tier.name());
        }
        PDCUtils.setString(meta, itemIdKey, resolveId());
        // Stores the resolved damage, for example 8.0 for an axe whose tier base is 6.0.
        PDCUtils.setDouble(meta, customDamageKey, damage);
        
        weapon.setItemMeta(meta);
        return weapon;
    }
    
    /**
     * Builds a sword with the specified tier.
     */
    public ItemStack buildSword() {
        if (tier == null) {
            throw new IllegalStateException("Tier must be set");
        }
        // Always overrides any material set earlier.
        this.material = tier.getSwordMaterial();
        if (customId == null) {
            customId = "tiered_sword_" + tier.name().toLowerCase(Locale.ROOT);
        }
        return build();
    }
    
    /**
     * Builds an axe with the specified tier.
     */
    public ItemStack buildAxe() {
        if (tier == null) {
            throw new IllegalStateException("Tier must be set");
        }
        this.material = tier.getAxeMaterial();
        // The computed damage and id stay on the builder, so a later build on the same instance
        // reuses them. Example: tier base 6.0 gives an axe damage of 8.0.
        if (customDamage < 0) {
            // Axes deal more base damage
            customDamage = tier.getBaseDamage() + 2.0;
        }
        if (customId == null) {
            customId = "tiered_axe_" + tier.name().toLowerCase(Locale.ROOT);
        }
        return build();
    }
    
    // ===== Helper Methods =====
    
    private double resolveDamage() {
        // Example: with damage unset (-1) and a tier whose base is 6.0, the result is 6.0. With no
        // tier either, the material table decides.
        if (customDamage > 0) {
            return customDamage;
        }
        if (tier != null) {
            return tier.getBaseDamage();
        }
        return getDefaultDamage();
    }
    
    private String resolveId() {
        if (customId != null) {
            return customId;
        }
        if (tier != null) {
            // Example: tier MITHRIL with a sword material and no id gives tiered_sword_mithril.
            return "tiered_" + getWeaponTypeId() + "_" + tier.name().toLowerCase(Locale.ROOT);
        }
        return "tiered_weapon";
    }
    
    private List<String> buildLore() {
        List<String> lore = new ArrayList<>();
        // Same resolution as build, so the lore matches the applied attribute.
        double damage = resolveDamage();
        
        // Header
        lore.add("§7━━━━━━━━━━━━━━━━━━━━━━━━━");
        
        // Tier indicator
        if (tier != null) {
            lore.add(tier.getTierIndicator() + " §7Tiered Weapon");
            lore.add("");
            lore.add("§7" + tier.getDescription());
            lore.add("");
        }
        
        // Damage display
        lore.add("§e§lBASE DAMAGE: §c" + formatDamage(damage));
        lore.add("§e§lTOTAL: §c" + formatDamage(damage) + " §7+ §aYour Strength");
        
        // Custom lore
        if (!customLore.isEmpty()) {
            lore.add("");
            lore.addAll(customLore);
        }
        
        // Footer and tier badge
        lore.add("");
        lore.add("§7━━━━━━━━━━━━━━━━━━━━━━━━━");
        if (tier != null) {
            lore.add("");
            lore.add(tier.getColorCode() + "§l" + tier.getDisplayName().toUpperCase());
        }
        
        return lore;
    }
    
    private void applyDamageAttribute(ItemMeta meta, double damage) {
        // Uses customId rather than resolveId. When build is called directly without an id, the
        // key is tiered_weapon_damage, even though the stored id may be tiered_sword_<tier>.
        String id = customId != null ? customId : "tiered_weapon";
        NamespacedKey key = new NamespacedKey(plugin, id + "_damage");
        
        // Modifier is the difference from a base attack damage of 1.0
        AttributeModifier modifier = new AttributeModifier(
            key,
            damage - 1.0,
            AttributeModifier.Operation.ADD_NUMBER,
            EquipmentSlotGroup.MAINHAND
        );
        
        // Example: damage 8.0 becomes a +7.0 modifier, so a hit with this item in the main hand
        // totals 8.0.
        meta.addAttributeModifier(Attribute.ATTACK_DAMAGE, modifier);
    }
    
    private void applyAttackSpeedAttribute(ItemMeta meta, double speed) {
        String id = customId != null ? customId : "tiered_weapon";
        NamespacedKey key = new NamespacedKey(plugin, id + "_speed");
        
        // Modifier is the difference from a base attack speed of 4.0
        AttributeModifier modifier = new AttributeModifier(
            key,
            speed - 4.0,
            AttributeModifier.Operation.ADD_NUMBER,
            EquipmentSlotGroup.MAINHAND
        );
        
        // Example: speed 1.6 becomes a -2.4 modifier, giving 1.6 attacks per second in the main
        // hand.
        meta.addAttributeModifier(Attribute.ATTACK_SPEED, modifier);
    }
    
    private void applyTierEnchantments(ItemMeta meta) {
        // Higher tiers get more enchantments
        switch (tier) {
            // Reached only when tier is non-null. Tiers not listed fall to default and get no
            // enchantments.
            case REINFORCED_STEEL:
                meta.addEnchant(Enchantment.UNBREAKING, 2, true);
                break;
            case MITHRIL:
                meta.addEnchant(Enchantment.UNBREAKING, 3, true);
                meta.addEnchant(Enchantment.SHARPNESS, 2, true);
                break;
            case NETHERITE_ALPHA:
                meta.addEnchant(Enchantment.UNBREAKING, 4, true);
                meta.addEnchant(Enchantment.SHARPNESS, 4, true);
                meta.addEnchant(Enchantment.FIRE_ASPECT, 1, true);
                meta.addEnchant(Enchantment.LOOTING, 2, true);
                break;
            default:
                break;
        }
    }
    
    private String getWeaponTypeName() {
        if (material == null) return "Weapon";
        String n = material.name();
        // Matches by suffix, so every vanilla sword and axe material maps to these names
        // regardless of its tier.
        if (n.endsWith("_SWORD")) return "Sword";
        if (n.endsWith("_AXE")) return "Axe";
        if (n.equals("TRIDENT")) return "Trident";
        if (n.equals("BOW")) return "Bow";
        if (n.equals("CROSSBOW")) return "Crossbow";
        return "Weapon";
    }
    
    private String getWeaponTypeId() {
        if (material == null) return "weapon";
        String n = material.name().toLowerCase(Locale.ROOT);
        if (n.endsWith("_sword")) return "sword";
        if (n.endsWith("_axe")) return "axe";
        // Other materials keep their full lowercase name, for example BOW gives bow.
        return n;
    }
    
    private double getDefaultDamage() {
        if (material == null) return 1.0;
        // Used only when neither a custom damage nor a tier is set. Unlisted materials fall back
        // to 1.0, which makes the damage modifier zero.
        return switch (material) {
            case WOODEN_SWORD -> 4.0;
            case STONE_SWORD -> 5.0;
            case IRON_SWORD -> 6.0;
            case GOLDEN_SWORD -> 4.0;
            case DIAMOND_SWORD -> 7.0;
            case NETHERITE_SWORD -> 8.0;
            case WOODEN_AXE -> 7.0;
            case STONE_AXE -> 9.0;
            case IRON_AXE -> 9.0;
            case GOLDEN_AXE -> 7.0;
            case DIAMOND_AXE -> 9.0;
            case NETHERITE_AXE -> 10.0;
            default -> 1.0;
        };
    }
    
    private String formatDamage(double d) {
        // Whole values print without decimals, so 7.0 shows as 7 while 7.5 shows as 7.5.
        if (d == (int) d) {
            return String.valueOf((int) d);
        }
        // String.format uses the default locale, so the decimal separator follows it.
        return String.format("%.1f", d);
    }
    
    // ===== Static Factory Methods =====
    
    /**
     * Creates a builder instance.
     */
    public static TieredWeaponBuilder create(QuadeRelSMP plugin) {
        return new TieredWeaponBuilder(plugin);
    }
    
    /**
     * Quick sword creation.
     */
    public static ItemStack quickSword(QuadeRelSMP plugin, WeaponTier tier) {
        // Each call uses a fresh builder, so no state leaks between weapons.
        return new TieredWeaponBuilder(plugin)
            .tier(tier)
            .buildSword();
    }
    
    /**
     * Quick axe creation.
     */
    public static ItemStack quickAxe(QuadeRelSMP plugin, WeaponTier tier) {
        return new TieredWeaponBuilder(plugin)
            .tier(tier)
            .buildAxe();
    }
    
    /**
     * Creates a set of swords for all tiers.
     */
    public static List<ItemStack> createAllSwords(QuadeRelSMP plugin) {
        List<ItemStack> swords = new ArrayList<>();
        // Items follow the enum's declaration order.
        for (WeaponTier t : WeaponTier.values()) {
            swords.add(quickSword(plugin, t));
        }
        return swords;
    }
    
    /**
     * Creates a set of axes for all tiers.
     */
    public static List<ItemStack> createAllAxes(QuadeRelSMP plugin) {
        List<ItemStack> axes = new ArrayList<>();
        for (WeaponTier t : WeaponTier.values()) {
            axes.add(quickAxe(plugin, t));
        }
        return axes;
    }
    
    /**
     * Creates all weapons (swords and axes) for all tiers.
     */
    public static List<ItemStack> createAllWeapons(QuadeRelSMP plugin) {
        List<ItemStack> all = new ArrayList<>();
        // Swords come first, then axes, each in tier order.
        all.addAll(createAllSwords(plugin));
        all.addAll(createAllAxes(plugin));
        return all;
    }
}
