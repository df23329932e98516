/*
 * Holds a single URL string, with Lombok @Data generating its getters, setters, equals, hashCode
 * and toString.
 */
package com.ai.bss.terminalSubscribePush.dto;

import lombok.Data;

@Data
public class HttpParametersDto {
    private String subscribeUrl;
}
