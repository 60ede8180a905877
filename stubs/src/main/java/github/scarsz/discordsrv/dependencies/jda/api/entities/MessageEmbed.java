// Stand-in for JDA's MessageEmbed: a built embed, printed as one line.
package github.scarsz.discordsrv.dependencies.jda.api.entities;

import java.util.List;

public record MessageEmbed(String title, String description, List<String> fields, String footer) {

    @Override
    public String toString() {
        StringBuilder line = new StringBuilder(title);
        if (description != null) line.append(" | ").append(description);
        fields.forEach(field -> line.append(" | ").append(field));
        return line.toString();
    }
}
