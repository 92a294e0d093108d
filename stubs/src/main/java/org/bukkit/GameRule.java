// Stand-in for the Spigot 1.20 API type of this name: same package, kind and signatures; bodies are the stand-in's own.
package org.bukkit;

public final class GameRule<T> {
    public static final GameRule<Boolean> KEEP_INVENTORY = new GameRule<>("keepInventory");
    private final String name;

    private GameRule(String name) { this.name = name; }

    public String getName() { return name; }
}
