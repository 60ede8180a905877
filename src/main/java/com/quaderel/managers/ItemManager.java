package com.quaderel.managers;

import com.quaderel.QuadeRelSMP;
import com.quaderel.combat.DamageCalculator;
import com.quaderel.items.CustomItemFactory;
import com.quaderel.utils.MessageUtils;
import com.quaderel.utils.PDCUtils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Makes and recognises the plugin's own items: Strength Dust, Revive Beacon, Class Catalyst and
 * the Strength Sword with its off-hand duplicate. Weapons the CustomItemFactory already makes are
 * handed on to it. Every item is marked with the factory's custom_item flag and item_id, and is
 * recognised by that item_id.
 */
public class ItemManager {

    private static final String STRENGTH_DUST_ID = "strength_dust";
    private static final String REVIVE_BEACON_ID = "revive_beacon";
    private static final String CLASS_CATALYST_ID = "class_catalyst";
    private static final String STRENGTH_SWORD_ID = "strength_sword";
    private static final String STRENGTH_SWORD_DUPLICATE_ID = "strength_sword_duplicate";

    private final QuadeRelSMP plugin;
    private final ConfigManager configManager;
    private final CustomItemFactory itemFactory;

    /** The strength a dust item carries, stored as a DOUBLE. */
    private final NamespacedKey dustAmountKey;

    /**
     * Built right after the config is loaded. Only the config manager is read here, since the
     * managers made later are still null.
     */
    public ItemManager(QuadeRelSMP plugin) {
        this.plugin = plugin;
        this.configManager = plugin.getConfigManager();
        this.itemFactory = new CustomItemFactory(plugin);
        this.dustAmountKey = new NamespacedKey(plugin, "strength_dust_amount");
    }

    public CustomItemFactory getItemFactory() {
        return itemFactory;
    }

    // ==========================================
    // STRENGTH DUST
    // ==========================================

    /**
     * Creates one Strength Dust carrying the given strength. The amount replaces {amount} in the
     * configured name and lore, and is stored on the item for getStrengthDustAmount. Dust of equal
     * amounts stacks; dust of different amounts does not.
     */
    public ItemStack createStrengthDust(double amount) {
        ItemStack item = createConfigItem(STRENGTH_DUST_ID,
                configManager.getStrengthDustMaterial(),
                configManager.getStrengthDustName(),
                configManager.getStrengthDustLore(),
                configManager.isStrengthDustGlow(),
                configManager.getStrengthDustCustomModelDataInt(),
                "{amount}", formatAmount(amount));

        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;
        PDCUtils.setDouble(meta, dustAmountKey, amount);
        item.setItemMeta(meta);
        return item;
    }

    public boolean isStrengthDust(ItemStack item) {
        return hasIdentifier(item, STRENGTH_DUST_ID);
    }

    /**
     * The strength the dust carries, or 0 for anything that is not Strength Dust.
     */
    public double getStrengthDustAmount(ItemStack item) {
        if (!isStrengthDust(item)) return 0;
        return PDCUtils.getDouble(item.getItemMeta(), dustAmountKey, 0);
    }

    // ==========================================
    // REVIVE BEACON / CLASS CATALYST
    // ==========================================

    public ItemStack createReviveBeacon() {
        return createConfigItem(REVIVE_BEACON_ID,
                configManager.getReviveBeaconMaterial(),
                configManager.getReviveBeaconName(),
                configManager.getReviveBeaconLore(),
                configManager.isReviveBeaconGlow(),
                configManager.getReviveBeaconCustomModelDataInt(),
                null, null);
    }

    public boolean isReviveBeacon(ItemStack item) {
        return hasIdentifier(item, REVIVE_BEACON_ID);
    }

    /**
     * The configured catalyst mode (upper-cased by ConfigManager) replaces {mode} in the name and
     * lore.
     */
    public ItemStack createClassCatalyst() {
        return createConfigItem(CLASS_CATALYST_ID,
                configManager.getClassCatalystMaterial(),
                configManager.getClassCatalystName(),
                configManager.getClassCatalystLore(),
                configManager.isClassCatalystGlow(),
                configManager.getClassCatalystCustomModelDataInt(),
                "{mode}", configManager.getClassCatalystMode());
    }

    public boolean isClassCatalyst(ItemStack item) {
        return hasIdentifier(item, CLASS_CATALYST_ID);
    }

    // ==========================================
    // STRENGTH SWORD
    // ==========================================

