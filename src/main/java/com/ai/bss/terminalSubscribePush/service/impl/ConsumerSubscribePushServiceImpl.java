/*
 * Enriches a received terminal event with identifiers and names from the terminal's specs, then
 * passes it on for saving. The event's resource id leads to its terminal, whose spec id finds a
 * resource spec and a message spec matching the event's topic. That message spec's parent, when it
 * has one, supplies the event type fields.
 */
package com.ai.bss.terminalSubscribePush.service.impl;

import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.resource.spec.service.MessageParsingService;
import com.ai.bss.resource.spec.service.ResourceSpecService;
import com.ai.bss.terminal.event.model.TerminalEvent;
import com.ai.bss.terminal.event.repository.APISubscriberRepository;
import com.ai.bss.terminal.event.service.TerminalEventParseESService;
import com.ai.bss.terminal.event.service.TerminalEventProcessService;
import com.ai.bss.terminal.event.service.TerminalEventService;
import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;
import com.ai.bss.terminal.message.spec.service.TerminalMessageSpecService;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.service.TerminalService;
import com.ai.bss.terminalSubscribePush.service.ConsumerSubscribePushService;
import com.ai.bss.terminalSubscribePush.service.SubscribeSendService;
import com.alibaba.fastjson.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Service;

/**
 * Spring bean whose collaborators are all field-injected.
 */
@Service
@Configuration
public class ConsumerSubscribePushServiceImpl implements ConsumerSubscribePushService {

    private static final Logger log = LoggerFactory.getLogger(ConsumerSubscribePushServiceImpl.class);

    @Autowired
    SubscribeSendService subscribeSendService;

    @Autowired
    TerminalEventService terminalEventService;

    @Autowired
    TerminalService terminalService;

    @Autowired
    TerminalMessageSpecService terminalMessageSpecService;

    @Autowired
    MessageParsingService messageParsingService;

    @Autowired
    TerminalEventParseESService terminalEventParseESService;

    @Autowired
    APISubscriberRepository apiSubscriberRepository;

    @Autowired
    TerminalEventProcessService terminalEventProcessService;

    @Autowired
    ResourceSpecService resourceSpecService;

    @Override
    public void consumerSubscribePush(TerminalEvent terminalEvent) {

        // A null event is dropped without logging or saving.
        if(terminalEvent == null){
            return;
        }
        log.error("接收到订阅数据："+ JSONObject.toJSONString(terminalEvent));
        // The terminal is needed only for its spec id, which drives both following lookups.
        Terminal terminal = terminalService.findTerminalByResoureId(terminalEvent.getResourceId());
        // If no resource spec is found, the message spec stays null, so none of the spec fields
        // below are set.
        ResourceSpec resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(terminal.getSpecId());
        TerminalMessageSpec terminalMessageSpec = null;
        if (resourceSpec != null) {
            // Events without a topic are matched against the "uploadInfo" message spec of the
            // terminal's spec.
            terminalMessageSpec = terminalMessageSpecService.findByMessageTopicAndResoureSpecId(terminalEvent.getMessageTopic()==null?"uploadInfo":terminalEvent.getMessageTopic(),
                    terminal.getSpecId());
            terminalEvent.setResourceSpecId(String.valueOf(resourceSpec.getSpecId()));
        }
        if (terminalMessageSpec != null) {
            terminalEvent.setEventSpecName(terminalMessageSpec.getSpecName());
            terminalEvent.setEventSpecId(String.valueOf(terminalMessageSpec.getSpecId()));
            // The parent spec gives the type-level fields: its name becomes the event type name
            // and its id the message type id. The variable is reused, so from here on it holds the
            // parent.
            if (terminalMessageSpec.getUpSpecId() != null)
            {
                terminalMessageSpec = terminalMessageSpecService.findTerminalMessageSpecById(terminalMessageSpec.getUpSpecId());
                if (terminalMessageSpec != null) {
                    terminalEvent.setEventTypeName(terminalMessageSpec.getSpecName());
                    terminalEvent.setMessageTypeId(String.valueOf(terminalMessageSpec.getSpecId()));
                }
            }
        }

        // Runs whether or not the lookups found anything, so an event can be saved with only some
        // or none of the spec fields filled.
        terminalEventProcessService.saveTerminalEventObj(terminalEvent);

    }
}
