package com.ni.eseries.aa.discovery;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scans an address range, opening one connection per address and discovery port, with at most
 * about maxChannels in flight.
 */
public class Discovery2Manager implements Discovery2ManagerMBean
{
	public final static int HTTPS_PORT = 8443;
	/**
	 * Each address is tried on both ports, so totalDone counts per port. Example: 3 addresses give
	 * up to 6 finishes, reported as 3.
	 */
	private static final int[] DISCOVER_PORTS = new int[] { 2463, HTTPS_PORT };

	private Thread iteratorThread;
	private InetAddrRangeIterator addrIter;
	private Discovery2PostConnectorHandler handler;

	private int maxChannels = 5000;
	private long connectTimeout = 30; // in seconds

	private int counter = 0;
	private int totalDone = 0;
	private int total = 0;
	private final Object counterLock = new Object();
	private Discover2SelectManager selMgr;
	private Discovery2Callback callback;
	private boolean done = false;
	private AtomicLong lastReleaseTime = new AtomicLong();
	private String lastIterationHost = "";
	private final Set<Discovery2Client> activeClients = new HashSet<Discovery2Client>();
	private static final Logger LOG = LoggerFactory
			.getLogger(Discovery2Manager.class);

	private ScheduledThreadPoolExecutor threadPool;

	public Discovery2Manager(InetAddrRangeIterator iterator)
	{
		this.addrIter = iterator;
		// count() walks the whole range and then resets the iterator to its start.
		total = iterator.count();
		initMBean();
	}

	public ScheduledThreadPoolExecutor getThreadPool()
	{
		return threadPool;
	}

	@Override
	public int getTotalDone()
	{
		return totalDone / DISCOVER_PORTS.length;
	}

	@Override
	public int getTotal()
	{
		return total;
	}

	@Override
	public long getConnectTimeout()
	{
		return connectTimeout;
	}

	public void setConnectTimeout(long connectTimeout)
	{
		this.connectTimeout = connectTimeout;
	}

	@Override
	public int getMaxChannels()
	{
		return maxChannels;
	}

	public void setMaxChannels(int maxChannels)
	{
		this.maxChannels = maxChannels;
	}

	public Discovery2PostConnectorHandler getHandler()
	{
		return handler;
	}

	public void setHandler(Discovery2PostConnectorHandler handler)
	{
		this.handler = handler;
	}

	public int getMaxChannel()
	{
		return maxChannels;
	}

	public void setMaxChannel(int channel)
	{
		maxChannels = channel;
	}

	public boolean isDone()
	{
		return done;
	}

	/**
	 * Starts the address iterator thread
	 * 
	 * @throws IOException
	 */
	public void start(final Discovery2Callback callback) throws IOException
	{
		this.callback = callback;
		selMgr = new Discover2SelectManager();
		if (iteratorThread != null) {
			throw new IllegalStateException("Already running");
		}
		Runnable run = new Runnable()
		{
			@Override
			public void run()
			{
				doWork(addrIter);
			}
		};
		iteratorThread = new Thread(run, "Discover 2 Thread");
		iteratorThread.setDaemon(true);
		iteratorThread.start();

	}

	/**
	 * Increments the counter, creates a new client, adds it to the active
	 * clients and attempts to connect to the server. If the connect call
	 * fails the client is removed again and its channel is released.
	 * 
	 * @param addr
	 * @param port
	 * @return state of the attempt to connect, true if the client call to
	 *         connect is valid, otherwise false.
	 * @throws InterruptedException
	 */
	private boolean connect(InetAddress addr, int port)
			throws InterruptedException
	{
		boolean freeChannel;

		do {
			synchronized (counterLock) {
				// The check is <=, so the counter can reach maxChannels + 1.
				freeChannel = counter <= maxChannels;
				if (freeChannel) {
					counter++;
				} else {
					// finished() never notifies, so this timed wait works as a 100 ms poll.
					counterLock.wait(100);
				}
			}
		} while (!freeChannel);

		Discovery2Client client = new Discovery2Client(addr, port, this);
		client.setTimeout(connectTimeout);
		client.setCallBack(callback);
		synchronized (activeClients) {
			activeClients.add(client);
		}
		if (client.connect(selMgr)) {
			return true;
		}

		boolean release;
		synchronized (activeClients) {
			release = activeClients.remove(client);
		}

		// connect failed, lower the channel limit
		synchronized (counterLock) {
			if (release && counter > 0) {
				counter--;
			}
			// Example: a failure with counter 250 sets the limit to 150, and with counter 60 it
			// sets it to 60.
			if (counter < 101) {
				maxChannels = counter;
			} else {
				maxChannels = counter - 100;
			}
		}

		return false;
	}

