package com.brilabex.communications.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.communications.client.things.VirtualThing;
import com.brilabex.communications.common.SecurityClaims;
import com.brilabex.communications.common.endpoints.CommunicationEndpoint;
import com.brilabex.communications.common.endpoints.IEndpointBindingRegistryObserver;
import com.brilabex.demo.TWXTyreSimulatorClient;
import com.brilabex.demo.TWXTyreSimulatorThing;
import com.brilabex.metadata.annotations.BrilabexServiceDefinition;
import com.brilabex.metadata.annotations.BrilabexServiceParameter;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.constants.QualityStatus;
import com.brilabex.types.primitives.IPrimitiveType;
import com.brilabex.types.primitives.StringPrimitive;
import com.brilabex.types.primitives.structs.VTQ;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.PlatformServer;

/**
 * Connects simulated things to a platform server started on a free local port for each test, and
 * checks the messages the server records: authentication, binding, pushed property values, retries
 * after a refused key or a restart, and commands the server sends to write properties and invoke
 * services. Every client comes from one helper that remembers it for teardown. Pushed values are
 * decoded from each recorded info table into name-to-value maps, and polling with a five-second
 * limit waits for messages that arrive asynchronously.
 */
public class ConnectedThingClientTest {
    /**
     * The app key the server accepts; clients built with any other key fail authentication.
     */
    private static final String KEY = "test-key";
    private int port;
    private PlatformServer server;
    /**
     * Every client made in a test, so that teardown can shut each one down.
     */
    private final List<ConnectedThingClient> clients = new ArrayList<>();

    @BeforeEach
    void startServer() throws Exception {
        // Binding port 0 lets the system pick a free port; the socket is then closed so the server
        // can take that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new PlatformServer(port, KEY);
        server.start();
    }

    @AfterEach
    void stop() throws Exception {
        for (ConnectedThingClient client : clients) client.shutdown();
        server.stop(1000);
    }

    private TWXTyreSimulatorClient client(String appKey) throws Exception {
        ClientConfigurator config = new ClientConfigurator();
        config.setUri("ws://127.0.0.1:" + port + "/Brilabex/WS");
        // A short reconnect interval lets the retry and restart tests see new attempts within the
        // five-second wait.
        config.setReconnectInterval(1);
        config.setSecurityClaims(SecurityClaims.fromAppKey(appKey));
        config.setName("test");
        TWXTyreSimulatorClient client = new TWXTyreSimulatorClient(config);
        clients.add(client);
        return client;
    }

