package org.bukkit.command;

/** Stand-in for Bukkit's PluginCommand: a command in a plugin.yml, run by its plug-in until it sets an executor. */
public class Command {

    private CommandExecutor executor;

    public Command(CommandExecutor owner) {
        executor = owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /**
     * No permission test, and no usage message on false, unlike Bukkit's PluginCommand.
     */
    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor.onCommand(sender, this, label, args);
    }
}
