/*
 * Consumes messages from a Kafka topic and forwards each one to the parties subscribed to it. Each
 * message is classified as a business alarm, a raw event or a parsed data point by which JSON keys
 * it carries. Its message spec is resolved, and the upstream spec is used in its place when one
 * exists. That spec's topic then selects subscribers registered against the device, the product or
 * the asset model. Each matching subscriber gets the payload kind that fits its data type, sent
 * through SubscribeSendService over the channel named by its type. A separate lookup resolves a
 * message spec id from a device id and a topic.
 */
package com.ai.bss.terminalSubscribePush.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.constant.ExceptionMsgConsts;
import com.ai.bss.infrastructure.util.CommonUtils;
import com.ai.bss.resource.spec.service.MessageParsingService;
import com.ai.bss.terminal.event.model.APISubscriber;
import com.ai.bss.terminal.event.model.TerminalBssAlarm;
import com.ai.bss.terminal.event.model.TerminalDataPoint;
import com.ai.bss.terminal.event.model.TerminalEvent;
import com.ai.bss.terminal.event.repository.APISubscriberRepository;
import com.ai.bss.terminal.event.service.TerminalEventParseESService;
import com.ai.bss.terminal.event.service.TerminalEventService;
import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;
import com.ai.bss.terminal.message.spec.service.TerminalMessageSpecService;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.service.TerminalService;
import com.ai.bss.terminalSubscribePush.dto.KafkaParametersDto;
import com.ai.bss.terminalSubscribePush.dto.MqttParametersDto;
import com.ai.bss.terminalSubscribePush.dto.RabbitParametersDto;
import com.ai.bss.terminalSubscribePush.dto.RocketParametersDto;
import com.ai.bss.terminalSubscribePush.service.SubscribeSendService;
import com.ai.bss.terminalSubscribePush.service.TerminalSubscribePushService;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * Spring bean with field-injected collaborators and no mutable state of its own, so every listener
 * call works only on local variables.
 */
@Service
@Configuration
public class TerminalSubscribePushServiceImpl implements TerminalSubscribePushService {

    private static final Logger log = LoggerFactory.getLogger(TerminalSubscribePushServiceImpl.class);

    @Autowired
    SubscribeSendService subscribeSendService;

    @Autowired
    TerminalEventService terminalEventService;

    @Autowired
    TerminalService terminalService;

    @Autowired
    TerminalMessageSpecService terminalMessageSpecService;

    @Autowired
    MessageParsingService messageParsingService;

    @Autowired
    TerminalEventParseESService terminalEventParseESService;

    /**
     * Subscriptions are queried by one target value at a time, so findByParams is called once per
     * id: device, product and, optionally, asset model.
     */
    @Autowired
    APISubscriberRepository apiSubscriberRepository;

    /**
     * Validates the ids, gathers subscribers for each id and keeps only those whose api name
     * matches the event type, with special matching for online/offline subscriptions.
     */
    @Override
    public ArrayList<APISubscriber> getAPISubscribers(String deviceId, String resourceSpecId, String assetModelId,
            String apiName) {

        // Device, product and event type are required; the asset model id is optional and only
        // widens the search.
        if (deviceId == null || StringUtils.isEmpty(deviceId)) {
            throw new BaseException(ExceptionMsgConsts.paramNotNull("设备ID"));
        }
        if (resourceSpecId == null || StringUtils.isEmpty(resourceSpecId)) {
            throw new BaseException(ExceptionMsgConsts.paramNotNull("产品ID"));
        }
        // The product id must also pass CommonUtils.isInteger, so a value such as "12a" is
        // rejected as illegal rather than as missing.
        if (!CommonUtils.isInteger(resourceSpecId)) {
            throw new BaseException(ExceptionMsgConsts.illegalParam("产品ID"));
        }
        if (apiName == null || StringUtils.isEmpty(apiName)) {
            throw new BaseException(ExceptionMsgConsts.paramNotNull("事件类型"));

        }
        // The repository result must be a mutable list, because the product and asset model
        // results are appended to it with addAll; lists are concatenated as they are, without
        // removing duplicates.
        ArrayList<APISubscriber> apiSubscriberList = findByParams(deviceId);
        apiSubscriberList.addAll(findByParams(resourceSpecId));
        if (!StringUtils.isEmpty(assetModelId)) {
            apiSubscriberList.addAll(findByParams(assetModelId));
        }
        ArrayList<APISubscriber> targetSubscribers = new ArrayList<>();
        for (APISubscriber apiSubscriber : apiSubscriberList) {
            // Because && binds tighter than ||, a subscriber matches on an exact api name or,
            // failing that, when it is registered for "online-offline" and the event type is a
            // case-insensitive substring of it; e.g. apiName "online" gives
            // "ONLINE-OFFLINE".contains("ONLINE") = true.
            if (apiName.equals(apiSubscriber.getApiName())
                    || "online-offline".toUpperCase().contains(apiName.toUpperCase()) && "online-offline".equals(apiSubscriber.getApiName())) {
                targetSubscribers.add(apiSubscriber);
            }

        }

        return targetSubscribers;
    }

