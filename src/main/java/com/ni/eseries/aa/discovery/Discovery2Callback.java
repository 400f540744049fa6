/*
 * Notified of each reachable host and port, and once when discovery ends.
 */
package com.ni.eseries.aa.discovery;

import java.net.InetAddress;

public interface Discovery2Callback
{
	public boolean foundSystem (Discovery2Client client, InetAddress addr, int port);

	public void onFinish ();
}
