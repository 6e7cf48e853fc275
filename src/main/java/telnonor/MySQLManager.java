/*
 * Keeps a MySQL table of console commands queued per player name, where a row is pending while its
 * ran column is NULL and finished once ran holds the time it was run. setupDB connects with the
 * DB-* config values and creates the table when it is missing. The queries of the other methods go
 * through prepare, which connects on first use, puts the configured table name into the SQL and
 * binds the first parameter. addcommand queues a row, getactiverecords and getrecords send pending
 * or finished rows to a sender, and getcommands runs a player's pending commands from the console
 * and stamps each one. All calls share one connection until closeDB closes it.
 */
package telnonor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MySQLManager {

    private Connection connection;
    private String table;

    public MySQLManager(CommandExecutor owner) {
    }

    public void setupDB() throws ClassNotFoundException, SQLException {
        Class.forName("com.mysql.cj.jdbc.Driver");
        String url = "jdbc:mysql://" + Telnonor.configFetch("string", "DB-HOST") + ":" + Telnonor.configFetch("int", "DB-PORT") + "/" + Telnonor.configFetch("string", "DB-NAME");
        connection = DriverManager.getConnection(url, Telnonor.configFetch("string", "DB-USER"), Telnonor.configFetch("string", "DB-PASS"));
        table = Telnonor.configFetch("string", "DB-TABLE");
        try (Statement create = connection.createStatement()) {
            // ran stays NULL until getcommands runs the row, which is how the pending and finished
            // queries tell rows apart; IF NOT EXISTS keeps an existing table and its rows across
            // starts.
            create.executeUpdate("CREATE TABLE IF NOT EXISTS " + table + " (id INT AUTO_INCREMENT PRIMARY KEY, player VARCHAR(255) NOT NULL, command TEXT NOT NULL, added DATETIME NOT NULL, ran DATETIME)");
        }
    }

    public void addcommand(String player, String command) throws ClassNotFoundException, SQLException {
        // prepare binds the player to the first ?, so only the command is bound here; ran is left
        // NULL, so the new row is pending.
        try (PreparedStatement add = prepare("INSERT INTO %s (player, command, added) VALUES (?, ?, NOW())", player)) {
            add.setString(2, command);
            add.executeUpdate();
        }
    }

    public void getactiverecords(CommandSender sender, String player) throws ClassNotFoundException, SQLException {
        try (PreparedStatement active = prepare("SELECT command, added FROM %s WHERE player = ? AND ran IS NULL ORDER BY id", player)) {
            ResultSet rs = active.executeQuery();
            while (rs.next()) {
                sender.sendMessage(ChatColor.GREEN + "[PJC] " + rs.getString("command") + " (added " + rs.getString("added") + ")");
            }
        }
    }

    public void getcommands(Player p) throws ClassNotFoundException, SQLException {
        Server server = Telnonor.get().getServer();
        try (PreparedStatement waiting = prepare("SELECT id, command FROM %s WHERE player = ? AND ran IS NULL ORDER BY id", p.getName())) {
            ResultSet rs = waiting.executeQuery();
            while (rs.next()) {
                // The command runs before its row is stamped, so if dispatchCommand throws, the
                // update below is skipped and the command stays pending for the next call.
                server.dispatchCommand(server.getConsoleSender(), rs.getString("command"));
                try (PreparedStatement ran = prepare("UPDATE %s SET ran = NOW() WHERE id = ?", rs.getString("id"))) {
                    ran.executeUpdate();
                }
            }
        }
    }

    public void getrecords(String player, String count, CommandSender sender) throws ClassNotFoundException, SQLException {
        // Newest first, and rows run in the same second fall back to id; of two commands run in
        // one join, LIMIT 1 shows the one added later.
        try (PreparedStatement records = prepare("SELECT command, ran FROM %s WHERE player = ? AND ran IS NOT NULL ORDER BY ran DESC, id DESC LIMIT ?", player)) {
            // A count that is not a whole number throws NumberFormatException here, before the
            // query runs.
            records.setInt(2, Integer.parseInt(count));
            ResultSet rs = records.executeQuery();
            while (rs.next()) {
                sender.sendMessage(ChatColor.GREEN + "[PJC] " + rs.getString("command") + " (ran " + rs.getString("ran") + ")");
            }
        }
    }

    public void closeDB() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // The statement on the table with its first parameter set; connects first when this manager has not been set up, as PJC's own is not.
    private PreparedStatement prepare(String sql, String first) throws ClassNotFoundException, SQLException {
        if (connection == null) {
            setupDB();
        }
        PreparedStatement statement = connection.prepareStatement(String.format(sql, table));
        statement.setString(1, first);
        return statement;
    }
}
