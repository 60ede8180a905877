/*
 * Defines the four ways a player can be eliminated. Each mode carries a display name, a color
 * prefix and two descriptions. Predicates group the modes by effect, and two switches build the
 * player-facing elimination and revival text. fromString maps free text to a mode and falls back
 * to BAN. The predicates compare against fixed constants, so a new constant answers false to all
 * of them until added. The two message switches have no default, so a new constant fails to
 * compile until it is handled there.
 */
package com.quaderel.enums;

public enum EliminationMode {
    BAN("Ban", "§c", "Player is banned until revived",
        "Kicked and banned from the server. Cannot rejoin until another player revives them."),
    
    SPECTATOR("Spectator", "§7", "Player becomes a spectator",
        "Set to spectator mode. Can observe but cannot interact until revived."),
    
    /**
     * GAMEMODE is the only mode for which excludesFromStrength returns true, and it neither
     * removes the player nor grants observation.
     */
    GAMEMODE("Gamemode", "§e", "Player excluded from strength system",
        "Stays in their current gamemode but cannot gain or lose strength. Must use a Revive Beacon to re-enter the strength system."),
    
    TEMP_BAN("Temp Ban", "§6", "Player is temporarily banned",
        "Banned for a limited time. Automatically revived and unbanned after the duration expires.");

    private final String displayName;
    /**
     * Legacy Minecraft formatting prefix starting with the section sign, prepended to the name by
     * getFormattedName.
     */
    private final String colorCode;
    private final String shortDescription;
    private final String fullDescription;

    EliminationMode(String displayName, String colorCode, String shortDescription, String fullDescription) {
        this.displayName = displayName;
        this.colorCode = colorCode;
        this.shortDescription = shortDescription;
        this.fullDescription = fullDescription;
    }

    public String getDisplayName() { return displayName; }
    public String getColorCode() { return colorCode; }
    public String getShortDescription() { return shortDescription; }
    public String getFullDescription() { return fullDescription; }

    /**
     * Get formatted name with color
     */
    public String getFormattedName() {
        // No reset code is appended, so the color carries on into any text concatenated after the
        // name.
        return colorCode + displayName;
    }

    /**
     * Check if this mode completely removes the player from the server
     */
    public boolean removesPlayer() {
        // SPECTATOR and GAMEMODE return false here, meaning the player stays connected in those
        // modes.
        return this == BAN || this == TEMP_BAN;
    }

    /**
     * Check if this mode allows the player to observe
     */
    public boolean allowsObservation() {
        return this == SPECTATOR;
    }

    /**
     * Check if this mode has a time limit
     */
    public boolean isTemporary() {
        return this == TEMP_BAN;
    }

    /**
     * Check if this mode excludes from strength system
     */
    public boolean excludesFromStrength() {
        return this == GAMEMODE;
    }

    /**
     * Matches either the constant name after normalizing, or the display name ignoring case. For
     * example "temp-ban" becomes "TEMP_BAN" and matches TEMP_BAN, and "Temp Ban" matches too. Null
     * or unmatched input returns BAN, so an unrecognized value selects the permanent ban rather
     * than failing.
     */
    public static EliminationMode fromString(String input) {
        if (input == null) return BAN;
        String normalized = input.toUpperCase().replace("-", "_").replace(" ", "_");
        for (EliminationMode mode : values()) {
            if (mode.name().equals(normalized) || mode.displayName.equalsIgnoreCase(input)) {
                return mode;
            }
        }
        return BAN;
    }

    /**
     * Get a formatted elimination message for the player
     */
    public String getEliminationMessage(String threshold) {
        // threshold is inserted verbatim after the color code, so any number formatting is the
        // caller's job; "\n\n" separates the headline from the body lines.
        return switch (this) {
            case BAN -> "§c§lYou have been ELIMINATED!\n\n§7Your strength dropped below §c" + threshold + 
                       "§7.\n§7You are now banned from the server.\n§7Another player must revive you with a §bRevive Beacon§7.";
            case SPECTATOR -> "§c§lYou have been ELIMINATED!\n\n§7Your strength dropped below §c" + threshold + 
                             "§7.\n§7You are now in spectator mode.\n§7Another player must revive you with a §bRevive Beacon§7.";
            case GAMEMODE -> "§c§lYou have been ELIMINATED!\n\n§7Your strength dropped below §c" + threshold + 
                            "§7.\n§7You are excluded from the strength system.\n§7Use a §bRevive Beacon §7to re-enter the system.";
            // Unlike the other three, this text names no revival item and does not include the ban
            // duration itself.
            case TEMP_BAN -> "§c§lYou have been TEMPORARILY ELIMINATED!\n\n§7Your strength dropped below §c" + threshold + 
                            "§7.\n§7You will be automatically revived after the ban duration.";
        };
    }

    /**
     * Get revival message for the player
     */
    public String getRevivalMessage() {
        return switch (this) {
            case BAN -> "§a§lYou have been REVIVED!\n\n§7You are no longer banned.\n§7Your strength has been reset.";
            case SPECTATOR -> "§a§lYou have been REVIVED!\n\n§7You are no longer a spectator.\n§7Your strength has been reset.";
            case GAMEMODE -> "§a§lYou have been REVIVED!\n\n§7You are back in the strength system.\n§7Your strength has been reset.";
            case TEMP_BAN -> "§a§lYou have been REVIVED!\n\n§7Your temporary ban has expired.\n§7Your strength has been reset.";
        };
    }
}
