package com.brilabex.common.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.brilabex.common.RESTAPIConstants;
import com.brilabex.common.exceptions.InvalidRequestException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class HttpUtilitiesTest {
    private static HttpServer server;
    private static String base;
    private static final byte[] PW = "pw".getBytes(StandardCharsets.UTF_8);

    /** Answers /TYPE/... with that content type; the body tells method, X-Test header, whether basic auth came and the request body. */
    @BeforeAll
    static void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", HttpUtilitiesTest::answer);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange ex) throws java.io.IOException {
        String type = ex.getRequestURI().getPath().split("/")[1];
        String in = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        boolean auth = ("Basic " + Base64.getEncoder().encodeToString("user:pw".getBytes()))
                .equals(ex.getRequestHeaders().getFirst("Authorization"));
        String m = ex.getRequestMethod(), h = ex.getRequestHeaders().getFirst("X-Test");
        String body;
        switch (type) {
            case "none": ex.sendResponseHeaders(204, -1); ex.close(); return;
            case "json": body = new JSONObject().put("m", m).put("h", h).put("auth", auth).put("in", in).toString(); type = "application/json"; break;
            case "xml": body = in.isEmpty() ? "<r m=\"" + m + "\"/>" : in; type = "text/xml"; break;
            case "bin": body = "\u0001\u0002"; type = "application/octet-stream"; break;
            case "html": body = "<p/>"; type = "text/html"; break;
            default: body = m + " " + h + " " + auth + " " + in; type = "text/plain";
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    @Test
    void verbsWithHeadersAndBasicAuth() throws Exception {
        JSONObject hdr = new JSONObject().put("X-Test", "v");
        assertEquals("GET v true ", HttpUtilities.LoadText(base + "/text", "user", PW, hdr, false, false, 5.0, false, null, null, false, null, null, null, false));
        JSONObject got = HttpUtilities.LoadJSON(base + "/json", null, "user", PW, hdr, false, false, 5.0);
        assertEquals("GET", got.getString("m"));
        assertEquals("v", got.getString("h"));
        assertTrue(got.getBoolean("auth"));
        assertFalse(HttpUtilities.LoadJSON(base + "/json", null, null, null, null, false, false, 5.0).getBoolean("auth"));
        JSONObject c = new JSONObject().put("k", 1);
        assertEquals("POST {\"k\":1}", m(HttpUtilities.PostJSON(base + "/json", c, null, null, null, false, false, 5.0)));
        assertEquals("PUT {\"k\":1}", m(HttpUtilities.PutJSON(base + "/json", c, null, null, null, false, false, 5.0)));
        assertEquals("PATCH {\"k\":1}", m(HttpUtilities.PatchJSON(base + "/json", c, null, null, null, false, false, 5.0, null, null, null, null, null, null, null, false)));
        assertEquals("POST null false hi", HttpUtilities.PostText(base + "/text", "hi", "text/plain", null, null, null, false, false, 5.0, null, null, null, null, null, null, null));
        Document doc = HttpUtilities.LoadXML(base + "/xml", null, null, null, false, false, 5.0, null, null, null, null, null, null, null);
        assertEquals("GET", doc.getDocumentElement().getAttribute("m"));
        Document back = HttpUtilities.PostXML(base + "/xml", XMLUtilities.createDocument("<a>x</a>"), null, null, null, false, false, 5.0, null, null, null, null, null, null, null);
        assertEquals("x", back.getDocumentElement().getTextContent());
        assertArrayEquals(new byte[] {1, 2}, HttpUtilities.LoadBinary(base + "/bin", null, null, null, false, 5.0, null, null, null, null, null, null, null));
        JSONObject del = HttpUtilities.Delete(base + "/none", null, null, null, false, false, 5.0, null, null, null, null, null, null, null, true);
        assertEquals(204, del.getJSONObject(HttpUtilities.RESPONSE_STATUS).getInt(HttpUtilities.STATUS_CODE));
    }

    @Test
    void responseHeadersAreSeparated() throws Exception {
        String text = HttpUtilities.LoadText(base + "/text", null, null, null, false, false, 5.0, false, null, null, false, null, null, null, false, true);
        String heads = text.substring(text.indexOf("ResponseHeaders = { ") + 20);
        for (String name : new String[] {"Date=", "Content-type=", "Content-length="}) {
            assertTrue(heads.startsWith(name) || heads.contains(":" + name), heads);
        }
    }

    private static String m(JSONObject j) {
        return j.getString("m") + " " + j.getString("in");
    }

    @Test
    void noContentGivesEmptyAnswerAndWrongTypeIsRefused() throws Exception {
        assertEquals("{\"headers\":\"\"}", HttpUtilities.LoadJSON(base + "/none", null, null, null, null, false, false, 5.0).toString());
        assertEquals(1, HttpUtilities.PostJSON(base + "/none", new JSONObject(), null, null, null, false, false, 5.0).length());
        assertNull(HttpUtilities.LoadXML(base + "/none", null, null, null, false, false, 5.0, null, null, null, null, null, null, null).getDocumentElement());
        assertNotNull(HttpUtilities.PostXML(base + "/none", XMLUtilities.createDocument("<a/>"), null, null, null, false, false, 5.0, null, null, null, null, null, null, null));
        // the empty document has no root for the cookies and the response status
        assertNull(HttpUtilities.LoadXML(base + "/none", null, null, null, false, true, 5.0, null, null, null, null, null, null, null, true).getDocumentElement());
        assertNull(HttpUtilities.PostXML(base + "/none", null, null, null, null, false, true, 5.0, null, null, null, null, null, null, null).getDocumentElement());
        assertNull(HttpUtilities.PutXML(base + "/none", null, null, null, null, false, true, 5.0, null, null, null, null, null, null, null).getDocumentElement());
        // no entity: empty text, bytes and JSON
        assertEquals("", HttpUtilities.Delete(base + "/none", null, null, null, false, true, 5.0, null, null, null, null, null, null, null).getString("result"));
        assertEquals("", HttpUtilities.LoadText(base + "/none", null, null, null, false, false, 5.0, false, null, null, false, null, null, null, false));
        assertEquals("", HttpUtilities.PostText(base + "/none", "hi", null, null, null, null, false, false, 5.0, null, null, null, null, null, null, null));
        assertEquals("", HttpUtilities.PutText(base + "/none", "hi", null, null, null, null, false, false, 5.0, null, null, null, null, null, null, null));
        assertEquals(0, HttpUtilities.LoadBinary(base + "/none", null, null, null, false, 5.0, null, null, null, null, null, null, null).length);
        assertEquals(0, HttpUtilities.PostBinary(base + "/none", new byte[] {1}, null, null, null, false, 5.0, null, null, null, null, null, null, null).length);
        assertEquals(0, HttpUtilities.PostImage(base + "/none", new byte[] {1}, null, null, null, null, false, 5.0, null, null, null, null, null, null, null).length);
        assertEquals(0, HttpUtilities.PutBinary(base + "/none", new byte[] {1}, null, null, null, false, 5.0, null, null, null, null, null, null, null).length);
        assertEquals(0, HttpUtilities.PostMultipart(base + "/none", new StringEntity("x"), null, null, null, false, 5.0, null, null, null, null, null, null, null).length());
        InvalidRequestException e = assertThrows(InvalidRequestException.class,
                () -> HttpUtilities.LoadJSON(base + "/html", null, null, null, null, false, false, 5.0));
        assertEquals(RESTAPIConstants.StatusCode.STATUS_NOT_ACCEPTABLE, e.getStatusCode());
        assertEquals("Invalid Content Type: text/html", e.getMessage());
    }
}
