// Stand-in for the controller platform's support artifacts service (SupportArtifactsService): the
// artifacts are the files of the scratch directory under the data directory, where support data
// collections write; a zip whose comment names an artifact type is of that type, any other file "other".
package com.loem.aa.services;

import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.NamedStreamingOutput;
import com.ni.eseries.aa.restapi.beans.SupportArtifact;
import com.ni.eseries.aa.restapi.beans.SupportArtifactType;
import com.ni.eseries.aa.restapi.beans.SupportArtifacts;
import com.ni.eseries.aa.restapi.servants.ScratchFileImpl;
import com.ni.eseries.aa.servicemanager.serviceInterfaces.SupportArtifactsService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipFile;

public class StandInSupportArtifactsService implements SupportArtifactsService {

    @Override
    public ServiceType getType() {
        return ServiceType.supportArtifactsService;
    }

    private static File directory() {
        try {
            return ScratchFileImpl.findScratchDir();
        } catch (SanModelException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Collection<SupportArtifacts> getSupportArtifacts() {
        File[] files = directory().listFiles(File::isFile);
        List<SupportArtifacts> all = new ArrayList<>();
        for (SupportArtifactType type : SupportArtifactType.values()) {
            List<SupportArtifact> artifacts = new ArrayList<>();
            for (File file : files) {
                if (classify(file.getName()) == type) {
                    SupportArtifact artifact = new SupportArtifact();
                    artifact.setIdentifier(file.getName());
                    artifact.setSize(file.length());
                    artifact.setTimestamp(new Date(file.lastModified()));
                    artifacts.add(artifact);
                }
            }
            SupportArtifacts ofType = new SupportArtifacts();
            ofType.setType(type);
            ofType.setArtifacts(artifacts);
            all.add(ofType);
        }
        return all;
    }

    @Override
    public NamedStreamingOutput getSupportArtifactContents(String artifactId) {
        return StandInServices.stream(StandInServices.file(directory(), artifactId), false);
    }

    @Override
    public boolean deleteSupportArtifact(String artifactId) {
        File file = StandInServices.file(directory(), artifactId);
        return file != null && file.delete();
    }

    @Override
    public SupportArtifactType classify(String filePath) {
        File file = StandInServices.file(directory(), filePath);
        if (file != null) {
            try (ZipFile zip = new ZipFile(file)) {
                for (SupportArtifactType type : SupportArtifactType.values()) {
                    if (type.name().equals(zip.getComment())) {
                        return type;
                    }
                }
            } catch (IOException notAZip) {
                // any other file
            }
        }
        return SupportArtifactType.other;
    }
}
