// Stand-in for the Spigot 1.20 API type of this name: same package, kind and signatures; bodies are the stand-in's own.
package org.bukkit.plugin;

public final class PluginDescriptionFile {
    private final String name, version;

    public PluginDescriptionFile(String pluginName, String pluginVersion) { name = pluginName; version = pluginVersion; }

    public String getName() { return name; }
    public String getVersion() { return version; }
}
