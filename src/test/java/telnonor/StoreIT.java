/*
 * Tests the queued-command store end to end against the test database: adding and listing
 * commands, running them on join, looking up finished ones, and the refusals and failed
 * connection. Each run is a separate server start, and the table that config named carries the
 * rows from one run to the next.
 */
package telnonor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StoreIT {

    @Test
    public void addedCommandsAreListedRunOnJoinAndLookedUp() throws Exception {
        TestServer server = new TestServer();
        server.config("CHECK-UPDATES: false");
        String added = server.run("op Alex", "Alex: pjc add Alex give Alex diamond 1", "Alex: pjc add Alex say welcome Alex", "pjc list Alex");
        assertTrue(added.contains("[Alex] [PJC] You've added 'give Alex diamond 1' to the player 'Alex'!"));
        assertTrue(added.contains("[PJC] give Alex diamond 1 (added "));
        assertTrue(added.contains("[PJC] say welcome Alex (added "));

        // each run is a new start, on the same table
        String joined = server.run("join Alex", "pjc list Alex");
        assertTrue(joined.contains("[Server] CONSOLE ran: give Alex diamond 1"));
        assertTrue(joined.contains("[Server] CONSOLE ran: say welcome Alex"));
        // Both commands ran on the join, so the list that follows prints no pending row.
        assertFalse(joined.contains("(added "));

        String lookedUp = server.run("pjc lookup Alex", "pjc lookup Alex 1");
        int completed = lookedUp.indexOf("[PJC] Completed!");
        // Both commands ran in the same join, so lookup without a count lists the later-added one
        // first; ran starts with the year.
        assertTrue(lookedUp.substring(0, completed).matches("(?s).*say welcome Alex \\(ran 20.*give Alex diamond 1 \\(ran 20.*"));
        assertTrue(lookedUp.substring(completed).contains("say welcome Alex (ran "));
        // With a count of 1, only the command added last is shown.
        assertFalse(lookedUp.substring(completed).contains("diamond"));
    }

    @Test
    public void refusalsUsageAndAFailedConnection() throws Exception {
        TestServer server = new TestServer();
        server.config("CHECK-UPDATES: false");
        // The 256-letter name is one longer than the player column's VARCHAR(255) holds; with the
        // other adds refused, the final list must show no 'say hi'.
        String out = server.run("pjc add Alex say hi", "Bob: pjc add Alex say hi", "op Alex", "Alex: pjc add " + "A".repeat(256) + " say hi", "Alex: pjc add Alex", "pjc lookup", "pjc list Alex");
        assertTrue(out.contains("I'm sorry, this command cannot be done in console to avoid loopbacks."));
        assertTrue(out.contains("[Bob] You do not have permission to perform this command!"));
        assertTrue(out.contains("[Alex] [PJC] Please supply all the arguments required E.G: /pjc add {playername} {command}"));
        assertTrue(out.contains("[PJC] Command usage /PJC lookup {playername} [#ofrecords]"));
        assertFalse(out.contains("say hi"));

        // With a wrong password, the plug-in must report the failed connection and must not
        // enable.
        server.config("CHECK-UPDATES: false", "DB-PASS: wrong");
        out = server.run();
        assertTrue(out.contains("THE DATABASE CONNECTION FAILED, PLEASE FIX THE ISSUE!!"));
        assertFalse(out.contains("PLUGIN ENABLED!"));
    }
}
