/*
 * Turns an HTTP subscription request into a stored APISubscriber. handleSubscribe reads the
 * callback address from the request's parameter map under the key subscribeUrl. It copies the
 * subscriber id, target, target value, customer id, data type and auth info from the request, and
 * marks the record as type HTTP with server status "0" and service name SubscribeSendService. It
 * then saves the record through APISubscriberRepository and returns what save gives back. Unlike
 * the queue handlers, it keeps the address in the url field instead of packing its parameters into
 * params.
 */
package com.ai.bss.terminalSubscribePush.service.impl;

import com.ai.bss.terminal.event.model.APISubscriber;
import com.ai.bss.terminal.event.repository.APISubscriberRepository;
import com.ai.bss.terminalSubscribePush.dto.APISubscribDto;
import com.ai.bss.terminalSubscribePush.dto.HttpParametersDto;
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
public class HandleHttpSubscribe implements HandleSubscribe{
    private static final Logger log = LoggerFactory.getLogger(HandleHttpSubscribe.class);
    @Autowired
    SubscribeSendService subscribeSendService;
    @Autowired
    APISubscriberRepository apiSubscriberRepository;
    @Override
    public APISubscriber handleSubscribe(APISubscribDto subscriberDto, String apiName) {
        // getParameters() must hold a LinkedHashMap: any other Map type throws ClassCastException
        // here, and a null map fails on the first get below.
        LinkedHashMap linkedHashMap = (LinkedHashMap) subscriberDto.getParameters();
        log.debug("Http handleSubscribe参数：subscriberDto："+ JSON.toJSONString(subscriberDto)+"，apiName"+ apiName);
        // 解析插件订阅参数
        HttpParametersDto httpParametersDto = new HttpParametersDto();
        // A missing subscribeUrl key is stored as the text "null", since String.valueOf of a null
        // Object returns that string.
        httpParametersDto.setSubscribeUrl(String.valueOf(linkedHashMap.get("subscribeUrl")));

        // 构建订阅者信息
        APISubscriber apiSubscriber = new APISubscriber();

        // Only a non-empty id is parsed. A non-numeric one such as "12a" throws
        // NumberFormatException, and with no id the entity is saved without one.
        if(!StringUtils.isEmpty(subscriberDto.getSubscriberId())){
            apiSubscriber.setSubscriberId(Long.parseLong(subscriberDto.getSubscriberId()));
        }

        apiSubscriber.setTargetValue(subscriberDto.getTargetValue());
        apiSubscriber.setSubscribeTarget(subscriberDto.getSubscribeTarget());
        apiSubscriber.setSubscriberName(subscriberDto.getCustomerId());

        apiSubscriber.setUrl(httpParametersDto.getSubscribeUrl());
        apiSubscriber.setServiceName("SubscribeSendService");
        apiSubscriber.setApiName(apiName);
        apiSubscriber.setType("HTTP");
        apiSubscriber.setServerStatus("0");
        apiSubscriber.setSubscriberDataType(subscriberDto.getSubscriberDataType());
        apiSubscriber.setAuthInfo(subscriberDto.getAuthInfo());


        // 持久化订阅者
        apiSubscriber = apiSubscriberRepository.save(apiSubscriber);


        return apiSubscriber;
    }
}
