// Stand-in for Bukkit's Block: one block of the stand-in world.
package org.bukkit.block;

import org.bukkit.Material;

public interface Block {

    Material getType();

    default boolean isPassable() {
        return !getType().isSolid();
    }

    default boolean isSolid() {
        return getType().isSolid();
    }
}
