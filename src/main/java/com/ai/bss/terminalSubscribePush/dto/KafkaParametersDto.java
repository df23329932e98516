/*
 * Holds Kafka server and topic strings and can render itself as JSON through fastjson.
 */
package com.ai.bss.terminalSubscribePush.dto;

import com.alibaba.fastjson.JSON;

import lombok.Data;

@Data
public class KafkaParametersDto {
    private String kafkaServers;
    private String kafkaTopic;

    /**
     * fastjson reads the fields through the Lombok getters and, by default, leaves out null
     * fields.
     */
    public String toJSONString() {
        return JSON.toJSONString(this);
    }
}
