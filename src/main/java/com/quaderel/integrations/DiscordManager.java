/*
 * Posts game-event notifications as Discord embeds through the JDA classes bundled with
 * DiscordSRV. The constructor checks once whether DiscordSRV is present and reads five channel IDs
 * from the plugin config. It sets enabled only if both steps succeed, and nothing later sets it
 * again. Each public send method checks enabled and its own channel ID, then builds an embed with
 * a title, color, fields, footer and the current time. It passes the embed to sendEmbed, which
 * looks up the channel, queues the message asynchronously, and logs failures as warnings instead
 * of throwing them.
 */
package com.quaderel.integrations;

import com.quaderel.QuadeRelSMP;

import github.scarsz.discordsrv.dependencies.jda.api.EmbedBuilder;
import github.scarsz.discordsrv.dependencies.jda.api.entities.TextChannel;
import github.scarsz.discordsrv.util.DiscordUtil;

import java.awt.Color;
import java.time.Instant;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Manages Discord integration using DiscordSRV.
 * Sends formatted embed messages to Discord channels on various events.
 */
public class DiscordManager {

    private final QuadeRelSMP plugin;
    /**
     * Becomes true only after DiscordSRV is found and the channel IDs load without an exception;
     * reload and every send method return early while it is false.
     */
    private boolean enabled = false;

    // Channel IDs
    private String killChannelId;
    private String eliminationChannelId;
    private String reviveChannelId;
    private String milestoneChannelId;
    /**
     * Shared by the server start, stop, join and leave messages, so one config entry turns all
     * four on or off together.
     */
    private String serverChannelId;

    public DiscordManager(QuadeRelSMP plugin) {
        this.plugin = plugin;
        // Integration state is decided here, at construction. If DiscordSRV is not registered with
        // the plugin manager at that moment, the manager stays disabled for the life of this
        // object.
        initialize();
    }

    /**
     * Initializes Discord integration
     */
    private void initialize() {
        // Check if DiscordSRV is installed
        if (plugin.getServer().getPluginManager().getPlugin("DiscordSRV") == null) {
            plugin.getLogger().warning("[Discord] DiscordSRV not found! Discord integration disabled.");
            // Returning here leaves enabled false. reload does not repeat this check, so it cannot
            // turn the integration on later.
            return;
        }

        // Any exception while reading the config is only logged, and the manager stays disabled.
        try {
            // Load channel IDs from config
            loadChannelIds();
            enabled = true;
            plugin.getLogger().info("[Discord] DiscordSRV integration enabled!");
        } catch (Exception e) {
            plugin.getLogger().warning("[Discord] Failed to initialize: " + e.getMessage());
        }
    }

    /**
     * Loads channel IDs from plugin config
     */
    private void loadChannelIds() {
        FileConfiguration cfg = plugin.getConfigManager().getConfig();
        // A missing key defaults to an empty string, which isChannelValid treats as "this event
        // type is off".
        killChannelId = cfg.getString("discord.channels.kills", "");
        eliminationChannelId = cfg.getString("discord.channels.eliminations", "");
        reviveChannelId = cfg.getString("discord.channels.revives", "");
        milestoneChannelId = cfg.getString("discord.channels.milestones", "");
        serverChannelId = cfg.getString("discord.channels.server", "");
    }

    /**
     * Reloads configuration
     */
    public void reload() {
        // Only rereads channel IDs. Setting an ID to empty in the config and reloading switches
        // that event type off without a restart.
        if (!enabled) return;
        loadChannelIds();
    }

    /**
     * Sends a kill notification to Discord
     */
    public void sendKillMessage(String killerName, String victimName, double killerStrengthAfter, 
                                 double victimStrengthAfter, double gained, double lost, String weaponName) {
        // Skips all embed building when the kill channel is unset, so unused events cost nothing.
        if (!enabled || !isChannelValid(killChannelId)) return;

        EmbedBuilder embed = new EmbedBuilder()
            .setTitle("⚔ Kill")
            .setColor(Color.RED)
            .setDescription(String.format("**%s** killed **%s**", killerName, victimName))
            .addField("Weapon", weaponName != null && !weaponName.isEmpty() ? weaponName : "Fist", true)
            .addField("Strength Gained", String.format("+%.1f → **%.1f**", gained, killerStrengthAfter), true)
            .addField("Strength Lost", String.format("-%.1f → **%.1f**", lost, victimStrengthAfter), true)
            .setFooter("QuadeRelSMP")
            .setTimestamp(Instant.now());

        sendEmbed(killChannelId, embed);
    }

    /**
     * Sends an elimination notification to Discord
     */
    public void sendEliminationMessage(String playerName, double strength, double threshold, String mode) {
        if (!enabled || !isChannelValid(eliminationChannelId)) return;

        EmbedBuilder embed = new EmbedBuilder()
            .setTitle("☠ Player Eliminated")
            .setColor(Color.BLACK)
            .setDescription(String.format("**%s** has been **ELIMINATED** from the SMP!", playerName))
            .addField("Final Strength", String.format("%.1f", strength), true)
            .addField("Threshold", String.format("%.1f", threshold), true)
            .addField("Mode", mode, true)
            .setFooter("QuadeRelSMP")
            .setTimestamp(Instant.now());

        sendEmbed(eliminationChannelId, embed);
    }

