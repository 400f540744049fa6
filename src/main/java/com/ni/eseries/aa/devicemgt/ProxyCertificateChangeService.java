/*
 * Applies certificate changes to the proxy's keystore or truststore and announces each change as
 * an event. Imports skip certificates already present, and replace any existing entry under the
 * same alias except "jetty". After a store changes, postEvent fires a keystore or truststore
 * event. A truststore change also makes the controller client security manager process it.
 */
package com.ni.eseries.aa.devicemgt;

import com.ni.eseries.aa.devicemgt.certificate.ControllerClientSecurityManager;
import com.ni.eseries.aa.devicemgt.eventmgr.EventGenerator;
import com.ni.eseries.aa.devicemgt.model.SSLCertConfiguration;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.utils.CertificateUtilities;
import com.ni.eseries.aa.utils.KeytoolWrapper;

import java.io.BufferedInputStream;

import javax.annotation.WillClose;
import javax.ws.rs.core.Response;

public class ProxyCertificateChangeService implements CertificateChangeService {
  
  @Override
  public void setCertificateConfiguration(final SSLCertConfiguration config) throws Exception {
    setSslCertConfiguration(config);
    postEvent(false);
  }

  @Override
  public Response deleteCertificate(KeytoolWrapper keytoolWrapper, String alias, boolean useTruststore) {
    // Starts as 204, and any exception from the delete or from posting the event turns it into
    // 404.
    Response ret = Response.status(Response.Status.NO_CONTENT).build();
    try {
      keytoolWrapper.deleteCert(alias);
      postEvent(useTruststore);
    } catch (Exception e) {
      ret = Response.status(Response.Status.NOT_FOUND).build();
    }
    
    return ret;
  }
  
  @Override
  public synchronized Response handleCertImport(final String alias, @WillClose BufferedInputStream bufferedInputStream, boolean intoTruststore, boolean pruneKeystore) throws Exception {
    // An identical certificate already in the target store returns 204 without changing the store
    // or posting an event. The stream is closed here because the caller hands it over under
    // @WillClose.
    if (isCertificateAlreadyImported(CertificateUtilities.getX509Certificate(bufferedInputStream), intoTruststore)) {
      bufferedInputStream.close();
      return Response.status(Response.Status.NO_CONTENT).build();
    }
    // For any alias but "jetty", an existing entry is deleted before import. The lookup's
    // SanModelException means no entry exists and is ignored. The delete posts its own event, so a
    // replacement posts two.
    if (!"jetty".equals(alias)) {
      try {
        getCertificateByAlias(alias, intoTruststore);
        deleteCertificate(getKeytoolWrapper(intoTruststore), alias, intoTruststore);
      } catch (SanModelException e) {}
    }
    importCertAndPrune(intoTruststore, bufferedInputStream, alias, pruneKeystore);
    postEvent(intoTruststore);
    return Response.status(Response.Status.NO_CONTENT).build();
  }
  
  @Override
  public void removeCertificates(boolean reloadSSL) throws SanModelException {
    deleteKeystore();
    // Passing false reloads only the local SSL context.
    if (reloadSSL) {
      ReloadSslContextServiceFactory.getReloadSslContextService().reloadSsL(false);
    }
  }
  
  private void postEvent(boolean truststoreChange) {
    // Only truststore changes reach the controller client security manager; keystore changes only
    // raise an event.
    if (truststoreChange) {
      EventGenerator.generateTruststoreChangeEvent(null);
      ControllerClientSecurityManager.getInstance().processTruststoreChange();
    } else {
    	EventGenerator.generateKeystoreChangeEvent(null);
    }
  }
}
