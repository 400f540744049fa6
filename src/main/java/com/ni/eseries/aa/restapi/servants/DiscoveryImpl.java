/*
 * Serves the REST calls that scan a range of IP addresses for storage systems, report progress and
 * results, and cancel a scan. A POST claims the one static running flag and bumps the request
 * counter. It then builds a Discovery2Manager with an anonymous callback and publishes the
 * manager, callback and start time together under the write lock of a shared read/write lock. A
 * GET reads that shared state under the read lock to build a live snapshot, or returns the
 * snapshot that the callback's onFinish cached under the request id. onFinish clears the running
 * flag, which lets the next POST start.
 */
package com.ni.eseries.aa.restapi.servants;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.certificate.ControllerClientCertificateManager;
import com.ni.eseries.aa.devicemgt.certificate.ControllerClientSecurityManager;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.ArrayMetaData;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.discovery.Discovery2Manager;
import com.ni.eseries.aa.discovery.InetAddrRangeIterator;
import com.ni.eseries.aa.discovery.InetV4AddrRangeIterator;
import com.ni.eseries.aa.discovery.InetV6AddrRangeIterator;
import com.ni.eseries.aa.discovery.SymbolDiscoveryCallback;
import com.ni.eseries.aa.restapi.InitServlet;
import com.ni.eseries.aa.restapi.beans.CallResponse;
import com.ni.eseries.aa.restapi.beans.CertificateStatus;
import com.ni.eseries.aa.restapi.beans.DiscoverResponse;
import com.ni.eseries.aa.restapi.beans.DiscoveredController;
import com.ni.eseries.aa.restapi.beans.DiscoveredStorageSystem;
import com.ni.eseries.aa.restapi.beans.DiscoveryStartRequest;
import com.ni.eseries.aa.restapi.beans.ManagementPortType;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@V2
@V3
@Api(value = "Storage-Systems", description = "Locate and identify StorageSystems across a range of IP addresses.")
@Path("discovery")
public class DiscoveryImpl extends ArrayDataHandlers {
   
  /**
   * Only one discovery runs at a time across all instances: start claims this flag with
   * compareAndSet, and either the finish callback or a failed start releases it.
   */
  private static AtomicBoolean discoverRunning = new AtomicBoolean(false);
  /**
   * Guards currentMgr, currentCallback and createTimeForCurrentMgr; only doStart takes the write
   * lock, and every reader takes the read lock.
   */
  static ReentrantReadWriteLock mgrLock = new ReentrantReadWriteLock();
  /**
   * Replaced only by doStart and never cleared, so after a discovery ends these still refer to it
   * and GET can rebuild its results.
   */
  private static Discovery2Manager currentMgr;
  static SymbolDiscoveryCallback currentCallback;
  private static Date createTimeForCurrentMgr;

  private static final Logger LOG = LoggerFactory.getLogger(DiscoveryImpl.class);
  
  /**
   * Incremented once per accepted POST before the scan starts, so its current value always names
   * the newest discovery, running or finished.
   */
  private static final AtomicLong requestIdCounter = new AtomicLong(0);
  
  /**
   * Holds finished snapshots keyed by request id, at most five, each dropped five minutes after it
   * was written; an evicted id that is no longer the newest then gets a not-found error.
   */
  private static final Cache<Long,DiscoverResponse> cache = CacheBuilder.newBuilder().expireAfterWrite(5, TimeUnit.MINUTES).maximumSize(5).build();
   
