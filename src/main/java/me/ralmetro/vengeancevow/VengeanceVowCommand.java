/*
 * Handles the vengeancevow command, where the first argument picks the action. A player uses it to
 * accept a mission by UUID, cancel the mission they are rescuing, or reject an unaccepted mission,
 * and an admin uses it to reload settings. Cancel and reject use two steps: the first sends a
 * clickable chat message that runs the matching confirm_ subcommand, and that subcommand checks
 * the mission again before MissionManager fails it. All text comes from LanguageManager keyed per
 * sender. Tab completion offers only the first-level actions the sender has permission for.
 */
package me.ralmetro.vengeancevow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class VengeanceVowCommand implements CommandExecutor, TabCompleter {

    private final VengeanceVow plugin;

    public VengeanceVowCommand(VengeanceVow plugin) {
        this.plugin = plugin;
    }

    /**
     * Every path returns true, so Bukkit never prints the plugin.yml usage text. An unknown
     * subcommand is silently ignored.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments, the command only reports the version message.
        if (args.length == 0) {
            sender.sendMessage(LanguageManager.getMessage(sender, "prefix") + LanguageManager.getMessage(sender, "cmd_version"));
            return true;
        }

        // Lower-casing the subcommand makes "ACCEPT" and "accept" match the same branch.
        String sub = args[0].toLowerCase();

        if (sub.equals("accept")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(LanguageManager.getMessage(sender, "cmd_players_only"));
                return true;
            }
            if (!sender.hasPermission("vengeancevow.use")) {
                sender.sendMessage(LanguageManager.getMessage(sender, "no_permission"));
                return true;
            }
            // A missing ID and a malformed ID both give the same "mission not found" reply.
            if (args.length < 2) {
                sender.sendMessage(LanguageManager.getMessage(sender, "err_prefix") + LanguageManager.getMessage(sender, "mission_not_found"));
                return true;
            }
            try {
                // UUID.fromString throws IllegalArgumentException for a malformed string, which
                // the catch below turns into the not-found reply.
                UUID missionId = UUID.fromString(args[1]);
                MissionManager.acceptMission((Player) sender, missionId);
            } catch (IllegalArgumentException e) {
                sender.sendMessage(LanguageManager.getMessage(sender, "err_prefix") + LanguageManager.getMessage(sender, "mission_not_found"));
            }
            return true;
        }

        if (sub.equals("cancel")) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage(LanguageManager.getMessage(sender, "cmd_players_only"));
                return true;
            }
            // The mission is found from the sender's rescuer role, so cancel needs no ID argument.
            UUID missionId = MissionManager.getActiveMissionIdForRescuer(player);
            if (missionId == null) {
                player.sendMessage(LanguageManager.getMessage(player, "err_prefix") + LanguageManager.getMessage(player, "no_active_mission"));
                return true;
            }

            String confirmPrompt = LanguageManager.getMessage(player, "cancel_confirm_prompt");
            String clickText = LanguageManager.getMessage(player, "cancel_confirm_click");
            String hoverText = LanguageManager.getMessage(player, "cancel_confirm_hover");

            TextComponent message = new TextComponent(confirmPrompt + " ");
            TextComponent action = new TextComponent(clickText);
            // The clicked text makes the client run confirm_cancel. Nothing is cancelled until
            // that second command arrives.
            action.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/vengeancevow confirm_cancel"));
            action.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(hoverText)));
            
            message.addExtra(action);
            player.spigot().sendMessage(message);
            return true;
        }

        if (sub.equals("confirm_cancel")) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage(LanguageManager.getMessage(sender, "cmd_players_only"));
                return true;
            }
            // The active mission is looked up again at confirm time, because it may have ended
            // after the prompt was shown.
            UUID missionId = MissionManager.getActiveMissionIdForRescuer(player);
            if (missionId == null) {
                player.sendMessage(LanguageManager.getMessage(player, "err_prefix") + LanguageManager.getMessage(player, "no_active_mission"));
                return true;
            }
            // "cancelled" is the reason code passed to MissionManager.failMission.
            MissionManager.failMission(missionId, "cancelled");
            return true;
        }

        if (sub.equals("reject")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(LanguageManager.getMessage(sender, "cmd_players_only"));
                return true;
            }
            if (args.length < 2) {
                sender.sendMessage(LanguageManager.getMessage(sender, "err_prefix") + LanguageManager.getMessage(sender, "mission_not_found"));
                return true;
            }

            try {
                UUID missionId = UUID.fromString(args[1]);
                // Only a mission that is still active and not yet accepted can be rejected. This
                // is checked here and again in confirm_reject, since the mission could be accepted
                // in between.
                if (!MissionManager.isMissionActiveAndUnaccepted(missionId)) {
                    sender.sendMessage(LanguageManager.getMessage(sender, "err_prefix") + LanguageManager.getMessage(sender, "mission_not_found"));
                    return true;
                }

                Player player = (Player) sender;
                String confirmPrompt = LanguageManager.getMessage(player, "reject_confirm_prompt");
                String clickText = LanguageManager.getMessage(player, "reject_confirm_click");
                String hoverText = LanguageManager.getMessage(player, "reject_confirm_hover");

                TextComponent message = new TextComponent(confirmPrompt + " ");
                TextComponent action = new TextComponent(clickText);
                // The mission UUID is built into the click command, so confirm_reject receives it
                // as args[1].
                action.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/vengeancevow confirm_reject " + missionId));
                action.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(hoverText)));

                message.addExtra(action);
                player.spigot().sendMessage(message);
            } catch (IllegalArgumentException e) {
                sender.sendMessage(LanguageManager.getMessage(sender, "err_prefix") + LanguageManager.getMessage(sender, "mission_not_found"));
            }
            return true;
        }

        if (sub.equals("confirm_reject")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(LanguageManager.getMessage(sender, "cmd_players_only"));
                return true;
            }
            if (args.length < 2) {
                sender.sendMessage(LanguageManager.getMessage(sender, "err_prefix") + LanguageManager.getMessage(sender, "mission_not_found"));
                return true;
            }

            try {
                UUID missionId = UUID.fromString(args[1]);
                if (!MissionManager.isMissionActiveAndUnaccepted(missionId)) {
                    sender.sendMessage(LanguageManager.getMessage(sender, "err_prefix") + LanguageManager.getMessage(sender, "mission_not_found"));
                    return true;
                }
                // "rejected" is passed as the failure reason for this path.
                MissionManager.failMission(missionId, "rejected");
            } catch (IllegalArgumentException e) {
                sender.sendMessage(LanguageManager.getMessage(sender, "err_prefix") + LanguageManager.getMessage(sender, "mission_not_found"));
            }
            return true;
        }

        if (sub.equals("reload")) {
            if (!sender.hasPermission("vengeancevow.admin")) {
                sender.sendMessage(LanguageManager.getMessage(sender, "no_permission"));
                return true;
            }
            // The config is reloaded before the language and penalty data, so those two reloads
            // run after the fresh config is in place.
            plugin.reloadConfig();
            LanguageManager.load(plugin);
            MissionManager.loadPenalties();
            sender.sendMessage(LanguageManager.getMessage(sender, "success_prefix") + LanguageManager.getMessage(sender, "cmd_reload_success"));
            return true;
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Suggestions are given only for the first argument, and later arguments get an empty
        // list. The confirm_ subcommands are never suggested because they are meant to be reached
        // by clicking.
        if (args.length == 1) {
            List<String> suggestions = new ArrayList<>();
            if (sender.hasPermission("vengeancevow.use")) {
                suggestions.add("accept");
                suggestions.add("cancel");
                suggestions.add("reject");
            }
            if (sender.hasPermission("vengeancevow.admin")) {
                suggestions.add("reload");
            }

            List<String> result = new ArrayList<>();
            for (String s : suggestions) {
                // The typed prefix is lower-cased before matching. For example, "RE" from a sender
                // with both permissions becomes "re" and matches reject and reload.
                if (s.startsWith(args[0].toLowerCase())) {
                    result.add(s);
                }
            }
            return result;
        }
        return Collections.emptyList();
    }
}
