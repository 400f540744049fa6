package com.ni.eseries.aa.devicemgt.asup;

import com.ni.eseries.aa.devicemgt.model.asup.AutoSupportDeliveryType;
import com.ni.eseries.aa.restapi.beans.asup.AutoSupportConfigResponse;

import java.io.File;
import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory for creating MessageInvoker instances based on the type only.
 */
class MessageInvokerFactory {

  /** Class Logger */
  private static final Logger LOG = LoggerFactory.getLogger(MessageInvokerFactory.class);

  /**
   * Retrieves the MessageInvoker instance for the supplied connection type.
   *
   * @param currentConfig The current configuration of AS
   * @param xHeaderFile The file containing the header for the bundle
   * @param bundleFile The file compressed bundle
   *
   * @return The newly created MessageInvoker instance, or null if no delivery type is handled
   * 
   * @throws IOException Any I/O error
   */
  @Nullable
  static MessageInvoker getMessageInvoker(@Nonnull AutoSupportConfigResponse currentConfig,
      @Nonnull File xHeaderFile, @Nonnull File bundleFile) throws IOException {

    MessageInvoker dispatcher;

    // A missing delivery type returns null without logging anything.
    if (currentConfig.getDeliveryType() != null) {
      AutoSupportDeliveryType deliveryType = currentConfig.getDeliveryType();

      LOG.debug("AutoSupport delivery type: {}", deliveryType);

      switch (deliveryType) {
        // http falls through to https, so both use the same invoker.
        case http:
        case https:
          // HTTPMessageInvoker implements HTTP & HTTPS dispatchers
          dispatcher = new HTTPMessageInvoker(currentConfig, xHeaderFile, bundleFile);
          break;

        case smtp:
          dispatcher = new SMTPMessageInvoker(currentConfig, xHeaderFile, bundleFile);
          break;
        default:
          LOG.warn("Unhandled delivery type: {}", deliveryType);
          // This only throws when assertions are enabled. Otherwise the method returns null after
          // the warning.
          assert false : deliveryType;
          dispatcher = null;
      }
    } else {
      dispatcher = null;
    }
    // Callers get null both for a missing delivery type and for an unhandled one.
    return dispatcher;
  }
}
