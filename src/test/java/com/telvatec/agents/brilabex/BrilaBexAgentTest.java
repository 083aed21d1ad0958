/*
 * Drives the agent through its protobuf configuration decoder, as a host would. An ADD registers a
 * BrilaBexClient as the stream's data sink and connects it to a local PlatformServer, which
 * records the messages it receives. Tags fed into the sink become typed properties published to
 * that server, and agent.status() reports counters that reset on each read. EDIT replaces the
 * client's connection and REMOVE unregisters it. Once the agent is stopped, it takes no new ADD,
 * and tags fed during an edit are kept.
 */
package com.telvatec.agents.brilabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brilabex.communications.client.ConnectedThingClient;
import com.brilabex.types.BaseTypes;
import com.telvatec.common.IDataSink;
import com.telvatec.common.IStreamRegistrar;
import com.telvatec.common.Item;
import com.telvatec.common.Record;
import com.telvatec.common.StreamID;
import com.telvatec.common.protobuf.IProtobufConfigDecoderFactory;
import com.telvatec.common.protobuf.Iotapi;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.PlatformServer;

class BrilaBexAgentTest {

    /**
     * Every dispatch uses stream 1, which is why registrations read "register 1".
     */
    private static final StreamID STREAM = new StreamID(1L);

    /**
     * The registrar records each call as text and keeps the currently registered sinks, so
     * sinks.get(0) is the client that the last ADD created.
     */
    private final List<String> registrations = new CopyOnWriteArrayList<>();
    private final List<IDataSink> sinks = new CopyOnWriteArrayList<>();
    /**
     * Every server a test starts is kept here so that stopAll can stop it.
     */
    private final List<PlatformServer> servers = new ArrayList<>();
    private final BrilaBexAgent agent = new BrilaBexAgent();
    /** One decoder, as the host keeps: it holds the configurations that EDIT and REMOVE replace. */
    private final IProtobufConfigDecoderFactory decoder = agent.getProtobufConfigDecoderFactory();

    @BeforeEach
    void startAgent() {
        // The registrar is set before start, so the first ADD already registers through it.
        agent.setStreamRegistrar(new IStreamRegistrar() {
            public void register(StreamID s, IDataSink sink) { registrations.add("register " + s); sinks.add(sink); }
            public void unregister(StreamID s, IDataSink sink) { registrations.add("unregister " + s); sinks.remove(sink); }
        });
        agent.start();
    }

    @AfterEach
    void stopAll() throws Exception {
        agent.stop();
        for (PlatformServer server : servers) server.stop(1000);
    }

    @Test
    void addPublishesTagsAsTypedPropertiesAndCountsStatus() throws Exception {
        PlatformServer server = server("KEY");
        // dispatch returns true when the configuration is taken by this agent.
        assertTrue(dispatch(Iotapi.Configuration.Action.ADD, server, "KEY"));
        BrilaBexClient client = (BrilaBexClient) sinks.get(0);
        feed(client, "Temp", 21.5);
        feed(client, "Valve", true);
        // The quoted text arrives as a string property whose published value is north.
        feed(client, "Label", "\"north\"");
        waitFor(() -> sent(server, "Temp").contains("21.5") && sent(server, "Valve").contains("true")
                && sent(server, "Label").contains("north"));
        // The first value fed for each tag fixes its base type: a double gives NUMBER, a boolean
        // gives BOOLEAN, and the quoted text gives STRING.
        assertEquals(BaseTypes.NUMBER, type(client, "Temp"));
        assertEquals(BaseTypes.BOOLEAN, type(client, "Valve"));
        assertEquals(BaseTypes.STRING, type(client, "Label"));
        // The agent name from the configuration, Agent1, appears as the thing in messages sent to
        // the server.
        assertTrue(server.received.stream().anyMatch(m -> "Agent1".equals(m.optString("thing"))));

        // Standard error is captured to read the warning logged when a tag gets a value of the
        // wrong type. It is restored in finally.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            feed(client, "Temp", false);
            feed(client, "Valve", false);
            // The counters are read once the publish has been answered and its records popped.
            waitFor(() -> sent(server, "Valve").contains("false") && client._peek().isEmpty());
        } finally {
            System.setErr(err);
        }
        // The boolean sent to the number tag is logged as a warning and never published, and Temp
        // keeps its NUMBER type.
        assertTrue(log.toString().contains("'Temp' is receiving incompatible data updates"));
        assertFalse(sent(server, "Temp").contains("false"));
        assertEquals(BaseTypes.NUMBER, type(client, "Temp"));

