/*
 * Holds the name server address, group, topic and tag strings, serialized on request as JSON via
 * fastjson.
 */
package com.ai.bss.terminalSubscribePush.dto;

import com.alibaba.fastjson.JSON;

import lombok.Data;

@Data
public class RocketParametersDto {
    private String nameServerAddress;
    private String groupName;
    private String topic;
    private String tag;

    /**
     * Output keys follow the getter names, for example nameServerAddress.
     */
    public String toJSONString() {
        return JSON.toJSONString(this);
    }
}
