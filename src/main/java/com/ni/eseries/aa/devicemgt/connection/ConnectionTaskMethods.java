/*
 * Picks a controller address for the device and then wraps the connected client in a
 * PooledConnection, as steps of a task that DeviceConnectionPool.getClient runs in the order
 * figureTheRightController, connect, discover, choose, bind, makePooledConnection.
 * figureTheRightController fills the inherited ip and arrayWWN fields and may set
 * controllerToAvoid to spread load across two optimal controllers. isControllerSelectionValid
 * keeps the inherited selection steps away from that same controller. makePooledConnection needs
 * the client and controllerInfo built by the earlier steps.
 */
package com.ni.eseries.aa.devicemgt.connection;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.model.ArrayMetaData;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.devicemgt.task.TaskMethod;
import com.ni.eseries.aa.devicemgt.task.TaskMethodType;
import com.ni.eseries.aa.devicemgt.taskworkers.BaseArrayLoginTaskMethods;

import devmgr.api.symbol.AccessibleController;
import devmgr.api.symbol.Controller;
import devmgr.api.symbol.ControllerStatus;
import devmgr.api.symbol.ObjectBundle;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * These are task methods related to establishing a connection to an array.
 */
public class ConnectionTaskMethods extends BaseArrayLoginTaskMethods {
	/**
	 * Controller reference whose paths and selection are skipped; null or empty means none, and
	 * then figureTheRightController may pick one itself.
	 */
	String controllerToAvoid;
	/**
	 * Set only by makePooledConnection; the pool's task hands it to the callback when every step
	 * succeeded.
	 */
	PooledConnection pooledConnection;

	public ConnectionTaskMethods(StorageDevice device) {
		super(device.getSelMgr(), device.getThreadPool(), device);
	}

	public String getControllerToAvoid() {
		return controllerToAvoid;
	}

	public void setControllerToAvoid(String controllerToAvoid) {
		this.controllerToAvoid = controllerToAvoid;
	}

	public PooledConnection getPooledConnection() {
		return pooledConnection;
	}

	/**
	 * Prefers discovered out-of-band paths and falls back to the metadata URLs only when there are
	 * no paths; either way the address is chosen at random from the candidates using the pool's
	 * shared Random.
	 */
	@TaskMethod(type = TaskMethodType.threaded)
	public void figureTheRightController() throws Exception{
		try {
			InetAddress server = null;
			ArrayMetaData metaData = device.getMetaData();
			if(metaData == null){
				throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.connectionInfoMissing, new Exception("Array Meta data is null"));
			}

			//Use the discovered Paths
			List<ManagedPath> paths = device.getDiscoveredOutOfBandManagementPaths();
			if(paths.size() != 0){
				if(controllerToAvoid == null || controllerToAvoid.length() == 0) {
					ObjectBundle graph = device.getGraph();
					if(graph != null) {
						Controller[] controllers = graph.getController();
						// Only with exactly two optimal controllers: the pool-wide
						// controllerPicker alternates which one is avoided, so the first request
						// (counter 1) avoids controllers[1] and the next (counter 2) avoids
						// controllers[0].
						if(controllers.length == 2 &&
								controllers[0].getStatus() == ControllerStatus.optimal &&
								controllers[1].getStatus() == ControllerStatus.optimal){

							//Round robin the controller
							int index = device.getConPool().controllerPicker.incrementAndGet() % 2;
							controllerToAvoid = controllers[index].getControllerRef();
						}
					}
				}

				List<InetAddress> addresses = new ArrayList<>(2);
				// When controllerToAvoid is null, equals returns false, so every accessible path
				// is kept.
				for (ManagedPath path : paths){
					// Ignore if this is a managed path on the controller we should avoid.
					if(!path.getControllerRef().equals(controllerToAvoid) && path.isAccessible()){
						addresses.add(path.getIp());
					}
				}

				// If no accessible path was found, queue a connectivity check and fall back to
				// every path that is not on the controller to avoid.
				if (addresses.isEmpty()) {
					device.queueConnectivityCheck();
					for (ManagedPath path : paths) {
						if (!path.getControllerRef().equals(controllerToAvoid)){
							addresses.add(path.getIp());
						}
					}
				}

				// we have paths, so pick one.
				if(!addresses.isEmpty()){
					// If every path is on the avoided controller, addresses stays empty, server
					// stays null and the method throws below.
					int index = device.getConPool().rand.nextInt(addresses.size());
					server = addresses.get(index);
				}
			} else {
				//Use the discovered URLs
				List<String> urls = metaData.getUrls();
				// getByName may resolve a host name and throws UnknownHostException if it cannot.
				if(urls.size() != 0){
					int index = device.getConPool().rand.nextInt(urls.size());
					String ip = urls.get(index);
					server =  InetAddress.getByName(ip);
				}
			}

			if(server == null){
				throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.connectionInfoMissing,
						new Exception("No appropriate controller found "));
			}
			ip = server.getHostAddress();
			arrayWWN = metaData.getArrayWwn();
		}finally{
		}
	}

	@TaskMethod(type= TaskMethodType.threaded)
	public void makePooledConnection() throws Exception{
		// Takes over the client opened by the inherited connect step; the reported controller
		// becomes the connection's controllerRef, which the pool uses for matching and
		// per-controller limits.
		pooledConnection = new PooledConnection(client, device.getConPool(), device.getSymbolPort());
		pooledConnection.setControllerRef(controllerInfo.getThisController());
		// Counted as open here; the pool decrements it when the connection is discarded, expired
		// or closed.
		device.getConPool().openConnections.incrementAndGet();
	}

	@Override
	protected boolean isControllerSelectionValid(AccessibleController ctl) {
		// With no controller to avoid, equals(null) is false, so only the inherited checks apply.
		return super.isControllerSelectionValid(ctl) &&
				!ctl.getThisController().equals(getControllerToAvoid());
	}
}
