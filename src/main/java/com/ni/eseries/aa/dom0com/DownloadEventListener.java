/*
 * Declares the callback that DownloadEventHandler invokes for each decoded event message, plus a
 * default helper that turns status-update messages into audit log records. The helper maps a
 * message's statusIndicator to a localized string from the audit log service's resource bundle and
 * writes a record only when a string was produced.
 */
package com.ni.eseries.aa.dom0com;

import com.ni.eseries.aa.devicemgt.AuditLogService;
import com.ni.eseries.aa.devicemgt.AuditLogServiceFactory;
import com.ni.eseries.aa.devicemgt.model.AuditLogRecord;
import com.ni.eseries.aa.dom0com.messages.EventMessage;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface DownloadEventListener {
    void handleEvent(EventMessage message);
    
    /**
     * Does nothing unless name is exactly "status-update", and a null statusIndicator also
     * produces no record; implementations decide whether to call this from handleEvent.
     */
    default void auditLogDownloadEvent(EventMessage message) {
        //Log to audit log
        final Logger LOG = LoggerFactory.getLogger(DownloadEventListener.class);

        if (message.name != null && message.name.equals("status-update")) {
            AuditLogService auditLogService = AuditLogServiceFactory.getService();
            ResourceBundle resourceBundle = auditLogService.getResourceBundle();
            String statusString = null;
            LOG.debug("auditLogDownloadEvent called {}", message.toString());
            if (message.statusIndicator != null) {
                LOG.debug("Logging message status indicator to audit log {}",
                        message.statusIndicator);
                // There are three outcomes: known phases give a bundle string; "initiate" and the
                // five warned indicators give none, so no record is written; anything else is
                // recorded under a generic key with the raw indicator filled in.
                switch (message.statusIndicator) {
                // These five are warned about but not recorded, unlike the default case, which
                // records unknown values.
                case "abort-requested":
                case "feature-disabled":
                case "feature-unknown":
                case "container-required":
                case "msw-complete":
                    LOG.warn("Unexpected string encountered auditLogDownloadEvent {}",
                            message.statusIndicator);
                    break;
                case "initiate":
                    break;
                case "transfer-failed":
                    statusString = resourceBundle.getString("AUDIT_LOG_CFW_DOWNLOAD_TRANSFER_FAILED");
                    break;
                case "transfer-success":
                    statusString = resourceBundle
                            .getString("AUDIT_LOG_CFW_DOWNLOAD_TRANSFER_SUCCESS");
                    break;
                case "stage-failed":
                    statusString = resourceBundle
                            .getString("AUDIT_LOG_CFW_DOWNLOAD_STAGE_FIRMWARE_FAILED");
                    break;
                case "stage-success":
                    statusString = resourceBundle
                            .getString("AUDIT_LOG_CFW_DOWNLOAD_STAGE_FIRMWARE_SUCCESSFUL");
                    break;
                case "activate-failed":
                    statusString = resourceBundle
                            .getString("AUDIT_LOG_CFW_DOWNLOAD_ACTIVATE_STAGED_FAILED");
                    break;
                case "activate-success":
                    statusString = resourceBundle
                            .getString("AUDIT_LOG_CFW_DOWNLOAD_ACTIVATE_STAGED_SUCCESSFUL");
                    break;
                case "invalidate-success":
                    statusString = resourceBundle
                    .getString("AUDIT_LOG_CFW_DOWNLOAD_INVALIDATE_SUCCESSFUL");
                    break;
                case "invalidate-failed":
                    statusString = resourceBundle
                            .getString("AUDIT_LOG_CFW_DOWNLOAD_INVALIDATE_FAILED");
                    break;
                case "cancel-operation":
                    statusString = resourceBundle
                            .getString("AUDIT_LOG_CFW_DOWNLOAD_DOWNLOAD_CANCEL");
                    break;
                case "invalid-signature":
                case "file-corrupt":
                    // The image name is the format argument for both messages; if it is null,
                    // MessageFormat puts the text "null" in its place.
                    String imageName = message.image_name;
                    if (message.statusIndicator.equalsIgnoreCase("invalid-signature")) {
                        statusString =
                                MessageFormat.format(resourceBundle.getString("AUDIT_LOG_CFW_DOWNLOAD_BAD_SIGNATURE"), imageName);
                    } else {
                        statusString =
                                MessageFormat.format(resourceBundle.getString("AUDIT_LOG_CFW_DOWNLOAD_FILE_CORRUPT"), imageName);
                    }
                    break;
                default:
                    LOG.warn("Unexpected string encountered auditLogDownloadEvent, {}",
                            message.statusIndicator);
                    // An unknown indicator still yields a record, e.g. "foo" is passed as the
                    // single argument to the unexpected-status template.
                    statusString =
                            MessageFormat.format(resourceBundle.getString("AUDIT_LOG_CFW_DOWNLOAD_DOWNLOAD_UNEXPECTED_STATUS"), message.statusIndicator);
                    break;
                }
            }
            if (statusString != null) {
                LOG.debug("Logging string to audit log {}", statusString);

                AuditLogRecord record = new AuditLogRecord();

                record.setOptionalText(statusString);
                // Every record written here carries the same fixed logging agent, with the status
                // text as its optional text.
                record.setLoggingAgent("Download Manager");
                auditLogService.logRecord(record);
            }
        }
    }
}
