/*
 * Maps the two controller slots to their managed-path alias and slot number.
 */
package com.ni.eseries.aa.batch

import com.ni.eseries.aa.devicemgt.connection.ManagedPath

enum class ControllerId(val alias: ManagedPath.ControllerAlias, val slot: Int) {
    slotA(ManagedPath.ControllerAlias.a, 1),
    slotB(ManagedPath.ControllerAlias.b, 2)
}
