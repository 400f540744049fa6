/*
 * Tracks, per address, the certificate chain last seen and whether it passed trust, keeping
 * trusted and untrusted entries in two maps and raising change events when either set changes.
 * Writers (processTrustChange for one address, updateTrust to re-check everything) serialize on
 * mapUpdateLock, copy the live maps into the temp maps, edit the copies, and then swapInTempMaps
 * exchanges the references under the write lock. Readers holding the read lock therefore only ever
 * see a complete before or after state. The old live maps become the next temp maps, and events
 * are raised only after the monitor is released.
 */
package com.ni.eseries.aa.devicemgt.certificate;

import com.ni.eseries.aa.devicemgt.CertificateChangeService;
import com.ni.eseries.aa.devicemgt.eventmgr.EventGenerator;
import com.ni.eseries.aa.restapi.beans.CertificateStatus;
import com.ni.eseries.aa.utils.CertificateUtilities;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.net.ssl.X509ExtendedTrustManager;

public class ControllerClientCertificateManager
{
    /**
     * A map containing the IP addresses that are untrusted and their corresponding certificates.
     */
    private Map<String, CertificateWrapper> untrustedCertificateMap = new HashMap<>();

    /**
     * A map containing the IP addresses that are trusted and their corresponding certificates.
     */
    private Map<String, CertificateWrapper> trustedCertificateMap = new HashMap<>();

    /**
     * The temp untrusted map that we use to make changes to so that we minimize lock time.
     */
    private Map<String, CertificateWrapper> tempUntrustedMap = new HashMap<>();

    /**
     * The temp trusted map that we use to make changes to so that we minimize lock time.
     */
    private Map<String, CertificateWrapper> tempTrustedMap = new HashMap<>();

    /**
     * The lock that allows us to read certificate map state while allowing for only a short window for writing.
     */
    private final ReentrantReadWriteLock mapReadLock = new ReentrantReadWriteLock();

    /**
     * An object to use when we are locking code flows dealing with map updates.
     */
    private final Object mapUpdateLock = new Object();

    /**
     * The trust manager used to check whether certificates are trusted
     */
    private final X509ExtendedTrustManager trustManager;

    /**
     * The trust manager is consulted only by updateTrust; processTrustChange takes its verdict
     * from the caller's boolean.
     */
    ControllerClientCertificateManager(X509ExtendedTrustManager trustManager)
    {
        this.trustManager = trustManager;
    }

    /**
     * Gets a map of IP addresses and their associated certificates and status, filtered by the given certificate type
     *
     * @return a Map of DeviceCertificate objects keyed by address
     */
    public Map<String, DeviceCertificate> getCertificates(CertificateChangeService.FilterType certificateType)
    {
        // The read lock stops a swap from replacing the map references mid-iteration, while
        // several readers can still hold it at once.
        mapReadLock.readLock().lock();
        try
        {
            // A new map is built on every call, so callers never hold a reference to the live
            // maps.
            HashMap<String, DeviceCertificate> returnedMap = new HashMap<>();

            // With filter all, trusted entries go in first and untrusted second; both writers
            // remove an address from one map when they add it to the other, so a key is not
            // expected in both.
            if (certificateType == CertificateChangeService.FilterType.all ||
                    certificateType == CertificateChangeService.FilterType.trusted)
            {
                for (Map.Entry<String, CertificateWrapper> entry : trustedCertificateMap.entrySet())
                {
                    // Trusted entries are reported as trusted outright, without consulting
                    // CertificateUtilities.
                    DeviceCertificate certificateInfo = new DeviceCertificate(entry.getValue().x509Certificates, CertificateStatus.trusted);
                    returnedMap.put(entry.getKey(), certificateInfo);
                }
            }

            if (certificateType == CertificateChangeService.FilterType.all ||
                    certificateType == CertificateChangeService.FilterType.untrusted)
            {
                for (Map.Entry<String, CertificateWrapper> entry : untrustedCertificateMap.entrySet())
                {
                    // For untrusted entries the status is derived from the chain itself through
                    // CertificateUtilities.getCertificateStatus instead of being fixed.
                    DeviceCertificate certificateInfo = new DeviceCertificate(entry.getValue().x509Certificates, CertificateUtilities.getCertificateStatus(entry.getValue().x509Certificates));
                    returnedMap.put(entry.getKey(), certificateInfo);
                }
            }

            return returnedMap;
        }
        finally
        {
            mapReadLock.readLock().unlock();
        }
    }

