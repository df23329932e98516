// Stand-in for the platform's TerminalEventService: injected here, never called.
package com.ai.bss.terminal.event.service;

import org.springframework.stereotype.Service;

@Service
public class TerminalEventService {
}
