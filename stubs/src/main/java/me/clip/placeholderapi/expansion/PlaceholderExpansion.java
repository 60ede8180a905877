// Stand-in for PlaceholderAPI's PlaceholderExpansion: register() adds it to the stand-in server's list.
package me.clip.placeholderapi.expansion;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {

    private static final List<PlaceholderExpansion> REGISTERED = new ArrayList<>();

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    /** The value of %identifier_params%, or null when the expansion does not know params. */
    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }

    public boolean register() {
        if (isRegistered()) return false;
        REGISTERED.add(this);
        return true;
    }

    public boolean unregister() {
        return REGISTERED.remove(this);
    }

    public boolean isRegistered() {
        return REGISTERED.stream().anyMatch(e -> e.getIdentifier().equalsIgnoreCase(getIdentifier()));
    }

    /** The registered expansions, as PlaceholderAPI keeps them. */
    public static List<PlaceholderExpansion> getRegistered() {
        return REGISTERED;
    }
}
