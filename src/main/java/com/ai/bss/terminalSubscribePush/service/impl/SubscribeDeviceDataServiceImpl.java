/*
 * Manages push subscriptions for device data: creating them per message topic and delivery
 * channel, deleting them after an owner check, listing them page by page with native SQL, checking
 * MQTT credentials against stored subscriptions, and deleting devices in batches. Each of the four
 * subscribeRealTime methods validates the request, runs checkSubscribe (which deletes an existing
 * identical HTTP or Kafka subscription), then hands the request to the HandleSubscribe bean for
 * the channel named in subscribeType and returns the resulting subscriber id. addSubscribe fans a
 * comma-separated apiName out to those four methods. findSubscribeForPage builds its filter with
 * positional placeholders and reuses the same SQL and argument list for the total count.
 */
package com.ai.bss.terminalSubscribePush.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.bss.characteristic.spec.service.CharacteristicSpecService;
import com.ai.bss.characteristic.spec.service.CharacteristicSpecValueService;
import com.ai.bss.infrastructure.constant.ExceptionMsgConsts;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.util.CheckSqlInjection;
import com.ai.bss.infrastructure.util.CommonUtils;
import com.ai.bss.infrastructure.util.RedisCacheUtil;
import com.ai.bss.resource.spec.service.ResourceSpecService;
import com.ai.bss.terminal.event.model.APISubscriber;
import com.ai.bss.terminal.event.repository.APISubscriberRepository;
import com.ai.bss.terminal.event.service.TerminalEventService;
import com.ai.bss.terminal.message.spec.service.TerminalMessageSpecService;
import com.ai.bss.terminal.service.TerminalPositionService;
import com.ai.bss.terminal.service.TerminalRelationService;
import com.ai.bss.terminal.service.TerminalService;
import com.ai.bss.terminalSubscribePush.dto.APISubscribDto;
import com.ai.bss.terminalSubscribePush.dto.MqttParametersDto;
import com.ai.bss.terminalSubscribePush.dto.QuerySubscribeDto;
import com.ai.bss.terminalSubscribePush.dto.QuerySubscribeRespDto;
import com.ai.bss.terminalSubscribePush.service.HandleSubscribe;
import com.ai.bss.terminalSubscribePush.service.SubscribeDeviceDataService;
import com.ai.bss.terminalSubscribePush.service.SubscribeSendService;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;
import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Service
public class SubscribeDeviceDataServiceImpl implements SubscribeDeviceDataService {
    private static final Logger log = LoggerFactory.getLogger(SubscribeDeviceDataServiceImpl.class);

    @Autowired
    TerminalPositionService terminalPositionService;
    @Autowired
    TerminalService terminalService;
    @Autowired
    TerminalMessageSpecService terminalMessageSpecService;
    @Autowired
    TerminalEventService terminalEventService;
    @Autowired
    ResourceSpecService resourceSpecService;
    @Autowired
    APISubscriberRepository apiSubscriberRepository;
    @Autowired
    CharacteristicSpecValueService characteristicSpecValueService;
    @Autowired
    SubscribeSendService subscribeSendService;
    /**
     * Five beans share the HandleSubscribe type, so Spring resolves each of these fields by its
     * field name; renaming a field changes which bean is injected or makes injection ambiguous.
     */
    @Autowired
    HandleSubscribe handleHttpSubscribe;
    @Autowired
    HandleSubscribe handleKafkaSubscribe;
    @Autowired
    HandleSubscribe handleRabbitMqSubscribe;
    @Autowired
    HandleSubscribe handleRocketMqSubscribe;
    @Autowired
    HandleSubscribe handleMqttSubscribe;
    @Autowired
    CharacteristicSpecService characteristicSpecService;
    @Autowired
    TerminalRelationService terminalRelationService;
    /**
     * Runs the native queries in findSubscribeForPage and the two count helpers.
     */
    @Autowired
    EntityManager entityManager;
    @Resource
    private RedisCacheUtil redisCacheUtil;

