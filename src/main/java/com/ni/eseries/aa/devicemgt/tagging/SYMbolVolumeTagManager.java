/*
 * Stores volume metadata tags on the storage system itself, using remote calls through an FTClient
 * taken from the device's connection pool, and reads them back from the device's object graph.
 * Reading joins the graph's tag mappings for one volume to its tag list by tag ref. Saving creates
 * the new tags first, then unmaps the volume and deletes its old tags (keeping the new refs), then
 * maps the new refs to the volume. Keys and values are sent as hex of a zero-padded, fixed-length
 * byte buffer. After creating tags, after mapping and after removing tags, the code waits for a
 * device update so that later graph reads show the change.
 */
package com.ni.eseries.aa.devicemgt.tagging;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.devicemgt.model.exceptions.UserVisibleException;
import com.ni.eseries.aa.restapi.servants.VolumeTagManagerAbstract;
import com.ni.eseries.aa.utils.CommonsAccessor;

import devmgr.api.model.VolumeMetadataItem;
import devmgr.api.symbol.ApplicationAwarenessBundle;
import devmgr.api.symbol.KeyValueTag;
import devmgr.api.symbol.KeyValueTagCreationDescriptor;
import devmgr.api.symbol.KeyValueTagCreationDescriptorList;
import devmgr.api.symbol.KeyValueTagMapping;
import devmgr.api.symbol.KeyValueTagMappingDeletionDescriptor;
import devmgr.api.symbol.KeyValueTagMappingDeletionDescriptorList;
import devmgr.api.symbol.KeyValueTagMappingSetDescriptor;
import devmgr.api.symbol.KeyValueTagMappingSetDescriptorList;
import devmgr.api.symbol.KeyValueTagObjectReference;
import devmgr.api.symbol.KeyValueTagObjectReferenceType;
import devmgr.api.symbol.KeyValueTagRefList;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.ReturnCodeWithRefList;
import devmgr.api.symbolutils.ByteUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * This class is a tag manager for persisting tags on SYMbol-capable storage systems.
 */
public class SYMbolVolumeTagManager extends VolumeTagManagerAbstract {
    private final StorageDevice device;

    /**
     * Byte limits for an encoded key and value; each is both the maximum accepted length and the
     * fixed length the bytes are padded to.
     */
    private static final int MAX_KEY_LEN = 16;
    private static final int MAX_VALUE_LEN = 60;

    public SYMbolVolumeTagManager(StorageDevice device) {
        this.device = device;
    }

    @Override
    @Nonnull
    public List<VolumeMetadataItem> getTags(String volumeId) throws SanModelException {
        ObjectBundle graph = device.getGraphOrThrow();
        return getVolumeMetadataItems(volumeId, graph);
    }

    /**
     * Works in two passes: it first collects the refs of every mapping tied to this volume, then
     * emits each known tag whose ref is in that set, in the order of the graph's tag array. A
     * volume with no mappings gives an empty list.
     */
    public static List<VolumeMetadataItem> getVolumeMetadataItems(String volumeId, ObjectBundle graph) {
        ApplicationAwarenessBundle appbundle = graph.getApplicationAwarenessBundle();
        KeyValueTagMapping[] keyValueTagMapping = appbundle.getKeyValueTagMapping();
        Set<String> tagsWeWant = new HashSet<>();
        for (KeyValueTagMapping x : keyValueTagMapping) {
            KeyValueTagObjectReferenceType objectType = x.getAssociatedObject().getObjectType();
            // Only volume-typed references are compared with the requested id; mappings to other
            // object types are ignored.
            if ((objectType == KeyValueTagObjectReferenceType.volume) && (x.getAssociatedObject().getVolume().equals(volumeId))) {
                tagsWeWant.add(x.getKeyValueTagRef());
            }
        }
        KeyValueTag[] knownTags = appbundle.getKeyValueTag();
        List<VolumeMetadataItem> ret = new ArrayList<>();
        for (KeyValueTag x : knownTags) {
            if (tagsWeWant.contains(x.getKeyValueTagRef())) {
                VolumeMetadataItem item = new VolumeMetadataItem();
                item.key = x.getKey();
                item.value = x.getValue();
                ret.add(item);
            }

        }
        return ret;
    }

