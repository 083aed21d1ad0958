/*
 * Runs the SMT assembly line client against an in-process PlatformServer over a websocket and
 * checks what reaches the server. start creates the server on a free port and a client with the
 * same app key. Each test binds its things, starts the client, waits for the connection and drives
 * the line with server commands and scan passes. command fails the test on any answer lacking ok,
 * while pushed, received and table read what the server recorded or a service's InfoTable answer.
 * stop shuts the client down before stopping the server.
 */
package com.brilabex.advisor;

import static org.junit.jupiter.api.Assertions.*;

import com.brilabex.advisor.board.Motherboard;
import com.brilabex.advisor.client.SMTAssemblyClient;
import com.brilabex.advisor.line.SMTAssemblyLine;
import com.brilabex.advisor.machine.AssemblyMachine;
import com.brilabex.advisor.util.Stage;
import com.brilabex.communications.client.ClientConfigurator;
import com.brilabex.communications.client.ConnectedThingClient;
import com.brilabex.communications.client.things.VirtualThing;
import com.brilabex.communications.common.SecurityClaims;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.PlatformServer;

public class SMTAssemblyLineTest {
    private static final String LINE = "RaspberryPiSMTAssemblyLine";
    private PlatformServer server;
    private ConnectedThingClient client;
    private SMTAssemblyLine line;
    /**
     * Holds the six demo boards in creation order. Only startDemoLine fills it, and JUnit's
     * default per-method test instances make it start empty in each test.
     */
    private final LinkedList<Motherboard> boards = new LinkedList<>();

    @BeforeEach
    void start() throws Exception {
        // A ServerSocket on port 0 gets a free port from the system; try-with-resources closes it
        // before the server is created on that port number.
        try (ServerSocket socket = new ServerSocket(0)) {
            server = new PlatformServer(socket.getLocalPort(), "key");
        }
        server.start();
        ClientConfigurator config = new ClientConfigurator();
        config.setUri("ws://127.0.0.1:" + server.getPort() + "/Brilabex/WS");
        config.setReconnectInterval(1);
        config.setSecurityClaims(SecurityClaims.fromAppKey("key"));
        client = new ConnectedThingClient(config);
    }

    @AfterEach
    void stop() throws Exception {
        client.shutdown();
        server.stop(1000);
    }

    @Test
    void wrongArgumentsPrintUsage() throws Exception {
        // The first call lacks the scan rate; the second gives four arguments whose last is not
        // demo. Each must print its own message plus the argument synopsis.
        String two = usage("uri", "key"), notDemo = usage("uri", "key", "1000", "nodemo"); // the server may print between lines
        assertTrue(two.contains("Required arguments not found!") && two.contains("URI AppKey ScanRate [demo]"));
        assertTrue(notDemo.contains("Demo argument is not accurate!") && notDemo.contains("URI AppKey ScanRate [demo]"));
    }

    private static String usage(String... args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Output is captured by swapping System.out; the finally restores it even when main
        // throws, so later output is not lost in the buffer.
        System.setOut(new PrintStream(bytes, true));
        try { SMTAssemblyClient.main(args); } finally { System.setOut(out); }
        return bytes.toString();
    }

    /** The demo line as SMTAssemblyClient.testAssemblyLineDemo builds it, running, every machine ON. */
    private void startDemoLine() throws Exception {
        line = new SMTAssemblyLine(LINE, "", client);
        for (int i = 1; i <= 6; i++) boards.add(new Motherboard("RaspberryPi" + i, "", client));
        // Machines are built from the end of the line backwards because each constructor takes the
        // machine that follows it; inspection, the last stage, gets null.
        AssemblyMachine inspection = new AssemblyMachine("InspectionAssemblyMachine", "", client, 3, 3, Stage.INSPECTION, null, null, line);
        AssemblyMachine reflow = new AssemblyMachine("ReflowSolderAssemblyMachine", "", client, 1, 3, Stage.REFLOW, inspection, null, line);
        AssemblyMachine placement = new AssemblyMachine("PickPlaceAssemblyMachine", "", client, 2, 2, Stage.PLACEMENT, reflow, null, line);
        AssemblyMachine solder = new AssemblyMachine("SolderPasteAssemblyMachine", "", client, 2, 3, Stage.SOLDER, placement, null, line);
        line.setMachines(new LinkedList<>(List.of(solder, placement, reflow, inspection)));
        for (Motherboard board : boards) client.bindThing(board);
        line.addToOfflineQueue(boards);
        client.bindThing(line);
        client.start();
        assertTrue(client.waitForConnection(5000)); // the server binds its port asynchronously
        line.initializeProperties();
        // With the line RUNNING and every machine powered ON, scan passes move the boards through
        // the stages.
        command("write " + LINE + " State RUNNING");
        for (AssemblyMachine machine : List.of(solder, placement, reflow, inspection)) command("write " + machine.getName() + " PowerStatus ON");
    }

    private JSONObject command(String line) throws Exception {
        JSONObject answer = server.command(line);
        // The whole answer becomes the failure message, so a rejected command shows what the
        // server returned.
        assertTrue(answer.getBoolean("ok"), answer.toString());
        return answer;
    }

