/*
 * Turns some player deaths into missions. If a player's last damage came from a living entity that
 * is not a player or a creeper, including through a projectile that entity shot, the dead player
 * and killer are passed to MissionManager.createMission. Join events go straight to
 * MissionManager.
 */
package me.ralmetro.vengeancevow.listener;

import me.ralmetro.vengeancevow.MissionManager;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;

public final class DeathListener implements Listener {

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player deadPlayer = event.getEntity();
        // The last damage cause may be null, and the instanceof test below is then false, so no
        // mission is made.
        EntityDamageEvent lastDamage = deadPlayer.getLastDamageCause();
        
        if (lastDamage instanceof EntityDamageByEntityEvent damageByEntity) {
            Entity killer = damageByEntity.getDamager();
            
            // Resolve projectile shooter to entity
            if (killer instanceof Projectile projectile) {
                // A shooter that is not an entity, such as a dispenser, leaves killer set to the
                // projectile. A projectile is not a LivingEntity, so no mission is created.
                if (projectile.getShooter() instanceof Entity shooter) {
                    killer = shooter;
                }
            }

            // Player must be killed by "living entities" excluding other players (i.e. not PvP death) and creepers
            if (killer instanceof LivingEntity && !(killer instanceof Player)) {
                if (killer.getType() != EntityType.CREEPER) {
                    MissionManager.createMission(deadPlayer, killer);
                }
            }
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // This listener only forwards the join, and MissionManager decides what a returning player
        // needs.
        MissionManager.handlePlayerJoin(event.getPlayer());
    }
}
