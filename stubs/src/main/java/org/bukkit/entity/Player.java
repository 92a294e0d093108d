// Stand-in for the Spigot 1.20 API type of this name: same package, kind and signatures; bodies are the stand-in's own.
package org.bukkit.entity;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public interface Player extends LivingEntity, CommandSender {
    String getLocale();
    boolean isOnline();
    int getLevel();
    void setLevel(int level);
    float getExp();
    void setExp(float exp);
    void setTotalExperience(int exp);
    void playSound(Location location, Sound sound, float volume, float pitch);
    Player.Spigot spigot();

    class Spigot {
        public void sendMessage(BaseComponent component) { throw new UnsupportedOperationException("Not supported yet."); }
    }
}
