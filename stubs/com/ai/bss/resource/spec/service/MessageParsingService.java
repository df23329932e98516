// Stand-in for the platform's MessageParsingService: injected here, never called.
package com.ai.bss.resource.spec.service;

import org.springframework.stereotype.Service;

@Service
public class MessageParsingService {
}
