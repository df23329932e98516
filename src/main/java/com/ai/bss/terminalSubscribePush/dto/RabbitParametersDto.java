/*
 * Holds RabbitMQ connection and routing settings and can render them as JSON through fastjson.
 */
package com.ai.bss.terminalSubscribePush.dto;

import com.alibaba.fastjson.JSON;

import lombok.Data;

@Data
public class RabbitParametersDto {
    private String host;
    /**
     * The port is a boxed Integer, so it can be null, and fastjson then omits it by default.
     */
    private Integer port;
    private String user;
    private String password;
    private String virtualHost;
    private String exchangeName;
    private String routingKey;

    public String toJSONString() {
        return JSON.toJSONString(this);
    }
}
