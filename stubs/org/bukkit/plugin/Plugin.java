package org.bukkit.plugin;

import org.bukkit.Server;
import org.bukkit.command.CommandExecutor;

/** Stand-in for Bukkit's Plugin: what the server calls on a plug-in. As in Bukkit, a plug-in is also a command executor. */
public interface Plugin extends CommandExecutor {

    PluginDescriptionFile getDescription();

    Server getServer();

    void onEnable();

    void onDisable();
}
