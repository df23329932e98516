/*
 * Turns a RocketMQ subscription request into a stored APISubscriber. handleSubscribe copies the
 * name server address, group name, topic and tag from the request's parameter map into a
 * RocketParametersDto and puts that DTO's JSON string in params. It fills identity, target, data
 * type and auth info from the request, and tags the record ROCKETMQ with server status "0" and
 * service name SubscribeSendService. It then saves the record through APISubscriberRepository and
 * returns the saved entity.
 */
package com.ai.bss.terminalSubscribePush.service.impl;

import com.ai.bss.terminal.event.model.APISubscriber;
import com.ai.bss.terminal.event.repository.APISubscriberRepository;
import com.ai.bss.terminalSubscribePush.dto.APISubscribDto;
import com.ai.bss.terminalSubscribePush.dto.RocketParametersDto;
import com.ai.bss.terminalSubscribePush.service.HandleSubscribe;
import com.alibaba.fastjson.JSON;

import java.util.LinkedHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class HandleRocketMqSubscribe implements HandleSubscribe{
    private static final Logger log = LoggerFactory.getLogger(HandleRocketMqSubscribe.class);
    @Autowired
    APISubscriberRepository apiSubscriberRepository;
    @Override
    public APISubscriber handleSubscribe(APISubscribDto subscriberDto, String apiName) {
        // fastjson writes the whole request as JSON at debug level before parsing, so the input
        // behind a later cast or parse failure can be seen.
        log.debug("Rocket handleSubscribe参数：subscriberDto："+ JSON.toJSONString(subscriberDto)+"，apiName"+ apiName);
        // The cast fails with ClassCastException unless the parameters are a LinkedHashMap.
        LinkedHashMap linkedHashMap = (LinkedHashMap) subscriberDto.getParameters();
        // 解析插件订阅参数
        RocketParametersDto rocketParamDto = new RocketParametersDto();
        // None of the four keys has a default: a missing one, for example tag, is stored as the
        // text "null" by String.valueOf.
        rocketParamDto.setNameServerAddress(String.valueOf(linkedHashMap.get("nameServerAddress")));
        rocketParamDto.setGroupName(String.valueOf(linkedHashMap.get("groupName")));
        rocketParamDto.setTopic(String.valueOf(linkedHashMap.get("topic")));
        rocketParamDto.setTag(String.valueOf(linkedHashMap.get("tag")));

        // 构建订阅者信息
        APISubscriber apiSubscriber = new APISubscriber();
        // Empty or null ids are left unset, and any other value must parse as a long.
        if(!StringUtils.isEmpty(subscriberDto.getSubscriberId())){
            apiSubscriber.setSubscriberId(Long.parseLong(subscriberDto.getSubscriberId()));
        }
        apiSubscriber.setSubscribeTarget(subscriberDto.getSubscribeTarget());
        apiSubscriber.setTargetValue(subscriberDto.getTargetValue());
        apiSubscriber.setSubscriberName(subscriberDto.getCustomerId());
        apiSubscriber.setServiceName("SubscribeSendService");
        apiSubscriber.setApiName(apiName);
        apiSubscriber.setSubscriberDataType(subscriberDto.getSubscriberDataType());
        apiSubscriber.setParams(rocketParamDto.toJSONString());
        // This type string, together with the JSON in params, is what separates this record from
        // the HTTP, Kafka, MQTT and RabbitMQ records built by the sibling handlers.
        apiSubscriber.setType("ROCKETMQ");
        apiSubscriber.setServerStatus("0");
        apiSubscriber.setAuthInfo(subscriberDto.getAuthInfo());

        // 持久化订阅者
        apiSubscriber = apiSubscriberRepository.save(apiSubscriber);


        return apiSubscriber;
    }
}
