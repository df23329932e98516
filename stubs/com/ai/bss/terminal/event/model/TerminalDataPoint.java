// Stand-in for the platform's TerminalDataPoint: a data point parsed from a device event.
package com.ai.bss.terminal.event.model;

import lombok.Data;

@Data
public class TerminalDataPoint {
    private String dataPointId;
    private String resourceId;
    private String resourceSpecId;
    private String assetModelId;
    private String eventSpecId;
    private String subscriberDataType;
}
