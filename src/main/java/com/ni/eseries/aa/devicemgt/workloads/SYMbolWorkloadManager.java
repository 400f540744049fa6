/*
 * Manages workloads directly on the storage array through named remote calls over an FTClient, and
 * stores each workload's attributes as key-value tags mapped to the workload. Reads come from the
 * device's object graph, where workloads are paired with the tags mapped to them to build the
 * models. Create and update share one sequence. They make tags for the requested attributes,
 * remove the workload's existing mappings and unused tags while sparing the new ones, map the new
 * tags, and then read the workload back from the graph. Each change call's return code goes
 * through checkResult and then updateDevice.
 */
package com.ni.eseries.aa.devicemgt.workloads;

import com.google.common.base.Optional;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.ni.eseries.aa.devicemgt.AbstractSymbolService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.devicemgt.tagging.SYMbolVolumeTagManager;
import com.ni.eseries.aa.restapi.beans.WorkloadAttribute;
import com.ni.eseries.aa.restapi.beans.WorkloadCreateRequest;
import com.ni.eseries.aa.restapi.beans.WorkloadModel;
import com.ni.eseries.aa.restapi.beans.WorkloadUpdateRequest;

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
import devmgr.api.symbol.Workload;
import devmgr.api.symbol.WorkloadCreationDescriptor;
import devmgr.api.symbol.WorkloadCreationDescriptorList;
import devmgr.api.symbol.WorkloadRefList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

class SYMbolWorkloadManager extends AbstractSymbolService implements WorkloadManager {
    /**
     * Longest workload name createWorkload accepts: a 30-character name passes, while a
     * 31-character one fails with stringTooLong before any tag or workload is created.
     */
    private static final int MAX_DESC_LEN = 30;

    public SYMbolWorkloadManager(StorageDevice device) {
        super(device);
    }

    /**
     * Indexes the bundle's tags by tag ref so that mappings, which hold only refs, can be resolved
     * to a key and value; a repeated ref keeps the last tag.
     */
    private Map<String, KeyValueTag> getTagMap(ApplicationAwarenessBundle appBundle) {
        KeyValueTag[] tags = appBundle.getKeyValueTag();
        Map<String, KeyValueTag> ret = Maps.newHashMapWithExpectedSize(tags.length);
        for (KeyValueTag tag : tags) {
            ret.put(tag.getKeyValueTagRef(), tag);
        }
        return ret;
    }

    /**
     * Groups attributes by workload ref and skips mappings whose associated object is not a
     * workload. For example, mappings of workload W to tags (env, prod) and (tier, gold) yield W
     * -> [env=prod, tier=gold].
     */
    private ArrayListMultimap<String, WorkloadAttribute> getWorkloadTags(ApplicationAwarenessBundle appBundle) {
        ArrayListMultimap<String, WorkloadAttribute> ret = ArrayListMultimap.create();
        Map<String, KeyValueTag> tagMap = getTagMap(appBundle);
        KeyValueTagMapping[] keyValueTagMapping = appBundle.getKeyValueTagMapping();
        for (KeyValueTagMapping mapping : keyValueTagMapping) {
            KeyValueTagObjectReference ref = mapping.getAssociatedObject();
            if (KeyValueTagObjectReferenceType.workload.equals(ref.getObjectType())) {
                KeyValueTag tag = tagMap.get(mapping.getKeyValueTagRef());
                String key = tag.getKey();
                String value = tag.getValue();
                ret.put(ref.getWorkload(), new WorkloadAttribute(key, value));
            }
        }

        return ret;
    }

    @Nonnull
    @Override
    public List<WorkloadModel> getWorkloads() throws SanModelException {
        // Reads the device's object graph rather than calling the array, so results reflect
        // whatever that graph currently holds.
        ObjectBundle graph = device.getGraphOrThrow();
        Workload[] workloads = graph.getApplicationAwarenessBundle().getWorkload();
        ApplicationAwarenessBundle appBundle = graph.getApplicationAwarenessBundle();
        List<WorkloadModel> ret;
        if (workloads != null && workloads.length > 0) {
            ret = Lists.newArrayListWithCapacity(workloads.length);
            for (Workload workload : workloads) {
                ArrayListMultimap<String, WorkloadAttribute> workloadToTags = getWorkloadTags(appBundle);
                String desc = workload.getDescription();
                String id = workload.getWorkloadRef();
                // ArrayListMultimap returns an empty list for a ref with no mappings, so an
                // untagged workload gets an empty attribute list rather than null.
                List<WorkloadAttribute> attr = workloadToTags.get(id);
                WorkloadModel workloadModel = new WorkloadModel(id, desc, attr);
                ret.add(workloadModel);

            }
        } else {
            // A null or empty workload array gives an immutable empty list.
            ret = Collections.emptyList();
        }
        return ret;
    }


