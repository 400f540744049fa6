/*
 * Declares the SAML operations that the device management code calls, with one of two
 * implementations chosen by the factory. The calls fall into groups. Setup and on/off switching
 * come first, then identity provider metadata and roles. The login path runs from the
 * authentication request to the redirect URL, then to response processing and role extraction. The
 * logout path runs from request parsing to session invalidation to the response redirect, and an
 * authentication test is tracked by session id. Returns marked @Nonnull must never be null; the
 * others may be.
 */
package com.ni.eseries.aa.devicemgt.saml;

import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.devicemgt.model.saml.SamlConfiguration;
import com.ni.eseries.aa.devicemgt.model.saml.SamlIdentityProvider;
import com.ni.eseries.aa.devicemgt.model.saml.SamlServiceProvider;
import com.ni.eseries.aa.restapi.beans.saml.SamlRolesRequest;
import com.ni.eseries.aa.restapi.beans.saml.SamlTestResponse;

import java.io.File;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.servlet.http.HttpServletResponse;

import org.opensaml.saml.common.SAMLException;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.AttributeStatement;
import org.opensaml.saml.saml2.core.AuthnRequest;
import org.opensaml.saml.saml2.core.LogoutRequest;

public interface SamlConfigurationService {
  String SAML_TEST_IDENTIFIER = "eseriesAuthenticationTest";

  void initializeConfiguration();

  @Nonnull
  SamlConfiguration getConfiguration();

  void enable() throws SanModelException;

  void disable();

  boolean isEnabled();

  @Nonnull
  File exportServiceProviderMetadata(SamlServiceProvider serviceProvider) throws SanModelException;

  SamlIdentityProvider importIdentityProviderMetadata(File metadata) throws SanModelException;

  void deleteIdentityProvider(String entityId) throws SanModelException;

  @Nonnull
  SamlIdentityProvider getIdentityProvider(String entityId) throws SanModelException;

  void updateIdentityProviderRoles(String entityId, SamlRolesRequest samlRolesRequest) throws SanModelException;

  AuthnRequest generateAuthenticationRequest(String idpId) throws SanModelException;

  @Nonnull
  String getAuthenticationRedirectUrl(String encodedRequest, String relayState, HttpServletResponse httpServletResponse) throws SanModelException;

  LogoutRequest processLogoutRequest(String encodedMessage) throws SAMLException, SanModelException;

  void invalidateSamlSession(LogoutRequest logoutRequest);

  String getLogoutResponseRedirectUrl(@Nullable LogoutRequest logoutRequest, String relayState, HttpServletResponse httpServletResponse, String statusCode) throws SanModelException;

  /**
   * This is the only method that declares a bare Exception, so callers must catch broadly.
   */
  Assertion processSamlResponse(String responseMessage) throws Exception;

  @Nonnull
  String startAuthenticationTest(String idpId, HttpServletResponse httpServletResponse) throws SanModelException;

  @Nonnull
  SamlTestResponse getAuthenticationTestStatus(String sessionId) throws SanModelException;

  /**
   * Takes the same session id as getAuthenticationTestStatus and cancelAuthenticationTest, so all
   * three refer to one running test.
   */
  void updateAuthenticationTestStatus(String sessionId, SamlTestResponse samlTestResponse);

  void cancelAuthenticationTest(String sessionId);

  @Nonnull
  List<String> getIdpRolesFromAttributeStatements(String entityId, List<AttributeStatement> statement, boolean isTest) throws SanModelException;

}
