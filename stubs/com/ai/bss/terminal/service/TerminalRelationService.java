// Stand-in for the platform's TerminalRelationService: deletes the gateway relations of devices.
package com.ai.bss.terminal.service;

import java.util.List;

import javax.persistence.EntityManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TerminalRelationService {
    @Autowired
    EntityManager entityManager;

    @Transactional
    public void deleteBatchRelations(List<String> resourceIds) {
        entityManager.createQuery("delete from TerminalRelation r where r.resourceId in :ids or r.gatewayId in :ids")
                .setParameter("ids", resourceIds).executeUpdate();
    }
}
