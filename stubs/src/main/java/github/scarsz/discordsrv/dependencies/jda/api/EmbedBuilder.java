// Stand-in for JDA's EmbedBuilder as DiscordSRV ships it.
package github.scarsz.discordsrv.dependencies.jda.api;

import github.scarsz.discordsrv.dependencies.jda.api.entities.MessageEmbed;

import java.awt.Color;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.List;

public class EmbedBuilder {

    private String title;
    private String description;
    private String footer;
    private final List<String> fields = new ArrayList<>();

    public EmbedBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public EmbedBuilder setDescription(CharSequence description) {
        this.description = description == null ? null : description.toString();
        return this;
    }

    /**
     * Ignores the colour, unlike JDA, which stores it in the embed. setTimestamp likewise drops
     * the time, and addField drops the inline flag.
     */
    public EmbedBuilder setColor(Color color) {
        return this;
    }

    public EmbedBuilder addField(String name, String value, boolean inline) {
        fields.add(name + ": " + value);
        return this;
    }

    public EmbedBuilder setFooter(String text) {
        footer = text;
        return this;
    }

    public EmbedBuilder setTimestamp(TemporalAccessor time) {
        return this;
    }

    public MessageEmbed build() {
        return new MessageEmbed(title, description, List.copyOf(fields), footer);
    }
}
