/*
 * Keeps a name-to-thing map that the connect handshake and incoming requests read, and that
 * bindThing and unbind change from any thread. Each incoming request goes to a pooled worker,
 * which finds the named thing, then either sets a property or calls the service method found by
 * its annotation. The worker answers with the result or an error message. stopModule uses the
 * scheduler that startModule creates, so start must come first.
 */
package com.brilabex.communications.client;

import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.common.utils.SimplifiedConcurrentHashMap;
import com.brilabex.communications.client.things.VirtualThing;
import com.brilabex.communications.common.endpoints.CommunicationEndpoint;
import com.brilabex.communications.common.modules.CommunicationModuleBase;
import com.brilabex.metadata.annotations.BrilabexServiceDefinition;
import com.brilabex.metadata.annotations.BrilabexServiceParameter;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A client that binds virtual things to the platform over one WebSocket connection (its endpoint).
 * start() makes the first connection attempt and returns when it has ended; while not shut down,
 * a lost or failed connection is tried again every reconnect interval. Each connection presents
 * the security claims (Auth), announces the bound things (Bind) and runs every bound thing's
 * synchronizeState(). The platform's property writes and service calls run on worker threads.
 */
public class ConnectedThingClient extends CommunicationModuleBase {
    private static final Logger LOG = LoggerFactory.getLogger(ConnectedThingClient.class);
    private static final int TIMEOUT = 10000;