    @Override
    public void saveTags(String volumeId, Collection<VolumeMetadataItem> tagList) throws Exception {
        // New tags are created before the old mappings and tags are removed, so a failed
        // validation or create leaves the old tags in place. If mapping then fails, the old tags
        // are already gone.
        ReturnCodeWithRefList tags = makeSymbolTags(tagList);
        // The new refs are passed as the keep list, so if creation returned a ref already mapped
        // to this volume, that tag is not deleted before it is remapped below.
        removeTagsInternal(volumeId, tags.getRefList());
        makeMappings(volumeId, tags);
    }

    /**
     * Maps the tags in the given reference list to the specified volume.
     */
    private void makeMappings(String volumeId, ReturnCodeWithRefList tags) throws Exception {
        // Builds a single set descriptor that maps every ref returned by creation to this volume
        // in one call.
        KeyValueTagObjectReference obRef = new KeyValueTagObjectReference();
        obRef.setObjectType(KeyValueTagObjectReferenceType.volume);
        obRef.setVolume(volumeId);
        KeyValueTagMappingSetDescriptorList listToMake = new KeyValueTagMappingSetDescriptorList();
        KeyValueTagMappingSetDescriptor[] descList = new KeyValueTagMappingSetDescriptor[1];
        KeyValueTagRefList symKeyValueTagRefList = new KeyValueTagRefList();
        symKeyValueTagRefList.setKeyValueTagRef(tags.getRefList());
        descList[0] = new KeyValueTagMappingSetDescriptor();
        descList[0].setObject(obRef);
        descList[0].setKeyValueTagRefList(symKeyValueTagRefList);
        listToMake.setDescriptorList(descList);

        try (FTClient client = device.getConPool().getFTClient()) {
            ReturnCode result = (ReturnCode) client.call("setKeyValueTagMapping", listToMake);
            if (result != ReturnCode.ok) {
                throw SanModelException.mkSymbolException(result);
            }
        }

        // Waits so the graph shows the new mappings before a following getTags reads it.
        device.requestAndWaitForUpdate();
    }

    @Override
    public void removeTags(String volumeId) throws Exception {
        removeTagsInternal(volumeId);

        device.requestAndWaitForUpdate();
    }

    private void removeTagsInternal(String volumeId) throws Exception {
        // With an empty keep list, every tag mapped to the volume is a candidate for deletion.
        removeTagsInternal(volumeId, new String[0]);
    }

    private void removeTagsInternal(String volumeId, String[] keepRefs) throws Exception {
        ObjectBundle graph = device.getGraphOrThrow();
        ApplicationAwarenessBundle appBundle = graph.getApplicationAwarenessBundle();
        KeyValueTagMapping[] keyValueTagMapping = appBundle.getKeyValueTagMapping();
        Set<String> tagsUsedByThisVolume = new HashSet<>();
        for (KeyValueTagMapping x : keyValueTagMapping) {
            KeyValueTagObjectReference associatedObject = x.getAssociatedObject();
            KeyValueTagObjectReferenceType objectType = associatedObject.getObjectType();
            if ((objectType == KeyValueTagObjectReferenceType.volume) && (associatedObject.getVolume().equals(volumeId))) {
                tagsUsedByThisVolume.add(x.getKeyValueTagRef());
            }
        }

        // Refs in the keep list are dropped from the delete set.
        tagsUsedByThisVolume.removeAll(Arrays.asList(keepRefs));

        // Create the list that is needed to unmap a volume from the tags.
        KeyValueTagMappingDeletionDescriptor[] listToDelete = new KeyValueTagMappingDeletionDescriptor[1];
        // The deletion descriptor names only the associated volume and no tag refs.
        KeyValueTagMappingDeletionDescriptor mappingDelDesc = new KeyValueTagMappingDeletionDescriptor();
        KeyValueTagObjectReference mappingObRf = new KeyValueTagObjectReference();
        mappingObRf.setObjectType(KeyValueTagObjectReferenceType.volume);
        mappingObRf.setVolume(volumeId);
        mappingDelDesc.setAssociatedObject(mappingObRf);
        listToDelete[0] = mappingDelDesc;
        KeyValueTagMappingDeletionDescriptorList mappingDelDescList = new KeyValueTagMappingDeletionDescriptorList();
        mappingDelDescList.setDescriptorList(listToDelete);

        // Do the delete: unmap volume from tags and delete tags.
        try (FTClient ftClient = device.getConPool().getFTClient()) {
            ReturnCode ret = (ReturnCode) ftClient.call("deleteKeyValueTagMapping", mappingDelDescList);

            // These three codes are treated as success, so a volume that has no mappings still
            // goes on to tag deletion instead of failing.
            switch (ret) {
                case ok:
                case keyValueTagInvalidRef:
                case invalidKeyValueTagObjectReference:
                    break;
                default:
                    SanModelException.makeAndThrowSymbolException(ret);
                    break;
            }

            KeyValueTagRefList delList = new KeyValueTagRefList();
            // Tags are deleted one per call, reusing a single one-element array that is refilled
            // on each pass.
            String[] tagRefsToDelete = new String[1];
            for (String ref : tagsUsedByThisVolume) {
                tagRefsToDelete[0] = ref;
                delList.setKeyValueTagRef(tagRefsToDelete);
                ret = (ReturnCode) ftClient.call("deleteKeyValueTag", delList);

                // keyValueTagInUse is tolerated, so a tag that is still mapped elsewhere is left
                // in place and removal carries on with the other refs.
                switch (ret) {
                    case ok:
                    case keyValueTagInvalidRef:
                    case keyValueTagInUse:
                        break;
                    default:
                        SanModelException.makeAndThrowSymbolException(ret);
                        break;
                }
            }
        }
    }