    private TWXTyreSimulatorThing startTractor() throws Exception {
        TWXTyreSimulatorClient client = client(KEY);
        TWXTyreSimulatorThing thing = new TWXTyreSimulatorThing("Tractor_1", "Tractor_1", client);
        client.bindThing(thing);
        client.start();
        assertTrue(client.waitForConnection(5000));
        await(() -> pushes().size() == 1); // synchronizeState on connect
        return thing;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for at most five seconds, failing the test on timeout rather than
        // hanging.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(20);
        }
    }

    private List<String> types() {
        List<String> types = new ArrayList<>();
        // The types of all recorded messages in arrival order; a message without a type field
        // shows as an empty string.
        for (JSONObject message : server.received) types.add(message.optString("type"));
        return types;
    }

    /** The property values of each UpdateSubscribedPropertyValues received, in order. */
    private List<Map<String, Object>> pushes() throws Exception {
        List<Map<String, Object>> pushes = new ArrayList<>();
        for (JSONObject message : server.received) {
            if (!"UpdateSubscribedPropertyValues".equals(message.optString("type"))) continue;
            Map<String, Object> values = new HashMap<>();
            for (ValueCollection row : InfoTable.fromJSON(message.getJSONObject("values"), new SerializationOptions()).getRows()) {
                Object value = row.getPrimitive("value").getValue();
                // Values wrapped in a primitive are unwrapped once more, so the maps hold plain
                // Java values such as Double and Boolean.
                values.put(row.getStringValue("name"), value instanceof IPrimitiveType ? ((IPrimitiveType) value).getValue() : value);
            }
            pushes.add(values);
        }
        return pushes;
    }

    @Test
    void tyreSimulatorPushesEveryScanAndChangesTyreAfterNinth() throws Exception {
        TWXTyreSimulatorThing thing = startTractor();
        for (int i = 0; i < 10; i++) thing.processScanRequest();
        // Index 0 is the push made on connect, so the ten scans are pushes 1 to 10.
        List<Map<String, Object>> scans = pushes().subList(1, 11);
        for (int i = 0; i < 10; i++) {
            Map<String, Object> scan = scans.get(i);
            assertEquals(Set.of("speed", "pressure", "DistanceCovered", "GumLeft", "NeedChanging"), scan.keySet());
            // Each scan adds 2000 to the distance and wears 0.6 of gum, until the tenth scan
            // follows a tyre change and starts again at one scan's worth: scan 9 has 18000 and 0.6
            // left and sets NeedChanging, while scan 10 has 2000 and 5.4.
            int km = i < 9 ? 2000 * (i + 1) : 2000;
            assertEquals(km, ((Number) scan.get("DistanceCovered")).doubleValue(), 1e-9);
            assertEquals(i < 9 ? 6 - 0.6 * (i + 1) : 5.4, ((Number) scan.get("GumLeft")).doubleValue(), 1e-9);
            assertEquals(i == 8, scan.get("NeedChanging"));
        }
    }

    @Test
    void removingTheEndpointTellsObserversOfItsBindings() throws Exception {
        TWXTyreSimulatorClient client = client(KEY);
        List<String> removed = new ArrayList<>();
        client.registerObserver(new IEndpointBindingRegistryObserver() {
            public void endpointBindingAdded(String binding, CommunicationEndpoint endpoint) {}
            public void endpointBindingRemoved(String binding) { removed.add(binding); }
        });
        client.bindThing(new TWXTyreSimulatorThing("Tractor_1", "Tractor_1", client));
        // Removing the client's own endpoint reports each binding it held, here the one thing,
        // even though the client never started.
        client.removeEndpoint(client.getEndpoint().getId());
        assertEquals(List.of("Tractor_1"), removed);
    }

    @Test
    void wrongAppKeyIsRefusedAndRetried() throws Exception {
        ConnectedThingClient client = client("wrong");
        client.start();
        assertFalse(client.isConnected());
        // Two Auth messages show that the refused attempt was retried, and nothing but Auth is
        // ever sent with the wrong key.
        await(() -> types().stream().filter("Auth"::equals).count() >= 2);
        assertFalse(client.isConnected());
        assertEquals(Set.of("Auth"), Set.copyOf(types()));
    }

    @Test
    void reconnectsAfterRestartBindsAgainAndSynchronizes() throws Exception {
        TWXTyreSimulatorThing thing = startTractor();
        // Stopping the server drops the connection, and a new server on the same port plays the
        // part of a restart; it records from empty, so the checks below see only the messages sent
        // after the restart.
        server.stop(1000);
        await(() -> !thing.getClient().isConnected());
        startServer(port);
        assertTrue(thing.getClient().waitForConnection(5000));
        await(() -> pushes().size() == 1);
        // The reconnect authenticates, binds the thing again by name and pushes all five
        // properties once.
        assertEquals(List.of("Auth", "Bind", "UpdateSubscribedPropertyValues"), types());
        assertEquals(List.of("Tractor_1"), server.received.get(1).getJSONArray("things").toList());
        assertEquals(5, pushes().get(0).size());
    }

    /**
     * Reuses the port so that the client's configured URI reaches the new server.
     */
    private void startServer(int samePort) {
        server = new PlatformServer(samePort, KEY);
        server.start();
    }

    @Test
    void platformWriteReachesPropertyAndListenersAndUnknownCallsFail() throws Exception {
        TWXTyreSimulatorThing thing = startTractor();
        List<Object> written = new CopyOnWriteArrayList<>();
        thing.addPropertyChangeListener(e -> written.add(e.getPropertyDefinition().getName() + "=" + e.getPrimitiveValue().getValue()));
        thing.processScanRequest();
        assertEquals(5, written.size());

        // The server command writes through the connection; the new value reaches the property and
        // fires a sixth listener event.
        assertTrue(server.command("write Tractor_1 pressure 1.2").getBoolean("ok"));
        assertEquals(1.2, (Double) thing.getProperty("pressure").getValue().getValue());
        assertEquals("pressure=1.2", written.get(5));
        thing.processScanRequest(); // moves up from 1.2 towards 2 by less than 1
        double pressure = (Double) thing.getProperty("pressure").getValue().getValue();
        assertTrue(pressure >= 1.2 && pressure < 2.2, "pressure " + pressure);

        // An unknown service, an unknown property and a value that does not parse as a number all
        // come back with ok false.
        JSONObject unknownService = server.command("invoke Tractor_1 NoSuchService");
        assertFalse(unknownService.getBoolean("ok"));
        assertTrue(unknownService.getString("error").contains("NoSuchService"));
        assertFalse(server.command("write Tractor_1 noSuchProperty 1").getBoolean("ok"));
        assertFalse(server.command("write Tractor_1 pressure high").getBoolean("ok"));
    }

    /**
     * A minimal virtual thing with one number property and a service that returns its info table
     * argument, used to check values held until connection and info table parameters sent over the
     * connection.
     */
    public static class Table extends VirtualThing {
        public Table(ConnectedThingClient client) {
            super("Table", "", client);
            defineProperty("n", "", BaseTypes.NUMBER, null);
        }

        /**
         * Declared with base type INFOTABLE so that the JSON argument of the invoke command
         * arrives as an InfoTable.
         */
        @BrilabexServiceDefinition(name = "Echo", description = "")
        public InfoTable Echo(@BrilabexServiceParameter(name = "rows", description = "", baseType = "INFOTABLE") InfoTable rows) {
            return rows;
        }
    }

    @Test
    void pendingValuesWaitForConnectionAndServicesTakeInfoTables() throws Exception {
        ConnectedThingClient client = client(KEY);
        Table thing = new Table(client);
        // An int set on a NUMBER property is read back later as 5.0.
        thing.setProperty("n", 5);
        thing.updateSubscribedProperties(1000); // not connected: returns at once, keeps the value
        assertThrows(ClassCastException.class, () -> thing.setPropertyVTQ("n", new VTQ(new StringPrimitive("x"), DateTime.now(), QualityStatus.GOOD), false));
        client.bindThing(thing);
        client.start();
        // After binding and connecting, the value held while offline is the first push.
        await(() -> pushes().size() == 1);
        assertEquals(5.0, pushes().get(0).get("n"));

        ValueCollection row = new ValueCollection();
        // A space inside the value checks that the JSON argument is not split like the other
        // command words.
        row.put("name", new StringPrimitive("a b"));
        JSONObject answer = server.command("invoke Table Echo rows=" + row.toInfoTable().toJSON(new SerializationOptions()));
        assertTrue(answer.getBoolean("ok"), answer.toString());
        assertEquals("a b", InfoTable.fromJSON(answer.getJSONObject("result"), new SerializationOptions()).getRow(0).getStringValue("name"));
    }
}
