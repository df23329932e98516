/*
 * Pushes subscriber messages to external endpoints over HTTP POST, Kafka, RabbitMQ, RocketMQ and
 * MQTT, and looks up subscribers through the repository. Each push path reads a per-subscriber
 * consecutive-failure counter from Redis under "PushFailureTimes_" + subscriberId. It skips
 * sending once that counter reaches pushFailureTimes, resets the counter to 0 on success and
 * stores it plus one on failure. Kafka templates, RabbitMQ channels, RocketMQ producers and MQTT
 * clients are created on first use, cached in maps on this singleton service and reused by later
 * calls with the same key. clearPushFailureTimes removes the counters of every stored subscriber
 * so that blocked pushes can resume.
 */
package com.ai.bss.terminalSubscribePush.service.impl;

import com.ai.bss.infrastructure.kafka.KafkaProducerConfig;
import com.ai.bss.infrastructure.util.RedisCacheUtil;
import com.ai.bss.terminal.event.model.APISubscriber;
import com.ai.bss.terminal.event.repository.APISubscriberRepository;
import com.ai.bss.terminalSubscribePush.dto.KafkaParametersDto;
import com.ai.bss.terminalSubscribePush.service.SubscribeSendService;
import com.alibaba.fastjson.JSONObject;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

import javax.annotation.Resource;

import lombok.SneakyThrows;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.rocketmq.client.exception.MQClientException;
import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.apache.rocketmq.client.producer.SendCallback;
import org.apache.rocketmq.client.producer.SendResult;
import org.apache.rocketmq.common.message.Message;
import org.apache.rocketmq.remoting.exception.RemotingException;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.kafka.KafkaException;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.stereotype.Service;

@Service
public class SubscribeSendServiceImpl implements SubscribeSendService {

    private static final Logger log = LoggerFactory.getLogger(SubscribeSendServiceImpl.class);

    @Autowired
    APISubscriberRepository apiSubscriberRepository;
    /**
     * Holds the per-subscriber failure counters that every push path reads before sending and
     * writes afterwards.
     */
    @Resource
    private RedisCacheUtil redisCacheUtil;

    /**
     * Keyed by host:port:user:virtualHost, with no password. An entry is stored only after confirm
     * mode is enabled on the channel, so cached channels support waitForConfirms.
     */
    private final Map<String, Channel> rabbitChannelMap = new ConcurrentHashMap<>(16);
    /**
     * Keyed by name server address alone, so a later call with the same address reuses the first
     * producer whatever group name it passes.
     */
    private final Map<String, DefaultMQProducer> rocketProducerMap = new ConcurrentHashMap<>(16);
    /**
     * Keyed by clientId + ":" + topic; sendForMqtt replaces an entry whose client is no longer
     * connected.
     */
    private final Map<String, MqttClient> mqttClientMap = new ConcurrentHashMap<>(16);
    /**
     * Broker URI shared by every MQTT client this service creates, whatever the subscriber; the
     * placeholder supplies a default.
     */
    @Value("${mqtt.uri:tcp://203.0.113.1:6883}")
    private String mqttUri;
    /**
     * Threshold on consecutive failures. With 3, stored counts 0, 1 and 2 still send and 3 blocks.
     * The placeholder has no default.
     */
    @Value("${subscribe.send.failure.times}")
    private int pushFailureTimes;

    /**
     * The three subscribeSend methods have empty bodies, so calling them does nothing.
     */
    @Override
    public void subscribeSendTerminalInfo() {

    }

    @Override
    public void subscribeSendTerminalFault() {

    }

    @Override
    public void subscribeSendDeviceStatus() {

    }

