// Stand-in for the Spigot 1.20 API type of this name: same package, kind and signatures; bodies are the stand-in's own.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    PluginManager getPluginManager();
    Collection<? extends Player> getOnlinePlayers();
    Player getPlayer(UUID id);
    BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags);
    BukkitScheduler getScheduler();
    boolean getOnlineMode();
    String getVersion();
    String getName();
    PluginCommand getPluginCommand(String name);
}
