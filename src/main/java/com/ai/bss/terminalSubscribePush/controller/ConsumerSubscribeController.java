/*
 * Exposes a POST endpoint at /consumerSubscribe/consumerSubscribePush that reads a terminal event
 * from the JSON request body, hands it to the injected push service and answers with a success
 * result.
 */
package com.ai.bss.terminalSubscribePush.controller;

import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.terminal.event.model.TerminalEvent;
import com.ai.bss.terminalSubscribePush.service.ConsumerSubscribePushService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@Configuration
@RequestMapping("/consumerSubscribe")
public class ConsumerSubscribeController {
    private static final Logger log = LoggerFactory.getLogger(ConsumerSubscribeController.class);
    protected final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Spring injects this by type; the handler below relies on it being set.
     */
    @Autowired
    ConsumerSubscribePushService consumerSubscribePushService;

    @ResponseBody
    @RequestMapping(value = "/consumerSubscribePush", method = RequestMethod.POST)
    public ResponseResult consumerSubscribePush(@RequestBody TerminalEvent terminalEvent) {
        // The event is passed on unchanged, and any exception thrown here propagates, so the
        // success line is not reached.
        consumerSubscribePushService.consumerSubscribePush(terminalEvent);

        // Success only means the service call returned normally.
        return ResponseResult.sucess();
    }

}