    /**
     * Creates a subscription for the uploadInfo topic; the three sibling methods below follow the
     * same steps for their own topic.
     */
    @Override
    public Long subscribeRealTimeDeviceData(APISubscribDto subscriberDto) {
        // Stays as this fresh instance when subscribeType matches no case, so an unknown channel
        // returns the id of an unsaved object instead of failing.
        APISubscriber apiSubscriber = new APISubscriber();
        // Rejects a null request or a blank target value or subscribe type before anything is
        // looked up or written.
        if (checkSubscribeParameters(subscriberDto)) {
            throw new BaseException("10013", "参数不得为空!");
        }
        //校验订阅
        checkSubscribe(subscriberDto, "uploadInfo");
        // Upper-casing makes the channel match case-insensitive, e.g. "kafka" and "Kafka" both
        // reach the KAFKA branch.
        String type = subscriberDto.getSubscribeType().toUpperCase();
        switch (type) {
            case "HTTP":
                apiSubscriber = handleHttpSubscribe.handleSubscribe(subscriberDto, "uploadInfo");
                break;
            case "KAFKA":
                apiSubscriber = handleKafkaSubscribe.handleSubscribe(subscriberDto, "uploadInfo");
                break;
            case "RABBITMQ":
                apiSubscriber = handleRabbitMqSubscribe.handleSubscribe(subscriberDto, "uploadInfo");
                break;
            case "ROCKETMQ":
                apiSubscriber = handleRocketMqSubscribe.handleSubscribe(subscriberDto, "uploadInfo");
                break;
            case "MQTT":
                apiSubscriber = handleMqttSubscribe.handleSubscribe(subscriberDto, "uploadInfo");
                break;
        }
        return apiSubscriber.getSubscriberId();
    }

    /**
     * True when the request is null or its target value or subscribe type is empty after trimming,
     * e.g. a target value of "  " counts as missing.
     */
    private boolean checkSubscribeParameters(APISubscribDto subscriberDto) {
        return subscriberDto == null || StringUtils.isEmpty(subscriberDto.getTargetValue().trim()) || StringUtils.isEmpty(subscriberDto.getSubscribeType().trim());
    }

    /**
     * Same flow as subscribeRealTimeDeviceData, for the online-offline topic.
     */
    @Override
    public Long subscribeRealTimeDeviceState(APISubscribDto subscriberDto) {
        APISubscriber apiSubscriber = new APISubscriber();
        if (checkSubscribeParameters(subscriberDto)) {
            throw new BaseException("10013", "参数不得为空!");
        }
        //校验订阅
        checkSubscribe(subscriberDto, "online-offline");
        String type = subscriberDto.getSubscribeType().toUpperCase();
        switch (type) {
            case "HTTP":
                apiSubscriber = handleHttpSubscribe.handleSubscribe(subscriberDto, "online-offline");
                break;
            case "KAFKA":
                apiSubscriber = handleKafkaSubscribe.handleSubscribe(subscriberDto, "online-offline");
                break;
            case "RABBITMQ":
                apiSubscriber = handleRabbitMqSubscribe.handleSubscribe(subscriberDto, "online-offline");
                break;
            case "ROCKETMQ":
                apiSubscriber = handleRocketMqSubscribe.handleSubscribe(subscriberDto, "online-offline");
                break;
            case "MQTT":
                apiSubscriber = handleMqttSubscribe.handleSubscribe(subscriberDto, "online-offline");
                break;
            default:
                break;
        }
        return apiSubscriber.getSubscriberId();
    }

