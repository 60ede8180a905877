// Stand-in for Bukkit's SkullMeta: a player head's owner.
package org.bukkit.inventory.meta;

import java.util.Objects;

import org.bukkit.OfflinePlayer;

public class SkullMeta extends ItemMeta {

    private OfflinePlayer owningPlayer;

    /**
     * Unlike Bukkit, this stub has no getOwningPlayer to read back.
     */
    public boolean setOwningPlayer(OfflinePlayer owner) {
        owningPlayer = owner;
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(owningPlayer, ((SkullMeta) o).owningPlayer);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public SkullMeta clone() {
        return (SkullMeta) super.clone();
    }
}
