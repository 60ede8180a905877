// Part of the stand-in server: a boss bar; each change is printed for the players who see it.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

public class StandInBossBar implements BossBar {

    private String title;
    private double progress = 1.0;
    private BarColor color;
    private boolean visible = true;
    private final List<Player> players = new ArrayList<>();
    private String shown;

    public StandInBossBar(String title, BarColor color) {
        this.title = title;
        this.color = color;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
        show();
    }

    @Override
    public void setProgress(double progress) {
        if (progress < 0 || progress > 1) throw new IllegalArgumentException("Progress must be between 0.0 and 1.0");
        this.progress = progress;
        show();
    }

    @Override
    public void setColor(BarColor color) {
        this.color = color;
        show();
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
        show();
    }

    @Override
    public void addPlayer(Player player) {
        if (players.contains(player)) return;
        players.add(player);
        shown = null;
        show();
    }

    @Override
    public void removePlayer(Player player) {
        players.remove(player);
    }

    @Override
    public void removeAll() {
        players.clear();
    }

    private void show() {
        String line = title + " [" + Math.round(progress * 100) + "% " + color + "]";
        // Hiding prints nothing here, while the game takes the hidden bar off each viewer's
        // screen.
        if (!visible || line.equals(shown)) return;
        shown = line;
        for (Player p : players) ((StandInPlayer) p).receive("bossbar", line);
    }
}
