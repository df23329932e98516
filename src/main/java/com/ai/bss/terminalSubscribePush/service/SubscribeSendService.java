package com.ai.bss.terminalSubscribePush.service;

import com.ai.bss.terminal.event.model.APISubscriber;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public interface SubscribeSendService {

    void subscribeSendTerminalInfo();

    void subscribeSendTerminalFault();

    void subscribeSendDeviceStatus();

    String sendMsgToUrl(String url, String body, String contentType);

    String sendMsgToUrlWithHead(String url, String body, String contentType, JSONObject httpHeaders);

    void clearPushFailureTimes() throws Exception;

    Boolean sendForKafka(String kafkaServer, String kafkaTopic, String push, String messageTopic);

    Boolean sendForRabbitMq(String host, String userName, Integer port, String password, String exchange, String routingKey, String fixedExchange, String fixedRoutingKey, String push);

    Boolean sendForRocketMq(String nameServer, String producerGroup, String producerId, String consumerGroup, String consumerId, String msg);

    Boolean sendForMqtt(String brokerUrl, String userName, String password, String clientId, String mqttTopic, String push);

    APISubscriber findByParamsAndApiNameAndUrl(String eventSpecId, String deviceId, String apiName, String url);

    APISubscriber findByParamsAndApiNameAndKafkaServersAndKafkaTopic(String eventSpecId, String deviceId, String apiName, String kafkaServers, String kafkaTopic);

    ArrayList<APISubscriber> findByParamsAndApiName(String deviceId, String apiName);

    Long findSubscriberAlarmByIds(String subscriberId, String alarmId);
}
