// Stand-in for Bukkit's Material: the block and item types the plug-in and its config name.
package org.bukkit;

import org.bukkit.block.data.BlockData;

public enum Material {
    AIR(Kind.AIR), VOID_AIR(Kind.AIR), CAVE_AIR(Kind.AIR),
    STONE(Kind.SOLID), DIRT(Kind.SOLID), COARSE_DIRT(Kind.SOLID), GRASS_BLOCK(Kind.SOLID),
    OBSIDIAN(Kind.SOLID), BEACON(Kind.SOLID), CRAFTING_TABLE(Kind.SOLID), COMMAND_BLOCK(Kind.SOLID),
    BARRIER(Kind.SOLID), BLUE_ICE(Kind.SOLID), MAGMA_BLOCK(Kind.SOLID), TNT(Kind.SOLID), CACTUS(Kind.SOLID),
    LIME_WOOL(Kind.SOLID), RED_WOOL(Kind.SOLID), DIAMOND_BLOCK(Kind.SOLID), GOLD_BLOCK(Kind.SOLID),
    IRON_BLOCK(Kind.SOLID), REDSTONE_BLOCK(Kind.SOLID), NETHERITE_BLOCK(Kind.SOLID),
    BLACK_STAINED_GLASS_PANE(Kind.SOLID), GRAY_STAINED_GLASS_PANE(Kind.SOLID),
    LIGHT_GRAY_STAINED_GLASS_PANE(Kind.SOLID),
    WATER(Kind.PASSABLE), LAVA(Kind.PASSABLE), FIRE(Kind.PASSABLE), VINE(Kind.PASSABLE), LADDER(Kind.PASSABLE),
    SCAFFOLDING(Kind.PASSABLE), CAVE_VINES(Kind.PASSABLE), CAVE_VINES_PLANT(Kind.PASSABLE),
    TWISTING_VINES(Kind.PASSABLE), TWISTING_VINES_PLANT(Kind.PASSABLE), WEEPING_VINES(Kind.PASSABLE),
    WEEPING_VINES_PLANT(Kind.PASSABLE), PLAYER_HEAD(Kind.PASSABLE),
    WOODEN_SWORD, STONE_SWORD, IRON_SWORD, GOLDEN_SWORD, DIAMOND_SWORD, NETHERITE_SWORD,
    WOODEN_AXE, STONE_AXE, IRON_AXE, GOLDEN_AXE, DIAMOND_AXE, NETHERITE_AXE, NETHERITE_HOE,
    BOW, CROSSBOW, TRIDENT, SHIELD, ARROW,
    STICK, DIAMOND, EMERALD, IRON_INGOT, GOLD_INGOT, NETHERITE_INGOT, NETHERITE_SCRAP, REDSTONE, BLAZE_POWDER,
    BLAZE_ROD, ECHO_SHARD, NETHER_STAR, AMETHYST_SHARD, GHAST_TEAR, ENDER_PEARL, HEART_OF_THE_SEA,
    DRAGON_BREATH, WITHER_SKELETON_SKULL, TOTEM_OF_UNDYING, GOLDEN_APPLE, EXPERIENCE_BOTTLE, GLOWSTONE_DUST,
    BOOK, ENCHANTED_BOOK, PAPER, GRAY_DYE, LIME_DYE;

    private enum Kind { AIR, SOLID, PASSABLE, ITEM }

    private final Kind kind;

    Material() {
        this(Kind.ITEM);
    }

    Material(Kind kind) {
        this.kind = kind;
    }

    public boolean isAir() {
        return kind == Kind.AIR;
    }

    /** True for blocks that stop movement. */
    public boolean isSolid() {
        return kind == Kind.SOLID;
    }

    /** Tools, weapons and totems stack to one; everything else to 64. */
    public int getMaxStackSize() {
        String name = name();
        boolean single = name.endsWith("_SWORD") || name.endsWith("_AXE") || name.endsWith("_HOE")
                || this == BOW || this == CROSSBOW || this == TRIDENT || this == SHIELD || this == TOTEM_OF_UNDYING;
        // Gives 64 for ender pearls and enchanted books, unlike Bukkit, where ender pearls stack
        // to 16 and enchanted books to 1.
        return single ? 1 : 64;
    }

    public BlockData createBlockData() {
        return () -> this;
    }
}