    /**
     * Posts msg as a UTF-8 body with a fixed token header and returns the HTTP status code as a
     * string, or "" when the push is skipped or fails with an IOException.
     */
    @Override
    public String sendMsgToUrl(String subscriberId,String url, String msg) {
        // This StringEntity constructor labels the body text/plain with the given charset.
        HttpEntity httpEntity = new StringEntity(msg, "utf-8");

        // Values are milliseconds: 5 s to obtain a pooled connection, 50 s to connect and 5 s of
        // socket inactivity while reading.
        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectionRequestTimeout(5000)
                .setConnectTimeout(50000)
                .setSocketTimeout(5000)
                .build();
        HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader("token","1122");
        httpPost.setConfig(requestConfig);
        httpPost.setEntity(httpEntity);
        return httpSend(httpPost, subscriberId);
    }

    /**
     * 发送http/https请求
     */
    @Override
    public String sendMsgToUrlWithHead(String subscriberId,String url,String msg,JSONObject head){

        StringEntity httpEntity = new StringEntity(msg, "utf-8");

        // Overrides the entity's default text/plain type, so a header map without Content-Type
        // still sends JSON.
        httpEntity.setContentType(ContentType.APPLICATION_JSON.toString());
        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectionRequestTimeout(5000)
                .setConnectTimeout(50000)
                .setSocketTimeout(5000)
                .build();
        HttpPost httpPost = new HttpPost(url);
        // A null head adds no headers. Each value is cast to String, so a non-string value throws
        // ClassCastException before any request is made.
        if(head != null){
            head.forEach((k,v)->{
                httpPost.setHeader(k,(String)v);
            });
        }
        httpPost.setConfig(requestConfig);
        httpPost.setEntity(httpEntity);
        return httpSend(httpPost, subscriberId);
    }


    @Override
    public void clearPushFailureTimes() throws Exception{
        // Covers only subscribers stored now; counters of deleted subscribers are left alone.
        List<APISubscriber> apiSubscriberList = apiSubscriberRepository.findAll();
        if(apiSubscriberList != null){
            for (APISubscriber apiSubscriber:apiSubscriberList) {
                // The key format must match the one the push paths write, or their counters would
                // survive the clear.
                redisCacheUtil.cleanCacheByIterator("PushFailureTimes_" + apiSubscriber.getSubscriberId());
            }
        }
        log.info("清除推送失败次数缓存");
    }

