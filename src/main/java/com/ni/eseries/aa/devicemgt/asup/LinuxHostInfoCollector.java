/*
 * Adds the OS release, kernel version and memory files to the host report.
 */
package com.ni.eseries.aa.devicemgt.asup;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Host details of a Linux (or other Unix) host, read from the release and proc files.
 */
public class LinuxHostInfoCollector extends HostInfoCollector {

    @Override
    protected void collectOsDetails(PrintWriter writer) throws IOException {
        // Each file is checked on its own, so a host without /proc still gets the release file,
        // and the rest are marked as not available.
        appendFile(writer, new File("/etc/os-release"));
        appendFile(writer, new File("/proc/version"));
        appendFile(writer, new File("/proc/meminfo"));
    }
}
