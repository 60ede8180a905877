// Part of the stand-in server: an arrow in flight, shot by a player.
package standin;

import java.util.UUID;

import org.bukkit.entity.Arrow;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.projectiles.ProjectileSource;

public class StandInArrow extends StandInEntity implements Arrow {

    private final Player shooter;

    public StandInArrow(StandInServer server, Player shooter) {
        super(server, UUID.randomUUID(), shooter.getEyeLocation());
        this.shooter = shooter;
        // Always speed 3, a full bow draw; the game scales speed by draw and adds spread.
        this.velocity = shooter.getLocation().getDirection().multiply(3);
    }

    @Override
    public ProjectileSource getShooter() {
        return shooter;
    }

    @Override
    public String getName() {
        return "Arrow";
    }

    @Override
    public EntityType getType() {
        return EntityType.ARROW;
    }

    @Override
    public double[] size() {
        return new double[] {0.25, 0.5};
    }
}