    /**
     * Kafka listener on the topic set by the kafka.consumer.topic property; an exception thrown
     * here propagates to the listener container.
     */
    @Override
    @KafkaListener(topics = "${kafka.consumer.topic}")
    public void handleMessage(String content) {
        log.debug("content:{}", content);

        JSONObject jsonObject = JSONObject.parseObject(content);
        log.debug("jsonContent:{}", jsonObject);
        TerminalEvent terminalEvent = null;
        TerminalDataPoint terminalDataPoint = null;
        TerminalBssAlarm terminalBssAlarm = null;
        String eventSpecId = null;
        String resourceSpecId = null;
        String resourceId = "";
        String assetModelId = "";
        String subscriberDataType = "";

        // Key checks run in order, so a message with warnId is an alarm even if it also has
        // dataPointId; exactly one of the three payload objects ends up non-null, and it decides
        // which subscribers can receive data.
        if (jsonObject.get("warnId")!=null){ //业务侧报警
            terminalBssAlarm = jsonObject.toJavaObject(TerminalBssAlarm.class);
            eventSpecId = terminalBssAlarm.getEventSpecId();
            resourceSpecId = terminalBssAlarm.getResourceSpecId();
            resourceId = terminalBssAlarm.getResourceId();
            assetModelId = terminalBssAlarm.getAssetModelId();
            subscriberDataType =terminalBssAlarm.getSubscriberDataType();
        }else  if (jsonObject.get("dataPointId")== null) {//原始数据和event数据
            terminalEvent = jsonObject.toJavaObject(TerminalEvent.class);
            eventSpecId = terminalEvent.getEventSpecId();
            resourceSpecId = terminalEvent.getResourceSpecId();
            resourceId = terminalEvent.getResourceId();
            assetModelId = terminalEvent.getAssetModelId();
            subscriberDataType =terminalEvent.getSubscriberDataType();
        } else {
            // 解析之后数据
            terminalDataPoint = jsonObject.toJavaObject(TerminalDataPoint.class);
            eventSpecId = terminalDataPoint.getEventSpecId();
            resourceSpecId = terminalDataPoint.getResourceSpecId();
            resourceId = terminalDataPoint.getResourceId();
            assetModelId = terminalDataPoint.getAssetModelId();
            subscriberDataType =terminalDataPoint.getSubscriberDataType();
        }

        // Long.parseLong throws NumberFormatException when eventSpecId or resourceSpecId is null
        // or non-numeric, so such a message fails here before any subscriber lookup.
        TerminalMessageSpec terminalMessageSpec = terminalMessageSpecService
                .findBySpecIdAndResourceSpecId(Long.parseLong(eventSpecId), Long.parseLong(resourceSpecId));
        log.debug("terminalMessageSpec:{}", JSON.toJSONString(terminalMessageSpec));

        // An unknown spec is only logged, and the message is dropped without an exception.
        if (terminalMessageSpec == null) {
            log.error("消息内容错误，未找到 TerminalMessageSpec");
            return;
        }
        // 还需要获取到 上行的 eventSpecId
        TerminalMessageSpec terminalMessageSpecUp = terminalMessageSpecService
                .findBySpecId(terminalMessageSpec.getUpSpecId());
        log.debug("terminalMessageSpecUp:{}", JSON.toJSONString(terminalMessageSpecUp));
        // 取代终端事件
        if (terminalMessageSpecUp != null) {
            terminalMessageSpec = terminalMessageSpecUp;
        }
        // 根据 设备、产品、apiname 找订阅者 , targetId 为 deviceId 产品Id ，assertModelId
        ArrayList<APISubscriber> apiSubscriberList = getAPISubscribers(resourceId + "", resourceSpecId + "",
                assetModelId, terminalMessageSpec.getMessageTopic());

        log.debug("apiSubscriberList:{}", JSON.toJSONString(apiSubscriberList));
        if (apiSubscriberList != null && apiSubscriberList.size() != 0) {
            // Data type "1" receives only raw events, "2" only parsed data points and "4" only
            // business alarms; when the subscriber's type does not match the kind of this message,
            // nothing is sent to it.
            for (APISubscriber apiSubscriber : apiSubscriberList) {
                Boolean result = false;
                if (apiSubscriber.getSubscriberDataType().equals("1")) {
                    // 推送 原始数据
                    if (terminalEvent != null) {
                        result = handleMessageForEverySub(apiSubscriber, JSONObject.toJSONString(terminalEvent));
                        log.debug("推送原始数据：" + JSONObject.toJSONString(terminalEvent));
                    }
                } else if (apiSubscriber.getSubscriberDataType().equals("2")) {
                    // 推送解析后数据
                    if (terminalDataPoint != null) {
                        result = handleMessageForEverySub(apiSubscriber, JSONObject.toJSONString(terminalDataPoint));
                        log.debug("推送解析后数据：" + JSONObject.toJSONString(terminalDataPoint));
                    }
                } else if (apiSubscriber.getSubscriberDataType().equals("4")) {
                    // 推送业务告警数据
                    if (terminalBssAlarm != null) {
                        result = handleMessageForEverySub(apiSubscriber, JSONObject.toJSONString(terminalBssAlarm));
                        log.debug("推送业务告警数据：" + JSONObject.toJSONString(terminalBssAlarm));
                    }
                }
                if (Boolean.TRUE.equals(result)) {
                }

            }
        } else {
            // Finding no subscriber for the message is reported as an error and thrown out of the
            // listener, whereas a missing spec above is only logged.
            throw new BaseException(ExceptionMsgConsts.paramNotExist("订阅服务"));
        }

    }

