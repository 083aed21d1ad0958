/*
 * Checks that the Configuration builder raises a zero timeout to one second, reads verbs
 * case-insensitively with "get" giving POST, and keeps headers apart from maps the caller holds;
 * newInstance copies the headers and rebuilds the template engine configuration.
 */
package com.telvatec.agents.rest_client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import com.telvatec.common.protobuf.Iotapi;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ConfigurationTest {

    @Test
    void timeoutFloorAndVerb() {
        // A timeout of 0 comes back as 1, while 30 passes unchanged.
        assertEquals(1, Configuration.newBuilder().timeoutSecs(0).build().getTimeoutSecs());
        assertEquals(30, Configuration.newBuilder().timeoutSecs(30).build().getTimeoutSecs());
        assertEquals(Configuration.Verb.PUT, Configuration.newBuilder().verb("pUt").build().getVerb());
        assertEquals(Configuration.Verb.POST, Configuration.newBuilder().verb("get").build().getVerb());
    }

    @Test
    void headersAreCopiedAndNewInstanceRebuildsTheTemplate() {
        Map<String, String> headers = new HashMap<>();
        headers.put("A", "1");
        Configuration c = Configuration.newBuilder().headers(headers)
                .templateEngineConfig(Iotapi.TemplateEngine.DEFAULT_ENGINE, "T").build();
        // Changing the caller's map after build, and the map that getHeaders returns, must not
        // reach c's headers.
        headers.put("B", "2");
        c.getHeaders().put("C", "3");
        assertEquals(Map.of("A", "1"), c.getHeaders());

        Configuration d = Configuration.newInstance(c);
        assertEquals(Map.of("A", "1"), d.getHeaders());
        // The copy holds its own template engine configuration with the same template text.
        assertNotSame(c.getTemplateEngineConfig(), d.getTemplateEngineConfig());
        assertEquals("T", d.getTemplateEngineConfig().getTemplate());
    }
}