    @Override
    public void deleteWorkload(String workloadId) throws Exception {
        // Mappings and tags are removed before the workload itself; an empty exclusion set makes
        // every tag mapped to it a deletion candidate.
        dropWorkloadMappings(workloadId, Collections.emptyList());
        WorkloadRefList lst = new WorkloadRefList();
        lst.setWorkloadRef(new String[] {workloadId});
        try (FTClient client = device.getConPool().getFTClient()) {
            ReturnCode result = client.call("deleteWorkload", lst);
            updateDevice(checkResult(result));
        }
    }

    @Override
    public void deleteAllWorkloads() throws Exception {
        // Deletes one workload at a time; a failure stops the loop and leaves the workloads
        // already removed deleted.
        List<WorkloadModel> workloads = getWorkloads();
        for (WorkloadModel workload: workloads) {
            deleteWorkload(workload.getId());
        }
    }

    /**
     * Removes every tag mapping attached to the workload, then tries to delete each tag those
     * mappings used unless the tag is in tagExclusions.
     */
    private void dropWorkloadMappings(String workloadId,
                                      Collection<String> tagExclusions) throws Exception {
        KeyValueTagMappingDeletionDescriptorList delList = new KeyValueTagMappingDeletionDescriptorList();
        KeyValueTagMappingDeletionDescriptor deleteDescriptor = new KeyValueTagMappingDeletionDescriptor();
        KeyValueTagObjectReference keyValueTagWorkloadRefToDelete = new KeyValueTagObjectReference();
        keyValueTagWorkloadRefToDelete.setObjectType(KeyValueTagObjectReferenceType.workload);
        keyValueTagWorkloadRefToDelete.setWorkload(workloadId);
        deleteDescriptor.setAssociatedObject(keyValueTagWorkloadRefToDelete);
        delList.setDescriptorList(new KeyValueTagMappingDeletionDescriptor[]{deleteDescriptor});

        try (FTClient client = device.getConPool().getFTClient()) {
            // The mapped tag refs are gathered from the graph before the mapping deletion call, so
            // they describe the mappings that this call removes.
            ObjectBundle graph = device.getGraphOrThrow();
            KeyValueTagMapping[] tags = graph.getApplicationAwarenessBundle().getKeyValueTagMapping();
            List<String> tagsToDelete = new ArrayList<>();
            for (KeyValueTagMapping x : tags) {
                KeyValueTagObjectReference associatedObject = x.getAssociatedObject();
                KeyValueTagObjectReferenceType assocObType = associatedObject.getObjectType();
                boolean isWorkload = assocObType == KeyValueTagObjectReferenceType.workload;
                boolean idMatch = workloadId.equals(associatedObject.getWorkload());
                if(isWorkload && idMatch) {
                    tagsToDelete.add(x.getKeyValueTagRef());
                }
            }
            ReturnCode result = client.call("deleteKeyValueTagMapping", delList);
            updateDevice(checkResult(result));

            // Tags the caller is about to map again are spared; for example, old tags {A, B} with
            // exclusions {B} leave only A to delete.
            tagsToDelete.removeIf(tagExclusions::contains);
            if (!tagsToDelete.isEmpty()) {
                KeyValueTagRefList tagDelList = new KeyValueTagRefList();
                String[] tagRefsToDelete = new String[1];
                // Tags are deleted one per call, reusing a one-element array. keyValueTagInUse is
                // accepted alongside ok, so a tag still in use stays, and any other code throws.
                for (String ref : tagsToDelete) {
                    tagRefsToDelete[0] = ref;
                    tagDelList.setKeyValueTagRef(tagRefsToDelete);
                    ReturnCode ret = client.call("deleteKeyValueTag", tagDelList);
                    if (ret != ReturnCode.keyValueTagInUse && ret != ReturnCode.ok) {
                        throw SanModelException.mkSymbolException(ret);
                    }
                }
            }
        }
    }

    /**
     * Linear search over a full getWorkloads read; the result is absent when no workload has that
     * ref.
     */
    private Optional<WorkloadModel> getWorkload(String workloadRef) throws SanModelException {
        List<WorkloadModel> workloads = getWorkloads();
        for (WorkloadModel model : workloads) {
            if (workloadRef.equals(model.getId())) {
                return Optional.of(model);
            }
        }
        return Optional.absent();
    }

