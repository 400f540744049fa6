/*
 * Lazily creates one shared ReloadSslContextService, synchronized so concurrent first calls never
 * create two broker listeners.
 */
package com.ni.eseries.aa.devicemgt;

public class ReloadSslContextServiceFactory {
  private static ReloadSslContextService reloadSslContextService = null;

  public static synchronized ReloadSslContextService getReloadSslContextService() {
    if (reloadSslContextService == null) {
      reloadSslContextService = new ReloadSslContextService();
    }
    return reloadSslContextService;
  }
}
