// Stand-in for Bukkit's LivingEntity: health, attributes and potion effects.
package org.bukkit.entity;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

public interface LivingEntity extends Entity, ProjectileSource {

    double getHealth();

    void setHealth(double health);

    AttributeInstance getAttribute(Attribute attribute);

    /** Damage with no source. */
    void damage(double amount);

    /** Damage from source, as a hit by it. */
    void damage(double amount, Entity source);

    Location getEyeLocation();

    /** Whether no solid block stands between this entity's eyes and the other entity. */
    boolean hasLineOfSight(Entity other);

    boolean addPotionEffect(PotionEffect effect);

    void removePotionEffect(PotionEffectType type);

    boolean hasPotionEffect(PotionEffectType type);

    PotionEffect getPotionEffect(PotionEffectType type);

    Collection<PotionEffect> getActivePotionEffects();

    boolean isSwimming();

    boolean isGliding();

    boolean isInLava();
}
