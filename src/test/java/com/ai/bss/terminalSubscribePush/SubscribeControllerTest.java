package com.ai.bss.terminalSubscribePush;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ai.bss.terminal.event.model.APISubscriber;
import com.ai.bss.terminal.event.repository.APISubscriberRepository;
import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SubscribeControllerTest {
    @Autowired
    TestRestTemplate rest;
    @Autowired
    APISubscriberRepository apiSubscriberRepository;

    @Test
    void subscribeOverHttpStoresTheSubscriber() {
        String device = "dev-" + UUID.randomUUID();
        String body = "{\"apiName\":\"uploadInfo\",\"targetValue\":\"" + device + "\",\"subscribeTarget\":\"device\","
                + "\"customerId\":\"c1\",\"subscribeType\":\"HTTP\",\"subscriberDataType\":\"1\",\"authInfo\":\"{}\","
                + "\"parameters\":{\"subscribeUrl\":\"http://127.0.0.1:9000/hook\"}}";
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        JSONObject answer = JSONObject.parseObject(rest.postForObject("/subscribe/subscribe", new HttpEntity<>(body, headers), String.class));

        APISubscriber subscriber = apiSubscriberRepository.findBySubscriberId(answer.getJSONObject("data").getLong("subscriberId"));
        assertEquals(device, subscriber.getTargetValue());
        assertEquals("http://127.0.0.1:9000/hook", subscriber.getUrl());
        assertEquals("HTTP", subscriber.getType());
        assertEquals("uploadInfo", subscriber.getApiName());
    }
}
