/*
 * Declares the contract for pushing subscription messages: three parameterless triggers for
 * terminal info, faults and device status, senders over HTTP and several message brokers, a reset
 * of push-failure counts, and subscriber and alarm lookups.
 */
package com.ai.bss.terminalSubscribePush.service;

import com.ai.bss.terminal.event.model.APISubscriber;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public interface SubscribeSendService {

    void subscribeSendTerminalInfo();

    void subscribeSendTerminalFault();

    void subscribeSendDeviceStatus();

    String sendMsgToUrl(String subscriberId, String url, String msg);

    /**
     * Same as the plain URL sender, but also takes a JSON object of header values.
     */
    String sendMsgToUrlWithHead(String subscriberId, String url, String msg, JSONObject head);

    void clearPushFailureTimes() throws Exception;

    /**
     * Every broker sender takes the subscriber id first, then connection settings and content, and
     * returns a Boolean result.
     */
    Boolean sendForKafka(String subscriberId, String kafkaServers, String kafkaTopic, String content);

    Boolean sendForRabbitMq(String subscriberId, String host, Integer port, String user, String password, String virtualHost, String exchangeName, String routingKey, String content);

    Boolean sendForRocketMq(String subscriberId, String nameServerAddress, String groupName, String topic, String tag, String content);

    Boolean sendForMqtt(String subscriberId, String clientId, String userName, String password, String topic, String content);

    /**
     * Matching with a destination yields one subscriber; matching on device id and API name alone
     * yields a list.
     */
    APISubscriber findByParamsAndApiNameAndUrl(String targetValue, String apiName, String url, String subscriberDataType);

    APISubscriber findByParamsAndApiNameAndKafkaServersAndKafkaTopic(String deviceId, String apiName, String kafkaServers, String kafkaTopic, String subscriberDataType);

    ArrayList<APISubscriber> findByParamsAndApiName(String deviceId, String apiName);

    Long findSubscriberAlarmByIds(String specId, String deviceId);
}
