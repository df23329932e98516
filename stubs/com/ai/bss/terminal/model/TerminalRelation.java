// Stand-in for the platform's gateway relation: a sub-device joined to its gateway, a row of cb_terminal_relation.
package com.ai.bss.terminal.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "cb_terminal_relation")
public class TerminalRelation {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long relationId;
    private String gatewayId;
    private String resourceId;
}
