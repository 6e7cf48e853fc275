package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/** Stand-in for Bukkit's JavaPlugin: a plug-in run from its jar, with its plugin.yml, data folder plugins/NAME/, logger and config.yml. */
public abstract class JavaPlugin implements Plugin {

    private final PluginDescriptionFile description = new PluginDescriptionFile(getResource("plugin.yml"));
    private FileConfiguration config;

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public Server getServer() {
        return Server.server;
    }

    public File getDataFolder() {
        return new File("plugins", description.getName());
    }

    public Logger getLogger() {
        return Logger.getLogger(description.getName());
    }

    /** A file from the plug-in's jar. */
    public InputStream getResource(String filename) {
        return getClass().getClassLoader().getResourceAsStream(filename);
    }

    public Command getCommand(String name) {
        return getServer().getPluginCommand(name);
    }

    /** The data folder's config.yml, with the jar's config.yml as its defaults. */
    public FileConfiguration getConfig() {
        if (config == null) {
            config = new FileConfiguration(getResource("config.yml"));
            try (InputStream in = new FileInputStream(new File(getDataFolder(), "config.yml"))) {
                config.load(in);
            } catch (IOException e) {
                // no config.yml yet: the defaults only
            }
        }
        return config;
    }

    public void saveConfig() {
        try {
            // The data folder must already exist, whereas Bukkit's save creates it.
            getConfig().save(new File(getDataFolder(), "config.yml"));
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save config.yml", e);
        }
    }
}
