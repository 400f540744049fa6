/*
 * Lazily creates one SAML configuration service, embedded or proxy depending on the device
 * manager, and returns that same instance to every caller.
 */
package com.ni.eseries.aa.devicemgt.saml;

import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;

public class SamlConfigurationFactory {
  private static SamlConfigurationService SERVICE;

  public static synchronized SamlConfigurationService getService() {
    if (SERVICE == null) {
      // Decided only once, so a later change in embedded mode does not swap the instance.
      if (DeviceManagerFactory.getInstance().getDeviceManager().isEmbedded()) {
        SERVICE = new EmbeddedSamlConfigurationService();
      } else {
        SERVICE = new ProxySamlConfigurationService();
      }
    }

    return SERVICE;
  }

}