    /**
     * Same flow as subscribeRealTimeDeviceData, for the uploadFault topic.
     */
    @Override
    public Long subscribeRealTimeDeviceFault(APISubscribDto subscriberDto) {
        APISubscriber apiSubscriber = new APISubscriber();
        if (checkSubscribeParameters(subscriberDto)) {
            throw new BaseException("10013", "参数不得为空!");
        }
        //校验订阅
        checkSubscribe(subscriberDto, "uploadFault");
        String type = subscriberDto.getSubscribeType().toUpperCase();
        switch (type) {
            case "HTTP":
                apiSubscriber = handleHttpSubscribe.handleSubscribe(subscriberDto, "uploadFault");
                break;
            case "KAFKA":
                apiSubscriber = handleKafkaSubscribe.handleSubscribe(subscriberDto, "uploadFault");
                break;
            case "RABBITMQ":
                apiSubscriber = handleRabbitMqSubscribe.handleSubscribe(subscriberDto, "uploadFault");
                break;
            case "ROCKETMQ":
                apiSubscriber = handleRocketMqSubscribe.handleSubscribe(subscriberDto, "uploadFault");
                break;
            case "MQTT":
                apiSubscriber = handleMqttSubscribe.handleSubscribe(subscriberDto, "uploadFault");
                break;
            default:
                break;
        }
        return apiSubscriber.getSubscriberId();
    }

    /**
     * Same flow as subscribeRealTimeDeviceData, for the uploadAlarm topic.
     */
    @Override
    public Long subscribeRealTimeDeviceAlarm(APISubscribDto subscriberDto) {
        APISubscriber apiSubscriber = new APISubscriber();
        if (checkSubscribeParameters(subscriberDto)) {
            throw new BaseException("10013", "参数不得为空!");
        }
        //校验订阅
        checkSubscribe(subscriberDto, "uploadAlarm");
        String type = subscriberDto.getSubscribeType().toUpperCase();
        switch (type) {
            case "HTTP":
                apiSubscriber = handleHttpSubscribe.handleSubscribe(subscriberDto, "uploadAlarm");
                break;
            case "KAFKA":
                apiSubscriber = handleKafkaSubscribe.handleSubscribe(subscriberDto, "uploadAlarm");
                break;
            case "RABBITMQ":
                apiSubscriber = handleRabbitMqSubscribe.handleSubscribe(subscriberDto, "uploadAlarm");
                break;
            case "ROCKETMQ":
                apiSubscriber = handleRocketMqSubscribe.handleSubscribe(subscriberDto, "uploadAlarm");
                break;
            case "MQTT":
                apiSubscriber = handleMqttSubscribe.handleSubscribe(subscriberDto, "uploadAlarm");
                break;
            default:
                break;
        }
        return apiSubscriber.getSubscriberId();
    }

    /**
     * Deletes one subscription, but only when the caller's customer id matches the stored
     * subscriber name.
     */
    @Override
    public void deleteSubscribe(APISubscribDto subscribDto) {
        if (StringUtils.isEmpty(subscribDto.getSubscriberId()) || StringUtils.isEmpty(subscribDto.getCustomerId())) {
            throw new BaseException("10013", "参数不得为空!");
        }
        if (StringUtils.isEmpty(subscribDto.getSubscriberId())) {
            throw new BaseException("10013", ExceptionMsgConsts.paramNotNull("订阅ID"));
        }
        if (StringUtils.isEmpty(subscribDto.getCustomerId())) {
            throw new BaseException("10013", ExceptionMsgConsts.paramNotNull("客户ID"));
        }
        // The id must be numeric before it is parsed to a Long, so a value like "12a" is reported
        // as an error rather than throwing from parseLong.
        if (!CommonUtils.isInteger(subscribDto.getSubscriberId())) {
            throw new BaseException("10012", "订阅ID为数字!");
        }
        APISubscriber apiSubscriber = apiSubscriberRepository.findBySubscriberId(Long.parseLong(subscribDto.getSubscriberId()));
        // Ownership check: the stored subscriber name is turned into a string and compared with
        // the customer id, e.g. id "42" with customer "1001" is deleted only if subscription 42
        // has subscriber name 1001; a missing row and a mismatch give the same "not exist" error.
        if (apiSubscriber == null || !subscribDto.getCustomerId().equals(apiSubscriber.getSubscriberName() + "")) {
            throw new BaseException("10012", ExceptionMsgConsts.paramNotExist("订阅服务"));
        }
        apiSubscriberRepository.delete(apiSubscriber);

    }

