/*
 * Declares subscription management for device data. There is one subscribe method for each kind of
 * data, and each returns a Long that SubscribeController writes back into the DTO as its
 * subscriber id. The interface also declares checking, adding and deleting subscriptions, a paged
 * lookup and an MQTT parameter check.
 */
package com.ai.bss.terminalSubscribePush.service;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.terminalSubscribePush.dto.APISubscribDto;
import com.ai.bss.terminalSubscribePush.dto.MqttParametersDto;
import com.ai.bss.terminalSubscribePush.dto.QuerySubscribeDto;
import com.ai.bss.terminalSubscribePush.dto.QuerySubscribeRespDto;

import java.util.List;

public interface SubscribeDeviceDataService {

    public Long subscribeRealTimeDeviceData(APISubscribDto apiSubscribDto);

    public Long subscribeRealTimeDeviceState(APISubscribDto apiSubscribDto);

    public Long subscribeRealTimeDeviceFault(APISubscribDto apiSubscribDto);

    public Long subscribeRealTimeDeviceAlarm(APISubscribDto apiSubscribDto);

    void deleteSubscribe(APISubscribDto apiSubscribDto);

    Boolean checkSubscribe(APISubscribDto apiSubscribDto, String apiName);

    List<QuerySubscribeRespDto> findSubscribeForPage(QuerySubscribeDto querySubscribeDto, PageInfo pageInfo);

    void addSubscribe(APISubscribDto apiSubscribDto);

    Boolean checkMqtt(MqttParametersDto mqttParametersDto);

    /**
     * Takes the ids to delete as one string rather than a list.
     */
    void deleteBatchDevices(String ids);
}
