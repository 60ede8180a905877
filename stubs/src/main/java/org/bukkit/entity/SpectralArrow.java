// Stand-in for Bukkit's SpectralArrow.
package org.bukkit.entity;

public interface SpectralArrow extends Projectile {
}
