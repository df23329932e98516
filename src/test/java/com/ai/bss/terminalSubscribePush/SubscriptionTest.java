/*
 * Tests of subscription management. They cover creating subscriptions over REST for each
 * transport, addSubscribe with several API names, deletion checked against the customer, the paged
 * and filtered search, the MQTT credential check, and finding the subscribers of a device and its
 * product. PARAMETERS holds the settings each transport type sends. Stored rows are read back
 * through APISubscriberRepository.
 */
package com.ai.bss.terminalSubscribePush;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.terminal.event.model.APISubscriber;
import com.ai.bss.terminal.event.repository.APISubscriberRepository;
import com.ai.bss.terminalSubscribePush.dto.APISubscribDto;
import com.ai.bss.terminalSubscribePush.dto.MqttParametersDto;
import com.ai.bss.terminalSubscribePush.dto.QuerySubscribeDto;
import com.ai.bss.terminalSubscribePush.dto.QuerySubscribeRespDto;
import com.ai.bss.terminalSubscribePush.service.SubscribeDeviceDataService;
import com.ai.bss.terminalSubscribePush.service.SubscribeSendService;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class SubscriptionTest extends ServiceTest {
    /**
     * Keyed by subscribeType. Map.of has no fixed iteration order, so the loop at 418 may visit
     * the types in any order.
     */
    static final Map<String, Map<String, Object>> PARAMETERS = Map.of(
            "HTTP", Map.of("subscribeUrl", "http://127.0.0.1:9000/hook"),
            "KAFKA", Map.of("kafkaServers", "127.0.0.1:9092", "kafkaTopic", "pushed"),
            "RABBITMQ", Map.of("host", "127.0.0.1", "port", 5672, "user", "guest", "password", "guest", "virtualHost", "/",
                    "exchangeName", "amq.direct", "routingKey", "pushed"),
            "ROCKETMQ", Map.of("nameServerAddress", "127.0.0.1:9876", "groupName", "g1", "topic", "Pushed", "tag", "t"),
            "MQTT", Map.of("userName", "u1", "password", "p1", "clientId", "client-1", "topic", "pushed/events"));

    @Autowired
    SubscribeDeviceDataService subscribeDeviceDataService;
    @Autowired
    SubscribeSendService subscribeSendService;
    @Autowired
    APISubscriberRepository apiSubscriberRepository;

    long httpSubscription(String apiName, String target, String dataType) {
        return subscribe(apiName, target, "HTTP", dataType, PARAMETERS.get("HTTP"));
    }

    @Test
    void subscribeStoresEachApiNameAndTypeAndReplacesARepeatedHttpOrKafkaOne() {
        // Four API names times five types gives twenty subscriptions on the device.
        for (String apiName : new String[]{"uploadInfo", "uploadAlarm", "uploadFault", "online-offline"}) {
            for (String type : PARAMETERS.keySet()) {
                APISubscriber row = apiSubscriberRepository.findBySubscriberId(subscribe(apiName, device, type, "1", PARAMETERS.get(type)));
                assertEquals(apiName, row.getApiName(), type);
                assertEquals(type, row.getType());
                // HTTP keeps its settings in the url column and the other types keep them as JSON
                // text in params. JSONObject is a Map, so it compares equal to Map.of, with
                // RabbitMQ's port still an integer.
                Map<String, Object> stored = "HTTP".equals(type) ? Map.of("subscribeUrl", row.getUrl()) : JSONObject.parseObject(row.getParams());
                assertEquals(PARAMETERS.get(type), stored);
            }
        }
        // Each of these repeats a subscription already made by the loop. The counts below expect
        // exactly one HTTP row and one KAFKA row, so the repeat replaces the old row instead of
        // adding one.
        subscribe("uploadInfo", device, "HTTP", "1", PARAMETERS.get("HTTP"));
        subscribe("uploadInfo", device, "KAFKA", "1", PARAMETERS.get("KAFKA"));
        assertEquals(1, apiSubscriberRepository.findByResourceIdAndApiName(device, "uploadInfo").stream().filter(s -> "HTTP".equals(s.getType())).count());
        assertEquals(1, apiSubscriberRepository.findByResourceIdAndApiName(device, "uploadInfo").stream().filter(s -> "KAFKA".equals(s.getType())).count());

        JSONObject dto = new JSONObject(Map.of("apiName", "uploadInfo", "targetValue", "", "subscribeType", "HTTP", "parameters", PARAMETERS.get("HTTP")));
        // An empty targetValue is refused with the empty-parameter message. post is used because
        // the reply has no subscriberId.
        assertEquals("参数不得为空!", post("/subscribe/subscribe", dto).getString("message"));
    }

    APISubscribDto dto(String apiName, String subscriberId) {
        APISubscribDto dto = new APISubscribDto();
        dto.setApiName(apiName);
        dto.setSubscriberId(subscriberId);
        dto.setTargetValue(device);
        dto.setCustomerId("c1");
        dto.setSubscribeType("HTTP");
        dto.setSubscriberDataType("1");
        // A mutable LinkedHashMap copy, the same kind a JSON request produces; Map.of itself is
        // immutable.
        dto.setParameters(new LinkedHashMap<>(PARAMETERS.get("HTTP")));
        return dto;
    }

    @Test
    void addSubscribeMakesOneSubscriptionEachApiName() {
        APISubscribDto dto = dto("uploadInfo,uploadAlarm", null);
        subscribeDeviceDataService.addSubscribe(dto);

        // addSubscribe writes the new ids back into the DTO, space-separated and in the order of
        // the names, with surrounding spaces trimmed here. For example, " 101 102" gives ids 101
        // and 102.
        String[] ids = dto.getSubscriberId().trim().split(" ");
        assertEquals("uploadInfo", apiSubscriberRepository.findBySubscriberId(Long.parseLong(ids[0])).getApiName());
        assertEquals("uploadAlarm", apiSubscriberRepository.findBySubscriberId(Long.parseLong(ids[1])).getApiName());
        // An API name that is not recognised makes the call fail with the illegal-service message.
        BaseException refused = assertThrows(BaseException.class, () -> subscribeDeviceDataService.addSubscribe(dto("uploadInfo,uploadNothing", null)));
        assertEquals("订阅服务不合法!", refused.getMessage());
    }

    @Test
    void deleteSubscribeRemovesTheRow() {
        long id = httpSubscription("uploadInfo", device, "1");
        APISubscribDto otherCustomer = dto("uploadInfo", id + "");
        otherCustomer.setCustomerId("c2");
        // The id exists but belongs to c1. As c2 it is reported as not existing, and the next line
        // shows the row is kept.
        assertEquals("订阅服务不存在!", assertThrows(BaseException.class, () -> subscribeDeviceDataService.deleteSubscribe(otherCustomer)).getMessage());
        assertEquals(id, apiSubscriberRepository.findBySubscriberId(id).getSubscriberId());
        subscribeDeviceDataService.deleteSubscribe(dto("uploadInfo", id + ""));

        assertNull(apiSubscriberRepository.findBySubscriberId(id));
        BaseException refused = assertThrows(BaseException.class, () -> subscribeDeviceDataService.deleteSubscribe(dto("uploadInfo", "x1")));
        // A non-numeric subscriber id is refused before any lookup.
        assertEquals("订阅ID为数字!", refused.getMessage());
    }

    List<QuerySubscribeRespDto> find(Consumer<QuerySubscribeDto> filter, PageInfo page) {
        QuerySubscribeDto query = new QuerySubscribeDto();
        // Every search is limited to subscriptions whose target is the product. The filter only
        // adds criteria; a null page returns all matches.
        query.setTargetValue(String.valueOf(product));
        filter.accept(query);
        return subscribeDeviceDataService.findSubscribeForPage(query, page);
    }

    @Test
    void findSubscribeForPageFiltersAndPagesTheSubscriptionsOfAProduct() {
        addProductWithDevice();
        String target = String.valueOf(product);
        long http = httpSubscription("uploadInfo", target, "1");
        long kafka = subscribe("uploadAlarm", target, "KAFKA", "1", PARAMETERS.get("KAFKA"));
        long mqtt = subscribe("uploadInfo", target, "MQTT", "1", PARAMETERS.get("MQTT"));

        PageInfo page = new PageInfo();
        page.setPageSize(2);
        page.setPageNumber(0);
        List<QuerySubscribeRespDto> first = find(q -> { }, page);
        // The total count is written back into the page object passed in.
        assertEquals(3L, page.getTotalNumber());
        // Newest first: mqtt and kafka fill page 0, and http, the oldest, is alone on page 1.
        assertEquals(List.of(mqtt, kafka), List.of(first.get(0).getSubscribeId(), first.get(1).getSubscribeId()));
        // specName is the product's name from cb_spec, which is why the product rows are added
        // first.
        assertEquals("meter " + product, first.get(0).getSpecName());
        assertEquals("上行告警", first.get(1).getApiNameStr());
        // For a non-HTTP subscription the url field carries the same text as params.
        assertEquals(first.get(1).getParams(), first.get(1).getUrl());
        page.setPageNumber(1);
        assertEquals(http, find(q -> { }, page).get(0).getSubscribeId());

        assertEquals(1, find(q -> q.setSubscribeType("KAFKA"), null).size());
        assertEquals(2, find(q -> q.setApiName("uploadInfo"), null).size());
        // Only the MQTT settings contain "pushed/events"; the Kafka topic is just "pushed".
        assertEquals(1, find(q -> q.setTopic("pushed/events"), null).size());
        // A fragment of the HTTP url is enough to match it.
        assertEquals(1, find(q -> q.setUrl("9000/hook"), null).size());
        // New subscriptions get status "0", shown as 正常, and none has status "1".
        assertEquals(3, find(q -> q.setStatus("0"), null).size());
        assertEquals(0, find(q -> q.setStatus("1"), null).size());
        assertEquals("正常", find(q -> q.setStatus("0"), null).get(0).getStatusStr());
        // Combining the HTTP type with a topic filter is refused with a BaseException.
        assertThrows(BaseException.class, () -> find(q -> { q.setSubscribeType("HTTP"); q.setTopic("pushed"); }, null));
    }

    @Test
    void checkMqttAcceptsOnlyTheCredentialsOfAnMqttSubscription() {
        String clientId = "client-" + product;
        // The password and client id are unique to this test instance, so no other subscription
        // can match the check.
        subscribe("uploadInfo", device, "MQTT", "1", Map.of("userName", "u1", "password", "p-" + product, "clientId", clientId, "topic", "t"));
        MqttParametersDto credentials = new MqttParametersDto();
        credentials.setClientId(clientId);
        credentials.setUserName("u1");
        credentials.setPassword("p-" + product);
        assertTrue(subscribeDeviceDataService.checkMqtt(credentials));

        // A wrong user name and then a wrong password each make the check fail.
        credentials.setUserName("u2");
        assertFalse(subscribeDeviceDataService.checkMqtt(credentials));
        credentials.setUserName("u1");
        credentials.setPassword("p-" + product + "x");
        assertFalse(subscribeDeviceDataService.checkMqtt(credentials));
    }

    List<Long> subscriberIds(String apiName) {
        // The ids are read from the data array in the order the endpoint returns them.
        return JSONObject.parseObject(rest.getForObject("/kafka/getAPISubscribers?deviceId={d}&resourceSpecId={p}&apiName={a}",
                String.class, device, product, apiName)).getJSONArray("data").stream().map(s -> ((JSONObject) s).getLong("subscriberId")).toList();
    }

    @Test
    void subscribersAreFoundForTheDeviceAndItsProduct() {
        long onDevice = httpSubscription("uploadInfo", device, "1");
        // Product-level subscription with data type 4. The device has its own uploadInfo
        // subscription, an uploadAlarm one and an online-offline one.
        long onProduct = httpSubscription("uploadInfo", String.valueOf(product), "4");
        httpSubscription("uploadAlarm", device, "2");
        long status = httpSubscription("online-offline", device, "1");

        // Both the device's and the product's uploadInfo subscriptions are returned, the device's
        // first; the uploadAlarm one is left out.
        assertEquals(List.of(onDevice, onProduct), subscriberIds("uploadInfo"));
        // Asking for "online" finds the "online-offline" subscription.
        assertEquals(List.of(status), subscriberIds("online"));
        assertEquals("设备ID不能为空!", JSONObject.parseObject(rest.getForObject("/kafka/getAPISubscribers?resourceSpecId=1&apiName=uploadInfo", String.class)).getString("message"));
        // A non-numeric product id is refused before any search.
        assertEquals("产品ID不合法!", JSONObject.parseObject(rest.getForObject("/kafka/getAPISubscribers?deviceId=d&resourceSpecId=p1&apiName=uploadInfo", String.class)).getString("message"));

        // Looking up by the device alone finds only the device-level subscription.
        assertEquals(List.of(onDevice), subscribeSendService.findByParamsAndApiName(device, "uploadInfo").stream().map(APISubscriber::getSubscriberId).toList());
        // Given the product and the device, this returns the id of the product's data type 4
        // subscription. A product with no subscriptions gives null.
        assertEquals(onProduct, subscribeSendService.findSubscriberAlarmByIds(String.valueOf(product), device));
        assertNull(subscribeSendService.findSubscriberAlarmByIds("0", device));
    }
}