  @ApiOperation( value="Retrieve results of a previously initiated discovery operation",
      response=DiscoverResponse.class,
      notes="Retrieve the results of a previously initiated discovery operation. Recent previous results can be retrieved using their requestId, otherwise we'll simply retrieve the most recent results.<br><br>"
          + "If you run multiple POST /discovery operations, the results will not be aggregated; you may retrieve the results from a given request by providing the applicable requestId. <br><br>"
          + "This operation may take some time depending on the number of addresses. "
          + "You can query the discoverProcessRunning attribute to determine if the process has completed.<br><br>"
          + "This operation is not standalone, but must be initiated using POST /discovery. See the documentation for POST /discovery."
      ,
      nickname="get-DiscoveryResults",
      extensions= {@Extension(properties= {@ExtensionProperty(name="x-mode", value="proxy")})})
  @GET
  @ApiResponses({
      @ApiResponse(code=404,message = "Response not available")
  })
  public Response getDiscoveryResults(
      @ApiParam(required=false) @QueryParam("requestId") Long requestId,
      @ApiParam(required=false) @QueryParam("excludeManagedSystems") Boolean excludeManagedSystems
      ) throws Exception {
    // Any lookup failure surfaces as the SanModelException thrown by getDiscoverData.
    DiscoverResponse data = getDiscoverData(requestId,excludeManagedSystems);
    return mkResponseAsStream(data).build();
  }

  /**
   * Resolves a snapshot: a cached one for requestId, else a live one when requestId is the newest
   * id, else not found. Example: with the counter at 7 and ids 5 and 6 cached, requestId 6 returns
   * the cached copy, 7 returns the live state (or the cached one once finished), and 4 throws
   * objectNotFound.
   */
  public static DiscoverResponse getDiscoverData(Long requestId, Boolean excludeManagedSystems) throws SanModelException {
	    DiscoverResponse data;
	    if (requestId != null) {
	      data = cache.getIfPresent(requestId);
	      if (data == null) {
	        // A cache miss on the newest id means that discovery is still running or its result
	        // has expired, so the live state is rebuilt instead.
	        long current = requestIdCounter.get();
	        if (requestId.equals(current)) {
	          data = getData();
	        } 
	      }
	    } else {
	      data = getData();
	    }
	    
	    // Null here means the id was neither cached nor the newest one.
	    if(data == null){
	      // throw new error if data is null
	      throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
	    }
	    
	    // Removals go to a new DiscoverResponse built from data, while the loop walks data's own
	    // list; each discovered system is checked against every device the device manager holds.
	    if(excludeManagedSystems!=null && excludeManagedSystems && data!=null ){
	      	DiscoverResponse response = new DiscoverResponse(data);
	        Collection<StorageDevice> managedSystems = DeviceManagerFactory.getInstance().getDeviceManager().getDevices();
	        for (DiscoveredStorageSystem discoveredStorageSystem : data.storageSystems) {
	      	  
	          for (StorageDevice managedSystem : managedSystems) {
	        	  
	            // Matching is by WWN, and the break stops at the first managed device with the
	            // same WWN.
	            if (discoveredStorageSystem.wwn.equals(managedSystem.getWWN())) {
	            	response.storageSystems.remove(discoveredStorageSystem);
	            	break;
	            }  
	        }
	     
	      }
	      return response;
	    }
		return data;
	}
  
  @ApiOperation(value="Cancel discovery operation",
      notes="This API will allow you to cancel a running discovery operation.",
      nickname="cancel-DiscoveryOperation",
      extensions= {@Extension(properties= {@ExtensionProperty(name="x-mode", value="proxy")})})
  @DELETE
  @ApiResponses({
    @ApiResponse(code=204,message="Operation cancelled"),
    @ApiResponse(code=422,message="Error cancelling operation", response = CallResponse.class)
  })
  public Response cancel() {
    // Always answers 204, even when no discovery was running; the running flag is not reset here.
    Response ret = Response.noContent().build();
    try {
      // The read lock is enough because currentMgr is only read, and it stops doStart from
      // swapping the manager during the check.
      mgrLock.readLock().lock();
      if (discoverRunning.get() && currentMgr != null) {
        currentMgr.close();
      }
    } finally {
      mgrLock.readLock().unlock();
    }
    return ret;
  }
  
