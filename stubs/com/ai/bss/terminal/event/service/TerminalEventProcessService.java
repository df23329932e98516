// Stand-in for the platform's TerminalEventProcessService: saves a received terminal event.
package com.ai.bss.terminal.event.service;

import com.ai.bss.terminal.event.model.TerminalEvent;

import javax.persistence.EntityManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TerminalEventProcessService {
    @Autowired
    EntityManager entityManager;

    @Transactional
    public void saveTerminalEventObj(TerminalEvent terminalEvent) {
        entityManager.persist(terminalEvent);
    }
}
