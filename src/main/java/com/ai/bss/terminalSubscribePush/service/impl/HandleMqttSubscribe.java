/*
 * Turns an MQTT subscription request into a stored APISubscriber. handleSubscribe copies the user
 * name, password, client id and topic from the request's parameter map into an MqttParametersDto
 * and stores that DTO's JSON string in params. It fills the identity, target, data type and auth
 * fields from the request, and tags the record MQTT with server status "0" and service name
 * SubscribeSendService. It then saves the record through APISubscriberRepository and returns it.
 */
package com.ai.bss.terminalSubscribePush.service.impl;

import com.ai.bss.terminal.event.model.APISubscriber;
import com.ai.bss.terminal.event.repository.APISubscriberRepository;
import com.ai.bss.terminalSubscribePush.dto.APISubscribDto;
import com.ai.bss.terminalSubscribePush.dto.MqttParametersDto;
import com.ai.bss.terminalSubscribePush.service.HandleSubscribe;

import java.util.LinkedHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class HandleMqttSubscribe implements HandleSubscribe{
    private static final Logger log = LoggerFactory.getLogger(HandleMqttSubscribe.class);
    @Autowired
    APISubscriberRepository apiSubscriberRepository;
    @Override
    public APISubscriber handleSubscribe(APISubscribDto subscriberDto, String apiName) {
        // the parameters carry the broker password, so only the id is logged
        log.debug("Mqtt handleSubscribe参数：subscriberId："+ subscriberDto.getSubscriberId()+"，apiName"+ apiName);
        // The parameter object is cast to LinkedHashMap, and any other Map implementation throws
        // ClassCastException.
        LinkedHashMap linkedHashMap = (LinkedHashMap) subscriberDto.getParameters();
        // 解析插件订阅参数
        MqttParametersDto mqttParametersDto = new MqttParametersDto();
        // Each value goes through String.valueOf, so a missing key yields the string "null" rather
        // than a null field. Non-string values, such as a numeric client id, are turned into their
        // text form.
        mqttParametersDto.setUserName(String.valueOf(linkedHashMap.get("userName")));
        mqttParametersDto.setPassword(String.valueOf(linkedHashMap.get("password")));
        mqttParametersDto.setClientId(String.valueOf(linkedHashMap.get("clientId")));
        mqttParametersDto.setTopic(String.valueOf(linkedHashMap.get("topic")));

        // 构建订阅者信息
        APISubscriber apiSubscriber = new APISubscriber();
        // A blank id is skipped. A present one must parse as a long, or NumberFormatException ends
        // the call before anything is saved.
        if(!StringUtils.isEmpty(subscriberDto.getSubscriberId())){
            apiSubscriber.setSubscriberId(Long.parseLong(subscriberDto.getSubscriberId()));
        }
        apiSubscriber.setSubscribeTarget(subscriberDto.getSubscribeTarget());
        apiSubscriber.setTargetValue(subscriberDto.getTargetValue());
        apiSubscriber.setSubscriberName(subscriberDto.getCustomerId());
        apiSubscriber.setServiceName("SubscribeSendService");
        apiSubscriber.setApiName(apiName);
        apiSubscriber.setSubscriberDataType(subscriberDto.getSubscriberDataType());
        // The password travels inside this JSON string, so params holds the broker credentials
        // alongside the topic.
        apiSubscriber.setParams(mqttParametersDto.toJSONString());
        apiSubscriber.setType("MQTT");
        apiSubscriber.setServerStatus("0");
        apiSubscriber.setAuthInfo(subscriberDto.getAuthInfo());

        // 持久化订阅者
        apiSubscriber = apiSubscriberRepository.save(apiSubscriber);

        return apiSubscriber;
    }
}
