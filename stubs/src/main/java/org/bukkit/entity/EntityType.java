// Stand-in for Bukkit's EntityType: the entity kinds of the stand-in world.
package org.bukkit.entity;

public enum EntityType { PLAYER, ITEM, ARROW, SPECTRAL_ARROW, ZOMBIE }