    /**
     * Returns true when no identical subscription exists; when one exists it is deleted and false
     * is returned. Channels other than HTTP and Kafka always return false without a lookup.
     */
    @Override
    public Boolean checkSubscribe(APISubscribDto apiSubscribDto, String messageTopic) {
        String type = apiSubscribDto.getSubscribeType().trim().toUpperCase();
        // The parameters object is cast to a LinkedHashMap; a key that is absent becomes the
        // string "null" through String.valueOf, and that string is what the lookup then compares.
        LinkedHashMap linkedHashMap = (LinkedHashMap) apiSubscribDto.getParameters();
        switch (type) {
            case "HTTP":
                return checkHttpSubscribe(apiSubscribDto.getTargetValue(), String.valueOf(linkedHashMap.get("subscribeUrl")), messageTopic, apiSubscribDto.getSubscriberDataType());
            case "KAFKA":
                return checkKafkaSubscribe(apiSubscribDto.getTargetValue(), messageTopic, String.valueOf(linkedHashMap.get("kafkaServers")), String.valueOf(linkedHashMap.get("kafkaTopic")), apiSubscribDto.getSubscriberDataType());
            default:
                return false;
        }
    }

    /**
     * Looks up a subscription by device id, topic, Kafka servers, Kafka topic and data type, in
     * the order the send service expects.
     */
    private Boolean checkKafkaSubscribe(String deviceId, String apiName, String kafkaServers, String kafkaTopic, String subscriberDataType) {
        APISubscriber apiSubscriber = subscribeSendService.findByParamsAndApiNameAndKafkaServersAndKafkaTopic(deviceId, apiName, kafkaServers, kafkaTopic, subscriberDataType);
        if (apiSubscriber == null) {
            //当前类型为kafka,且订阅数据中没有重复的话
            return true;
        } else {
            // The duplicate is deleted through deleteSubscribe, with its own subscriber name as
            // the customer id, so the ownership check there always passes for it.
            APISubscribDto apiSubscribDto = new APISubscribDto();
            apiSubscribDto.setSubscriberId(apiSubscriber.getSubscriberId() + "");
            apiSubscribDto.setCustomerId(apiSubscriber.getSubscriberName() + "");
            deleteSubscribe(apiSubscribDto);
            return false;
        }
    }

    /**
     * HTTP counterpart of checkKafkaSubscribe, matching on device id, topic, callback URL and data
     * type.
     */
    private Boolean checkHttpSubscribe(String deviceId, String subscribeUrl, String messageTopic, String subscriberDataType) {
        APISubscriber apiSubscriber = subscribeSendService.findByParamsAndApiNameAndUrl(deviceId, messageTopic, subscribeUrl, subscriberDataType);
        if (apiSubscriber == null) {
            //当前类型为http,且订阅数据中没有重复的话
            return true;
        } else {
            APISubscribDto apiSubscribDto = new APISubscribDto();
            apiSubscribDto.setSubscriberId(apiSubscriber.getSubscriberId() + "");
            apiSubscribDto.setCustomerId(apiSubscriber.getSubscriberName() + "");
            deleteSubscribe(apiSubscribDto);
            return false;
        }
    }