    private ArrayList<APISubscriber> findByParams(String targetValue) {
        return apiSubscriberRepository.findByTargetValue(targetValue);
    }

    /**
     * Dispatches on the subscriber's type, case-insensitively, to the matching transport; an
     * unrecognised type sends nothing and returns null, which Boolean.TRUE.equals in handleMessage
     * treats as not sent.
     */
    private Boolean handleMessageForEverySub(APISubscriber apiSubscriber, String msgJsonString) {

        String pushWay = apiSubscriber.getType();// 推送方式

        Boolean result = null;

        switch (pushWay.toUpperCase()) {
        case "HTTP":
            // 发送http推送
            JSONObject headObject = JSONObject.parseObject(apiSubscriber.getAuthInfo());
            result = sendForHttp(apiSubscriber.getSubscriberId() + "", apiSubscriber.getUrl(), msgJsonString,
                    headObject);
            break;
        case "KAFKA":
            String params = apiSubscriber.getParams();
            // For the broker-based types, the subscriber's params column holds JSON that is mapped
            // onto the DTO for that transport to supply its connection settings.
            JSONObject jsonObject = JSONObject.parseObject(params);
            KafkaParametersDto kafkaParametersDto = jsonObject.toJavaObject(KafkaParametersDto.class);
            result = sendForKafka(apiSubscriber.getSubscriberId() + "", kafkaParametersDto.getKafkaServers(),
                    kafkaParametersDto.getKafkaTopic(), msgJsonString);
            break;
        case "RABBITMQ":
            String rabbitParams = apiSubscriber.getParams();
            RabbitParametersDto rabbitParametersDto = JSONObject.parseObject(rabbitParams, RabbitParametersDto.class);
            result = sendForRabbit(apiSubscriber, msgJsonString, rabbitParametersDto);
            break;
        case "ROCKETMQ":
            String rocketParams = apiSubscriber.getParams();
            RocketParametersDto rocketParametersDto = JSONObject.parseObject(rocketParams, RocketParametersDto.class);
            result = subscribeSendService.sendForRocketMq(String.valueOf(apiSubscriber.getSubscriberId()),
                    rocketParametersDto.getNameServerAddress(), rocketParametersDto.getGroupName(),
                    rocketParametersDto.getTopic(), rocketParametersDto.getTag(), msgJsonString);
            break;
        case "MQTT":
            String mqttParams = apiSubscriber.getParams();
            MqttParametersDto mqttParametersDto = JSONObject.parseObject(mqttParams, MqttParametersDto.class);
            result = subscribeSendService.sendForMqtt(String.valueOf(apiSubscriber.getSubscriberId()),
                    mqttParametersDto.getClientId(), mqttParametersDto.getUserName(), mqttParametersDto.getPassword(),
                    mqttParametersDto.getTopic(), msgJsonString);
            break;
        default:
            break;
        }
        return result;
    }