    /**
     * Creates the Strength Sword. Like the factory's legendaries it carries the legendary flag; its
     * damage (legendary.strength-sword-base-damage) is the attack-damage modifier alone, with no
     * custom damage, so WeaponDamageListener leaves the hit to LegendaryItemListener (Double
     * Strength multiplies it).
     */
    public ItemStack createStrengthSword() {
        double damage = configManager.getStrengthSwordBaseDamage();

        ItemStack item = new ItemStack(Material.NETHERITE_SWORD);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;

        meta.setDisplayName("§4§lStrength Sword");

        List<String> lore = new ArrayList<>();
        lore.add("§7━━━━━━━━━━━━━━━━━━━━━━━━━");
        lore.add("§5§lLEGENDARY WEAPON");
        lore.add("");
        lore.add("§7A blade that feeds on the");
        lore.add("§7strength of its wielder.");
        lore.add("");
        lore.add("§e§lRIGHT-CLICK: §6Max Strength");
        lore.add("§e§lSNEAK + RIGHT-CLICK: §bWarden's Wrath");
        lore.add("§e§l" + configManager.getStrengthSwordDoubleStrengthComboRequired()
                + "-HIT COMBO: §aDouble Strength");
        lore.add("§e§lEVERY " + configManager.getStrengthSwordSoulCrusherHits()
                + " HITS: §5Soul Crusher");
        lore.add("");
        lore.add("§e§lBASE DAMAGE: §c" + formatAmount(damage));
        lore.add("§7━━━━━━━━━━━━━━━━━━━━━━━━━");
        lore.add("");
        lore.add("§4§l⚔ STRENGTH SWORD");
        meta.setLore(lore);

        // Same modifier as the factory's weapons: damage - 1 on top of the base 1, in the main hand.
        itemFactory.applyDamageAttribute(meta, damage, STRENGTH_SWORD_ID);
        itemFactory.applyAttackSpeedAttribute(meta, DamageCalculator.getAttackSpeed(Material.NETHERITE_SWORD), STRENGTH_SWORD_ID);

        meta.addEnchant(Enchantment.UNBREAKING, 5, true);
        meta.addEnchant(Enchantment.MENDING, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);

        markItem(meta, STRENGTH_SWORD_ID);
        PDCUtils.setBoolean(meta, itemFactory.getLegendaryKey(), true);

        item.setItemMeta(meta);
        return item;
    }

    /**
     * True only for the real sword; its duplicate has its own item_id.
     */
    public boolean isStrengthSword(ItemStack item) {
        return hasIdentifier(item, STRENGTH_SWORD_ID);
    }

    /**
     * Creates the off-hand copy shown during Double Strength and Dual Wield. It looks like the
     * sword but is not legendary and has no damage modifier or custom damage, so it never counts
     * as the real sword and adds no damage of its own.
     */
    public ItemStack createStrengthSwordDuplicate() {
        ItemStack item = new ItemStack(Material.NETHERITE_SWORD);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;

        meta.setDisplayName("§4§lStrength Sword §7(Duplicate)");

        List<String> lore = new ArrayList<>();
        lore.add("§7A temporary copy of the");
        lore.add("§7Strength Sword. It vanishes");
        lore.add("§7when the ability ends.");
        meta.setLore(lore);

        meta.addEnchant(Enchantment.UNBREAKING, 5, true);
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);

        markItem(meta, STRENGTH_SWORD_DUPLICATE_ID);

        item.setItemMeta(meta);
        return item;
    }

    public boolean isStrengthSwordDuplicate(ItemStack item) {
        return hasIdentifier(item, STRENGTH_SWORD_DUPLICATE_ID);
    }

    // ==========================================
    // LEGENDARY WEAPONS (made by the factory)
    // ==========================================

    public ItemStack createStrengthSiphon() {
        return itemFactory.createStrengthSiphon();
    }

    public ItemStack createTitanClaymore() {
        return itemFactory.createTitanClaymore();
    }

    public ItemStack createAssassinDagger() {
        return itemFactory.createAssassinDagger();
    }

    // ==========================================
    // IDENTIFICATION
    // ==========================================

    /**
     * Checks the item_id the factory and this class write on their items, for example
     * "strength_siphon". Null, air and items without meta give false.
     */
    public boolean hasIdentifier(ItemStack item, String id) {
        if (item == null || item.getType().isAir() || !item.hasItemMeta()) return false;
        String storedId = itemFactory.getItemId(item);
        return storedId != null && storedId.equals(id);
    }

    // ==========================================
    // HELPERS
    // ==========================================

    /**
     * Builds an item from its config values: the placeholder (if any) is replaced in the name and
     * every lore line before '&' codes are translated. Glow is an enchantment hidden from the
     * tooltip; a custom model data of 0 or less means none.
     */
    private ItemStack createConfigItem(String id, Material material, String name, List<String> lore,
                                       boolean glow, int customModelData,
                                       String placeholder, String value) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // A material without meta (air) gives a bare stack, which no is-check recognises.
        if (meta == null) return item;

        meta.setDisplayName(MessageUtils.colorize(fill(name, placeholder, value)));

        List<String> coloredLore = new ArrayList<>();
        for (String line : lore) {
            coloredLore.add(MessageUtils.colorize(fill(line, placeholder, value)));
        }
        meta.setLore(coloredLore);

        if (glow) {
            meta.addEnchant(Enchantment.UNBREAKING, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
        if (customModelData > 0) {
            meta.setCustomModelData(customModelData);
        }

        markItem(meta, id);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Writes the same identification tags as CustomItemFactory: the custom_item flag, the item_id
     * string and a flag under a key named after the id.
     */
    private void markItem(ItemMeta meta, String id) {
        PDCUtils.setBoolean(meta, itemFactory.getCustomItemKey(), true);
        PDCUtils.setString(meta, itemFactory.getItemIdKey(), id);
        PDCUtils.setBoolean(meta, new NamespacedKey(plugin, id), true);
    }

    private String fill(String text, String placeholder, String value) {
        if (text == null || placeholder == null) return text;
        return text.replace(placeholder, value);
    }

    /**
     * Whole values print without a decimal point (2.0 as "2"), others with one decimal (1.5 as
     * "1.5"), as in the rest of the plugin.
     */
    private String formatAmount(double value) {
        if (value == (int) value) {
            return String.valueOf((int) value);
        }
        return String.format("%.1f", value);
    }
}