    private final ClientConfigurator _config;
    private final CommunicationEndpoint _endpoint;
    private final SimplifiedConcurrentHashMap<String, VirtualThing> _things = new SimplifiedConcurrentHashMap<>();
    /**
     * Daemon threads, so pending answers never keep the JVM alive; the cached pool adds threads as
     * requests overlap.
     */
    private final ExecutorService _workers = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "ConnectedThingClient worker");
        thread.setDaemon(true);
        return thread;
    });
    private ScheduledExecutorService _reconnector;
    private volatile boolean _shutdown = false;

    public ConnectedThingClient(ClientConfigurator config) throws Exception {
        _config = config;
        // Each received request goes to a worker, off the thread that delivered it.
        _endpoint = new CommunicationEndpoint(new URI(config.getUri()), config.isIgnoreSSLErrors(),
                request -> _workers.execute(() -> answer(request)));
        getEndpoints().put(_endpoint.getId(), _endpoint);
    }

    @Override
    protected void initializeModule() throws Exception {
        // All settings come from the ClientConfigurator.
    }

    @Override
    protected void startModule() throws Exception {
        // The first attempt runs on the caller before any reconnect is scheduled, so start returns
        // after it ends.
        connect();
        _reconnector = Executors.newSingleThreadScheduledExecutor(task -> {
            Thread thread = new Thread(task, "ConnectedThingClient reconnect");
            thread.setDaemon(true);
            return thread;
        });
        // scheduleWithFixedDelay rejects a delay of zero or less, so 0 becomes 1 while the default
        // 15 stays 15.
        int interval = Math.max(1, _config.getReconnectInterval());
        _reconnector.scheduleWithFixedDelay(() -> {
            // The fixed delay counts from the end of each check, so a slow connect never overlaps
            // the next one.
            if (!_shutdown && !_endpoint.isConnected()) connect();
        }, interval, interval, TimeUnit.SECONDS);
    }

    @Override
    protected void stopModule() throws Exception {
        // The scheduler stops first so no reconnect starts on the closing endpoint; busy workers
        // are then interrupted.
        _reconnector.shutdownNow();
        _endpoint.close();
        _workers.shutdownNow();
    }

    public void shutdown() throws Exception {
        // Set before stopping so a scheduled check that runs meanwhile skips connecting.
        _shutdown = true;
        stop();
    }

    public boolean isShutdown() {
        return _shutdown;
    }

    public boolean isConnected() {
        return _endpoint.isConnected();
    }

    public CommunicationEndpoint getEndpoint() {
        return _endpoint;
    }

    /** Waits up to timeoutMs for a connection; true if connected. */
    public boolean waitForConnection(int timeoutMs) throws InterruptedException {
        // Polls every 50 ms until the deadline; a timeout of zero or less means a single check
        // with no wait.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!isConnected() && System.currentTimeMillis() < end) Thread.sleep(50);
        return isConnected();
    }

    /** The bound things by name. */
    public Map<String, VirtualThing> getThings() {
        return _things;
    }

    /** Binds a thing (again): while connected it is announced at once and its pending values sent. */
    public void bindThing(VirtualThing thing) throws Exception {
        // Read once so the Bind request and the property sync follow the same answer.
        boolean connected = isConnected();
        try {
            if (connected) _endpoint.request(binding("Bind", Collections.singletonList(thing.getName())), TIMEOUT);
        } finally {
            // In finally, so the thing is kept and routed even when Bind fails; the exception
            // still skips the sync, and a later connect binds it with every other key. The same
            // name replaces an earlier thing.
            _things.put(thing.getName(), thing);
            addEndpointRegistryBindings(Collections.singletonList(thing.getName()), _endpoint);
        }
        if (connected) thing.syncProperties();
    }

    public void unbind(String name) throws Exception {
        // Removed locally before the Unbind request, so a failed request still leaves it unbound
        // here.
        _things.remove(name);
        removeEndpointBinding(name);
        if (isConnected()) _endpoint.request(binding("Unbind", Collections.singletonList(name)), TIMEOUT);
    }

    private static JSONObject binding(String type, List<String> names) {
        return new JSONObject().put("type", type).put("things", new JSONArray(names));
    }

    private void connect() {
        boolean connected = _endpoint.connect(TIMEOUT, () -> {
            String appKey = _config.getSecurityClaims() == null ? null : _config.getSecurityClaims().getAppKey();
            try {
                // org.json's put with null removes the key, so a missing app key is sent as "" and
                // a null name is left out.
                _endpoint.request(new JSONObject().put("type", "Auth").put("appKey", appKey == null ? "" : appKey)
                        .put("name", _config.getName()).put("sdk", _config.isSDKType()), TIMEOUT);
            } catch (Exception e) {
                throw new Exception("the platform refused the client: " + e.getMessage(), e);
            }
            // A copy, so the Bind list stays fixed while others bind or unbind; with no things no
            // Bind is sent.
            List<String> names = new ArrayList<>(_things.keySet());
            if (!names.isEmpty()) _endpoint.request(binding("Bind", names), TIMEOUT);
            return null;
        });
        if (connected) {
            LOG.info("Connected to {} as {}", _config.getUri(), _config.getName());
            // Runs only after a successful handshake, on whichever thread called connect: the
            // starter or the reconnector.
            for (VirtualThing thing : _things.values()) thing.synchronizeState();
        }
    }

    /** Runs a platform request (SetProperty or Invoke) and answers it. */
    private void answer(JSONObject request) {
        // Read before the try so an error answer can still quote it.
        Object id = request.opt("id");
        try {
            String type = request.optString("type");
            // optString gives "" for a missing thing key, so the lookup fails and an error is
            // answered.
            VirtualThing thing = _things.get(request.optString("thing"));
            if (thing == null) throw new Exception("Thing " + request.optString("thing") + " is not bound");
            Object result;
            if ("SetProperty".equals(type)) {
                // getString throws when property is missing, answered as an error; value passes as
                // opt returns it.
                thing.setProperty(request.getString("property"), request.opt("value"));
                result = null;
            } else if ("Invoke".equals(type)) {
                result = invoke(thing, request.getString("service"), request.optJSONObject("params"));
            } else {
                throw new Exception("Unknown request " + type);
            }
            _endpoint.answer(id, result);
        } catch (Exception e) {
            // Method.invoke wraps what the service throws; unwrapping lets the platform see the
            // service's own message.
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            LOG.warn("Platform request {} failed: {}", request.optString("type"), cause.toString());
            _endpoint.answerError(id, cause.getMessage() == null ? cause.toString() : cause.getMessage());
        }
    }

    /** Calls the thing's method annotated as the service, its parameters converted from their annotated base types. */
    private static Object invoke(VirtualThing thing, String service, JSONObject params) throws Exception {
        // getMethods lists public and inherited methods in no fixed order; the first matching name
        // runs.
        for (Method method : thing.getClass().getMethods()) {
            BrilabexServiceDefinition definition = method.getAnnotation(BrilabexServiceDefinition.class);
            if (definition == null || !definition.name().equals(service)) continue;
            Parameter[] parameters = method.getParameters();
            Object[] args = new Object[parameters.length];
            for (int i = 0; i < parameters.length; i++) {
                BrilabexServiceParameter parameter = parameters[i].getAnnotation(BrilabexServiceParameter.class);
                // An unannotated parameter or absent params gives null for that argument.
                Object value = parameter == null || params == null ? null : params.opt(parameter.name());
                args[i] = value == null || value == JSONObject.NULL ? null : BaseTypes.ConvertToPrimitive(value, BaseTypes.valueOf(parameter.baseType())).getValue();
            }
            Object result = method.invoke(thing, args);
            // An InfoTable becomes its JSON; numbers, booleans and null pass unchanged, anything
            // else as toString text.
            if (result instanceof InfoTable) return ((InfoTable) result).toJSON(new SerializationOptions());
            return result == null || result instanceof Number || result instanceof Boolean ? result : result.toString();
        }
        throw new Exception("Service " + service + " not found on thing " + thing.getName());
    }
}
