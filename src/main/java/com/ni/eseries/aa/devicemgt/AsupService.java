/*
 * Runs the AutoSupport feature: it reads and writes its configuration as XML in the array data
 * directory, keeps the scheduler in step with that configuration, and collects, sends and logs
 * diagnostic bundles. Clients may register bundle definitions under an ID, and dispatchBundle
 * looks those entries and client details up in two in-memory maps keyed by that ID. Before
 * sending, dispatchBundle calls saveAsupInfo to persist the incremented sequence number, so a
 * bundle number is used up even when delivery fails. Each step of configuration and delivery is
 * also recorded in the AutoSupport log.
 */
package com.ni.eseries.aa.devicemgt;

import com.ni.eseries.aa.devicemgt.asup.ASUPBundleCollector;
import com.ni.eseries.aa.devicemgt.asup.ASUPClientInfo;
import com.ni.eseries.aa.devicemgt.asup.ASUPDispatchType;
import com.ni.eseries.aa.devicemgt.asup.ASUPLogger;
import com.ni.eseries.aa.devicemgt.asup.ASUPMsgDeliveryType;
import com.ni.eseries.aa.devicemgt.asup.ASUPScheduleType;
import com.ni.eseries.aa.devicemgt.asup.ASUPScheduler;
import com.ni.eseries.aa.devicemgt.asup.ASUPStatus;
import com.ni.eseries.aa.devicemgt.asup.ASUPTaskType;
import com.ni.eseries.aa.devicemgt.asup.ASUPUtilities;
import com.ni.eseries.aa.devicemgt.asup.AsupDispatchException;
import com.ni.eseries.aa.devicemgt.asup.HTTPMessageInvoker;
import com.ni.eseries.aa.devicemgt.asup.MessageInvoker;
import com.ni.eseries.aa.devicemgt.asup.SMTPMessageInvoker;
import com.ni.eseries.aa.devicemgt.model.exceptions.InvalidParameterException;
import com.ni.eseries.aa.restapi.beans.AsupEntry;
import com.ni.eseries.aa.restapi.beans.AsupRegistrationRequest;
import com.ni.eseries.aa.restapi.beans.AsupResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for AutoSupport service.
 */
public class AsupService {
    /** Property name used to get where data is located (Arraydata directory name) */
    public static final String PROP_ARRAYDATA_DIRNAME = "devicemgt.arraydata.dir";
    private static final Logger LOG = LoggerFactory.getLogger(AsupService.class);
    /**
     * Holds the localised dispatch error messages; getBundle throws when the bundle is missing, so
     * that would fail initialisation of this class.
     */
    private static final ResourceBundle RESOURCE = ResourceBundle
                    .getBundle("com.ni.eseries.aa.devicemgt.asup.AsupMessages");

    private static final String ASUP_CONFIG_FILE = "ASUPConfig.xml";

    private static final String DESTINATION_ADDRESS_NONE = "None";

    /**
     * Set by the private constructor; getAsupInfo attaches log entries only once it is non-null.
     */
    public static java.util.logging.Logger asupLog;

    // Asup client database
    private final Map<String, List<AsupEntry>> registeredBundlesMap
                    = new Hashtable<String, List<AsupEntry>>();
    /**
     * registerBundle fills both maps together under the same ID; Hashtable synchronises each
     * single get or put, but not the pair of puts.
     */
    private final Map<String, ASUPClientInfo> registeredBundlesClientMap
                    = new Hashtable<String, ASUPClientInfo>();

    private AsupService() {
        asupLog = ASUPLogger.getAsupLog();
    }


    /**
     * Get AsupService singleton instance.
     *
     * @return AsupService
     */
    public static AsupService getInstance() {
        // The holder class below is initialised on first use, so the singleton is built lazily and
        // once, with the JVM's class initialisation lock making that thread-safe.
        return AsupServiceImpl.asupServiceMgr;
    }


