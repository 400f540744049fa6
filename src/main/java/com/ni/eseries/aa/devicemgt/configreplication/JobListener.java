/*
 * Callback interface with one method that receives a LocalJob.
 */
package com.ni.eseries.aa.devicemgt.configreplication;

interface JobListener {
    void jobUpdated(LocalJob job);
}
