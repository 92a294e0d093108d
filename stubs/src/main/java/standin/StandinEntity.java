// Stand-in server (not the Spigot API): the entities of the console world; no AI or physics, only the state the API exposes.
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.projectiles.ProjectileSource;

public class StandinEntity implements org.bukkit.entity.Entity {
    final StandinServer server;
    final UUID uuid;
    final EntityType type;
    final Location location;
    public boolean glowing, persistent, customNameVisible, valid = true;
    public String customName;
    public EntityDamageEvent lastDamageCause;

    StandinEntity(StandinServer server, UUID uuid, EntityType type, Location location) {
        this.server = server;
        this.uuid = uuid;
        this.type = type;
        this.location = location;
    }

    public UUID getUniqueId() { return uuid; }
    public EntityType getType() { return type; }
    /**
     * Returns the stored Location object itself, which an Arrow also shares with its shooter;
     * Bukkit hands out a new copy on each call.
     */
    public Location getLocation() { return location; }
    public World getWorld() { return server; }
    public boolean isValid() { return valid; }
    public void setGlowing(boolean flag) { glowing = flag; }
    public void setPersistent(boolean flag) { persistent = flag; }
    public void setCustomName(String name) { customName = name; }
    public void setCustomNameVisible(boolean flag) { customNameVisible = flag; }
    public EntityDamageEvent getLastDamageCause() { return lastDamageCause; }

    /** A mob (and the base of players): health and the killer credited at death. */
    public static class Mob extends StandinEntity implements LivingEntity {
        public double health = 20;
        public boolean removeWhenFarAway = true;
        public Player killer;

        Mob(StandinServer server, UUID uuid, EntityType type, Location location) { super(server, uuid, type, location); }

        public void setRemoveWhenFarAway(boolean remove) { removeWhenFarAway = remove; }
        public Player getKiller() { return killer; }
    }

    /** An arrow shot by a mob or a player. */
    static class Arrow extends StandinEntity implements Projectile {
        private final ProjectileSource shooter;

        Arrow(StandinEntity shooter) {
            super(shooter.server, UUID.randomUUID(), EntityType.ARROW, shooter.location);
            this.shooter = (ProjectileSource) shooter;
        }

        public ProjectileSource getShooter() { return shooter; }
    }
}
