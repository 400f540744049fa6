/*
 * Three-valued dispatch choice with no data attached to any value.
 */
package com.ni.eseries.aa.batch

enum class Dispatch {
    external,
    internal,
    none
}
