// Stand-in for the platform's TerminalBssAlarm: a business alarm raised on a device.
package com.ai.bss.terminal.event.model;

import lombok.Data;

@Data
public class TerminalBssAlarm {
    private String warnId;
    private String resourceId;
    private String resourceSpecId;
    private String assetModelId;
    private String eventSpecId;
    private String subscriberDataType;
}
