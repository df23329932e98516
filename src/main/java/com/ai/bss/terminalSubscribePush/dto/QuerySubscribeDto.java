/*
 * Seven plain strings describe a subscription by target, type, API name, topic, URL and status,
 * with accessors from Lombok.
 */
package com.ai.bss.terminalSubscribePush.dto;

import lombok.Data;

@Data
public class QuerySubscribeDto {
    private String targetValue;
    private String subscribeTarget;
    private String subscribeType;
    private String apiName;
    private String topic;
    private String url;
    private String status;
}
