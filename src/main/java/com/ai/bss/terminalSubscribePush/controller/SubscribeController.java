/*
 * Exposes /subscribe endpoints that register a caller's subscription to device data, alarms,
 * faults or online/offline state, and that reset push failure counts. The subscribe handler picks
 * a SubscribeDeviceDataService method by the DTO's API name and writes the returned id back into
 * the same DTO, which is then echoed to the caller. Both handlers report success on every path
 * that returns normally.
 */
package com.ai.bss.terminalSubscribePush.controller;

import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.terminal.service.TerminalEventUploadService;
import com.ai.bss.terminalSubscribePush.dto.APISubscribDto;
import com.ai.bss.terminalSubscribePush.service.SubscribeDeviceDataService;
import com.ai.bss.terminalSubscribePush.service.SubscribeSendService;
import com.ai.bss.terminalSubscribePush.service.TerminalSubscribePushService;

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
@RequestMapping("/subscribe")
public class SubscribeController {
    private static final Logger log = LoggerFactory.getLogger(SubscribeController.class);
    protected final Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    SubscribeDeviceDataService terminalNorthInterfaceService;

    @Autowired
    TerminalSubscribePushService terminalSubscribePushService;

    @Autowired
    SubscribeSendService subscribeSendService;

    @Autowired
    TerminalEventUploadService terminalEventUploadService;

    @ResponseBody
    @RequestMapping(value = "/subscribe", method = RequestMethod.POST)
    public ResponseResult subscribe(@RequestBody(required = false) APISubscribDto apiSubscribDto) {
        Long subscriberId = null;
        // Matching is exact and case-sensitive on the four literal names; any other name falls to
        // default, which leaves subscriberId unset and returns the DTO unchanged with a success
        // result.
        switch (apiSubscribDto.getApiName()) {
            case "uploadInfo": {
                subscriberId = terminalNorthInterfaceService.subscribeRealTimeDeviceData(apiSubscribDto);
                // Concatenation stores the id as text, so a null id from the service becomes the
                // text "null" rather than a null field.
                apiSubscribDto.setSubscriberId(subscriberId + "");
                break;
            }
            case "uploadAlarm": {
                subscriberId = terminalNorthInterfaceService.subscribeRealTimeDeviceAlarm(apiSubscribDto);
                apiSubscribDto.setSubscriberId(subscriberId + "");
                break;
            }
            case "uploadFault": {
                subscriberId = terminalNorthInterfaceService.subscribeRealTimeDeviceFault(apiSubscribDto);
                apiSubscribDto.setSubscriberId(subscriberId + "");
                break;
            }
            case "online-offline": {
                subscriberId = terminalNorthInterfaceService.subscribeRealTimeDeviceState(apiSubscribDto);
                apiSubscribDto.setSubscriberId(subscriberId + "");
                break;
            }
            default: {
                break;
            }
        }
        return ResponseResult.sucess(apiSubscribDto);
    }

    @ResponseBody
    @RequestMapping(value = "/clearPushFailureTimes", method = RequestMethod.GET)
    public ResponseResult clearPushFailureTimes() {
        try {
            // Any exception is logged by message only and swallowed, so the endpoint returns
            // success even when the reset fails.
            subscribeSendService.clearPushFailureTimes();
        } catch (Exception ex) {
            log.error(ex.getMessage());
        }
        return ResponseResult.sucess();
    }
}
