/*
 * Runs a daemon thread that polls an NIO selector for non-blocking connects, hands each ready
 * connect to the Discovery2Client attached to its key, and times out clients that stay idle past
 * their timeout. All use of the selector synchronizes on the selector object itself. Each check
 * pass is timed in milliseconds.
 */
package com.ni.eseries.aa.discovery;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class Discover2SelectManager
{
	private final AtomicLong maxCheckTime = new AtomicLong();
	private final AtomicLong lastCheckTime = new AtomicLong();
	
	private Thread checkerThread;
	private final Selector selector;

	public Discover2SelectManager() throws IOException
	{
		selector = Selector.open();
		boolean b = selector.isOpen();
		Runnable run = new Runnable()
		{
			@Override public void run()
			{
				monitor();
			}
		};
		// The monitor thread starts only if the selector opened, so checkerThread may stay null,
		// and close tests for that.
		if (b) {
    		checkerThread = new Thread(run,"Legacy Platform NIO Selector Thread");
    		checkerThread.setDaemon(true);
    		checkerThread.start();
		}
	}
	
	public int getNumberOfChannels ()
	{
		int ret;
		synchronized (selector) {
			ret = selector.keys().size();
		}
		return ret;
	}

	public SelectionKey registerClient (Discovery2Client client) throws ClosedChannelException
	{
		SocketChannel channel = client.getChannel();
		SelectionKey key;
		synchronized (selector) {
			// The channel must already be non-blocking or register throws; attaching the client
			// lets checkChannels cast the attachment back.
			key = channel.register(selector, SelectionKey.OP_CONNECT);
			key.attach(client);
		}
		return key;
	}

	private void monitor () {
		while (!Thread.currentThread().isInterrupted()) {
			try {
				synchronized (selector) {
					selector.select(100);
				}
				checkChannels();
				// Sleeping outside the lock gives registerClient and close a window to take the
				// lock between selects.
				Thread.sleep(50);
			} catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
			} catch (ClosedSelectorException e) {
				// A closed selector, as after close, ends the loop the same way an interrupt does.
				Thread.currentThread().interrupt();
			} catch (Throwable e) {
				//ignore...
			}
		}
	}
	
	private void checkChannels ()
	{
		long t1 = System.currentTimeMillis();
		HashSet<SelectionKey> selectorSelectedKeys;
		List<SelectionKey> selectorKeys;
		synchronized (selector) {
			// The selector never empties its selected set by itself, so the set is copied and
			// cleared here and each readiness is handled once; all keys are snapshotted for use
			// outside the lock.
			Set<SelectionKey> selectedKeys = selector.selectedKeys();
			selectorSelectedKeys = new HashSet<>(selectedKeys); 
			selectedKeys.clear();
			selectorKeys = new ArrayList<>(selector.keys());
		}
		long currentTime = System.currentTimeMillis();
		for (SelectionKey key : selectorKeys)
		{
			if (selectorSelectedKeys.contains(key) && key.isConnectable ()) {
				continue;
			}
			Discovery2Client client = (Discovery2Client)key.attachment();
			if (null != client) {
				long timeout = client.getTimeout();
				long lastTouched = client.getLastTouched();
				// The test is strictly greater: with timeout 30000 and lastTouched 1000, now at
				// 32000 gives 31000 and times out, while now at 31000 would not.
				if ((currentTime - lastTouched) > timeout) {
					client.handleTimeout();
				}
			}
		}
		for (SelectionKey key : selectorSelectedKeys) {
			Discovery2Client client = (Discovery2Client)key.attachment();
			try {
				if (key.isConnectable()) {
					client.handleConnectSocketSignal ();
				}
			} catch (Throwable t) {
				client.handleError(t);
			}
		}

		long t2 = System.currentTimeMillis();
		long t3 = t2 - t1;
		long max = maxCheckTime.get();
		// The read and then the set are not atomic, but only the monitor thread runs
		// checkChannels.
		if (t3 > max) {
			maxCheckTime.set(t3);
		}
		lastCheckTime.set(t3);
	}

	public long getMaxCheckTime()
	{
		return maxCheckTime.get();
	}

	public long getLastCheckTime()
	{
		return lastCheckTime.get();
	}
	
	public void close ()
	{
		synchronized (selector) {
    		if (checkerThread != null) {
    			checkerThread.interrupt();
    		}
    		if (selector.isOpen()) {
    			Set<SelectionKey> keys = selector.keys();
    			for (SelectionKey k : keys) {
    				k.cancel();
    			}
    			try {
    				selector.close();
    			} catch (IOException e) {
    				//ignore, can't do anything about...
    			}
    		}
		}
	}
}
