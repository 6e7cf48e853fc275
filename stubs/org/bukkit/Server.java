package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;

/**
 * Stand-in for a Bukkit server, run in the server folder: it enables each jar in plugins/, then reads typed lines,
 * "join NAME", "op NAME", "NAME: command", "stop", or a console command. The game's own commands are only logged.
 */
public class Server {

    public static Server server;
    private final Logger logger = Logger.getLogger("Server");
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            System.out.println(ChatColor.stripColor(message));
        }

        public boolean hasPermission(String name) {
            return true;
        }

        public String getName() {
            return "CONSOLE";
        }
    };

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        server = new Server();
        File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
        // Jars are enabled in listing order, without the depend, softdepend and loadbefore
        // ordering that Bukkit applies.
        for (File jar : jars == null ? new File[0] : jars) {
            ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader());
            String main = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml")).getMain();
            Plugin plugin = (Plugin) loader.loadClass(main).getDeclaredConstructor().newInstance();
            for (String name : plugin.getDescription().getCommands()) {
                server.commands.put(name, new Command(plugin));
            }
            server.pluginManager.enablePlugin(plugin);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
            String[] words = line.split(" ", 2);
            try {
                if (words[0].equals("join")) {
                    server.logger.info(words[1] + " joined the game");
                    server.pluginManager.callEvent(new PlayerJoinEvent(server.player(words[1])));
                } else if (words[0].equals("op")) {
                    server.player(words[1]).setOp(true);
                    server.logger.info("Made " + words[1] + " a server operator");
                } else if (words[0].endsWith(":")) {
                    server.dispatchCommand(server.player(words[0].substring(0, words[0].length() - 1)), words[1]);
                } else {
                    server.dispatchCommand(server.console, line);
                }
            } catch (Exception e) {
                server.logger.log(Level.SEVERE, "Error on '" + line + "'", e);
            }
        }
        // lets the plug-ins' threads end first
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!thread.isDaemon() && thread != Thread.currentThread()) {
                thread.join();
            }
        }
        server.pluginManager.disablePlugins();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public Command getPluginCommand(String name) {
        return commands.get(name);
    }

    public void dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) {
            logger.info(sender.getName() + " ran: " + commandLine);
        } else {
            // A false return from the executor is dropped here, where Bukkit sends the sender the
            // command's usage from plugin.yml.
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    private Player player(String name) {
        return players.computeIfAbsent(name, Player::new);
    }
}
