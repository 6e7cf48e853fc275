/*
 * Main plugin class. On enable it makes sure the data folder and config file exist, fills in
 * missing config defaults, registers the pjc executor and four permissions, opens the database
 * through MySQLManager and listens for player joins. Each join calls mysql.getcommands for that
 * player. For holders of pjc.notify, a join also fetches an update notice and developer messages
 * on a new thread. The static plugin field is set in onEnable and cleared in onDisable, and
 * updateUrl, configFetch and get read it, so those helpers depend on the plugin being enabled.
 */
package telnonor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import telnonor.commands.PJC;

public class Telnonor extends JavaPlugin implements Listener {

    /**
     * Static handle to the running instance, used by the static helpers. It is null before
     * onEnable and after onDisable.
     */
    public static Telnonor plugin;
    public Permission pjc_add = new Permission("pjc.add");
    public Permission pjc_lookup = new Permission("pjc.lookup");
    public Permission pjc_list = new Permission("pjc.list");
    public Permission pjc_notify = new Permission("pjc.notify");
    /**
     * Built when the plugin object is constructed, before onEnable runs. The connection is opened
     * later by setupDB.
     */
    public MySQLManager mysql = new MySQLManager(this);
    /**
     * Set whenever onEnable disables the plugin, so that onDisable skips closeDB.
     */
    boolean error = false;

    @Override
    public void onEnable() {
        plugin = this;

        File directory = new File(getDataFolder() + File.separator);
        // When the data folder is missing, it is created and the plugin is disabled for this start
        // with error set. The rest of onEnable still runs after this block.
        if (!directory.exists()) //If the directory doesn't exist
        {
            System.out.println("Creating Plugin Directory: " + getDataFolder());
            boolean result = false;


            try {
                directory.mkdir(); //Make the directory
                getServer().getPluginManager().disablePlugin(this);
                error = true;
                result = true;
            } catch (SecurityException se) {
            }
            if (result) {
                System.out.println("The Directory has been created!");
            }
        }

        File file = new File(getDataFolder() + File.separator + "config.yml");
        Logger logger = this.getLogger();

        // A first start copies the bundled config.yml out of the jar and disables the plugin, so
        // the database settings must be edited before a restart.
        if (!file.exists()) {
            logger.info("Generating config file");
            copy(getResource("config.yml"), new File(this.getDataFolder(), "config.yml"));
            logger.severe("PLEASE EDIT THE CONFIG BEFORE USING THE SERVER. THE DEFAULT CONFIGS HAVE BEEN LOADED.'");
            this.getServer().getPluginManager().disablePlugin(this);
            error = true;
        } else {
            // Missing keys are filled in and saved before the executor, the database and the
            // update check read the config.
            processConfigFile();
            this.getCommand("pjc").setExecutor(new PJC());
            logger.info("Created by Sam Example 30/08/2015!");
            logger.info("sam.example@mail.example");

            PluginManager pm = getServer().getPluginManager();
            pm.addPermission(pjc_add);
            pm.addPermission(pjc_lookup);
            pm.addPermission(pjc_list);
            pm.addPermission(pjc_notify);

            try {
                mysql.setupDB();
                logger.info("Connected to the DATABASE!");
            } catch (ClassNotFoundException e1) {
                logger.info("SOMETHING WONG WID JABA!");
            } catch (SQLException e1) {
                logger.severe("THE DATABASE CONNECTION FAILED, PLEASE FIX THE ISSUE!!");
                this.getServer().getPluginManager().disablePlugin(this);
                error = true;
                return;
            }
            getServer().getPluginManager().registerEvents(this, this);

            logger.info("PLUGIN ENABLED!");
            // updateUrl is a blocking network call, so it runs on its own thread to keep it off
            // the enable path.
            if (this.getConfig().getBoolean("CHECK-UPDATES")) {
                new Thread(() -> {
                    String version = updateUrl();
                    logger.info(version);
                }).start();


            }
        }
    }


    @Override
    public void onDisable() {
        // After this, the static helpers that read plugin throw a NullPointerException until the
        // next enable.
        plugin = null;
        PluginDescriptionFile pdfFile = this.getDescription();
        Logger logger = this.getLogger();

        if (!error) {
            mysql.closeDB();
            logger.info("Closing MySQL link!");
        }

        logger.info(pdfFile.getName() + " has been disabled!");

    }

