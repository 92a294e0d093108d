// Stand-in server (not a Minecraft server): loads one plugin jar, fires the game's events, runs the scheduler and dispatches commands from console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLClassLoader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityCombustByBlockEvent;
import org.bukkit.event.entity.EntityCombustByEntityEvent;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

import standin.StandinEntity.Arrow;
import standin.StandinEntity.Mob;

public class StandinServer implements Server, PluginManager, BukkitScheduler, World {
    /** Every line printed, in order: what players received, the console's messages and the plugin's log. */
    public final List<String> out = new ArrayList<>();
    /** Permission name to its plugin.yml default (true, false, op, not op); undeclared permissions are an op's only. */
    public final Map<String, String> permissionDefaults = new HashMap<>();
    public final Map<String, Object> gameRules = new HashMap<>();
    private final File folder;
    private final Map<String, StandinPlayer> players = new LinkedHashMap<>();
    private final List<Mob> mobs = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Object[]> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final List<Bar> bars = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) { print("[console] " + message); }
        // Grants every permission; in Bukkit the console counts as an op, so permissions whose
        // default is false or not op are denied to it.
        public boolean hasPermission(String name) { return true; }
        public String getName() { return "CONSOLE"; }
    };
    private JavaPlugin plugin;
    private long currentTick;
    private boolean running = true;

    /** A server whose working folder is {@code folder}: plugins live in folder/plugins. */
    public StandinServer(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        StandinServer server = new StandinServer(new File("."));
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, StandinServer.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; server.running && (line = in.readLine()) != null; ) server.line(line);
        if (server.running) server.stop();
    }

    /** Loads the plugin whose plugin.yml and classes {@code loader} holds, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = String.valueOf(description.get("name"));
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((command, properties) ->
                commands.put(command, (PluginCommand) new PluginCommand(command).setUsage(String.valueOf(properties.getOrDefault("usage", "/" + command)))));
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of())).forEach((permission, properties) ->
                permissionDefaults.put(permission, String.valueOf(properties.getOrDefault("default", "op"))));
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) { print("[" + name + "] " + record.getLevel() + " " + record.getMessage()); }
            public void flush() {}
            public void close() {}
        });
        plugin = (JavaPlugin) loader.loadClass(String.valueOf(description.get("main"))).getDeclaredConstructor().newInstance();
        plugin.init(this, new PluginDescriptionFile(name, String.valueOf(description.get("version"))), new File(folder, "plugins/" + name), loader, logger);
        plugin.setEnabled(true);
        return plugin;
    }

    public void print(String line) {
        out.add(line);
        System.out.println(line);
    }

    /** Runs one console line; see standin-server.md for the lines. */
    public void line(String line) {
        String[] a = line.trim().split(" +");
        try {
            switch (a[0]) {
                case "" -> { }
                case "join" -> join(a[1], a.length > 2 ? a[2] : "en_us");
                // Only marks the player offline; a real server also fires a PlayerQuitEvent, which
                // is never fired here.
                case "quit" -> player(a[1]).online = false;
                case "op" -> player(a[1]).op = true;
                case "spawn" -> spawn(EntityType.valueOf(a[1].toUpperCase()), a.length > 4 ? new Location(Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4])) : new Location(0, 64, 0));
                case "kill" -> kill(player(a[1]), a[2], a.length > 3 && a[3].equals("arrow"));
                case "hit" -> hit(a[1], mob(a[2]), a.length > 3 && !a[3].equals("arrow") ? Double.parseDouble(a[3]) : 20, a[a.length - 1].equals("arrow"));
                case "die" -> die(mob(a[1]), null);
                case "burn" -> burn(mob(a[1]), a[2]);
                case "gamerule" -> gameRules.put(a[1], Boolean.parseBoolean(a[2]));
                case "xp" -> xp(player(a[1]), Integer.parseInt(a[2]), a.length > 3 ? Float.parseFloat(a[3]) : 0);
                case "look" -> look(a[1]);
                case "wait" -> tick(Math.round(Double.parseDouble(a[1]) * 20));
                case "tick" -> tick(a.length > 1 ? Long.parseLong(a[1]) : 1);
                case "chat" -> command(player(a[1]), line.substring(line.indexOf('/') + 1));
                case "click" -> click(player(a[1]), a.length > 2 ? Integer.parseInt(a[2]) : 1);
                case "tab" -> tab(player(a[1]), line.substring(line.indexOf('/') + 1));
                case "stop" -> stop();
                default -> {
                    if (!a[0].startsWith("/")) throw new IllegalArgumentException("Unknown line: " + line);
                    command(console, line.trim().substring(1));
                }
            }
        } catch (RuntimeException e) {
            print("Error: " + (e.getMessage() != null ? e.getMessage() : e));
        }
    }

    public StandinPlayer player(String name) {
        StandinPlayer player = players.get(name);
        if (player == null) throw new IllegalArgumentException("No player " + name);
        return player;
    }

    public Mob mob(String handle) {
        int index = handle.startsWith("#") ? Integer.parseInt(handle.substring(1)) - 1 : -1;
        if (index < 0 || index >= mobs.size()) throw new IllegalArgumentException("No mob " + handle);
        return mobs.get(index);
    }

    /** A mob by its handle ("#n") or a player by name. */
    public StandinEntity entity(String reference) { return reference.startsWith("#") ? mob(reference) : player(reference); }

    public StandinPlayer join(String name, String locale) {
        StandinPlayer player = players.computeIfAbsent(name, n -> new StandinPlayer(this, n));
        player.locale = locale;
        player.online = true;
        callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public Mob spawn(EntityType type, Location location) {
        Mob mob = new Mob(this, UUID.randomUUID(), type, location);
        mobs.add(mob);
        print("#" + mobs.size() + " " + type + " at " + location.getBlockX() + " " + location.getBlockY() + " " + location.getBlockZ());
        return mob;
    }

    /** The player dies by a mob handle, another player's name or "fall"; the XP goes unless keepInventory is on. */
    public void kill(StandinPlayer player, String by, boolean arrow) {
        StandinEntity damager = by.equals("fall") ? null : entity(by);
        if (damager != null && arrow) damager = new Arrow(damager);
        player.lastDamageCause = damager == null ? new EntityDamageEvent(player) : new EntityDamageByEntityEvent(damager, player);
        callEvent(new PlayerDeathEvent(player));
        if (!getGameRuleValue(GameRule.KEEP_INVENTORY)) xp(player, 0, 0);
        print(player.name + " died");
    }

    /** A player (by name) or a mob ("#m") hits {@code target}, in melee or with an arrow. */
    public void hit(String attacker, Mob target, double damage, boolean arrow) {
        StandinEntity damager = entity(attacker);
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(arrow ? new Arrow(damager) : damager, target);
        callEvent(event);
        if (event.isCancelled()) {
            print("cancelled");
            return;
        }
        target.lastDamageCause = event;
        // The amount comes from the console line, not from the event, so handlers have no say in
        // it, unlike Bukkit where they can change it with setDamage.
        target.health = Math.max(0, target.health - damage);
        print("#" + (mobs.indexOf(target) + 1) + " health " + target.health);
        if (target.health == 0) die(target, damager instanceof Player player ? player : null);
    }

    public void die(Mob mob, Player killer) {
        mob.health = 0;
        mob.valid = false;
        mob.killer = killer;
        callEvent(new EntityDeathEvent(mob));
        print("#" + (mobs.indexOf(mob) + 1) + " died");
    }

    public void burn(Mob mob, String cause) {
        EntityCombustEvent event = switch (cause) {
            case "sun" -> new EntityCombustEvent(mob);
            case "entity" -> new EntityCombustByEntityEvent(mob);
            case "block" -> new EntityCombustByBlockEvent(mob);
            default -> throw new IllegalArgumentException("Burn by sun, entity or block");
        };
        callEvent(event);
        print(event.isCancelled() ? "cancelled" : "burns");
    }

    public void xp(StandinPlayer player, int level, float progress) {
        player.level = level;
        player.exp = progress;
        player.totalExperience = 0;
    }

    public void look(String target) {
        if (target.startsWith("#")) {
            Mob m = mob(target);
            print(target + " " + m.type + " name=" + m.customName + " visible=" + m.customNameVisible + " glowing=" + m.glowing + " persistent=" + m.persistent
                    + " removeWhenFarAway=" + m.removeWhenFarAway + " valid=" + m.valid + " health=" + m.health);
            return;
        }
        StandinPlayer p = player(target);
        StringBuilder line = new StringBuilder(p.name + " online=" + p.online + " level=" + p.level + " exp=" + p.exp);
        for (Bar bar : bars) if (bar.players.contains(p)) line.append(" bossbar=\"").append(bar.title).append("\" ").append(bar.progress);
        print(line.toString());
    }

    /** Time passes: {@code ticks} ticks, 20 a second; each tick runs the tasks that are due, in order. */
    public synchronized void tick(long ticks) {
        for (long i = 0; i < ticks; i++) {
            currentTick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (task.cancelled || task.due > currentTick) continue;
                if (task.period > 0) task.due += task.period; else task.cancelled = true;
                // An exception from the task stops the whole tick call here, where Bukkit's
                // scheduler logs it and goes on with the other tasks.
                task.runnable.run();
            }
            tasks.removeIf(task -> task.cancelled);
        }
    }

    /** {@code sender} types "/" + commandLine. */
    public void command(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split(" +");
        // Only names declared under commands in plugin.yml match, looked up in lower case; aliases
        // and the plugin:command form that Bukkit also accepts are not known here.
        PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null) sender.sendMessage("Unknown command. Type \"/help\" for help.");
        else command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** The player clicks the n-th clickable part of the last clickable message they got. */
    public void click(StandinPlayer player, int n) {
        if (n < 1 || n > player.clicks.size()) throw new IllegalArgumentException(player.name + " has no click " + n);
        command(player, player.clicks.get(n - 1).substring(1));
    }

    public List<String> tab(StandinPlayer player, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase());
        List<String> completions = command == null ? List.of() : command.tabComplete(player, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        print("[tab] " + String.join(" ", completions));
        return completions;
    }

    public void stop() {
        running = false;
        plugin.setEnabled(false);
        tasks.clear();
    }

    boolean hasPermission(StandinPlayer player, String permission) {
        return switch (permissionDefaults.getOrDefault(permission, "op")) {
            case "true" -> true;
            case "op" -> player.op;
            case "not op" -> !player.op;
            default -> false;
        };
    }

    public PluginManager getPluginManager() { return this; }
    public Collection<? extends Player> getOnlinePlayers() { return players.values().stream().filter(p -> p.online).toList(); }
    public Player getPlayer(UUID id) { return players.values().stream().filter(p -> p.online && p.uuid.equals(id)).findFirst().orElse(null); }
    public BukkitScheduler getScheduler() { return this; }
    /**
     * Fixed values: a real server reports online mode from its settings and its own version
     * string.
     */
    public boolean getOnlineMode() { return false; }
    public String getVersion() { return "1.20-standin"; }
    public String getName() { return "StandinServer"; }
    public PluginCommand getPluginCommand(String name) { return commands.get(name); }

    /**
     * A rule never set by a gamerule line reads as false, whatever its type; a real world gives
     * the rule's current value, by default the game's.
     */
    @SuppressWarnings("unchecked")
    public <T> T getGameRuleValue(GameRule<T> rule) { return (T) gameRules.getOrDefault(rule.getName(), false); }

    public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        // Color, style and flags are dropped; only the title, progress and players are kept.
        Bar bar = new Bar();
        bar.title = title;
        bars.add(bar);
        return bar;
    }

    public void registerEvents(Listener listener, Plugin owner) {
        // Only public methods, own or inherited, are scanned, and the owner, priority and
        // ignoreCancelled are ignored; Bukkit also takes the class's non-public handler methods.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) handlers.add(new Object[] {listener, method});
        }
    }

    public void callEvent(Event event) {
        // Handlers run in registration order, not by priority, and a handler's exception aborts
        // the call, where Bukkit logs it and still calls the rest.
        for (Object[] handler : handlers) {
            Method method = (Method) handler[1];
            if (!method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                method.invoke(handler[0], event);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Could not pass event " + event.getClass().getSimpleName() + ": " + e.getCause(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public BukkitTask runTask(Plugin owner, Runnable runnable) { return runTaskTimer(owner, runnable, 0, 0); }
    public BukkitTask runTaskLater(Plugin owner, Runnable runnable, long delay) { return runTaskTimer(owner, runnable, delay, 0); }

    public synchronized BukkitTask runTaskTimer(Plugin owner, Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    private static final class Task implements BukkitTask {
        final Runnable runnable;
        final long period;
        long due;
        volatile boolean cancelled;

        Task(Runnable runnable, long due, long period) {
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }

        public void cancel() { cancelled = true; }
    }

    private static final class Bar implements BossBar {
        final List<Player> players = new ArrayList<>();
        String title;
        double progress = 1;

        public void addPlayer(Player player) { players.add(player); }
        public void setTitle(String title) { this.title = title; }
        /**
         * Stores any value; Bukkit rejects progress outside 0 to 1 with an
         * IllegalArgumentException.
         */
        public void setProgress(double progress) { this.progress = progress; }
        public void removeAll() { players.clear(); }
    }
}
