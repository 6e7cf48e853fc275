package org.bukkit.permissions;

/** Stand-in for Bukkit's Permission: a named permission, which the stand-in's players have when op. */
public class Permission {

    public Permission(String name) {
    }
}
