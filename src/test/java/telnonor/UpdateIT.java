/*
 * Tests the update check, the update download and the join notices against UpdateServer, which
 * serves releases from a temporary folder. That folder and its server are started once for the
 * whole class. release then rewrites the folder before each configured server start. The expected
 * messages show the plug-in running as version 1.0.
 */
package telnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.BeforeClass;
import org.junit.Test;

import updates.UpdateServer;

public class UpdateIT {

    private static Path releases;

    @BeforeClass
    public static void startUpdateServer() throws Exception {
        releases = Files.createTempDirectory("releases");
        // The HTTPS side uses the default SSL context, which reads its key from these properties,
        // so they are set before main creates it.
        System.setProperty("javax.net.ssl.keyStore", "stubs/updates.p12");
        System.setProperty("javax.net.ssl.keyStorePassword", "changeit");
        UpdateServer.main(new String[] {releases.toString()});
    }

    /** Leaves only these versions released, and starts a configured server folder. */
    private static TestServer release(String... versions) throws Exception {
        // The folder is shared by all tests, so the previous test's releases are removed first.
        for (File file : releases.toFile().listFiles()) {
            file.delete();
        }
        for (String version : versions) {
            // UpdateServer reads the version from the file name; the contents are what updateNow
            // expects to find downloaded.
            Files.writeString(releases.resolve("TelnoNor v" + version + ".jar"), "release " + version);
        }
        TestServer server = new TestServer();
        server.config();
        return server;
    }

    @Test
    public void update() throws Exception {
        // With 0.9 and 1.1 released, the newest, 1.1, is compared with the running 1.0.
        String out = release("0.9", "1.1").run("op Alex", "Alex: pjc update");
        assertTrue(out.contains("[TelnoNor] TelnoNor v1.1 is out, you have v1.0."));
        assertTrue(out.contains("[Alex] YOU NEED TO UPDATE THE PLUGIN"));
    }

    @Test
    public void updateNow() throws Exception {
        TestServer server = release("0.9", "1.1");
        server.run("pjc update now");
        // The body that release wrote proves that the 1.1 file was the one fetched.
        assertEquals("release 1.1", Files.readString(server.folder.resolve("plugins/update/TelnoNor.jar")));
    }

    @Test
    public void joinNotice() throws Exception {
        TestServer server = release("0.9", "1.1");
        Files.writeString(releases.resolve("messages.txt"), "Thanks for using TelnoNor\nNew maps this week\n");
        String out = server.run("op Alex", "join Alex");
        assertTrue(out.contains("[Alex] [PJC] Update notification: TelnoNor v1.1 is out, you have v1.0."));
        assertTrue(out.contains("[Alex] Developer's message: Thanks for using TelnoNor\n[Alex] Developer's message: New maps this week"));
        // the stand-in fails on a version with two dots
        assertFalse(release("1.0.1").run("op Alex", "join Alex").contains("Error on 'join Alex'"));
    }

    @Test
    public void refusalsAndOtherAnswers() throws Exception {
        TestServer server = release("1.0");
        String out = server.run("Bob: pjc update", "pjc update");
        assertTrue(out.contains("[Bob] You do not have permission to perform this command."));
        assertTrue(out.contains("YOU ARE UP TO DATE."));
        // With only 0.9 released, the running 1.0 is newer than any release.
        assertTrue(release("0.9").run("pjc update").contains("YOU ARE OVER DATE!"));
        // config rewrites the whole file, with a new table, before this last start.
        server.config("allow-updates-from-command: false");
        assertTrue(server.run("pjc update").contains("The Update command has been disabled in the config file"));
    }
}
