// Stand-in for the Spigot 1.20 API type of this name: same package, kind and signatures; bodies are the stand-in's own.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.entity.EntityDamageEvent;

public interface Entity {
    UUID getUniqueId();
    EntityType getType();
    Location getLocation();
    World getWorld();
    boolean isValid();
    void setGlowing(boolean flag);
    void setPersistent(boolean persistent);
    void setCustomName(String name);
    void setCustomNameVisible(boolean flag);
    EntityDamageEvent getLastDamageCause();
}
