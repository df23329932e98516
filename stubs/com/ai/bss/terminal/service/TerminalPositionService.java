// Stand-in for the platform's TerminalPositionService: injected here, never called.
package com.ai.bss.terminal.service;

import org.springframework.stereotype.Service;

@Service
public class TerminalPositionService {
}