    /**
     * Method to return Asup Configuration Info.
     *
     * @return AsupInfo.
     */
    @Deprecated
    public AsupResponse getAsupInfo() {
        AsupResponse asupInfo = new AsupResponse();
        String userHome = System.getProperty("user.home", ".");
        // The directory comes from the system property, falling back to the user's home directory
        // and then to the current directory.
        String sysDefinedDir = System.getProperties().getProperty(PROP_ARRAYDATA_DIRNAME, userHome);
        String defDir = sysDefinedDir;
        String fileName = ASUP_CONFIG_FILE;
        File asupFile = new File(defDir, fileName);
        XmlDataHandler handler = new XmlDataHandler();

        // On first use no file exists, so a default AsupResponse is written out and returned; a
        // failed write is only logged and the default is still returned.
        if (asupFile.exists()) {
            asupInfo = handler.getAsupData(asupFile);
        } else {
            try {
                handler.saveAsupData(asupFile, asupInfo);
            } catch (Exception ex) {
                LOG.info(ex.getMessage());
            }
        }

        if (asupLog != null) {
            // Asks the AutoSupport logger for 250 entries to attach to the response.
            asupInfo.setLog(ASUPLogger.getLogEntries(250));
        }

        // Only the HTTP and SMTP addresses are reported here; the HTTPS address is never filled in
        // by this method.
        asupInfo.setDestinationHttpAddr(getAsupDestinationAddress(ASUPMsgDeliveryType.HTTP));
        asupInfo.setDestinationSmtpAddr(getAsupDestinationAddress(ASUPMsgDeliveryType.SMTP));

        return asupInfo;
    }


    /**
     * Get the dispatch address for the specified delivery type based on the current settings.
     *
     * @param deliveryType Message delivery type, must be a non-null
     * @return A non-null destination address or a value of "None" if the destination address for the specified delivery
     * type is not configured.
     */
    @Nonnull
    private String getAsupDestinationAddress(@Nonnull final ASUPMsgDeliveryType deliveryType) {
        // Assertions are usually disabled, so a null type would instead fail with a
        // NullPointerException at the switch.
        assert (deliveryType != null);
        final String destinationAddress;

        switch (deliveryType) {
            case HTTPS:
                destinationAddress = HTTPMessageInvoker.getHttpsUploadAddress();
                break;
            case HTTP:
                destinationAddress = HTTPMessageInvoker.getHttpUploadAddress();
                break;
            case SMTP:
                destinationAddress = SMTPMessageInvoker.getSmtpUploadAddress();
                break;
            case NONE:
                destinationAddress = DESTINATION_ADDRESS_NONE;
                break;
            default:
                LOG.warn("Unhandled delivery type: {}", deliveryType);
                // Reached only if the enum gains a type not listed above; it then warns, fails
                // when assertions are on, and otherwise reports "None".
                assert (false) : deliveryType; // Make sure all types are handled
                destinationAddress = DESTINATION_ADDRESS_NONE;
                break;
        }

        return destinationAddress;
    }


    /**
     * Method to save the Asup configuration information to array.
     *
     * @param asupInfo
     */
    @Deprecated
    public synchronized void saveAsupInfo(final AsupResponse asupInfo) {

        // The numeric schedule type is converted only to label the log records of this update.
        ASUPScheduleType schedType = ASUPUtilities.convertScheduleType(asupInfo.getScheduleType());
        ASUPLogger.log(ASUPTaskType.Configuration, ASUPStatus.NONE, ASUPMsgDeliveryType.NONE,
                       schedType, "AutoSupport schedule update inititated.");

        String userHome = System.getProperty("user.home", ".");
        String sysDefinedDir = System.getProperties().getProperty(PROP_ARRAYDATA_DIRNAME, userHome);
        String defDir = sysDefinedDir;
        String fileName = ASUP_CONFIG_FILE;
        File asupFile = new File(defDir, fileName);
        XmlDataHandler handler = new XmlDataHandler();

        try {
            // A failed write is logged, but it does not stop the scheduler update below.
            handler.saveAsupData(asupFile, asupInfo);
        } catch (Exception ex) {
            ASUPLogger.log(ASUPTaskType.Configuration, ASUPStatus.FAILED, ASUPMsgDeliveryType.NONE,
                           schedType, "AutoSupport schedule update failed. " + ex.getMessage());
        }

        String schedule = null;
        // A disabled configuration, or schedule type 3 or 4, stops the scheduler instead of
        // scheduling.
        if (asupInfo.isEnabled()
                        && asupInfo.getScheduleType() != 3
                        && asupInfo.getScheduleType() != 4) {

            // With no current schedule, a new one is built from the configuration. Otherwise
            // diffAsupSchedule is consulted, and the schedule is replaced only when it returns a
            // non-null result.
            if (asupInfo.isEnabled() && ASUPScheduler.getInstance().getSchedule() == null) {
                try {
                    schedule = ASUPScheduler.getInstance().buildSchedule(asupInfo);
                    if (schedule != null) {
                        ASUPScheduler.getInstance().setSchedule(schedule);
                    }
                } catch (Exception e) {
                    ASUPLogger.log(ASUPTaskType.Configuration, ASUPStatus.FAILED,
                                   ASUPMsgDeliveryType.NONE, schedType,
                                   "AutoSupport schedule update failed. " + e.getMessage());
                }
            } else if ((schedule = ASUPScheduler.getInstance().diffAsupSchedule(asupInfo)) != null) {
                try {
                    ASUPScheduler.getInstance().setSchedule(schedule);
                } catch (Exception e) {
                    ASUPLogger.log(ASUPTaskType.Configuration, ASUPStatus.FAILED, ASUPMsgDeliveryType.NONE,
                                   schedType, "AutoSupport schedule update failed. " + e.getMessage());
                }
            }
        } else {
            ASUPScheduler.getInstance().stop();
        }

        ASUPLogger.log(ASUPTaskType.Configuration, ASUPStatus.MODIFIED, ASUPMsgDeliveryType.NONE, schedType,
                       "AutoSupport schedule update successful.");
    }


