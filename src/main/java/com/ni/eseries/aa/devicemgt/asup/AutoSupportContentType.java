/*
 * Content categories for bundle artifacts: basic data or troubleshooting logs.
 */
package com.ni.eseries.aa.devicemgt.asup;

public enum AutoSupportContentType {

    basic, troubleshooting
}
