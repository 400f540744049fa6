/*
 * Gathers client-requested files and host artifacts into a per-instance temporary directory,
 * writes a header file and a manifest, packs them into a 7z archive, then rewrites the header so
 * it carries the archive's MD5 checksum. getBundle drives the flow: getBundleEntries runs each
 * entry's collector (client entries first, then host entries from getHostEntries),
 * getManifestFileList turns the collected entries into paths, and generateHeader and
 * generateManifest add their own files before zipFiles packs everything. The instance holds the
 * shared state: the temporary directory made in the constructor, an archive file created once and
 * reused, and the header file that getHeader returns. Callers call getBundle, use the returned
 * archive and getHeader, then call complete, which deletes the directory holding both.
 */
package com.ni.eseries.aa.devicemgt.asup;

import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.io.Files;
import com.ni.eseries.aa.devicemgt.CommonFunctions;
import com.ni.eseries.aa.devicemgt.KeyValuePairManager;
import com.ni.eseries.aa.devicemgt.KeyValuePairManagerMBean;
import com.ni.eseries.aa.devicemgt.VolumeUtils;
import com.ni.eseries.aa.devicemgt.asup.collection.Collector;
import com.ni.eseries.aa.devicemgt.asup.collection.FileCollectionFailure;
import com.ni.eseries.aa.devicemgt.asup.collection.JerseyStatisticsCollector;
import com.ni.eseries.aa.devicemgt.asup.collection.LogbackLogCollector;
import com.ni.eseries.aa.devicemgt.asup.collection.OptionalFileCollectionFailure;
import com.ni.eseries.aa.devicemgt.asup.collection.SimpleCollector;
import com.ni.eseries.aa.devicemgt.asup.collection.SimpleFileCollector;
import com.ni.eseries.aa.devicemgt.asup.collection.WebservicesProfileCollector;
import com.ni.eseries.aa.restapi.InitServlet;
import com.ni.eseries.aa.restapi.beans.AsupEntry;
import com.ni.eseries.aa.restapi.beans.KeyValuePair;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ASUPBundleCollector {
    private static final Logger LOG = LoggerFactory.getLogger(ASUPBundleCollector.class);

    private static final String APP_SERVER_CONFIG = "appserver-config";
    private static final String TRACE_LOGS = "trace.log";
    private static final String WEB_SERVER_LOGS = "webserver.log";
    private static final String CLIENT_LOGS_ZIP = "client-logs.7z";
    private static final String CLIENT_LOG = "client-log";
    private static final String CLIENT_INFO = "client-info";

    private static final String ARRAY_DATA_XML = "arraydata.xml";
    private static final String WSCONFIG_XML = "wsconfig.xml";
    private static final String HOST_INFO_TXT = "host-info.txt";
    private static final String CLIENT_INFO_TXT = "client-info.txt";
    private static final String JERSEY_MONITORING_STATISTICS = "jersey-monitoring-statistics.json";
    private static final String WEBSERVICES_PROFILE = "webservices-profile.json";

    private static final ResourceBundle PROP_BUNDLE = ResourceBundle.getBundle("com.ni.eseries."
            + "aa.devicemgt.asup.AsupMessages");

    private static final boolean IS_TRUNCATE_BUNDLE_ENABLED = false;

    private static final String HEADER_INFO_FILENAME = "x-header-data.txt";
    private static final Charset FILE_ENCODING = Charsets.UTF_8;
    private static final String ZIPFILE_EXTENSION = ".7z";

    /**
     * Stays null until getBundle calls getZipFile; generateHeader reads it to decide whether a
     * checksum can be computed.
     */
    private File zipFile;
    private File headerFile;
    /**
     * Points at client-info.txt under tempPath; getClientInfo appends to this file, so
     * getBundleEntries deletes any earlier copy before each run.
     */
    private File clientOutFile;
    /**
     * Fixed in the constructor; every staged file, the archive, the header and the manifest are
     * written below this directory.
     */
    private final String tempPath;

    private final List<AsupEntry> clientEntries;
    private final long sequenceNumber;
    private final ASUPDispatchType dispatchType;

    @Nullable
    private final ASUPClientInfo clientInfo;

    public ASUPBundleCollector(ASUPDispatchType dispatchType, @Nullable ASUPClientInfo clientInfo,
                               List<AsupEntry> entries, long sequenceNumber) {
        this.clientEntries = entries;
        this.dispatchType = dispatchType;
        this.sequenceNumber = sequenceNumber;
        this.clientInfo = clientInfo;

        // createTempDir makes a new unique directory for each instance, so two collectors never
        // stage files in the same place; complete removes it.
        tempPath = Files.createTempDir().getAbsolutePath();
    }

    public File getBundle() throws IOException {
        // Generate the zip file
        zipFile = getZipFile();

        // Starts as an empty list so the finally block has something to iterate if
        // getBundleEntries throws.
        List<ASUPBundleEntry> entryList = Collections.emptyList();
        try {
            entryList = getBundleEntries();

            // Generate file list
            List<String> fileList = getManifestFileList(entryList);

            //add header to the file list
            generateHeader();
            // generateHeader always sets headerFile before writing, so this path is added even if
            // writing the header failed.
            fileList.add(headerFile.getAbsolutePath());

            // Generate manifest and add to the file list
            ManifestXMLGenerator generator = generateManifest();
            // Without a generator the manifest is left out, but the bundle is still zipped and
            // returned.
            if (null != generator) {

                // One manifest item per collected entry, in the same order as entryList, including
                // entries whose collection failed.
                List<ManifestItemInfo> manifestEntries =
                        entryList.stream().map(ASUPBundleEntry::getManifestInfo).collect(Collectors.toList());

                generator.addCSBSubsetItemCollectionStatus(manifestEntries, sequenceNumber);
                generator.saveManifestXMLtoFile();

                fileList.add(generator.getManifestFilePath());
            } else {
                LOG.info("Failed to create manifest xml generator");
            }

            if (LOG.isDebugEnabled()) {
                LOG.debug("Adding files to ASUP bundle. {}", Joiner.on(",\n").join(fileList));
            }

            // Zip the files
            zipFiles(zipFile, fileList);

            //re-generate header file to update CSB checksum
            generateHeader();
        } finally {
            LOG.info("Bundle and header generation cleanup");
            // Runs even when zipping throws; the header, manifest and archive are not removed here
            // and stay until complete.
            cleanEntryFiles(entryList);
        }

        // The returned file lives in tempPath, so it must be read before complete deletes that
        // directory.
        return zipFile;
    }

    /**
     * Only entries flagged delete-on-exit are removed; a failed delete is logged at debug level
     * and otherwise ignored.
     */
    private void cleanEntryFiles(List<ASUPBundleEntry> entryList) {
        for (ASUPBundleEntry entry : entryList) {
            if (!entry.isDeleteOnExitEnabled()) {
                continue;
            }

            File f = entry.getFile();
            if (f != null && f.exists()) {
                boolean deleteResult = f.delete();
                LOG.debug("Deleted file={}, success={}", f.getName(), deleteResult);
            }
        }
    }

    /**
     * Builds the host-side collectors without running them; getBundleEntries filters them by
     * dispatch type and runs collect on each.
     */
    private List<ASUPBundleEntry> getHostEntries() {
        List<ASUPBundleEntry> entries = new ArrayList<>();

        // The appserver configuration is only collected on Windows.
        if (runningOnWindows()) {
            Collector appServerCollector = new SimpleFileCollector(Paths.get(APP_SERVER_CONFIG), Paths.get(tempPath,
                    APP_SERVER_CONFIG), true);
            entries.add(new ASUPBundleEntry(AsupArtifact.appServerConfig, appServerCollector));
        }

        // Calculate the number of days that logs should be collected for based on the dispatchType.
        final int daysOfLogs;
        // Example for monthly: on the 10th of March the previous month is February, whose
        // maxLength is 29, so 29 + 10 = 39 days; Month.minus wraps, so in January the previous
        // month is December (31).
        switch (dispatchType) {
            case weekly:
                daysOfLogs = 7;
                break;
            case monthly:
                final LocalDate now = LocalDate.now();
                daysOfLogs = now.getMonth().minus(1L).maxLength() + now.getDayOfMonth();
                break;
            case test:
            case manual:
            default:
                daysOfLogs = 1;
                break;
        }

        LOG.debug("Collecting {} days worth of log files based on dispatchType: {}.", daysOfLogs, dispatchType);

        Path logsDirectory = Paths.get("logs");
        // Matches names starting with "trace" and ending in "log" or "zip", with anything in
        // between; both log collectors read the "logs" directory relative to the working
        // directory.
        Collector traceLogCollector = new LogbackLogCollector(logsDirectory, Paths.get(tempPath, TRACE_LOGS),
                daysOfLogs, filename -> filename.matches("trace.*?(log|zip)"));
        entries.add(new ASUPBundleEntry(AsupArtifact.webServerLogs, traceLogCollector));

        // The dots in this regex match any character, so names such as trace.log.3 qualify; both
        // log collectors are registered under the webServerLogs artifact.
        Collector webServerLogCollector = new LogbackLogCollector(logsDirectory, Paths.get(tempPath, WEB_SERVER_LOGS),
                daysOfLogs, filename -> filename.matches("trace.log.[0-9]+"));
        entries.add(new ASUPBundleEntry(AsupArtifact.webServerLogs, webServerLogCollector));

        // The callback rewrites the file at the path it is handed, removing password values once
        // the copy has been made.
        Collector arrayDataCollector = new SimpleFileCollector(Paths.get(ARRAY_DATA_XML), Paths.get(tempPath,
                ARRAY_DATA_XML), path -> scrubPasswordsFromArrayDataFile(path.toFile()));
        entries.add(new ASUPBundleEntry(AsupArtifact.arrayData, arrayDataCollector));

        Collector wsConfigCollector = new SimpleFileCollector(Paths.get(WSCONFIG_XML), Paths.get(tempPath,
                WSCONFIG_XML));
        entries.add(new ASUPBundleEntry(AsupArtifact.wsConfig, wsConfigCollector));

        // The host info file is generated rather than copied, via getHostInfo.
        Collector hostInfoCollector = new SimpleCollector(Paths.get(tempPath, HOST_INFO_TXT), path ->
                getHostInfo(path.toFile()));
        entries.add(new ASUPBundleEntry(AsupArtifact.hostMetadata, hostInfoCollector));

        // Both statistics collectors write their JSON output into tempPath under fixed names.
        Collector jerseyCollector = new JerseyStatisticsCollector(Paths.get(tempPath, JERSEY_MONITORING_STATISTICS));
        entries.add(new ASUPBundleEntry(AsupArtifact.jerseyMonitoringStatistics, jerseyCollector));

        Collector webservicesCollector = new WebservicesProfileCollector(Paths.get(tempPath, WEBSERVICES_PROFILE));
        entries.add(new ASUPBundleEntry(AsupArtifact.webservicesProfile, webservicesCollector));

        return entries;
    }

    /**
     * Generate file list
     * Includes all non-null files from the ASUP bundle entry list
     * @param entryList list of the bundle entries
     * @return list of absolute file paths
     */
    private List<String> getManifestFileList(List<ASUPBundleEntry> entryList) {
        // Entries whose getFile is null are skipped with a warning, so the archive can hold fewer
        // files than there are entries.
        List<String> fileList = new ArrayList<>();

        for (ASUPBundleEntry entry : entryList) {
            if (entry.getFile() != null) {
                fileList.add(entry.getFile().getAbsolutePath());
            } else {
                LOG.warn("Found a non-existent file (path={}), while processing manifest.", entry.getEntryName());
            }
        }

        return fileList;
    }

    /**
     * Returns a complete list of ASUP bundle entries that need to be collected
     * and included in the final asup bundle.
     * It includes entries found in the passed in list of AsupEntry objects and
     * those that are added programmatically. The latter are representative
     * of host items.
     * @return ASUP bundle entries list
     */
    private List<ASUPBundleEntry> getBundleEntries() {
        final List<ASUPBundleEntry> entryList = new ArrayList<>();

        // getClientInfo opens the file in append mode, so without this delete a second run on the
        // same instance would repeat every key-value line.
        if (null != clientOutFile && clientOutFile.exists()) {
            boolean deleteResult = clientOutFile.delete();
            LOG.debug("{} deleted ?= {}", clientOutFile.getName(), deleteResult);
        }
        clientOutFile = new File(tempPath, CLIENT_INFO_TXT);

        // Gather the set of client entries that were passed in to be included in the asup bundle.
        LOG.debug("Processing client entries, count={}", clientEntries.size());
        // Client entries are processed first, so they precede host entries in the manifest and
        // archive.
        for (final AsupEntry clientEntry : clientEntries) {
            if (!scheduledEntry(clientEntry.getSchedule())) {
                continue;
            }

            final ASUPBundleEntry asupBundleEntry;
            switch (clientEntry.getFileName()) {
                case CLIENT_LOG:
                    // All client-log entries share one archive: the first one creates a collector
                    // that packs the files of every client-log entry, and later ones are skipped
                    // by this name check.
                    if (containsAsupBundleEntry(entryList, CLIENT_LOGS_ZIP)) {
                        continue;
                    } else {
                        final Collector collector = new SimpleCollector(Paths.get(tempPath, CLIENT_LOGS_ZIP), path -> {
                            // Resolved when collect runs, from every client-log entry in
                            // clientEntries, whether or not that entry passed scheduledEntry.
                            final List<String> logFiles = getClientLogFiles(clientEntries);
                            try {
                                zipFiles(path.toFile(), logFiles);
                            } catch (IOException e) {
                                // Wrapping the IOException lets the catch around collect below log
                                // it instead of aborting the bundle.
                                throw new FileCollectionFailure("Failed to archive the client logs", e);
                            }
                        });

                        asupBundleEntry = new ASUPBundleEntry(clientEntry, collector);
                    }
                    break;

                case CLIENT_INFO:
                    // Same deduplication as client-log: only the first client-info entry produces
                    // a collector.
                    if (containsAsupBundleEntry(entryList, CLIENT_INFO_TXT)) {
                        continue;
                    } else {
                        final Collector collector = new SimpleCollector(Paths.get(tempPath, CLIENT_INFO_TXT),
                                path -> getClientInfo(path.toFile()));

                        asupBundleEntry = new ASUPBundleEntry(clientEntry, collector);
                    }
                    break;

                default:
                    // Copies filePath/fileName into tempPath under the same file name.
                    final Collector collector = new SimpleFileCollector(Paths.get(
                            clientEntry.getFilePath(), clientEntry.getFileName()),
                            Paths.get(tempPath, clientEntry.getFileName()));

                    asupBundleEntry = new ASUPBundleEntry(clientEntry, collector);
            }

            // A failed collection is only logged; the entry is still added to the list so it
            // reaches the manifest.
            try {
                asupBundleEntry.collect();
            } catch (final FileNotFoundException | FileCollectionFailure e) {
                LOG.info("Failed to collect {}.", asupBundleEntry.getFile(), e);
            }

            entryList.add(asupBundleEntry);
        }

        // Gather the host entries that are programmatically added to the collection.
        for (final ASUPBundleEntry hostBundleEntry : getHostEntries()) {
            if (!hostBundleEntry.getDispatchType().isScheduled(dispatchType)) {
                continue;
            }

            // Added before collect, so a host entry stays in the list even when its collection
            // fails.
            entryList.add(hostBundleEntry);
            try {
                hostBundleEntry.collect();
            } catch (final OptionalFileCollectionFailure e) {
                LOG.debug("{} could not be found on this system.", hostBundleEntry.getFile());
            } catch (final FileCollectionFailure | FileNotFoundException e) {
                LOG.info("Failed to collect {}.", hostBundleEntry.getFile(), e);
            }
        }

        return entryList;
    }

    /**
     * For each line containing "<password", the text between the first ">" after the tag and the
     * next "</" is the value. Example: <password version="1">abc</password> gives "abc";
     * getReplacement reads "1" and calls volumeOutVersion1("abc"), and if that returns text the
     * line becomes <password version="1">**************</password>, otherwise the value is
     * replaced with an empty string.
     */
    private void scrubPasswordsFromArrayDataFile(File entryFile) {
        // A missing or unreadable file is left untouched.
        if (entryFile == null || !entryFile.exists() || !entryFile.canRead()) {
            return;
        }

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(entryFile),
                Charsets.UTF_8))) {
            final StringBuilder outBuf = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                if (line.contains("<password")) {
                    int startIndex = line.indexOf("<password");
                    int firstIndex = line.indexOf(">", startIndex);
                    int lastIndex = line.indexOf("</", firstIndex);
                    if (firstIndex != -1 && lastIndex != -1) {
                        String password = line.substring(firstIndex + 1, lastIndex);
                        String replace = "**************";
                        if (getReplacement(line, password).isEmpty()) {
                            replace = "";
                        }
                        // String.replace substitutes every occurrence of the value text within the
                        // line.
                        line = line.replace(password, replace);
                    }
                }
                // Lines are rejoined with the platform separator, so the rewritten file's line
                // endings follow the host, not the input.
                outBuf.append(line).append(System.lineSeparator());
            }

            // The writer opens only after the whole file is read into outBuf, because
            // FileOutputStream truncates the file on open.
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(entryFile.getPath()), Charsets.UTF_8)) {
                writer.write(outBuf.toString());
                writer.flush();
            }
        } catch (IOException ioe) {
            LOG.warn("Error reading arraydata file.", ioe);
        }
    }

    /**
     * Takes the text between the first "=" on the line and the next ">", strips quotes and spaces,
     * and dispatches on "1" or "2". Returns an empty string when there is no "=", the value is
     * anything else, or VolumeUtils throws; the caller only checks whether the result is empty.
     */
    private String getReplacement(String line, String p) {
        String replacement = "";
        int start = line.indexOf("=");
        int end = line.indexOf(">", start);
        if (start != -1 && end != -1) {
            String value = line.substring(start + 1, end);
            value = value.replaceAll("\"", "").trim();
            try {
                if ("1".equals(value)) {
                    replacement = VolumeUtils.getInstance().volumeOutVersion1(p);
                } else if ("2".equals(value)) {
                    replacement = VolumeUtils.getInstance().volumeOutVersion2(p);
                }
            } catch (Exception e) {//NOPMD
                // No need to do anything here
            }
        }
        return replacement;
    }

    /**
     * Linear scan returning true on the first entry whose name equals entryName exactly.
     */
    private boolean containsAsupBundleEntry(List<ASUPBundleEntry> entryList, String entryName) {
        boolean ret = false;
        for (ASUPBundleEntry entry: entryList) {
            if (entry.getEntryName().equals(entryName)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Each client-log entry's filePath is split at the last separator into a directory and a
     * wildcard pattern: "/var/app/logs/client*.log" gives directory "/var/app/logs" and pattern
     * "client*.log". With no separator the directory is "." and the whole path is the pattern.
     */
    private List<String> getClientLogFiles(List<AsupEntry> entries) {
        List<String> filePaths = new ArrayList<String>();
        for (AsupEntry entry: entries) {
            if (entry.getFileName().equals(CLIENT_LOG)) {
                String completePath = entry.getFilePath();
                String fileName = entry.getFilePath();

                int fileSep = completePath.lastIndexOf(File.separator);
                if (fileSep >= 0) {
                    completePath = completePath.substring(0, fileSep);
                    fileName = fileName.substring(fileSep + 1);
                } else {
                    completePath = ".";
                }

                File dir = new File(completePath);

                FileFilter fileFilter = new WildcardFileFilter(fileName);

                // A missing directory adds nothing, and a null from listFiles on an I/O error is
                // absorbed by the Optional.
                if (dir.exists()) {
                    Optional<File[]> optionalFileList = Optional.ofNullable(dir.listFiles(fileFilter));
                    optionalFileList.ifPresent(files -> {
                        for (File f : files) {
                            filePaths.add(f.getAbsolutePath());
                        }
                    });
                }
            }
        }
        return filePaths;
    }

    /**
     * A test dispatch takes every client entry; otherwise the entry's schedule must contain the
     * dispatch type's numeric value.
     */
    private boolean scheduledEntry(List<Integer> schedule) {
        return (dispatchType == ASUPDispatchType.test || schedule.contains(dispatchType.getValue()));
    }

    /**
     * Deletes the header first, then the whole temporary directory including the archive; a failed
     * directory removal is logged and not thrown.
     */
    public void complete() {
        Path temporaryDirectory = Paths.get(tempPath);
        File headerFile = new File(tempPath, HEADER_INFO_FILENAME);
        if (headerFile.exists()) {
            boolean deleteResult = headerFile.delete();
            LOG.info("Header file {} deleted - {}", headerFile.getName(), deleteResult);
        }

        try {
            FileUtils.deleteDirectory(temporaryDirectory.toFile());
        } catch (IOException e) {
            LOG.warn("Failed to remove the temporary staging directory for the bundle.", e);
        }
    }

    /**
     * Appends one "key - value" line per stored pair; PrintWriter writes straight through to bf,
     * so appended text and newLine stay in order.
     */
    private void getClientInfo(File infoFile) {
        KeyValuePairManagerMBean kvMgr = KeyValuePairManager.getInstance();
        List<KeyValuePair> pairs = kvMgr.getAllKeyValues();
        try (BufferedWriter bf = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(infoFile, true),
                FILE_ENCODING))) {
            try (PrintWriter printWriter = new PrintWriter(bf)) {
                for (KeyValuePair pair : pairs) {
                    printWriter.append(pair.getKey()).append(" - ").append(pair.getValue());
                    bf.newLine();
                }
            }
        } catch (Exception e) {
            // Any failure is logged only, so the file may be partial or absent.
            LOG.info("Error getting client info: ", e);
        }
    }

    /**
     * Synchronized lazy creation: the first call makes "asup_" plus four-digit year, two-digit
     * month and two-digit day, a random part from createTempFile, and ".7z"; later calls return
     * the same file.
     */
    private synchronized File getZipFile() throws IOException {
        if (null == zipFile) {
            //Generate a representative zipFile name
            Date date = new Date();
            String zipFileName = "asup_" + String.format("%tY%tm%td", date, date, date);
            zipFile = File.createTempFile(zipFileName, ZIPFILE_EXTENSION, new File(tempPath));
        }
        return zipFile;
    }

    /**
     * Package input files into a zip file
     *
     * @param zipFile to store the input files
     * @param fileList paths of files to be added to the zip archive
     * @throws IOException if a file can't be read or the archive can't be written
     */
    @SuppressWarnings("resource")
    private void zipFiles(File zipFile, List<String> fileList) throws IOException {
        // Null paths are filtered out.
        final String[] filesToPack = fileList.stream().filter(Objects::nonNull).toArray(String[]::new);
        SevenZipFile svZip = new SevenZipFile(zipFile);
        svZip.addEntries(filesToPack);
    }

    /**
     * Case-insensitive check of os.name; an unset property gives "" and therefore false.
     */
    private boolean runningOnWindows() {
        String os = System.getProperty("os.name", "");
        return os.toLowerCase().contains("windows");
    }

    /**
     * Chooses the collector by operating system; any exception is logged and the output file is
     * left as the collector left it.
     */
    private void getHostInfo(File outFile) {
        HostInfoCollector hostInfoCollector = runningOnWindows() ? new WindowsHostInfoCollector()
                : new LinuxHostInfoCollector();
        try {
            hostInfoCollector.collect(outFile);
        } catch (Exception e) {
            LOG.info("Retrieving host info failed.", e);
        }
    }

    /**
     * Null before getBundle runs; afterwards it is the header from the second pass, with the
     * archive checksum.
     */
    public File getHeader() {
        return headerFile;
    }

    /**
     * Generates the manifest using ManifestXMLGenerator
     *
     * @return ManifestXMLGenerator generator, null if generation failed
     */
    @Nullable
    private ManifestXMLGenerator generateManifest() {
        // Created with the current time and tempPath; a ParserConfigurationException is logged and
        // null is returned.
        ManifestXMLGenerator generator = null;
        try {
            generator = new ManifestXMLGenerator(System.currentTimeMillis(), tempPath);
        } catch (ParserConfigurationException e) {
            LOG.info("Failed to generate the manifest. ", e);
        }
        return generator;
    }

    /**
     * Generate header
     */
    @SuppressFBWarnings(value = "REC_CATCH_EXCEPTION",
            justification = "12/19/14:Intentional:jdoe")
    private void generateHeader() {
        // headerFile is assigned before writing, so getHeader points at this file even if writing
        // fails.
        File newHeaderFile = new File(tempPath, HEADER_INFO_FILENAME);
        headerFile = newHeaderFile;

        // The file is overwritten so that a regenerated header replaces the previous one.
        try (BufferedWriter bf = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(newHeaderFile, false),
                FILE_ENCODING))) {
            try (PrintWriter printWriter = new PrintWriter(bf)) {
                String uuid = InitServlet.getServerUUID();

                // Resolved once per pass and reused in the subject, hostname and client-id lines.
                String hostName = InetAddress.getLocalHost().getHostName();
                // asup-xheader-content:
                printWriter.append(MessageFormat.format(PROP_BUNDLE.getString("ASUP_X_HEADER_CONTENT_KEY"),
                        PROP_BUNDLE.getString("ASUP_X_HEADER_CONTENT_VALUE")));
                bf.newLine();

                // asup-xheader-subject:
                String productName = ((clientInfo != null) ? clientInfo.getClientSubjectHeader() :
                        PROP_BUNDLE.getString("PRODUCT_NAME"));
                // A test dispatch is labeled with manual's toString and ends in "test"; any other
                // dispatch uses its own toString and ends in "INFO".
                printWriter.append(MessageFormat.format(PROP_BUNDLE.getString("ASUP_X_HEADER_SUBJECT_KEY"),
                        "E-Series AppAware " + productName + " Notification from " + hostName
                                + " (" + (dispatchType == ASUPDispatchType.test ? ASUPDispatchType.manual.toString()
                                        : dispatchType.toString()) + "_CSB) "
                                + (dispatchType == ASUPDispatchType.test ? "test" : "INFO")));
                bf.newLine();

                // asup-xheader-systemid: <distinct UUID for the particular device>
                printWriter.append(MessageFormat.format(PROP_BUNDLE.getString("ASUP_X_HEADER_SYSTEMID_KEY"),
                        uuid));
                bf.newLine();

                // asup-xheader-osversion:
                printWriter.append(MessageFormat.format(PROP_BUNDLE.getString("ASUP_X_HEADER_OSVERSION_KEY"),
                        "MSW: " + getVersion(), ""));
                bf.newLine();

                // asup-xheader-hostname:
                printWriter.append(MessageFormat.format(PROP_BUNDLE.getString("ASUP_X_HEADER_HOSTNAME_KEY"),
                        hostName));
                bf.newLine();

                // asup-xheader-csb-generated-on:
                Date now = new Date();
                // Formatted in the default locale and time zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");
                printWriter.append(MessageFormat.format(PROP_BUNDLE.getString("ASUP_X_HEADER_CSB_GENERATED_ON_KEY"),
                        dateFormat.format(now)));

                bf.newLine();
                // asup-xheader-sequence-num: <serial number>
                printWriter.append(MessageFormat.format(PROP_BUNDLE.getString("ASUP_X_HEADER_SEQUENCE_NUM_KEY"),
                        sequenceNumber));
                bf.newLine();

                // asup-xheader-conf-checksum: <checksum value of CSB>
                // Zero while the bundle file does not exist yet.
                String checksum = "0";
                // On the first pass the archive already exists but is empty; after zipFiles this
                // gives the MD5 of the packed archive.
                if (null != zipFile && zipFile.exists()) {
                    checksum = CommonFunctions.generateMD5Checksum(zipFile.getAbsolutePath());
                }
                printWriter.append(MessageFormat.format(PROP_BUNDLE.getString("ASUP_X_HEADER_CONF_CHECKSUM_KEY"),
                        checksum));
                bf.newLine();
                // asup-xheader-content-truncated:
                printWriter.append(MessageFormat.format(PROP_BUNDLE.getString("ASUP_X_HEADER_CONTENT_TRUNCATED_KEY"),
                        IS_TRUNCATE_BUNDLE_ENABLED));
                bf.newLine();

                // asup-xheader-content-clientid: <host name>
                printWriter.append(MessageFormat.format(PROP_BUNDLE.getString("ASUP_X_HEADER_CONTENT_CLIENTID_KEY"),
                        hostName));
                bf.newLine();

                //The model name as reflected in the configuration
                String modelName = ((clientInfo != null) ? clientInfo.getClientModelName() :
                        PROP_BUNDLE.getString("MODEL_NAME"));
                // Model name comes from clientInfo when present, otherwise from the resource
                // bundle.
                printWriter.append(MessageFormat.format(PROP_BUNDLE.getString("ASUP_X_HEADER_MODEL_NAME_KEY"),
                        modelName));
                bf.newLine();
                // asup-xheader-asup-oem-id: <oemIdVaue>
                printWriter.append(MessageFormat.format(PROP_BUNDLE.getString("ASUP_X_HEADER_ASUP_OEM_ID_KEY"),
                        "7999999999"));
                bf.newLine();
            }
        } catch (Exception e) {
            // Any failure, including host-name lookup, is logged only, leaving the header partial.
            LOG.info("Error generating header.", e);
        }
    }

    /**
     * Reads the package's Implementation-Version from the jar manifest, falling back to "dev" when
     * it is absent and to "3" if the lookup throws.
     */
    private String getVersion() {
        String implementationVersion;
        try {
            String tmp = getClass().getPackage().getImplementationVersion();
            implementationVersion = (tmp == null) ? "dev" : tmp;
        } catch (Throwable t) {
            implementationVersion = "3";
        }
        return implementationVersion;
    }
}
