/*
 * On Windows, the OS section of the host details is the output of the systeminfo command, added
 * through appendCommand.
 */
package com.ni.eseries.aa.devicemgt.asup;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Host details of a Windows host, as reported by systeminfo.
 */
public class WindowsHostInfoCollector extends HostInfoCollector {

    @Override
    protected void collectOsDetails(PrintWriter writer) throws IOException {
        appendCommand(writer, "systeminfo");
    }
}
