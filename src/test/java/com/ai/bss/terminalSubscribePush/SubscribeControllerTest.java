package com.ai.bss.terminalSubscribePush;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ai.bss.terminal.event.model.APISubscriber;
import com.ai.bss.terminal.event.repository.APISubscriberRepository;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class SubscribeControllerTest extends ServiceTest {
    @Autowired
    APISubscriberRepository apiSubscriberRepository;

    @Test
    void subscribeOverHttpStoresTheSubscriber() {
        long id = subscribe("uploadInfo", device, "HTTP", "1", Map.of("subscribeUrl", "http://127.0.0.1:9000/hook"));

        APISubscriber subscriber = apiSubscriberRepository.findBySubscriberId(id);
        assertEquals(device, subscriber.getTargetValue());
        assertEquals("http://127.0.0.1:9000/hook", subscriber.getUrl());
        assertEquals("HTTP", subscriber.getType());
        assertEquals("uploadInfo", subscriber.getApiName());
    }
}
