// Stand-in for the controller platform's device AutoSupport service (DeviceAsupService): keeps the
// ASUP settings, turns ASUP on or off on the managed arrays (enableASUP/disableASUP) and reads it back
// from them. It has no AutoSupport backend: a mail delivery is verified by a test message through the
// relay given, while verifying an HTTP or HTTPS delivery and a maintenance window are refused.
package com.loem.aa.services;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.asup.SMTPMessageInvoker;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.model.FileInfo;
import com.ni.eseries.aa.devicemgt.model.asup.AutoSupportDeliveryType;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.NamedStreamingOutput;
import com.ni.eseries.aa.restapi.beans.DeviceAsupDelivery;
import com.ni.eseries.aa.restapi.beans.DeviceAsupDevice;
import com.ni.eseries.aa.restapi.beans.DeviceAsupResponse;
import com.ni.eseries.aa.restapi.beans.DeviceAsupUpdateRequest;
import com.ni.eseries.aa.restapi.beans.DeviceAsupVerifyRequest;
import com.ni.eseries.aa.restapi.beans.DeviceAsupVerifyResponse;
import com.ni.eseries.aa.restapi.beans.asup.AsupMaintenanceWindowRequest;
import com.ni.eseries.aa.restapi.beans.asup.AsupMaintenanceWindowResponse;
import com.ni.eseries.aa.servicemanager.serviceInterfaces.DeviceAsupService;

