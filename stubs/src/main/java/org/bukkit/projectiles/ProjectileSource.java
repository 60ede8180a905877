// Stand-in for Bukkit's ProjectileSource: who shot a projectile.
package org.bukkit.projectiles;

public interface ProjectileSource {
}
