// Stand-in server (not the Spigot API): a connected player; what they receive is printed as "[NAME] text".
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class StandinPlayer extends StandinEntity.Mob implements Player {
    final String name;
    public String locale = "en_us";
    public boolean online, op;
    public int level, totalExperience;
    public float exp;
    /** The click commands of the last clickable message this player got. */
    final List<String> clicks = new ArrayList<>();
    private final Spigot spigot = new Spigot() {
        @Override
        public void sendMessage(BaseComponent component) { receive(component); }
    };

    StandinPlayer(StandinServer server, String name) {
        super(server, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), EntityType.PLAYER, new Location(0, 64, 0));
        this.name = name;
    }

    public String getName() { return name; }
    public String getLocale() { return locale; }
    public boolean isOnline() { return online; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public float getExp() { return exp; }
    public void setExp(float exp) { this.exp = exp; }
    public void setTotalExperience(int exp) { totalExperience = exp; }
    /**
     * Only the plugin.yml default decides; Bukkit also counts permissions granted through
     * attachments or by other plugins.
     */
    public boolean hasPermission(String permission) { return server.hasPermission(this, permission); }
    public Spigot spigot() { return spigot; }

    public void sendMessage(String message) {
        if (online) server.print("[" + name + "] " + message);
    }

    /**
     * Location, volume and pitch are ignored: the sound is only printed, and only while the player
     * is online.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        if (online) server.print("[" + name + "] sound " + sound);
    }

    private void receive(BaseComponent component) {
        if (!online) return;
        List<BaseComponent> parts = new ArrayList<>();
        clickable(component, parts);
        if (!parts.isEmpty()) clicks.clear();
        StringBuilder line = new StringBuilder("[" + name + "] " + component.toLegacyText());
        for (BaseComponent part : parts) {
            clicks.add(part.getClickEvent().getValue());
            line.append(" <click ").append(clicks.size()).append(": ").append(part.getClickEvent().getValue());
            if (part.getHoverEvent() != null) line.append(" | ").append(((Text) part.getHoverEvent().getContents().get(0)).getValue());
            line.append('>');
        }
        server.print(line.toString());
    }

    private static void clickable(BaseComponent component, List<BaseComponent> parts) {
        if (component.getClickEvent() != null && component.getClickEvent().getAction() == ClickEvent.Action.RUN_COMMAND) parts.add(component);
        if (component.getExtra() != null) component.getExtra().forEach(extra -> clickable(extra, parts));
    }
}
