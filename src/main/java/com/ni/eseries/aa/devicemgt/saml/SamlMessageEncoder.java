/*
 * Builds an HTTP-Redirect binding URL for a SAML message without writing to a response.
 */
package com.ni.eseries.aa.devicemgt.saml;

import org.opensaml.messaging.context.MessageContext;
import org.opensaml.messaging.encoder.MessageEncodingException;
import org.opensaml.saml.common.SAMLObject;
import org.opensaml.saml.saml2.binding.encoding.impl.HTTPRedirectDeflateEncoder;

public class SamlMessageEncoder extends HTTPRedirectDeflateEncoder {

  /**
   * Needs the message context set beforehand: its message is deflated and Base64-encoded, then
   * added to its endpoint URL.
   */
  public String getRedirectUrl() throws MessageEncodingException {
    MessageContext<SAMLObject> context = getMessageContext();
    String endpoint = getEndpointURL(context).toString();
    SAMLObject samlMessage = context.getMessage();
    String samlData = deflateAndBase64Encode(samlMessage);
    return buildRedirectURL(context, endpoint, samlData);
  }
}
