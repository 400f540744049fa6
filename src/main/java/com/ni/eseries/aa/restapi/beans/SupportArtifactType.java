/*
 * Names the kinds of support artifact, used to label a SupportArtifacts group.
 */
package com.ni.eseries.aa.restapi.beans;

public enum SupportArtifactType {
    recoveryProfile, supportBundle, dbCapture, ioStatistics, other
}
