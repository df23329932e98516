/*
 * Exposes HTTP endpoints under /kafka. One endpoint sends a single message to a Kafka cluster and
 * topic named in the request, building a fresh producer for each call. The other endpoints
 * delegate to TerminalSubscribePushService: the two page queries parse optional start and end
 * times first and turn any exception into an error result, while the subscriber lookup passes its
 * parameters straight through. Requests share nothing but the injected beans.
 */
package com.ai.bss.terminalSubscribePush.controller;

import com.ai.abc.util.datatype.TimestampUtils;
import com.ai.bss.infrastructure.kafka.KafkaProducerConfig;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.terminalSubscribePush.service.SubscribeSendService;
import com.ai.bss.terminalSubscribePush.service.TerminalSubscribePushService;

import java.sql.Timestamp;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@Configuration
@RequestMapping("/kafka")
public class KafkaProducerController {
    private static final Logger log = LoggerFactory.getLogger(KafkaProducerController.class);
    protected final Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private KafkaTemplate kafkaTemplate;

    @Autowired
    TerminalSubscribePushService terminalSubscribePushService;

    /**
     * Falls back to the literal text Empty when kafka.consumer.topic is not set.
     */
    @Value("${kafka.consumer.topic:Empty}")
    private String topic;

    @Autowired
    SubscribeSendService subscribeSendService;

    @ResponseBody
    @RequestMapping(value = "/send", method = RequestMethod.GET)
    public ResponseResult sendKafka(@RequestBody Map<String, String> sendJson) {
        String kafkaServers = sendJson.get("kafkaServers");
        String topic = sendJson.get("topic");
        String msg = sendJson.get("msg");
        // a producer bound to the servers given in the request, not the configured one
        KafkaProducerConfig kafkaProducerConfig = new KafkaProducerConfig(kafkaServers);
        KafkaTemplate kafkaTemplate = kafkaProducerConfig.kafkaTemplate();
        try {
            // get() waits on the send future, so the request thread blocks until the broker
            // answers, and a broker failure surfaces here as an exception caught below.
            Object result = kafkaTemplate.send(topic, msg).get();
            kafkaTemplate.flush();
            log.info("It's successful send msg to Kafka:" + kafkaServers + "服务器地址以及topic:" + topic + " 内容：" + msg + " 结果" + result);
        } catch (InterruptedException e) {
            return ResponseResult.error("推送失败");
        } catch (Exception e) {
            log.error(e.getMessage());
            return ResponseResult.error("推送失败");
        }
        return ResponseResult.sucess("发送kafka成功");
    }

    @ResponseBody
    @RequestMapping(value = "/findPushSuccessForPage", method = RequestMethod.GET)
    public ResponseResult findPushSuccessForPage(@RequestParam(required = false) String messageTopic,
                                                 @RequestParam(required = false) String deviceId,
                                                 @RequestParam(required = false) String startTime,
                                                 @RequestParam(required = false) String endTime,
                                                 @RequestParam(required = false) Integer pageSize,
                                                 @RequestParam(required = false) Integer pageNumber) {
        try {
            Timestamp ts = null;
            Timestamp te = null;
            // StringUtils.isEmpty treats both null and "" as empty, so an absent bound leaves ts
            // or te null; a string the parser rejects throws and is reported through the catch
            // below.
            if (!StringUtils.isEmpty(startTime)) {
                ts = TimestampUtils.dateTimeStringToTimestamp(startTime);
            }
            if (!StringUtils.isEmpty(endTime)) {
                te = TimestampUtils.dateTimeStringToTimestamp(endTime);
            }
            terminalSubscribePushService.findEventspecIdByDeviceIdAndTopic(deviceId, messageTopic);
            return ResponseResult.sucess();
        } catch (Exception ex) {
            // Returns the exception message as the error text, so parse failures and service
            // failures both reach the caller as a failed ResponseResult rather than an HTTP error.
            return ResponseResult.error(ex.getMessage());
        }
    }

    @ResponseBody
    @RequestMapping(value = "/findPushFailureForPage", method = RequestMethod.GET)
    public ResponseResult findPushFailureForPage(@RequestParam(required = false) String messageTopic,
                                                 @RequestParam(required = false) String deviceId,
                                                 @RequestParam(required = false) String startTime,
                                                 @RequestParam(required = false) String endTime,
                                                 @RequestParam(required = false) Integer pageSize,
                                                 @RequestParam(required = false) Integer pageNumber) {
        try {
            Timestamp ts = null;
            Timestamp te = null;
            // Same date handling as the success query: null or empty bounds are skipped, and
            // unparsable ones end in the catch.
            if (!StringUtils.isEmpty(startTime)) {
                ts = TimestampUtils.dateTimeStringToTimestamp(startTime);
            }
            if (!StringUtils.isEmpty(endTime)) {
                te = TimestampUtils.dateTimeStringToTimestamp(endTime);
            }
            terminalSubscribePushService.findEventspecIdByDeviceIdAndTopic(deviceId, messageTopic);
            return ResponseResult.sucess();
        } catch (Exception ex) {
            return ResponseResult.error(ex.getMessage());
        }
    }

    @ResponseBody
    @RequestMapping(value = "/getAPISubscribers", method = RequestMethod.GET)
    public ResponseResult getAPISubscribers(@RequestParam(required = false) String deviceId, @RequestParam(required = false) String resourceSpecId, @RequestParam(required = false) String apiName) {
        // Passes null as the third argument, so only the device id, resource spec id and API name
        // reach the lookup; any of the three may be null, since none is required.
        return ResponseResult.sucess(terminalSubscribePushService.getAPISubscribers(deviceId, resourceSpecId, null, apiName));
    }
}
