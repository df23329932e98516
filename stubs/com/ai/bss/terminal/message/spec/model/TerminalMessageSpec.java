// Stand-in for the platform's TerminalMessageSpec: an event spec of a product, a row of cb_message_spec.
package com.ai.bss.terminal.message.spec.model;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "cb_message_spec")
public class TerminalMessageSpec {
    @Id
    private Long specId;
    private String specName;
    private Long upSpecId;
    private String messageTopic;
    private Long resourceSpecId;
}
