// Stand-in for Bukkit's ChatColor: each constant prints as its section-sign code.
package org.bukkit;

public enum ChatColor {
    DARK_PURPLE('5'), GRAY('7'), DARK_GRAY('8'), RED('c');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
