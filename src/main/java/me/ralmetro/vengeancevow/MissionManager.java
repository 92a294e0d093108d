/*
 * Tracks revenge missions that start when a living mob or player kills a player. They are kept in
 * a static map keyed by a random mission UUID, and that UUID is also embedded in clickable accept
 * and reject chat commands. At creation the killer is marked and an accept timer starts; on
 * acceptance a once-per-second countdown drives the rescuer's boss bar until an ending: success in
 * handleNemesisKill, failure in failMission or handleRescuerDeath, or silent cancelMission. Each
 * ending removes the mission from the map first, so a second ending for the same id does nothing.
 * Penalties and rewards are 5% of the dead player's XP at death, and debts of offline players are
 * queued in pendingPenalties, mirrored to penalties.yml and deducted on their next join. init must
 * run first, since it sets the plugin, file and config that the other methods use.
 */
package me.ralmetro.vengeancevow;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public final class MissionManager {

    /**
     * Live missions keyed by mission id. An entry exists only from createMission until an ending
     * removes it, and lookups by rescuer or nemesis scan the values linearly.
     */
    private static final Map<UUID, VengeanceMission> activeMissions = new HashMap<>();
    /**
     * XP owed by players who were offline when charged, keyed by player UUID. Repeated debts add
     * up, e.g. 50 then 30 becomes 80, and the whole sum is taken on the next join.
     */
    private static final Map<UUID, Integer> pendingPenalties = new HashMap<>();
    private static File penaltiesFile;
    private static FileConfiguration penaltiesConfig;
    private static VengeanceVow plugin;

    private MissionManager() {}

    /**
     * Creates an empty penalties.yml when it is absent. If creation fails, the error is only
     * logged and loading still runs.
     */
    public static void init(VengeanceVow instance) {
        plugin = instance;
        penaltiesFile = new File(plugin.getDataFolder(), "penalties.yml");
        if (!penaltiesFile.exists()) {
            try {
                penaltiesFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create penalties.yml: " + e.getMessage());
            }
        }
        loadPenalties();
    }

    public static void loadPenalties() {
        // Clearing first makes the map match the file exactly, so any in-memory debt not yet saved
        // is dropped.
        pendingPenalties.clear();
        // Read from the file each time, so a reload picks up edits to penalties.yml.
        penaltiesConfig = YamlConfiguration.loadConfiguration(penaltiesFile);
        // Only top-level keys are read; each is expected to be a player UUID string mapped to an
        // integer XP amount.
        for (String key : penaltiesConfig.getKeys(false)) {
            try {
                // A key that is not a valid UUID throws here and is skipped by the catch below, so
                // one bad entry does not stop the rest from loading.
                UUID uuid = UUID.fromString(key);
                int xp = penaltiesConfig.getInt(key);
                pendingPenalties.put(uuid, xp);
            } catch (Exception e) {
                // Ignore malformed entries
            }
        }
    }

    public static void savePenalties() {
        // Every existing key is nulled first, so players no longer in the map, such as one whose
        // debt was just collected, vanish from the file instead of keeping their old amount.
        for (String key : penaltiesConfig.getKeys(false)) {
            penaltiesConfig.set(key, null);
        }
        for (Map.Entry<UUID, Integer> entry : pendingPenalties.entrySet()) {
            penaltiesConfig.set(entry.getKey().toString(), entry.getValue());
        }
        try {
            // A failed write is only logged; the debts stay in memory and can still be collected
            // while the server runs.
            penaltiesConfig.save(penaltiesFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save penalties.yml: " + e.getMessage());
        }
    }

    public static void handlePlayerJoin(Player player) {
        UUID uuid = player.getUniqueId();
        if (pendingPenalties.containsKey(uuid)) {
            // The debt is removed and saved before XP changes, so it is collected once: a later
            // join finds no entry.
            int penalty = pendingPenalties.remove(uuid);
            savePenalties();
            int currentXp = getTotalExperience(player);
            // Clamped at zero: 120 XP minus an 80 penalty leaves 40, while 50 minus 80 leaves 0
            // rather than a negative total.
            setTotalExperience(player, Math.max(0, currentXp - penalty));
            // The notice is sent 40 ticks, about two seconds, after the join rather than at once;
            // the XP has already been taken by then.
            new BukkitRunnable() {
                @Override
                public void run() {
                    player.sendMessage(LanguageManager.getMessage(player, "xp_lost_penalty_join", penalty));
                }
            }.runTaskLater(plugin, 40L);
        }
    }

    public static void createMission(Player deadPlayer, Entity killer) {
        // Only living killers become a nemesis, and any other killer entity creates no mission. A
        // killing player qualifies too, since Player is a LivingEntity.
        if (!(killer instanceof LivingEntity)) return;

        // The dead player's total XP is captured here, and every later penalty and reward is 5% of
        // this number.
        int totalXp = getTotalExperience(deadPlayer);
        UUID missionId = UUID.randomUUID();
        LivingEntity nemesis = (LivingEntity) killer;

        // These three calls keep the killer loaded and visibly glowing. failMission,
        // handleRescuerDeath and cancelMission with removeNemesis true undo them.
        nemesis.setRemoveWhenFarAway(false);
        nemesis.setPersistent(true);
        nemesis.setGlowing(true);

        // The custom name is one string seen by every viewer, so it uses the English prefix
        // regardless of each player's language.
        String customName = LanguageManager.getMessage("en", "prefix").trim() + " §c[Nemesis of " + deadPlayer.getName() + "]";
        nemesis.setCustomName(customName);
        nemesis.setCustomNameVisible(true);

        VengeanceMission mission = new VengeanceMission(missionId, deadPlayer, nemesis, totalXp);
        activeMissions.put(missionId, mission);

        // The setting is in seconds and tasks run in ticks at 20 per second, so the default 300
        // becomes 6000 ticks, five minutes. If nobody accepts by then, the mission is cancelled
        // and the nemesis released, with no penalty and no message.
        int acceptTimeout = plugin.getConfig().getInt("settings.accept-timeout", 300);
        BukkitTask timeoutTask = new BukkitRunnable() {
            @Override
            public void run() {
                cancelMission(missionId, true);
            }
        }.runTaskLater(plugin, acceptTimeout * 20L);
        // The task is stored so acceptMission can stop it; if it were left running, it would later
        // cancel an accepted mission.
        mission.setAcceptTimeoutTask(timeoutTask);

        Location loc = deadPlayer.getLocation();
        // Turns an enum name like CAVE_SPIDER into "cave spider" for the broadcast text.
        String killerTypeName = killer.getType().name().replace("_", " ").toLowerCase(Locale.ENGLISH);

        // Each online player gets the broadcast in their own language. Its accept and reject links
        // run the command with this mission id when clicked.
        for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
            String lang = LanguageManager.getLanguageCode(onlinePlayer);
            String broadcastText = LanguageManager.getMessage(lang, "mission_broadcast", deadPlayer.getName(), killerTypeName, loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
            String clickText = LanguageManager.getMessage(lang, "mission_broadcast_click");
            String hoverText = LanguageManager.getMessage(lang, "mission_broadcast_hover");
            String rejectClickText = LanguageManager.getMessage(lang, "mission_broadcast_reject_click");
            String rejectHoverText = LanguageManager.getMessage(lang, "mission_broadcast_reject_hover");

            TextComponent message = new TextComponent(broadcastText + " ");
            TextComponent action = new TextComponent(clickText);
            action.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/vengeancevow accept " + missionId));
            action.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(hoverText)));
            message.addExtra(action);
            
            TextComponent rejectAction = new TextComponent(" " + rejectClickText);
            rejectAction.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/vengeancevow reject " + missionId));
            rejectAction.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(rejectHoverText)));
            message.addExtra(rejectAction);
            
            onlinePlayer.spigot().sendMessage(message);
            onlinePlayer.playSound(onlinePlayer.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 0.5f, 1.0f);
        }
    }

    public static boolean acceptMission(Player rescuer, UUID missionId) {
        VengeanceMission mission = activeMissions.get(missionId);
        // Checks run in this order: an unknown or ended mission, the dead player trying to rescue
        // themselves, then a mission already taken. Each sends a localized error and returns
        // false.
        if (mission == null) {
            rescuer.sendMessage(LanguageManager.getMessage(rescuer, "err_prefix") + LanguageManager.getMessage(rescuer, "mission_not_found"));
            return false;
        }
        if (mission.deadPlayerUuid.equals(rescuer.getUniqueId())) {
            rescuer.sendMessage(LanguageManager.getMessage(rescuer, "err_prefix") + LanguageManager.getMessage(rescuer, "self_rescue_blocked"));
            return false;
        }
        if (mission.isAccepted()) {
            rescuer.sendMessage(LanguageManager.getMessage(rescuer, "err_prefix") + LanguageManager.getMessage(rescuer, "already_accepted"));
            return false;
        }

        // Stops the unaccepted-mission timeout so it cannot cancel the mission now that it is
        // running.
        if (mission.getAcceptTimeoutTask() != null) mission.getAcceptTimeoutTask().cancel();

        // rescuerUuid and accepted are set together here, which is why
        // isMissionActiveAndUnaccepted can test rescuerUuid alone.
        mission.setRescuerUuid(rescuer.getUniqueId());
        mission.setAccepted(true);
        mission.setAcceptTime(System.currentTimeMillis());

        // The default of 900 seconds is 15 minutes, so the bar title starts at "15:00". The bar is
        // shown to the rescuer only.
        int durationSeconds = plugin.getConfig().getInt("settings.mission-duration", 900);
        String rescuerLang = LanguageManager.getLanguageCode(rescuer);
        BossBar bar = Bukkit.createBossBar(
                LanguageManager.getMessage(rescuerLang, "bossbar_title") + formatTime(durationSeconds),
                BarColor.PINK, BarStyle.SOLID);
        bar.addPlayer(rescuer);
        mission.setBossBar(bar);

        // Runs every 20 ticks starting immediately, so the first run shows the full time and a
        // full bar.
        BukkitTask durationTask = new BukkitRunnable() {
            int secondsLeft = durationSeconds;

            @Override
            public void run() {
                // Fails with "timeout" once the count reaches zero. With 900 seconds this happens
                // on the 901st run, and the last state shown is 00:01 at progress 1/900.
                if (secondsLeft <= 0) {
                    cancel();
                    failMission(missionId, "timeout");
                    return;
                }
                // The rescuer is looked up by UUID on each run. Going offline fails the mission
                // with "rescuer_offline", which costs no XP.
                Player currentRescuer = Bukkit.getPlayer(mission.rescuerUuid);
                if (currentRescuer == null) {
                    cancel();
                    failMission(missionId, "rescuer_offline");
                    return;
                }
                bar.setTitle(LanguageManager.getMessage(LanguageManager.getLanguageCode(currentRescuer), "bossbar_title") + formatTime(secondsLeft));
                // Progress falls linearly from 1.0; e.g. 450 seconds left of 900 gives 0.5.
                bar.setProgress((double) secondsLeft / durationSeconds);
                secondsLeft--;
            }
        }.runTaskTimer(plugin, 0L, 20L);
        mission.setMissionDurationTask(durationTask);

        Location loc = mission.nemesis.getLocation();
        // Minutes use integer division, so a 90-second duration is shown as 1 minute. The
        // coordinates are where the nemesis stands at acceptance.
        rescuer.sendMessage(LanguageManager.getMessage(rescuer, "prefix") + LanguageManager.getMessage(rescuer, "mission_accepted",
                durationSeconds / 60, loc.getBlockX(), loc.getBlockY(), loc.getBlockZ()));
        rescuer.playSound(rescuer.getLocation(), Sound.EVENT_RAID_HORN, 0.8f, 1.0f);
        return true;
    }

    public static void failMission(UUID missionId, String reason) {
        // Removing first makes later calls for the same id, from the countdown or another path,
        // return here with no effect.
        VengeanceMission mission = activeMissions.remove(missionId);
        if (mission == null) return;

        // An unaccepted mission has no countdown or bar yet; those fields are null and are
        // skipped.
        if (mission.getAcceptTimeoutTask() != null) mission.getAcceptTimeoutTask().cancel();
        if (mission.getMissionDurationTask() != null) mission.getMissionDurationTask().cancel();
        if (mission.getBossBar() != null) mission.getBossBar().removeAll();

        // Releases the nemesis only if it is still valid. The cast holds because createMission
        // stores only living entities.
        if (mission.nemesis != null && mission.nemesis.isValid()) {
            mission.nemesis.setGlowing(false);
            mission.nemesis.setCustomName(null);
            mission.nemesis.setCustomNameVisible(false);
            ((LivingEntity) mission.nemesis).setRemoveWhenFarAway(true);
        }

        // Only "timeout" and "death" cost the rescuer XP: 5% of the captured XP, truncated. 1000
        // gives 50, while anything under 20 gives 0 and no penalty.
        if (reason.equals("timeout") || reason.equals("death")) {
            int penalty = (int) (mission.deadPlayerXp * 0.05);
            // An unaccepted mission has no rescuer, so nobody is charged.
            if (penalty > 0 && mission.rescuerUuid != null) {
                Player rescuer = Bukkit.getPlayer(mission.rescuerUuid);
                if (rescuer != null && rescuer.isOnline()) {
                    int currentXp = getTotalExperience(rescuer);
                    setTotalExperience(rescuer, Math.max(0, currentXp - penalty));
                    rescuer.sendMessage(LanguageManager.getMessage(rescuer, "xp_lost_penalty_rescuer", penalty));
                } else {
                    // An offline rescuer's penalty is added to any existing debt and saved at
                    // once, to be taken by handlePlayerJoin.
                    int existing = pendingPenalties.getOrDefault(mission.rescuerUuid, 0);
                    pendingPenalties.put(mission.rescuerUuid, existing + penalty);
                    savePenalties();
                }
            }
        }

        // The message depends on the reason. "death" and "rejected" send no text here but still
        // play the thunder sound to an online rescuer, and on "timeout" the rescuer gets both the
        // penalty notice above and this failure message.
        Player rescuer = mission.rescuerUuid != null ? Bukkit.getPlayer(mission.rescuerUuid) : null;
        if (rescuer != null && rescuer.isOnline()) {
            if (reason.equals("timeout")) {
                rescuer.sendMessage(LanguageManager.getMessage(rescuer, "err_prefix") + LanguageManager.getMessage(rescuer, "mission_failed_timeout"));
            } else if (reason.equals("target_lost")) {
                rescuer.sendMessage(LanguageManager.getMessage(rescuer, "err_prefix") + LanguageManager.getMessage(rescuer, "mission_failed_target_lost"));
            } else if (reason.equals("cancelled")) {
                rescuer.sendMessage(LanguageManager.getMessage(rescuer, "success_prefix") + LanguageManager.getMessage(rescuer, "mission_cancelled_rescuer"));
            }
            rescuer.playSound(rescuer.getLocation(), Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 0.6f, 0.8f);
        }

        // The dead player is told only about a rescuer going offline or a cancellation.
        if (reason.equals("rescuer_offline")) {
            Player deadPlayer = Bukkit.getPlayer(mission.deadPlayerUuid);
            if (deadPlayer != null && deadPlayer.isOnline()) {
                deadPlayer.sendMessage(LanguageManager.getMessage(deadPlayer, "prefix") + LanguageManager.getMessage(deadPlayer, "mission_failed_rescuer_offline"));
            }
        } else if (reason.equals("cancelled")) {
            Player deadPlayer = Bukkit.getPlayer(mission.deadPlayerUuid);
            if (deadPlayer != null && deadPlayer.isOnline()) {
                deadPlayer.sendMessage(LanguageManager.getMessage(deadPlayer, "prefix") + LanguageManager.getMessage(deadPlayer, "mission_cancelled_dead"));
            }
        }

        // A rejection is announced to every online player in their own language, using the name
        // captured at death.
        if (reason.equals("rejected")) {
            for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                String lang = LanguageManager.getLanguageCode(onlinePlayer);
                onlinePlayer.sendMessage(LanguageManager.getMessage(lang, "prefix")
                        + LanguageManager.getMessage(lang, "mission_cancelled_server", mission.deadPlayerName));
            }
        }
    }

    /**
     * Ends the rescuer's mission directly, with the same 5% penalty as a "death" failure. It does
     * not touch the accept timeout, which acceptMission already stopped. It has no offline branch,
     * because the dead rescuer is passed in, and it sends no separate penalty notice.
     */
    public static void handleRescuerDeath(Player rescuer) {
        UUID missionId = null;
        // Takes the first mission whose rescuer matches. A player who is not rescuing anything
        // leaves missionId null, and nothing happens.
        for (Map.Entry<UUID, VengeanceMission> entry : activeMissions.entrySet()) {
            if (rescuer.getUniqueId().equals(entry.getValue().rescuerUuid)) {
                missionId = entry.getKey();
                break;
            }
        }

        if (missionId != null) {
            VengeanceMission mission = activeMissions.remove(missionId);
            if (mission != null) {
                if (mission.getMissionDurationTask() != null) mission.getMissionDurationTask().cancel();
                if (mission.getBossBar() != null) mission.getBossBar().removeAll();
                if (mission.nemesis != null && mission.nemesis.isValid()) {
                    mission.nemesis.setGlowing(false);
                    mission.nemesis.setCustomName(null);
                    mission.nemesis.setCustomNameVisible(false);
                    ((LivingEntity) mission.nemesis).setRemoveWhenFarAway(true);
                }

                // E.g. a captured 1000 XP takes 50 from the rescuer, clamped at zero.
                int penalty = (int) (mission.deadPlayerXp * 0.05);
                if (penalty > 0) {
                    int currentXp = getTotalExperience(rescuer);
                    setTotalExperience(rescuer, Math.max(0, currentXp - penalty));
                }

                rescuer.sendMessage(LanguageManager.getMessage(rescuer, "err_prefix") + LanguageManager.getMessage(rescuer, "mission_failed_death"));
                rescuer.playSound(rescuer.getLocation(), Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 0.6f, 0.8f);
            }
        }
    }

    public static void handleNemesisKill(Entity entity, Player killer) {
        UUID missionId = null;
        for (Map.Entry<UUID, VengeanceMission> entry : activeMissions.entrySet()) {
            // Matches the killed entity to a mission by UUID and takes the first match.
            if (entity.getUniqueId().equals(entry.getValue().nemesis.getUniqueId())) {
                missionId = entry.getKey();
                break;
            }
        }
        if (missionId == null) return;

        VengeanceMission mission = activeMissions.remove(missionId);
        if (mission == null) return;

        if (mission.getMissionDurationTask() != null) mission.getMissionDurationTask().cancel();
        if (mission.getBossBar() != null) mission.getBossBar().removeAll();

        // A dead player who avenges themselves gets a server-wide announcement and the sound, but
        // no XP reward and no keep-inventory deduction.
        if (killer.getUniqueId().equals(mission.deadPlayerUuid)) {
            for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                String lang = LanguageManager.getLanguageCode(onlinePlayer);
                onlinePlayer.sendMessage(LanguageManager.getMessage(lang, "prefix")
                        + LanguageManager.getMessage(lang, "mission_success_self", killer.getName()));
            }
            killer.playSound(killer.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 0.8f, 1.0f);
            return;
        }

        // The reward is 5% of the captured XP with a floor of 10: 1000 gives 50, while 150 gives
        // 7, which is raised to 10. Any other player who lands the kill receives it, whether or
        // not they accepted the mission.
        int reward = (int) (mission.deadPlayerXp * 0.05);
        if (reward < 10) reward = 10;
        int currentXp = getTotalExperience(killer);
        setTotalExperience(killer, currentXp + reward);
        killer.sendMessage(LanguageManager.getMessage(killer, "success_prefix")
                + LanguageManager.getMessage(killer, "mission_success_rescuer", reward));
        killer.playSound(killer.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 0.8f, 1.0f);

        // With keep-inventory on, the dead player kept their XP, so the same reward amount is
        // taken from them. The 5 passed to the message matches the 5% rate.
        boolean keepInventory = entity.getWorld().getGameRuleValue(GameRule.KEEP_INVENTORY);
        if (keepInventory) {
            Player deadPlayer = Bukkit.getPlayer(mission.deadPlayerUuid);
            if (deadPlayer != null && deadPlayer.isOnline()) {
                int deadCurrentXp = getTotalExperience(deadPlayer);
                setTotalExperience(deadPlayer, Math.max(0, deadCurrentXp - reward));
                deadPlayer.sendMessage(LanguageManager.getMessage(deadPlayer, "xp_taken_keep_inv", 5, reward));
            } else {
                // An offline dead player's deduction is queued with any existing debt and saved at
                // once.
                int existing = pendingPenalties.getOrDefault(mission.deadPlayerUuid, 0);
                pendingPenalties.put(mission.deadPlayerUuid, existing + reward);
                savePenalties();
            }
        }

        for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
            String lang = LanguageManager.getLanguageCode(onlinePlayer);
            onlinePlayer.sendMessage(LanguageManager.getMessage(lang, "mission_success_server", killer.getName(), mission.deadPlayerName));
        }
    }

    /**
     * Ends a mission with no penalty and no message. With removeNemesis false, the killer keeps
     * its glow, name and persistence.
     */
    public static void cancelMission(UUID missionId, boolean removeNemesis) {
        VengeanceMission mission = activeMissions.remove(missionId);
        if (mission == null) return;
        if (mission.getAcceptTimeoutTask() != null) mission.getAcceptTimeoutTask().cancel();
        if (mission.getMissionDurationTask() != null) mission.getMissionDurationTask().cancel();
        if (mission.getBossBar() != null) mission.getBossBar().removeAll();
        if (removeNemesis && mission.nemesis != null && mission.nemesis.isValid()) {
            mission.nemesis.setGlowing(false);
            mission.nemesis.setCustomName(null);
            mission.nemesis.setCustomNameVisible(false);
            ((LivingEntity) mission.nemesis).setRemoveWhenFarAway(true);
        }
    }

    public static void cancelAllMissions() {
        // Iterates a copy of the keys because cancelMission removes entries from activeMissions,
        // which would break iteration over the live key set.
        for (UUID id : new ArrayList<>(activeMissions.keySet())) {
            cancelMission(id, true);
        }
    }

    /**
     * Returns the first mission this player accepted, or null. Unaccepted missions have a null
     * rescuerUuid and never match.
     */
    public static UUID getActiveMissionIdForRescuer(Player rescuer) {
        for (Map.Entry<UUID, VengeanceMission> entry : activeMissions.entrySet()) {
            if (rescuer.getUniqueId().equals(entry.getValue().rescuerUuid)) return entry.getKey();
        }
        return null;
    }

    public static boolean isMissionActiveAndUnaccepted(UUID missionId) {
        VengeanceMission mission = activeMissions.get(missionId);
        return mission != null && mission.rescuerUuid == null;
    }

    /**
     * Compares by UUID rather than by entity reference.
     */
    public static boolean isNemesis(Entity entity) {
        for (VengeanceMission mission : activeMissions.values()) {
            if (mission.nemesis != null && mission.nemesis.getUniqueId().equals(entity.getUniqueId())) return true;
        }
        return false;
    }

    public static UUID getMissionIdByNemesis(Entity nemesis) {
        for (Map.Entry<UUID, VengeanceMission> entry : activeMissions.entrySet()) {
            if (entry.getValue().nemesis != null && entry.getValue().nemesis.getUniqueId().equals(nemesis.getUniqueId())) return entry.getKey();
        }
        return null;
    }

    /**
     * Returns null both when no mission has this nemesis and when the mission is still unaccepted.
     */
    public static UUID getRescuerUuidForNemesis(Entity nemesis) {
        for (VengeanceMission mission : activeMissions.values()) {
            if (mission.nemesis != null && mission.nemesis.getUniqueId().equals(nemesis.getUniqueId())) return mission.rescuerUuid;
        }
        return null;
    }

    public static UUID getDeadPlayerUuidForNemesis(Entity nemesis) {
        for (VengeanceMission mission : activeMissions.values()) {
            if (mission.nemesis != null && mission.nemesis.getUniqueId().equals(nemesis.getUniqueId())) return mission.deadPlayerUuid;
        }
        return null;
    }

    /**
     * Falls back to the viewer's localized "someone_else" text when there is no mission, no
     * rescuer yet, or the rescuer is offline.
     */
    public static String getRescuerNameForNemesis(Entity nemesis, Player viewer) {
        UUID uuid = getRescuerUuidForNemesis(nemesis);
        if (uuid != null) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) return p.getName();
        }
        return LanguageManager.getMessage(viewer, "someone_else");
    }

    /**
     * 900 gives "15:00" and 75 gives "01:15". Minutes are not capped, so 3600 gives "60:00".
     */
    private static String formatTime(int totalSeconds) {
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Converts level plus bar fraction into one total. Level 10 at half a bar is 160 + 0.5 × 27 =
     * 173.5, rounded to 174.
     */
    public static int getTotalExperience(Player player) {
        int lvl = player.getLevel();
        float xpProgress = player.getExp();
        return Math.round(getExpAtLevel(lvl) + (xpProgress * getExpNeededToNextLevel(lvl)));
    }

    // Total experience required to reach the given level
    private static int getExpAtLevel(int level) {
        // The three quadratic pieces join up: level 16 gives 352, which equals level 15's 315 plus
        // the 37 needed at level 15.
        if (level <= 15) return (level * level) + (6 * level);
        if (level <= 30) return (int) (2.5 * level * level - 40.5 * level + 360);
        return (int) (4.5 * level * level - 162.5 * level + 2220);
    }

    /**
     * XP needed to go from this level to the next: 7 at level 0, 27 at 10, 62 at 20 and 121 at 31.
     */
    private static int getExpNeededToNextLevel(int level) {
        if (level <= 15) return 2 * level + 7;
        if (level <= 30) return 5 * level - 38;
        return 9 * level - 158;
    }

    /**
     * Rebuilds level and bar from a total by subtracting each level's cost in turn. For 174, ten
     * levels use 160, leaving 14, so the result is level 10 with a bar of 14/27, about 0.52.
     */
    public static void setTotalExperience(Player player, int exp) {
        player.setExp(0); player.setLevel(0); player.setTotalExperience(0);
        int level = 0;
        // One iteration per level gained; callers clamp the total at zero before calling, except
        // the reward path, which only adds.
        while (exp >= getExpNeededToNextLevel(level)) {
            exp -= getExpNeededToNextLevel(level); level++;
        }
        player.setLevel(level);
        float progress = (float) exp / getExpNeededToNextLevel(level);
        player.setExp(progress);
    }

    /**
     * Per-mission state, with private fields read directly by the outer class. deadPlayerXp and
     * deadPlayerName are fixed at death, rescuerUuid stays null until acceptance, and the tasks
     * and bar are null until scheduled.
     */
    private static class VengeanceMission {
        private final UUID missionId, deadPlayerUuid;
        private final String deadPlayerName;
        private final Entity nemesis;
        private final int deadPlayerXp;
        private UUID rescuerUuid;
        private boolean accepted = false;
        private long creationTime, acceptTime;
        private BukkitTask acceptTimeoutTask, missionDurationTask;
        private BossBar bossBar;

        public VengeanceMission(UUID missionId, Player deadPlayer, Entity nemesis, int deadPlayerXp) {
            this.missionId = missionId;
            this.deadPlayerUuid = deadPlayer.getUniqueId();
            this.deadPlayerName = deadPlayer.getName();
            this.nemesis = nemesis;
            this.deadPlayerXp = deadPlayerXp;
            this.creationTime = System.currentTimeMillis();
        }
        public boolean isAccepted() { return accepted; }
        public void setAccepted(boolean accepted) { this.accepted = accepted; }
        public void setRescuerUuid(UUID rescuerUuid) { this.rescuerUuid = rescuerUuid; }
        public void setAcceptTime(long acceptTime) { this.acceptTime = acceptTime; }
        public BukkitTask getAcceptTimeoutTask() { return acceptTimeoutTask; }
        public void setAcceptTimeoutTask(BukkitTask acceptTimeoutTask) { this.acceptTimeoutTask = acceptTimeoutTask; }
        public BukkitTask getMissionDurationTask() { return missionDurationTask; }
        public void setMissionDurationTask(BukkitTask missionDurationTask) { this.missionDurationTask = missionDurationTask; }
        public BossBar getBossBar() { return bossBar; }
        public void setBossBar(BossBar bossBar) { this.bossBar = bossBar; }
    }
}
