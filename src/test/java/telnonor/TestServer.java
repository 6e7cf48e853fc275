package telnonor;

import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/** A server folder with the plug-in's jar, run by the stand-in server as the README starts it. */
class TestServer {

    /**
     * A new folder per instance, so tests share no config or plug-in data.
     */
    final Path folder = Files.createTempDirectory("server");

    TestServer() throws IOException {
        // Needs the built jar in target; the copy throws if it is absent.
        Files.copy(Path.of("target/TelnoNor.jar"), Files.createDirectories(folder.resolve("plugins")).resolve("TelnoNor.jar"));
    }

    /** Writes the config: the test database and a new table, then these lines (a key's last line counts). */
    void config(String... lines) throws IOException {
        Path config = Files.createDirectories(folder.resolve("plugins/TelnoNor")).resolve("config.yml");
        // The whole file is rewritten, and nanoTime gives each call its own empty table, which
        // later runs keep using.
        Files.writeString(config, "DB-HOST: localhost\nDB-USER: telnonor\nDB-PASS: telnonor\nDB-NAME: telnonor\nDB-TABLE: test"
                + System.nanoTime() + "\n" + String.join("\n", lines));
    }

    /** Starts the server, types these lines and stop, and returns all that it printed. */
    String run(String... lines) throws Exception {
        Path log = folder.resolve("server.log");
        // Host names resolve from stubs/hosts instead of DNS, and TLS trusts the certificates in
        // stubs/updates.p12.
        Process server = new ProcessBuilder("java", "-Djdk.net.hosts.file=" + Path.of("stubs/hosts").toAbsolutePath(),
                "-Djavax.net.ssl.trustStore=" + Path.of("stubs/updates.p12").toAbsolutePath(), "-Djavax.net.ssl.trustStorePassword=changeit",
                "-jar", Path.of("target/TelnoNor-stubs.jar").toAbsolutePath().toString())
                .directory(folder.toFile()).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        try (OutputStream in = server.getOutputStream()) {
            in.write((String.join("\n", lines) + "\nstop\n").getBytes());
        }
        // The server waits for plug-in threads before it stops, so a hung thread fails the test
        // after 60 seconds.
        if (!server.waitFor(60, TimeUnit.SECONDS)) {
            server.destroyForcibly();
            fail("The server did not stop");
        }
        // Errors are in the log too, as stderr is merged into it.
        return Files.readString(log);
    }
}
