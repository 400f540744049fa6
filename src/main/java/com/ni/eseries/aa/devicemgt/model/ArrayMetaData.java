/*
 * Holds the descriptive and connection data for one storage array, as a serializable bean
 * documented for Swagger. Scalar fields use plain getters and setters with no locking. The URL
 * list, meta tags, password, management port types and controller address map go through one
 * read-write lock: getters hand back snapshot copies, and mutators work under the write lock.
 * Identity rests on the id alone, which both equals and hashCode use. The lock is transient and is
 * rebuilt in readObject, and the copy constructor copies a chosen subset of fields through the
 * same locked getters.
 */
package com.ni.eseries.aa.devicemgt.model;

import com.ni.eseries.aa.restapi.beans.ManagementPortType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

@ApiModel( description = "" )
public class ArrayMetaData implements Serializable {
    private static final long serialVersionUID = 1L;
    
    @ApiModelProperty( required = true, value = "" )
    private long timestamp;
    
    @ApiModelProperty( required = true, value = "" )
    private String id;

    @ApiModelProperty( required = true, value = "" )
    private String parentFolderId;
    
    @ApiModelProperty( required = true, value = "" )
    private List<String> urls = new ArrayList<String>();
    
    @ApiModelProperty( required = true, value = "" )
    private Map<String, List<String>> metaTags = new HashMap<String, List<String>>();
    
    @ApiModelProperty( required = true, value = "" )
    private String userId;
    
    /**
     * Starts as "" rather than null, and the password accessors map null to "", so callers reading
     * through getPasswd never see null.
     */
    @ApiModelProperty( required = true, value = "" )
    private String passwd = "";
    
    @ApiModelProperty( required = true, value = "" )
    private String arrayWwn;
    
    @ApiModelProperty( required = true, value = "" )
    private String arrayName;
    
    @ApiModelProperty( required = true, value = "" )
    private String firmware;
    
    @ApiModelProperty( required = true, value = "" )
    private String nvsram;
    
    @ApiModelProperty( required = true, value = "" )
    private String model;
    
    @ApiModelProperty( required = true, value = "" )
    private boolean traceEnabled = false; 
    
    @Deprecated
    @ApiModelProperty( required = true, value = "" )
    private boolean saveAutoConfigEnabled;

    @ApiModelProperty( required = true, value = "" )
    private boolean validatePasswordOnAdd = false;
    
    @ApiModelProperty( required = true, value = "" )
    private boolean validateUrlsOnAdd     = false;
    
    @ApiModelProperty( required = true, value = "" )
    private boolean needsAttention       = false;

    @ApiModelProperty( required = true, value = "" )
    private boolean forceAdd       = false;
    
    /**
     * Guards urls, metaTags, passwd, managementPortTypes and controllerIpAddresses only; the other
     * fields are read and written without it. Being transient, it is not serialized and must be
     * recreated after deserialization.
     */
    private transient ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    
    @ApiModelProperty( required = false, value = "Serial number for the chassis" )
    private String serialNumber;

    @ApiModelProperty( required = false, value = "Management port types supported by the storage array" )
    private List<ManagementPortType> managementPortTypes = new ArrayList<>();
    
    @ApiModelProperty( required = false, value = "Map of controllers to management IP addresses" )
    private Map<String, List<String>> controllerIpAddresses = new HashMap<>();
    
    
    @Deprecated
    public boolean isSaveAutoConfigEnabled() {
        return saveAutoConfigEnabled;
    }

    @Deprecated
    public void setSaveAutoConfigEnabled(boolean saveAutoConfigEnabled) {
        this.saveAutoConfigEnabled = saveAutoConfigEnabled;
    }

