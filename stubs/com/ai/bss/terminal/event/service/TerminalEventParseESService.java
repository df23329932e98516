// Stand-in for the platform's TerminalEventParseESService: injected here, never called.
package com.ai.bss.terminal.event.service;

import org.springframework.stereotype.Service;

@Service
public class TerminalEventParseESService {
}
