// Stand-in for the Spigot 1.20 API type of this name: same package, kind and signatures; bodies are the stand-in's own.
package org.bukkit;

public enum Sound { ENTITY_ENDERMAN_TELEPORT, EVENT_RAID_HORN, ENTITY_LIGHTNING_BOLT_THUNDER, UI_TOAST_CHALLENGE_COMPLETE }