    private ReturnCodeWithRefList makeSymbolTags(Collection<VolumeMetadataItem> items) throws Exception {
        ReturnCodeWithRefList tagValues;
        try (FTClient ftClient = device.getConPool().getFTClient()) {

            // The stream lambda cannot throw the checked SanModelException, so a too-long key or
            // value is rethrown as an unchecked UserVisibleException of type stringTooLong.
            KeyValueTagCreationDescriptor[] descArray = items.stream().map(item -> {
                try {
                    return mkKVPair(item.key, item.value);
                } catch (SanModelException sme) {
                    throw new UserVisibleException(ExceptionTypes.stringTooLong, sme);
                }
            }).toArray(KeyValueTagCreationDescriptor[]::new);

            KeyValueTagCreationDescriptorList x = new KeyValueTagCreationDescriptorList();
            x.setDescriptorList(descArray);
            // The result carries both the return code and the refs of the created tags; those refs
            // later drive the keep list and the mapping.
            tagValues = (ReturnCodeWithRefList) ftClient.call("createKeyValueTag", x);

            if (tagValues.getReturnCode() != ReturnCode.ok) {
                SanModelException.makeAndThrowSymbolException(tagValues.getReturnCode());
            }

            // The wait happens before removeTagsInternal reads the graph, so that read sees the
            // tags just created.
            device.requestAndWaitForUpdate();
        }
        return tagValues;
    }

    public static KeyValueTagCreationDescriptor mkKVPair(String key, String value) throws SanModelException {
        KeyValueTagCreationDescriptor desc = new KeyValueTagCreationDescriptor();
        desc.setKey(makeStringToUtfEncodedHexString(key, MAX_KEY_LEN));
        desc.setValue(makeStringToUtfEncodedHexString(value, MAX_VALUE_LEN));
        return desc;
    }

    public static String makeStringToUtfEncodedHexString(String in, int len) throws SanModelException {
        // The length check counts encoded bytes, not characters, so a multi-byte character uses
        // more of the limit.
        byte[] bytes = in.getBytes(CommonsAccessor.get().getDefaultEncoding());
        // Example: a key whose encoded bytes number 17 exceeds MAX_KEY_LEN of 16 and fails with
        // stringTooLong, while "abc" is 3 bytes and passes.
        if (bytes.length > len) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.stringTooLong, null);
        }
        byte[] fixbufer = new byte[len];
        for (int i = 0; i < len; i++) {
            fixbufer[i] = 0;
        }
        // For "abc" the three bytes fill the start of the 16-byte buffer and the last 13 stay
        // zero, so every encoded key has the same length.
        System.arraycopy(bytes, 0, fixbufer, 0, bytes.length);
        return ByteUtils.getHexString(fixbufer);
    }
}
