package com.quaderel.managers;

import com.quaderel.QuadeRelSMP;
import com.quaderel.enums.WeaponTier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;

/**
 * Manages all custom crafting recipes registered with Bukkit.
 *
 * Ingredients whose identifier matches a known custom item (Strength Dust,
 * Revive Beacon, Class Catalyst) use RecipeChoice.ExactChoice(ItemStack);
 * everything else is treated as a vanilla Material. The custom item map is
 * rebuilt on each registerAllRecipes() call so it reflects the current
 * config amounts.
 */
public class RecipeManager {

    private final QuadeRelSMP plugin;
    private final ConfigManager configManager;
    private final ItemManager itemManager;

    /**
     * Holds every key this class passed to Bukkit.addRecipe, so unregisterAllRecipes removes
     * exactly these recipes and no others.
     */
    private final List<NamespacedKey> registeredRecipes = new ArrayList<>();
    /**
     * Keyed by hyphenated recipe id, for example "mithril-sword"; Strength Dust is stored under
     * "strength-dust" to match that form.
     */
    private final Map<String, RecipeInfo> recipeInfoMap = new HashMap<>();

    // Built fresh each registerAllRecipes() call — maps lowercase identifier → example ItemStack
    private final Map<String, ItemStack> customIngredientItems = new HashMap<>();

    public RecipeManager(QuadeRelSMP plugin) {
        this.plugin        = plugin;
        this.configManager = plugin.getConfigManager();
        this.itemManager   = plugin.getItemManager();
    }

    // ================================================================
    // MAIN REGISTRATION
    // ================================================================

    public void registerAllRecipes() {
        // Returns before the ingredient map is rebuilt, so customIngredientItems keeps whatever an
        // earlier call left in it.
        if (!configManager.isRecipesEnabled()) {
            plugin.getLogger().info("[Recipes] Recipes disabled in config");
            return;
        }

        // Build the custom ingredient map before registering any recipe,
        // so every subsequent registerConfigRecipe() call can use ExactChoice.
        buildCustomIngredientMap();

        if (configManager.isStrengthDustEnabled())
            registerStrengthDust();

        // Utility
        registerConfigRecipe("revive-beacon");
        if (configManager.isClassCatalystEnabled())
            registerConfigRecipe("class-catalyst");

        // Tiered weapons
        if (configManager.isTieredWeaponsEnabled()) {
            registerConfigRecipe("reinforced-steel-sword");
            registerConfigRecipe("reinforced-steel-axe");
            registerConfigRecipe("mithril-sword");
            registerConfigRecipe("mithril-axe");
            registerConfigRecipe("netherite-alpha-sword");
            registerConfigRecipe("netherite-alpha-axe");
        }

        // Legendary items
        if (configManager.isLegendaryItemsEnabled()) {
            registerConfigRecipe("strength-siphon");
            registerConfigRecipe("titan-claymore");
            registerConfigRecipe("assassin-dagger");
            if (configManager.isStrengthSwordEnabled())
                registerConfigRecipe("strength-sword");
        }

        plugin.getLogger().info("[Recipes] Registered " + registeredRecipes.size() + " custom recipes");
    }

    /**
     * Undoes registerAllRecipes so a later pass can add the same keys again. customIngredientItems
     * is left as it is.
     */
    public void unregisterAllRecipes() {
        for (NamespacedKey key : registeredRecipes)
            Bukkit.removeRecipe(key);
        registeredRecipes.clear();
        recipeInfoMap.clear();
        plugin.getLogger().info("[Recipes] Unregistered all custom recipes");
    }

    // ================================================================
    // CUSTOM INGREDIENT MAP
    // ================================================================

    /**
     * Build the map of known custom item identifiers.
     *
     * Keys are lowercase with underscores.
     * Values are example ItemStacks created by ItemManager.
     */
    private void buildCustomIngredientMap() {
        // Cleared first so a changed dust amount replaces the old example stack instead of sitting
        // beside it.
        customIngredientItems.clear();

        // Strength Dust at the currently-configured amount
        double dustAmount = configManager.getStrengthDustAmount();
        // ExactChoice compares the whole stack, not just its material. If the dust item encodes
        // its amount, dust made at an older amount will not match recipes built after the amount
        // changes.
        ItemStack dust = itemManager.createStrengthDust(dustAmount);
        customIngredientItems.put("strength_dust",  dust);

        ItemStack beacon = itemManager.createReviveBeacon();
        customIngredientItems.put("revive_beacon",  beacon);

        ItemStack catalyst = itemManager.createClassCatalyst();
        customIngredientItems.put("class_catalyst", catalyst);

        plugin.getLogger().info("[Recipes] Built custom ingredient map: "
                + customIngredientItems.keySet());
    }

