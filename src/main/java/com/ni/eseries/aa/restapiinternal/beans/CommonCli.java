/*
 * Constants for the CLI: component name and the version that status reports.
 */
package com.ni.eseries.aa.restapiinternal.beans;

public class CommonCli {
    public static final String VERSION = "01.00";
    public static final String COMPONENT_NAME = "cli";
}
