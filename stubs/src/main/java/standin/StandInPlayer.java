// Part of the stand-in server: a player, online or not, and everything the server keeps of one.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class StandInPlayer extends StandInEntity implements Player {

    private final String name;
    private final StandInPlayerInventory inventory = new StandInPlayerInventory(this);
    private final Map<Attribute, StandInAttribute> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final Map<PotionEffectType, Long> effectEnds = new LinkedHashMap<>();
    private final List<String> received = new ArrayList<>();
    private double health = 20;
    private GameMode gameMode = GameMode.SURVIVAL;
    private Inventory openTop;
    private ItemStack cursor;
    private String actionBar;
    boolean op;
    boolean online;
    boolean joinedBefore;
    boolean playedBefore;
    boolean sneaking;
    boolean sprinting;
    boolean blocking;
    boolean dead;
    StandInPlayer lastAttacker;
    long lastAttackTick;

    public StandInPlayer(StandInServer server, String name, UUID id, Location location) {
        super(server, id, location);
        this.name = name;
        for (Attribute a : Attribute.values()) attributes.put(a, new StandInAttribute(a, () -> heldModifiers(a)));
    }

    /** The modifiers the held items give: the main hand's MAINHAND and ANY ones, the off hand's ANY ones. */
    private List<AttributeModifier> heldModifiers(Attribute attribute) {
        List<AttributeModifier> held = new ArrayList<>();
        ItemMeta main = inventory.getItemInMainHand().getItemMeta();
        // Every main-hand modifier counts whatever its slot group, and armor gives nothing; the
        // game counts only modifiers whose group matches where the item sits, worn armor included.
        if (main != null) held.addAll(main.getAttributeModifiers().getOrDefault(attribute, List.of()));
        ItemMeta off = inventory.getItemInOffHand().getItemMeta();
        if (off != null) {
            off.getAttributeModifiers().getOrDefault(attribute, List.of()).stream()
                    .filter(m -> m.getSlotGroup() == EquipmentSlotGroup.ANY).forEach(held::add);
        }
        return held;
    }

    /** Records and prints a line the player is shown; kind is null for chat. A player who has left is shown nothing. */
    public void receive(String kind, String text) {
        if (!online) return;
        String line = StandInServer.strip(text);
        received.add(kind == null ? line : kind + ": " + line);
        server.print("[" + name + (kind == null ? "" : " " + kind) + "] " + line);
    }

    /** Everything shown to the player so far, chat lines bare, others as "kind: text". */
    public List<String> getReceived() {
        return received;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public EntityType getType() {
        return EntityType.PLAYER;
    }

    @Override
    public double[] size() {
        return new double[] {0.3, 1.8};
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.hasPermission(this, permission);
    }

    @Override
    public void sendMessage(String message) {
        for (String line : message.split("\n", -1)) receive(null, line);
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    @Override
    public boolean isValid() {
        return online && !dead;
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public void setHealth(double value) {
        if (value < 0 || value > getAttribute(Attribute.MAX_HEALTH).getValue()) {
            throw new IllegalArgumentException("Health must be between 0 and max health, was " + value);
        }
        health = value;
        if (health <= 0 && !dead) server.die(this, null);
    }

    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    @Override
    public void damage(double amount) {
        server.hurt(null, this, amount);
    }

    /** A hit by the source, and its knockback: half the old speed, 0.4 away from the source, at most 0.4 up. */
    @Override
    public void damage(double amount, Entity source) {
        server.hurt(source, this, amount);
        Vector away = getLocation().toVector().subtract(source.getLocation().toVector()).setY(0);
        if (away.lengthSquared() > 0) away.normalize().multiply(0.4);
        setVelocity(new Vector(velocity.getX() / 2 + away.getX(), Math.min(0.4, velocity.getY() / 2 + 0.4),
                velocity.getZ() / 2 + away.getZ()));
    }

    /** Takes health as the game does once damage is decided; at 0 the player dies. */
    void takeDamage(double amount) {
        if (dead || gameMode == GameMode.CREATIVE || gameMode == GameMode.SPECTATOR) return;
        health = Math.max(0, health - amount);
        if (health <= 0) server.die(this, lastAttacker);
    }

    /** Back to life at the spawn, with full health and no effects. */
    void respawn() {
        dead = false;
        health = getAttribute(Attribute.MAX_HEALTH).getValue();
        effects.clear();
        effectEnds.clear();
        lastAttacker = null;
        location = getWorld().getSpawnLocation();
    }

    @Override
    public Location getEyeLocation() {
        return getLocation().add(0, 1.62, 0);
    }

    /** Steps along the line from these eyes to the other's eyes (its feet when it has none) in hundredths. */
    @Override
    public boolean hasLineOfSight(Entity other) {
        Location from = getEyeLocation();
        Location to = other instanceof LivingEntity living ? living.getEyeLocation() : other.getLocation();
        for (int i = 1; i < 100; i++) {
            double part = i / 100.0;
            Location at = from.clone().add((to.getX() - from.getX()) * part, (to.getY() - from.getY()) * part,
                    (to.getZ() - from.getZ()) * part);
            if (at.getBlock().isSolid()) return false;
        }
        return true;
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        // The new effect always replaces the old here; in the game a weaker effect does not
        // override a stronger one.
        effects.put(effect.getType(), effect);
        effectEnds.put(effect.getType(), effect.getDuration() < 0 ? Long.MAX_VALUE
                : server.getScheduler().getCurrentTick() + effect.getDuration());
        return true;
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
        effectEnds.remove(type);
    }

    @Override
    public boolean hasPotionEffect(PotionEffectType type) {
        return getPotionEffect(type) != null;
    }

    /** The effect with the ticks it has left, or null once it ran out. */
    @Override
    public PotionEffect getPotionEffect(PotionEffectType type) {
        Long end = effectEnds.get(type);
        long now = server.getScheduler().getCurrentTick();
        if (end == null || end <= now) {
            removePotionEffect(type);
            return null;
        }
        PotionEffect e = effects.get(type);
        int left = end == Long.MAX_VALUE ? -1 : (int) (end - now);
        return new PotionEffect(type, left, e.getAmplifier());
    }

    @Override
    public Collection<PotionEffect> getActivePotionEffects() {
        List<PotionEffect> active = new ArrayList<>();
        for (PotionEffectType type : new ArrayList<>(effects.keySet())) {
            PotionEffect e = getPotionEffect(type);
            if (e != null) active.add(e);
        }
        return active;
    }

    @Override
    public boolean isSwimming() {
        return false;
    }

    @Override
    public boolean isGliding() {
        return false;
    }

    @Override
    public boolean isInLava() {
        return false;
    }

    @Override
    public StandInPlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public void setGameMode(GameMode mode) {
        // No PlayerGameModeChangeEvent is fired here, unlike Bukkit.
        gameMode = mode;
    }

    /** Opening a screen closes the one open before, as in the game; a player who has left gets none. */
    @Override
    public InventoryView openInventory(Inventory top) {
        if (!online) return null;
        if (openTop != null) closeInventory();
        openTop = top;
        receive("opens", top instanceof StandInInventory s ? s.getTitle() : "Inventory");
        return getOpenInventory();
    }

    @Override
    public StandInView getOpenInventory() {
        // With no screen open the top inventory is null here; Bukkit gives the player's crafting
        // view instead.
        return new StandInView(openTop, inventory);
    }

    /** Closes the open screen, or the player's own inventory screen, and fires InventoryCloseEvent. */
    @Override
    public void closeInventory() {
        StandInView view = getOpenInventory();
        openTop = null;
        server.getPluginManager().callEvent(new InventoryCloseEvent(this, view.getTopInventory()));
        if (cursor != null) {
            inventory.addItem(cursor).values().forEach(left -> getWorld().dropItemNaturally(getLocation(), left));
            cursor = null;
        }
    }

    @Override
    public ItemStack getItemOnCursor() {
        return cursor != null ? cursor : new ItemStack(Material.AIR);
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        cursor = item == null || item.getType().isAir() ? null : item.clone();
    }

    @Override
    public boolean isBlocking() {
        return blocking && (inventory.getItemInMainHand().getType() == Material.SHIELD
                || inventory.getItemInOffHand().getType() == Material.SHIELD);
    }

    /** The stand-in's hits are always fully charged. */
    @Override
    public float getAttackCooldown() {
        return 1.0f;
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public boolean isSprinting() {
        return sprinting;
    }

    @Override
    public boolean isFlying() {
        // Always false here, even for a spectator, who always flies in the game.
        return false;
    }

    @Override
    public Player getKiller() {
        // Null while alive here; Bukkit returns the last player who hurt this one even before
        // death, until that record times out.
        return dead ? lastAttacker : null;
    }

    @Override
    public void kickPlayer(String message) {
        if (!online) return;
        receive("kicked", message.replace("\n", " | "));
        server.quit(this);
    }

    @Override
    public boolean performCommand(String commandLine) {
        return server.dispatchCommand(this, commandLine);
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // The fade and stay times are ignored; only the text is recorded.
        String text = (title == null ? "" : title) + (subtitle == null || subtitle.isEmpty() ? "" : " / " + subtitle);
        receive("title", text);
    }

    /** Printed only when it changes, as the bar stays on screen. */
    @Override
    public void sendActionBar(String message) {
        String line = StandInServer.strip(message);
        if (line.equals(actionBar)) return;
        actionBar = line;
        receive("actionbar", line);
    }

    /**
     * Does nothing here; Bukkit resends the whole inventory to the client.
     */
    @Override
    public void updateInventory() {
    }

    @Override
    public Spigot spigot() {
        return (type, components) -> {
            String text = BaseComponent.toLegacyText(components);
            if (type == ChatMessageType.ACTION_BAR) sendActionBar(text); else sendMessage(text);
        };
    }

    @Override
    public String toString() {
        return name;
    }
}
