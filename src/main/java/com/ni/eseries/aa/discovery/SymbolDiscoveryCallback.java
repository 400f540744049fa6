/*
 * Receives each host the discovery manager reaches, asks it over RPC which storage controllers it
 * can see, and collects one ArrayMetaData per storage array, keyed by world-wide name. foundSystem
 * picks either an HTTPS RPC client or an NIO RPC client on the already open channel, then calls
 * discoverControllers asynchronously. A successful reply goes to handleControllerList, which adds
 * addresses to arrays already in the map and passes unknown ones to runDiscover. runDiscover runs
 * a Task issuing bind and getSaData, and the Task's onComplete creates or updates the map entry.
 * The map is shared across threads under a read/write lock, and each path that ends a host's work
 * closes its connections.
 */
package com.ni.eseries.aa.discovery;

import com.ni.eseries.aa.devicemgt.certificate.ControllerClientSecurityManager;
import com.ni.eseries.aa.devicemgt.model.ArrayMetaData;
import com.ni.eseries.aa.devicemgt.task.Task;
import com.ni.eseries.aa.restapi.beans.ManagementPortType;
import com.ni.eseries.aa.utils.NamedThreadFactory;

import devmgr.api.rpc.Client;
import devmgr.api.rpc.HttpRpcClient;
import devmgr.api.rpc.NIOClientCallback;
import devmgr.api.rpc.NIORPCClient;
import devmgr.api.rpc.SelectManager;
import devmgr.api.symbol.AccessibleController;
import devmgr.api.symbol.DiscoveryResponse;
import devmgr.api.symbol.SAAttributeID;
import devmgr.api.symbol.SAData;
import devmgr.api.symbolutils.ByteUtils;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.ConnectException;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.http.nio.client.HttpAsyncClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SymbolDiscoveryCallback implements Discovery2Callback {

   static final int DISCOVER_TIMEOUT = 60;
   public static final String SELMGR_MBEAN_NAME = "com.ni.eseries:type=SelectManager,name=Discovery Select Manager";
   /**
    * Shared by every NIO RPC client and by the discovery tasks; close() stops it.
    */
   final SelectManager symSelMgr;
   private static final Logger LOG = LoggerFactory.getLogger(SymbolDiscoveryCallback.class);
   private final ReadWriteLock mapLock = new ReentrantReadWriteLock();
   /**
    * Keyed by array world-wide name; read or written only while holding mapLock.
    */
   private final Map<String, ArrayMetaData> mapWwnToInfo = new HashMap<>();
   /**
    * When false, foundSystem drops replies that come from an agent rather than from a controller.
    */
   private boolean discoverAgents = true;
   /**
    * Five threads named SymbolDiscovery, handed to each DiscoveryTaskMethods; close() shuts them
    * down.
    */
   private ScheduledExecutorService threadPool =
       Executors.newScheduledThreadPool(5, new NamedThreadFactory("SymbolDiscovery"));
   private HttpAsyncClient httpClient;


   /* registers the select manager as an mbean for debugging */
   public SymbolDiscoveryCallback(Properties props) throws IOException, GeneralSecurityException {

      symSelMgr = new SelectManager("Discover Selector");
      try {
         MBeanServer server = ManagementFactory.getPlatformMBeanServer();
         ObjectName name = new ObjectName(SELMGR_MBEAN_NAME);
         try {
             // Any bean left under the same name is removed first so the new registration doesn't
             // fail. All JMX errors are swallowed, so construction never fails on them.
             server.unregisterMBean(name);
         }
         catch (Throwable e) {
         }
         server.registerMBean(symSelMgr, name);
      }
      catch (Throwable e) {
      }
      // With properties, agent discovery is on only if the loadInband key is present; the
      // no-argument constructor keeps the default of true.
      if (props!=null) {
         if (props.getProperty("com.loem.devicemgt.loadInband") != null) {
             discoverAgents=true;
         }
         else {
             discoverAgents=false;
         }
      }
      // Used only on the HTTPS path in foundSystem.
      httpClient = ControllerClientSecurityManager.getInstance().getInsecureHttpClient();
   }

   public boolean isDiscoverAgents() {
      return discoverAgents;
   }

   public void setDiscoverAgents(boolean discoverAgents) {
      this.discoverAgents = discoverAgents;
   }

   public SymbolDiscoveryCallback() throws IOException, GeneralSecurityException {
      this(null);
   }

   public List<ArrayMetaData> getDiscoveredDevices() {
      List<ArrayMetaData> ret;
      mapLock.readLock().lock();
      try {
      // A snapshot list taken under the read lock, so callers can iterate it while discovery keeps
      // writing to the map; the entries are the same objects the map holds.
      ret = new ArrayList<>(mapWwnToInfo.values());
      } finally {
         mapLock.readLock().unlock();
      }
      return ret;
   }

   @Override
   public void onFinish() {
      close();
   }

   /**
    * Stops the select manager and the thread pool and unregisters the bean, ignoring JMX errors;
    * onFinish calls this.
    */
   public void close() {
      if (symSelMgr!=null) {
         symSelMgr.stop();
      }
      threadPool.shutdown();
      try {
         MBeanServer server = ManagementFactory.getPlatformMBeanServer();
         ObjectName name = new ObjectName(SELMGR_MBEAN_NAME);
         try {
             server.unregisterMBean(name);
         }
         catch (Throwable e) {
         }
      } catch (Throwable e) {
      }
   }

   @Override
   @SuppressFBWarnings(value="FORWARD_NULL",justification="07/20/18:Intentional:devuser")
   public boolean foundSystem(Discovery2Client client, InetAddress addr, int port) {
      try {
         // The connected port decides the protocol. The HTTPS port gets a new HTTP RPC client
         // connected to addr and port; any other port reuses the open channel through the select
         // manager.
         boolean checkingHttps = client.getChannel().socket().getPort()==Discovery2Manager.HTTPS_PORT;
         Client synclient;
         if (checkingHttps) {   //checking https
             synclient = new HttpRpcClient(httpClient, null, port);
             synclient.connect(addr);
         }
         else {   //checking non-https
            synclient = new NIORPCClient(symSelMgr, client.getChannel());
         }

         NIOClientCallback<DiscoveryResponse> cmd1 = new NIOClientCallback<DiscoveryResponse>() {

            @Override
            public void onTimeout() {
               closeClientConnections(client, synclient);
            }

            @Override
            public void onError(Exception t) {
               closeClientConnections(client, synclient);
            }

            @Override
            public void onSuccess(DiscoveryResponse discResp) {
               DiscoveryResponse results = discResp;
               // An agent reply is used only when discoverAgents is set; a controller reply is
               // always used.
               boolean use = discoverAgents?true:!results.isResponseFromAgent();
               AccessibleController controllers[] = results.getControllers();
               if (use && controllers != null) {
                  handleControllerList(client, addr, controllers, synclient, results.isResponseFromAgent());
               } else {
                  // Skipped agent replies and null controller lists end the work for this host
                  // here.
                  closeClientConnections(client, synclient);
               }
            }
         };
         // The timeout is set before the call, so a silent host reaches onTimeout and its
         // connections get closed.
         synclient.setTimeout(DISCOVER_TIMEOUT);
         synclient.call("discoverControllers", null, cmd1);
      } catch (ConnectException e) {
        LOG.debug("Connection error while attempting to discover storage-systems on {}.",addr.getHostAddress(), e);
             client.closeAndFinish();
      } catch (Exception e) {
          LOG.warn("An exception occurred during discovery for {}",addr.getHostAddress(), e);
            client.closeAndFinish();
      }
      // Always false; the outcome arrives later through the callback above.
      return false;
   }

   private void handleControllerList(Discovery2Client client, InetAddress addr, AccessibleController[] controllers,
         Client synclient, boolean responseFromAgent) {
      //Ideally we don't want 2 threads doing discovery of the same system.. so let the callback check for systems
      //that have already been discovered and remove them from the discovery2 if that is the case

      List<AccessibleController> controllersToDiscover = new ArrayList<>();
      // Each controller's array is checked separately under the read lock. A known array only gets
      // this address added to its entry, under the write lock.
      for (AccessibleController x : controllers) {
         String wwn = x.getSaId().getWorldWideName();
         mapLock.readLock().lock();
         boolean containsKey;
         try {
            containsKey = mapWwnToInfo.containsKey(wwn);
         } finally {
            mapLock.readLock().unlock();
         }
         // Another thread may add the same array between this check and a later write;
         // runDiscover's onComplete checks again under the write lock and reuses any entry it
         // finds.
         if(!containsKey) {
            controllersToDiscover.add(x);
         } else {
            mapLock.writeLock().lock();
            try {
               ArrayMetaData info = mapWwnToInfo.get(wwn);
               info.addUrl(addr.getHostAddress());
               // Controller IPs are recorded only from direct controller replies; an agent's
               // address is kept only as a URL.
               if(!responseFromAgent) {
                  info.addIpAddressToController(x.getThisController(), addr.getHostAddress());
               }
            } finally {
               mapLock.writeLock().unlock();
            }
         }
      }
      // If every array was already known, no task runs and the host's connections are closed now.
      if (controllersToDiscover.isEmpty()) {
         closeClientConnections(client, synclient);
      } else {
         runDiscover(client, addr, synclient, controllersToDiscover, responseFromAgent);
      }
   }

   private void runDiscover(Discovery2Client client, InetAddress addr, Client synclient,
         List<AccessibleController> controllers, boolean responseFromAgent) {
      DiscoveryTaskMethods cnt = new DiscoveryTaskMethods(threadPool, symSelMgr, client, this, controllers, synclient);
      final Task t = new Task(cnt) {

         @Override
         public void onComplete() {
            SAData results = cnt.getResults();
            if (results != null) {
               String serialNumber = results.getChassisSerialNumber();
               String firmwareverion = results.getFwVersion();
               String nvsram = results.getNvsramVersion();
               String wwn = results.getSaId().getWorldWideName();

               mapLock.writeLock().lock();
               try {
                  // Looked up again under the write lock. If another task created the entry
                  // meanwhile, its fields are kept and only the address and port types below are
                  // added.
                  ArrayMetaData data = mapWwnToInfo.get(wwn);
                  if (data == null) {
                     data = new ArrayMetaData();
                     data.setSerialNumber(serialNumber);
                     data.setArrayWwn(wwn);
                     data.setId(wwn);
                     data.setFirmware(ByteUtils.handleVersionString(firmwareverion));
                     data.setNvsram(nvsram);
                     data.setNeedsAttention(results.isNeedsAttention());
                     // A null label becomes an empty name.
                     String arrayName = results.getStorageArrayLabel()==null?"":results.getStorageArrayLabel();
                     data.setArrayName(arrayName);
                     mapWwnToInfo.put(wwn, data);
                  }

                  data.addUrl(addr.getHostAddress());
                  data.addManagementPortType(ManagementPortType.symbol);
                  /*
                   * The array attributes come as id/value pairs; look for a set veosArray attribute.
                   */
                  int[] arrayAttributes = results.getArrayAttributes();
                  if (arrayAttributes!=null) {
                     // Only even indexes are checked as ids. A veosArray id whose value is
                     // non-zero adds https, e.g. a pair of veosArray and 1. If the array ends on
                     // an id with no value, the index exception ends the search.
                     for (int i=0; i<arrayAttributes.length;i+=2) {
                        if (arrayAttributes[i] == SAAttributeID.veosArray.value) {
                           try {
                              boolean isSet = arrayAttributes[i+1]!=0;
                              if (isSet) {
                                 data.addManagementPortType(ManagementPortType.https);
                                 break;
                              }
                           } catch ( ArrayIndexOutOfBoundsException e) {
                              break;
                           }
                        }
                     }
                  }
                  if (!responseFromAgent) {
                     // Only the first controller in the list is tied to this address.
                     data.addIpAddressToController(controllers.get(0).getThisController(), addr.getHostAddress());
                  }
               } finally {
                  mapLock.writeLock().unlock();
               }
            }
            // If the task methods report more work, the Task is set to run again and the
            // connections stay open; otherwise they are closed here.
            boolean more = cnt.isMore();
            setRerunOnSuccess(more);
            if(!more) {
               closeClientConnections(client, synclient);
            }
            super.onComplete();
         }
      };
      // Reruns after success start with no delay, and a failed run is not retried.
      t.setRerunOnErrorDelay(0);
      t.setRerunOnSuccessDelay(0);
      t.setRerunOnError(false);
      t.run("bind", "getSaData");
   }

   private void closeClientConnections(Discovery2Client client, Client synclient) {
      // The discovery client is finished first; an IOException from closing the RPC client is only
      // logged at debug level.
      client.closeAndFinish();
      try {
         synclient.close();
      } catch (IOException e) {
         LOG.debug("IOException when closing Client",e);
      }
   }
}
