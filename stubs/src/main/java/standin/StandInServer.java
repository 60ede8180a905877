// The stand-in server: plays a Paper server's part for one plug-in, driven by console lines (see README).
package standin;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.attribute.Attribute;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, JavaPlugin.CommandRegistry {

    private final File serverFolder;
    private final File pluginsFolder;
    private final TickScheduler scheduler = new TickScheduler();
    private final StandInWorld world = new StandInWorld(this);
    private final StandInBanList bans;
    private final Map<String, StandInPlayer> known = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final Map<String, Plugin> hostedPlugins = new LinkedHashMap<>();
    private final CommandSender console = new ConsoleSender();
    private final List<String> transcript = new ArrayList<>();
    private JavaPlugin plugin;
    private boolean stopped;

    /** A registered @EventHandler method. */
    private record Handler(Listener listener, Method method, EventHandler annotation, Plugin plugin) {
    }

    /** A server in the given folder: plug-ins in its plugins/, and what it keeps between runs beside them. */
    public StandInServer(File serverFolder) {
        this.serverFolder = serverFolder;
        this.pluginsFolder = new File(serverFolder, "plugins");
        this.bans = new StandInBanList(new File(serverFolder, "banned-players.yml"));
        List<Map<String, String>> users = readYaml(new File(serverFolder, "usercache.yml"));
        if (users != null) users.forEach(u -> player(u.get("name")).joinedBefore = true); // the uuid follows from the name
        Bukkit.setServer(this);
        logger("Server");
        PlaceholderExpansion.getRegistered().clear();
        for (String name : List.of("PlaceholderAPI", "DiscordSRV")) hostedPlugins.put(name, new HostedPlugin(name));
    }

    public static void main(String[] args) throws IOException {
        File jar = Arrays.stream(args).filter(a -> a.endsWith(".jar")).map(File::new).findFirst().orElse(null);
        String script = Arrays.stream(args).filter(a -> !a.endsWith(".jar")).findFirst().orElse(null);
        StandInServer server = new StandInServer(new File("."));
        if (jar == null) {
            File[] jars = server.pluginsFolder.listFiles((dir, name) -> name.endsWith(".jar"));
            if (jars == null || jars.length == 0) {
                System.err.println("Usage: java -jar stand-in-server.jar [plugin.jar] [script.txt] (or a jar in plugins/)");
                System.exit(2);
            }
            jar = jars[0];
        }
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader());
        server.load(loader);
        server.enable();
        Reader input = script != null ? new FileReader(script, StandardCharsets.UTF_8) : new InputStreamReader(System.in);
        boolean echo = script != null || System.console() == null;
        try (BufferedReader reader = new BufferedReader(input)) {
            String line;
            while (!server.stopped && (line = reader.readLine()) != null) {
                if (echo && !line.isBlank()) server.print("> " + line);
                server.run(line);
            }
        }
        server.stop();
    }

    // ─── Start and stop ─────────────────────────────────────────────────────

    /** Reads plugin.yml through the loader, makes the main class and registers the declared commands. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) {
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalStateException("plugin.yml not found");
            Map<String, Object> yml = new Yaml().load(in);
            Object authors = yml.getOrDefault("authors", yml.get("author"));
            PluginDescriptionFile description = new PluginDescriptionFile(String.valueOf(yml.get("name")),
                    String.valueOf(yml.get("version")), String.valueOf(yml.get("main")),
                    authors instanceof List<?> list ? (List<String>) list : authors == null ? List.of() : List.of(authors.toString()),
                    (Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of()),
                    (Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Map.of()));
            description.getCommands().forEach((name, settings) -> {
                Map<String, Object> s = settings == null ? Map.of() : settings;
                Object aliases = s.get("aliases");
                List<String> aliasList = aliases instanceof List<?> l ? (List<String>) l
                        : aliases == null ? List.of() : List.of(aliases.toString());
                PluginCommand command = new PluginCommand(name, String.valueOf(s.getOrDefault("usage", "")));
                commands.put(name.toLowerCase(Locale.ROOT), command);
                aliasList.forEach(alias -> commands.putIfAbsent(alias.toLowerCase(Locale.ROOT), command));
            });
            plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
            plugin.init(this, description, new File(pluginsFolder, description.getName()), logger(description.getName()));
            return plugin;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load the plug-in", e);
        }
    }

    public void enable() {
        print("[Server] Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        try {
            plugin.setEnabled(true);
        } catch (Throwable t) {
            Logger.getLogger("Server").log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), t);
        }
    }

    /** Disables the plug-in (onDisable), then every player leaves. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        print("[Server] Disabling " + plugin.getName());
        try {
            plugin.setEnabled(false);
        } catch (Throwable t) {
            Logger.getLogger("Server").log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), t);
        }
        handlers.clear();
        scheduler.cancelTasks(plugin);
        getOnlinePlayers().forEach(p -> {
            p.online = false;
            world.removeEntity(p);
        });
        print("[Server] Stopped");
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    private Logger logger(String name) {
        Logger logger = Logger.getLogger(name);
        logger.setUseParentHandlers(false);
        for (java.util.logging.Handler old : logger.getHandlers()) logger.removeHandler(old);
        logger.addHandler(new java.util.logging.Handler() {
            @Override
            public void publish(LogRecord record) {
                if (!isLoggable(record)) return;
                String level = record.getLevel().intValue() >= Level.WARNING.intValue() ? record.getLevel() + ": " : "";
                print("[" + name + "] " + level + record.getMessage());
                if (record.getThrown() != null) print(stackTrace(record.getThrown()));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    /** What a YAML file holds, or null when there is none. */
    static <T> T readYaml(File file) {
        if (!file.isFile()) return null;
        try (Reader in = new FileReader(file, StandardCharsets.UTF_8)) {
            return new Yaml().load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void writeYaml(File file, Object data) {
        try (Writer out = new FileWriter(file, StandardCharsets.UTF_8)) {
            new Yaml().dump(data, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String stackTrace(Throwable t) {
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString().stripTrailing();
    }

    // ─── Output ─────────────────────────────────────────────────────────────

    /** Prints one console line and keeps it in the transcript. */
    public void print(String line) {
        transcript.add(line);
        System.out.println(line);
    }

    /** Every line printed so far. */
    public List<String> getTranscript() {
        return transcript;
    }

    /** The text with its colour codes taken out. */
    public static String strip(String text) {
        return text == null ? "" : text.replaceAll("§[0-9a-fk-orA-FK-ORxX]", "");
    }

    // ─── Console verbs ──────────────────────────────────────────────────────

    /** Runs one console line: a verb of the README, or a plug-in command as the console. */
    public void run(String line) {
        String[] w = line.trim().split("\\s+");
        if (line.isBlank() || w[0].startsWith("#")) return;
        try {
            switch (w[0].toLowerCase(Locale.ROOT)) {
                case "join" -> join(w[1]);
                case "quit" -> quit(online(w[1]));
                case "op" -> {
                    player(w[1]).op = true;
                    print("Made " + w[1] + " a server operator");
                }
                case "stop" -> stop();
                case "tick" -> {
                    int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
                    for (int i = 0; i < n; i++) scheduler.tick();
                }
                case "give" -> give(online(w[1]), Material.valueOf(w[2].toUpperCase(Locale.ROOT)),
                        w.length > 3 ? Integer.parseInt(w[3]) : 1);
                case "kill" -> {
                    StandInPlayer p = online(w[1]);
                    p.lastAttacker = null;
                    die(p, null);
                }
                case "papi" -> print("[papi] " + papi(player(w[1]), line.trim().split("\\s+", 3)[2]));
                case "show" -> show(w[1]);
                case "as" -> as(online(w[1]), line.stripLeading().split("\\s+", 3)[2]);
                default -> dispatchCommand(console, line.trim());
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            print("Bad console line: " + line.trim() + " (" + e.getMessage() + ")");
        }
    }

    private void as(StandInPlayer p, String action) {
        String[] w = action.split("\\s+");
        switch (w[0].toLowerCase(Locale.ROOT)) {
            case "hold" -> {
                int slot = Integer.parseInt(w[1]);
                PlayerItemHeldEvent event = new PlayerItemHeldEvent(p, slot);
                callEvent(event);
                if (!event.isCancelled()) p.getInventory().setHeldItemSlot(slot);
            }
            case "offhand" -> {
                ItemStack main = p.getInventory().getItem(p.getInventory().getHeldItemSlot());
                ItemStack off = p.getInventory().getItem(StandInPlayerInventory.OFF_HAND);
                PlayerSwapHandItemsEvent event = new PlayerSwapHandItemsEvent(p, off, main);
                callEvent(event);
                if (!event.isCancelled()) {
                    p.getInventory().setItemInMainHand(off);
                    p.getInventory().setItemInOffHand(main);
                }
            }
            case "drop" -> drop(p);
            case "use" -> {
                p.sneaking = w.length > 1 && w[1].equalsIgnoreCase("sneak");
                ItemStack held = p.getInventory().getItem(p.getInventory().getHeldItemSlot());
                callEvent(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, held, EquipmentSlot.HAND));
                p.sneaking = false;
            }
            case "click" -> {
                List<String> flags = Arrays.asList(action.toLowerCase(Locale.ROOT).split("\\s+")).subList(2, w.length);
                int key = flags.contains("offhand") ? StandInPlayerInventory.OFF_HAND // the swap-hands key over the slot
                        : flags.contains("key") ? Integer.parseInt(flags.get(flags.indexOf("key") + 1)) - 1 : -1;
                click(p, Integer.parseInt(w[1]), flags.contains("right"), flags.contains("shift"), key);
            }
            case "craft" -> craft(p, w[1]);
            case "close" -> p.closeInventory();
            case "block" -> {
                p.blocking = !p.blocking;
                print(p.getName() + (p.isBlocking() ? " raises the shield" : " lowers the shield"));
            }
            case "hit" -> {
                List<String> flags = Arrays.asList(w).subList(2, w.length);
                hit(p, online(w[1]), flags.contains("crit"), flags.contains("sprint"));
            }
            case "shoot" -> {
                boolean crossbow = w.length > 2 && w[2].equalsIgnoreCase("crossbow");
                double damage = w.length > 3 ? Double.parseDouble(w[3]) : crossbow ? 9.0 : 6.0;
                hurt(new StandInArrow(this, p), online(w[1]), damage);
            }
            case "tab" -> {
                String commandLine = action.substring(action.indexOf(' ') + 1);
                print("[" + p.getName() + " tab] " + String.join(", ", tabComplete(p, commandLine)));
            }
            default -> {
                if (!action.startsWith("/")) throw new IllegalArgumentException("unknown action " + w[0]);
                dispatchCommand(p, action);
            }
        }
    }

    /** A melee hit: the attack-damage attribute, half again for a critical, through the damage event. */
    private void hit(StandInPlayer attacker, StandInPlayer target, boolean crit, boolean sprint) {
        attacker.sprinting = sprint;
        if (crit) {
            attacker.onGround = false;
            attacker.velocity.setY(-0.1);
        }
        // Only the attribute value is used here, while the game also scales melee damage by the
        // attack cooldown and adds enchantment bonuses.
        double damage = attacker.getAttribute(Attribute.ATTACK_DAMAGE).getValue();
        if (crit && !sprint) damage *= 1.5;
        hurt(attacker, target, damage);
        attacker.sprinting = false;
        attacker.onGround = true;
        attacker.velocity.setY(0);
    }

    /**
     * Damage from a source, as the game deals it: the damage event first; if it stands, a raised
     * shield stops it (an axe in the attacker's main hand disables the shield), resistance lessens
     * it, and the rest comes off the target's health.
     */
    void hurt(Entity source, StandInPlayer target, double amount) {
        if (!target.isOnline() || target.isDead()) return;
        double damage = amount;
        if (source != null) {
            EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(source, target, amount);
            callEvent(event);
            if (event.isCancelled()) return;
            damage = event.getDamage();
            // A raised shield here stops the whole hit whatever direction it comes from, unlike
            // the game, where a shield only blocks attacks from roughly in front of the player.
            if (target.isBlocking()) {
                damage = 0;
                if (source instanceof Player p && p.getInventory().getItemInMainHand().getType().name().endsWith("_AXE")) {
                    target.blocking = false;
                    print(target.getName() + "'s shield is disabled");
                }
            }
        }
        PotionEffect resistance = target.getPotionEffect(PotionEffectType.RESISTANCE);
        if (resistance != null) damage *= Math.max(0, 1 - 0.2 * (resistance.getAmplifier() + 1));
        Entity attacker = source instanceof Projectile projectile && projectile.getShooter() instanceof Entity shooter
                ? shooter : source;
        if (attacker instanceof StandInPlayer player && player != target) {
            target.lastAttacker = player;
            target.lastAttackTick = scheduler.getCurrentTick();
        }
        target.takeDamage(damage);
    }

    /** A death: PlayerDeathEvent, the drops fall, the message is shown, and the player respawns. */
    void die(StandInPlayer player, StandInPlayer killer) {
        if (player.dead) return;
        player.dead = true;
        player.lastAttacker = killer;
        List<ItemStack> drops = Arrays.stream(player.getInventory().getContents())
                .filter(java.util.Objects::nonNull).map(ItemStack::clone).collect(Collectors.toCollection(ArrayList::new));
        String message = player.getName() + (killer != null ? " was slain by " + killer.getName() : " died");
        PlayerDeathEvent event = new PlayerDeathEvent(player, drops, message);
        callEvent(event);
        player.getInventory().clear();
        event.getDrops().forEach(item -> world.dropItemNaturally(player.getLocation(), item));
        if (event.getDeathMessage() != null && !event.getDeathMessage().isEmpty()) {
            broadcastMessage(event.getDeathMessage());
        }
        // The player respawns at once here, in the same step as the death, unlike the game, where
        // the player stays dead on the death screen until the client asks to respawn.
        player.respawn();
        callEvent(new PlayerRespawnEvent(player));
    }

    private void drop(StandInPlayer p) {
        int slot = p.getInventory().getHeldItemSlot();
        ItemStack held = p.getInventory().getItem(slot);
        if (held == null) return;
        ItemStack one = held.clone();
        one.setAmount(1);
        held.setAmount(held.getAmount() - 1);
        if (held.getAmount() == 0) p.getInventory().setItem(slot, null);
        StandInItem item = new StandInItem(this, p.getEyeLocation(), one);
        PlayerDropItemEvent event = new PlayerDropItemEvent(p, item);
        callEvent(event);
        if (event.isCancelled()) {
            p.getInventory().addItem(one);
        } else if (!item.isDead()) {
            world.addEntity(item);
            print(p.getName() + " dropped " + describe(one));
        }
    }

    /** A click on a raw slot of the open view; unless cancelled, the item moves as the game moves it. */
    private void click(StandInPlayer p, int raw, boolean right, boolean shift, int key) {
        StandInView view = p.getOpenInventory();
        Inventory inventory = view.inventoryAt(raw);
        int slot = inventory == null ? -1 : view.slotAt(raw);
        ItemStack current = inventory == null ? null : inventory.getItem(slot);
        ItemStack cursor = p.getItemOnCursor().getType().isAir() ? null : p.getItemOnCursor();
        InventoryAction action = key >= 0 ? InventoryAction.HOTBAR_SWAP : shift ? InventoryAction.MOVE_TO_OTHER_INVENTORY
                : current == null ? (cursor == null ? InventoryAction.NOTHING : InventoryAction.PLACE_ALL)
                : cursor == null ? (right ? InventoryAction.PICKUP_HALF : InventoryAction.PICKUP_ALL)
                : InventoryAction.SWAP_WITH_CURSOR;
        InventoryClickEvent event = new InventoryClickEvent(view, p, raw, inventory, slot, right, shift, action, key);
        callEvent(event);
        if (event.isCancelled() || inventory == null) return;
        switch (action) {
            case MOVE_TO_OTHER_INVENTORY -> {
                if (current == null || view.isOwn()) return;
                Inventory other = inventory == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
                inventory.setItem(slot, other.addItem(current).get(0));
            }
            // A cursor item of the same type as the slot item is swapped here, and a right click
            // with a cursor item lands in PLACE_ALL, unlike the game, which stacks same-type items
            // and places a single item on a right click.
            case PICKUP_ALL, SWAP_WITH_CURSOR -> {
                p.setItemOnCursor(current);
                inventory.setItem(slot, cursor);
            }
            case HOTBAR_SWAP -> {
                ItemStack moved = p.getInventory().getItem(key);
                p.getInventory().setItem(key, current);
                inventory.setItem(slot, moved);
            }
            case PICKUP_HALF -> {
                ItemStack half = current.clone();
                half.setAmount((current.getAmount() + 1) / 2);
                current.setAmount(current.getAmount() - half.getAmount());
                if (current.getAmount() == 0) inventory.setItem(slot, null);
                p.setItemOnCursor(half);
            }
            case PLACE_ALL -> {
                inventory.setItem(slot, cursor);
                p.setItemOnCursor(null);
            }
            default -> {
            }
        }
    }

    /**
     * The crafting table, plainly: each letter of the shaped recipe's shape takes one item its choice
     * accepts from the player's inventory; with all there they are taken and the result is added.
     */
    private void craft(StandInPlayer p, String key) {
        ShapedRecipe recipe = (ShapedRecipe) recipes.values().stream()
                .filter(r -> ((ShapedRecipe) r).getKey().getKey().equals(key.toLowerCase(Locale.ROOT))).findFirst().orElse(null);
        if (recipe == null) {
            print("Unknown recipe: " + key);
            return;
        }
        StandInPlayerInventory inv = p.getInventory();
        int[] taken = new int[inv.getSize()];
        Map<String, Integer> missing = new LinkedHashMap<>();
        for (char letter : String.join("", recipe.getShape()).toCharArray()) {
            org.bukkit.inventory.RecipeChoice choice = recipe.getChoiceMap().get(letter);
            if (choice == null) continue;
            int s = java.util.stream.IntStream.range(0, taken.length) // plain items before named ones, as a player would put them
                    .filter(i -> inv.getItem(i) != null && inv.getItem(i).getAmount() > taken[i] && choice.test(inv.getItem(i)))
                    .boxed().min(Comparator.comparing(i -> inv.getItem(i).hasItemMeta())).orElse(-1);
            if (s >= 0) taken[s]++;
            else missing.merge(describeChoice(choice), 1, Integer::sum);
        }
        if (!missing.isEmpty()) {
            print(p.getName() + " cannot craft " + key + ": missing " + missing.entrySet().stream()
                    .map(e -> e.getValue() + " " + e.getKey()).collect(Collectors.joining(", ")));
            return;
        }
        for (int s = 0; s < taken.length; s++) {
            if (taken[s] > 0) inv.getItem(s).setAmount(inv.getItem(s).getAmount() - taken[s]);
        }
        inv.addItem(recipe.getResult()).values().forEach(left -> world.dropItemNaturally(p.getLocation(), left));
        print(p.getName() + " crafted " + describe(recipe.getResult()));
    }

    private void give(StandInPlayer p, Material material, int count) {
        p.getInventory().addItem(new ItemStack(material, count));
        print("Gave " + count + " " + material + " to " + p.getName());
    }

    /** Replaces each %identifier_params% with what the registered expansion answers. */
    private String papi(OfflinePlayer player, String text) {
        Matcher m = Pattern.compile("%([^_%]+)_([^%]+)%").matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String value = null;
            for (PlaceholderExpansion e : PlaceholderExpansion.getRegistered()) {
                if (e.getIdentifier().equalsIgnoreCase(m.group(1))) value = e.onRequest(player, m.group(2));
            }
            m.appendReplacement(out, Matcher.quoteReplacement(value != null ? value : m.group()));
        }
        m.appendTail(out);
        return strip(out.toString());
    }

    private void show(String what) {
        if (what.equalsIgnoreCase("recipes")) {
            recipes.values().forEach(r -> {
                ShapedRecipe shaped = (ShapedRecipe) r;
                String ingredients = shaped.getChoiceMap().entrySet().stream()
                        .map(e -> e.getKey() + "=" + describeChoice(e.getValue())).collect(Collectors.joining(" "));
                print("[recipe] " + shaped.getKey() + " [" + String.join("/", shaped.getShape()) + "] "
                        + ingredients + " -> " + describe(shaped.getResult()));
            });
            return;
        }
        StandInPlayer p = player(what);
        String effects = p.getActivePotionEffects().stream()
                .map(e -> e.getType() + " " + (e.getAmplifier() + 1) + " (" + e.getDuration() + " ticks)")
                .collect(Collectors.joining(", "));
        print("[show " + p.getName() + "] health " + p.getHealth() + ", attack damage "
                + p.getAttribute(Attribute.ATTACK_DAMAGE).getValue() + ", " + p.getGameMode()
                + (p.isOnline() ? "" : ", offline") + (p.isBlocking() ? ", blocking" : "")
                + (p.getFreezeTicks() > 0 ? ", frozen " + p.getFreezeTicks() + " ticks" : "")
                + ", effects [" + effects + "]");
        StandInPlayerInventory inv = p.getInventory();
        for (int s = 0; s < inv.getSize(); s++) {
            if (inv.getItem(s) != null) {
                print("[show " + p.getName() + "] slot " + s + (s == inv.getHeldItemSlot() ? " (held)" : "")
                        + (s == StandInPlayerInventory.OFF_HAND ? " (off hand)" : "") + ": " + describe(inv.getItem(s)));
            }
        }
        StandInView view = p.getOpenInventory();
        if (!view.isOwn()) {
            Inventory top = view.getTopInventory();
            print("[show " + p.getName() + "] open: " + strip(view.getTitle()));
            for (int s = 0; s < top.getSize(); s++) {
                ItemStack item = top.getItem(s);
                if (item != null && !item.getType().name().endsWith("GLASS_PANE")) {
                    List<String> lore = item.getItemMeta().getLore();
                    print("[show " + p.getName() + "] open slot " + s + ": " + describe(item)
                            + (lore == null ? "" : " " + strip(String.join(" | ", lore))));
                }
            }
        }
    }

    private static String describeChoice(Object choice) {
        if (choice instanceof org.bukkit.inventory.RecipeChoice.ExactChoice exact) {
            return describe(exact.getChoices().get(0));
        }
        return String.valueOf(choice);
    }

    /** An item as the console shows it: material, amount and display name. */
    public static String describe(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        String name = meta != null && meta.hasDisplayName() ? " \"" + strip(meta.getDisplayName()) + "\"" : "";
        return item.getType() + (item.getAmount() != 1 ? " x" + item.getAmount() : "") + name;
    }

    // ─── Players ────────────────────────────────────────────────────────────

    /** A player the server knows, made on first mention as an offline-mode server does. */
    private StandInPlayer player(String name) {
        return known.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new StandInPlayer(this, name,
                offlineId(name), world.getSpawnLocation().add(0, 0, 2 * known.size())));
    }

    private StandInPlayer online(String name) {
        StandInPlayer p = known.get(name.toLowerCase(Locale.ROOT));
        if (p == null || !p.isOnline()) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    private static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** A player joins, unless banned. */
    public void join(String name) {
        StandInPlayer p = player(name);
        if (p.isOnline()) return;
        String ban = bans.getReason(p.getName());
        if (ban != null) {
            print("[" + p.getName() + " refused] " + strip(ban).replace("\n", " | "));
            return;
        }
        p.online = true;
        p.playedBefore = p.joinedBefore;
        p.joinedBefore = true;
        if (!p.playedBefore) {
            writeYaml(new File(serverFolder, "usercache.yml"), known.values().stream().filter(k -> k.joinedBefore)
                    .map(k -> new java.util.TreeMap<>(Map.of("uuid", k.getUniqueId().toString(), "name", k.getName()))).toList());
        }
        world.addEntity(p);
        print(p.getName() + " joined the game");
        callEvent(new PlayerJoinEvent(p));
    }

    /** A player leaves: an open screen closes, then PlayerQuitEvent. */
    public void quit(StandInPlayer p) {
        if (!p.isOnline()) return;
        if (!p.getOpenInventory().isOwn()) p.closeInventory();
        callEvent(new PlayerQuitEvent(p));
        p.online = false;
        world.removeEntity(p);
        print(p.getName() + " left the game");
    }

    /** The player by name, online or not, or null when the server never saw them. */
    public StandInPlayer getKnownPlayer(String name) {
        return known.get(name.toLowerCase(Locale.ROOT));
    }

    public StandInWorld getWorld() {
        return world;
    }

    boolean hasPermission(StandInPlayer player, String node) {
        if (player.isOp()) return true;
        Map<String, Object> settings = plugin.getDescription().getPermissions().get(node);
        Object value = settings == null ? null : settings.get("default");
        String def = value == null ? "op" : value.toString().toLowerCase(Locale.ROOT);
        return def.equals("true") || def.equals("not op") || def.equals("!op");
    }

    // ─── Server ─────────────────────────────────────────────────────────────

    @Override
    public Collection<StandInPlayer> getOnlinePlayers() {
        // Each call builds a new, modifiable list of the players online at that moment, unlike
        // Bukkit, which returns one unmodifiable view that follows players as they join and leave.
        return known.values().stream().filter(StandInPlayer::isOnline).collect(Collectors.toList());
    }

    @Override
    public Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    /** An online player whose name starts with the given one, as the game matches. */
    @Override
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) return exact;
        String lower = name.toLowerCase(Locale.ROOT);
        return getOnlinePlayers().stream().filter(p -> p.getName().toLowerCase(Locale.ROOT).startsWith(lower))
                .min(Comparator.comparingInt(p -> p.getName().length())).orElse(null);
    }

    @Override
    public Player getPlayerExact(String name) {
        StandInPlayer p = known.get(name.toLowerCase(Locale.ROOT));
        return p != null && p.isOnline() ? p : null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        return known.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst()
                .map(p -> (OfflinePlayer) p).orElseGet(() -> new UnknownPlayer(id, null));
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        StandInPlayer p = known.get(name.toLowerCase(Locale.ROOT));
        return p != null ? p : new UnknownPlayer(offlineId(name), name);
    }

    @Override
    public OfflinePlayer getOfflinePlayerIfCached(String name) {
        return known.get(name.toLowerCase(Locale.ROOT));
    }

    /** A player the server never saw. */
    private record UnknownPlayer(UUID getUniqueId, String getName) implements OfflinePlayer {

        @Override
        public boolean isOnline() {
            return false;
        }

        @Override
        public Player getPlayer() {
            return null;
        }

        @Override
        public boolean hasPlayedBefore() {
            return false;
        }
    }

    @Override
    public int broadcastMessage(String message) {
        for (String line : message.split("\n", -1)) {
            print("[broadcast] " + strip(line));
            getOnlinePlayers().forEach(p -> p.getReceived().add(strip(line)));
        }
        return getOnlinePlayers().size();
    }

    /** As in the game, a chest screen has 9 to 54 slots in rows of 9. */
    @Override
    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 slots (" + size + ")");
        }
        return new StandInInventory(holder, size, title);
    }

    @Override
    public BossBar createBossBar(String title, BarColor color, BarStyle style) {
        // The style argument is dropped here, unlike Bukkit, where the bar is made with the style
        // it is given.
        return new StandInBossBar(title, color);
    }

    /** As in the game, a key is registered once. */
    @Override
    public boolean addRecipe(Recipe recipe) {
        // Any recipe that is not a ShapedRecipe fails this cast with a ClassCastException, unlike
        // Bukkit, which also accepts shapeless, furnace and other recipe types.
        NamespacedKey key = ((ShapedRecipe) recipe).getKey();
        if (recipes.containsKey(key)) throw new IllegalStateException("Duplicate recipe ignored with ID " + key);
        recipes.put(key, recipe);
        return true;
    }

    @Override
    public boolean removeRecipe(NamespacedKey key) {
        return recipes.remove(key) != null;
    }

    public Map<NamespacedKey, Recipe> getRecipes() {
        return recipes;
    }

    @Override
    public BanList getBanList(BanList.Type type) {
        // The type is ignored and the same name ban list comes back for every type, unlike Bukkit,
        // which keeps a separate list for IP bans.
        return bans;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public TickScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public GlobalRegionScheduler getGlobalRegionScheduler() {
        return scheduler;
    }

    @Override
    public RegionScheduler getRegionScheduler() {
        return scheduler;
    }

    @Override
    public AsyncScheduler getAsyncScheduler() {
        return scheduler;
    }

    // ─── Commands ───────────────────────────────────────────────────────────

    @Override
    public PluginCommand getPluginCommand(String name) {
        PluginCommand command = commands.get(name.toLowerCase(Locale.ROOT));
        // A name that is only an alias gives null here, unlike Bukkit, whose command map also
        // finds a plug-in command by any of its aliases.
        return command != null && command.getName().equalsIgnoreCase(name) ? command : null;
    }

    /** Runs "/label args" for the sender; false answers the command's usage, an exception an error line. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = (commandLine.startsWith("/") ? commandLine.substring(1) : commandLine).split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        try {
            // The executor runs without first testing the command's permission, unlike Bukkit,
            // which checks that permission and refuses the sender before the executor is reached.
            if (!command.getExecutor().onCommand(sender, command, words[0], args) && !command.getUsage().isEmpty()) {
                for (String line : command.getUsage().replace("<command>", words[0]).split("\n")) sender.sendMessage(line);
            }
        } catch (Throwable t) {
            sender.sendMessage("§cAn internal error occurred while attempting to perform this command");
            Logger.getLogger("Server").log(Level.SEVERE, "Unhandled exception executing '" + commandLine + "'", t);
        }
        return true;
    }

    /** The completions for a partly typed command line; with no completer, online player names. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = (commandLine.startsWith("/") ? commandLine.substring(1) : commandLine).split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null || words.length < 2) return List.of();
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        TabCompleter completer = command.getTabCompleter();
        List<String> result = completer == null ? null : completer.onTabComplete(sender, command, words[0], args);
        if (result != null) return result;
        String last = args[args.length - 1].toLowerCase(Locale.ROOT);
        return getOnlinePlayers().stream().map(Player::getName)
                .filter(n -> n.toLowerCase(Locale.ROOT).startsWith(last)).collect(Collectors.toList());
    }

    /** The console as a command sender: it holds every permission. */
    private final class ConsoleSender implements CommandSender {

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public void sendMessage(String message) {
            for (String line : message.split("\n", -1)) print("[console] " + strip(line));
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public boolean isOp() {
            return true;
        }
    }

    // ─── Plug-ins and events ────────────────────────────────────────────────

    /** Another plug-in the server presents by name, such as PlaceholderAPI. */
    private final class HostedPlugin implements Plugin {

        private final String name;

        private HostedPlugin(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Server getServer() {
            return StandInServer.this;
        }

        @Override
        public Logger getLogger() {
            return Logger.getLogger(name);
        }

        @Override
        public File getDataFolder() {
            return new File(pluginsFolder, name);
        }

        @Override
        public PluginDescriptionFile getDescription() {
            return new PluginDescriptionFile(name, "stand-in", "", List.of(), Map.of(), Map.of());
        }

        @Override
        public boolean isEnabled() {
            return true;
        }
    }

    @Override
    public Plugin getPlugin(String name) {
        if (plugin != null && plugin.getName().equalsIgnoreCase(name)) return plugin;
        return hostedPlugins.get(name);
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        // Only methods declared on the listener's own class are found, and the owner is not
        // required to be enabled, unlike Bukkit, which also registers public handler methods
        // inherited from superclasses and throws when the owning plug-in is disabled.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
            method.setAccessible(true);
            handlers.add(new Handler(listener, method, annotation, owner));
        }
    }

    /** Hands the event to each handler that takes it, LOWEST to MONITOR, in registration order within a priority. */
    @Override
    public void callEvent(Event event) {
        List<Handler> matching = handlers.stream()
                .filter(h -> h.method().getParameterTypes()[0].isInstance(event))
                .sorted(Comparator.comparing(h -> h.annotation().priority()))
                .toList();
        for (Handler h : matching) {
            if (h.annotation().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                Logger.getLogger("Server").log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + h.plugin().getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