    // ================================================================
    // STRENGTH DUST
    // ================================================================

    private void registerStrengthDust() {
        if (!configManager.isStrengthDustRecipeEnabled()) {
            plugin.getLogger().info("[Recipes] Strength Dust recipe is disabled");
            return;
        }

        List<String> patternList = configManager.getStrengthDustRecipePattern();
        // A missing or wrong-sized pattern falls back to a default here, whereas
        // registerConfigRecipe skips the recipe instead.
        if (patternList == null || patternList.size() != 3) {
            plugin.getLogger().warning("[Recipes] Invalid strength dust pattern, using default");
            patternList = List.of("GDG", "DND", "GDG");
        }
        // Row lengths are checked by ShapedRecipe.shape below, which throws on rows longer than
        // three characters or of unequal length; such a pattern skips the recipe.
        String[] pattern = patternList.toArray(new String[0]);

        Map<String, String> ingredientsConfig = configManager.getStrengthDustRecipeIngredients();
        // With no ingredients the dust recipe is not registered at all, even when a default
        // pattern was substituted above.
        if (ingredientsConfig.isEmpty()) {
            plugin.getLogger().warning("[Recipes] No strength dust ingredients found!");
            return;
        }

        double strengthAmount = configManager.getStrengthDustAmount();
        ItemStack result = itemManager.createStrengthDust(strengthAmount);
        // This is the same key registerConfigRecipe("strength-dust") would derive, so only one of
        // the two paths may register dust.
        NamespacedKey key = new NamespacedKey(plugin, "strength_dust");
        ShapedRecipe recipe = new ShapedRecipe(key, result);
        try {
            recipe.shape(pattern[0], pattern[1], pattern[2]);
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("[Recipes] Invalid strength dust pattern");
            return;
        }

        List<String> ingredientsList = new ArrayList<>();
        for (Map.Entry<String, String> entry : ingredientsConfig.entrySet()) {
            // Only the first character of each config key is used. Two keys sharing a first
            // character write to the same slot, and the later one wins. An empty key throws from
            // charAt(0). A symbol missing from the pattern has no slot and is skipped, since
            // setIngredient throws for it.
            char symbol = entry.getKey().charAt(0);
            if (countCharInPattern(pattern, symbol) == 0) continue;
            String ingredient = entry.getValue().trim();
            String displayName = applyIngredient(recipe, symbol, ingredient);
            // An ingredient that failed to resolve would leave its slot empty, so the recipe is
            // skipped.
            if (displayName == null) return;
            // For pattern GDG/DND/GDG and G = GOLD_INGOT, count is 4, which gives the entry "4x
            // Gold Ingot".
            int count = countCharInPattern(pattern, symbol);
            // Symbols missing from the pattern are left out of the listing.
            if (count > 0 && displayName != null)
                ingredientsList.add(count + "x " + displayName);
        }

        Bukkit.addRecipe(recipe);
        registeredRecipes.add(key);
        // The pattern is stored with rows joined by "|", for example "GDG|DND|GDG". formatStrength
        // turns 2.0 into "+2" and 1.5 into "+1.5".
        recipeInfoMap.put("strength-dust", new RecipeInfo(
                "Strength Dust (+" + formatStrength(strengthAmount) + ")",
                result, ingredientsList, String.join("|", pattern)));
        plugin.getLogger().info("[Recipes] Registered Strength Dust (+" + strengthAmount + " strength)");
    }

    // ================================================================
    // CONFIG-BASED RECIPES
    // ================================================================