    /**
     * Updates the maps of certificates and whether they are trusted or not against the current
     * truststore contents. Should be called after a truststore change event is received.
     */
    void updateTrust()
    {
        // Entries that change sides are staged here and merged after each loop, so addEntriesToMap
        // can compare them against the destination's earlier contents to decide whether an event
        // is needed.
        Map<String, CertificateWrapper> entriesToAddToTrusted = new HashMap<>();
        Map<String, CertificateWrapper> entriesToAddToUntrusted = new HashMap<>();
        // These flags decide both whether the temp maps are swapped in and which change events
        // fire at the end.
        boolean trustedChanged = false;
        boolean untrustedChanged = false;

        synchronized (mapUpdateLock)
        {
            // The temp maps still hold the state from before the last swap, so they are cleared
            // before the copy. The copy is shallow: wrappers are shared with the live maps, and
            // their fields are final.
            tempUntrustedMap.clear();
            tempUntrustedMap.putAll(untrustedCertificateMap);
            tempTrustedMap.clear();
            tempTrustedMap.putAll(trustedCertificateMap);

            // Move any untrusted certificates that we now trust to the trusted list
            Iterator<Map.Entry<String, CertificateWrapper>> untrustedIterator = tempUntrustedMap.entrySet().iterator();
            while (untrustedIterator.hasNext())
            {
                Map.Entry<String, CertificateWrapper> entry = untrustedIterator.next();
                try
                {
                    // Replays the check with the chain and authType recorded when the entry was
                    // stored.
                    trustManager.checkServerTrusted(entry.getValue().x509Certificates, entry.getValue().authType);
                    // Removal through the iterator is the only removal allowed while this map is
                    // being iterated.
                    untrustedIterator.remove();
                    entriesToAddToTrusted.put(entry.getKey(), entry.getValue());
                    // Taking an entry out of the untrusted set is itself a change to that set,
                    // whatever addEntriesToMap later reports.
                    untrustedChanged = true;
                }
                catch (CertificateException ce)
                {
                    // Certificates are already untrusted; no action required
                }
            }

            // Since we possibly added the untrusted entries, add all entries from set.  addEntriesToMap will
            // do its best to compare and populate trustedChanged/untrustedChanged accordingly
            trustedChanged = addEntriesToMap(entriesToAddToTrusted, tempTrustedMap);

            // Now iterate through the currently trusted certificates to see if they are no longer trusted
            Iterator<Map.Entry<String, CertificateWrapper>> trustedIterator = tempTrustedMap.entrySet().iterator();
            while (trustedIterator.hasNext())
            {
                Map.Entry<String, CertificateWrapper> entry = trustedIterator.next();
                try
                {
                    // Entries just moved from untrusted were merged before this loop, so they are
                    // checked a second time here.
                    trustManager.checkServerTrusted(entry.getValue().x509Certificates, entry.getValue().authType);
                    // If the certificate is still trusted, continue on the loop
                }
                catch (CertificateException ce)
                {
                    // A failing entry leaves the trusted copy and is staged for the untrusted
                    // side; trustedChanged is set because the removal alone changes the trusted
                    // set.
                    trustedIterator.remove();
                    entriesToAddToUntrusted.put(entry.getKey(), entry.getValue());
                    trustedChanged = true;
                }
            }

            // Since we may have removed items from the trusted map, add all entries from set.
            // addEntriesToMap will do its best to compare and populate trustedChanged/untrustedChanged accordingly
            untrustedChanged |= addEntriesToMap(entriesToAddToUntrusted, tempUntrustedMap);

            // Swap the temp maps with the real ones so that we don't have to keep the lock over the map reads long
            if(untrustedChanged || trustedChanged)
            {
                // When nothing changed, no swap happens and readers are never blocked by the write
                // lock.
                swapInTempMaps();
            }
        }

        // Create change events outside of the synchronized block because they can acquire locks elsewhere.
        if(untrustedChanged)
            EventGenerator.generateUntrustedCertificateChangeEvent(null);
        // Events fire after the swap and outside the monitor, so any reader of this manager
        // already sees the new state.
        if(trustedChanged)
            EventGenerator.generateTrustedCertificateChangeEvent(null);
    }

