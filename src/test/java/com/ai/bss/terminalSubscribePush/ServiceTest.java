/*
 * Base for the integration tests. It boots the whole application on a random port and gives each
 * test instance a random product number, from which its event spec, upper spec and device ids are
 * derived. JUnit 5 makes a new instance for each test method by default, so each test draws fresh
 * numbers. addProductWithDevice writes the rows, post and subscribe call the REST API, and
 * Receiver records HTTP pushes.
 */
package com.ai.bss.terminalSubscribePush;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;

/** The running application with rows of its own: a product, an event spec under an upper spec, and a device. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
abstract class ServiceTest {
    /**
     * Relative paths such as "/subscribe/subscribe" are resolved against the application's random
     * port.
     */
    @Autowired
    TestRestTemplate rest;
    @Autowired
    JdbcTemplate jdbcTemplate;

    /**
     * Drawn from 1,000,000 up to but not including 1,000,000,000. For example, product 5000000
     * gives eventSpec 5000001, upperSpec 5000002 and device "dev-5000000".
     */
    final long product = ThreadLocalRandom.current().nextLong(1_000_000, 1_000_000_000);
    final long eventSpec = product + 1;
    final long upperSpec = product + 2;
    final String device = "dev-" + product;

    void addProductWithDevice() {
        jdbcTemplate.update("insert into cb_spec (spec_id, spec_name) values (?, ?)", product, "meter " + product);
        // The upper spec belongs to no product and has no parent. The event spec below belongs to
        // the product and points up to it, and both use topic "uploadInfo".
        jdbcTemplate.update("insert into cb_message_spec (spec_id, spec_name, message_topic, resource_spec_id, up_spec_id) values (?, ?, ?, ?, ?)",
                upperSpec, "upper " + product, "uploadInfo", null, null);
        jdbcTemplate.update("insert into cb_message_spec (spec_id, spec_name, message_topic, resource_spec_id, up_spec_id) values (?, ?, ?, ?, ?)",
                eventSpec, "reading " + product, "uploadInfo", product, upperSpec);
        jdbcTemplate.update("insert into cb_terminal (resource_id, spec_id) values (?, ?)", device, product);
    }

    JSONObject post(String path, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The body is serialized with fastjson and the reply parsed as a JSON object. Error
        // replies parse too, so callers can read their "message".
        return JSONObject.parseObject(rest.postForObject(path, new HttpEntity<>(JSONObject.toJSONString(body), headers), String.class));
    }

    /** Subscribes through POST /subscribe/subscribe and answers the new subscriberId. */
    long subscribe(String apiName, String target, String type, String dataType, Map<String, Object> parameters) {
        JSONObject dto = new JSONObject();
        dto.put("apiName", apiName);
        dto.put("targetValue", target);
        dto.put("subscribeTarget", "device");
        dto.put("customerId", "c1");
        dto.put("subscribeType", type);
        dto.put("subscriberDataType", dataType);
        // Token t1 is what PushTest expects in the "token" header of HTTP pushes.
        dto.put("authInfo", "{\"token\":\"t1\"}");
        dto.put("parameters", parameters);
        // An error reply carries no data object, so this call fails. Tests that expect a refusal
        // use post and read the message instead.
        return post("/subscribe/subscribe", dto).getJSONObject("data").getLongValue("subscriberId");
    }

    /** An HTTP server that keeps what is posted to it: the path, the token header and the body. */
    static class Receiver implements AutoCloseable {
        /**
         * Filled on the server's thread and read on the test thread, hence a blocking queue.
         */
        final BlockingQueue<String[]> received = new LinkedBlockingQueue<>();
        private final HttpServer server;

        Receiver(int port) throws IOException {
            // Port 0 lets the system pick a free port; url() reads back the one chosen.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            // The single "/" context catches every path.
            server.createContext("/", exchange -> {
                // Each entry holds the path, the "token" header (null when absent) and the body.
                received.add(new String[]{exchange.getRequestURI().getPath(), exchange.getRequestHeaders().getFirst("token"),
                        new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)});
                // The declared length of 2 matches the "ok" written below.
                exchange.sendResponseHeaders(200, 2);
                exchange.getResponseBody().write("ok".getBytes(StandardCharsets.UTF_8));
                exchange.close();
            });
            server.start();
        }

        String url(String path) {
            return "http://127.0.0.1:" + server.getAddress().getPort() + path;
        }

        String[] next() throws InterruptedException {
            // Returns null after 60 seconds instead of throwing, so a push that never came fails
            // at the caller's indexing.
            return received.poll(60, TimeUnit.SECONDS);
        }

        @Override
        public void close() {
            // A delay of 0 stops the server without waiting for open exchanges.
            server.stop(0);
        }
    }
}
