/*
 * Declares subscriber lookup by device, resource spec, asset model and API name, raw message
 * handling, and event-spec lookup by device and topic.
 */
package com.ai.bss.terminalSubscribePush.service;

import com.ai.bss.terminal.event.model.APISubscriber;

import java.util.ArrayList;

public interface TerminalSubscribePushService {

    ArrayList<APISubscriber> getAPISubscribers(String deviceId, String resourceSpecId, String assetModelId, String apiName);

    void handleMessage(String message);

    Long findEventspecIdByDeviceIdAndTopic(String deviceId, String topic);
}