    /**
     * Method creates the AutoSupport bundle and transports it to the specified destination.
     *
     * @param asupConfig
     *            object.
     * @param dispatchTypeIn
     *            dispatch type from client, used for logging only.
     * @throws Exception
     *             if dispatch fails.
     */
    @Deprecated
    public void dispatchBundle(final AsupResponse asupConfig, final int dispatchTypeIn, final String bundleId)
                    throws Exception {

        boolean success = false;
        String exceptionMsg = "";
        // The delivery type picks the dispatcher and the fallback address; the dispatch type
        // labels the log records and is handed to the bundle collector.
        ASUPMsgDeliveryType deliveryType = ASUPUtilities.convertDeliveryType(asupConfig.getDeliveryType());
        ASUPDispatchType dispatchType = ASUPDispatchType.from(dispatchTypeIn);

        ASUPLogger.log(ASUPTaskType.Delivery, ASUPStatus.NONE, deliveryType, dispatchType,
                       "AutoSupport message delivery inititated.");

        // A disabled configuration is logged and rejected before any bundle is built or the
        // sequence is advanced.
        if (!asupConfig.isEnabled()) {
            exceptionMsg = "AutoSupport is not enabled.";
            ASUPLogger.log(ASUPTaskType.Delivery, ASUPStatus.FAILED, deliveryType, dispatchType, exceptionMsg);
            throw new Exception(exceptionMsg);
        } else {  // Enabled!
            List<AsupEntry> mapEntries = new ArrayList<>();
            // A null or empty ID sends a single default client-info entry. An unknown ID is
            // rejected before anything is collected or the sequence is changed.
            if (bundleId == null || bundleId.isEmpty()) {
                // No registered bundle: default client info entry
                mapEntries.add(new AsupEntry("client-info", "", 3,
                        Arrays.asList(0, 1, 2),
                        "basic", "Client application specific info"));
            } else if (registeredBundlesMap.get(bundleId) == null) {
                exceptionMsg = "AutoSupport ID is not registered.";
                ASUPLogger.log(ASUPTaskType.Delivery, ASUPStatus.FAILED, deliveryType, dispatchType, exceptionMsg);
                throw new InvalidParameterException(exceptionMsg, "id");
            } else {
                mapEntries = registeredBundlesMap.get(bundleId);
            }

            final boolean deleteZip = true;
            // The bundle gets the stored sequence plus one; for example, a stored 41 produces
            // bundle 42, and 42 is written back before dispatch.
            long sequenceNumber = asupConfig.getSequence() + 1;

            // Build ASUP bundle
            LOG.debug("Using sequenceNumber={}", sequenceNumber);
            ASUPClientInfo clientInfo;
            // Client details exist only for registered IDs; for the default entry the collector
            // receives null.
            if (bundleId != null && registeredBundlesClientMap.get(bundleId) != null) {
                clientInfo = registeredBundlesClientMap.get(bundleId);
            } else {
                clientInfo = null;
            }
            LOG.debug("Using clientInfo={}", clientInfo);
            ASUPBundleCollector collector = new ASUPBundleCollector(dispatchType, clientInfo, mapEntries, sequenceNumber);

            // Saving the configuration here also reruns the schedule logic in saveAsupInfo, whose
            // own failures are only logged, not thrown.
            asupConfig.setSequence(sequenceNumber);

            // Persist the updated sequence number
            saveAsupInfo(asupConfig);

            // Default destination, if delivery type is not NONE
            String dispatchAddr = asupConfig.getDestinationHttpAddr();
            // Used only in the final log message. The HTTP address is the fallback for any type
            // other than SMTP, until a dispatcher supplies its own address.
            if (deliveryType == ASUPMsgDeliveryType.SMTP) {
                dispatchAddr = asupConfig.getDestinationSmtpAddr();
            }

            try {
                // Get the bundle zip and header files
                File zipFile = collector.getBundle();
                File headerFile = collector.getHeader();

                // Determine dispatcher to use
                MessageInvoker dispatcher = null;
                // Delivery type NONE leaves dispatcher null, which is reported below as the
                // service being unavailable.
                if (deliveryType == ASUPMsgDeliveryType.HTTP || deliveryType == ASUPMsgDeliveryType.HTTPS) {
                    dispatcher =  new HTTPMessageInvoker(asupConfig, headerFile, zipFile);
                } else if (deliveryType == ASUPMsgDeliveryType.SMTP) {
                    dispatcher = new SMTPMessageInvoker(asupConfig, headerFile, zipFile);
                }

                if (dispatcher != null) {
                    // Update the destination
                    dispatchAddr = dispatcher.getDispatchAddress();

                    try {
                        // All is well, dispatch bundle
                        dispatcher.dispatchAutoSupportBundle();

                        // If returned successfully, verify this is not the default / empty config
                        if (asupConfig.isDefault()) {
                            // A send that returns normally with the default configuration is still
                            // turned into a failure, with a message that no logs were available.
                            AsupDispatchException dispatchException =
                                            new AsupDispatchException(RESOURCE.getString("AUTO_SUPPORT_DISPATCH_LOGS_NOT_AVAILABLE"));

                            throw dispatchException;
                        }
                    } finally {
                        // The zip is removed whether or not the send succeeded, before the outer
                        // catch handles any error.
                        if (deleteZip && zipFile != null && zipFile.exists()) {
                            // Delete old zip file.
                            boolean deleted = zipFile.delete();
                            LOG.info("Zip file bundle deleted " + deleted);
                        }
                    }
                } else {
                    AsupDispatchException dispatchException =
                                    new AsupDispatchException(RESOURCE.getString("AUTO_SUPPORT_DISPATCH_SERVICE_NOT_AVAILABLE"));

                    throw dispatchException;
                }

                success = true;
            } catch (Exception e) {
               exceptionMsg = e.getMessage();
               LOG.error("Dispatch asup bundle failed. {}", exceptionMsg);
               // The original exception is rethrown unchanged, after its message has been kept for
               // the delivery log.
               throw e;
           } finally {
               if (collector != null) {
                   // complete runs on every path out of the try block, including failures in
                   // getBundle or getHeader.
                   collector.complete();
               }

               // Log failure or log success
               final String deliveryMsg;
               // dispatchAddr is the dispatcher's address when one was created, otherwise the
               // configured fallback.
               if (success) {
                   deliveryMsg = "successfully sent to " + dispatchAddr + ".";
               } else {
                   deliveryMsg = "failed to send to " + dispatchAddr + ". " + exceptionMsg;
               }
               ASUPLogger.log(ASUPTaskType.Delivery, success ? ASUPStatus.SUCCESSFUL : ASUPStatus.FAILED,
                              deliveryType, dispatchType, "AutoSupport message delivery " + deliveryMsg);
           }
        }
    }

    @Deprecated
    public String registerBundle(AsupRegistrationRequest req) {
        // A missing ID is replaced by a random UUID and written back into the request; reusing an
        // existing ID silently replaces its earlier entries and client info.
        if (req.id == null || req.id.isEmpty()) {
            req.id = UUID.randomUUID().toString();
        }
        registeredBundlesMap.put(req.id, req.entries);
        ASUPClientInfo client = new ASUPClientInfo(req.subjectName, req.modelName);
        registeredBundlesClientMap.put(req.id, client);
        return req.id;
    }

    private static class AsupServiceImpl {
        public static AsupService asupServiceMgr = new AsupService();
    }
}
