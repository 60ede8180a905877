// Stand-in for Bukkit's ShapedRecipe: a keyed 3-row shape with an ingredient per letter.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe implements Recipe {

    private final NamespacedKey key;
    private final ItemStack result;
    private String[] rows = new String[0];
    private final Map<Character, RecipeChoice> ingredients = new LinkedHashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public ItemStack getResult() {
        return result.clone();
    }

    /**
     * Stores the rows unchecked in this stub; Bukkit throws unless there are one to three rows of
     * equal length, each one to three letters long.
     */
    public ShapedRecipe shape(String... shape) {
        rows = shape.clone();
        return this;
    }

    public String[] getShape() {
        return rows.clone();
    }

    public ShapedRecipe setIngredient(char letter, Material material) {
        return setIngredient(letter, new RecipeChoice.MaterialChoice(material));
    }

    public ShapedRecipe setIngredient(char letter, RecipeChoice choice) {
        if (String.join("", rows).indexOf(letter) < 0) throw new IllegalArgumentException("Symbol does not appear in the shape: " + letter);
        ingredients.put(letter, choice);
        return this;
    }

    public Map<Character, RecipeChoice> getChoiceMap() {
        return ingredients;
    }
}
