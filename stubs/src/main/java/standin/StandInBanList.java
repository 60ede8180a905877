// Part of the stand-in server: the name ban list, with optional expiry, kept in a file of the server's folder.
package standin;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.BanList;

public class StandInBanList implements BanList {

    private record Entry(String reason, Date expires) {
    }

    private final Map<String, Entry> entries = new HashMap<>();
    private final File file;

    public StandInBanList(File file) {
        this.file = file;
        List<Map<String, Object>> saved = StandInServer.readYaml(file);
        if (saved != null) saved.forEach(b -> entries.put((String) b.get("name"), new Entry((String) b.get("reason"), (Date) b.get("expires"))));
    }

    private void save() {
        StandInServer.writeYaml(file, entries.entrySet().stream().map(e -> {
            Map<String, Object> b = new LinkedHashMap<>();
            b.put("name", e.getKey());
            b.put("reason", e.getValue().reason());
            b.put("expires", e.getValue().expires());
            return b;
        }).toList());
    }

    /**
     * The source argument is dropped and a private record comes back, unlike Bukkit, whose
     * BanEntry keeps the source; names are stored lowercased.
     */
    @Override
    public Object addBan(String target, String reason, Date expires, String source) {
        Entry entry = new Entry(reason, expires);
        entries.put(target.toLowerCase(Locale.ROOT), entry);
        save();
        return entry;
    }

    @Override
    public void pardon(String target) {
        entries.remove(target.toLowerCase(Locale.ROOT));
        save();
    }

    /** The reason of a ban in force, or null. */
    public String getReason(String target) {
        Entry entry = entries.get(target.toLowerCase(Locale.ROOT));
        if (entry == null) return null;
        if (entry.expires() != null && entry.expires().before(new Date())) {
            entries.remove(target.toLowerCase(Locale.ROOT));
            return null;
        }
        return entry.reason() == null ? "Banned" : entry.reason();
    }
}
