/*
 * Writes the platform-neutral host facts, then hands the same writer to the subclass's
 * collectOsDetails. appendFile and appendCommand are the helpers subclasses use for that part.
 */
package com.ni.eseries.aa.devicemgt.asup;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;

/**
 * Writes the host-info.txt item of a bundle: the host, JVM and memory details every platform
 * offers, followed by the details of the running operating system.
 */
public abstract class HostInfoCollector {
    /**
     * Upper bound for each command run by appendCommand.
     */
    private static final long COMMAND_TIMEOUT_SEC = 30;

    public void collect(File outFile) throws IOException {
        // Overwrites outFile. try-with-resources closes the writer even when a step throws.
        try (PrintWriter writer = new PrintWriter(Files.newBufferedWriter(outFile.toPath(), StandardCharsets.UTF_8))) {
            final Runtime runtime = Runtime.getRuntime();
            // An unresolvable local host name throws UnknownHostException, an IOException, and the
            // remaining lines are not written.
            writer.println("Host name: " + InetAddress.getLocalHost().getHostName());
            writer.println("Operating system: " + System.getProperty("os.name") + " " + System.getProperty("os.version")
                    + " (" + System.getProperty("os.arch") + ")");
            writer.println("Java: " + System.getProperty("java.vendor") + " " + System.getProperty("java.version"));
            writer.println("Processors: " + runtime.availableProcessors());
            writer.println("JVM memory (bytes): max=" + runtime.maxMemory() + " total=" + runtime.totalMemory()
                    + " free=" + runtime.freeMemory());
            File workingDir = new File(".").getAbsoluteFile();
            writer.println("Working directory: " + workingDir + " free space (bytes): " + workingDir.getUsableSpace());
            writer.println();
            // Runs last, so OS details always follow the common section.
            collectOsDetails(writer);
        }
    }

    /**
     * Appends what the operating system reports about itself.
     */
    protected abstract void collectOsDetails(PrintWriter writer) throws IOException;

    /**
     * Appends a file under a heading; a missing file is noted, not fatal.
     */
    protected static void appendFile(PrintWriter writer, File file) throws IOException {
        writer.println("==== " + file);
        // A missing or unreadable file is noted in place. An error while reading a readable file
        // still propagates.
        if (file.canRead()) {
            writer.println(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } else {
            writer.println("(not available)");
        }
    }

    /**
     * Appends the output of a command under a heading.
     */
    protected static void appendCommand(PrintWriter writer, String... command) throws IOException {
        writer.println("==== " + String.join(" ", command));
        // A temporary file receives the command's output; finally always deletes it.
        File output = File.createTempFile("host-info", ".txt");
        try {
            // Merging stderr keeps error text in the same output, in the order it was written.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start();
            // Closing stdin means a command that reads input sees end of input instead of waiting.
            process.getOutputStream().close();
            try {
                // The output goes to a file, so a full pipe cannot stall the command.
                if (!process.waitFor(COMMAND_TIMEOUT_SEC, TimeUnit.SECONDS)) {
                    // Whatever the command wrote before it was killed is still appended below.
                    process.destroyForcibly();
                }
            } catch (InterruptedException e) {
                process.destroyForcibly();
                // Restores the interrupt flag so the caller can still see the interruption.
                Thread.currentThread().interrupt();
            }
            try (InputStream in = Files.newInputStream(output.toPath())) {
                // Commands write in the platform's encoding, hence the default charset here.
                writer.println(IOUtils.toString(in, Charset.defaultCharset()));
            }
        } finally {
            output.delete();
        }
    }
}
