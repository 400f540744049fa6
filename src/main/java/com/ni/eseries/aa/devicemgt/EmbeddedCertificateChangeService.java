/*
 * Applies certificate changes to the embedded key and trust stores, then pushes the changed store
 * to the MCR through syncMcr. Setting a configuration stores it, writes a key-generation entry to
 * the security audit log and saves the keystore. An import returns early if an equal certificate
 * is already present. Otherwise it first removes any entry under the same alias (except "jetty"),
 * then imports and syncs the chosen store. removeCertificates deletes the local keystore and this
 * controller's MCR keystore record, and can also reload the SSL context.
 */
package com.ni.eseries.aa.devicemgt;

import com.ni.eseries.aa.devicemgt.model.SSLCertConfiguration;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.utils.CertificateUtilities;
import com.ni.eseries.aa.utils.KeytoolWrapper;
import com.ni.eseries.aa.utils.SecurityMessageServiceFactory;

import java.io.BufferedInputStream;

import javax.annotation.WillClose;
import javax.ws.rs.core.Response;

public class EmbeddedCertificateChangeService implements CertificateChangeService {

    @Override
    public void setCertificateConfiguration(SSLCertConfiguration sslCertConfiguration) throws SanModelException {
        // The configuration is applied before the audit entry and the MCR push, so the keystore
        // saved to the MCR is the one this change produced; a SanModelException here stops both
        // later steps.
        setSslCertConfiguration(sslCertConfiguration);
        //Log certificate generation into the Security Audit Log
        SecurityMessageServiceFactory.getSecurityMessageService().logKeyGeneration();
        //Update MCR with new keystore
        syncMcr(false);
    }

    @Override
    public Response deleteCertificate(KeytoolWrapper keytoolWrapper, String alias,boolean useTruststore) {

        Response ret = null;

        try {
            // Any exception from the delete or from the MCR sync after it is caught and becomes
            // 404, so a missing alias and a failed sync look the same to the caller; success gives
            // 204.
            keytoolWrapper.deleteCert(alias);
            syncMcr(useTruststore);
            ret = Response.noContent().build();
        } catch (Exception e) {
            ret = Response.status(Response.Status.NOT_FOUND).build();
        }

        return ret;
    }



    @Override
    public synchronized Response handleCertImport(String alias, @WillClose BufferedInputStream bufferedInputStream,boolean intoTruststore,boolean pruneKeystore) throws Exception {

        // The certificate is parsed from the stream first; if an equal certificate is already in
        // the target store, the stream is closed and 204 is returned with no store or MCR change.
        if(isCertificateAlreadyImported(CertificateUtilities.getX509Certificate(bufferedInputStream),intoTruststore)){
            //certificate already exists
            bufferedInputStream.close();
            return Response.noContent().build();
        }

        // For any alias other than "jetty", an existing entry under the alias is looked up and
        // removed before the import; a SanModelException from the lookup means there is no entry,
        // so nothing is deleted. deleteCertificate syncs the MCR itself, so replacing an entry
        // syncs twice.
        if (!"jetty".equals(alias)) {
            try {
                getCertificateByAlias(alias,intoTruststore);
                deleteCertificate(getKeytoolWrapper(intoTruststore), alias,intoTruststore);
            } catch (SanModelException e) {
                //the certificate doesn't exist.
                //no need to handle the exception
            }
        }
        //import the cert
        importCertAndPrune(intoTruststore,bufferedInputStream,alias,pruneKeystore);
        //Update MCR with new keystore
        syncMcr(intoTruststore);

        return Response.noContent().build();
    }

    @Override
    public void removeCertificates(boolean compareAndSyncStoresWithMcr) throws SanModelException{
        // The local keystore goes first, then this controller's MCR record, so a later
        // compareKeystoreWithMcr finds no record and initializes it from the file on disk instead
        // of copying the old keystore back.
        deleteKeystore();
        EmbeddedKeystoreManagementService embeddedKeystoreManagementService =  EmbeddedKeystoreManagementServiceFactory.getEmbeddedKeystoreManagementService();
        embeddedKeystoreManagementService.resetKeystore();
        if(compareAndSyncStoresWithMcr) {
            ReloadSslContextService reloadSslContextService = ReloadSslContextServiceFactory.getReloadSslContextService();
            reloadSslContextService.reloadSsL(false);
        }
    }

    /**
     * true saves the shared truststore record with a change event and tells the other controller
     * to pull it; false saves only this controller's keystore record with a change event. The
     * SanModelException can only come from the factory, when the device is not embedded.
     */
    private synchronized void syncMcr(boolean truststore) throws SanModelException{
        EmbeddedKeystoreManagementService embeddedKeystoreManagementService = EmbeddedKeystoreManagementServiceFactory.getEmbeddedKeystoreManagementService();
        if(truststore) {
            embeddedKeystoreManagementService.saveTruststoreToMcr(true, true);
        }else {
            embeddedKeystoreManagementService.saveKeystoreToMcr(true);
        }
    }
}
