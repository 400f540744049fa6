/*
 * Response bean holding a maximum-limit number and a list of unreadable sector entries, which
 * callers either replace whole or grow one entry at a time.
 */
package com.ni.eseries.aa.restapi.beans;

import com.ni.eseries.aa.devicemgt.model.UnreadableSectorEntryResult;

import io.swagger.annotations.ApiModel;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "The list of unreadable drive sectors")
public class UnreadableSectorResponse {
    private int maxLimit;
    
    private List<UnreadableSectorEntryResult> database =
                    new ArrayList<UnreadableSectorEntryResult>();

    
    
    public int getMaxLimit() {
		return maxLimit;
	}

	public void setMaxLimit(int maxLimit) {
		this.maxLimit = maxLimit;
	}

	public List<UnreadableSectorEntryResult> getDatabase() {
        return database;
    }
    
    /**
     * Stores the given list itself, not a copy, so later addUnreadableSectors calls append to the
     * caller's list.
     */
    public void setUnreadableSectors(List<UnreadableSectorEntryResult> unreadableSectors) {
        database = unreadableSectors;
    }

    public void addUnreadableSectors(UnreadableSectorEntryResult unreadableSector) {
    	database.add(unreadableSector);
    }
}