        // Each status read resets the counters, so the first read is non-zero and the next read is
        // 0.
        assertFalse("0".equals(status("_PublishesSent")));
        assertEquals("0", status("_PublishesSent"));
        // A single batch of 10001 records for one tag counts one dropped event. The next read is 0
        // again.
        client.onData(Map.of(new Item("Temp"), Collections.nCopies(10001, record(1.0))));
        assertEquals("1", status("_DroppedEvents"));
        assertEquals("0", status("_DroppedEvents"));
    }

    @Test
    void editRestartsRemoveStopsAndOthersAreNotTaken() throws Exception {
        PlatformServer first = server("KEY");
        PlatformServer second = server("KEY2");
        dispatch(Iotapi.Configuration.Action.ADD, first, "KEY");
        BrilaBexClient client = (BrilaBexClient) sinks.get(0);
        // The old connection is kept so that the test can check it was shut down by the EDIT.
        ConnectedThingClient old = client.txConnection;

        dispatch(Iotapi.Configuration.Action.EDIT, second, "KEY2");
        assertNotSame(old, client.txConnection);
        assertTrue(old.isShutdown());
        feed(client, "Temp", 5.5);
        waitFor(() -> sent(second, "Temp").contains("5.5"));

        // A configuration for another agent type is not taken, so dispatch returns false and the
        // status still lists one client.
        Iotapi.Configuration rest = Iotapi.Configuration.newBuilder()
                .setAgentType(Iotapi.Configuration.AgentType.RESTCLIENT).setAction(Iotapi.Configuration.Action.REMOVE).build();
        assertFalse(decoder.dispatch(STREAM, rest));
        assertEquals(1, agent.status().size());

        // REMOVE unregisters the sink, clears the client's connection and leaves the status empty.
        dispatch(Iotapi.Configuration.Action.REMOVE, second, "KEY2");
        assertEquals(List.of("register 1", "unregister 1"), registrations);
        assertNull(client.txConnection);
        assertTrue(agent.status().isEmpty());

        // After stop, an ADD neither registers a sink nor adds a status entry, so the registration
        // count stays at 2.
        agent.stop();
        dispatch(Iotapi.Configuration.Action.ADD, first, "KEY");
        assertEquals(2, registrations.size());
        assertTrue(agent.status().isEmpty());
    }

    @Test
    void stopUnregistersTheSinks() {
        // With "no url" the client never connects, yet stop must still unregister it.
        dispatch(Iotapi.Configuration.Action.ADD, "no url", "KEY");
        agent.stop();
        assertEquals(List.of("register 1", "unregister 1"), registrations);
    }

    @Test
    void tagsFedBeforeAndDuringAnEditStayBuffered() throws Exception {
        dispatch(Iotapi.Configuration.Action.ADD, "no url", "KEY");
        BrilaBexClient client = (BrilaBexClient) sinks.get(0);
        feed(client, "Temp", 1.5);
        // The client's private lock is fetched by reflection so the test can hold it while the
        // edit runs.
        Field lock = BrilaBexClient.class.getDeclaredField("dataLock");
        lock.setAccessible(true);
        Thread edit = new Thread(() -> dispatch(Iotapi.Configuration.Action.EDIT, "no url", "KEY2"));
        // Holding the client's lock keeps the edit between its stop and the new configuration; with
        // "no url" the client has no connection and no publish thread that would wait for the lock.
        synchronized (lock.get(client)) {
            edit.start();
            // The edit thread is blocked on the held lock before the second value is fed.
            waitFor(() -> edit.getState() == Thread.State.BLOCKED);
            feed(client, "Temp", 2.5);
        }
        edit.join();
        // Both values, the one fed before the edit and the one fed during it, are still buffered.
        assertEquals(2, client._peek().size());
    }

    private PlatformServer server(String key) throws Exception {
        // Port 0 lets the system choose a free port. The helper waits until the server reports the
        // port it bound.
        PlatformServer server = new PlatformServer(0, key);
        servers.add(server);
        server.start();
        waitFor(() -> server.getPort() > 0);
        return server;
    }

    private boolean dispatch(Iotapi.Configuration.Action action, PlatformServer server, String key) {
        // The WebSocket URL points at the chosen local port.
        return dispatch(action, "ws://localhost:" + server.getPort() + "/Brilabex/WS", key);
    }

    private boolean dispatch(Iotapi.Configuration.Action action, String url, String key) {
        Iotapi.BrilaBexConfig settings = Iotapi.BrilaBexConfig.newBuilder().setUrl(url).setAppkey(key).build();
        return decoder.dispatch(STREAM, Iotapi.Configuration.newBuilder()
                .setAgentType(Iotapi.Configuration.AgentType.BRILABEX).setAgentName("Agent1")
                .setAction(action).setBrilaBexConfig(settings).build());
    }

    private static Record record(Object value) {
        return new Record(value, System.currentTimeMillis(), Record.QUALITY.GOOD);
    }

    private static void feed(IDataSink sink, String tag, Object value) {
        sink.onData(Map.of(new Item(tag), List.of(record(value))));
    }

    private static BaseTypes type(BrilaBexClient client, String property) {
        return client.telvatecThing.getProperty(property).getPropertyDefinition().getBaseType();
    }

    /** A field of the agent's status as the host prints it ("stream 1 {NAME=VALUE, ...}"); each read resets the counters. */
    private String status(String field) {
        // The regex takes the digits that follow the field name after '{' or a space. For "stream
        // 1 {_DroppedEvents=1, ...}" and _DroppedEvents it returns "1".
        return agent.status().get(0).toString().replaceAll(".*[{ ]" + field + "=(\\d+).*", "$1");
    }

    /** The values the server received for the property, as text. */
    private static List<String> sent(PlatformServer server, String property) {
        List<String> values = new ArrayList<>();
        for (JSONObject m : server.received) {
            // Only UpdateSubscribedPropertyValues messages are read. A row's value is either
            // written directly or nested in an object under "value".
            if (!"UpdateSubscribedPropertyValues".equals(m.optString("type"))) continue;
            for (Object row : m.getJSONObject("values").getJSONArray("rows")) {
                JSONObject r = (JSONObject) row;
                if (property.equals(r.optString("name"))) values.add(String.valueOf(r.optJSONObject("value") == null
                        ? r.get("value") : r.getJSONObject("value").opt("value")));
            }
        }
        return values;
    }

    /**
     * Polls every 50 ms and fails with "timed out" after 15 seconds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(50);
        }
    }
}