  @POST
  @ApiOperation(code=202, value="Discover storage-systems over a range of IP addresses",
      response=DiscoverResponse.class,
      notes="Initiate a discovery operation on a range of IP addresses.<br><br>"
          + "This API allows you to scan a large (or small), range of IP addresses and discover E-Series systems. You submit "
          + "the initial request with the POST and then request incremental results with GET /discovery. "
          + "Discovering the systems doesn't automatically place them under management. In order to place the discovered systems "
          + "under management, you can add individual systems using POST /storage-systems. <br><br>"
          + "Currently, only a single discovery operation may be run at a time, regardless of the number of users. If a second "
          + "operation is initiated while the former is still in progress, an error status will be returned.",
      nickname="discover-StorageDevices",
      extensions= {@Extension(properties= {@ExtensionProperty(name="x-mode", value="proxy")})})
  @ApiResponses({
    @ApiResponse(code=202,message="Discovery request accepted", response=DiscoverResponse.class),
    @ApiResponse(code=422,message="Invalid parameter")
  })
  public Response start(
      DiscoveryStartRequest req) throws Exception {
    // Validation runs before the flag is claimed, so a bad request leaves no running state behind.
    validateParameter(req);
    
    // Atomically claims the single discovery slot; a concurrent second POST sees it taken and gets
    // discoveryAlreadyRunning.
    boolean b = discoverRunning.compareAndSet(false, true);
    if (b) {
      try {	
        // Bumped before doStart, so both the snapshot this POST returns and the result cached
        // later carry this request's id.
        requestIdCounter.incrementAndGet();
        doStart(req);
      } catch (Exception t) { //exception handling, do not start discovery
        // Releases the slot when setup fails, for example on an IPv6 range with IPv6 disabled, so
        // later POSTs are not blocked; the counter stays bumped.
        discoverRunning.set(false);
        throw t;
      }
      // The 202 body is a snapshot taken right after the start, so its counts may still be zero.
      Response ret = Response.status(202).
          entity(getData()).build();
      return ret;
    } else {
      throw SanModelException.mkDevlibException(ExceptionTypes.discoveryAlreadyRunning, null);
    }
    
  }
  
  // we want to not include the state of the current discovery in some responses
  static DiscoverResponse getData() {
	  // Uses the live flag; onFinish calls the overload with false so its final snapshot reports
	  // the run as finished before the flag is actually cleared.
	  return getData(discoverRunning.get());
  }
  
  /**
   * Copies the callback, start time and counts in two read-locked sections, then converts the
   * discovered arrays outside the lock using the captured callback. The parameter shadows the
   * static flag of the same name.
   */
  static DiscoverResponse getData(boolean discoverRunning) {
    
    DiscoverResponse ret = new DiscoverResponse();
    SymbolDiscoveryCallback callback;
    try {
      mgrLock.readLock().lock();
      callback = currentCallback;
      ret.lastStart = createTimeForCurrentMgr;
      ret.discoverProcessRunning = discoverRunning;
    } finally {
      mgrLock.readLock().unlock();
    }
    
    ret.storageSystems = new ArrayList<DiscoveredStorageSystem>();
    
    try {
      mgrLock.readLock().lock();
      // currentMgr is null before the first discovery, so currentCount and total keep their
      // defaults.
      if (currentMgr != null) {
        ret.currentCount = currentMgr.getTotalDone();
        ret.total = currentMgr.getTotal();
      }
    } finally {
      mgrLock.readLock().unlock();
    }
    
    if (callback != null) {
      ControllerClientSecurityManager ccsManager = ControllerClientSecurityManager.getInstance();
      ControllerClientCertificateManager certificateManager = ccsManager.getCertificateManager();
      List<ArrayMetaData> discoveredDevices = callback.getDiscoveredDevices();
      // Each discovered array becomes a DiscoveredStorageSystem; each controller's certificate
      // status is looked up by that controller's IP addresses.
      for (ArrayMetaData d : discoveredDevices) {
        DiscoveredStorageSystem x = new DiscoveredStorageSystem();
        x.ipAddresses = new ArrayList<String>(d.getUrls());
        x.label = d.getArrayName();
        x.wwn = d.getArrayWwn();
        x.firmware = d.getFirmware();
        x.serialNumber = d.getSerialNumber();
        x.nvsram = d.getNvsram();
        x.needsAttention = d.isNeedsAttention();
        x.supportedManagementPorts = d.getManagementPortTypes();
        x.controllers = new ArrayList<DiscoveredController>();
        for (Map.Entry<String, List<String>> entry : d.getControllerIpAddresses().entrySet()) {
          List<String> controllerIpAddresses = entry.getValue();
          CertificateStatus certificateStatus = certificateManager.getCertificateStatus(controllerIpAddresses);
          DiscoveredController discoveredController = new DiscoveredController();
          discoveredController.setControllerId(entry.getKey());
          discoveredController.setIpAddresses(entry.getValue());
          discoveredController.setCertificateStatus(certificateStatus);
          // while discovery is still running, skip https controllers whose certificate status is not yet known
          if (ret.discoverProcessRunning && x.supportedManagementPorts.contains(ManagementPortType.https) && certificateStatus == CertificateStatus.unknown) {
            continue;
          }
          x.controllers.add(discoveredController);
        }
        // An array with no listed controllers, whether none were reported or all were skipped
        // above, is left out of the result.
        if (!x.controllers.isEmpty()) {
          ret.storageSystems.add(x);
        }
      }
    }
    // Read last, so a snapshot built inside onFinish carries the same id it is cached under.
    ret.requestId = requestIdCounter.get();
    return ret;
  
  }
  
