// Stand-in for the platform's CharacteristicSpecService: injected here, never called.
package com.ai.bss.characteristic.spec.service;

import org.springframework.stereotype.Service;

@Service
public class CharacteristicSpecService {
}