    /**
     * Sends a revive notification to Discord
     */
    public void sendReviveMessage(String revivedPlayer, String reviverName, double newStrength) {
        if (!enabled || !isChannelValid(reviveChannelId)) return;

        EmbedBuilder embed = new EmbedBuilder()
            .setTitle("♥ Player Revived")
            .setColor(Color.GREEN)
            .setDescription(String.format("**%s** has been revived by **%s**!", revivedPlayer, reviverName))
            .addField("Starting Strength", String.format("%.1f", newStrength), true)
            .setFooter("QuadeRelSMP")
            .setTimestamp(Instant.now());

        sendEmbed(reviveChannelId, embed);
    }

    /**
     * Sends a milestone achievement notification to Discord
     */
    public void sendMilestoneMessage(String playerName, String milestone, double strength) {
        if (!enabled || !isChannelValid(milestoneChannelId)) return;

        EmbedBuilder embed = new EmbedBuilder()
            .setTitle("✦ Strength Milestone")
            .setColor(Color.YELLOW)
            .setDescription(String.format("**%s** reached a milestone: **%s**!", playerName, milestone))
            .addField("Current Strength", String.format("%.1f", strength), true)
            .setFooter("QuadeRelSMP")
            .setTimestamp(Instant.now());

        sendEmbed(milestoneChannelId, embed);
    }

    /**
     * Sends a server start notification
     */
    public void sendServerStart() {
        if (!enabled || !isChannelValid(serverChannelId)) return;

        EmbedBuilder embed = new EmbedBuilder()
            .setTitle("✅ Server Started")
            .setColor(Color.GREEN)
            .setDescription("**QuadeRelSMP** server is now **online**!")
            .setFooter("QuadeRelSMP")
            .setTimestamp(Instant.now());

        sendEmbed(serverChannelId, embed);
    }

    /**
     * Sends a server stop notification
     */
    public void sendServerStop() {
        if (!enabled || !isChannelValid(serverChannelId)) return;

        EmbedBuilder embed = new EmbedBuilder()
            .setTitle("🔴 Server Stopped")
            .setColor(Color.DARK_GRAY)
            .setDescription("**QuadeRelSMP** server is now **offline**.")
            .setFooter("QuadeRelSMP")
            .setTimestamp(Instant.now());

        sendEmbed(serverChannelId, embed);
    }

    /**
     * Sends a player join notification
     */
    public void sendPlayerJoin(String playerName, double strength, String weaponClass) {
        if (!enabled || !isChannelValid(serverChannelId)) return;

        EmbedBuilder embed = new EmbedBuilder()
            .setTitle("→ Player Joined")
            .setColor(new Color(0, 200, 0))
            .setDescription(String.format("**%s** joined the server!", playerName))
            .addField("Strength", String.format("%.1f", strength), true)
            .addField("Class", weaponClass != null ? weaponClass : "None", true)
            .setFooter("QuadeRelSMP")
            .setTimestamp(Instant.now());

        sendEmbed(serverChannelId, embed);
    }

    /**
     * Sends a player leave notification
     */
    public void sendPlayerLeave(String playerName, double strength) {
        if (!enabled || !isChannelValid(serverChannelId)) return;

        EmbedBuilder embed = new EmbedBuilder()
            .setTitle("← Player Left")
            .setColor(new Color(200, 0, 0))
            .setDescription(String.format("**%s** left the server.", playerName))
            .addField("Strength", String.format("%.1f", strength), true)
            .setFooter("QuadeRelSMP")
            .setTimestamp(Instant.now());

        sendEmbed(serverChannelId, embed);
    }

    /**
     * Sends an embed to a Discord channel
     */
    private void sendEmbed(String channelId, EmbedBuilder embed) {
        // Repeats the callers' checks so this helper stays guarded even if a new caller skips
        // them.
        if (!enabled || channelId == null || channelId.isEmpty()) return;

        try {
            TextChannel channel = DiscordUtil.getTextChannelById(channelId);
            // Null means the ID does not match a text channel DiscordSRV can see, for example a
            // mistyped ID or a channel the bot cannot access.
            if (channel == null) {
                plugin.getLogger().warning("[Discord] Channel not found: " + channelId);
                return;
            }

            // queue() returns at once and delivers later. Success is ignored, and delivery errors
            // reach only the error callback as a logged warning.
            channel.sendMessageEmbeds(embed.build()).queue(
                success -> {
                    // Message sent successfully
                },
                error -> {
                    plugin.getLogger().warning("[Discord] Failed to send message: " + error.getMessage());
                }
            );
        } catch (Exception e) {
            // Catches synchronous failures from looking up the channel or building the embed, so
            // an event handler calling a send method does not see the exception.
            plugin.getLogger().warning("[Discord] Error sending embed: " + e.getMessage());
        }
    }

    /**
     * Checks if a channel ID is valid
     */
    private boolean isChannelValid(String channelId) {
        // Checks presence only, not format. A malformed ID is caught later by the null check or
        // the exception handler in sendEmbed.
        return channelId != null && !channelId.isEmpty();
    }

    /**
     * Checks if Discord integration is enabled
     */
    public boolean isEnabled() {
        // Lets callers skip gathering data for messages when the integration is off.
        return enabled;
    }
}
