/*
 * Keeps a WebSocket connection to one URI and matches each answer to its request through a map of
 * futures keyed by request id. connect replaces the socket and runs a caller-supplied handshake,
 * and isConnected turns true only after that handshake passes. Requests can be sent as soon as the
 * socket is open, which the handshake relies on. Incoming messages with a "type" go to the request
 * handler, which answers through answer or answerError. A closed socket fails every waiting
 * request, and closes from a socket already replaced are ignored.
 */
package com.brilabex.communications.common.endpoints;

import java.io.IOException;
import java.net.URI;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One WebSocket connection to the platform, opened again by each connect. Messages are JSON texts:
 * a request has a "type" and an "id"; its answer has the same "id" and either "ok":true with a
 * "result" or "ok":false with an "error". Requests from the platform go to the request handler,
 * which answers them with answer / answerError.
 */
public class CommunicationEndpoint {
    private static final Logger _logger = LoggerFactory.getLogger(CommunicationEndpoint.class);
    /**
     * Shared by all endpoints, so each instance gets a distinct id starting at 1, used by getId
     * and in log lines.
     */
    private static final AtomicInteger _nextId = new AtomicInteger();

    private final int _id = _nextId.incrementAndGet();
    private final URI _uri;
    private final boolean _ignoreSSLErrors;
    private final Consumer<JSONObject> _requestHandler;
    /**
     * Request ids start at 1 on each endpoint.
     */
    private final AtomicLong _nextRequestId = new AtomicLong();
    /**
     * Futures of requests still waiting: added by request, completed by onMessage, failed by
     * onClose and always removed in request's finally.
     */
    private final Map<Long, CompletableFuture<JSONObject>> _answers = new ConcurrentHashMap<>();
    /**
     * Volatile so request, send and close read the current socket without taking the lock that
     * connect holds.
     */
    private volatile Socket _socket;
    private volatile boolean _connected = false;

    public CommunicationEndpoint(URI uri, boolean ignoreSSLErrors, Consumer<JSONObject> requestHandler) {
        _uri = uri;
        _ignoreSSLErrors = ignoreSSLErrors;
        _requestHandler = requestHandler;
    }

    public Integer getId() {
        return _id;
    }

    /** True once a connection is open and its handshake has passed, until it closes. */
    public boolean isConnected() {
        return _connected;
    }

    /**
     * Either 0 or 1, since the endpoint holds one socket at a time.
     */
    public int getOpenConnectionCount() {
        Socket socket = _socket;
        return socket != null && socket.isOpen() ? 1 : 0;
    }

    /**
     * Opens a new connection and runs the handshake on it (which sends its requests with request).
     * Returns true if both succeed; otherwise logs why, closes the connection and returns false.
     */
    public synchronized boolean connect(int timeoutMs, Callable<?> handshake) {
        // Clears the connected flag and closes any previous socket first; once _socket points at
        // the new one, the old socket's onClose returns early.
        close();
        Socket socket = new Socket();
        _socket = socket;
        try {
            // connectBlocking returns false when no connection is made within the timeout.
            if (!socket.connectBlocking(timeoutMs, TimeUnit.MILLISECONDS)) {
                throw new IOException("no connection within " + timeoutMs + " ms");
            }
            // Runs while _connected is still false; its requests still go out because request
            // checks only that the socket is open.
            handshake.call();
            // Connected only if the socket survived the handshake; a socket closed meanwhile makes
            // connect return false.
            _connected = socket.isOpen();
            return _connected;
        } catch (Exception e) {
            _logger.warn("Could not connect to {}: {}", _uri, e.getMessage());
            // Closing fires this socket's onClose, which fails any handshake request still
            // waiting.
            socket.close();
            return false;
        }
    }

