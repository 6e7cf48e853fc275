/*
 * Starts the plug-in twice in one server folder: the first start, with no config, must write
 * config.yml and disable the plug-in, and the second, with the config set, must enable it and
 * answer pjc with its help.
 */
package telnonor;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Test;

public class StartIT {

    @Test
    public void firstStartWritesTheConfigAndTheConfiguredStartEnables() throws Exception {
        TestServer server = new TestServer();
        String first = server.run();
        assertTrue(first.contains("PLEASE EDIT THE CONFIG BEFORE USING THE SERVER."));
        assertTrue(first.contains("TelnoNor has been disabled!"));
        assertTrue(Files.readString(server.folder.resolve("plugins/TelnoNor/config.yml")).contains("DB-USER: database username"));

        server.config("CHECK-UPDATES: false");
        String second = server.run("pjc");
        assertTrue(second.contains("PLUGIN ENABLED!"));
        assertTrue(second.contains("[PJC] TelnoNor - Help"));
        assertTrue(second.contains("TelnoNor has been disabled!"));
    }
}
