package com.ni.eseries.aa.devicemgt.devicemgt;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.model.Folder;
import com.ni.eseries.aa.devicemgt.model.Rule;
import com.ni.eseries.aa.restapi.beans.folders.RuleType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Filters a list of storage devices by a folder's rules, given a
 * group of storage devices.
 */
public class FolderFilter {

    private static final Logger LOG = LoggerFactory.getLogger(FolderFilter.class);

    
    /**
     * Filter a list of storage devices by a folder's rules and storage system ids.
     *
     * @param storageDevices list of storage devices on which to apply the filter
     * @param folder the folder with which to filter the storage devices
     * @return a list of storage devices that conform to the filters of the folder
     */
    public Collection<StorageDevice> filter(final Collection<StorageDevice> storageDevices, final Folder folder) {
        // The result is a union: devices passing every rule, plus devices listed by id. A device
        // that qualifies both ways appears once.
        final Collection<StorageDevice> filteredStorageDevices = new ArrayList<StorageDevice>();
        final List<KeyValueFilter> filterChain = new ArrayList<KeyValueFilter>();

        final List<Rule> rules = folder.getRules();
        // With no rules, only the id list contributes devices.
        if (rules != null && rules.size() > 0) {
            for (Rule rule : rules) {
                final RuleType ruleType = rule.getRuleType();
                switch (ruleType) {
                    case attribute:
                        filterChain.add(new AttributeKeyValueFilter(rule.getKey(), rule.getValue()));
                        break;
                    case metadata:
                        filterChain.add(new MetaTagKeyValueFilter(rule.getKey(), rule.getValue()));
                        break;
                    default:
                        LOG.warn("Unhandled rule type: {}", ruleType);
                        // Fails only when assertions are enabled; otherwise the rule is skipped.
                        assert false;
                        break;
                }
            }

            // run all the filters here using the storage device list
            Collection<StorageDevice> tempStorageDevices = storageDevices;
            // Each filter narrows the output of the previous one, so the rules combine with AND.
            for (KeyValueFilter filter : filterChain) {
                tempStorageDevices = filter.filter(tempStorageDevices);
            }
            filteredStorageDevices.addAll(tempStorageDevices);
        }

        final List<String> ids = folder.getStorageSystemIds();
        if (ids != null && ids.size() > 0) {
            // Duplicate ids are collapsed, and lookup is constant-time.
            final Set<String> idsToSearch = new HashSet<String>(ids);
            // Ids are matched against the full input, not the rule-filtered set.
            for (StorageDevice storageDevice : storageDevices) {
                if (idsToSearch.contains(storageDevice.getId()) && !filteredStorageDevices.contains(storageDevice)) {
                    filteredStorageDevices.add(storageDevice);
                }
            }
        }
        return filteredStorageDevices;
    }
}
