/*
 * Drives one non-blocking TCP connect to a host and port for discovery. connect opens the channel
 * and registers it with the select manager. The manager's thread later calls
 * handleConnectSocketSignal on readiness, or handleTimeout once the client is idle too long.
 * Failures go through closeAndFinish, which closes the channel and releases the manager's slot.
 * Clients compare equal by host and port.
 */
package com.ni.eseries.aa.discovery;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Discovery2Client
{
	private final Logger debugLog = LoggerFactory
			.getLogger(Discovery2Client.class);

	private SocketChannel channel;
	private InetAddress host;
	private int port;
	private long lastTouch;
	/**
	 * Held in milliseconds; setTimeout takes seconds, so 30 becomes 30000, which the select thread
	 * checks against lastTouch.
	 */
	private long timeout = 20000;
	private SelectionKey key;
	private Discovery2Manager manager;
	private Discovery2Callback callBack;

	public Discovery2Client(InetAddress host, int port, Discovery2Manager manager)
	{
		this.host = host;
		this.port = port;
		this.manager = manager;
		touch();
	}

	public void setTimeout(long seconds)
	{
		timeout = seconds * 1000;
	}

	public boolean connect(Discover2SelectManager mgr)
			throws InterruptedException
	{
		boolean ret = true;
		try {
			channel = SocketChannel.open();
			channel.configureBlocking(false);
			if (debugLog.isDebugEnabled()) {
				debugLog.debug("Attempting discovery connection to: "
						+ host.getHostAddress() + ":" + port);
			}
			SocketAddress remote = new InetSocketAddress(host, port);
			// Registering before connect stores the key first, so a failed connect can cancel it
			// in handleError; key stays null if registration itself throws.
			key = mgr.registerClient(this);
			channel.connect(remote);
		} catch (ClosedByInterruptException ie) {
			throw new InterruptedException();
		} catch (ClosedSelectorException ce) {
			throw new InterruptedException();
		} catch (Throwable t) {
			// handleError also reports the client finished to the manager before false is
			// returned.
			handleError(t);
			ret = false;
		}
		return ret;
	}

	public void touch()
	{
		lastTouch = System.currentTimeMillis();
	}

	public void handleConnectSocketSignal()
	{
		// The key is cancelled first so the selector stops reporting it. The rest runs on the
		// manager's pool, which keeps the select thread free.
		key.cancel();
		ScheduledThreadPoolExecutor threadPool = manager.getThreadPool();
		threadPool.execute(() -> {
			try {
				channel.finishConnect();
				boolean autoClose = true;
				if (callBack != null) {
					try {
						autoClose = callBack.foundSystem(this, host, port);
					} catch (Throwable t) {
						debugLog.trace("Failed in callback.foundSystem", t);
					}
				}
				// A throwing callback leaves autoClose true. When foundSystem returns false, the
				// channel stays open, and closing and finishing are left to whoever holds the
				// client.
				if (autoClose) {
					closeAndFinish();
				}
			} catch (IOException e) {
				debugLog.trace(
						"Encountered IOException in handleConnectSocketSignal",
						e);
				handleError(e);
			}
		});
	}

	public void handleTimeout()
	{
		handleError(new Exception("timeout"));
	}

	public void handleError(Throwable t)
	{
		if (key != null) {
			key.cancel();
		}
		closeAndFinish();
	}

	public SocketChannel getChannel()
	{
		return channel;
	}

	public long getTimeout()
	{
		return timeout;
	}

	public long getLastTouched()
	{
		return lastTouch;
	}

	public Discovery2Callback getCallBack()
	{
		return callBack;
	}

	public void setCallBack(Discovery2Callback callBack)
	{
		this.callBack = callBack;
	}

	public void closeAndFinish()
	{
		close();
		// The manager counts a client only once, so repeated calls leave its slot count unchanged.
		manager.finished(this);
	}

	public void close()
	{
		if (channel != null) {
			try {
				channel.close();
			} catch (Throwable e) {
				// ignore
			}
		}
	}
	

	
	/**
	 * Hashes the host only, which stays consistent with equals because equal clients share a host.
	 */
	@Override public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((host == null) ? 0 : host.hashCode());
		return result;
	}

	@Override public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Discovery2Client other = (Discovery2Client) obj;
		if (host == null) {
			if (other.host != null)
				return false;
		}
		else if (!host.equals(other.host))
			return false;
		if (port != other.port)
			return false;
		return true;
	}
}