    @Nonnull
    @Override
    public WorkloadModel updateWorkload(String workloadId,
                                        WorkloadUpdateRequest updateRequest) throws Exception {
        Optional<WorkloadModel> optionalTarget = getWorkload(workloadId);
        if (!optionalTarget.isPresent()) {
            // Fails with objectNotFound before any tag is created, so an unknown id changes
            // nothing on the array.
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }
        // New tags are created before old mappings are dropped and are passed as exclusions, so
        // dropWorkloadMappings cannot delete them before assignTagsToWorkload maps them.
        Collection<String> tags = createTags(updateRequest.getWorkloadAttributes());
        //delete current mappings
        dropWorkloadMappings(workloadId, tags);
        assignTagsToWorkload(workloadId, tags);
        // Re-reads the workload so the returned model shows the attributes the graph now reports;
        // if it is absent, updatedObjectNotFound is raised.
        Optional<WorkloadModel> result = getWorkload(workloadId);
        if (result.isPresent()) {
            return result.get();
        } else {
            throw SanModelException.mkDevlibException(ExceptionTypes.updatedObjectNotFound,
                                                      null,
                                                      WorkloadModel.class.getSimpleName(),
                                                      workloadId);
        }
    }

    @Nonnull
    @Override
    public WorkloadModel createWorkload(WorkloadCreateRequest createRequest) throws Exception {
        WorkloadCreationDescriptorList descriptorList = new WorkloadCreationDescriptorList();
        WorkloadCreationDescriptor desc = new WorkloadCreationDescriptor();
        String description = createRequest.getName();
        desc.setDescription(description);
        descriptorList.setDescriptor(new WorkloadCreationDescriptor[] {desc});
        try (FTClient client = device.getConPool().getFTClient()) {
            if (description.length() > MAX_DESC_LEN) {
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.stringTooLong, null);
            }
            // Tags are created before the workload. Only one creation descriptor was sent, so the
            // first ref in the result is taken as the new workload's ref.
            Collection<String> tagRefs = createTags(createRequest.getWorkloadAttributes());
            ReturnCodeWithRefList result = client.call("createWorkload", descriptorList);
            updateDevice(checkResult(result));
            String workloadRef = result.getRefList()[0];
            // Drops any mappings on the new ref while sparing the freshly created tags, then maps
            // those tags to it.
            dropWorkloadMappings(workloadRef, tagRefs);
            assignTagsToWorkload(workloadRef, tagRefs);
            // Reads the new workload back from the graph; if it is not there,
            // createdObjectNotFound is raised with the requested name.
            Optional<WorkloadModel> workload = getWorkload(workloadRef);
            if (workload.isPresent()) {
                return workload.get();
            } else {
                throw SanModelException.mkDevlibException(ExceptionTypes.createdObjectNotFound, null, createRequest.getName());
            }
        }
    }

    private void assignTagsToWorkload(String workloadRef,
                                      Collection<String> tagRefs) throws Exception {
        // An empty tag collection makes no call and leaves the workload unmapped.
        if(!tagRefs.isEmpty()) {
            KeyValueTagMappingSetDescriptor desc = new KeyValueTagMappingSetDescriptor();
            KeyValueTagObjectReference reference = new KeyValueTagObjectReference();
            reference.setObjectType(KeyValueTagObjectReferenceType.workload);
            reference.setWorkload(workloadRef);
            desc.setObject(reference);
            KeyValueTagRefList lst = new KeyValueTagRefList();
            // A single descriptor maps every ref to the workload in one setKeyValueTagMapping
            // call.
            lst.setKeyValueTagRef(tagRefs.toArray(new String[tagRefs.size()]));
            desc.setKeyValueTagRefList(lst);
            KeyValueTagMappingSetDescriptorList descriptorList = new KeyValueTagMappingSetDescriptorList();
            descriptorList.setDescriptorList(new KeyValueTagMappingSetDescriptor[]{desc});
            try (FTClient client = device.getConPool().getFTClient()) {
                ReturnCode result = client.call("setKeyValueTagMapping", descriptorList);
                updateDevice(checkResult(result));
            }
        }
    }

    private Collection<String> createTags(Collection<WorkloadAttribute> attributes) throws Exception {
        // Empty attributes return an immutable empty list without any device call.
        List<String> ret = Collections.emptyList();
        if (!attributes.isEmpty()) {
            List<KeyValueTagCreationDescriptor> descriptors = Lists.newArrayListWithCapacity(attributes.size());
            KeyValueTagCreationDescriptorList lst = new KeyValueTagCreationDescriptorList();
            for (WorkloadAttribute attr : attributes) {
                KeyValueTagCreationDescriptor desc = SYMbolVolumeTagManager.mkKVPair(attr.getKey(), attr.getValue());
                descriptors.add(desc);
                // The descriptor array is reset on each pass, so after the loop it holds one
                // descriptor per attribute in iteration order.
                lst.setDescriptorList(descriptors.toArray(new KeyValueTagCreationDescriptor[descriptors.size()]));
            }
            try (FTClient client = device.getConPool().getFTClient()) {
                ReturnCodeWithRefList result = client.call("createKeyValueTag", lst);
                updateDevice(checkResult(result));
                // Refs are taken from the call result and wrapped as a fixed-size list backed by
                // that array.
                ret = Arrays.asList(result.getRefList());
            }
        }
        return ret;
    }
}
