package com.telvatec.agents.rest_client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvatec.common.StreamID;
import com.telvatec.common.protobuf.Iotapi;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ConfigurationTest {

    @Test
    void builderDefaults() {
        Configuration c = new Configuration.Builder().build();
        assertEquals(new StreamID(2L), c.getStream());
        assertEquals("", c.getAgentName());
        assertEquals(300000, c.getUpdateRateMS());
        assertEquals(10000, c.getBufferSize());
        assertEquals(1000, c.getChunkSize());
        assertEquals(1, c.getTimeoutSecs());
        assertEquals(Configuration.Verb.POST, c.getVerb());
        assertEquals(Configuration.MediaType.APPLICATION_JSON, c.getMediaType());
        assertEquals("http://localhost:8080/test", c.getUrl());
        assertTrue(c.getHeaders().isEmpty());
        assertEquals(Iotapi.TemplateEngine.DEFAULT_ENGINE, c.getTemplateEngineConfig().getEngineType());
        assertTrue(c.getTemplateEngineConfig().getTemplate().startsWith("timestamp |TIME|"));
        assertFalse(c.getWideFormat());
    }

    @Test
    void timeoutFloorAndVerb() {
        assertEquals(1, Configuration.newBuilder().timeoutSecs(0).build().getTimeoutSecs());
        assertEquals(1, Configuration.newBuilder().timeoutSecs(-5).build().getTimeoutSecs());
        assertEquals(30, Configuration.newBuilder().timeoutSecs(30).build().getTimeoutSecs());
        assertEquals(Configuration.Verb.PUT, Configuration.newBuilder().verb("pUt").build().getVerb());
        assertEquals(Configuration.Verb.POST, Configuration.newBuilder().verb("get").build().getVerb());
    }

    @Test
    void headersAreCopiedAndNewInstanceCopiesAll() {
        Map<String, String> headers = new HashMap<>();
        headers.put("A", "1");
        Configuration c = Configuration.newBuilder().stream(new StreamID(7L)).agentName("R")
                .updateRateMS(500).bufferSize(20).chunkSize(5).timeoutSecs(9).verb("put")
                .mediaType(Configuration.MediaType.TEXT_PLAIN).url("http://h/x").userName("u")
                .password("p").headers(headers).templateEngineConfig(Iotapi.TemplateEngine.DEFAULT_ENGINE, "T")
                .wideFormat(true).build();
        headers.put("B", "2");
        c.getHeaders().put("C", "3");
        assertEquals(Map.of("A", "1"), c.getHeaders());

        Configuration d = Configuration.newInstance(c);
        assertEquals(new StreamID(7L), d.getStream());
        assertEquals("R", d.getAgentName());
        assertEquals(500, d.getUpdateRateMS());
        assertEquals(20, d.getBufferSize());
        assertEquals(5, d.getChunkSize());
        assertEquals(9, d.getTimeoutSecs());
        assertEquals(Configuration.Verb.PUT, d.getVerb());
        assertEquals(Configuration.MediaType.TEXT_PLAIN, d.getMediaType());
        assertEquals("http://h/x", d.getUrl());
        assertEquals("u", d.getUserName());
        assertEquals("p", d.getPassword());
        assertEquals(Map.of("A", "1"), d.getHeaders());
        assertNotSame(c.getTemplateEngineConfig(), d.getTemplateEngineConfig());
        assertEquals("T", d.getTemplateEngineConfig().getTemplate());
        assertTrue(d.getWideFormat());
    }
}
