/*
 * Common view of an ESM port link, giving tray, ESM, attached controller and link type whatever
 * the transport.
 */
package com.ni.eseries.aa.devicemgt.model;

import devmgr.api.symbol.Controller;
import devmgr.api.symbol.Esm;
import devmgr.api.symbol.Tray;

public interface EsmPortConnection {
    Tray getTray();
    Esm getEsm();
    Controller getAttachedController();
    EsmPortConnectionType getType();
}
