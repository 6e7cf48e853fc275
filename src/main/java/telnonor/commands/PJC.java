/*
 * Handles the pjc command, dispatching on the first argument to add, lookup, list or update. Each
 * branch checks the argument count and a permission before passing the work on. Database branches
 * go to a MySQLManager owned by this executor, and update goes to Update.updatenow. The add and
 * lookup branches strip everything but letters and digits from their arguments; list passes its
 * name unchanged. Database exceptions are only printed to the console. A false return makes the
 * server show the command's usage text.
 */
package telnonor.commands;

import code.husky.Update;

import java.sql.SQLException;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import telnonor.MySQLManager;
import telnonor.Telnonor;

public class PJC implements CommandExecutor {

    /**
     * A MySQLManager held by this executor, separate from the plugin's own mysql field and built
     * with the executor as its argument.
     */
    public MySQLManager mysql = new MySQLManager(this);


    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args){
        // label is the alias actually typed, so any other alias skips every branch and returns
        // false.
        if (label.equalsIgnoreCase("pjc")) {
            if (args.length == 0) {
                sender.sendMessage(ChatColor.GREEN + "[PJC] TelnoNor - Help");
                sender.sendMessage(ChatColor.GREEN + "[PJC] Command usage /pjc add {playername} {command}" + ChatColor.RED + "- Adds a command to be run.");
                sender.sendMessage(ChatColor.GREEN + "[PJC] Command usage /PJC lookup {playername} [#daysofrecords]" + ChatColor.RED + "- Lists Past commands");
                sender.sendMessage(ChatColor.GREEN + "[PJC] /PJC list {playername}" + ChatColor.RED + "- Lists commands to be run!");
                sender.sendMessage(ChatColor.GREEN + "[PJC] /PJC update" + ChatColor.RED + "- Tells you if there are any updates");
                sender.sendMessage(ChatColor.GREEN + "[PJC] /PJC update now" + ChatColor.RED + "- Forces the latest version of the plugin to download");
                // Returning false after the help text also makes the server print the usage line.
                return false;
            }
            if (args[0].equalsIgnoreCase("add")) {
                // add needs a player name and at least one command word, so args.length must be 3
                // or more.
                if (args.length <= 2) {
                    sender.sendMessage(ChatColor.RED + "[PJC] Please supply all the arguments required E.G: /pjc add {playername} {command}");
                    return false;
                }
                else {

                    String strcommand = "";
                    // Example: "/pjc add Steve say hi there" gives args [add, Steve, say, hi,
                    // there]. The loop builds "say hi there " and the substring drops the trailing
                    // space.
                    for (int i = 2; i < args.length; i++) {
                        strcommand += args[i] + " ";
                    }
                    strcommand = strcommand.substring(0, strcommand.length() - 1);
                    // Keeps letters and digits from any script, so "Ste_ve!" becomes "Steve".
                    String addname = args[1].replaceAll("[^\\p{IsDigit}\\p{IsAlphabetic}]", "");


                    // Only players may add. The console is refused before the permission check.
                    if (!(sender instanceof Player)) {
                        sender.sendMessage("I'm sorry, this command cannot be done in console to avoid loopbacks.");
                        return false;
                    } else {
                        Player player = (Player) sender;
                        if (!player.hasPermission("pjc.add")) {
                            player.sendMessage(ChatColor.RED + "You do not have permission to perform this command!");
                            return false;
                        } else {
                            try {
                                mysql.addcommand(addname, strcommand);
                                player.sendMessage(ChatColor.GREEN + "[PJC] You've added '" + strcommand + "' to the player '" + addname + "'!");
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            // Returns true even when the insert threw, since those exceptions are
                            // only printed.
                            return true;
                        }
                    }

                }
            } else if (args[0].equalsIgnoreCase("lookup")) {
                if (args.length <= 1) {
                    sender.sendMessage(ChatColor.RED + "[PJC] Command usage /PJC lookup {playername} [#ofrecords]");
                    return false;
                }
                if (!sender.hasPermission("pjc.lookup")) {
                    sender.sendMessage(ChatColor.RED + "[PJC] You do not have permission to perform this command!");
                    return false;
                } else {
                    // With only a name given, lookup passes "30" as the count.
                    if (args.length == 2) {
                        try {
                            //Perform function with a set # of records.
                            mysql.getrecords(args[1].replaceAll("[^\\p{IsDigit}\\p{IsAlphabetic}]", ""), "30", sender);
                            sender.sendMessage(ChatColor.GREEN + "[PJC] Completed!");
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                    // The count is stripped the same way, so "10!" becomes "10" and "7d" stays
                    // "7d". Four or more arguments match neither branch and nothing is looked up.
                    if (args.length == 3) {
                        try {
                            //Perform function with the given # of records.
                            mysql.getrecords(args[1].replaceAll("[^\\p{IsDigit}\\p{IsAlphabetic}]", ""), args[2].replaceAll("[^\\p{IsDigit}\\p{IsAlphabetic}]", ""), sender);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                    }
                }

            } else if (args[0].equalsIgnoreCase("list")) {
                if (args.length <= 1) {
                    sender.sendMessage(ChatColor.RED + "[PJC] Command usage /PJC list {playername}");
                    return false;
                }
                if (!sender.hasPermission("pjc.list")) {
                    sender.sendMessage(ChatColor.RED + "[PJC] You do not have permission to perform this command!");
                    return false;
                } else {
                    // Echoes the raw arguments and their count back to the sender before the
                    // lookup.
                    sender.sendMessage("[PJC] Arg0=" + args[0]);
                    sender.sendMessage("[PJC] Arg1=" + args[1]);
                    sender.sendMessage("[PJC] length=" + args.length);
                    if (args.length == 2) {
                        try {
                            sender.sendMessage(ChatColor.GREEN + "[PJC] Starting....!");
                            // The name goes through unfiltered, unlike in add and lookup.
                            mysql.getactiverecords(sender, args[1]);
                            sender.sendMessage(ChatColor.GREEN + "[PJC] Completed!");

                            return true;
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }


            } else if (args[0].equalsIgnoreCase("update")) {
                // configFetch returns Boolean.toString of the setting, so this branch runs only
                // when allow-updates-from-command is true.
                if (Telnonor.configFetch("boolean", "allow-updates-from-command") == "true") {
                    // pjc.update is checked by name; it is not among the permissions onEnable
                    // registers.
                    if (sender.hasPermission("pjc.update")) {
                        // Only an exact second argument of "now" downloads. Plain "/pjc update",
                        // or any other second word, just compares versions.
                        if (args.length == 2 && args[1].equalsIgnoreCase("now")) {
                            // updatenow does its network work on this thread, so the command waits
                            // for the response and any download.
                            Update.updatenow(sender, true);

                        } else {
                            Update.updatenow(sender, false);

                        }
                        return true;
                    } else {
                        sender.sendMessage(ChatColor.RED + "You do not have permission to perform this command.");
                        return false;
                    }
                } else {
                    sender.sendMessage(ChatColor.BLUE + "The Update command has been disabled in the config file");
                    return false;
                }
            } else {
                // Reached by any unrecognised first argument.
                sender.sendMessage(ChatColor.RED + "[PJC] Please supply all the arguments required");
                return false;
            }
        }

        // Reached after every lookup, and after a list whose query threw or whose argument count
        // was not 2. Those paths return false, so the server shows usage even after a lookup has
        // run.
        return false;
    }
}
