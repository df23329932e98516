// Stand-in for the platform's ResourceSpecService: finds a product in cb_spec.
package com.ai.bss.resource.spec.service;

import com.ai.bss.resource.spec.model.ResourceSpec;

import javax.persistence.EntityManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ResourceSpecService {
    @Autowired
    EntityManager entityManager;

    public ResourceSpec findResourceSpecSimpleBySpecId(Long specId) {
        return entityManager.find(ResourceSpec.class, specId);
    }
}
