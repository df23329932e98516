package com.ai.bss.terminalSubscribePush.dto;

import lombok.Data;

/**
 * addSubscribe fills subscriberId with the new ids, space separated, one per apiName.
 */
@Data
public class APISubscribDto {
    private String apiName;
    private String subscriberId;
    private String targetValue;
    private String subscribeTarget;
    private String customerId;
    private String subscriberDataType;
    private String authInfo;
    private String subscribeType;
    // the transport's settings: a JSON object arrives as a LinkedHashMap
    private Object parameters;
}