    /**
     * Returns one page of subscriptions joined to their spec name, newest first, with display
     * labels filled in; when a page is given, its total count is set as well.
     */
    @Override
    public List<QuerySubscribeRespDto> findSubscribeForPage(QuerySubscribeDto querySubscribeDto, PageInfo page) {
        CheckSqlInjection.checkObject(querySubscribeDto);
        List<QuerySubscribeRespDto> resultList = new ArrayList<>();
        // A topic filter only applies to channels that keep a topic in params, so combining it
        // with the HTTP type is rejected.
        if ("HTTP".equals(querySubscribeDto.getSubscribeType()) && !StringUtils.isEmpty(querySubscribeDto.getTopic())) {
            throw new BaseException("10012", ExceptionMsgConsts.illegalParam("topic"));
        }
        // The inner join on cb_spec returns only subscriptions whose target value matches a spec
        // id.
        StringBuilder sqlValue = new StringBuilder("SELECT subs.TARGET_VALUE targetValue, subs.API_SUBSCRIBER_ID subscribeId,subs.API_NAME apiName, subs.API_SUBSCRIBER_TYPE subscribeType,subs.API_SUBSCRIBER_TARGET subscribeTarget, subs.CREATE_DATE createDate, subs.URL url,subs.params params,subs.SERVER_STATUS status, subs.AUTH_INFO authInfo,c.spec_name specName,subs.SUBSCRIBER_DATA_TYPE subscribeDataType from cb_api_subscriber subs inner join cb_spec c on subs.TARGET_VALUE = c.spec_id");
        StringBuilder sqlParam = new StringBuilder(" where 1=1 ");
        // 查询条件的值按位置绑定
        List<Object> sqlArgs = new ArrayList<>();
        // Each filter appends one or more "?" and pushes values into sqlArgs in the same order,
        // e.g. targetValue "7" plus url "abc" gives args ["7", "%abc%", "%abc%"] bound to
        // positions 1 to 3.
        if (!StringUtils.isEmpty(querySubscribeDto.getTargetValue())) {
            sqlParam.append(" AND subs.TARGET_VALUE = ? ");
            sqlArgs.add(querySubscribeDto.getTargetValue());
        }
        if (!StringUtils.isEmpty(querySubscribeDto.getSubscribeTarget())) {
            sqlParam.append(" AND subs.API_SUBSCRIBER_TARGET = ? ");
            sqlArgs.add(querySubscribeDto.getSubscribeTarget());
        }
        if (!StringUtils.isEmpty(querySubscribeDto.getSubscribeType())) {
            sqlParam.append(" AND subs.API_SUBSCRIBER_TYPE = ? ");
            sqlArgs.add(querySubscribeDto.getSubscribeType());
        }
        if (!StringUtils.isEmpty(querySubscribeDto.getApiName())) {
            sqlParam.append(" AND subs.API_NAME = ? ");
            sqlArgs.add(querySubscribeDto.getApiName());
        }
        // Topics are stored inside the params text, so the match is a substring LIKE rather than
        // equality.
        if (!StringUtils.isEmpty(querySubscribeDto.getTopic())) {
            sqlParam.append(" AND subs.params like ? ");
            sqlArgs.add("%" + querySubscribeDto.getTopic() + "%");
        }
        if (!StringUtils.isEmpty(querySubscribeDto.getUrl())) {
            // The url filter matches either the URL column or params, because Kafka subscriptions
            // keep their destination in params; the value is therefore added twice.
            sqlParam.append(" AND (subs.URL LIKE ? ").append(" or subs.params like ?) ");
            sqlArgs.add("%" + querySubscribeDto.getUrl() + "%");
            sqlArgs.add("%" + querySubscribeDto.getUrl() + "%");
        }
        if (!StringUtils.isEmpty(querySubscribeDto.getStatus())) {
            sqlParam.append(" AND subs.SERVER_STATUS = ? ");
            sqlArgs.add(querySubscribeDto.getStatus());
        }
        sqlParam.append(" order by subs.CREATE_DATE desc ");
        String sqlStr = sqlValue.append(sqlParam).toString();
        Query query = entityManager.createNativeQuery(sqlStr);
        // JPA positional parameters start at 1, hence i + 1.
        for (int i = 0; i < sqlArgs.size(); i++) {
            query.setParameter(i + 1, sqlArgs.get(i));
        }
        // Each scalar alias must match a column alias in the SELECT and a property of
        // QuerySubscribeRespDto for aliasToBean to populate the result objects.
        query.unwrap(SQLQuery.class).addScalar("subscribeId", StandardBasicTypes.LONG)
                .addScalar("targetValue", StandardBasicTypes.STRING)
                .addScalar("subscribeTarget", StandardBasicTypes.STRING)
                .addScalar("apiName", StandardBasicTypes.STRING)
                .addScalar("subscribeType", StandardBasicTypes.STRING)
                .addScalar("subscribeDataType", StandardBasicTypes.STRING)
                .addScalar("createDate", StandardBasicTypes.TIMESTAMP)
                .addScalar("url", StandardBasicTypes.STRING)
                .addScalar("params", StandardBasicTypes.STRING)
                .addScalar("status", StandardBasicTypes.STRING)
                .addScalar("authInfo", StandardBasicTypes.STRING)
                .addScalar("specName", StandardBasicTypes.STRING)
                .setResultTransformer(Transformers.aliasToBean(QuerySubscribeRespDto.class));

        if (page != null) {
            // The page number is zero-based here: page size 10 and page number 2 start at row 20
            // and return at most 10 rows.
            query.setFirstResult(page.getPageSize() * (page.getPageNumber()));
            query.setMaxResults(page.getPageSize());
            // The total count runs the same SQL and arguments without the page limits, so it
            // reflects all matching rows.
            page.setTotalNumber(count(sqlStr, sqlArgs));
        }
        resultList = query.getResultList();
        log.debug("findSubscribeForPage respDto={}", resultList);
        for (QuerySubscribeRespDto querySubscribeRespDto : resultList) {
            // Kafka rows show their params text in the url field, matching where the url filter
            // above searches for them.
            if (querySubscribeRespDto.getSubscribeType().equals("KAFKA")) {
                querySubscribeRespDto.setUrl(querySubscribeRespDto.getParams());
            }
            // Status "0" is labelled normal; any other value is labelled suspended.
            querySubscribeRespDto.setStatusStr(querySubscribeRespDto.getStatus().equals("0") ? "正常" : "挂起");
            // An apiName outside the four known topics throws here and aborts the whole page.
            querySubscribeRespDto.setApiNameStr(convertApiName(querySubscribeRespDto.getApiName()));
        }
        return resultList;
    }


