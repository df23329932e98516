/*
 * Tests of the push path: a device message is read from the consumer topic or passed to
 * handleMessage, and it reaches the matching subscribers over HTTP, Kafka, RabbitMQ or MQTT.
 * Failed pushes are counted in Redis under "PushFailureTimes_" plus the subscriber id. Once the
 * count reaches subscribe.send.failure.times, pushes to that subscriber stop until
 * /subscribe/clearPushFailureTimes removes the count. HTTP pushes are caught by ServiceTest's
 * Receiver or by a raw ServerSocket.
 */
package com.ai.bss.terminalSubscribePush;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.bss.infrastructure.util.RedisCacheUtil;
import com.ai.bss.terminalSubscribePush.service.SubscribeSendService;
import com.ai.bss.terminalSubscribePush.service.TerminalSubscribePushService;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.kafka.core.KafkaTemplate;

class PushTest extends ServiceTest {
    @Autowired
    KafkaTemplate<String, String> kafkaTemplate;
    @Autowired
    TerminalSubscribePushService terminalSubscribePushService;
    @Autowired
    SubscribeSendService subscribeSendService;
    @Autowired
    RedisCacheUtil redisCacheUtil;
    /**
     * The topic the application consumes; a message sent to it starts a push.
     */
    @Value("${kafka.consumer.topic}")
    String topic;
    /**
     * The number of failed pushes after which a subscriber is no longer pushed to.
     */
    @Value("${subscribe.send.failure.times}")
    int failureTimes;
    @Value("${spring.kafka.bootstrap-servers}")
    String kafkaServers;
    @Value("${mqtt.uri}")
    String mqttUri;

    /**
     * kind is spliced in right after "{" and must be empty or end with a comma. For example,
     * message("\"warnId\":\"w1\",") gives
     * {"warnId":"w1","resourceId":"dev-…","resourceSpecId":…,"eventSpecId":…}. A dataPointId or
     * warnId field makes it a data-point or alarm message.
     */
    String message(String kind) {
        return "{" + kind + "\"resourceId\":\"" + device + "\",\"resourceSpecId\":\"" + product + "\",\"eventSpecId\":\"" + eventSpec + "\"}";
    }

    @Test
    void aMessageOnTheTopicIsPushedToTheProductsSubscriber() throws Exception {
        addProductWithDevice();
        try (Receiver receiver = new Receiver(0)) {
            // The subscription targets the product rather than the device, so the push must find
            // it through the device's product. Its authInfo carries token t1, which the push is
            // expected to send as a "token" header.
            subscribe("uploadInfo", String.valueOf(product), "HTTP", "1", Map.of("subscribeUrl", receiver.url("/hook")));
            // get() waits only for Kafka to take the message. The push itself happens later, which
            // is why next() waits up to 60 seconds.
            kafkaTemplate.send(topic, message("")).get();

            String[] pushed = receiver.next();
            assertEquals("/hook", pushed[0]);
            assertEquals("t1", pushed[1]);
            assertTrue(pushed[2].contains("\"resourceId\":\"" + device + "\""), pushed[2]);
        }
    }

    @Test
    void eachDataTypeGetsOnlyItsKindOfMessage() throws Exception {
        addProductWithDevice();
        try (Receiver receiver = new Receiver(0)) {
            // Subscriber data types 1, 2 and 4 on the same device, each pushed to its own path so
            // the receiver can tell them apart.
            for (String dataType : new String[]{"1", "2", "4"}) {
                subscribe("uploadInfo", device, "HTTP", dataType, Map.of("subscribeUrl", receiver.url("/" + dataType)));
            }
            // received is read right after these three calls without any waiting, so the test
            // relies on handleMessage finishing its HTTP pushes before it returns.
            terminalSubscribePushService.handleMessage(message(""));
            terminalSubscribePushService.handleMessage(message("\"dataPointId\":\"dp1\","));
            terminalSubscribePushService.handleMessage(message("\"warnId\":\"w1\","));

            List<String> got = new ArrayList<>();
            for (String[] pushed : receiver.received) {
                // Each push is labelled by its path plus the kind found in its body.
                got.add(pushed[0] + (pushed[2].contains("dp1") ? " dataPoint" : pushed[2].contains("w1") ? " alarm" : " event"));
            }
            // The exact array means type 1 got only the event, type 2 only the data point and type
            // 4 only the alarm, each once and in call order.
            assertArrayEquals(new String[]{"/1 event", "/2 dataPoint", "/4 alarm"}, got.toArray());
        }
    }