import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.ReturnCode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StandInDeviceAsupService implements DeviceAsupService {
    private static final String LOG_DIRECTORY = "asup-logs";

    private volatile boolean initialized;
    private volatile boolean unavailable;
    private final DeviceAsupResponse settings = new DeviceAsupResponse();

    public StandInDeviceAsupService() {
        settings.setAsupCapable(true);
        settings.setOnDemandCapable(true);
    }

    @Override
    public ServiceType getType() {
        return ServiceType.deviceAsupService;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void setInitialized() {
        initialized = true;
    }

    @Override
    public boolean isUnavailable() {
        return unavailable;
    }

    @Override
    public void setUnavailable() {
        unavailable = true;
    }

    @Override
    public synchronized DeviceAsupResponse getProperties() {
        return response(DeviceManagerFactory.getInstance().getDeviceManager().getOnlineDevices().stream()
                .anyMatch(device -> device.getGraph() != null && device.getGraph().getSa().isAsupEnabled()));
    }

    /** The settings kept, with ASUP on or off as the arrays have it. */
    private DeviceAsupResponse response(boolean asupEnabled) {
        DeviceAsupResponse response = new DeviceAsupResponse();
        response.setAsupCapable(settings.isAsupCapable());
        response.setOnDemandCapable(settings.isOnDemandCapable());
        response.setAsupEnabled(asupEnabled);
        response.setOnDemandEnabled(settings.isOnDemandEnabled());
        response.setRemoteDiagsEnabled(settings.isRemoteDiagsEnabled());
        response.setDelivery(settings.getDelivery());
        response.setSchedule(settings.getSchedule());
        return response;
    }

    @Override
    public synchronized DeviceAsupResponse setProperties(DeviceAsupUpdateRequest properties) {
        if (properties.getAsupEnabled() != null) {
            for (StorageDevice device : DeviceManagerFactory.getInstance().getDeviceManager().getOnlineDevices()) {
                try (FTClient client = device.getConPool().getFTClient()) {
                    ReturnCode code = client.call(properties.getAsupEnabled() ? "enableASUP" : "disableASUP", null);
                    if (code != ReturnCode.ok) {
                        throw SanModelException.mkSymbolException(code);
                    }
                } catch (Exception e) {
                    throw new IllegalStateException("ASUP not changed on " + device.getWWN() + ": " + e.getMessage(), e);
                }
            }
        }
        if (properties.getOnDemandEnabled() != null) {
            settings.setOnDemandEnabled(properties.getOnDemandEnabled());
        }
        if (properties.getRemoteDiagsEnabled() != null) {
            settings.setRemoteDiagsEnabled(properties.getRemoteDiagsEnabled());
        }
        if (properties.getDelivery() != null) {
            settings.setDelivery(properties.getDelivery());
        }
        if (properties.getSchedule() != null) {
            settings.setSchedule(properties.getSchedule());
        }
        return properties.getAsupEnabled() != null ? response(properties.getAsupEnabled()) : getProperties();
    }

    @Override
    public List<DeviceAsupDevice> getDevices() {
        List<DeviceAsupDevice> devices = new ArrayList<>();
        for (StorageDevice device : DeviceManagerFactory.getInstance().getDeviceManager().getDevices()) {
            ObjectBundle graph = device.getGraph();
            DeviceAsupDevice d = new DeviceAsupDevice();
            d.setWwn(device.getWWN());
            d.setName(device.getMetaData().getArrayName());
            d.setAsupCapable(settings.isAsupCapable());
            d.setOnDemandCapable(settings.isOnDemandCapable());
            d.setAsupEnabled(graph != null && graph.getSa().isAsupEnabled());
            d.setOnDemandEnabled(d.isAsupEnabled() && settings.isOnDemandEnabled());
            devices.add(d);
        }
        return devices;
    }

    /**
     * A mail delivery sends a test message through the relay, from the sender given, to the AutoSupport
     * mail address, and succeeds once the relay takes it; HTTP and HTTPS, which go to the AutoSupport
     * backend, fail without one. The attempt is logged.
     */
    @Override
    public DeviceAsupVerifyResponse verifyConfiguration(DeviceAsupVerifyRequest request) {
        DeviceAsupDelivery delivery = request.getDelivery();
        DeviceAsupVerifyResponse response = new DeviceAsupVerifyResponse();
        String to = SMTPMessageInvoker.getSmtpUploadAddress();
        if (delivery.getMethod() == AutoSupportDeliveryType.smtp) {
            try {
                StandInDeviceAlertService.mail(delivery.getMailRelayServer(), delivery.getMailSenderAddress(), new String[] {to},
                        "From: " + delivery.getMailSenderAddress() + "\r\nTo: " + to
                                + (request.getMailReplyAddress() == null ? "" : "\r\nReply-To: " + request.getMailReplyAddress())
                                + "\r\nSubject: AutoSupport delivery test\r\n\r\nAutoSupport delivery test by mail");
                response.setSuccessful(true);
            } catch (IOException | IllegalArgumentException e) {
                response.setErrorMessage("Not sent through " + delivery.getMailRelayServer() + ": " + e.getMessage());
            }
        } else {
            response.setErrorMessage("No AutoSupport backend to deliver to by " + delivery.getMethod());
        }
        try {
            Files.write(new File(StandInServices.directory(LOG_DIRECTORY), "transmission.log").toPath(),
                    (new Date() + " verify " + delivery.getMethod() + ": "
                            + (response.isSuccessful() ? "sent to " + to : response.getErrorMessage()) + "\n")
                            .getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            response.setErrorMessage(response.getErrorMessage() + "; not logged: " + e.getMessage());
        }
        return response;
    }

    @Override
    public List<FileInfo> getLogFiles() {
        List<FileInfo> files = new ArrayList<>();
        for (File file : StandInServices.directory(LOG_DIRECTORY).listFiles(File::isFile)) {
            files.add(new FileInfo(file.length(), file.getName()));
        }
        return files;
    }

    @Override
    public NamedStreamingOutput getLogFileContents(String fileName) {
        return StandInServices.stream(StandInServices.file(StandInServices.directory(LOG_DIRECTORY), fileName), false);
    }

    @Override
    public AsupMaintenanceWindowResponse setMaintenanceWindow(AsupMaintenanceWindowRequest windowRequest) throws SanModelException {
        throw SanModelException.mkDevlibException(ExceptionTypes.autoSupportOperationFailed, null);
    }
}
