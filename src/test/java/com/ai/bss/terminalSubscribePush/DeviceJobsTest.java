/*
 * Integration tests for the device-side jobs of the running application: storing terminal events
 * posted to /consumerSubscribe/consumerSubscribePush, the checks shared by the two push-record
 * page queries, batch deletion of devices with their gateway relations, and /kafka/send putting a
 * message on a Kafka topic. Each test builds its rows and topic names from the random product
 * number that ServiceTest gives every test instance, and its queries filter on those values.
 */
package com.ai.bss.terminalSubscribePush;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.abc.exception.BaseException;
import com.ai.bss.terminalSubscribePush.service.SubscribeDeviceDataService;
import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.server.LocalServerPort;

class DeviceJobsTest extends ServiceTest {
    /**
     * Called directly rather than over HTTP, so the BaseException it throws reaches the test as an
     * exception and its message can be checked.
     */
    @Autowired
    SubscribeDeviceDataService subscribeDeviceDataService;
    /**
     * The random port the application listens on. The send test needs it because it builds its own
     * request; TestRestTemplate's getForObject sends no request body.
     */
    @LocalServerPort
    int port;

    @Test
    void aTerminalEventIsSavedWithItsProductAndEventSpecs() {
        addProductWithDevice();
        post("/consumerSubscribe/consumerSubscribePush", Map.of("resourceId", device, "messageTopic", "uploadInfo"));
        post("/consumerSubscribe/consumerSubscribePush", Map.of("resourceId", device));

        // Values are compared as text. With product 5000000, the expected row is resource_spec_id
        // "5000000", event_spec_id "5000001" and message_type_id "5000002". The names come from
        // the event spec and from the spec its up_spec_id points to.
        List<Map<String, Object>> saved = jdbcTemplate.queryForList(
                "select resource_spec_id, event_spec_id, event_spec_name, message_type_id, event_type_name from cb_terminal_event where resource_id = ?", device);
        Map<String, Object> expected = Map.of("resource_spec_id", product + "", "event_spec_id", eventSpec + "", "event_spec_name", "reading " + product,
                "message_type_id", upperSpec + "", "event_type_name", "upper " + product);
        // List equality also demands exactly two rows for the device, one per post.
        assertEquals(List.of(expected, expected), saved);
    }

    @Test
    void pushRecordQueriesCheckTheDeviceAndItsEventTopic() {
        addProductWithDevice();
        // Both endpoints are expected to answer the same four cases in the same way.
        for (String path : new String[]{"/kafka/findPushSuccessForPage", "/kafka/findPushFailureForPage"}) {
            assertTrue(JSONObject.parseObject(rest.getForObject(path + "?deviceId={d}&messageTopic=uploadInfo", String.class, device)).getBoolean("success"));
            // A topic with no device gives the device-missing message. A device with no topic
            // gives the empty-topic message, and a topic that matches no event spec gives the
            // event-missing message.
            assertEquals("设备不存在!", JSONObject.parseObject(rest.getForObject(path + "?deviceId=none&messageTopic=uploadInfo", String.class)).getString("message"));
            assertEquals("事件TOPIC不能为空!", JSONObject.parseObject(rest.getForObject(path + "?deviceId={d}", String.class, device)).getString("message"));
            assertEquals("事件不存在!", JSONObject.parseObject(rest.getForObject(path + "?deviceId={d}&messageTopic=none", String.class, device)).getString("message"));
        }
    }

    @Test
    void deleteBatchDevicesDeletesTheDevicesAndTheirGatewayRelations() {
        // Three devices a, b and c under the product, each tied to the same gateway "gw-"+product.
        for (String id : new String[]{"a", "b", "c"}) {
            jdbcTemplate.update("insert into cb_terminal (resource_id, spec_id) values (?, ?)", device + id, product);
            jdbcTemplate.update("insert into cb_terminal_relation (gateway_id, resource_id) values (?, ?)", "gw-" + product, device + id);
        }
        // The ids go in as one comma-separated string, and only a and b are named.
        subscribeDeviceDataService.deleteBatchDevices(device + "a," + device + "b");

        assertEquals(List.of(device + "c"), jdbcTemplate.queryForList("select resource_id from cb_terminal where spec_id = ?", String.class, product));
        // The relation rows of the deleted devices must go too, leaving only c under the gateway.
        assertEquals(List.of(device + "c"), jdbcTemplate.queryForList("select resource_id from cb_terminal_relation where gateway_id = ?", String.class, "gw-" + product));
        // An empty id string is refused with the empty-device-id message as a BaseException.
        BaseException refused = assertThrows(BaseException.class, () -> subscribeDeviceDataService.deleteBatchDevices(""));
        assertEquals("设备ID不能为空!", refused.getMessage());
    }

    @Test
    void sendPutsTheMessageOnTheGivenKafkaTopic() throws Exception {
        // The topic is unique to this test instance and also serves as the consumer group, so the
        // group is new.
        String topic = "sent-" + product;
        String body = JSONObject.toJSONString(Map.of("kafkaServers", "127.0.0.1:9092", "topic", topic, "msg", "hello " + product));
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/kafka/send"))
                .header("Content-Type", "application/json").method("GET", HttpRequest.BodyPublishers.ofString(body)).build();
        assertTrue(JSONObject.parseObject(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body()).getBoolean("success"));

        // A new group with auto.offset.reset "earliest" reads the topic from its start. It
        // therefore still gets the message that was sent before subscribe was called.
        Map<String, Object> config = Map.of(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, "127.0.0.1:9092", ConsumerConfig.GROUP_ID_CONFIG, topic,
                ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(config, new StringDeserializer(), new StringDeserializer())) {
            consumer.subscribe(List.of(topic));
            // The loop polls up to 30 times for one second each. The first record that arrives is
            // checked and ends the test; if all polls come back empty, control falls through to
            // the AssertionError.
            for (int i = 0; i < 30; i++) {
                for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofSeconds(1))) {
                    assertEquals("hello " + product, record.value());
                    return;
                }
            }
        }
        throw new AssertionError("nothing arrived on " + topic);
    }
}
