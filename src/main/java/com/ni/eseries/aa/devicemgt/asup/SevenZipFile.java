package com.ni.eseries.aa.devicemgt.asup;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZMethod;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class represents 7-zip file, which can be used to aggregate multiple file into a single archive
 *
 */
public class SevenZipFile {

    private static final String FILE_SEPARATOR = System.getProperty("file.separator");

    private static final String SEVENZIP_EXTN = ".7z";

    protected String archiveFileName;

    protected String archiveFilePath;

    private long archiveLastModifiedTime;

    private static final int BUFFER_SIZE = 8192;

    private static final Logger LOG = LoggerFactory.getLogger(SevenZipFile.class);

    /**
     * Constructor
     *
     * @param archiveFile The archive file to create
     */
    public SevenZipFile(final File archiveFile) {
        try {
            // The archive is written at this canonical path unchanged. The ".7z" suffix is added
            // only to the stored name.
            this.archiveFilePath = archiveFile.getCanonicalPath();
            this.archiveFileName = archiveFile.getName();
            if (!archiveFileName.endsWith(SEVENZIP_EXTN)) {
                archiveFileName = archiveFileName + SEVENZIP_EXTN;
            }
            updateArchiveInfo();
        } catch (final IOException e) {
            LOG.error("Error loading the file!", e);
        }
    }

    /**
     * Constructor
     *
     * @param archiveFileName The filename of the archive to create
     * @param archiveDestDir The directory to place the archive in, or null to use the file name's parent
     */
    public SevenZipFile(final String archiveFileName, File archiveDestDir) {
        this.archiveFileName = archiveFileName;
        try {
            if (!this.archiveFileName.endsWith(SEVENZIP_EXTN)) {
                this.archiveFileName = this.archiveFileName + SEVENZIP_EXTN;
            }
            // With no directory, the parent of the given name is used. For example, "out/report"
            // writes "<canonical out>/report.7z".
            if (null == archiveDestDir) {
                archiveDestDir = new File(archiveFileName).getAbsoluteFile().getParentFile();
                this.archiveFileName = new File(this.archiveFileName).getName();
            }
            this.archiveFilePath = archiveDestDir.getCanonicalPath() + FILE_SEPARATOR + this.archiveFileName;
            updateArchiveInfo();
        } catch (final IOException e) {
            LOG.error("Error loading the file!", e);
        }
    }

    /**
     * Add multiple entries to the archive
     *
     * @param entries Files to archive
     * @throws IOException if an entry can't be read or the archive can't be written
     */
    public synchronized void addEntries(final String[] entries) throws IOException {
        try {
            // A new archive is written at the path on each call, so all entries must be passed in
            // one call.
            try (final SevenZOutputFile sevenZOutput = new SevenZOutputFile(new File(this.archiveFilePath))) {
                sevenZOutput.setContentCompression(SevenZMethod.LZMA2);
                for (final String curEntry : entries) {
                    // Null entries are skipped. Each remaining entry is stored under its bare file
                    // name.
                    if (curEntry != null) {
                        LOG.debug("Adding entry [{}] to the archive", curEntry);

                        final File entry = new File(curEntry);
                        final SevenZArchiveEntry zipEntry = sevenZOutput.createArchiveEntry(entry, entry.getName());
                        sevenZOutput.putArchiveEntry(zipEntry);
                        final byte[] buffer = new byte[BUFFER_SIZE];
                        int length = 0;

                        try (final BufferedInputStream is = new BufferedInputStream(new FileInputStream(entry))) {
                            // IOUtils.read fills the buffer until it is full or the stream ends,
                            // and returns 0 only at end of stream, so 0 ends the loop.
                            while ((length = IOUtils.read(is, buffer)) != 0) {
                                sevenZOutput.write(buffer, 0, length);
                            }
                        }
                        // Each entry must be closed before the next putArchiveEntry.
                        sevenZOutput.closeArchiveEntry();
                    }
                }
            }
        } catch (final IOException e) {
            LOG.error("Error occurred adding archive entries", e);
            throw e;
        }
    }

    /**
     * Check if the archive is modified
     *
     * @return True if the archive has been modified, false otherwise
     */
    public synchronized boolean isArchiveModified() {
        final File f = new File(this.archiveFilePath);
        // A nonexistent file reports 0 and counts as unmodified. If the file was absent at
        // construction, the recorded time is 0, so any existing file counts as modified.
        if (f.lastModified() > archiveLastModifiedTime) {
            return true;
        }
        return false;
    }

    /**
     * Record the time the archive was last modified, if not already known
     */
    private synchronized void updateArchiveInfo() {
        final File archiveFile = new File(this.archiveFilePath);

        if (!(archiveFile.exists())) {
            return;
        }
        final long currArchiveTime = new File(this.archiveFilePath).lastModified();
        // Zero means no time has been recorded yet, so only the first time seen is kept.
        if (this.archiveLastModifiedTime == 0l) {
            this.archiveLastModifiedTime = currArchiveTime;
            return;
        }
        if (currArchiveTime == this.archiveLastModifiedTime) {
            return;
        }
    }
}
