/*
 * Static helpers that turn a location plus a few shape or style settings into Bukkit particle
 * spawns, with no state kept between calls. The overloads end in World.spawnParticle, or
 * Player.spawnParticle for a chosen audience, passing DustOptions or BlockData as the extra
 * argument when the particle type needs one. Shape methods (circle, sphere, helix, line) add
 * per-point offsets to a clone of the given location, so the caller's Location is left as it was.
 * Preset effects layer two or three spawn calls with fixed counts, spreads and speeds. Colour
 * helpers build hues and gradients that the rainbow and gradient-line methods feed into spawnDust
 * one particle at a time.
 */
package com.quaderel.utils;

import java.util.Collection;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Particle effect utility methods.
 */
public class ParticleUtils {
    
    /**
     * Spawn particle at location.
     */
    public static void spawn(Location location, Particle particle, int count) {
        location.getWorld().spawnParticle(particle, location, count);
    }
    
    /**
     * Spawn particle at location with offset and speed.
     */
    public static void spawn(Location location, Particle particle, int count, 
                            double offsetX, double offsetY, double offsetZ, double speed) {
        // The three offsets set how far the count particles scatter from location on each axis,
        // and speed is passed through as the particle's extra value.
        location.getWorld().spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, speed);
    }
    
    /**
     * Spawn particle for specific players only.
     */
    public static void spawnFor(Collection<? extends Player> players, Location location, 
                               Particle particle, int count) {
        for (Player player : players) {
            // Each player gets the particles sent only to them, so players outside the collection
            // see nothing; an empty collection spawns nothing.
            player.spawnParticle(particle, location, count);
        }
    }
    
    /**
     * Spawn colored dust particle.
     */
    public static void spawnDust(Location location, Color color, float size, int count) {
        Particle.DustOptions options = new Particle.DustOptions(color, size);
        // DUST takes its colour and size from DustOptions; with zero offsets and speed, all count
        // particles land on the exact location.
        location.getWorld().spawnParticle(Particle.DUST, location, count, 0, 0, 0, 0, options);
    }
    
    /**
     * Spawn colored dust particle with offset.
     */
    public static void spawnDust(Location location, Color color, float size, int count,
                                double offsetX, double offsetY, double offsetZ) {
        Particle.DustOptions options = new Particle.DustOptions(color, size);
        location.getWorld().spawnParticle(Particle.DUST, location, count, offsetX, offsetY, offsetZ, 0, options);
    }
    
    /**
     * Spawn colored dust particle with RGB values.
     */
    public static void spawnDust(Location location, int red, int green, int blue, float size, int count) {
        // Color.fromRGB rejects channel values outside 0 to 255 with an exception, so callers must
        // keep each component in that range.
        Color color = Color.fromRGB(red, green, blue);
        spawnDust(location, color, size, count);
    }
    
    /**
     * Spawn red dust particle.
     */
    public static void spawnRedDust(Location location, int count) {
        // The single-colour presets below all use size 1.0 and no spread, differing only in the
        // Color constant.
        spawnDust(location, Color.RED, 1.0f, count);
    }
    
    /**
     * Spawn green dust particle.
     */
    public static void spawnGreenDust(Location location, int count) {
        // Green uses Color.LIME and blue uses Color.AQUA, not the GREEN or BLUE constants.
        spawnDust(location, Color.LIME, 1.0f, count);
    }
    
    /**
     * Spawn blue dust particle.
     */
    public static void spawnBlueDust(Location location, int count) {
        spawnDust(location, Color.AQUA, 1.0f, count);
    }
    
    /**
     * Spawn yellow dust particle.
     */
    public static void spawnYellowDust(Location location, int count) {
        spawnDust(location, Color.YELLOW, 1.0f, count);
    }
    
    /**
     * Spawn purple dust particle.
     */
    public static void spawnPurpleDust(Location location, int count) {
        spawnDust(location, Color.PURPLE, 1.0f, count);
    }
    
    /**
     * Spawn orange dust particle.
     */
    public static void spawnOrangeDust(Location location, int count) {
        spawnDust(location, Color.ORANGE, 1.0f, count);
    }
    
    /**
     * Spawn block break particle.
     */
    public static void spawnBlock(Location location, Material material, int count) {
        // BLOCK particles need BlockData to pick their texture; this overload fixes the spread at
        // 0.3 on each axis and the speed at 0.1.
        BlockData data = material.createBlockData();
        location.getWorld().spawnParticle(Particle.BLOCK, location, count, 0.3, 0.3, 0.3, 0.1, data);
    }
    
    /**
     * Spawn block break particle with offset.
     */
    public static void spawnBlock(Location location, Material material, int count,
                                   double offsetX, double offsetY, double offsetZ) {
        BlockData data = material.createBlockData();
        // Same as the fixed-spread overload except the caller chooses the scatter per axis; speed
        // stays at 0.1.
        location.getWorld().spawnParticle(Particle.BLOCK, location, count, offsetX, offsetY, offsetZ, 0.1, data);
    }
    
    /**
     * Spawn circle of particles.
     */
    public static void spawnCircle(Location center, Particle particle, double radius, int points) {
        World world = center.getWorld();
        // The full turn is split into equal arcs. With points 4 the angles are 0, π/2, π and 3π/2,
        // giving offsets (r,0), (0,r), (−r,0) and (0,−r) in x and z. With points 0 or below the
        // loop does not run and nothing spawns.
        double increment = (2 * Math.PI) / points;
        
        for (int i = 0; i < points; i++) {
            double angle = i * increment;
            double x = Math.cos(angle) * radius;
            double z = Math.sin(angle) * radius;
            // Only x and z change, so the circle lies flat at the center's height; cloning keeps
            // the center unchanged for the next point.
            Location point = center.clone().add(x, 0, z);
            world.spawnParticle(particle, point, 1, 0, 0, 0, 0);
        }
    }
    
    /**
     * Spawn circle of colored particles.
     */
    public static void spawnDustCircle(Location center, Color color, float size, double radius, int points) {
        double increment = (2 * Math.PI) / points;
        // One DustOptions is built and reused for every point on the ring.
        Particle.DustOptions options = new Particle.DustOptions(color, size);
        
        for (int i = 0; i < points; i++) {
            double angle = i * increment;
            double x = Math.cos(angle) * radius;
            double z = Math.sin(angle) * radius;
            Location point = center.clone().add(x, 0, z);
            center.getWorld().spawnParticle(Particle.DUST, point, 1, 0, 0, 0, 0, options);
        }
    }
    
    /**
     * Spawn sphere of particles.
     */
    public static void spawnSphere(Location center, Particle particle, double radius, int density) {
        for (int i = 0; i < density; i++) {
            // Theta is a random angle around the axis and phi = acos(2u − 1) makes every part of
            // the surface equally likely instead of crowding the poles; u = 0.5 gives phi = π/2,
            // the equator. Points lie on the surface, not inside, and differ on each call.
            double theta = Math.random() * 2 * Math.PI;
            double phi = Math.acos(2 * Math.random() - 1);
            
            double x = radius * Math.sin(phi) * Math.cos(theta);
            double y = radius * Math.sin(phi) * Math.sin(theta);
            // Here the poles sit on the z axis, since z takes the cos(phi) term and y shares the
            // sin(phi) ring with x.
            double z = radius * Math.cos(phi);
            
            Location point = center.clone().add(x, y, z);
            center.getWorld().spawnParticle(particle, point, 1, 0, 0, 0, 0);
        }
    }
    
    /**
     * Spawn helix of particles.
     */
    public static void spawnHelix(Location center, Particle particle, double radius, double height, double turns, int points) {
        // turns full rotations and the whole height are spread over points steps. With turns 2,
        // points 8 and height 4, each step adds π/2 of angle and 0.5 of height, so y runs 0, 0.5,
        // … 3.5 and the last point stops one step below height.
        double angleIncrement = (2 * Math.PI * turns) / points;
        double heightIncrement = height / points;
        
        for (int i = 0; i < points; i++) {
            double angle = i * angleIncrement;
            double x = Math.cos(angle) * radius;
            double z = Math.sin(angle) * radius;
            double y = i * heightIncrement;
            
            Location point = center.clone().add(x, y, z);
            center.getWorld().spawnParticle(particle, point, 1, 0, 0, 0, 0);
        }
    }
    
    /**
     * Spawn line of particles between two points.
     */
    public static void spawnLine(Location start, Location end, Particle particle, double distance) {
        Vector direction = end.toVector().subtract(start.toVector());
        double length = direction.length();
        // When start equals end the length is 0 and the loop below never runs, so the normalized
        // zero vector is never used.
        direction.normalize();
        
        // Points sit every distance blocks from start while d is below length, so the end itself
        // is only reached if it never is; length 5 with distance 2 draws at 0, 2 and 4.
        for (double d = 0; d < length; d += distance) {
            Location point = start.clone().add(direction.clone().multiply(d));
            start.getWorld().spawnParticle(particle, point, 1, 0, 0, 0, 0);
        }
    }
    
    /**
     * Spawn line of colored particles between two points.
     */
    public static void spawnDustLine(Location start, Location end, Color color, float size, double distance) {
        // Same stepping as spawnLine, with one DustOptions shared by every point.
        Vector direction = end.toVector().subtract(start.toVector());
        double length = direction.length();
        direction.normalize();
        
        Particle.DustOptions options = new Particle.DustOptions(color, size);
        
        for (double d = 0; d < length; d += distance) {
            Location point = start.clone().add(direction.clone().multiply(d));
            start.getWorld().spawnParticle(Particle.DUST, point, 1, 0, 0, 0, 0, options);
        }
    }
    
    /**
     * Spawn burst of particles in all directions.
     */
    public static void spawnBurst(Location center, Particle particle, int count, double radius, double speed) {
        // The radius becomes the scatter on all three axes and speed the extra value, so count
        // random particles fill a box around center.
        spawn(center, particle, count, radius, radius, radius, speed);
    }
    
    /**
     * Spawn explosion effect.
     */
    public static void spawnExplosion(Location location) {
        // The presets below layer calls on the same spot; counts, spreads and speeds are fixed per
        // effect and cannot be tuned by the caller.
        spawn(location, Particle.EXPLOSION, 3);
        spawn(location, Particle.FLAME, 30, 0.5, 0.5, 0.5, 0.1);
        spawn(location, Particle.SMOKE, 20, 0.5, 0.5, 0.5, 0.05);
    }
    
    /**
     * Spawn healing effect.
     */
    public static void spawnHeal(Location location) {
        spawn(location, Particle.HEART, 10, 0.5, 0.5, 0.5, 0);
        spawn(location, Particle.HAPPY_VILLAGER, 15, 0.5, 0.5, 0.5, 0);
    }
    
    /**
     * Spawn magic effect.
     */
    public static void spawnMagic(Location location) {
        spawn(location, Particle.ENCHANT, 50, 0.5, 1, 0.5, 0.5);
        spawn(location, Particle.END_ROD, 15, 0.3, 0.5, 0.3, 0.05);
    }
    
    /**
     * Spawn fire effect.
     */
    public static void spawnFire(Location location) {
        spawn(location, Particle.FLAME, 30, 0.3, 0.5, 0.3, 0.05);
        spawn(location, Particle.LAVA, 10, 0.3, 0.3, 0.3, 0);
    }
    
    /**
     * Spawn ice effect.
     */
    public static void spawnIce(Location location) {
        spawn(location, Particle.SNOWFLAKE, 30, 0.5, 0.5, 0.5, 0.05);
        // The ice effect mixes snowflakes with blue-ice block particles through spawnBlock's fixed
        // 0.3 spread.
        spawnBlock(location, Material.BLUE_ICE, 20);
    }
    
    /**
     * Spawn water splash effect.
     */
    public static void spawnWater(Location location) {
        spawn(location, Particle.SPLASH, 50, 0.5, 0.3, 0.5, 0.2);
        spawn(location, Particle.BUBBLE, 20, 0.3, 0.3, 0.3, 0.1);
        spawn(location, Particle.DRIPPING_WATER, 10, 0.5, 0.5, 0.5, 0);
    }

    /**
     * Spawn lightning effect.
     */
    public static void spawnLightning(Location location) {
        spawn(location, Particle.ELECTRIC_SPARK, 30, 0.3, 1, 0.3, 0.1);
        spawn(location, Particle.SOUL_FIRE_FLAME, 15, 0.2, 0.5, 0.2, 0.02);
    }

    /**
     * Spawn darkness/void effect.
     */
    public static void spawnDarkness(Location location) {
        spawn(location, Particle.SMOKE, 30, 0.5, 0.5, 0.5, 0.02);
        spawn(location, Particle.SOUL, 15, 0.3, 0.5, 0.3, 0.02);
        // The purple dust is raised half a block on a clone, leaving location unchanged for the
        // caller.
        spawnPurpleDust(location.clone().add(0, 0.5, 0), 20);
    }
    
    /**
     * Spawn totem/revive effect.
     */
    public static void spawnRevive(Location location) {
        // Spread of 1 on every axis and speed 0.5 make this the widest and fastest preset here.
        spawn(location, Particle.TOTEM_OF_UNDYING, 100, 1, 1, 1, 0.5);
        spawn(location, Particle.END_ROD, 30, 0.5, 1, 0.5, 0.1);
    }
    
    /**
     * Spawn critical hit effect.
     */
    public static void spawnCritical(Location location) {
        spawn(location, Particle.CRIT, 20, 0.3, 0.3, 0.3, 0.1);
        spawn(location, Particle.ENCHANTED_HIT, 10, 0.3, 0.3, 0.3, 0.1);
    }
    
    /**
     * Spawn damage indicator effect.
     */
    public static void spawnDamage(Location location) {
        spawn(location, Particle.DAMAGE_INDICATOR, 10, 0.3, 0.5, 0.3, 0.1);
    }
    
    /**
     * Spawn portal/teleport effect.
     */
    public static void spawnPortal(Location location) {
        spawn(location, Particle.PORTAL, 100, 0.5, 1, 0.5, 0.5);
        spawn(location, Particle.REVERSE_PORTAL, 50, 0.3, 0.5, 0.3, 0.1);
    }
    
    /**
     * Create rainbow color at given phase (0-1).
     */
    public static Color getRainbowColor(double phase) {
        // Multiplying by 360 and dividing again leaves the hue equal to phase. HSBtoRGB drops the
        // whole-number part, so phase 1.0 matches phase 0 (red) and 1/3 gives pure green; it
        // returns the colour with an alpha byte on top, which the mask strips because fromRGB
        // refuses values wider than 24 bits.
        double hue = phase * 360;
        return Color.fromRGB(java.awt.Color.HSBtoRGB((float) (hue / 360), 1, 1) & 0xFFFFFF);
    }
    
    /**
     * Spawn rainbow particles.
     */
    public static void spawnRainbow(Location location, int count, double radius) {
        for (int i = 0; i < count; i++) {
            // i / count walks the hue once around the wheel across the particles. Positions are
            // random in a cube of side 2 × radius, not a sphere, and each particle is its own
            // spawnDust call.
            Color color = getRainbowColor((double) i / count);
            double x = (Math.random() - 0.5) * 2 * radius;
            double y = (Math.random() - 0.5) * 2 * radius;
            double z = (Math.random() - 0.5) * 2 * radius;
            Location point = location.clone().add(x, y, z);
            spawnDust(point, color, 1.0f, 1);
        }
    }
    
    /**
     * Create gradient color array.
     */
    public static Color[] createGradient(Color start, Color end, int steps) {
        // steps of 0 yields an empty array, while a negative value makes the array allocation
        // throw.
        Color[] gradient = new Color[steps];
        
        int startR = start.getRed();
        int startG = start.getGreen();
        int startB = start.getBlue();
        
        int endR = end.getRed();
        int endG = end.getGreen();
        int endB = end.getBlue();
        
        for (int i = 0; i < steps; i++) {
            // Ratio runs from 0 to 1, so the first entry is start and the last is end. Channels
            // are truncated, not rounded: three steps from black to red give red values 0, 127 and
            // 255. A single step is the start colour.
            float ratio = steps > 1 ? (float) i / (steps - 1) : 0;
            int r = (int) (startR + (endR - startR) * ratio);
            int g = (int) (startG + (endG - startG) * ratio);
            int b = (int) (startB + (endB - startB) * ratio);
            gradient[i] = Color.fromRGB(r, g, b);
        }
        
        return gradient;
    }
    
    /**
     * Spawn gradient line of particles.
     */
    public static void spawnGradientLine(Location start, Location end, Color startColor, 
                                        Color endColor, float size, double distance) {
        Vector direction = end.toVector().subtract(start.toVector());
        double length = direction.length();
        direction.normalize();
        
        // The point count is length / distance rounded down, and the gradient gets at least two
        // entries so its single-step case, start colour only, is never used here. Length 5 with
        // distance 2 gives 2 points at 0 and 2 in the start and end colours, one fewer than
        // spawnLine draws; a line shorter than distance draws nothing.
        int steps = (int) (length / distance);
        Color[] gradient = createGradient(startColor, endColor, Math.max(2, steps));
        
        for (int i = 0; i < steps; i++) {
            Location point = start.clone().add(direction.clone().multiply(i * distance));
            // Point i takes gradient entry i, so with two or more points the first shows
            // startColor and the last endColor; a lone point shows startColor.
            Color color = gradient[Math.min(i, gradient.length - 1)];
            spawnDust(point, color, size, 1);
        }
    }
}