    /**
     * Runs for every join. The database call happens on the event's thread; the update lookup runs
     * on a separate thread.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player p = event.getPlayer();

        try {
            mysql.getcommands(p);
        } catch (ClassNotFoundException | SQLException e) {
            e.printStackTrace();
        }

        if (this.getConfig().getBoolean("CHECK-UPDATES")) {
            if (p.hasPermission("pjc.notify")) {

                // updateUrl can block for up to its read timeout, so the notice and developer
                // messages are fetched off the event thread.
                new Thread(() -> {
                    String version = updateUrl();
                    p.sendMessage("[PJC] Update notification: " + version);
                    messages(p);
                }).start();
            }
        }

    }


    /**
     * Copies in 1024-byte chunks until read returns 0 or less, then closes both streams. Any
     * exception is printed, and the file may be left partly written.
     */
    private void copy(InputStream in, File file) {
        try {
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the running plugin version as the cv query parameter and returns the whole response
     * body as text. The body is read one character at a time in the platform default charset. Any
     * failure is wrapped in a RuntimeException, which ends the calling thread with no message
     * sent.
     */
    public static String updateUrl() {
        String version = plugin.getDescription().getVersion();
        String myURL = "http://updates.example/PJC/telnonor.version.php?cv=" + version;
        StringBuilder sb = new StringBuilder();
        URLConnection urlConn = null;
        InputStreamReader in = null;
        try {
            URL url = new URL(myURL);
            urlConn = url.openConnection();
            if (urlConn != null) {
                // Each read gives up after 60 seconds (60 * 1000 ms) with no data.
                urlConn.setReadTimeout(60 * 1000);
            }
            if (urlConn != null && urlConn.getInputStream() != null) {
                in = new InputStreamReader(urlConn.getInputStream(),
                        Charset.defaultCharset());
                BufferedReader bufferedReader = new BufferedReader(in);
                if (bufferedReader != null) {
                    int cp;
                    while ((cp = bufferedReader.read()) != -1) {
                        sb.append((char) cp);
                    }
                    bufferedReader.close();
                }
            }
            in.close();
        } catch (Exception e) {
            throw new RuntimeException("Exception while checking for updates: ", e);
        }
        return sb.toString();
    }

    /**
     * Fetches developer messages, one per line, and sends each to the player with an aqua prefix.
     * All lines are read before any is sent. I/O errors are only printed, and the result is false
     * in every case.
     */
    public static Boolean messages(Player p) {
        try {

            URL url = new URL("http://updates.example/PJC/telnonor.messages.php");
            BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
            String inputLine;
            List<String> list = new ArrayList<>();

            while ((inputLine = in.readLine()) != null)
                list.add(inputLine);
            in.close();

            for (String msg : list) {
                p.sendMessage(ChatColor.AQUA + "Developer's message: " + msg);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Adds each default key the loaded config lacks and saves the result, so existing values are
     * kept. Example: a config holding only DB-HOST keeps its host and gains DB-PORT 3306, DB-TABLE
     * PJC, CHECK-UPDATES true and the other defaults.
     */
    public void processConfigFile() {
        Map<String, Object> defParams = new HashMap<>();
        FileConfiguration config = this.getConfig();
        config.options().copyDefaults(true);
        defParams.put("DB-HOST", "localhost");
        defParams.put("DB-PORT", 3306);
        defParams.put("DB-USER", "database username");
        defParams.put("DB-PASS", "password");
        defParams.put("DB-NAME", "database");
        defParams.put("onfailure", "stop");
        defParams.put("DB-TABLE", "PJC");
        defParams.put("CHECK-UPDATES", true);
        defParams.put("allow-updates-from-command", true);

        for (Map.Entry<String, Object> e : defParams.entrySet()) {
            if (!config.contains(e.getKey())) {
                config.set(e.getKey(), e.getValue());
            }
        }
        saveConfig();
    }


    /**
     * Returns a config value as a string, with type choosing the getter. "version" ignores name
     * and returns the plugin description's version, and an unrecognised type returns "DIE".
     */
    public static String configFetch(String type, String name) {

        if (type == "boolean") {
            return Boolean.toString(plugin.getConfig().getBoolean(name));
        } else if (type == "string") {

            return plugin.getConfig().getString(name);
        } else if (type == "int") {
            return Integer.toString(plugin.getConfig().getInt(name));
        } else if (type == "version") {
            return plugin.getDescription().getVersion();
        } else {
            return "DIE";
        }
    }

    /**
     * Exposes the running instance as a Plugin; it is null while the plugin is disabled.
     */
    public static Plugin get() {
        return plugin;

    }
}
