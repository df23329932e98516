/*
 * Turns a RabbitMQ subscription request into a stored APISubscriber. handleSubscribe reads the
 * host, port, user, password, virtual host, exchange and routing key from the request's parameter
 * map into a RabbitParametersDto, and keeps that DTO's JSON string in params. It copies identity,
 * target, data type and auth info from the request, and tags the record RABBITMQ with server
 * status "0" and service name SubscribeSendService. It then saves the record through
 * APISubscriberRepository and returns the saved entity.
 */
package com.ai.bss.terminalSubscribePush.service.impl;

import com.ai.bss.terminal.event.model.APISubscriber;
import com.ai.bss.terminal.event.repository.APISubscriberRepository;
import com.ai.bss.terminalSubscribePush.dto.APISubscribDto;
import com.ai.bss.terminalSubscribePush.dto.RabbitParametersDto;
import com.ai.bss.terminalSubscribePush.service.HandleSubscribe;

import java.util.LinkedHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class HandleRabbitMqSubscribe implements HandleSubscribe{
    private static final Logger log = LoggerFactory.getLogger(HandleRabbitMqSubscribe.class);
    @Autowired
    APISubscriberRepository apiSubscriberRepository;

    @Override
    public APISubscriber handleSubscribe(APISubscribDto subscriberDto, String apiName) {
        // the parameters carry the broker password, so only the id is logged
        log.debug("Rabbit handleSubscribe参数：subscriberId："+ subscriberDto.getSubscriberId()+"，apiName"+ apiName);
        // This requires a LinkedHashMap: another Map type throws ClassCastException, and a null
        // one fails on the first get.
        LinkedHashMap linkedHashMap = (LinkedHashMap) subscriberDto.getParameters();
        // 解析插件订阅参数
        RabbitParametersDto rabbitParametersDto = new RabbitParametersDto();
        rabbitParametersDto.setHost(String.valueOf(linkedHashMap.get("host")));
        // The port is converted to text and back, so both a number and a numeric string are
        // accepted: 5672 and "5672" both give 5672. A missing key turns into "null" and throws
        // NumberFormatException.
        rabbitParametersDto.setPort(Integer.valueOf(String.valueOf(linkedHashMap.get("port"))));
        rabbitParametersDto.setUser(String.valueOf(linkedHashMap.get("user")));
        rabbitParametersDto.setPassword(String.valueOf(linkedHashMap.get("password")));
        // Only an absent or null virtualHost falls back to "/". An empty string is kept as given.
        rabbitParametersDto.setVirtualHost(linkedHashMap.get("virtualHost")==null?"/":String.valueOf(linkedHashMap.get("virtualHost")));
        // The exchange name and routing key have no default, so leaving either out stores the text
        // "null".
        rabbitParametersDto.setExchangeName(String.valueOf(linkedHashMap.get("exchangeName")));
        rabbitParametersDto.setRoutingKey(String.valueOf(linkedHashMap.get("routingKey")));

        // 构建订阅者信息
        APISubscriber apiSubscriber = new APISubscriber();
        // Ids are optional. When one is present it must be numeric, or Long.parseLong throws
        // before save runs.
        if(!StringUtils.isEmpty(subscriberDto.getSubscriberId())){
            apiSubscriber.setSubscriberId(Long.parseLong(subscriberDto.getSubscriberId()));
        }
        apiSubscriber.setSubscribeTarget(subscriberDto.getSubscribeTarget());
        apiSubscriber.setTargetValue(subscriberDto.getTargetValue());
        apiSubscriber.setSubscriberName(subscriberDto.getCustomerId());
        apiSubscriber.setServiceName("SubscribeSendService");
        apiSubscriber.setApiName(apiName);
        apiSubscriber.setSubscriberDataType(subscriberDto.getSubscriberDataType());
        // All seven connection values, the password included, are kept together in this one JSON
        // string.
        apiSubscriber.setParams(rabbitParametersDto.toJSONString());
        apiSubscriber.setType("RABBITMQ");
        apiSubscriber.setServerStatus("0");
        apiSubscriber.setAuthInfo(subscriberDto.getAuthInfo());

        // 持久化订阅者
        apiSubscriber = apiSubscriberRepository.save(apiSubscriber);


        return apiSubscriber;
    }
}
