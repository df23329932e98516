// Stand-in for the platform's CharacteristicSpecValueService: injected here, never called.
package com.ai.bss.characteristic.spec.service;

import org.springframework.stereotype.Service;

@Service
public class CharacteristicSpecValueService {
}
