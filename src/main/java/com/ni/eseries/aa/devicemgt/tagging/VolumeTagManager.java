package com.ni.eseries.aa.devicemgt.tagging;

import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;

import devmgr.api.model.VolumeMetadataItem;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * An interface for working with metadata tags.
 */
public interface VolumeTagManager {
    String WORKLOAD_ID_TAG = "workloadId";

    /**
     * SYMbolVolumeTagManager enforces the same limits through its own private copies, so change
     * both together.
     */
    int MAX_KEY_LEN = 16;
    int MAX_VALUE_LEN = 60;

    /**
     * Gets the tag list for the specified volume.
     *
     * @param volumeId the volume ID of the volume for which to return tags.
     * @return the list of tags
     */
    @Nonnull
    List<VolumeMetadataItem> getTags(String volumeId) throws SanModelException;


    /**
     * Updates the tag list. If tags already exist for the specified volume,
     * they will be overwritten with the new list. Otherwise the new tags
     * will be saved.
     *
     * @param volumeId the volume ID of the volume for which to save tags.
     * @param tagList  the list of tags.
     * @throws Exception if an error occurs while saving tags
     */
    void saveTags(String volumeId, Collection<VolumeMetadataItem> tagList) throws Exception;

    /**
     * Removes tags. After this method returns, the specified volume will no longer have
     * a tag list saved. If no list exists, nothing happens.
     *
     * @param volumeId the volume ID of the volume for which to remove all tags.
     * @throws Exception if an error occurs while removing tags
     */
    void removeTags(String volumeId) throws Exception;

    /**
     * Verify that a list of tags is valid.
     *
     * @param tagList the list of tags to validate.
     */
    void validateTags(Collection<VolumeMetadataItem> tagList) throws SanModelException;
}
