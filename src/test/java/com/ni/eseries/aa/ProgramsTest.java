package com.ni.eseries.aa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ni.eseries.aa.devicemgt.failures.FailureTypeHandlersManager;
import com.ni.eseries.aa.devicemgt.internal.DriveFirmwarePackageWrapper;
import com.ni.eseries.aa.restapi.servants.FirmwareFilesTest;

import devmgr.api.symbol.RecoveryFailureType;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The programs with a main of their own, run as a user runs them on files made with the headers their parsers read. */
class ProgramsTest {

    /** Runs main in this JVM: what it printed to System.out and System.err. */
    private static String[] printed(Runnable main) {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream printedOut = new ByteArrayOutputStream();
        ByteArrayOutputStream printedErr = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(printedOut, true, StandardCharsets.UTF_8));
            System.setErr(new PrintStream(printedErr, true, StandardCharsets.UTF_8));
            main.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return new String[] {printedOut.toString(StandardCharsets.UTF_8), printedErr.toString(StandardCharsets.UTF_8)};
    }

    /** Runs the class's main in a JVM of its own with the test classpath, in the directory: its output, once it has exited 0. */
    private static String run(Path directory, String mainClass, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), mainClass));
        command.addAll(List.of(args));
        Path output = Files.createTempFile("program", ".out");
        Process process = new ProcessBuilder(command).directory(directory.toFile()).redirectErrorStream(true).redirectOutput(output.toFile()).start();
        assertTrue(process.waitFor(2, TimeUnit.MINUTES), mainClass);
        String printed = Files.readString(output);
        assertEquals(0, process.exitValue(), printed);
        return printed;
    }

    @Test
    void theDriveFirmwareWrapperPrintsAPackagesHeaderAndRefusesAnotherFile() throws Exception {
        Path directory = Files.createTempDirectory("drive-firmware");
        Path drivePackage = Files.write(directory.resolve("drive.dlp"), FirmwareFilesTest.drivePackage("VENDOR", "MODEL_1", "REV2", "REV1"));
        Path other = Files.write(directory.resolve("other.dlp"), "not a package".getBytes(StandardCharsets.US_ASCII));
        String[] printed = printed(() -> DriveFirmwarePackageWrapper.main(new String[] {drivePackage.toString(), other.toString()}));
        assertEquals("Firmware drive.dlp --   Model:MODEL_1  Vendor:VENDOR  Revision:REV2  Package:drive.dlp  ATA Translator:No  DrivePackage:Yes\n",
                printed[0]);
        assertTrue(printed[1].startsWith("Caught exception:"), printed[1]);
    }

    @Test
    void theDownloadHarnessListsTheHeaderOfACombinedPackage() throws Exception {
        Path directory = Files.createTempDirectory("combined");
        byte[] properties = "version=08.90.00.00\nfileManifest=a|test_image|b|c|d|5\n".getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(file);
        out.write("combined_content".getBytes(StandardCharsets.US_ASCII));
        out.writeInt(4);
        out.writeInt(24 + properties.length);
        out.write(properties);
        Path bundle = Files.write(directory.resolve("bundle.dlp"), file.toByteArray());
        String printed = run(directory, "com.ni.eseries.aa.dom0com.DownloadTestHarness", "-f", bundle.toString());
        assertTrue(printed.contains("Header property list:"), printed);
        assertTrue(printed.contains("version=08.90.00.00"), printed);
    }

    @Test
    void theSwaggerDocumentsAreWrittenAndListedAsEndpoints() throws Exception {
        Path directory = Files.createTempDirectory("swagger");
        run(directory, "com.ni.eseries.aa.restapi.doc.SwaggerDocumentationGenerator");
        for (String name : new String[] {"swagger_v2.json", "posh_swagger_v2.json", "swagger_v2_symbol.json", "swagger_utils.json"}) {
            assertTrue(Files.readString(directory.resolve(name)).startsWith("{"), name);
        }
        run(directory, "com.ni.eseries.aa.restapi.doc.EndPointListGenerator");
        List<String> endpoints = Files.readAllLines(directory.resolve("endpoint_list.txt"));
        assertEquals("Endpoint;Operation;Mode;Description", endpoints.get(0));
        assertTrue(endpoints.stream().anyMatch(line -> line.startsWith("/about;GET;")), endpoints.get(1));
        assertTrue(endpoints.stream().anyMatch(line -> line.startsWith("/storage-systems;GET;")), endpoints.get(1));
    }

    @Test
    void theFailureTypeHandlersBundleHasALinePerFailureType() {
        String[] lines = printed(() -> FailureTypeHandlersManager.main(new String[0]))[0].split("\n");
        assertEquals(RecoveryFailureType.values().length, lines.length);
        assertEquals(RecoveryFailureType.values()[0].name() + "=com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler", lines[0]);
    }
}