    /**
     * Adds the entries from the entriesToAdd map to the provided mapToAddTo map.
     *
     * @param entriesToAdd         The entries to add to the mapToAddTo map.
     * @param mapToAddTo           The real map that we need to add entries to but need to minimize the amount of time we have to
     *                             lock it for.
     * @return true if one or more entries were new or had different certificates (false otherwise)
     */
    private boolean addEntriesToMap(Map<String, CertificateWrapper> entriesToAdd, Map<String, CertificateWrapper> mapToAddTo)
    {
        // Example: the map holds a→[A]. Adding a→[A] and b→[B] returns true because b is a new
        // key, while adding only a→[A] returns false but still replaces the wrapper. In both
        // callers the map passed in is a temp copy, so readers do not see these puts until the
        // swap.
        boolean eventNeeded = false;

        if (!entriesToAdd.isEmpty())
        {
            for (Map.Entry<String, CertificateWrapper> entry : entriesToAdd.entrySet())
            {
                // If the map doesn't contain the address key, then we need an event
                if (!mapToAddTo.containsKey(entry.getKey()))
                {
                    eventNeeded = true;
                }
                else
                {
                    // Arrays.equals compares the chains element by element with
                    // X509Certificate.equals, so the same chain under a new wrapper or a different
                    // authType counts as no change.
                    CertificateWrapper certificateWrapper = mapToAddTo.get(entry.getKey());
                    X509Certificate[] existingCerts = certificateWrapper.x509Certificates;
                    X509Certificate[] certsBeingAdded = entry.getValue().x509Certificates;

                    // If the certificates associated with the key are not the same as the ones being changed, we need an event
                    if (!Arrays.equals(existingCerts, certsBeingAdded))
                    {
                        eventNeeded = true;
                    }
                }

                // Actually add the certificate
                mapToAddTo.put(entry.getKey(), entry.getValue());
            }
        }

        // An empty entriesToAdd always returns false.
        return eventNeeded;
    }

    /**
     * Updates the maps of certificates and whether they are trusted or not. This should be called after a trusted address
     * change event is received or after certificates are checked for trust after truststore change.
     *
     * @param trusted          true if the given address and certificate has been added to the trusted address
     *                         list, false if the address/certificate has been added to the untrusted address
     *                         list
     * @param address          the address that is being added to the trusted or untrusted lists
     * @param x509Certificates the certificate list that's associated with the given address
     * @param authType         the authtype related to the certificate
     */
    void processTrustChange(boolean trusted, String address, X509Certificate[] x509Certificates, String authType)
    {
        // Example: address x is untrusted with chain C. Calling with trusted=true and C puts it in
        // the trusted map and removes it from the untrusted map, so both flags are set and both
        // events fire. Repeating the same call finds nothing to change and fires no event.
        boolean trustedChanged = false;
        boolean untrustedChanged = false;

        // Lock the edit of the map to make sure that only something like truststore change can't clobber changes introduced by this.
        // However, because we are editing and copies of the map instead of the map itself we only need to lock threads for editing
        // versus any reads. Also, clobbering the state causes a worst case issue of emitting multiple change events instead of
        // data corruption.
        synchronized (mapUpdateLock)
        {
            // This uses the same copy-then-swap pattern as updateTrust, so the two writers cannot
            // interleave between copy and swap.
            tempUntrustedMap.clear();
            tempUntrustedMap.putAll(untrustedCertificateMap);
            tempTrustedMap.clear();
            tempTrustedMap.putAll(trustedCertificateMap);

            // If trusted, change from untrusted to trusted or entirely new cert.
            if (trusted)
            {
                // If the trusted cert wasn't previously in the trusted map for the address, mark that it changed and add it
                if (!containsCertificate(address, x509Certificates, tempTrustedMap))
                {
                    // An address with a different chain is overwritten. An address that already
                    // has the same chain keeps its existing wrapper, including the old authType.
                    tempTrustedMap.put(address, new CertificateWrapper(x509Certificates, authType));
                    trustedChanged = true;
                }

                // If the trusted cert was previously in the untrusted map for the address, mark that it changed (no need to add it this time)
                untrustedChanged = tempUntrustedMap.remove(address) != null;
            }
            else
            {
                // If the untrusted cert wasn't previously in the untrusted (because it was previously trusted or new).
                if (!containsCertificate(address, x509Certificates, tempUntrustedMap))
                {
                    // As on the trusted side, an identical chain already present keeps its old
                    // wrapper and authType.
                    tempUntrustedMap.put(address, new CertificateWrapper(x509Certificates, authType));
                    untrustedChanged = true;
                }

                // If the trusted cert was previously in the trusted map for the address, mark that it changed (no need to add it this time)
                trustedChanged = tempTrustedMap.remove(address) != null;
            }
            // Swap the temp maps with the real ones so that we don't have to keep lock too long on getter functions below

            if(trustedChanged || untrustedChanged)
            {
                // Both maps are swapped together, so a reader never sees an address moved out of
                // one map but not yet into the other.
                swapInTempMaps();
            }
        }

        // Create change events outside of the synchronized block because they can acquire locks elsewhere.
        if(untrustedChanged)
            EventGenerator.generateUntrustedCertificateChangeEvent(null);
        if(trustedChanged)
            EventGenerator.generateTrustedCertificateChangeEvent(null);
    }

