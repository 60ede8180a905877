// Stand-in for DiscordSRV's DiscordUtil: every channel id names a channel that prints to the console.
package github.scarsz.discordsrv.util;

import github.scarsz.discordsrv.dependencies.jda.api.entities.TextChannel;

public final class DiscordUtil {

    private DiscordUtil() {
    }

    public static TextChannel getTextChannelById(String channelId) {
        return new TextChannel(channelId);
    }
}
