/*
 * Turns a Kafka subscription request into a stored APISubscriber. handleSubscribe pulls the broker
 * list and topic from the request's parameter map into a KafkaParametersDto and stores that DTO's
 * JSON string in the params field. It copies identity, target, data type and auth info from the
 * request, and tags the record as KAFKA with server status "0" and service name
 * SubscribeSendService. It then saves the record through APISubscriberRepository, and the entity
 * returned by save is what the caller receives.
 */
package com.ai.bss.terminalSubscribePush.service.impl;

import com.ai.bss.terminal.event.model.APISubscriber;
import com.ai.bss.terminal.event.repository.APISubscriberRepository;
import com.ai.bss.terminalSubscribePush.dto.APISubscribDto;
import com.ai.bss.terminalSubscribePush.dto.KafkaParametersDto;
import com.ai.bss.terminalSubscribePush.service.HandleSubscribe;
import com.ai.bss.terminalSubscribePush.service.SubscribeSendService;
import com.alibaba.fastjson.JSON;

import java.util.LinkedHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class HandleKafkaSubscribe implements HandleSubscribe{
    private static final Logger log = LoggerFactory.getLogger(HandleKafkaSubscribe.class);
    @Autowired
    SubscribeSendService subscribeSendService;
    @Autowired
    APISubscriberRepository apiSubscriberRepository;
    @Override
    public APISubscriber handleSubscribe(APISubscribDto subscriberDto, String apiName) {
        // The whole request is logged as JSON before any parsing, so the input behind a later cast
        // or parse failure is visible at debug level.
        log.debug("Kafka handleSubscribe参数：subscriberDto："+ JSON.toJSONString(subscriberDto)+"，apiName"+ apiName);
        // The parameters must be a LinkedHashMap. Another Map type throws ClassCastException, and
        // a null map fails on the first get below.
        LinkedHashMap linkedHashMap = (LinkedHashMap) subscriberDto.getParameters();
        // 解析插件订阅参数
        KafkaParametersDto kafkaParametersDto = new KafkaParametersDto();
        // Absent keys become the string "null" through String.valueOf, so a kafkaServers or
        // kafkaTopic left out of the request is stored as that text inside params.
        kafkaParametersDto.setKafkaServers(String.valueOf(linkedHashMap.get("kafkaServers")));
        kafkaParametersDto.setKafkaTopic(String.valueOf(linkedHashMap.get("kafkaTopic")));

        // 构建订阅者信息
        APISubscriber apiSubscriber = new APISubscriber();
        // An empty or null id leaves the id unset, and non-numeric text throws
        // NumberFormatException.
        if(!StringUtils.isEmpty(subscriberDto.getSubscriberId())){
            apiSubscriber.setSubscriberId(Long.parseLong(subscriberDto.getSubscriberId()));
        }
        apiSubscriber.setSubscribeTarget(subscriberDto.getSubscribeTarget());
        apiSubscriber.setTargetValue(subscriberDto.getTargetValue());
        apiSubscriber.setSubscriberName(subscriberDto.getCustomerId());
        apiSubscriber.setServiceName("SubscribeSendService");
        apiSubscriber.setApiName(apiName);
        apiSubscriber.setSubscriberDataType(subscriberDto.getSubscriberDataType());
        // Only the two Kafka values are kept, packed as one JSON string, so readers of params must
        // parse it back using the keys the DTO serializes.
        apiSubscriber.setParams(kafkaParametersDto.toJSONString());
        apiSubscriber.setType("KAFKA");
        apiSubscriber.setServerStatus("0");
        apiSubscriber.setAuthInfo(subscriberDto.getAuthInfo());

        // 持久化订阅者
        apiSubscriber = apiSubscriberRepository.save(apiSubscriber);


        return apiSubscriber;
    }
}
