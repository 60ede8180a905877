// Stand-in for JDA's TextChannel as DiscordSRV ships it: sending prints "[discord #<id>] ..." on the console.
package github.scarsz.discordsrv.dependencies.jda.api.entities;

import github.scarsz.discordsrv.dependencies.jda.api.requests.RestAction;

public class TextChannel {

    private final String id;

    public TextChannel(String id) {
        this.id = id;
    }

    public RestAction<MessageEmbed> sendMessageEmbeds(MessageEmbed embed) {
        return new RestAction<>(() -> {
            ((standin.StandInServer) org.bukkit.Bukkit.getServer()).print("[discord #" + id + "] " + embed);
            return embed;
        });
    }
}
