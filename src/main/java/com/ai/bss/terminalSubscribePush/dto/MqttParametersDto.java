/*
 * Holds MQTT user name, password, client id and topic strings and can render them as JSON.
 */
package com.ai.bss.terminalSubscribePush.dto;

import com.alibaba.fastjson.JSON;

import lombok.Data;

@Data
public class MqttParametersDto {
    private String userName;
    private String password;
    private String clientId;
    private String topic;

    /**
     * The password goes into the JSON output as plain text along with the other fields.
     */
    public String toJSONString() {
        return JSON.toJSONString(this);
    }
}