    /**
     * If the address is in the trusted map the answer is trusted. Otherwise the untrusted wrapper
     * is fetched under the same read lock, and its status is computed after the lock is released,
     * using the wrapper reference held locally. Addresses in neither map yield unknown.
     */
    public CertificateStatus getCertificateStatus(String address)
    {
        mapReadLock.readLock().lock();

        CertificateWrapper certificateWrapper;
        try
        {
            certificateWrapper = trustedCertificateMap.get(address);
            if (certificateWrapper != null)
            {
                return CertificateStatus.trusted;
            }

            certificateWrapper = untrustedCertificateMap.get(address);
        }
        finally
        {
            mapReadLock.readLock().unlock();
        }

        if (certificateWrapper == null)
        {
            return CertificateStatus.unknown;
        }
        else
        {
            return CertificateUtilities.getCertificateStatus(certificateWrapper.x509Certificates);
        }
    }

    /**
     * Return the certificate status 'trusted' if at least one of the controllers are trusted.
     */
    public CertificateStatus getCertificateStatus(List<String> controllerIpAddresses)
    {
        // Result: the first status that is neither trusted nor unknown; failing that, trusted if
        // any address was trusted; otherwise unknown. For example, [trusted, unknown, s] returns
        // s, [s, trusted] also returns s, and an empty list returns unknown.
        boolean trusted = false;

        // Held across the whole loop so every address is judged against one map state; the nested
        // acquisition in getCertificateStatus(String) succeeds because ReentrantReadWriteLock lets
        // the same thread reacquire the read lock.
        mapReadLock.readLock().lock();

        try
        {
            for (String ipAddress : controllerIpAddresses)
            {
                CertificateStatus certificateStatus = getCertificateStatus(ipAddress);

                if (certificateStatus.equals(CertificateStatus.trusted))
                {
                    trusted = true;
                }
                else if (certificateStatus != CertificateStatus.unknown)
                {
                    return certificateStatus;
                }
            }
        }
        finally
        {
            mapReadLock.readLock().unlock();
        }

        if(trusted)
        {
            return CertificateStatus.trusted;
        }
        else
            return CertificateStatus.unknown;
    }

    /**
     * Swaps the temp maps in so that the real map now contain the state that we desire for the real map.
     * This method requires that that the calling thread is holding the mapUpdateLock.
     */
    private void swapInTempMaps()
    {
        // The assert only runs when assertions are enabled. The synchronized block below re-enters
        // the monitor the caller already holds, so it never waits.
        assert (Thread.holdsLock(mapUpdateLock));
        
        synchronized (mapUpdateLock)
        {
            // The write lock waits for current readers to finish and blocks new readers only for
            // the four reference assignments below.
            mapReadLock.writeLock().lock();
            try
            {
                // The references are exchanged rather than replaced, so the old live maps become
                // the next temp maps, which each writer clears before use.
                Map<String, CertificateWrapper> tempHolder = untrustedCertificateMap;
                untrustedCertificateMap = tempUntrustedMap;
                tempUntrustedMap = tempHolder;

                tempHolder = trustedCertificateMap;
                trustedCertificateMap = tempTrustedMap;
                tempTrustedMap = tempHolder;
            }
            finally
            {
                mapReadLock.writeLock().unlock();
            }
        }
    }

    /**
     * A simple method to check if the given certificate mapped from the given address is already in a map.
     *
     * @param address          The address to check in the map.
     * @param certificateChain The certificate to check against the entry for the given address.
     * @param map              The map to check.
     * @return true if the certificate chain exists in the map at the given address (false otherwise)
     */
    private static boolean containsCertificate(String address, X509Certificate[] certificateChain, Map<String, CertificateWrapper> map)
    {
        // Returns false when the address is absent, and also when its chain differs in length or
        // in any element.
        CertificateWrapper certificateWrapper = map.get(address);
        if (certificateWrapper == null)
        {
            return false;
        }
        else
        {
            X509Certificate[] certs = certificateWrapper.x509Certificates;
            return Arrays.equals(certs, certificateChain);
        }
    }

    /**
     * Pairs a chain with the authType it was received with, so updateTrust can later replay
     * checkServerTrusted with the same arguments.
     */
    private static class CertificateWrapper
    {
        private final X509Certificate[] x509Certificates;
        private final String authType;

        CertificateWrapper(X509Certificate[] x509Certificates, String authType)
        {
            this.x509Certificates = x509Certificates;
            this.authType = authType;
        }
    }
}
