// Stand-in for the platform's TerminalMessageSpecService: finds event specs in cb_message_spec.
package com.ai.bss.terminal.message.spec.service;

import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;

import javax.persistence.EntityManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TerminalMessageSpecService {
    @Autowired
    EntityManager entityManager;

    public TerminalMessageSpec findBySpecId(Long specId) {
        return specId == null ? null : entityManager.find(TerminalMessageSpec.class, specId);
    }

    public TerminalMessageSpec findTerminalMessageSpecById(Long specId) {
        return findBySpecId(specId);
    }

    public TerminalMessageSpec findBySpecIdAndResourceSpecId(Long specId, Long resourceSpecId) {
        TerminalMessageSpec spec = findBySpecId(specId);
        return spec != null && resourceSpecId.equals(spec.getResourceSpecId()) ? spec : null;
    }

    public TerminalMessageSpec findByMessageTopicAndResoureSpecId(String messageTopic, Long resourceSpecId) {
        return entityManager.createQuery("from TerminalMessageSpec s where s.messageTopic = :topic and s.resourceSpecId = :spec", TerminalMessageSpec.class)
                .setParameter("topic", messageTopic).setParameter("spec", resourceSpecId)
                .getResultStream().findFirst().orElse(null);
    }
}
