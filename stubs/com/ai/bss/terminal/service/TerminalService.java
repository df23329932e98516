// Stand-in for the platform's TerminalService: finds and deletes devices in cb_terminal.
package com.ai.bss.terminal.service;

import com.ai.bss.terminal.model.Terminal;

import java.util.List;

import javax.persistence.EntityManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TerminalService {
    @Autowired
    EntityManager entityManager;

    public Terminal findTerminalByResoureId(String resourceId) {
        return entityManager.find(Terminal.class, resourceId);
    }

    @Transactional
    public void deleteBatchTerminal(List<String> resourceIds) {
        entityManager.createQuery("delete from Terminal t where t.resourceId in :ids")
                .setParameter("ids", resourceIds).executeUpdate();
    }
}
