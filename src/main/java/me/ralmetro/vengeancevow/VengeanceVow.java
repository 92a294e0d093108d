/*
 * Boots the plugin when the server enables it. It writes the default config, loads language
 * messages, starts the mission system, hooks up the command handler and two event listeners, and
 * optionally starts bStats metrics. On shutdown it cancels every mission before clearing the
 * static instance.
 */
package me.ralmetro.vengeancevow;

import org.bstats.bukkit.Metrics;
import me.ralmetro.vengeancevow.listener.DeathListener;
import me.ralmetro.vengeancevow.listener.NemesisListener;

import org.bukkit.plugin.java.JavaPlugin;

public final class VengeanceVow extends JavaPlugin {

    /**
     * Set in onEnable and cleared in onDisable, so getInstance returns null outside the enabled
     * period.
     */
    private static VengeanceVow instance;

    @Override
    public void onEnable() {
        instance = this;

        // Runs first so a config file exists on disk before the managers below start.
        saveDefaultConfig();
        LanguageManager.load(this);
        MissionManager.init(this);

        VengeanceVowCommand commandExecutor = new VengeanceVowCommand(this);
        // getCommand returns null when the command is not declared in plugin.yml, and this guard
        // avoids a NullPointerException in that case.
        if (getCommand("vengeancevow") != null) {
            getCommand("vengeancevow").setExecutor(commandExecutor);
            getCommand("vengeancevow").setTabCompleter(commandExecutor);
        }

        getServer().getPluginManager().registerEvents(new DeathListener(), this);
        getServer().getPluginManager().registerEvents(new NemesisListener(), this);

        // bStats Initialization - Placeholder ID is used until you set one in config.yml
        if (getConfig().getBoolean("metrics.enabled", true)) {
            int bstatsId = getConfig().getInt("metrics.id", 0);
            // An ID of 0 is the fallback for a missing key, so Metrics is only built once a real
            // ID is set.
            if (bstatsId != 0) {
                new Metrics(this, bstatsId);
                getLogger().info("bStats metrics enabled with ID: " + bstatsId);
            } else {
                getLogger().info("bStats metrics are enabled but no valid ID is configured yet (Placeholder ID is active).");
            }
        }

        getLogger().info("VengeanceVow successfully enabled!");
    }

    @Override
    public void onDisable() {
        // Runs while the plugin is still enabled, before the instance is cleared.
        MissionManager.cancelAllMissions();
        instance = null;
        getLogger().info("VengeanceVow successfully disabled!");
    }

    public static VengeanceVow getInstance() {
        return instance;
    }
}
