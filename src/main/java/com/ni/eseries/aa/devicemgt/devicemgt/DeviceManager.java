package com.ni.eseries.aa.devicemgt.devicemgt;

import com.google.common.base.Optional;
import com.google.common.util.concurrent.ListenableFuture;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.SymbolClientStrategy;
import com.ni.eseries.aa.devicemgt.connection.ManagedPath;
import com.ni.eseries.aa.devicemgt.model.StorageSystemCreateRequest;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.AddStorageSystemReturn;
import com.ni.eseries.aa.restapi.beans.StorageSystemUpdateRequest;

import devmgr.api.rpc.SelectManager;
import devmgr.api.symbol.RemoteArrayAuthenticator;
import devmgr.api.symbol.RemoteMirrorAuthenticator;
import devmgr.api.symbol.SAIdentifier;

import java.util.Collection;
import java.util.Properties;
import java.util.concurrent.ScheduledExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The Device Manager manages StorageDevice objects.
 */
public interface DeviceManager {

    /**
     * Keys looked up in the configured Properties. Values arrive as strings and are parsed by
     * whoever reads them.
     */
    public static final String PROP_FIRMWARE_PATH = "firmware.repository.path";
    public static final String PROP_STATS_INTERVAL = "stats.poll.interval";
    /**
     * Also read as a JVM system property. DeviceManagerFactory.isEmbedded treats either source set
     * to true as embedded.
     */
    public static final String PROP_EMBEDDED = "webserver.embedded";
    public static final String PROP_HXSTATS_DAYS_TO_SAVE = "stats.poll.save.history";
    public static final String PROP_LIVESTATS_INTERVAL = "stats.poll.live.interval";
    public static final String PROP_DATA_DIR = "dataDirectory";
    public static final String PROP_LOAD_BALANCE_ENABLED = "load-balance.enabled";

    /**
     * Database keys, read from the same Properties as the keys above.
     */
    public static final String PROP_DB_CHECK_INTERVAL = "db.check.interval";
    public static final String PROP_DB_MAX_SIMULATED_DRIVE_STATS = "db.max.simulated.drive.stats";
    public static final String PROP_DB_MAX_SIMULATED_VOLUME_STATS = "db.max.simulated.volume.stats";
    public static final String PROP_DB_PRELOAD_DISK_STATS = "db.preload.disk.stats";
    public static final String PROP_DB_PRELOAD_VOLUME_STATS = "db.preload.volume.stats";
    public static final String PROP_DB_PRELOAD_AUDIT_LOG_STATS = "db.preload.audit.log";

    /**
     * Retrieves a StorageDevice by StorageDevice ID.
     *
     * @param id StorageDevice ID.
     * @return The StorageDevice or <code>null</code> if not found
     */
    StorageDevice getDevice(String id);

    /**
     * Retrieves a StorageDevice by StorageDevice WWN.
     *
     * @param wwn StorageDevice WWN.
     * @return The StorageDevice or <code>null</code> if not found
     */
    @Nullable
    StorageDevice getDeviceByWwn(String wwn);


	/**
	 * Returns the select manager.
	 *
	 * @return the select manager.
	 */
    SelectManager getSelectManager();

	/**
	 * Finds the device matching the supplied stateless request.
	 * 
	 * @param statelessRequest device identifier
	 * @return the matching device.
	 * @throws SanModelException if no device found.
	 */
    StorageDevice getDevice(StatelessRequest statelessRequest) throws SanModelException;

    /**
     * @return collection of StorageDevices
     */
    Collection<StorageDevice> getDevices();


	/**
	 * Returns a collection of StorageDevice objects that are currently "online" from the
	 * Device Manager point of view.
	 *
	 * @return collection of StorageDevices
	 */
    Collection<StorageDevice> getOnlineDevices();

    /**
     * Saves the configuration of all StorageDevices.
     *
     * @throws SanModelException
     */
    void save() throws SanModelException;

    /** 
     * Adds a new StorageDevice to be managed.
     *
     * @param request : StorageSystemCreateRequest with initial credentials and user label to
     *   use for discovery and add
     * @return the add storage system results
     */
    AddStorageSystemReturn addStorageSystem(StorageSystemCreateRequest request) throws SanModelException;

    /**
     * Removes StorageDevice from device manager.
     *
     * @param systemId StorageDevice id to be removed
     */
    ListenableFuture<?> removeStorageDevice(String systemId) throws SanModelException;

    /**
     * Removes StorageDevice from device manager.
     *
     * @param statelessRequest StorageDevice id to be removed
     * @throws SanModelException if no device found.
     */
    void removeStorageDevice(StatelessRequest statelessRequest) throws SanModelException;

    /**
     * Updates StorageDevice credentials
     *
     * @param device  StorageDevice
     * @param updateRequest   new credentials
     */
    void updateStorageDevice(StorageDevice device, StorageSystemUpdateRequest updateRequest ) throws SanModelException;


    /**
     * Embedded mode is what makes DeviceManagerFactory build a SAMDeviceManager rather than a
     * MultiDeviceManager.
     */
    boolean isEmbedded();

	/**
	 * Returns the thread pool that the device manager uses.
	 * @return device manager thread pool.
	 */
    ScheduledExecutorService getThreadPool();

	/**
	 * Stop the device manager and associated resources.
	 */
    void stop();

	/**
	 * Returns configuration properties.
	 *
	 * @return configuration properties.
	 */
    Properties getConfiguredProperties();

    /**
     * Sets up the firmware upload / download service, separately from the
     * device manager init code.
     */
    void setupFirmwareService();

	/**
	 * Returns a remote array authenticator for the given system.
	 *
	 * @param systemId The system ID.
	 * @param password The DEVMGR password.
	 * @return the remote array authenticator.
	 * @throws Exception An exception occurred.
	 */
    public RemoteArrayAuthenticator getRemoteArrayAuthenticator(String systemId, String password) throws Exception;

    public RemoteMirrorAuthenticator getRemoteMirrorAuthenticator(SAIdentifier sa, String ipAddr, long connectionId, String password) throws Exception;

    /**
     * Returns the current managing controller, if any.
     *
     * @return the current managing controller alias.
     */
    @Nonnull
    Optional<ManagedPath.ControllerAlias> getCurrentManager();

    SymbolClientStrategy getSymbolClientStrategy();

}
