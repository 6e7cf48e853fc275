package org.bukkit;

/** Stand-in for Bukkit's ChatColor: the colours the plug-in uses, as the server's colour codes. */
public enum ChatColor {
    AQUA('b'), BLUE('9'), GREEN('a'), RED('c');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    /**
     * Drops § with any next character; Bukkit drops only colour and format codes.
     */
    public static String stripColor(String text) {
        return text.replaceAll("\u00a7.", "");
    }
}