    private void registerConfigRecipe(String recipeId) {
        // Per-recipe flag. It is checked after the category flags in registerAllRecipes, so both
        // must be on for the recipe to register.
        if (!configManager.isRecipeEnabled(recipeId)) {
            plugin.getLogger().info("[Recipes] Skipped disabled recipe: " + recipeId);
            return;
        }

        List<String> patternList = configManager.getRecipePattern(recipeId);
        if (patternList == null || patternList.size() != 3) {
            plugin.getLogger().warning("[Recipes] Invalid pattern for recipe: " + recipeId);
            return;
        }
        String[] pattern = patternList.toArray(new String[0]);

        Map<String, String> ingredientsConfig = configManager.getRecipeIngredients(recipeId);
        if (ingredientsConfig.isEmpty()) {
            plugin.getLogger().warning("[Recipes] No ingredients for recipe: " + recipeId);
            return;
        }

        // An id with no case in createResultItem yields null and is skipped. Any new recipe id
        // needs a case there as well.
        ItemStack result = createResultItem(recipeId);
        if (result == null) {
            plugin.getLogger().warning("[Recipes] Could not create result for: " + recipeId);
            return;
        }

        // Hyphens become underscores, so "netherite-alpha-sword" becomes the key
        // "netherite_alpha_sword".
        NamespacedKey key = new NamespacedKey(plugin, recipeId.replace("-", "_"));
        ShapedRecipe recipe = new ShapedRecipe(key, result);
        try {
            recipe.shape(pattern[0], pattern[1], pattern[2]);
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("[Recipes] Invalid pattern for recipe: " + recipeId);
            return;
        }

        List<String> ingredientsList = new ArrayList<>();
        for (Map.Entry<String, String> entry : ingredientsConfig.entrySet()) {
            char symbol = entry.getKey().charAt(0);
            if (countCharInPattern(pattern, symbol) == 0) continue;
            String ingredient = entry.getValue().trim();
            String displayName = applyIngredient(recipe, symbol, ingredient);
            if (displayName == null) return;
            int count = countCharInPattern(pattern, symbol);
            if (count > 0 && displayName != null)
                ingredientsList.add(count + "x " + displayName);
        }

        Bukkit.addRecipe(recipe);
        registeredRecipes.add(key);
        recipeInfoMap.put(recipeId, new RecipeInfo(formatRecipeName(recipeId),
                result, ingredientsList, String.join("|", pattern)));
        plugin.getLogger().info("[Recipes] Registered: " + recipeId);
    }

    // ================================================================
    // INGREDIENT APPLICATION
    // ================================================================

    /**
     * Apply an ingredient string to a ShapedRecipe slot.
     *
     * Config values that match a known custom item identifier (with hyphens
     * or underscores interchangeable) are treated as custom items and use
     * RecipeChoice.ExactChoice(ItemStack).
     * Everything else is attempted as a Material name.
     *
     * @param recipe     the recipe being built
     * @param symbol     the pattern character
     * @param ingredient raw config string (e.g. "GOLD_INGOT", "strength-dust")
     * @return a display name string for the lore, or null on failure
     */
    private String applyIngredient(ShapedRecipe recipe, char symbol, String ingredient) {
        // Normalise to lowercase-underscore form for map lookup
        String normalised = ingredient.toLowerCase().replace("-", "_");

        // Matching happens only after normalising case and hyphens, so "Strength-Dust" and
        // "strength_dust" both hit the custom item.
        if (customIngredientItems.containsKey(normalised)) {
            ItemStack customItem = customIngredientItems.get(normalised);
            // The slot then accepts only stacks that match the example item, not any stack of the
            // same material.
            recipe.setIngredient(symbol, new RecipeChoice.ExactChoice(customItem));
            plugin.getLogger().info("[Recipes]   slot '" + symbol
                    + "' → ExactChoice(" + normalised + ")");
            return formatCustomItemName(normalised);
        }

        // Treat as a vanilla Material name
        try {
            // The original string is only upper-cased here, not hyphen-normalised, so "gold-ingot"
            // is rejected while "gold_ingot" works.
            Material mat = Material.valueOf(ingredient.toUpperCase());
            recipe.setIngredient(symbol, mat);
            plugin.getLogger().fine("[Recipes]   slot '" + symbol + "' → Material(" + mat.name() + ")");
            return formatMaterialName(mat);
        } catch (IllegalArgumentException e) {
            // The caller then skips the recipe, which would otherwise craft with this slot empty.
            plugin.getLogger().warning("[Recipes]   slot '" + symbol + "': unknown ingredient '"
                    + ingredient + "' — skipping this recipe");
            return null;
        }
    }

    // ================================================================
    // RESULT ITEM FACTORY
    // ================================================================