	/**
	 * Performs the worker thread duties. Iterates though list of addresses and
	 * attempts to connect to each discovery port, then waits until all
	 * clients have finished.
	 * 
	 * @param addressIterator
	 */
	private void doWork(InetAddrRangeIterator addressIterator)
	{
		try {

			synchronized (counterLock) {
				counter = 0;
			}

			threadPool = new ScheduledThreadPoolExecutor(10);
			while (addressIterator.hasNext()) {
				int portIndex = 0;
				InetAddress address = addressIterator.next();
				synchronized (this) {
					lastIterationHost = address.getHostAddress();
				}
				while (portIndex < DISCOVER_PORTS.length) {
					// A failing port is retried only while other clients hold channels whose
					// release may let it succeed; with none in flight, portIndex advances.
					if (connect(address, DISCOVER_PORTS[portIndex]) || getCuurentCount() == 0) {
						portIndex++;
					}
				}

			}

			boolean wait;
			// Blocks until every client has finished, or until close() zeroes the counter.
			do {
				synchronized (counterLock) {
					wait = counter != 0;
					if (wait) {
						counterLock.wait(100);
					}
				}
			} while (wait);
		} catch (Exception e) {
			LOG.error("Failure during discovery process.", e);
		} finally {
			synchronized (this) {
				// notifyAll wakes any thread waiting on this manager for done.
				done = true;
				threadPool.shutdown();
				threadPool = null;
				onDone();
				notifyAll();
			}
		}
	}

	/**
	 * Called when the processing of iterating over all the ip address is
	 * finished.
	 */
	public void onDone()
	{
		if (callback != null) {
			callback.onFinish();
		}
	}

	/**
	 * Called when the client has completed or other condition which caused it
	 * to finish, decrements counter freeing up a channel.
	 */
	void finished(Discovery2Client discovery2Client)
	{
		// normally this won't happen, but if they try to call this method again
		// after finishing it, this will insure it isn't counted more then once.
		synchronized (activeClients) {
			// A client already removed is not counted.
			if (!activeClients.remove(discovery2Client)) {
				return;
			}
		}

		lastReleaseTime.set(System.currentTimeMillis());
		synchronized (counterLock) {
			totalDone++;
			// close() may already have zeroed the counter, so it must not go negative.
			if (counter > 0) {
				counter--;
			}
		}
	}

	@Override
	public int getCuurentCount()
	{
		int ret;
		synchronized (counterLock) {
			ret = counter;
		}
		return ret;
	}

	@Override
	public long getTimeSinceLastRelease()
	{
		// Before any release the stored time is 0, so this returns milliseconds since the epoch.
		long t = System.currentTimeMillis() - lastReleaseTime.get();
		return t;
	}

	@Override
	public String getLastIterationPoint()
	{
		String ret;
		synchronized (this) {
			ret = lastIterationHost;
		}
		return ret;
	}

	private void initMBean()
	{
		try {
			MBeanServer server = ManagementFactory.getPlatformMBeanServer();
			ObjectName name = new ObjectName(
					"com.loem.devicemgt:type=Discovery2Manager");
			try {
				// The name is fixed, so any earlier instance is unregistered and this one takes
				// its place.
				server.unregisterMBean(name);
			} catch (Throwable t) {
				// assume it is not already registered
			}
			server.registerMBean(this, name);
		} catch (Throwable t) {
			// nothing we can do about this
		}

	}

	/**
	 * Stops the iterator thread and closes all active clients and the selector.
	 */
	public void close()
	{
		synchronized (activeClients) {

			// release anyone waiting on the counter
			synchronized (counterLock) {
				// Zeroing the counter frees both wait loops in the scan thread.
				counter = 0;
			}

			// kill the iterator thread
			if (iteratorThread != null) {
				iteratorThread.interrupt();
			}

			for (Discovery2Client client : activeClients) {
				// client.close() does not call finished(), so activeClients is not changed while
				// being iterated.
				client.close();
			}
		}
		selMgr.close();
	}

}
