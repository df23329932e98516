// Stand-in for the platform's ResourceSpec: a product, a row of cb_spec.
package com.ai.bss.resource.spec.model;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "cb_spec")
public class ResourceSpec {
    @Id
    private Long specId;
    private String specName;
}
