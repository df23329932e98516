/*
 * Declares one operation that builds an APISubscriber from a subscription DTO and an API name.
 */
package com.ai.bss.terminalSubscribePush.service;

import com.ai.bss.terminal.event.model.APISubscriber;
import com.ai.bss.terminalSubscribePush.dto.APISubscribDto;

public interface HandleSubscribe {

    public APISubscriber handleSubscribe(APISubscribDto apiSubscribDto, String apiName);
}
