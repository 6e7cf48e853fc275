package updates;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Stand-in for the plug-in's update servers, answering from a folder of releases ("TelnoNor v1.1.jar") and messages.txt:
 * api.curseforge.com on port 443 (with the key that javax.net.ssl.keyStore names) and updates.example on port 80.
 */
public class UpdateServer {

    public static void main(String[] args) throws Exception {
        File folder = new File(args[0]);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", exchange -> answer(folder, exchange));
            server.start();
        }
    }

    @SuppressWarnings("unchecked")
    private static void answer(File folder, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        List<String> versions = versions(folder);
        String newest = versions.isEmpty() ? "0" : versions.get(versions.size() - 1);
        File file = new File(folder, new File(path).getName());
        int status = 200;
        byte[] body = new byte[0];
        // Every release is listed whatever the query, whereas the ServerMods API lists only the
        // files of the projects in its projectIds parameter and gives each file more fields, such
        // as releaseType and gameVersion.
        if (path.equals("/servermods/files")) {
            JSONArray files = new JSONArray();
            for (String version : versions) {
                JSONObject release = new JSONObject();
                release.put("name", "TelnoNor v" + version);
                release.put("downloadUrl", "https://api.curseforge.com/files/TelnoNor%20v" + version + ".jar");
                files.add(release);
            }
            body = files.toJSONString().getBytes();
        } else if (path.startsWith("/files/") && file.isFile()) {
            body = Files.readAllBytes(file.toPath());
        } else if (path.equals("/PJC/telnonor.version.php")) {
            String current = exchange.getRequestURI().getQuery().replace("cv=", "");
            body = (Float.parseFloat(current) < Float.parseFloat(newest)
                    ? "TelnoNor v" + newest + " is out, you have v" + current + "."
                    : "TelnoNor v" + current + " is the newest version.").getBytes();
        } else if (path.equals("/PJC/telnonor.messages.php")) {
            File messages = new File(folder, "messages.txt");
            body = messages.isFile() ? Files.readAllBytes(messages.toPath()) : body;
        } else {
            status = 404;
        }
        exchange.sendResponseHeaders(status, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The released versions, oldest first. */
    private static List<String> versions(File folder) {
        List<String> versions = new ArrayList<>();
        for (String name : folder.list()) {
            if (name.matches("TelnoNor v[0-9.]+\\.jar")) {
                versions.add(name.substring("TelnoNor v".length(), name.length() - ".jar".length()));
            }
        }
        versions.sort(Comparator.comparing(Float::parseFloat));
        return versions;
    }
}