    /**
     * Shared by both HTTP senders. It reads the counter, sends with a new client that
     * try-with-resources closes, and updates the counter. Example with threshold 3 and stored
     * count 2: the request is sent, and an IOException stores 3, so the next call skips and
     * returns "".
     */
    private String httpSend(HttpPost httpPost,String subscriberId){
        String status = "";
        int failureTimes = 0;
        try {
            // A null value means no failure is recorded. A Redis error is logged and leaves the
            // count at 0, which lets the push go ahead.
            if(redisCacheUtil.getValueByKey("PushFailureTimes_" + subscriberId) != null){
                // The cast unboxes, so the stored value must be an Integer.
                failureTimes = (int) redisCacheUtil.getValueByKey("PushFailureTimes_" + subscriberId);
            }
        } catch (Exception e) {
            log.error("获取缓存订阅推送失败次数出错", e);
        }

        HttpResponse httpResponse = null;
        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
            if(failureTimes < pushFailureTimes){
                // Any response counts as success, including 4xx and 5xx statuses, because only an
                // IOException is treated as a failure.
                httpResponse = client.execute(httpPost);
                log.error("It's successful httpResponse======= :"+httpResponse.getEntity());
                status = httpResponse.getStatusLine().getStatusCode()+"";
                // Resets the streak after any completed exchange, so only consecutive transport
                // failures accumulate.
                redisCacheUtil.setValueByKey("PushFailureTimes_" + subscriberId, 0);
            }else {
                log.error("连续推送失败次数超过"+ pushFailureTimes +"次，停止推送，清理缓存后可以恢复推送。");
            }
        } catch (IOException e) {
            try {
                redisCacheUtil.setValueByKey("PushFailureTimes_" + subscriberId, failureTimes + 1);
            }catch (Exception re){
                log.error("缓存订阅推送失败次数出错", re);
            }
            log.error("订阅序号(" + subscriberId + ")第"+failureTimes+"次 http请求出错!" ,e);
        }catch (Exception ep){
            log.error("缓存订阅推送失败次数出错", ep);
        }
        log.error("httpResponse======= :"+status);
        return status;
    }

    /**
     * Templates are built on first use for each server list string and are never removed.
     */
    private Map<String, KafkaTemplate> kafkaTemplateMap = new HashMap<>();
    @Override
    public Boolean sendForKafka(String subscriberId,String kafkaServers,String kafkaTopic,String content){
        KafkaTemplate kafkaTemplate = kafkaTemplateMap.get(kafkaServers);
        if(kafkaTemplate == null){
            KafkaProducerConfig kafkaProducerConfig = new KafkaProducerConfig(kafkaServers);
            kafkaTemplate = kafkaProducerConfig.kafkaTemplate();
            kafkaTemplateMap.put(kafkaServers,kafkaTemplate);
        }

        int failureTimes = 0;
        try {
            if(redisCacheUtil.getValueByKey("PushFailureTimes_" + subscriberId) != null){
                failureTimes = (int) redisCacheUtil.getValueByKey("PushFailureTimes_" + subscriberId);
            }
        } catch (Exception e) {
            log.error("获取缓存订阅推送失败次数出错", e);
        }

        try {
            if(failureTimes < pushFailureTimes){
                //同步调用，可获取返回值
                Object result = kafkaTemplate.send(kafkaTopic, content).get();
                kafkaTemplate.flush();
                log.info("It's successful send msg to Kafka:"+kafkaServers+"服务器地址以及topic:"+kafkaTopic+" 内容："+content+" 结果"+result);
                redisCacheUtil.setValueByKey("PushFailureTimes_" + subscriberId, 0);

            }else {
                log.error("连续推送失败次数超过"+ pushFailureTimes +"次，停止推送，清理缓存后可以恢复推送。");
            }
        }catch (InterruptedException | ExecutionException | KafkaException e){
            try {
                redisCacheUtil.setValueByKey("PushFailureTimes_" + subscriberId, failureTimes + 1);
            }catch (Exception re){
                log.error("缓存订阅推送失败次数出错", re);
            }
            log.error("订阅序号(" + subscriberId + ")第"+failureTimes+"次 KAFKA请求出错!" ,e);
            return false;
        }catch (Exception e){
            log.error(e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Returns true when the message is confirmed, when the broker nacks it (the counter is still
     * incremented) and when the push is skipped. Returns false only when an exception is thrown.
     */
    @Override
    public Boolean sendForRabbitMq(String subscriberId, String host, Integer port, String user, String password, String virtualHost, String exchangeName, String routingKey, String content) {
        // The password is not part of the key, so a later call with a different password reuses
        // the existing channel.
        String channelKey = host+":"+port+":"+user+":"+virtualHost;
        Channel channel = rabbitChannelMap.get(channelKey);
        // If the connection fails, the error is logged and channel stays null. The publish below
        // then throws, and the catch counts that as a failure.
        if(channel == null){
            try {
                ConnectionFactory connectionFactory = new ConnectionFactory();
                connectionFactory.setHost(host);
                connectionFactory.setPort(port);
                connectionFactory.setUsername(user);
                connectionFactory.setPassword(password);
                connectionFactory.setVirtualHost(virtualHost);
                // The connection stays open for the channel's lifetime and is referenced only
                // through the cached channel.
                Connection connection = connectionFactory.newConnection("myProducer");
                channel = connection.createChannel();
                // Puts the channel into publisher-confirm mode, which waitForConfirms below
                // requires.
                channel.confirmSelect();
                rabbitChannelMap.put(channelKey, channel);
            } catch (Exception e) {
                log.error("北向推送RabbitMQ连接错误",e);
            }
        }

        int failureTimes = 0;
        try {
            if(redisCacheUtil.getValueByKey("PushFailureTimes_" + subscriberId) != null){
                failureTimes = (int) redisCacheUtil.getValueByKey("PushFailureTimes_" + subscriberId);
            }
        } catch (Exception e) {
            log.error("获取缓存订阅推送失败次数出错", e);
        }

        try {
            if(failureTimes < pushFailureTimes) {
                // Publishes with no message properties, using the UTF-8 bytes of content as the
                // body.
                channel.basicPublish(exchangeName, routingKey, null, content.getBytes(StandardCharsets.UTF_8));
                //同步调用，可获取返回值
                if (channel.waitForConfirms()) {
                    log.error("It's successful send msg to RabbitMQ:" + host + ":" + port
                            + "exchange:" + exchangeName +
                            "routingKey:" + routingKey + " 内容：" + content);
                    redisCacheUtil.setValueByKey("PushFailureTimes_" + subscriberId, 0);
                } else {
                    try {
                        redisCacheUtil.setValueByKey("PushFailureTimes_" + subscriberId, failureTimes + 1);
                    } catch (Exception re) {
                        log.error("缓存订阅推送失败次数出错", re);
                    }
                }
            }else {
                log.error("连续推送失败次数超过"+ pushFailureTimes +"次，停止推送，清理缓存后可以恢复推送。");
            }
        }catch (Exception e){
            try {
                redisCacheUtil.setValueByKey("PushFailureTimes_" + subscriberId, failureTimes + 1);
            }catch (Exception re){
                log.error("缓存订阅推送失败次数出错",re);
            }
            log.error("订阅序号(" + subscriberId+ ")第"+failureTimes+"次 RabbitMQ请求出错!",e);
            return false;
        }
        return true;
    }

    /**
     * The send itself is asynchronous, so true means the message was handed to the producer and
     * the real outcome arrives in sendRocket's callback. False means the hand-off threw.
     */
    @Override
    public Boolean sendForRocketMq(String subscriberId, String nameServerAddress, String groupName, String topic, String tag, String content) {
        DefaultMQProducer defaultMqProducer = rocketProducerMap.get(nameServerAddress);
        if(defaultMqProducer == null){
            defaultMqProducer = new DefaultMQProducer(groupName);
            defaultMqProducer.setNamesrvAddr(nameServerAddress);
            try {
                // If start fails, the producer is not cached but is still passed on. Its send then
                // throws, which counts as a failure here, and the next call builds a new producer.
                defaultMqProducer.start();
                rocketProducerMap.put(nameServerAddress, defaultMqProducer);
            } catch (MQClientException e) {
                log.error("RocketMQ生产者开始错误",e);
            }
        }
        int failureTimes = 0;
        try {
            try {
                if(redisCacheUtil.getValueByKey("PushFailureTimes_" + subscriberId) != null){
                    failureTimes = (int) redisCacheUtil.getValueByKey("PushFailureTimes_" + subscriberId);
                }
            } catch (Exception e) {
                log.error("获取缓存订阅推送失败次数出错", e);
            }

            // The count read here is passed in, so retries inside sendRocket count from it without
            // rereading Redis.
            sendRocket(subscriberId, nameServerAddress, groupName, topic, tag, content, defaultMqProducer, failureTimes);
        } catch (Exception e){
            try {
                redisCacheUtil.setValueByKey("PushFailureTimes_" + subscriberId, failureTimes + 1);
            }catch (Exception re){
                log.error("缓存订阅推送失败次数出错", re);
            }
            log.error("订阅序号(" + subscriberId + ")第"+failureTimes+"次 RocketMQ请求出错!",e);
            return false;
        }
        return true;
    }

    /**
     * Returns true whenever sendMqtt does not throw, including when the push is skipped. Delivery
     * success or failure is reported later through the token callback.
     */
    @Override
    public Boolean sendForMqtt(String subscriberId, String clientId, String userName, String password, String topic, String content) {
        MqttClient mqttClient = mqttClientMap.get(clientId+":"+topic);
        try {
            // A cached client that has lost its connection is replaced by a new one rather than
            // reconnected.
            if(mqttClient == null || !mqttClient.isConnected()){
                mqttClient = new MqttClient(mqttUri,clientId, new MemoryPersistence());
                MqttConnectOptions options = new MqttConnectOptions();
                // 保留会话
                options.setCleanSession(false);
                options.setUserName(userName);
                options.setPassword(password.toCharArray());
                // 设置超时时间，单位秒
                options.setConnectionTimeout(10);
                // 设置会话心跳时间，单位为秒
                options.setKeepAliveInterval(30);
                mqttClient.connect(options);
                mqttClientMap.put(clientId+":"+topic, mqttClient);
            }
        } catch (MqttException e) {
            log.error("创建Mqtt客户端失败",e);
        }
        try {
            sendMqtt(subscriberId, topic, content, mqttClient);
            return true;
        }catch (Exception e){
            log.error("发送Mqtt消息错误",e);
            return false;
        }
    }

    /**
     * Checks the Redis counter, publishes once and lets the token callback update the counter,
     * retrying on failure. Each retry rereads the counter, so the chain ends at the threshold.
     * Example with threshold 3 and stored count 0: three failed deliveries store 1, 2 and 3, and
     * the fourth call returns early.
     */
    private void sendMqtt(String subscriberId,String topic,String content, MqttClient mqttClient) throws MqttException {
        Integer failureTimes = 0;
        try {
            if(redisCacheUtil.getValueByKey("PushFailureTimes_" + subscriberId) != null){
                // Boxed cast, so the stored value must be an Integer; the threshold comparison
                // below unboxes it.
                failureTimes = (Integer) redisCacheUtil.getValueByKey("PushFailureTimes_" + subscriberId);
            }
        } catch (Exception e) {
            log.error("获取缓存订阅推送失败次数出错", e);
        }
        if(failureTimes >= pushFailureTimes){
            log.error("连续推送失败次数超过"+ pushFailureTimes +"次，停止推送，清理缓存后可以恢复推送。");
            return;
        }

        try {
            // Checked only when the JVM runs with assertions enabled; otherwise a null client
            // fails at getTopic.
            assert mqttClient != null;
            MqttTopic mqttTopic = mqttClient.getTopic(topic);

            MqttMessage mqttMessage = new MqttMessage();
            // QoS 2 uses the broker's four-step exactly-once handshake before the token completes.
            mqttMessage.setQos(2);
            mqttMessage.setRetained(false);
            mqttMessage.setPayload(content.getBytes(StandardCharsets.UTF_8));

            MqttDeliveryToken token;
            token = mqttTopic.publish(mqttMessage);
            // Copies the count into an effectively final variable so the anonymous listener can
            // capture it.
            Integer finalPushFailureTimes = failureTimes;
            token.setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    try {
                        redisCacheUtil.setValueByKey("PushFailureTimes_" + subscriberId, 0);
                    } catch (Exception e) {
                        log.error("缓存订阅推送失败次数出错", e);
                    }
                    log.info("发送Mqtt消息在第{}次成功", finalPushFailureTimes);
                }
                // Lets the MqttException from the retry escape onFailure, whose interface
                // signature declares none.
                @SneakyThrows
                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    try {
                        redisCacheUtil.setValueByKey("PushFailureTimes_" + subscriberId, finalPushFailureTimes + 1);
                    } catch (Exception e) {
                        log.error("缓存订阅推送失败次数出错", e);
                    }
                    log.error("发送mqtt消息错误第{}次错误", finalPushFailureTimes);
                    // Retries with the same client; the counter written above decides whether this
                    // retry publishes or stops.
                    sendMqtt( subscriberId, topic, content, mqttClient);
                }
            });
        } catch (Exception e) {
            log.error("发送消息错误",e);
            throw e;
        }
    }

    /**
     * Sends asynchronously. On an exception the callback stores failureTimes + 1 and calls itself
     * with that value. Example with threshold 3 starting at 1: failures store 2 and then 3, and
     * the call with 3 logs the stop message without sending.
     */
    private void sendRocket(String subscriberId, String nameServerAddress, String groupName,
                            String topic, String tag, String content,
                            DefaultMQProducer defaultMQProducer, Integer failureTimes) throws MQClientException, RemotingException, InterruptedException {
        if(failureTimes < pushFailureTimes) {
            Message message = new Message(topic, tag, content.getBytes(StandardCharsets.UTF_8));
            defaultMQProducer.send(message, new SendCallback() {
                @Override
                public void onSuccess(SendResult sendResult) {
                    log.warn("推送Rocket第" + pushFailureTimes + "次成功");
                    log.error("It's successful send msg to RocketMQ:" + nameServerAddress
                            + "groupName:" + groupName +
                            "topic:" + topic +
                            "tag:" + tag + " 内容：" + content);
                    // Resets the streak, so a success partway through a retry chain lets later
                    // pushes proceed.
                    redisCacheUtil.setValueByKey("PushFailureTimes_" + subscriberId, 0);
                }

                @Override
                public void onException(Throwable e) {
                    try {
                        log.warn("推送Rocket第" + pushFailureTimes + "次失败");
                        redisCacheUtil.setValueByKey("PushFailureTimes_" + subscriberId, failureTimes + 1);
                        // 以递增后的失败次数重试，达到上限后停止
                        sendRocket(subscriberId, nameServerAddress, groupName, topic, tag, content, defaultMQProducer, failureTimes + 1);
                    } catch (Exception re) {
                        log.error("缓存订阅推送失败次数出错", re);
                    }
                }
            });
        }else {
            log.error("连续推送失败次数超过"+ pushFailureTimes +"次，停止推送，清理缓存后可以恢复推送。");
        }
    }

    @Override
    public APISubscriber findByParamsAndApiNameAndUrl(String targetValue, String apiName, String url, String subscriberDataType) {
        // Lookup by exact target value, API name, URL and data type; the result may be null when
        // nothing matches.
        return apiSubscriberRepository.findByTargetValueAndApiNameAndUrlAndSubscriberDataType(targetValue, apiName, url, subscriberDataType);
    }

    @Override
    public ArrayList<APISubscriber> findByParamsAndApiName(String deviceId, String apiName) {
        // Uses deviceId as the resource id in the query.
        return apiSubscriberRepository.findByResourceIdAndApiName(deviceId,apiName);
    }

    @Override
    public Long findSubscriberAlarmByIds(String specId, String deviceId) {
        // Subscribers matched by device id come first and those matched by spec id follow, so a
        // device-level match takes precedence.
        ArrayList<APISubscriber> apiSubscriberList = apiSubscriberRepository.findByTargetValue(deviceId);
        apiSubscriberList.addAll(apiSubscriberRepository.findByTargetValue(specId));
        ArrayList<APISubscriber> targetSubscribers = new ArrayList<>();
        for (APISubscriber apiSubscriber: apiSubscriberList) {
            // Keeps only subscribers whose data type equals the string "4".
            if("4".equals(apiSubscriber.getSubscriberDataType())){
                targetSubscribers.add(apiSubscriber);
            }
        }
        // Returns null rather than a number when neither id has a matching subscriber.
        if(targetSubscribers.size()==0){
            return null;
        }
        return targetSubscribers.get(0).getSubscriberId();
    }

    @Override
    public APISubscriber findByParamsAndApiNameAndKafkaServersAndKafkaTopic(String deviceId, String apiName, String kafkaServers, String kafkaTopic, String subscriberDataType) {
        KafkaParametersDto kafkaParametersDto = new KafkaParametersDto();
        kafkaParametersDto.setKafkaServers(kafkaServers);
        kafkaParametersDto.setKafkaTopic(kafkaTopic);
        // Serializes the server and topic into a JSON string that the repository query matches
        // against the stored params value.
        String params = kafkaParametersDto.toJSONString();
        return apiSubscriberRepository.findByTargetValueAndApiNameAndParamsAndSubscriberDataType(deviceId, apiName, params, subscriberDataType);
    }
}