    /**
     * Creates one or more subscriptions from a single request, dispatching by apiName.
     */
    @Override
    public void addSubscribe(APISubscribDto apiSubscribDto) {
        log.debug("接收参数：" + JSON.toJSONString(apiSubscribDto));
        String subscribeId = apiSubscribDto.getSubscriberId();
        String apiName = apiSubscribDto.getApiName();
        if (StringUtils.isEmpty(apiName)) {
            throw new BaseException("10013", ExceptionMsgConsts.paramNotNull("apiName"));
        }
        // Splitting on commas lets one request name several topics, e.g. "uploadInfo,uploadAlarm".
        String[] apis = apiName.split(",");
        // With a subscriber id present, apiName is matched as a whole, so a comma-separated list
        // here falls to the default branch and is rejected.
        if (!StringUtils.isEmpty(subscribeId)) {
            //订阅ID不为空时按单个订阅处理，否则逐个增加多个订阅
            switch (apiName) {
                case "uploadInfo":
                    subscribeRealTimeDeviceData(apiSubscribDto);
                    break;
                case "uploadAlarm":
                    subscribeRealTimeDeviceAlarm(apiSubscribDto);
                    break;
                case "uploadFault":
                    subscribeRealTimeDeviceFault(apiSubscribDto);
                    break;
                case "online-offline":
                    subscribeRealTimeDeviceState(apiSubscribDto);
                    break;
                default:
                    throw new BaseException("10012", ExceptionMsgConsts.illegalParam("订阅服务"));
            }
        } else {
            // Collects the new ids, each followed by a space, e.g. two topics yield something like
            // "11 12 ".
            StringBuilder ids = new StringBuilder();
            String id = "";
            // Every topic reuses the same request object; an unknown name throws after the earlier
            // entries in the list have been processed.
            for (String str : apis) {
                switch (str) {
                    case "uploadInfo":
                        id = subscribeRealTimeDeviceData(apiSubscribDto) + "";
                        ids.append(id).append(" ");
                        break;
                    case "uploadAlarm":
                        id = subscribeRealTimeDeviceAlarm(apiSubscribDto) + "";
                        ids.append(id).append(" ");
                        break;
                    case "uploadFault":
                        id = subscribeRealTimeDeviceFault(apiSubscribDto) + "";
                        ids.append(id).append(" ");
                        break;
                    case "online-offline":
                        id = subscribeRealTimeDeviceState(apiSubscribDto) + "";
                        ids.append(id).append(" ");
                        break;
                    default:
                        throw new BaseException("10012", ExceptionMsgConsts.illegalParam("订阅服务"));
                }
            }
            // The collected ids are written back into the request so the caller can read them from
            // the same object.
            apiSubscribDto.setSubscriberId(ids.toString());
        }

    }

