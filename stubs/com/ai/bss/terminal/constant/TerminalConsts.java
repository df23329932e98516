// Stand-in for the platform's TerminalConsts: the customer id that the platform itself acts as.
package com.ai.bss.terminal.constant;

public final class TerminalConsts {
    public static final Long custId = 0L;

    private TerminalConsts() {
    }
}
