// Part of the stand-in server: the name ban list, with optional expiry.
package standin;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.BanList;

public class StandInBanList implements BanList {

    private record Entry(String reason, Date expires) {
    }

    private final Map<String, Entry> entries = new HashMap<>();

    @Override
    public Object addBan(String target, String reason, Date expires, String source) {
        Entry entry = new Entry(reason, expires);
        entries.put(target.toLowerCase(Locale.ROOT), entry);
        return entry;
    }

    @Override
    public void pardon(String target) {
        entries.remove(target.toLowerCase(Locale.ROOT));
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