    /**
     * True only when a stored subscription's params hold exactly this client id, user name and
     * password.
     */
    @Override
    public Boolean checkMqtt(MqttParametersDto mqttParametersDto) {
        // The repository narrows candidates to subscriptions whose params contain the password
        // text; the exact comparison follows below.
        List<APISubscriber> apiSubscribers = apiSubscriberRepository.findAPISubscribersByParamsContains(mqttParametersDto.getPassword());
        if (!CollectionUtils.isEmpty(apiSubscribers)) {
            for (APISubscriber apiSubscriber : apiSubscribers) {
                JSONObject object = JSONObject.parseObject(apiSubscriber.getParams());
                // Objects.equals lets a missing JSON field match only a null field on the request
                // instead of throwing.
                if (Objects.equals(object.getString("clientId"), mqttParametersDto.getClientId())
                        && Objects.equals(object.getString("userName"), mqttParametersDto.getUserName())
                        && Objects.equals(object.getString("password"), mqttParametersDto.getPassword())) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Deletes the listed devices and then their gateway-subdevice relations.
     */
    @Override
    public void deleteBatchDevices(String deviceIds) {
        if (StringUtils.isEmpty(deviceIds)) {
            throw new BaseException("10013", ExceptionMsgConsts.paramNotNull("设备ID"));
        }
        // Ids are split on commas without trimming, so "a, b" yields "a" and " b".
        String[] ids = deviceIds.split(",");
        List<String> deviceIdList = new ArrayList<>();
        for (String id : ids) {
            deviceIdList.add(id);
        }
        // 删除平台侧实例
        terminalService.deleteBatchTerminal(deviceIdList);
        // 删除网关子设备关系
        terminalRelationService.deleteBatchRelations(deviceIdList);
    }

    /**
     * Counts the rows of a query that has no placeholders, by wrapping it as a subquery.
     */
    private Long countSubscriber(String sqlStr) {
        StringBuilder sql = new StringBuilder();
        sql.append("select count(1) num from (" + sqlStr + ") t1");
        Query query = entityManager.createNativeQuery(sql.toString());
        query.unwrap(SQLQuery.class).addScalar("num", StandardBasicTypes.LONG);
        return (Long) query.getSingleResult();
    }

    /**
     * Maps each known topic name to its display label; any other value throws.
     */
    private String convertApiName(String apiName) {
        switch (apiName) {
            case "uploadInfo":
                return "上行数据";
            case "uploadAlarm":
                return "上行告警";
            case "uploadFault":
                return "上行故障";
            case "online-offline":
                return "在线离线";
            default:
                throw new BaseException("非法数据!");
        }
    }

    /**
     * Wraps the page query in a count subquery; the added prefix contains no placeholders, so the
     * same arguments still bind to positions 1 to n in order.
     */
    private Long count(String sqlStr, List<Object> sqlArgs) {
        StringBuilder sql = new StringBuilder();
        sql.append("select count(1) num from (" + sqlStr + ") t1");
        Query query = entityManager.createNativeQuery(sql.toString());
        for (int i = 0; i < sqlArgs.size(); i++) {
            query.setParameter(i + 1, sqlArgs.get(i));
        }
        query.unwrap(SQLQuery.class).addScalar("num", StandardBasicTypes.LONG);
        return (Long) query.getSingleResult();
    }
}