    /**
     * Unpacks the RabbitMQ settings into individual arguments, and uses the subscriber id as text
     * so the send service can identify the subscriber.
     */
    private Boolean sendForRabbit(APISubscriber apiSubscriber, String msgJsonString,
            RabbitParametersDto rabbitParametersDto) {
        return subscribeSendService.sendForRabbitMq(String.valueOf(apiSubscriber.getSubscriberId()),
                rabbitParametersDto.getHost(), rabbitParametersDto.getPort(), rabbitParametersDto.getUser(),
                rabbitParametersDto.getPassword(), rabbitParametersDto.getVirtualHost(),
                rabbitParametersDto.getExchangeName(), rabbitParametersDto.getRoutingKey(), msgJsonString);
    }

    private Boolean sendForKafka(String subscriberId, String kafkaServers, String kafkaTopic, String content) {
        return subscribeSendService.sendForKafka(subscriberId, kafkaServers, kafkaTopic, content);
    }

    /**
     * Success means the send service returned exactly the string "200"; null or any other status
     * string yields false.
     */
    Boolean sendForHttp(String subscriberId, String url, String content, JSONObject head) {
        log.info("订阅推送地址：" + url);
        String resultStr = subscribeSendService.sendMsgToUrlWithHead(subscriberId, url, content, head);
        if (resultStr != null && resultStr.equals("200")) {
            return true;
        }
        return false;
    }

    /**
     * Resolves a device to its terminal and uses the terminal's spec id and the topic to find a
     * message spec; error code 10013 marks a missing parameter, 21101 an unknown device and 20204
     * an unknown event.
     */
    @Override
    public Long findEventspecIdByDeviceIdAndTopic(String deviceId, String messageTopic) {
        // Only null is rejected for the device id, whereas the topic is also rejected when it is
        // blank after trimming.
        if (deviceId == null) {
            throw new BaseException("10013",
                    ExceptionMsgConsts.paramNotNull("设备ID"));
        }
        if (messageTopic == null || messageTopic.trim().isEmpty()) {
            throw new BaseException("10013",
                    ExceptionMsgConsts.paramNotNull("事件TOPIC"));
        }
        Terminal terminal = terminalService.findTerminalByResoureId(deviceId);
        if (terminal == null) {
            throw new BaseException("21101", ExceptionMsgConsts.paramNotExist("设备"));
        } else {
            TerminalMessageSpec terminalMessageSpec = terminalMessageSpecService.findByMessageTopicAndResoureSpecId(
                    messageTopic, terminal.getSpecId());
            if (terminalMessageSpec == null) {
                throw new BaseException("20204",
                        ExceptionMsgConsts.paramNotExist("事件"));
            }
            return terminalMessageSpec.getSpecId();
        }
    }
}
