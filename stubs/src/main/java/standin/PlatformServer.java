/*
 * Stand-in for the platform server that the edge clients connect to (the platform itself is not
 * part of this project). `standin.PlatformServer PORT APPKEY` serves ws://localhost:PORT/Brilabex/WS
 * with the SDK's JSON messages: it accepts Auth with APPKEY and refuses (then closes) a client with
 * another key, keeps which client bound which thing (Bind, Unbind), answers
 * UpdateSubscribedPropertyValues and QueueEvent of bound things, and prints every message it
 * receives. Commands on standard input, sent to the client that bound THING, each answer printed:
 *   write THING PROPERTY VALUE
 *   invoke THING SERVICE [NAME=VALUE ...]     (an InfoTable value as JSON)
 */
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

public class PlatformServer extends WebSocketServer {
    private final String _appKey;
    private final Set<WebSocket> _authenticated = ConcurrentHashMap.newKeySet();
    private final Map<String, WebSocket> _bindings = new ConcurrentHashMap<>();
    private final Map<Long, CompletableFuture<JSONObject>> _answers = new ConcurrentHashMap<>();
    private final AtomicLong _nextId = new AtomicLong();
    /** Every message received, in order (read by tests). */
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();

    public PlatformServer(int port, String appKey) {
        super(new InetSocketAddress(port));
        _appKey = appKey;
        setReuseAddr(true);
        // The WebSocket server can leave an answer unsent (a lost write interest); a ping every
        // 2 s sends it on.
        setConnectionLostTimeout(2);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.out.println("Usage: standin.PlatformServer PORT APPKEY");
            return;
        }
        PlatformServer server = new PlatformServer(Integer.parseInt(args[0]), args[1]);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            try {
                System.out.println("answer: " + server.command(line));
            } catch (Exception e) {
                System.out.println("error: " + e.getMessage());
            }
        }
        // Without input the server goes on serving until it is stopped.
    }

    /** Runs a write or invoke command and returns the client's answer. */
    public JSONObject command(String line) throws Exception {
        String[] words = line.trim().split("\\s+", 4);
        JSONObject request;
        if (words[0].equals("write") && words.length == 4) {
            request = new JSONObject().put("type", "SetProperty").put("thing", words[1]).put("property", words[2]).put("value", value(words[3]));
        } else if (words[0].equals("invoke") && words.length >= 3) {
            request = new JSONObject().put("type", "Invoke").put("thing", words[1]).put("service", words[2])
                    .put("params", parameters(words.length == 4 ? words[3] : ""));
        } else {
            throw new Exception("commands: write THING PROPERTY VALUE | invoke THING SERVICE [NAME=VALUE ...]");
        }
        WebSocket conn = _bindings.get(words[1]);
        if (conn == null) throw new Exception("thing " + words[1] + " is not bound");
        long id = _nextId.incrementAndGet();
        CompletableFuture<JSONObject> answer = new CompletableFuture<>();
        _answers.put(id, answer);
        try {
            conn.send(request.put("id", id).toString());
            return answer.get(90, TimeUnit.SECONDS);
        } finally {
            _answers.remove(id);
        }
    }

    /** NAME=VALUE pairs; a VALUE starting with { or [ runs to its closing bracket. */
    private static JSONObject parameters(String text) {
        JSONObject params = new JSONObject();
        int i = 0;
        while (i < text.length()) {
            if (Character.isWhitespace(text.charAt(i))) { i++; continue; }
            int eq = text.indexOf('=', i);
            if (eq < 0) throw new IllegalArgumentException("not NAME=VALUE: " + text.substring(i));
            int end = eq + 1, depth = 0;
            boolean quoted = false;
            while (end < text.length() && (depth > 0 || quoted || !Character.isWhitespace(text.charAt(end)))) {
                char c = text.charAt(end++);
                if (c == '"' && text.charAt(end - 2) != '\\') quoted = !quoted;
                else if (!quoted && (c == '{' || c == '[')) depth++;
                else if (!quoted && (c == '}' || c == ']')) depth--;
            }
            params.put(text.substring(i, eq), value(text.substring(eq + 1, end)));
            i = end;
        }
        return params;
    }

    private static Object value(String text) {
        return text.startsWith("{") ? new JSONObject(text) : text;
    }

    @Override
    public void onStart() {
        System.out.println("Platform stand-in listening on ws://localhost:" + getPort() + "/Brilabex/WS");
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        if (!"/Brilabex/WS".equals(handshake.getResourceDescriptor())) {
            conn.close(1008, "unknown path " + handshake.getResourceDescriptor());
        } else {
            System.out.println("client connected from " + conn.getRemoteSocketAddress());
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        _authenticated.remove(conn);
        _bindings.values().removeIf(c -> c == conn);
        System.out.println("client disconnected (" + code + " " + reason + ")");
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
        System.out.println("error: " + e);
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JSONObject message = new JSONObject(text);
        received.add(message);
        if (!message.has("type")) {
            CompletableFuture<JSONObject> answer = _answers.get(message.optLong("id"));
            if (answer != null) answer.complete(message);
            return;
        }
        String type = message.getString("type");
        System.out.println("received: " + ("Auth".equals(type) ? new JSONObject(text).put("appKey", "********") : message));
        JSONObject answer = new JSONObject().put("id", message.opt("id"));
        try {
            handle(conn, type, message);
            conn.send(answer.put("ok", true).put("result", JSONObject.NULL).toString());
        } catch (Exception e) {
            conn.send(answer.put("ok", false).put("error", e.getMessage()).toString());
            if ("Auth".equals(type)) conn.close(1008, e.getMessage());
        }
    }

    private void handle(WebSocket conn, String type, JSONObject message) throws Exception {
        if ("Auth".equals(type)) {
            if (!_appKey.equals(message.optString("appKey"))) throw new Exception("app key refused");
            _authenticated.add(conn);
            return;
        }
        if (!_authenticated.contains(conn)) throw new Exception("not authenticated");
        if ("Bind".equals(type) || "Unbind".equals(type)) {
            for (Object name : message.getJSONArray("things")) {
                if ("Bind".equals(type)) _bindings.put((String) name, conn);
                else _bindings.remove((String) name, conn);
            }
        } else if ("UpdateSubscribedPropertyValues".equals(type) || "QueueEvent".equals(type)) {
            if (_bindings.get(message.getString("thing")) != conn) throw new Exception("thing " + message.getString("thing") + " is not bound");
        } else {
            throw new Exception("unknown request " + type);
        }
    }
}
