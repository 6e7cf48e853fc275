package org.bukkit.entity;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/** Stand-in for Bukkit's Player: a name, and every permission when op, none otherwise. */
public class Player implements CommandSender {

    private final String name;
    private boolean op;

    public Player(String name) {
        this.name = name;
    }

    public void setOp(boolean value) {
        op = value;
    }

    public String getName() {
        return name;
    }

    /**
     * The permission name is ignored, where Bukkit checks that permission's own setting.
     */
    public boolean hasPermission(String permission) {
        return op;
    }

    /** Printed with the player's name, as there is no game window to show it in. */
    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + ChatColor.stripColor(message));
    }
}