  /**
   * Picks an IPv4 or IPv6 range iterator from startIP, tunes and builds the manager, attaches a
   * callback that caches the final result, and starts the scan.
   */
  private void doStart(DiscoveryStartRequest req) throws Exception {
    
    InetAddrRangeIterator ipIter = null;
    Properties properties = new Properties();
	properties = InitServlet.loadWebserverEnvProperties(properties);
	// IPv6 scanning stays off unless the webserver environment property autodiscover.ipv6.enable
	// parses as true.
	boolean discoverIpv6 = Boolean.parseBoolean(properties.getProperty("autodiscover.ipv6.enable","false"));
    String[] tokens = req.startIP.split("\\:");
    if(tokens.length > 1){
    	if(discoverIpv6){
    		ipIter = new InetV6AddrRangeIterator(req.startIP,req.endIP);
    	}
    	else{
    		// User passed IPv6 address, but the feature is not enabled, Throw error
    		throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.ipv6DiscoveryNotSupported, null);
    	}
    }
    else{
    	ipIter = new InetV4AddrRangeIterator(req.startIP,req.endIP);
    }
    
    final Discovery2Manager mgr = new Discovery2Manager(ipIter);
    // Zero or negative request values keep the manager's own defaults for channels and timeout.
    if(req.maxPortsToUse > 0){
    	mgr.setMaxChannel(req.maxPortsToUse);
    }
    
    if(req.connectionTimeout > 0){
    	mgr.setConnectTimeout(req.connectionTimeout);
    }
    // The finally clears the running flag even if building or caching the final snapshot throws,
    // so the slot is never left held.
    SymbolDiscoveryCallback callback = new SymbolDiscoveryCallback() {
      @Override
      public void onFinish() {
        super.onFinish();
        try {
						DiscoverResponse resp = getData(false);
						// No new POST can bump the counter while the flag is still set, so this id
						// is the one for this discovery.
						cache.put(requestIdCounter.get(), resp);
						mgr.close();
        } finally {
          discoverRunning.set(false);
		}
      }
    };
    callback.setDiscoverAgents(req.useAgents);
    // The manager starts under the write lock, so its onFinish, which reads under the read lock,
    // sees this discovery's manager and callback even when the scan ends at once.
    try {
      mgrLock.writeLock().lock();
      mgr.start(callback);
      // Published in the same locked block as the start, so a reader never sees a manager without
      // its callback and start time.
      currentMgr = mgr;
      createTimeForCurrentMgr = new Date();
      currentCallback = callback;
    } finally {
      mgrLock.writeLock().unlock();
    }
  }
}