    /** A service's InfoTable answer as board name to ID. */
    private Map<String, String> table(String thing, String service) throws Exception {
        Map<String, String> rows = new HashMap<>();
        // Rows are keyed by the Motherboard column, so a repeated board name keeps only its last
        // ID.
        for (Object row : command("invoke " + thing + " " + service).getJSONObject("result").getJSONArray("rows")) {
            rows.put(((JSONObject) row).getString("Motherboard"), ((JSONObject) row).getString("ID"));
        }
        return rows;
    }

    /** The AssemblyComplete events' boards, or (events false) the line's pushed MotherboardsCompleted values. */
    private List<Object> received(boolean events) {
        List<Object> found = new ArrayList<>();
        for (JSONObject m : server.received) {
            // In events mode each QueueEvent adds the Motherboard of its first data row, and every
            // message then skips the values loop below; otherwise only the line's messages that
            // carry values are searched.
            if (events && "QueueEvent".equals(m.optString("type"))) found.add(m.getJSONObject("data").getJSONArray("rows").getJSONObject(0).get("Motherboard"));
            if (events || !LINE.equals(m.optString("thing")) || !m.has("values")) continue;
            for (Object row : m.getJSONObject("values").getJSONArray("rows")) {
                if (((JSONObject) row).getString("name").equals("MotherboardsCompleted")) found.add(((JSONObject) row).getJSONObject("value").get("value"));
            }
        }
        return found;
    }

    /** A scan pass over every thing and a pause, as SMTAssemblyClient's scan loop makes it (so each pass stamps another millisecond). */
    private void scan() throws Exception {
        // A copy of the bound things is iterated, so the loop does not run over the live map if a
        // pass changes it.
        for (VirtualThing thing : new ArrayList<>(client.getThings().values())) thing.processScanRequest();
        Thread.sleep(1);
    }

    private void runDemo() throws Exception {
        // Stops once six AssemblyComplete events have arrived or after 300 passes; the callers
        // assert the count themselves.
        for (int pass = 0; pass < 300 && received(true).size() < 6; pass++) scan();
    }

    /** A thing's pushed values of one property, in order. */
    private List<Object> pushed(String thing, String property) {
        List<Object> found = new ArrayList<>();
        for (JSONObject m : server.received) {
            // Every message from that thing with a values table counts, in arrival order, so
            // repeated pushes of one value all appear.
            if (!thing.equals(m.optString("thing")) || !m.has("values")) continue;
            for (Object row : m.getJSONObject("values").getJSONArray("rows")) {
                if (((JSONObject) row).getString("name").equals(property)) found.add(((JSONObject) row).getJSONObject("value").get("value"));
            }
        }
        return found;
    }

    @Test
    void normalLinePushesOnceRunningAndAPoweredMachineCountsIdleScans() throws Exception {
        line = new SMTAssemblyLine(LINE, "", client); // as SMTAssemblyClient.startAssemblyLineClient builds it
        LinkedList<AssemblyMachine> machines = new LinkedList<>();
        for (String name : List.of("SolderPasteAssemblyMachine", "PickPlaceAssemblyMachine", "ReflowSolderAssemblyMachine", "InspectionAssemblyMachine")) {
            machines.add(new AssemblyMachine(name, "", client, line));
            // Each machine is bound as it is made, and only then does the line get the list; here
            // initializeProperties runs before the line is bound and the client started.
            client.bindThing(machines.getLast());
        }
        line.setMachines(machines);
        line.initializeProperties();
        client.bindThing(line);
        client.start();
        assertTrue(client.waitForConnection(5000));
        command("write " + LINE + " State RUNNING");
        command("write SolderPasteAssemblyMachine PowerStatus ON");
        for (int i = 0; i < 4; i++) scan();
        // Exactly two State pushes are expected: the initial SHUTDOWN and then the RUNNING written
        // above.
        assertEquals(List.of("SHUTDOWN", "RUNNING"), pushed(LINE, "State"));
        assertEquals(1 + 4, pushed(LINE, "EndTime").size()); // once on connect, then every running scan
        List<Object> idle = pushed("SolderPasteAssemblyMachine", "IdleTime"); // the first powered scan sets the machine up
        // Only the last three IdleTime values are compared. Of the four scans the first sets the
        // machine up, leaving three idle counts 1, 2, 3; earlier pushes stay unchecked.
        assertEquals(List.of(1, 2, 3), idle.subList(idle.size() - 3, idle.size()));
        assertTrue(pushed("PickPlaceAssemblyMachine", "IdleTime").size() <= 1); // powered off: no scans
    }

