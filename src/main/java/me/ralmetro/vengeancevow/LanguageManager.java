/*
 * Loads per-language message maps from JSON files in the plugin's lang folder and resolves message
 * keys for command senders. load must run before any lookup, because it clears and refills the
 * shared static map and reads the default language from config. A lookup uses the sender's locale
 * prefix, falls back to the default language and then English, and formats the result with
 * String.format.
 */
package me.ralmetro.vengeancevow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class LanguageManager {

    /**
     * Keyed by lowercase file name without extension, e.g. "de.json" gives "de"; each value maps
     * message keys to format strings.
     */
    private static final Map<String, Map<String, String>> langMessages = new HashMap<>();
    private static final Gson gson = new Gson();
    private static String defaultLang = "en";

    private LanguageManager() {}

    public static void load(VengeanceVow plugin) {
        langMessages.clear();
        defaultLang = plugin.getConfig().getString("settings.default-language", "en").toLowerCase(Locale.ENGLISH);

        File langFolder = new File(plugin.getDataFolder(), "lang");
        if (!langFolder.exists()) langFolder.mkdirs();

        String[] defaultFiles = {"en.json", "tr.json", "de.json", "es.json", "ru.json"};
        for (String file : defaultFiles) {
            File dest = new File(langFolder, file);
            // Only missing files are copied from the plugin's bundled resources, so a file already
            // in the folder is left as it is.
            if (!dest.exists()) {
                try {
                    plugin.saveResource("lang/" + file, false);
                } catch (Exception e) {
                    plugin.getLogger().warning("Could not save default lang file: " + file + " (" + e.getMessage() + ")");
                }
            }
        }

        File[] files = langFolder.listFiles((dir, name) -> name.toLowerCase(Locale.ENGLISH).endsWith(".json"));
        // listFiles returns null if the folder cannot be read, so nothing loads and every lookup
        // yields the missing-key text.
        if (files == null) return;

        for (File file : files) {
            String langCode = file.getName().substring(0, file.getName().lastIndexOf('.')).toLowerCase(Locale.ENGLISH);
            try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                Map<String, String> map = gson.fromJson(reader, new TypeToken<Map<String,String>>() {}.getType());
                // A file that parses to null is skipped, and a parse error only drops that
                // language while the other files still load.
                if (map != null) langMessages.put(langCode, map);
            } catch (Exception e) {
                plugin.getLogger().severe("Error loading language file " + file.getName() + ": " + e.getMessage());
            }
        }
    }

    public static String getLanguageCode(CommandSender sender) {
        if (sender instanceof Player) {
            String locale = ((Player) sender).getLocale().toLowerCase(Locale.ENGLISH);
            // Example: locale "pt_br" yields "pt", and a locale without an underscore is used
            // whole.
            return locale.contains("_") ? locale.split("_")[0] : locale;
        }
        return defaultLang;
    }

    public static String getMessage(CommandSender sender, String key, Object... args) {
        String lang = getLanguageCode(sender);
        return getMessage(lang, key, args);
    }

    public static String getMessage(String lang, String key, Object... args) {
        String msg = null;
        Map<String, String> translations = langMessages.get(lang);
        if (translations != null) msg = translations.get(key);

        if (msg == null && !lang.equals(defaultLang)) {
            Map<String, String> fallbackTranslations = langMessages.get(defaultLang);
            if (fallbackTranslations != null) msg = fallbackTranslations.get(key);
        }

        // This English step runs only if neither the sender's language nor the default language is
        // "en", since otherwise English was already checked.
        if (msg == null && !lang.equals("en") && !defaultLang.equals("en")) {
            Map<String, String> enTranslations = langMessages.get("en");
            if (enTranslations != null) msg = enTranslations.get(key);
        }

        if (msg == null) return "§cMissing key: " + key;
        try {
            // Example: "Hello %s" with args ["Bob"] gives "Hello Bob"; if the pattern and args
            // don't fit and format throws, the raw message is returned.
            return String.format(msg, args);
        } catch (Exception e) {
            return msg;
        }
    }
}
