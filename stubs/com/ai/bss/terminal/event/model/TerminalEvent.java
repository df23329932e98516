// Stand-in for the platform's TerminalEvent: a raw device event, kept in cb_terminal_event when saved.
package com.ai.bss.terminal.event.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "cb_terminal_event")
public class TerminalEvent {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long eventId;
    private String resourceId;
    private String resourceSpecId;
    private String assetModelId;
    private String messageTopic;
    private String eventSpecId;
    private String eventSpecName;
    private String eventTypeName;
    private String messageTypeId;
    private String subscriberDataType;
}
