/*
 * Provides a do-nothing SAML configuration service, which the factory picks when the device
 * manager is not embedded. No method keeps state or reads its arguments. Each one does nothing,
 * reports SAML as disabled, or returns an empty value. Returns that the interface marks @Nonnull
 * get fresh empty objects or empty strings. The others, such as request generation, metadata
 * import and logout processing, return null, so callers must check those before use.
 */
package com.ni.eseries.aa.devicemgt.saml;

import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.devicemgt.model.saml.SamlConfiguration;
import com.ni.eseries.aa.devicemgt.model.saml.SamlIdentityProvider;
import com.ni.eseries.aa.devicemgt.model.saml.SamlServiceProvider;
import com.ni.eseries.aa.restapi.beans.saml.SamlRolesRequest;
import com.ni.eseries.aa.restapi.beans.saml.SamlTestResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.opensaml.saml.common.SAMLException;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.AttributeStatement;
import org.opensaml.saml.saml2.core.AuthnRequest;
import org.opensaml.saml.saml2.core.LogoutRequest;
import org.opensaml.saml.saml2.core.impl.AssertionBuilder;

public class ProxySamlConfigurationService implements SamlConfigurationService {

  @Override
  public void initializeConfiguration() {
    // empty override
  }

  @Override
  public SamlConfiguration getConfiguration() {
    // Builds a new, empty configuration on each call, so callers never share or change a stored
    // one.
    return new SamlConfiguration();
  }

  @Override
  public void enable() throws SanModelException {
    // empty override
  }

  @Override
  public void disable() {
    // empty override
  }

  @Override
  public boolean isEnabled() {
    // Always false, whatever enable or disable did, so any caller that checks this treats SAML as
    // off.
    return false;
  }

  @Override
  public File exportServiceProviderMetadata(SamlServiceProvider serviceProvider) throws SanModelException {
    // This is only a path relative to the working directory and nothing is written, so the file
    // need not exist on disk.
    File empty = new File("empty.file");
    return empty;
  }

  @Override
  public SamlIdentityProvider importIdentityProviderMetadata(File metadata) throws SanModelException {
    // Returns null here, which is allowed because the interface does not mark this return
    // @Nonnull.
    return null;
  }

  @Override
  public void deleteIdentityProvider(String id) throws SanModelException {
    // empty override
  }

  @Override
  public SamlIdentityProvider getIdentityProvider(String id) throws SanModelException {
    return new SamlIdentityProvider();
  }

  @Override
  public void updateIdentityProviderRoles(String id, SamlRolesRequest roles) throws SanModelException {
    // empty override
  }

  @Override
  public AuthnRequest generateAuthenticationRequest(String idpId) throws SanModelException {
    // Returns null, so a caller building a redirect from this request must check for null first.
    return null;
  }

  @Override
  public String getAuthenticationRedirectUrl(String idpId, String relayState, HttpServletResponse httpServletResponse) throws SanModelException {
    return "";
  }

  @Override
  public LogoutRequest processLogoutRequest(String encodedMessage) throws SAMLException, SanModelException {
    return null;
  }

  @Override
  public void invalidateSamlSession(LogoutRequest logoutRequest) {
    //empty override
  }

  @Override
  public String getLogoutResponseRedirectUrl(LogoutRequest logoutRequest, String relayState, HttpServletResponse httpServletResponse, String statusCode) throws SanModelException {
    return null;
  }

  @Override
  public Assertion processSamlResponse(String encodedMessage) throws Exception {
    // Ignores the encoded message and returns a bare assertion from the OpenSAML builder, with no
    // subject or attribute statements.
    return new AssertionBuilder().buildObject();
  }

  @Override
  public String startAuthenticationTest(String idpId, HttpServletResponse httpServletResponse) throws SanModelException {
    return "";
  }

  @Override
  public SamlTestResponse getAuthenticationTestStatus(String sessionId) throws SanModelException {
    return new SamlTestResponse();
  }

  @Override
  public void updateAuthenticationTestStatus(String authentication, SamlTestResponse openSamlTestResponse) {
    // empty override
  }

  @Override
  public void cancelAuthenticationTest(String sessionId) {
    // empty override
  }

  @Override
  public List<String> getIdpRolesFromAttributeStatements(String entityId, List<AttributeStatement> assertionEntries, boolean updateConfig) {
    // Returns a new, mutable, empty list, so no roles are found for any provider.
    return new ArrayList<>();
  }

}
