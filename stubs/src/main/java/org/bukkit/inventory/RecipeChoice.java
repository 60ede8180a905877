// Stand-in for Bukkit's RecipeChoice: an ingredient that must match exactly.
package org.bukkit.inventory;

import java.util.List;

public interface RecipeChoice {

    boolean test(ItemStack item);

    /** Matches items similar to the given one (same type and meta). */
    class ExactChoice implements RecipeChoice {

        private final List<ItemStack> choices;

        public ExactChoice(ItemStack item) {
            this.choices = List.of(item.clone());
        }

        public List<ItemStack> getChoices() {
            return choices;
        }

        @Override
        public boolean test(ItemStack item) {
            return choices.stream().anyMatch(choice -> choice.isSimilar(item));
        }
    }

    /** Matches any item of the given material. */
    class MaterialChoice implements RecipeChoice {

        private final org.bukkit.Material material;

        public MaterialChoice(org.bukkit.Material material) {
            this.material = material;
        }

        @Override
        public boolean test(ItemStack item) {
            return item != null && item.getType() == material;
        }

        @Override
        public String toString() {
            return material.name();
        }
    }
}
