/*
 * Contract for listing support artifacts, streaming or deleting one by its id, and classifying a
 * file path into an artifact type. Deletion reports its outcome as a boolean.
 */
package com.ni.eseries.aa.servicemanager.serviceInterfaces;

import com.ni.eseries.aa.restapi.NamedStreamingOutput;
import com.ni.eseries.aa.restapi.beans.SupportArtifactType;
import com.ni.eseries.aa.restapi.beans.SupportArtifacts;
import com.ni.eseries.aa.servicemanager.Service;

import java.util.Collection;

public interface SupportArtifactsService extends Service {

    Collection<SupportArtifacts> getSupportArtifacts();

    NamedStreamingOutput getSupportArtifactContents(String artifactId);

    boolean deleteSupportArtifact(String artifactId);

    SupportArtifactType classify(String filePath);

}
