// Stand-in for the platform's PageInfo: the page asked for (numbered from 0) and the total found.
package com.ai.bss.infrastructure.protocol;

import lombok.Data;

@Data
public class PageInfo {
    private int pageSize;
    private int pageNumber;
    private Long totalNumber;
}
