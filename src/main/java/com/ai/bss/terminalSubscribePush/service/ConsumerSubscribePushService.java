/*
 * Contract for handling one TerminalEvent per call, returning nothing.
 */
package com.ai.bss.terminalSubscribePush.service;

import com.ai.bss.terminal.event.model.TerminalEvent;

public interface ConsumerSubscribePushService {
    public void consumerSubscribePush(TerminalEvent terminalEvent);
}
