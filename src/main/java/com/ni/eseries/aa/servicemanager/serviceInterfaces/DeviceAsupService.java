package com.ni.eseries.aa.servicemanager.serviceInterfaces;

import com.ni.eseries.aa.devicemgt.model.FileInfo;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.NamedStreamingOutput;
import com.ni.eseries.aa.restapi.beans.DeviceAsupDevice;
import com.ni.eseries.aa.restapi.beans.DeviceAsupResponse;
import com.ni.eseries.aa.restapi.beans.DeviceAsupUpdateRequest;
import com.ni.eseries.aa.restapi.beans.DeviceAsupVerifyRequest;
import com.ni.eseries.aa.restapi.beans.DeviceAsupVerifyResponse;
import com.ni.eseries.aa.restapi.beans.asup.AsupMaintenanceWindowRequest;
import com.ni.eseries.aa.restapi.beans.asup.AsupMaintenanceWindowResponse;
import com.ni.eseries.aa.servicemanager.Service;

import java.util.List;

/**
 * setInitialized and setUnavailable take no argument, so this interface can only set these flags,
 * never clear them.
 */
public interface DeviceAsupService  extends Service {

    boolean isInitialized();

    void setInitialized();

    boolean isUnavailable();

    void setUnavailable();

    DeviceAsupResponse getProperties();

    DeviceAsupResponse setProperties(DeviceAsupUpdateRequest properties);

    /**
     * Retrieves the list of devices available for use with ASUP.
     *
     * @return The list of devices.
     */
    List<DeviceAsupDevice> getDevices();

    /**
     * Verifies the current ASUP configuration.
     *
     * @param request request body which can specify options for the verification
     * @return the verification response
     */
    DeviceAsupVerifyResponse verifyConfiguration(DeviceAsupVerifyRequest request);

    /**
     * Get log files.
     *
     * @return Log file info
     */
    List<FileInfo> getLogFiles();

    /**
     * Get the contents of a specific log file.
     *
     * @param fileName The log file name
     * @return The stream of log file contents
     */
    NamedStreamingOutput getLogFileContents(String fileName);

    /**
     * This is the only method here that declares the checked SanModelException.
     */
    AsupMaintenanceWindowResponse setMaintenanceWindow(AsupMaintenanceWindowRequest windowRequest) throws SanModelException;
}