    /** Sends a request (its "id" is set here) and returns the answer's result; an error answer throws. */
    public Object request(JSONObject request, int timeoutMs) throws Exception {
        Socket socket = _socket;
        if (socket == null || !socket.isOpen()) throw new IOException("not connected to " + _uri);
        // put modifies the caller's JSONObject, so sending the same object again overwrites its
        // "id".
        long id = _nextRequestId.incrementAndGet();
        CompletableFuture<JSONObject> answer = new CompletableFuture<>();
        // Registered before sending, so an answer that arrives before get is called still finds
        // its future.
        _answers.put(id, answer);
        try {
            socket.send(request.put("id", id).toString());
            JSONObject result = answer.get(timeoutMs, TimeUnit.MILLISECONDS);
            // optBoolean gives false when "ok" is absent, so such an answer counts as an error,
            // with message "refused" when it has no "error".
            if (!result.optBoolean("ok")) throw new Exception(result.optString("error", "refused"));
            // Null when the answer has no "result"; a null result sent by answer arrives as
            // JSONObject.NULL.
            return result.opt("result");
        } catch (TimeoutException e) {
            // Rethrown with the request's type, e.g. "no answer to Auth within 5000 ms".
            throw new TimeoutException("no answer to " + request.optString("type") + " within " + timeoutMs + " ms");
        } catch (ExecutionException e) {
            // Unwraps the IOException that onClose completes the future with.
            throw (Exception) e.getCause();
        } finally {
            // Removed in every case, so an answer arriving after a timeout finds no future and is
            // dropped.
            _answers.remove(id);
        }
    }

    /** Answers a platform request with its result (null for none). */
    public void answer(Object id, Object result) {
        // org.json's put removes a key given null, so a null result is sent as JSONObject.NULL to
        // keep "result" in the answer.
        send(new JSONObject().put("id", id).put("ok", true).put("result", result == null ? JSONObject.NULL : result));
    }

    public void answerError(Object id, String error) {
        // String.valueOf turns a null error into the text "null".
        send(new JSONObject().put("id", id).put("ok", false).put("error", String.valueOf(error)));
    }

    private void send(JSONObject message) {
        Socket socket = _socket;
        if (socket != null && socket.isOpen()) socket.send(message.toString());
        else _logger.warn("Connection closed; answer {} not sent", message.opt("id"));
    }

    /**
     * Leaves _socket in place, so answers sent later are logged as not sent rather than failing.
     */
    public void close() {
        _connected = false;
        Socket socket = _socket;
        if (socket != null) socket.close();
    }

    private class Socket extends WebSocketClient {
        Socket() {
            super(_uri);
            if (_ignoreSSLErrors && "wss".equalsIgnoreCase(_uri.getScheme())) {
                try {
                    SSLContext context = SSLContext.getInstance("TLS");
                    context.init(null, new TrustManager[] { new X509TrustManager() {
                        public void checkClientTrusted(X509Certificate[] chain, String authType) { }
                        public void checkServerTrusted(X509Certificate[] chain, String authType) { }
                        public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
                    } }, null);
                    setSocketFactory(context.getSocketFactory());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        @Override
        protected void onSetSSLParameters(SSLParameters parameters) {
            if (!_ignoreSSLErrors) super.onSetSSLParameters(parameters);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            _logger.debug("Connection {} to {} opened", _id, _uri);
        }

        @Override
        public void onMessage(String text) {
            // A message with a "type" is a request from the platform; any other is an answer,
            // matched by "id". optLong gives 0 for a missing id, which never matches since request
            // ids start at 1.
            JSONObject message = new JSONObject(text);
            if (message.has("type")) {
                // Runs inside the socket's message callback, so a handler that waits on request
                // here blocks its own answer until the timeout.
                _requestHandler.accept(message);
            } else {
                CompletableFuture<JSONObject> answer = _answers.get(message.optLong("id"));
                if (answer != null) answer.complete(message);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            // Ignores closes of sockets that connect has already replaced.
            if (_socket != this) return;
            // Warns only if the connection had been established; failures during connect are
            // logged by connect.
            if (_connected) _logger.warn("Connection to {} lost: {} {}", _uri, code, reason);
            _connected = false;
            // Fails every waiting request, which then throws the IOException from request.
            for (CompletableFuture<JSONObject> answer : _answers.values()) {
                answer.completeExceptionally(new IOException("connection to " + _uri + " closed"));
            }
        }

        @Override
        public void onError(Exception e) {
            _logger.debug("Connection {} to {}: {}", _id, _uri, e.toString());
        }
    }
}
