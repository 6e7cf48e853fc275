/*
 * Checks a remote file-listing API for the newest published build of the plugin, then either
 * reports how the installed version compares or downloads that build. updatenow requests this
 * project's file list as JSON and takes the last entry as the newest. It strips a fixed prefix
 * from that entry's name and compares the rest, as a float, with the version from
 * Telnonor.configFetch. When asked to download, it passes the entry's link to downloadNow, which
 * streams the file into plugins/update under the running jar's own file name. Both methods report
 * progress to the given CommandSender.
 */
package code.husky;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import telnonor.Telnonor;

public class Update {

    /**
     * Appended to API_QUERY, so the request lists only this project's files.
     */
    private static final int projectID = 94672;
    /**
     * JSON keys read from each file entry: the display name, which carries the version after a
     * fixed prefix, and the direct download link.
     */
    private static final String API_NAME_VALUE = "name";
    private static final String API_LINK_VALUE = "downloadUrl";
    private static final String API_QUERY = "/servermods/files?projectIds=";
    private static final String API_HOST = "https://api.curseforge.com";


    /**
     * With download true the comparison is skipped and the newest file is always fetched; with
     * false the method only reports the comparison. It runs on the calling thread and blocks on
     * the network.
     */
    public static void updatenow(CommandSender sender, Boolean download) {

        URL url = null;


        try {
            url = new URL(API_HOST + API_QUERY + projectID);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return;
        }

        try {
            URLConnection conn = url.openConnection();
            conn.addRequestProperty("User-Agent", "TelnoNor Updater script.");

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            // Only the first line of the response is parsed, so the whole JSON array must arrive
            // on one line.
            String response = reader.readLine();
            reader.close();

            JSONArray array = (JSONArray) JSONValue.parse(response);


            if (array.size() > 0) {
                // The last element is taken as the newest file, because the listing is expected to
                // run oldest first.
                JSONObject latest = (JSONObject) array.get(array.size() - 1);
                String versionName = (String) latest.get(API_NAME_VALUE);
                String versionLink = (String) latest.get(API_LINK_VALUE);
                // Example: a name of "TelnoNor v1.5" gives "1.5", which parses to 1.5. A local
                // version of "1.4" is lower, so the sender is told to update.
                String remoteversion = versionName.replace("TelnoNor v", "");
                String localversion = Telnonor.configFetch("version", "");
                Float remotenumber = Float.parseFloat(remoteversion);
                Float localnumber = Float.parseFloat(localversion);
                if (download) {
                    sender.sendMessage(ChatColor.GREEN + "Starting download...");
                    downloadNow(versionLink, sender);
                } else if (localnumber < remotenumber) {
                    sender.sendMessage(ChatColor.RED + "YOU NEED TO UPDATE THE PLUGIN");
                    sender.sendMessage(ChatColor.RED + "DO THIS COMMAND: " + ChatColor.GREEN + "/pjc update now");
                } else if (localnumber > remotenumber) {
                    sender.sendMessage(ChatColor.GREEN + "YOU ARE OVER DATE!");
                } else if (localnumber.equals(remotenumber)) {
                    sender.sendMessage(ChatColor.GREEN + "YOU ARE UP TO DATE.");
                }
            } else {
                System.out.println("There are no files for this project");
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
            return;
        }

    }

    /**
     * Writes the file at dllink to plugins/update, reusing the running jar's file name. Stream
     * errors propagate to the caller once both streams are closed.
     */
    public static void downloadNow(String dllink, CommandSender sender) throws MalformedURLException, IOException {


        BufferedInputStream in = null;
        FileOutputStream fout = null;

        try {
            in = new BufferedInputStream(new URL(dllink).openStream());
            // Saves under the same file name as the running plugin jar
            String jarpath = Telnonor.class.getProtectionDomain().getCodeSource().getLocation().getPath();
            // Example: a jar path of /srv/plugins/My%20Plugin.jar gives the folder /srv/plugins/
            // and the file name My%20Plugin.jar. The URL-encoded %20 is turned back into a space
            // when the name is used.
            String jarfolder = jarpath.substring(0, jarpath.lastIndexOf("/") + 1);
            String fn = jarpath.replace(jarfolder, "");
            sender.sendMessage(ChatColor.BLUE+ "Updating to: '" + "plugins/update/" + fn.replace("%20", " ") + "'");
            // mkdirs creates the update folder on first use. Its result is not checked, so a
            // failure only shows when the output stream opens.
            new File("plugins/update").mkdirs();
            fout = new FileOutputStream("plugins//update//" + fn.replace("%20", " "));

            final byte data[] = new byte[1024];
            int count;
            // Copies in chunks of up to 1024 bytes until read returns -1. count limits each write
            // to the bytes actually read.
            while ((count = in.read(data, 0, 1024)) != -1) {
                fout.write(data, 0, count);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (fout != null) {
                fout.close();
            }
        }
        // Reached only when the whole copy finished without an exception.
        sender.sendMessage(ChatColor.GREEN + "The Plugin has been updated..");
    }
}
