/*
 * Describes one subscription as a response row: id, target, API, types, creation time, URL,
 * params, status, auth info and spec name, plus the statusStr and apiNameStr strings.
 */
package com.ai.bss.terminalSubscribePush.dto;

import java.sql.Timestamp;

import lombok.Data;

@Data
public class QuerySubscribeRespDto {
    private Long subscribeId;
    private String targetValue;
    private String subscribeTarget;
    private String apiName;
    private String subscribeType;
    private String subscribeDataType;
    /**
     * java.sql.Timestamp is mutable, and the Lombok getter hands out the stored instance itself.
     */
    private Timestamp createDate;
    private String url;
    private String params;
    private String status;
    private String authInfo;
    private String specName;
    private String statusStr;
    private String apiNameStr;
}
