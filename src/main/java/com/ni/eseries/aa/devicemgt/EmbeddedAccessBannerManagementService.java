package com.ni.eseries.aa.devicemgt;

import com.ni.eseries.aa.devicemgt.cluster.AltMessageBrokerClient;
import com.ni.eseries.aa.devicemgt.cluster.ClusterManagerFactory;
import com.ni.eseries.aa.devicemgt.eventmgr.MessageBrokerClient;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;

import devmgr.api.symbol.MCR_GROUP_ID;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.Topic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Supports deleting, updating and syncing the access banner.
 */
public class EmbeddedAccessBannerManagementService
        implements AccessBannerManagementInterface
{

    private static final Logger LOG =
            LoggerFactory.getLogger(EmbeddedAccessBannerManagementService.class);

    private static final MCR_GROUP_ID GROUP_ID = MCR_GROUP_ID.ldapConfiguration;
    private static final String ACCESS_BANNER_SYNC_TOPIC = "accessBannerSyncMCR";
    private static final String ACCESS_BANNER_DELETED_TOPIC = "accessBannerDeleted";
    private static final String ACCESS_BANNER_REINITIALIZE_MCR_TOPIC =
            "accessBannerReinitializeMCR";
    private static final String ACCESS_BANNER_KEY = "mcrAccessBanner";
    /**
     * The limit is 5 * 1024 = 5120 bytes and is checked on the upload as received, before
     * ensureFileEndsWithNewLine may add a line separator.
     */
    private static final int MAX_FILE_SIZE = 5 * 1024;    // 5k bytes

    ManagementClientRecordService mcrService;

    /**
     * Each instance registers its own message listeners during construction.
     */
    EmbeddedAccessBannerManagementService(StorageDevice storageDevice)
    {
        mcrService = new ManagementClientRecordService(storageDevice);
        setupListeners();
    }

    /**
     * Caches the access banner to disk. Then it calls the MCR service to write the banner to the
     * MCR. If the banner is larger than 5K then an error will be thrown. Also if the banner is
     * empty an error will be thrown. This method also sends a message to the alternate controller
     * telling it to sync its copy of the access banner with the MCR. The passed in file is
     * deleted afterwards.
     */
    @Override
    public void saveAccessBanner(Path accessBannerPath) throws SanModelException
    {
        try {
            // A missing upload makes Files.size throw IOException, which ends in the
            // fileUploadError path below.
            long fileSize = Files.size(accessBannerPath);
            if (fileSize > MAX_FILE_SIZE) {
                LOG.error("The access banner exceeds {} bytes.", MAX_FILE_SIZE);
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.fileTooLarge, null);
            }
            // A 0-byte upload is rejected with noFileSpecified, so only non-empty banners reach
            // the copy.
            if (fileSize <= 0L) {
                LOG.error("An empty access banner was passed in.");
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.noFileSpecified, null);
            }
            // The newline is added before the copy, so the cached file and the MCR record both end
            // with it. The later byte comparison relies on the two copies being identical.
            ensureFileEndsWithNewLine(accessBannerPath);

            // The cached file is the source that saveAccessBannerToMCR reads, so it must be
            // written before that call.
            Files.copy(accessBannerPath, getAccessBannerFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
            // MCR write failures are logged inside this call and not rethrown, so this method
            // returns normally even if the MCR was not updated.
            saveAccessBannerToMCR(true);
        } catch (IOException e) {
            LOG.error("Unable to save the access banner to disk.", e);
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.fileUploadError, e);
        } finally {
            // This runs on every path, including rejection for size or emptiness. A failed delete
            // is only logged and does not replace an exception already being thrown.
            try {
                Files.deleteIfExists(accessBannerPath);
            }
            catch (IOException e) {
                LOG.error("Unable to delete the file {}.", accessBannerPath.toString(), e);
            }
        }
    }

    /**
     * If the append fails, the banner is still saved, just without a trailing newline.
     */
    private void ensureFileEndsWithNewLine(Path accessBannerFile)
    {
        if (!doesFileEndWithNewLine(accessBannerFile)) {
            // The stream opens in append mode, so existing content is kept and only the platform
            // line separator is added.
            try (
                BufferedWriter out = new BufferedWriter(
                    new OutputStreamWriter(
                        new FileOutputStream(accessBannerFile.toString(), true), StandardCharsets.UTF_8));
            ){
                out.newLine();
                out.flush();
            } catch (IOException e) {
                LOG.error("Unable to add a new line to end of file.", e);
            }
        }
    }

    /**
     * Any read error returns false, which leads the caller to attempt an append. On an empty file,
     * seek(-1) throws and also yields false; callers reject empty files first.
     */
    private boolean doesFileEndWithNewLine(Path filePath)
    {
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(new File(filePath.toString()), "r");
            long fileLength = randomAccessFile.length() - 1;
            randomAccessFile.seek(fileLength);
            byte readByte = randomAccessFile.readByte();

            // A trailing CR or LF byte counts as a line ending.
            return readByte == 0xD || readByte == 0xA;
        } catch (FileNotFoundException e) {
            LOG.error("File not found: {}", filePath.toString(), e);
            return false;
        } catch (IOException e) {
            LOG.error("Unable to determine if the file ends with a new line.", e);
            return false;
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    LOG.error("Unable to close the randomAccessFile.", e);
                }
            }
        }
    }

    /**
     * Deletes the banner from disk. If it cannot, then it throws an error. If it deletes the file,
     * then it sends a message to the alternate controller telling it to delete the access banner
     * from it's disk as well, and removes the banner from the MCR.
     *
     * @throws SanModelException Thrown when the banner is unable to be deleted.
     */
    @Override
    public void deleteAccessBanner() throws SanModelException
    {
        File accessBannerFile = getAccessBannerFile();

        // With no banner on disk, this returns without notifying the alternate controller or
        // touching the MCR record.
        if (!Files.exists(accessBannerFile.toPath())) {
            return;
        }

        try {
            // The disk copy is removed first, then the alternate, then the MCR record. If the MCR
            // delete throws, errorDeletingFile is raised even though the disk and alternate copies
            // are already gone.
            if (deleteAccessBannerFromDisk()) {
                notifyAltController(ACCESS_BANNER_DELETED_TOPIC);
                mcrService.deleteRecord(GROUP_ID, ACCESS_BANNER_KEY);
                return;
            }
        }
        catch (Exception e) {
            LOG.error("Unable to delete the access banner from the MCR", e);
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.errorDeletingFile, e);
        }

        // This is reached only when deleteAccessBannerFromDisk returned false: the file vanished
        // after the existence check, or Files.delete failed.
        LOG.error("Unable to delete file: {}", accessBannerFile.getName());
        throw SanModelException.mkAndThrowDevlibException(
                ExceptionTypes.errorDeletingFile, null,
                accessBannerFile.getName());
    }

    /**
     * Compares the on disk copy of the access banner and the MCR copy. They should match. If they
     * match then do nothing. If the MCR has no banner, delete the file on disk if it is there. If
     * the MCR copy is empty, write the on disk copy to the MCR. If the on disk copy of the file
     * cannot be read, read the MCR copy and write it to disk. Else the two copies do not match;
     * the MCR version wins.
     */
    public void compareAccessBannerWithMcr()
    {
        byte[] accessBannerFromDisk;
        byte[] accessBannerFromMcr;

        try {
            // A missing key means the MCR holds no banner, and the MCR is authoritative, so the
            // local copy is removed.
            if (!mcrService.getKeys().contains(ACCESS_BANNER_KEY)) {
                LOG.warn("No access banner found in MCR, "
                        + "deleting the one on disk if it exists.");
                deleteAccessBannerFromDisk();
                return;
            }

            accessBannerFromMcr = getAccessBannerAsBytesFromMcr();
            // Only an empty record is pushed over from disk. A null read throws inside
            // getAccessBannerAsBytesFromMcr and ends in the catch below.
            if (accessBannerFromMcr.length == 0) {
                // MCR copy may be corrupted, update the MCR with the banner on disk.
                saveAccessBannerToMCR(false);
                return;
            }

            try {
                accessBannerFromDisk = Files.readAllBytes(getAccessBannerFile().toPath());
            }
            catch (IOException e) {
                LOG.warn("Access banner not found on disk; putting MCR copy onto disk.", e);
                // false means an empty MCR record is repaired from the local file instead of
                // asking the alternate.
                syncAccessBannerWithMCR(false);
                return;
            }
            // The comparison is byte-for-byte, so a line-ending difference alone triggers a
            // rewrite from the MCR.
            if (!Arrays.equals(accessBannerFromMcr, accessBannerFromDisk)) {
                // They don't match, the MCR version wins.
                syncAccessBannerWithMCR(false);
            }
        }
        catch (Exception e) {
            LOG.error("Unable to compare and sync access banner.", e);
            return;
        }

        LOG.info("Access banner on disk and in the MCR match.");
    }

    /**
     * Creates message listeners to listen for sync, delete and re-initialize messages.
     */
    private void setupListeners()
    {
        MessageBrokerClient messageBrokerClient = MessageBrokerClient.getInstance();

        try {
            // All three consumers share one non-transacted, auto-acknowledged session, so their
            // callbacks run one at a time. Message content is never read.
            Session messageBrokerSession = messageBrokerClient.getConnection()
                    .createSession(false, Session.AUTO_ACKNOWLEDGE);

            Topic accessBannerSyncTopic = messageBrokerSession.createTopic(ACCESS_BANNER_SYNC_TOPIC);

            // true makes an empty MCR record ask the alternate to push its own copy rather than
            // this controller pushing.
            messageBrokerSession.createConsumer(accessBannerSyncTopic)
                    .setMessageListener(msg -> syncAccessBannerWithMCR(true));

            Topic accessBannerDeletedTopic = messageBrokerSession
                    .createTopic(ACCESS_BANNER_DELETED_TOPIC);

            messageBrokerSession.createConsumer(accessBannerDeletedTopic)
                    .setMessageListener(msg -> deleteAccessBannerFromDisk());

            Topic accessBannerReinitializeMcrTopic = messageBrokerSession
                    .createTopic(ACCESS_BANNER_REINITIALIZE_MCR_TOPIC);

            // After writing, this notifies the alternate on the sync topic so it refreshes its
            // disk copy.
            messageBrokerSession.createConsumer(accessBannerReinitializeMcrTopic)
                    .setMessageListener(msg -> saveAccessBannerToMCR(true));
        }
        catch (JMSException e) {
            // Only logged; the service is still constructed and will not react to
            // alternate-controller messages.
            LOG.error("Unable to setup message broker.", e);
        }
    }

    /**
     * Reads the access banner from disk and writes it to the MCR. If the on disk banner is not
     * readable or empty, then don't update the MCR.
     *
     * @param notifyAltController - Flag indicating whether or not to notify the alternate
     *                            controller once the MCR has been updated.
     */
    private void saveAccessBannerToMCR(boolean notifyAltController)
    {
        try {
            byte[] accessBanner = Files.readAllBytes(getAccessBannerFile().toPath());
            // An empty cached file is never written to the MCR, and the alternate is not notified.
            if (accessBanner.length == 0) {
                LOG.error("Access banner file is empty.");
                return;
            }

            mcrService.writeRecord(GROUP_ID, ACCESS_BANNER_KEY, accessBanner);
        }
        catch (Exception e) {
            LOG.error("Unable to save the access banner to the MCR", e);
            return;
        }
        LOG.info("Access banner saved to the MCR.");

        // The alternate is notified only after a successful MCR write.
        if (notifyAltController) {
            notifyAltController(ACCESS_BANNER_SYNC_TOPIC);
        }
    }

    /**
     * This method assumes that there is a valid access banner copy in the MCR. If there is not,
     * then one of two things will happen. If this message has come from an alternate controller
     * then that controller is told to reload its copy into the MCR. Else this controller will
     * read its copy from disk and update the MCR.
     * If the MCR copy is valid, it is written to disk.
     */
    private void syncAccessBannerWithMCR(boolean messageFromAltCtrl)
    {
        try {
            byte[] accessBannerFromMcr = getAccessBannerAsBytesFromMcr();
            if (accessBannerFromMcr.length == 0) {
                LOG.warn("The MCR copy of the access banner is corrupted.");
                if (messageFromAltCtrl) {
                    LOG.warn("Telling alternate controller to reload its copy of the "
                            + "access banner to the MCR.");
                    notifyAltController(ACCESS_BANNER_REINITIALIZE_MCR_TOPIC);
                } else {
                    // If this was not notified by the alt controller then update the MCR with the
                    // file written to disk.
                    saveAccessBannerToMCR(false);
                }
                return;
            }

            // This overwrites the cached file, or creates it if absent.
            Files.write(getAccessBannerFile().toPath(), accessBannerFromMcr);
        }
        catch (Exception e) {
            LOG.error("Error caught while syncing access banner from MCR", e);
            return;
        }

        LOG.info("Access banner on disk is synced with MCR copy.");
    }

    /**
     * Deletes the access banner from disk.
     * @return true if the file was deleted and false otherwise.
     */
    private boolean deleteAccessBannerFromDisk()
    {
        File accessBannerFile = getAccessBannerFile();

        if (!Files.exists(accessBannerFile.toPath())) {
            return false;
        }

        try {
            Files.delete(accessBannerFile.toPath());
        } catch (IOException e) {
            LOG.error("Unable to delete the access banner from disk.", e);
            return false;
        }
        return true;
    }

    /**
     * A null record becomes an exception, while an empty array is returned so callers can treat it
     * as a corrupted record.
     */
    private byte[] getAccessBannerAsBytesFromMcr() throws Exception
    {
        byte[] accessBanner = mcrService.readRecord(GROUP_ID, ACCESS_BANNER_KEY);
        if (accessBanner == null) {
            LOG.error("Access banner MCR is null.");
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.unexpectedError, null);
        }
        return accessBanner;
    }

    private void notifyAltController(String message)
    {
        AltMessageBrokerClient altMessageBroker = ClusterManagerFactory
                .getAltMessageBrokerClient();
        // The topic constant goes in the first argument and the second is empty. The receiving
        // listeners act on the message arriving, not on its content.
        altMessageBroker.sendTextMessage(message, "");
    }
}
