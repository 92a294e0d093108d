package me.ralmetro.vengeancevow.listener;

import java.util.UUID;

import me.ralmetro.vengeancevow.LanguageManager;
import me.ralmetro.vengeancevow.MissionManager;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityCombustByBlockEvent;
import org.bukkit.event.entity.EntityCombustByEntityEvent;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;

/**
 * Enforces the mission rules around a nemesis: what counts as a valid kill, who may damage it, and
 * that it does not burn from plain combustion.
 */
public final class NemesisListener implements Listener {

    @EventHandler
    public void onNemesisDeath(EntityDeathEvent event) {
        Entity entity = event.getEntity();
        if (MissionManager.isNemesis(entity)) {
            // getKiller is non-null only when a player is credited with the kill.
            Player killer = event.getEntity().getKiller();
            UUID rescuerUuid = MissionManager.getRescuerUuidForNemesis(entity);
            UUID deadPlayerUuid = MissionManager.getDeadPlayerUuidForNemesis(entity);
            
            // Only the rescuer or the original dead player counts as a valid killer
            if (killer != null && (killer.getUniqueId().equals(rescuerUuid) || killer.getUniqueId().equals(deadPlayerUuid))) {
                MissionManager.handleNemesisKill(entity, killer);
            } else {
                // Fail the mission if the nemesis died any other way (e.g. void, fall, suffocation, lava)
                UUID missionId = MissionManager.getMissionIdByNemesis(entity);
                // A null id means no mission is tied to this nemesis any more, so there is nothing
                // to fail.
                if (missionId != null) {
                    MissionManager.failMission(missionId, "target_lost");
                }
            }
        }
    }

    @EventHandler
    public void onNemesisCombust(EntityCombustEvent event) {
        if (MissionManager.isNemesis(event.getEntity())) {
            // Prevent natural burning due to daylight, but allow burning caused by entities or blocks (e.g. Fire Aspect)
            if (!(event instanceof EntityCombustByEntityEvent) && !(event instanceof EntityCombustByBlockEvent)) {
                // Every plain EntityCombustEvent is cancelled, not only sunlight. Only the entity
                // and block subclasses get through.
                event.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onRescuerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        // Runs for every player death. Whether the player is a rescuer is left to MissionManager.
        MissionManager.handleRescuerDeath(player);
    }

    @EventHandler
    public void onNemesisDamage(EntityDamageByEntityEvent event) {
        Entity target = event.getEntity();
        if (MissionManager.isNemesis(target)) {
            Entity damager = event.getDamager();
            
            // Resolve projectile shooter to entity
            if (damager instanceof Projectile projectile) {
                if (projectile.getShooter() instanceof Entity shooter) {
                    damager = shooter;
                }
            }

            // Only players are restricted. Damage from mobs, or from projectiles whose shooter is
            // not a player, always goes through.
            if (damager instanceof Player player) {
                UUID deadPlayerUuid = MissionManager.getDeadPlayerUuidForNemesis(target);
                if (player.getUniqueId().equals(deadPlayerUuid)) {
                    return; // Original dead player interacts and kills freely
                }
                
                UUID rescuerUuid = MissionManager.getRescuerUuidForNemesis(target);
                // A null rescuer means no one has accepted the mission yet. Anyone other than the
                // dead player is then blocked.
                if (rescuerUuid == null) {
                    // Mission not accepted yet: block the damage and tell the player
                    event.setCancelled(true);
                    player.sendMessage(LanguageManager.getMessage(player, "err_prefix") + LanguageManager.getMessage(player, "nemesis_not_accepted"));
                } else if (!player.getUniqueId().equals(rescuerUuid)) {
                    // Mission accepted, but by someone else. Protect it.
                    event.setCancelled(true);
                    String rescuerName = MissionManager.getRescuerNameForNemesis(target, player);
                    player.sendMessage(LanguageManager.getMessage(player, "err_prefix") + LanguageManager.getMessage(player, "nemesis_protected", rescuerName));
                }
            }
        }
    }
}
