/*
 * Static address helpers. getInetAddress turns a host, literal or URL into an InetAddress;
 * getIpvxAddress wraps a literal in the SYMbol address bean; getExternalIpAddress picks this
 * machine's outward address from its interfaces.
 */
package com.ni.eseries.aa.utils;

import devmgr.api.symbol.IpAddressType;
import devmgr.api.symbol.IpVxAddress;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Address helpers for controller addresses, URLs and the server's own address.
 */
public final class IpAddressUtilities {
    private static final Logger LOG = LoggerFactory.getLogger(IpAddressUtilities.class);

    private IpAddressUtilities() {
    }

    /**
     * The address of a host name, an IPv4 or IPv6 literal (brackets allowed) or the host of a URL
     * such as "https://10.0.0.1:8443/devmgr".
     */
    public static InetAddress getInetAddress(String url) throws UnknownHostException {
        String host = url.trim();
        // Only strings with a scheme are parsed as URIs; a bare host or literal goes straight to
        // the bracket check.
        if (host.contains("://")) {
            try {
                host = new URI(host).getHost();
            } catch (Exception e) {
                throw new UnknownHostException(url);
            }
            if (host == null) {
                throw new UnknownHostException(url);
            }
        }
        // URI.getHost returns an IPv6 host with its brackets, so this step strips both URL hosts
        // and bracketed literals.
        if (host.startsWith("[") && host.endsWith("]")) {
            host = host.substring(1, host.length() - 1);
        }
        // Literals resolve without a lookup. A host name may trigger a DNS query and throws
        // UnknownHostException when it cannot be resolved.
        return InetAddress.getByName(host);
    }

    /**
     * The SYMbol form of an address literal: IPv6 when it contains a colon, IPv4 otherwise.
     */
    public static IpVxAddress getIpvxAddress(String address) {
        IpVxAddress ret = new IpVxAddress();
        // The input is not validated and the colon alone decides the type, so "fe80::1" is tagged
        // IPv6.
        if (address.contains(":")) {
            ret.setAddressType(IpAddressType.ipv6);
            ret.setIpv6Address(address);
        } else {
            ret.setAddressType(IpAddressType.ipv4);
            ret.setIpv4Address(address);
        }
        return ret;
    }

    /**
     * The address this server is reached on from outside: the first IPv4 address of an interface
     * that is up and not a loopback, else any such address, else the local host's address.
     */
    public static String getExternalIpAddress() {
        InetAddress fallback = null;
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // Link-local and loopback addresses are skipped even on interfaces that
                    // qualify.
                    if (address.isLinkLocalAddress() || address.isLoopbackAddress()) {
                        continue;
                    }
                    if (address instanceof Inet4Address) {
                        // The first IPv4 address found is returned at once, so interface order
                        // decides which one that is.
                        return address.getHostAddress();
                    }
                    if (fallback == null) {
                        // Only the first non-IPv4 address is kept, as the fallback.
                        fallback = address;
                    }
                }
            }
        } catch (SocketException e) {
            // A listing failure is only logged, and the method goes on to the fallbacks.
            LOG.warn("Unable to list the network interfaces.", e);
        }
        if (fallback != null) {
            return fallback.getHostAddress();
        }
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            // The loopback address is the last resort, so the method never returns null.
            return InetAddress.getLoopbackAddress().getHostAddress();
        }
    }
}