    private ItemStack createResultItem(String recipeId) {
        // Returns null for any id not listed, and the caller treats null as "skip this recipe".
        return switch (recipeId) {
            case "strength-dust"          -> itemManager.createStrengthDust(configManager.getStrengthDustAmount());
            case "revive-beacon"          -> itemManager.createReviveBeacon();
            case "class-catalyst"         -> itemManager.createClassCatalyst();
            case "reinforced-steel-sword" -> itemManager.getItemFactory().createTieredSword(WeaponTier.REINFORCED_STEEL);
            case "reinforced-steel-axe"   -> itemManager.getItemFactory().createTieredAxe(WeaponTier.REINFORCED_STEEL);
            case "mithril-sword"          -> itemManager.getItemFactory().createTieredSword(WeaponTier.MITHRIL);
            case "mithril-axe"            -> itemManager.getItemFactory().createTieredAxe(WeaponTier.MITHRIL);
            case "netherite-alpha-sword"  -> itemManager.getItemFactory().createTieredSword(WeaponTier.NETHERITE_ALPHA);
            case "netherite-alpha-axe"    -> itemManager.getItemFactory().createTieredAxe(WeaponTier.NETHERITE_ALPHA);
            case "strength-siphon"        -> itemManager.createStrengthSiphon();
            case "titan-claymore"         -> itemManager.createTitanClaymore();
            case "assassin-dagger"        -> itemManager.createAssassinDagger();
            case "strength-sword"         -> itemManager.createStrengthSword();
            default                       -> null;
        };
    }

    // ================================================================
    // HELPERS
    // ================================================================

    private int countCharInPattern(String[] pattern, char symbol) {
        // Counts occurrences across all rows. A symbol absent from the pattern gives 0.
        int count = 0;
        for (String row : pattern)
            for (char c : row.toCharArray())
                if (c == symbol) count++;
        return count;
    }

    /**
     * "netherite-alpha-sword" becomes "Netherite Alpha Sword". Empty parts from doubled hyphens
     * are skipped.
     */
    private String formatRecipeName(String recipeId) {
        StringBuilder name = new StringBuilder();
        for (String part : recipeId.split("-"))
            if (!part.isEmpty())
                name.append(Character.toUpperCase(part.charAt(0)))
                    .append(part.substring(1)).append(" ");
        return name.toString().trim();
    }

    /**
     * GOLD_INGOT becomes "Gold Ingot".
     */
    private String formatMaterialName(Material mat) {
        StringBuilder result = new StringBuilder();
        for (String word : mat.name().toLowerCase().replace("_", " ").split(" "))
            if (!word.isEmpty())
                result.append(Character.toUpperCase(word.charAt(0)))
                      .append(word.substring(1)).append(" ");
        return result.toString().trim();
    }

    private String formatCustomItemName(String ingredientKey) {
        return switch (ingredientKey) {
            case "strength_dust"  -> "Strength Dust";
            case "revive_beacon"  -> "Revive Beacon";
            case "class_catalyst" -> "Class Catalyst";
            // Any other key is title-cased, so "some_item" becomes "Some Item".
            default -> formatRecipeName(ingredientKey.replace("_", "-"));
        };
    }

    private String formatStrength(double v) {
        // Whole values drop the decimal (3.0 becomes "3"); others keep one place (1.5 becomes
        // "1.5").
        return (v == (int) v) ? String.valueOf((int) v) : String.format("%.1f", v);
    }

    // ================================================================
    // PUBLIC ACCESSORS
    // ================================================================

    public Map<String, RecipeInfo> getAllRecipeInfo()    { return new HashMap<>(recipeInfoMap); }
    /**
     * Returns null for ids that were not registered. Look up by hyphenated id.
     */
    public RecipeInfo getRecipeInfo(String recipeId)     { return recipeInfoMap.get(recipeId); }
    public List<NamespacedKey> getRegisteredRecipes()    { return new ArrayList<>(registeredRecipes); }

    /**
     * Get an example ItemStack for a custom item identifier.
     * Accepts both hyphen and underscore variants.
     */
    public ItemStack getCustomIngredientItem(String identifier) {
        // A null identifier returns null before any map rebuild.
        if (identifier == null) return null;
        String normalised = identifier.toLowerCase().replace("-", "_");
        // Re-build if map is empty (e.g. called outside registerAllRecipes)
        if (customIngredientItems.isEmpty()) buildCustomIngredientMap();
        ItemStack item = customIngredientItems.get(normalised);
        // The result is cloned so callers cannot change the stored example stack.
        return (item != null) ? item.clone() : null;
    }

    // ================================================================
    // RECIPE INFO
    // ================================================================

    public static class RecipeInfo {
        private final String         name;
        private final ItemStack      result;
        private final List<String>   ingredients;
        private final String         pattern;

        public RecipeInfo(String name, ItemStack result,
                         List<String> ingredients, String pattern) {
            this.name        = name;
            this.result      = result;
            this.ingredients = ingredients;
            this.pattern     = pattern;
        }

        public String getName()              { return name; }
        /**
         * Both getters hand out copies, so the stored result and list stay unchanged.
         */
        public ItemStack getResult()         { return result.clone(); }
        public List<String> getIngredients() { return new ArrayList<>(ingredients); }
        public String getPattern()           { return pattern; }
    }
}
