// Stand-in for Bukkit's BlockData: the block type a BLOCK particle shows.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData {

    Material getMaterial();
}