    @Test
    void demoBoardsPassEveryStageAndTheLineCountsEachOnce() throws Exception {
        startDemoLine();
        runDemo();
        List<Object> events = received(true);
        // One event per demo board: each board is named once and left at stage Process Completed.
        assertEquals(6, events.size());
        for (Motherboard board : boards) {
            assertTrue(events.contains(board.getName()));
            assertEquals("Process Completed", board.getStage());
        }
        // getProperty gives the Property, whose getValue is the primitive; the second getValue is
        // its raw Integer.
        assertEquals(6, line.getProperty("MotherboardsCompleted").getValue().getValue());
        List<Object> counts = received(false);
        // From the first pushed 1 onwards the counts must run 1 to 6 with no repeat or gap;
        // anything pushed before it is dropped.
        assertEquals(List.of(1, 2, 3, 4, 5, 6), counts.subList(counts.indexOf(1), counts.size()));
    }

    @Test
    void pickUpTakesTheBoardFromItsMachineAndAFinishedLineStaysFinished() throws Exception {
        startDemoLine();
        // Scans, for at most 100 passes, until the pick-and-place machine reports a board in work.
        for (int pass = 0; pass < 100 && table("PickPlaceAssemblyMachine", "GetWorkingBoards").isEmpty(); pass++) scan();
        String board = table("PickPlaceAssemblyMachine", "GetWorkingBoards").keySet().iterator().next();
        command("invoke " + LINE + " PickUpMotherboard Motherboard=" + board);
        assertFalse(table("PickPlaceAssemblyMachine", "GetWorkingBoards").containsKey(board));
        int ends = pushed(board, "TaskEndTime").size();
        // With one board picked up only five can complete, so the loop waits for five events.
        for (int pass = 0; pass < 300 && received(true).size() < 5; pass++) scan();
        assertEquals(ends + 1, pushed(board, "TaskEndTime").size()); // stamped once on the scan after pick-up
        command("invoke " + LINE + " PickUpMotherboard Motherboard=" + received(true).get(0)); // a completed board
        // After a completed board is picked up, one more scan must push exactly one more EndTime.
        ends = pushed(LINE, "EndTime").size();
        scan();
        assertEquals(ends + 1, pushed(LINE, "EndTime").size()); // the counts still match
    }

    @Test
    void aRefreshedBoardPassesItsStagesAgain() throws Exception {
        startDemoLine();
        runDemo();
        // The argument is an InfoTable in JSON: one THINGNAME column named Motherboard and a
        // single row for RaspberryPi1.
        command("invoke " + LINE + " RefreshMotherboards Motherboards={\"dataShape\":{\"fieldDefinitions\":{\"Motherboard\":{\"name\":\"Motherboard\",\"baseType\":\"THINGNAME\"}}},\"rows\":[{\"Motherboard\":\"RaspberryPi1\"}]}");
        assertTrue(line.addBoard(boards.getFirst()));
        for (int i = 0; i < 3; i++) scan();
        // Three scans move the board off Process Completed, yet it has not finished again, so the
        // event count stays at 6.
        assertNotEquals("Process Completed", boards.getFirst().getStage());
        assertEquals(6, received(true).size());
    }

    @Test
    void lineServicesAnswerWithBoardsByNameAndId() throws Exception {
        startDemoLine();
        Map<String, String> waiting = table(LINE, "GetAllMotherboardsInQueue"); // still offline
        assertEquals(6, waiting.size());
        for (Motherboard board : boards) assertEquals(board.getID(), waiting.get(board.getName()));
        runDemo();
        // Every queued board ends up completed with the same ID as before, and the queue empties.
        assertEquals(waiting, table(LINE, "GetCompletedMotherboards"));
        assertTrue(table(LINE, "GetAllMotherboardsInQueue").isEmpty());

        command("invoke " + LINE + " AddNewMotherboard Motherboard=Board7");
        // AddNewMotherboard creates Board7 and binds it on the client, so its ID is read from the
        // client's things.
        Map<String, String> board7 = Map.of("Board7", ((Motherboard) client.getThings().get("Board7")).getID());
        assertEquals(board7, table(LINE, "GetAllMotherboardsInQueue"));
        scan(); // the solder machine takes Board7 into a head
        assertEquals(board7, table("SolderPasteAssemblyMachine", "GetWorkingBoards"));
        command("invoke " + LINE + " PickUpMotherboard Motherboard=Board7");
        assertTrue(table("SolderPasteAssemblyMachine", "GetWorkingBoards").isEmpty());
        assertTrue(table(LINE, "GetAllMotherboardsInQueue").isEmpty());
        command("invoke " + LINE + " PickUpMotherboard Motherboard=RaspberryPi1");
        waiting.remove("RaspberryPi1");
        assertEquals(waiting, table(LINE, "GetCompletedMotherboards"));

        command("invoke " + LINE + " RemoveAllMotherboards");
        assertTrue(table(LINE, "GetCompletedMotherboards").isEmpty());
        // AddNewMachine adds the machine to the line and binds it on the client, and the new
        // machine answers GetWorkingBoards with an empty table.
        command("invoke " + LINE + " AddNewMachine Machine=NewMachine1");
        assertNotNull(line.getMachine("NewMachine1"));
        assertTrue(client.getThings().containsKey("NewMachine1"));
        assertTrue(table("NewMachine1", "GetWorkingBoards").isEmpty());
    }
}