    public void setValidatePasswordOnAdd(boolean validate) {
        this.validatePasswordOnAdd = validate;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
    
    public boolean isValidatePasswordOnAdd() {
        return validatePasswordOnAdd;
    }

    public boolean isValidateUrlsOnAdd() {
        return validateUrlsOnAdd;
    }
    
    public void setValidateUrlsOnAdd(boolean validateUrlOnAdd) {
        this.validateUrlsOnAdd = validateUrlOnAdd;
    }

    public void setId(String s) {
        this.id = s;
    }

    public String getParentFolderId() {
        return parentFolderId;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setParentFolderId(String parentFolderId) {
        this.parentFolderId = parentFolderId;
    }

    /**
     * Returns a new HashMap built under the read lock, so callers may change the returned map
     * without affecting this object; the value lists themselves are the same objects as those held
     * here.
     */
    public Map<String, List<String>> getMetaTags() {
        Map<String, List<String>> ret = null;
        this.lock.readLock().lock();
        try {
            ret = new HashMap<String, List<String>>(this.metaTags);
        } finally {
            this.lock.readLock().unlock();
        }
        return ret;
    }

    /**
     * Copies the incoming map under the write lock, so later changes the caller makes to its own
     * map do not reach this object; a null argument throws from the HashMap constructor.
     */
    public void setMetaTags(Map<String, List<String>> metaTags) {
        this.lock.writeLock().lock();
        try {
            this.metaTags = new HashMap<String, List<String>>(metaTags);
        } finally {
            this.lock.writeLock().unlock();
        }
    }

    public String getId() {
        return id;
    }

    /**
     * Snapshot copy made under the read lock; adding to or removing from the returned list leaves
     * the stored URLs unchanged.
     */
    public List<String> getUrls() {

        List<String> ret = null;
        this.lock.readLock().lock();
        try {
            ret = new ArrayList<String>(this.urls);
        } finally {
            this.lock.readLock().unlock();
        }
        return ret;
    }

    /**
     * Stores the caller's list object itself, so later addUrl and removeUrl calls mutate that same
     * list.
     */
    public void setUrls(List<String> urls) {
        this.lock.writeLock().lock();
        try {
            this.urls = urls;
        } finally {
            this.lock.writeLock().unlock();
        }
        
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String uid) {
        this.userId = uid;
    }

    /**
     * Maps a null field to "" under the read lock, so the result is never null.
     */
    public String getPasswd() {
        this.lock.readLock().lock();
        String ret;
        try {
            ret = this.passwd == null ? "" : this.passwd;
        } finally {
            this.lock.readLock().unlock();
        }
        return ret;
    }

    /**
     * A null argument is stored as "".
     */
    public void setPasswd(String passwd) {
        this.lock.writeLock().lock();
        String s = passwd == null ? "" : passwd;
        try {
            this.passwd = s;
        } finally {
            this.lock.writeLock().unlock();
        }
        
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public String getNvsram() {
        return nvsram;
    }

    public void setNvsram(String nvsram) {
        this.nvsram = nvsram;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
    
    /**
     * Keeps URLs unique via List.contains: calling addUrl("a") twice leaves a single "a" entry.
     */
    public void addUrl(String s) {
        this.lock.writeLock().lock();
        try {
            if(!this.urls.contains(s)) {
                this.urls.add(s);
            }
        } finally {
            this.lock.writeLock().unlock();
        }
    }
    
    /**
     * Holds the write lock across the whole loop, so readers see either none or all of the batch.
     * The inner addUrl takes the same write lock again, which works because ReentrantReadWriteLock
     * lets the owning writer re-enter.
     */
    public void addUrl(Collection<String> list) {
        this.lock.writeLock().lock();
        try {
            for(String s : list) {
                addUrl(s);
            }
        } finally {
            this.lock.writeLock().unlock();
        }
    }
    
    /**
     * List.remove(Object) drops the first equal element; a URL not present leaves the list
     * unchanged.
     */
    public void removeUrl(String s) {
        this.lock.writeLock().lock();
        try {
            if(this.urls.contains(s)) {
                this.urls.remove(s);
            }
        } finally {
            this.lock.writeLock().unlock();
        }
    }
    
    /**
     * Same reentrant locking as the batch addUrl: the whole removal batch runs under one outer
     * write lock.
     */
    public void removeUrl(Collection<String> list) {
        this.lock.writeLock().lock();
        try {
            for(String s : list) {
                removeUrl(s);
            }
        } finally {
            this.lock.writeLock().unlock();
        }
    }

    public String getArrayWwn() {
        return arrayWwn;
    }

    public void setArrayWwn(String arrayWwn) {
        this.arrayWwn = arrayWwn;
    }

    public String getArrayName() {
        return arrayName;
    }

    public void setArrayName(String arrayName) {
        this.arrayName = arrayName;
    }
    
    public boolean isNeedsAttention() {
        return needsAttention;
    }

    public void setNeedsAttention(boolean needsAttention) {
        this.needsAttention = needsAttention;
    }

    public boolean isForceAdd() {
        return forceAdd;
    }

    public void setForceAdd(boolean forceAdd) {
        this.forceAdd = forceAdd;
    }

    public boolean isTraceEnabled() {
        return traceEnabled;
    }

    public void setTraceEnabled(boolean traceEnabled) {
        this.traceEnabled = traceEnabled;
    }
    
    /**
     * Snapshot copy under the read lock; changes to the result do not touch the stored list.
     */
    public List<ManagementPortType> getManagementPortTypes() {
        List<ManagementPortType> types;
        lock.readLock().lock();
        try {
            types = new ArrayList<>(this.managementPortTypes);
        } finally {
            lock.readLock().unlock();
        }
        return types;
    }

    /**
     * Keeps the caller's list object, which addManagementPortType then mutates in place.
     */
    public void setManagementPortTypes(List<ManagementPortType> managementPortTypes) {
        lock.writeLock().lock();
        try {
            this.managementPortTypes = managementPortTypes;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Adds only if no equal entry is already present, so duplicates are skipped.
     */
    public void addManagementPortType(ManagementPortType managementPortType) {
        lock.writeLock().lock();
        try {
            if (!this.managementPortTypes.contains(managementPortType)) {
                this.managementPortTypes.add(managementPortType);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }
    
    /**
     * New map under the read lock; as with getMetaTags, the value lists are shared with this
     * object.
     */
    public Map<String, List<String>> getControllerIpAddresses() {
        Map<String, List<String>> controllerAddressMap;
        lock.readLock().lock();
        try {
            controllerAddressMap = new HashMap<>(this.controllerIpAddresses);
        } finally {
            lock.readLock().unlock();
        }
        return controllerAddressMap;
    }

    /**
     * Copies the map so the caller's map and this object's map are independent; the value lists
     * are not copied.
     */
    public void setControllerIpAddresses(Map<String,List<String>> ipAddressMap) {
        lock.writeLock().lock();
        try {
            this.controllerIpAddresses = new HashMap<>(ipAddressMap);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Creates the controller's list on its first address and skips duplicates. For example,
     * calling addIpAddressToController("A", "x") twice yields A -> [x].
     */
    public void addIpAddressToController(String controller, String ipAddress) {
        lock.writeLock().lock();
        try {
            List<String> addresses = this.controllerIpAddresses.get(controller);
            if (addresses == null) {
                addresses = new ArrayList<>();
                this.controllerIpAddresses.put(controller, addresses);
            }
            
            if (!addresses.contains(ipAddress)) {
                addresses.add(ipAddress);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }
    /**
     * Fields keep their declared initializers: empty collections, an empty password and false
     * flags.
     */
    public ArrayMetaData() {
        super();
    }
    
    /**
     * Copy constructor that does a deep copy of appropriate fields
     */
    public ArrayMetaData(ArrayMetaData clone){
       // Takes this new object's write lock and reads the source's collections through its
       // getters, which take the source's read lock. Scalar fields are read directly. userId,
       // firmware, nvsram, model, serialNumber, validateUrlsOnAdd, needsAttention and forceAdd are
       // not assigned here, so they keep their defaults.
       this.lock.writeLock().lock();
       try {
        this.id = clone.id;
        this.parentFolderId = clone.parentFolderId;
        this.passwd = clone.passwd;
        // getMetaTags and getControllerIpAddresses give new maps whose value lists are shared with
        // the source, while getUrls and getManagementPortTypes give new lists.
        this.metaTags = clone.getMetaTags();
        this.urls = clone.getUrls();
        this.arrayWwn = clone.arrayWwn;
        this.arrayName = clone.arrayName;
        this.saveAutoConfigEnabled = clone.saveAutoConfigEnabled;
        this.validatePasswordOnAdd = clone.validatePasswordOnAdd;
        this.traceEnabled = clone.traceEnabled;
        this.timestamp = clone.timestamp;
        this.controllerIpAddresses = clone.getControllerIpAddresses();
        this.managementPortTypes = clone.getManagementPortTypes();
       } finally {
           this.lock.writeLock().unlock();
       }
    }

    /**
     * Equality depends only on id: two instances with null ids are equal, and getClass() makes a
     * subclass instance never equal to a plain ArrayMetaData.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ArrayMetaData other = (ArrayMetaData) obj;
        if ((this.id == null) ? (other.id != null) : !this.id.equals(other.id)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses only id to stay consistent with equals. A null id yields 17 * 7 + 0 = 119.
        int hash = 7;
        hash = 17 * hash + (this.id != null ? this.id.hashCode() : 0);
        return hash;
    }
    
    /**
     * Default deserialization leaves the transient lock null, and every locked accessor would then
     * throw NullPointerException, so a fresh lock is created right after the fields are read.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        this.lock = new ReentrantReadWriteLock();
    }
}
