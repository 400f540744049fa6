/*
 * Names the five kinds of update a remote mirror request may ask for.
 */
package com.ni.eseries.aa.devicemgt.model;

import java.io.Serializable;

public enum RemoteVolumeMirrorUpdateType
implements Serializable {

  suspend,
  resume,
  resync,
  roleChange,
  updateParams
}