    @Test
    void failedPushesAreCountedUntilPushingStopsAndClearingResumesIt() throws Exception {
        addProductWithDevice();
        int refusingPort;
        // The socket is opened only to get a free port and closed at once, so pushes to that port
        // are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            refusingPort = socket.getLocalPort();
        }
        long id = subscribe("uploadInfo", device, "HTTP", "1", Map.of("subscribeUrl", "http://127.0.0.1:" + refusingPort + "/hook"));
        String key = "PushFailureTimes_" + id;
        // Each refused push adds one to the count. With a limit of 3, the count reads 1, 2 and
        // then 3.
        for (int i = 1; i <= failureTimes; i++) {
            terminalSubscribePushService.handleMessage(message(""));
            assertEquals(i, redisCacheUtil.getValueByKey(key));
        }
        try (Receiver receiver = new Receiver(0)) {
            // At the limit, sendMsgToUrl returns "" and does not contact even a working URL.
            assertEquals("", subscribeSendService.sendMsgToUrl(id + "", receiver.url("/direct"), "x"));
            assertTrue(receiver.received.isEmpty());

            // Clearing deletes the key instead of setting it to zero.
            rest.getForObject("/subscribe/clearPushFailureTimes", String.class);
            assertNull(redisCacheUtil.getValueByKey(key));

            // A successful push returns the HTTP status as text and writes the count back as 0.
            assertEquals("200", subscribeSendService.sendMsgToUrl(id + "", receiver.url("/direct"), "x"));
            assertEquals("x", receiver.next()[2]);
            assertEquals(0, redisCacheUtil.getValueByKey(key));
        }
    }

    @Test
    void anHttpPushClosesItsConnectionAndTakesA204AsAnAnswer() throws Exception {
        // A raw socket lets the test send an exact reply: a 204 with no body and no
        // Content-Length.
        try (ServerSocket server = new ServerSocket(0)) {
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/hook";
            // The send runs on another thread because this thread has to accept the connection and
            // answer it. No subscription row exists for "http-"+product.
            CompletableFuture<String> status = CompletableFuture.supplyAsync(() -> subscribeSendService.sendMsgToUrl("http-" + product, url, "x"));
            try (Socket connection = server.accept()) {
                connection.setSoTimeout(10_000);
                connection.getOutputStream().write("HTTP/1.1 204 No Content\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                assertEquals("204", status.get(10, TimeUnit.SECONDS));
                // readAllBytes returns only at end of stream, that is, once the client has closed
                // the connection. Otherwise the 10 second timeout set above makes it throw.
                connection.getInputStream().readAllBytes();
            }
        }
    }

    @Test
    void aFailedKafkaSendIsCounted() {
        // "pushed events" contains a space, which Kafka does not allow in a topic name, so the
        // send fails and returns false.
        assertFalse(subscribeSendService.sendForKafka("kafka-" + product, kafkaServers, "pushed events", "x"));
        assertEquals(1, redisCacheUtil.getValueByKey("PushFailureTimes_kafka-" + product));
    }

    @Test
    void eachRabbitVirtualHostGetsItsOwnChannel() {
        // The same subscriber, broker and account are used in both calls, with only the virtual
        // host changed. The false below shows that the channel opened for "/" is not reused for
        // the missing host.
        assertTrue(subscribeSendService.sendForRabbitMq("rabbit-" + product, "127.0.0.1", 5672, "guest", "guest", "/", "amq.direct", "pushed", "x"));
        assertFalse(subscribeSendService.sendForRabbitMq("rabbit-" + product, "127.0.0.1", 5672, "guest", "guest", "no-such-vhost", "amq.direct", "pushed", "x"));
    }

    @Test
    void mqttPushesStopAtTheFailureLimit() throws Exception {
        String mqttTopic = "pushed/" + product;
        String id = "mqtt-" + product;
        BlockingQueue<String> got = new LinkedBlockingQueue<>();
        MqttClient listener = new MqttClient(mqttUri, "listener-" + product, new MemoryPersistence());
        listener.connect();
        try {
            // QoS 2 subscription; every payload is queued for the test thread.
            listener.subscribe(mqttTopic, 2, (t, m) -> got.add(new String(m.getPayload(), StandardCharsets.UTF_8)));
            // The count is set straight to the limit, so "stopped" is expected not to be
            // published.
            redisCacheUtil.setValueByKey("PushFailureTimes_" + id, failureTimes);
            subscribeSendService.sendForMqtt(id, "client-" + product, "u1", "p1", mqttTopic, "stopped");
            redisCacheUtil.setValueByKey("PushFailureTimes_" + id, 0);
            subscribeSendService.sendForMqtt(id, "client-" + product, "u1", "p1", mqttTopic, "pushed");
            // poll returns the earliest message received, so getting "pushed" shows that "stopped"
            // was not delivered ahead of it.
            assertEquals("pushed", got.poll(10, TimeUnit.SECONDS));
        } finally {
            // Runs even when an assertion fails, so the listener never stays connected to the
            // broker.
            listener.disconnect();
            listener.close();
        }
    }
}
