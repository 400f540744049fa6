/*
 * Keeps JSON-encoded records in per-collection database tables, each row keyed by an id and a
 * system id, and copies the replicated collections to an alternate controller's database. Reads
 * and writes open a short-lived connection from DBManager, serialize with the shared ObjectMapper
 * and turn any failure into a DataManagerException through handleException. When embedded mode is
 * on, replicated collections are only soft-deleted, and each write queues a ReplicationRequest
 * through syncAfterUpdate and startSync. A single pooled worker drains that queue into full push,
 * full pull or single-record push runs. Failed requests collect in a retry list that is
 * resubmitted after a delay. Initialization schedules a start-of-day pull and push of every
 * replicated table.
 */
package com.ni.eseries.aa.devicemgt.datamgr;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.ni.eseries.aa.devicemgt.cluster.ClusterDeviceMode;
import com.ni.eseries.aa.devicemgt.cluster.ClusterManagerFactory;
import com.ni.eseries.aa.devicemgt.datamgr.rdms.DBManager;
import com.ni.eseries.aa.devicemgt.model.Pair;
import com.ni.eseries.aa.devicemgt.model.exceptions.RecoverableException;
import com.ni.eseries.aa.devicemgt.model.exceptions.UserVisibleException;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;

import devmgr.api.symbol.EventPriority;
import devmgr.api.symbol.MelEntry;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({
    "PMD.FieldNamingConventions",
    "PMD.CommentRequired",
    "PMD.AvoidDuplicateLiterals",
    "OCP_OVERLY_CONCRETE_PARAMETER",
    "ODR_OPEN_DATABASE_RESOURCE",
    "PZLA_PREFER_ZERO_LENGTH_ARRAYS",
    "LII_LIST_INDEXED_ITERATING",
    "PZLA_PREFER_ZERO_LENGTH_ARRAYS",
    "PCOA_PARTIALLY_CONSTRUCTED_OBJECT_ACCESS",
    "MS_SHOULD_BE_FINAL",
    "BC_UNCONFIRMED_CAST",
    "CLI_CONSTANT_LIST_INDEX"
})
class H2DataManager implements DataManager, H2DataManagerMBean {
    private static final Logger LOG = LoggerFactory.getLogger(H2DataManager.class);

    // Delay in seconds between initialize and the start-of-day sync.
    public static final int DATA_SYNC_WAIT_INTERVAL = 10;
    // Delay in seconds before a failed replication batch, or a failed start-of-day sync, is tried
    // again.
    public static final int DATA_SYNC_RETRY_INTERVAL = 120;
    private File workingDir;
    private Properties props;
    private DBManager dbManager;
    private ObjectMapper mapper;

    //replication support
    private boolean embedded = false;
    // When true, startSync, syncAfterUpdate and the start-of-day sync all return at once, so
    // nothing is copied, but replicated collections are still soft-deleted.
    private boolean suppressSync = false;


    // Collection names handed out by getCollections; each is also a table name spliced into the
    // SQL below.
    private static final ImmutableList<String>  PUBLIC_COLLECTIONS = ImmutableList.of(
            "audit_log",
            "cfw_upgrade_log",
            "nvsram_upgrade_log",
            "counter_data",
            "drive_upgrade_log",
            "hxstats_controller",
            "hxstats_disk",
            "hxstats_interface",
            "hxstats_volume",
            "iom_service_log",
            "key_value_data",
            "mel",
            "volume_tags", "workloads", "batch_log", "sysrepl_log");

    // Same names as PUBLIC_COLLECTIONS without "mel"; copied into replicatedCollections only in
    // embedded mode.
    private static final String [] REPLICATED_COLLECTIONS = new String [] {
                                                                "audit_log",
                                                                "cfw_upgrade_log",
                                                                "nvsram_upgrade_log",
                                                                "counter_data",
                                                                "drive_upgrade_log",
                                                                "hxstats_disk",
                                                                "hxstats_volume",
                                                                "hxstats_controller",
                                                                "hxstats_interface",
                                                                "iom_service_log",
                                                                "key_value_data",
                                                                "volume_tags",
                                                                "workloads",
                                                                "batch_log",
                                                                "sysrepl_log"};

    // These tables get no per-write sync from syncAfterUpdate and are copied only by full-table
    // requests, such as the start-of-day sync or retries.
    private static final ImmutableList<String> BATCH_REPLICATED_COLLECTIONS = ImmutableList.of("hxstats_controller", "hxstats_disk", "hxstats_interface", "hxstats_volume");
    // Empty unless embedded, so outside embedded mode every delete is a hard delete and every sync
    // request is filtered out.
    private final Set<String> replicatedCollections = new HashSet<>();

    // FIFO queue of pending requests, kept free of covered duplicates by addReplicationRequest;
    // its monitor also guards replicationThreadRunning.
    @GuardedBy("itself")
    private final ArrayList<ReplicationRequest> collectionsInReplication = new ArrayList<>();
    // Requests that failed and wait for the single scheduled retry; guarded by its own monitor,
    // which is never held together with collectionsInReplication.
    @GuardedBy("itself")
    private final List<ReplicationRequest> collectionsWaitingToRetry = new ArrayList<>();
    // True while a worker submitted by replicateCollections is draining the queue, so at most one
    // worker runs at a time.
    @GuardedBy("collectionsInReplication")
    boolean replicationThreadRunning = false;
    

    // Reads the mode flags before anything else because replicatedCollections depends on them; the
    // connection manager is built here but not initialized until initialize.
    public H2DataManager(File workingDir, Properties props) throws Exception {
        
        // Both flags default to false when the property is missing or is not "true", ignoring
        // case.
        embedded =  Boolean.parseBoolean(props.getProperty("webserver.embedded", "false"));
        suppressSync =  Boolean.parseBoolean(props.getProperty("suppress.db.sync", "false"));
        
        if (embedded) {
            this.replicatedCollections.addAll(Arrays.asList(REPLICATED_COLLECTIONS));
        }
        this.workingDir = workingDir;
        this.props = props;
        this.dbManager = new DBManager(workingDir, props);
        this.mapper = ObjectMapperFactory.getObjectMapper();
        // Registers this object with the platform MBean server as its last step; a registration
        // failure is only logged.
        initMBean();
    }

    @Override
    public ImmutableList<String>  getCollections() {
        return PUBLIC_COLLECTIONS;
    }

    @Override
    public void initialize() throws DataManagerException {
        try {
            // The database must be ready before the start-of-day sync is scheduled, since that
            // sync reads and writes both databases.
            this.dbManager.initialize();
        } catch(Exception e) {
            throw handleException(e);
        }
        // Only schedules the sync; it runs on the pool after DATA_SYNC_WAIT_INTERVAL seconds, and
        // the method checks the flags again itself.
        if (embedded) {
            startFullStartOfDaySyncSync();
        }
    }

    @SuppressFBWarnings(value = "UPM_UNCALLED_PRIVATE_METHOD", justification ="03/28/16:Intentional:devuser")
    private void populateIdField(PreparedStatement stm, int paramIndex, long id) throws SQLException  {
        stm.setLong(paramIndex, id);
    }
    @SuppressFBWarnings(value = "UPM_UNCALLED_PRIVATE_METHOD", justification ="03/28/16:Intentional:devuser")
    private void populateIdField(PreparedStatement stm, int paramIndex, int id) throws SQLException  {
        stm.setInt(paramIndex, id);
    }
    @SuppressFBWarnings(value = "UPM_UNCALLED_PRIVATE_METHOD", justification ="03/28/16:Intentional:devuser")
    private void populateIdField(PreparedStatement stm, int paramIndex, String id) throws SQLException  {
        stm.setString(paramIndex, id);
    }
    @SuppressFBWarnings(value = "UPM_UNCALLED_PRIVATE_METHOD", justification ="03/28/16:Intentional:devuser")
    private void populateIdField(PreparedStatement stm, int paramIndex, Object id) throws SQLException  {
        stm.setObject(paramIndex, id);
    }

    /*
     * Proxy methods for DBManager
     */
    @Override
    public <K, V> void putRecord(String systemId, String collection, K id, V data) throws DataManagerException {
        // The internal check also sees soft-deleted rows, so a row that was deleted and is written
        // again is updated (updateRecord clears the deleted flag) rather than inserted a second
        // time under the same key.
        if (isRecordPresentInternal(systemId, collection, id)) {
            updateRecord(systemId,collection,id,data);
        } else {
            addRecord(systemId,collection,id,data);
        }
        // Queues a push of this single record in embedded mode; no-op for non-replicated or
        // batch-replicated tables.
        syncAfterUpdate(collection, id);
    }
    @Override
    public <K, V> void putRecordOnly(String systemId, String collection, K id, V data) throws DataManagerException {
        // Inserts without checking for an existing row, so the caller must know the id is new.
        addRecord(systemId, collection, id, data);
        syncAfterUpdate(collection, id);
    }

    @SuppressFBWarnings(value = "REC_CATCH_EXCEPTION", justification ="03/28/16:Intentional:devuser")
    private <K, V> void addRecord(String systemId, String collection, K id, V data) throws DataManagerException {
        try(Connection con = dbManager.getConnection();
            PreparedStatement stm = con.prepareStatement("insert into " + collection + "(id,system_id,deleted,lasttouched, data ) values(?,?,false,?,?)");) {
            // The id is the first column; systemId is always bound as a string.
            populateIdField(stm,1,id);
            stm.setString(2,systemId);
            String json = mapper.writeValueAsString(data);
            stm.setTimestamp(3,new Timestamp(System.currentTimeMillis()));
            stm.setString(4, json);
            stm.execute();
        } catch(Exception e) {
            throw handleException(e);
        }
    }

    @SuppressFBWarnings(value = "REC_CATCH_EXCEPTION", justification ="03/28/16:Intentional:devuser")
    private <K, V> void updateRecord(String systemId, String collection, K id, V data) throws DataManagerException {
        try(Connection con = dbManager.getConnection();
            PreparedStatement stm = con.prepareStatement("update " + collection + " SET deleted=FALSE,lasttouched=?, data=? where system_id=? and id=?");) {
            stm.setTimestamp(1,new Timestamp(System.currentTimeMillis()));
            String json = mapper.writeValueAsString(data);
            stm.setString(2, json);
            stm.setString(3,systemId);
            populateIdField(stm,4,id);
            stm.execute();
        } catch(Exception e) {
            throw handleException(e);
        }
    }

    @Override
    public <K> void deleteRecords(String systemId, String collection, K from, boolean inclusiveFrom, K to, boolean inclusiveTo) throws DataManagerException {
        if (this.replicatedCollections.contains(collection)) {
            softDelete(systemId,collection,from,inclusiveFrom,to,inclusiveTo);
            syncAfterUpdate(collection,null);
        } else {
            actualDelete(systemId,collection,from,inclusiveFrom,to,inclusiveTo);
        }
    }

    @Override
    public <K> void deleteRecords(String systemId, String collection, K from, K to) throws DataManagerException {
       deleteRecords(systemId, collection, from, false, to, false);
    }

    private String getLessThanOperator(boolean inclusive) {
        if (inclusive) {
            return OPERATOR_LT_INCLUSIVE;
        }
        return OPERATOR_LT_EXCLUSIVE;
    }
    private String getGreaterThanOperator(boolean inclusive) {
        if (inclusive) {
            return OPERATOR_GT_INCLUSIVE;
        }
        return OPERATOR_GT_EXCLUSIVE;
    }


    // Chosen by the inclusive flags and spliced into the range SQL; the range bounds themselves
    // stay bound parameters.
    private static final String OPERATOR_LT_INCLUSIVE = "<=";
    private static final String OPERATOR_LT_EXCLUSIVE = "<";
    private static final String OPERATOR_GT_INCLUSIVE = ">=";
    private static final String OPERATOR_GT_EXCLUSIVE = ">";

    @SuppressFBWarnings(value = "REC_CATCH_EXCEPTION", justification ="03/28/16:Intentional:devuser")
    private <K> void softDelete(String systemId, String collection, K from, boolean inclusiveFrom, K to, boolean inclusiveTo) throws DataManagerException {
        try(Connection con = dbManager.getConnection();
                PreparedStatement stm = con.prepareStatement("UPDATE " + collection + " SET deleted=true, lasttouched=? where system_id=? and id " + getGreaterThanOperator(inclusiveFrom)  + " ? and id " + getLessThanOperator(inclusiveTo) + "?");) {
            stm.setTimestamp(1,new Timestamp(System.currentTimeMillis()));
            stm.setString(2,systemId);
            populateIdField(stm,3,from);
            populateIdField(stm,4,to);
            stm.execute();
        } catch(Exception e) {
            throw handleException(e);
        }
    }

    private <K> void actualDelete(String systemId, String collection, K from, boolean inclusiveFrom, K to, boolean inclusiveTo) throws DataManagerException {
        // Removes rows outright for tables that are not replicated.
        try(Connection con = dbManager.getConnection();
                PreparedStatement stm = con.prepareStatement("delete from " + collection + " where system_id=? and id " + getGreaterThanOperator(inclusiveFrom) + " ? and id " + getLessThanOperator(inclusiveTo) + " ?");) {
            stm.setString(1,systemId);
            populateIdField(stm,2,from);
            populateIdField(stm,3,to);
            stm.execute();
        } catch(Exception e) {
            throw handleException(e);
        }
    }

    /**
     * Delete a record from a collection
     * @param systemId
     * @param collection
     * @param id
     * @param <K>
     * @throws DataManagerException
     */
    @Override
    public <K> void deleteRecord(String systemId,String collection,  K id) throws DataManagerException {
        // Same split as the range form, but the queued push names the single record id.
        if (this.replicatedCollections.contains(collection)) {
            softDelete(systemId,collection,id);
            syncAfterUpdate(collection, id);
        } else {
            actualDelete(systemId,collection,id);
        }
    }
    @SuppressFBWarnings(value = "REC_CATCH_EXCEPTION", justification ="03/28/16:Intentional:devuser")
    private <K> void softDelete(String systemId, String collection, K id) throws DataManagerException {
        try(Connection con = dbManager.getConnection();
            PreparedStatement stm = con.prepareStatement("UPDATE  " + collection + " set deleted=true, lasttouched=? where system_id=? and id=?");) {
            stm.setTimestamp(1,new Timestamp(System.currentTimeMillis()));
            stm.setString(2,systemId);
            populateIdField(stm,3,id);
            stm.execute();
        } catch(Exception e) {
            throw handleException(e);
        }
    }

    private <K>  void actualDelete(String systemId, String collection, K id) throws DataManagerException {
        // Physical delete of one row, used only for non-replicated collections.
        try(Connection con = dbManager.getConnection();
            PreparedStatement stm = con.prepareStatement("delete from " + collection + " where system_id=? and id=?");) {
            stm.setString(1,systemId);
            populateIdField(stm,2,id);
            stm.execute();
        } catch(Exception e) {
            throw handleException(e);
        }
    }

    /**
     *
     * @param systemId
     * @param collectionName
     * @return the number of non-deleted entries in the collection
     * @throws DataManagerException
     */
    @Override
    @SuppressFBWarnings(value = "REC_CATCH_EXCEPTION", justification ="03/28/16:Intentional:devuser")
    public int count(String systemId, String collectionName) throws DataManagerException {
        // Stays 0 if the query returns no row.
        int ret=0;
        try(Connection con = dbManager.getConnection();
             PreparedStatement stm = con.prepareStatement("SELECT count(*) from " + collectionName + " where system_id=? and deleted=false");) {
            stm.setString(1,systemId);
               try( ResultSet rs = stm.executeQuery()) {
                   if (rs.next()) {
                       ret = rs.getInt(1);
                   }
               }
          } catch(Exception e) {
               throw handleException(e);
          }
         return ret;
    }

    /**
     *
     * @param start = start position (inclusive), 0 for start
     * @param end   = end of MEL (inclusive), Long.MAX_VALUE for all
     * @param exclusions = priorities to be excluded
     * @return  the positions as a long linked to a MEL entry
     * @throws DataManagerException
     */
    @Override
    public SortedMap<Long, MelEntry> getMelEntries(String systemId, long start, long end, Set<EventPriority> exclusions) throws DataManagerException {
        // TreeMap keeps entries ordered by MEL position whatever order the rows arrive in.
        SortedMap<Long, MelEntry>  ret = Maps.newTreeMap();
        // A null exclusion set is treated like an empty one.
        int size = (exclusions == null) ? 0 : exclusions.size();
        // One placeholder per excluded priority: two exclusions give "?,?", bound at parameter
        // positions 4 and 5 after the system id and the two bounds.
        String preparedParameterList = Joiner.on(',').join(Collections.nCopies(size, "?"));
        try(Connection con = dbManager.getConnection();
                PreparedStatement stm = con.prepareStatement("SELECT ID, DATA FROM MEL WHERE SYSTEM_ID=? AND ID >=? AND ID <=? AND DELETED=FALSE AND PRIORITY NOT IN (" + preparedParameterList + ")");) {
            stm.setString(1, systemId);
            populateIdField(stm, 2,start);
            populateIdField(stm, 3, end);

            // Priorities are matched by enum name, the same form putMelEntries stores in the
            // PRIORITY column.
            if (exclusions != null) {
                int index = 4;
                for (EventPriority priority : exclusions) {
                    stm.setString(index, priority.name());
                    index++;
                }
            }
            try(ResultSet rs = stm.executeQuery()) {
                while (rs.next()) {
                    Long id = rs.getLong(1);
                    MelEntry entry = mapper.readValue(rs.getCharacterStream(2), MelEntry.class);
                    ret.put(id, entry);
                }
            }
        } catch (Exception e) {
            throw handleException(e);
        }
        return ret;
    }
    // Declared to return an exception so that callers can write "throw handleException(e)", yet it
    // always throws: whatever RecoverableException.propagate returns, a UserVisibleException
    // unchanged, or anything else wrapped in a DataManagerException.
    private DataManagerException handleException(Exception e) throws DataManagerException {
        if(e instanceof RecoverableException) {
            RecoverableException re = (RecoverableException)e;
            throw re.propagate();
        }

        Throwables.propagateIfInstanceOf(e, UserVisibleException.class);
        throw new DataManagerException(e);
    }
    /**
     * add a list of entries to the MEL
     * @param entries = list of mel entries to write
     */
    @Override
    public void putMelEntries(String systemId, Collection<MelEntry> entries) throws DataManagerException {
        // Each entry is checked and inserted with its own connection, so a failure partway leaves
        // the earlier entries written; MEL is not a replicated table, so no sync is queued.
        for (MelEntry entry : entries) {
            // Entries whose sequence number already exists as a live row are skipped, so replaying
            // the same batch does not add duplicates.
            if (!isRecordPresent(systemId, "MEL", entry.getSequenceNumber())) {
                try(Connection con = dbManager.getConnection();
                    PreparedStatement stm = con.prepareStatement("INSERT INTO MEL (ID, SYSTEM_ID, DATA, DELETED, LASTTOUCHED, PRIORITY) VALUES (?, ?, ?, FALSE, ?, ?)");) {
                    stm.setLong(1, entry.getSequenceNumber());
                    stm.setString(2, systemId);
                    String json = mapper.writeValueAsString(entry);
                    stm.setString(3, json);
                    stm.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
                    // Priority is kept in its own column so getMelEntries can exclude priorities
                    // in SQL without parsing the JSON.
                    stm.setString(5, entry.getPriority().name());
                    stm.execute();
                } catch(Exception e) {
                    throw handleException(e);
                }
            }
        }
    }
    @Override
    @SuppressFBWarnings(value = "REC_CATCH_EXCEPTION", justification ="03/28/16:Intentional:devuser")
    public < K,V> void iterateRecords(String systemId, String collection, K start, K end, Class<V> cls, boolean ascending, RecordIteratorCallback<K, V> callback) throws DataManagerException {
        //stream the json from the db
        String dir = ascending ? SortOrder.ascending.getValue() : SortOrder.descending.getValue();
        try(Connection con = dbManager.getConnection();
                //noinspection SqlDialectInspection,SqlNoDataSourceInspection
                PreparedStatement stm = con.prepareStatement("select id,data from " + collection + " where system_id=? and id >? and id <? and deleted=false ORDER BY id " + dir);) {
            stm.setString(1,systemId);
            populateIdField(stm,2,start);
            populateIdField(stm,3,end);
            try(ResultSet rs = stm.executeQuery()){
                while (rs.next()) {
                    // Unchecked cast: K must match the Java type the driver returns for the id
                    // column.
                    K id = (K)rs.getObject(1);
                    Clob clob = rs.getClob(2);
                    V data = mapper.readValue(clob.getCharacterStream(),cls);
                    // Each CLOB is freed right after it is parsed, so only one row's data is held
                    // while the callback runs.
                    clob.free();
                    callback.handleRecord(id,data);
                }
            }
         } catch(Exception e) {
            throw handleException(e);
        }
    }

    @Override
    @SuppressFBWarnings(value = "REC_CATCH_EXCEPTION", justification ="03/28/16:Intentional:devuser")
    public <K, V> void iterateRecords(String systemId, String collection, Class<V> cls, boolean ascending, RecordIteratorCallback<K, V> callback) throws DataManagerException {
        //stream the json from the db
        String dir = ascending ? SortOrder.ascending.getValue() : SortOrder.descending.getValue();
        try(Connection con = dbManager.getConnection();
            //noinspection SqlDialectInspection,SqlNoDataSourceInspection
            PreparedStatement stm = con.prepareStatement("select id,data from " + collection + " where system_id=? and deleted=false ORDER BY id " + dir);) {
            stm.setString(1,systemId);
            try(ResultSet rs = stm.executeQuery()){
                while (rs.next()) {
                    K id = (K)rs.getObject(1);
                    Clob clob = rs.getClob(2);
                    V data = mapper.readValue(clob.getCharacterStream(),cls);
                    clob.free();
                    callback.handleRecord(id,data);
                }
            }
        } catch(Exception e) {
            throw handleException(e);
        }
    }


    // Maps the direction to the SQL keyword spliced into ORDER BY clauses.
    private enum SortOrder {
        ascending("ASC"),
        descending("DESC");

        private final String value;
        public String getValue() {
            return value;
        }
        SortOrder(String value) {
            this.value = value;
        }
    }

    @Override
    public List<String>  findSystemIds(String collection) throws DataManagerException {
        List<String> ids = new ArrayList<>();
        try(Connection con = dbManager.getConnection();
                //noinspection SqlDialectInspection,SqlNoDataSourceInspection
                PreparedStatement stm = con.prepareStatement("select DISTINCT SYSTEM_ID from " + collection + " where deleted=false order by SYSTEM_ID");) {
            try(ResultSet rs = stm.executeQuery()){
                while (rs.next()) {
                    String id = rs.getString(1);
                    ids.add(id);
                }
            }
        } catch(Exception e) {
            throw handleException(e);
        }
        return ids;
    }

    @SuppressFBWarnings(value = "REC_CATCH_EXCEPTION", justification ="03/28/16:Intentional:devuser")
    private <K, V> V findLastRecord(String systemId, String collection, Class<V> cls, SortOrder order) throws DataManagerException {
        V  ret=null;
        try(Connection con = dbManager.getConnection();
        //noinspection SqlDialectInspection,SqlNoDataSourceInspection
            PreparedStatement stm = con.prepareStatement("select id,data from " + collection + " where system_id=? and deleted=false order by id " + order.getValue() + " LIMIT 1");) {
            stm.setString(1,systemId);
            try(ResultSet rs = stm.executeQuery()){
                if (rs.next()) {
                    Clob clob = rs.getClob(2);
                    ret = mapper.readValue(clob.getCharacterStream(),cls);
                    clob.free();
                }
            }
        } catch(Exception e) {
            throw handleException(e);
        }
        return ret;
    }

    @Override
    @SuppressFBWarnings(value = "REC_CATCH_EXCEPTION", justification ="03/28/16:Intentional:devuser")
    public <K, V> V findPreviousRecord(String systemId, String collection, K key, Class<V> cls) throws DataManagerException {
        V  ret=null;
        try(Connection con = dbManager.getConnection();
        //noinspection SqlDialectInspection,SqlNoDataSourceInspection
            PreparedStatement stm = con.prepareStatement("select id,data from " + collection + " where system_id=? and id < ? and deleted=false order by id DESC LIMIT 1");) {
            stm.setString(1,systemId);
            populateIdField(stm,2,key);
            try(ResultSet rs = stm.executeQuery()){
                if (rs.next()) {
                    K id = (K)rs.getObject(1);
                    Clob clob = rs.getClob(2);
                    ret = mapper.readValue(clob.getCharacterStream(),cls);
                    clob.free();
                }
            }
        } catch(Exception e) {
            throw handleException(e);
        }
        return ret;
    }

    @Nullable
    @Override
    public <V> V findFirstRecord(String systemId, String collection, Class<V> cls) throws DataManagerException {
        // Ascending order puts the lowest id first, so the shared helper yields the first record.
        return findLastRecord(systemId,collection,cls,SortOrder.ascending);
    }

    @Nullable
    @Override
    public <K> K findFirstId(String systemId, String collection) throws DataManagerException{
        // Lowest live id, or null when the system has no live rows.
        return findLastId(systemId,collection,SortOrder.ascending);
    }

    @Nullable
    @Override
    public <V> V findLastRecord(String systemId, String collection, Class<V> cls) throws DataManagerException {
        return findLastRecord(systemId,collection,cls,SortOrder.descending);
    }

    @Override
    public <K>  K  findLastId(String systemId, String collection) throws DataManagerException {
        return findLastId(systemId,collection,SortOrder.descending);
    }

    @Nullable
    @SuppressFBWarnings(value = "REC_CATCH_EXCEPTION", justification ="03/28/16:Intentional:devuser")
    private <K> K  findLastId(String systemId, String collection, SortOrder sortOrder) throws DataManagerException  {
        K  ret=null;
        try(Connection con = dbManager.getConnection();
        //noinspection SqlDialectInspection,SqlNoDataSourceInspection
            PreparedStatement stm = con.prepareStatement("select id from " + collection + " where system_id=? and deleted=false order by id " + sortOrder.getValue() + " LIMIT 1");) {
            stm.setString(1,systemId);
            try(ResultSet rs = stm.executeQuery()){
                if (rs.next()) {
                    ret = (K)rs.getObject(1);
                }
            }
        } catch(Exception e) {
            throw handleException(e);
        }
        return ret;
    }

    @Override
    @Nullable
    @SuppressFBWarnings(value = "REC_CATCH_EXCEPTION", justification ="03/28/16:Intentional:devuser")
    public <K extends Comparable>  SortedSet<K> findLastIds(String systemId, String collection, int count) throws DataManagerException {
        // The query takes the count highest ids, and the TreeSet returns them ascending: ids 1 to
        // 10 with count 3 give {8, 9, 10}.
        TreeSet<K> ret = Sets.newTreeSet();
        try(Connection con = dbManager.getConnection();
                //noinspection SqlDialectInspection,SqlNoDataSourceInspection
                PreparedStatement stm = con.prepareStatement("select id from " + collection + " where system_id=? and deleted=false order by id DESC LIMIT ?");) {
            stm.setString(1, systemId);
            stm.setInt(2, count);
            try(ResultSet rs = stm.executeQuery()){
                while(rs.next()) {
                    K key = (K)rs.getObject(1);
                    ret.add(key);
                }
            }
        } catch(Exception e) {
            throw handleException(e);
        }
        return ret;
    }


    @Override
    @SuppressFBWarnings(value = "REC_CATCH_EXCEPTION", justification ="03/28/16:Intentional:devuser")
    public <K> boolean isRecordPresent(String systemId, String collectionName,  K id) throws DataManagerException {
        try(Connection con = dbManager.getConnection();
            PreparedStatement stm = con.prepareStatement("select id from " + collectionName + " where system_id=?  and id=? and deleted=false")) {
            stm.setString(1, systemId);
            populateIdField(stm, 2, id);
            try (ResultSet rs = stm.executeQuery()) {
                return rs.next();
            }
        } catch(Exception e) {
            throw handleException(e);
        }
    }

    @SuppressFBWarnings(value = "REC_CATCH_EXCEPTION", justification ="03/29/16:Intentional:devuser")
    public <K> boolean isRecordPresentInternal(String systemId, String collectionName,  K id) throws DataManagerException {
        try(Connection con = dbManager.getConnection();
            PreparedStatement stm = con.prepareStatement("select id from " + collectionName + " where system_id=?  and id=?")) {
            stm.setString(1, systemId);
            populateIdField(stm, 2, id);
            try (ResultSet rs = stm.executeQuery()) {
                return rs.next();
            }
        } catch(Exception e) {
            throw handleException(e);
        }
    }

    @Override
    @SuppressFBWarnings(value = "REC_CATCH_EXCEPTION", justification ="03/28/16:Intentional:devuser")
    public <K> void iterateAllRecordIds(String systemId, String collectionName, RecordIdIteratorCallback<K> callback) throws DataManagerException {
        try(Connection con = dbManager.getConnection();
             //noinspection SqlDialectInspection,SqlNoDataSourceInspection
             PreparedStatement stm = con.prepareStatement("select id from " + collectionName + " where system_id=? and deleted=false");) {
            stm.setString(1,systemId);
            try(ResultSet rs = stm.executeQuery()){
                while (rs.next()) {
                    K id = (K) rs.getObject(1);
                    callback.handleRecord(id);
                }
            }
        } catch(Exception e) {
            throw handleException(e);
        }
    }

    @Override
    @SuppressFBWarnings(value = "REC_CATCH_EXCEPTION", justification ="03/28/16:Intentional:devuser")
    public <K, V> V findRecord(String systemId, String collection,  K id , Class<V> cls) throws DataManagerException  {
        V  ret=null;
        try(Connection con = dbManager.getConnection();
            //noinspection SqlDialectInspection,SqlNoDataSourceInspection
            PreparedStatement stm = con.prepareStatement("select data from " + collection + " where system_id=? and id=? and deleted=false ");)
        {
            stm.setString(1,systemId);
            populateIdField(stm,2,id);
            try(ResultSet rs = stm.executeQuery()){
                if (rs.next()) {
                    Clob clob = rs.getClob(1);
                    ret = mapper.readValue(clob.getCharacterStream(),cls);
                    clob.free();
                }
            }
        } catch(Exception e) {
            throw handleException(e);
        }
        return ret;
    }

    // Connections are opened and closed per call, so nothing is held here; shutdown releases the
    // connection manager.
    @Override
    public void close() throws IOException {
        //nothing to do
    }







    //replication methods

    @Override
    public void shutdown() {
        this.dbManager.shutdown();
    }

    @Override
    public ScheduledExecutorService getDbPool() {
        // The same executor runs the replication worker, its retries and the start-of-day sync.
        return this.dbManager.getPool();
    }

    @Override
    public void startSync(Collection<ReplicationRequest> replicationRequestList) {
        // Set under the lock but acted on after releasing it, so the worker is submitted without
        // holding the queue monitor.
        boolean startReplicationThread = false;
        // Returns before touching the queue when replication is off, suppressed, or there is
        // nothing to add.
        if (embedded == false || this.suppressSync == true || replicationRequestList.isEmpty()) {
            return;
        }

        // Requests for tables outside replicatedCollections are dropped; the rest are merged so
        // covered duplicates never queue twice.
        synchronized (collectionsInReplication) {
            for (ReplicationRequest replicationRequest : replicationRequestList) {
                if (replicatedCollections.contains(replicationRequest.getTable()) == true) {
                    LOG.trace("Adding new replication request [{}].", replicationRequest);
                    addReplicationRequest(collectionsInReplication, replicationRequest);
                }
            }
            // Claims the worker slot inside the same lock the worker uses to release it, so a
            // request is never left queued with no worker running.
            if (replicationThreadRunning == false && collectionsInReplication.isEmpty() == false) {
                startReplicationThread = true;
                replicationThreadRunning = true;
            }
        }

        if (startReplicationThread) {
            replicateCollections();
        }
    }

    @Override
    @VisibleForTesting
    public void shutdownForTest() {
        dbManager.shutdownForTest();
    }

    // True when secondRequest already does firstRequest's work: same table, same direction, and
    // secondRequest is whole-table (null id) or names the same record; a push never covers a pull.
    private static boolean isReplicationRequestCovered(ReplicationRequest firstRequest, ReplicationRequest secondRequest) {
        return firstRequest.getTable().equals(secondRequest.getTable()) &&
            firstRequest.isPush() == secondRequest.isPush() &&
            (secondRequest.getRecordId() == null || secondRequest.getRecordId().equals(firstRequest.getRecordId()));
    }
    // Keeps the list free of redundant work: the new request is dropped if an existing one covers
    // it, or it replaces the first existing request it covers.
    private static void addReplicationRequest(List<ReplicationRequest> replicationRequestList, ReplicationRequest replicationRequest) {
        int length = replicationRequestList.size();
        // Example: with [push t id=3, push t id=5], adding push t with a null id replaces index 0
        // and then removes index 1, leaving [push t].
        for (int i = 0; i < length; i++) {
            ReplicationRequest oldReplicationRequest = replicationRequestList.get(i);
            if (isReplicationRequestCovered(replicationRequest, oldReplicationRequest) == true) {
                LOG.trace("Skipping replication request [{}] covered by [{}].", replicationRequest, oldReplicationRequest);
                return;
            } else if (isReplicationRequestCovered(oldReplicationRequest, replicationRequest) == true) {
                LOG.trace("Replacing existing replication request [{}] with [{}].", oldReplicationRequest, replicationRequest);
                replicationRequestList.set(i, replicationRequest);
                removeCoveredReplicationRequests(replicationRequestList, i + 1, replicationRequest);
                return;
            }
        }

        LOG.trace("Adding replication request [{}].", replicationRequest);
        replicationRequestList.add(replicationRequest);
    }
    // Drops every request at or after startIndex that replicationRequest covers.
    private static void removeCoveredReplicationRequests(List<ReplicationRequest> replicationRequests, int startIndex, ReplicationRequest replicationRequest) {
        // Walks backwards so remove(i) only shifts entries that have already been checked.
        for (int i = replicationRequests.size() - 1; i >= startIndex; i--) {
            ReplicationRequest oldReplicationRequest = replicationRequests.get(i);
            if (isReplicationRequestCovered(oldReplicationRequest, replicationRequest) == true) {
                LOG.trace("Removed replication request [{}].", replicationRequest);
                replicationRequests.remove(i);
            }
        }
    }
    private void syncAfterUpdate(String table, Object id) {
        // Batch tables are skipped here so every single write to them does not trigger its own
        // push.
        if (embedded == false || this.suppressSync == true || this.replicatedCollections.contains(table) == false || BATCH_REPLICATED_COLLECTIONS.contains(table)) {
            return;
        }
        // A null id, from range deletes, becomes a full-table push.
        startSync(Collections.singletonList(new ReplicationRequest(table, id, true)));
    }

    private void replicateCollections() {
        // Runs on the DBManager pool and loops until the queue is empty; the lock is held only to
        // take the head, so new requests can be added while a sync runs.
        dbManager.getPool().execute(() -> {
            LOG.trace("Replicate collections thread started.");
            boolean hasCollectionsToReplicate = true;
            while (hasCollectionsToReplicate) {
                ReplicationRequest replicationRequest;
                synchronized (collectionsInReplication) {
                    if (collectionsInReplication.isEmpty()) {
                        replicationRequest = null;
                        hasCollectionsToReplicate = false;
                        // Clears the running flag in the same critical section that found the
                        // queue empty, so a concurrent startSync will submit a new worker.
                        replicationThreadRunning = false;
                    } else {
                        replicationRequest = collectionsInReplication.get(0);
                        collectionsInReplication.remove(0);
                    }
                }

                if (replicationRequest != null) {
                    try {
                        // A null record id means a whole-table sync in the request's direction; a
                        // record id always means a single-record push.
                        if (replicationRequest.getRecordId() == null) {
                            if (replicationRequest.isPush()) {
                                doFullPushSync(replicationRequest.getTable());
                            } else {
                                doFullPullSync(replicationRequest.getTable());
                            }
                        } else {
                            doSingleRecordPushSync(replicationRequest.getTable(), replicationRequest.getRecordId());
                        }

                        // A success also settles any waiting retry it covers, such as a failed
                        // single-record push of the same table.
                        synchronized (collectionsWaitingToRetry) {
                            LOG.trace("Removing retry replication requests covered by [{}].", replicationRequest);
                            removeCoveredReplicationRequests(collectionsWaitingToRetry, 0, replicationRequest);
                        }


                    } catch (Exception e) {
                        LOG.info("Error doing sync on: [{}]", replicationRequest, e);
                        boolean shouldScheduleSync;
                        // Only the failure that finds the retry list empty schedules a retry;
                        // later failures join the batch that is already pending.
                        synchronized (collectionsWaitingToRetry) {
                            shouldScheduleSync = collectionsWaitingToRetry.isEmpty();
                            LOG.trace("Adding retry replication request [{}].", replicationRequest);
                            addReplicationRequest(collectionsWaitingToRetry, replicationRequest);
                        }
                        if (shouldScheduleSync) {
                            LOG.debug("Scheduling collection replication retry.");
                            // After the delay, drains the retry list under its own lock and feeds
                            // it back through startSync, which filters, merges and starts a worker
                            // if needed.
                            dbManager.getPool().schedule(() -> {
                                List<ReplicationRequest> syncList;
                                synchronized (collectionsWaitingToRetry) {
                                    syncList = new ArrayList<>(collectionsWaitingToRetry);
                                    collectionsWaitingToRetry.clear();
                                }
                                LOG.debug("Retrying collection replication.");
                                startSync(syncList);
                            }, DATA_SYNC_RETRY_INTERVAL, TimeUnit.SECONDS);
                        }
                    }
                }
            }
            LOG.trace("Replicate collections thread ended.");
        });

    }

    private void startFullStartOfDaySyncSync() {
        // The same gate as startSync, checked early so nothing is scheduled.
        if (embedded == false || this.suppressSync == true) {
            return;
        }

        // An anonymous class rather than a lambda, so "this" names the Runnable and it can
        // reschedule itself on failure.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                try {
                    boolean giveItATry = true;
                    ClusterDeviceMode deviceMode;
                    try {
                        deviceMode = ClusterManagerFactory.getClusterManager().getDeviceMode();
                        // Only a simplex device mode skips the sync; if the mode cannot be read,
                        // the sync is still attempted.
                        giveItATry = deviceMode != ClusterDeviceMode.simplex;
                        LOG.info("Got Cluster State {}", deviceMode);
                    } catch (IllegalStateException e) {
                        LOG.info("Cannot get Cluster State");
                    }
                    if (giveItATry) {
                        ArrayList<ReplicationRequest> syncList = new ArrayList<>();
                        // Pull comes before push for each table and the queue keeps that order, so
                        // each table takes in the alternate's changes before sending its own.
                        for (String table : replicatedCollections) {
                            syncList.add(new ReplicationRequest(table, false));
                            syncList.add(new ReplicationRequest(table, true));
                        }
                        startSync(syncList);
                    }
                } catch (Throwable t) {
                    LOG.info("Error in SOD Sync; ", t);
                    // Any failure, including one from startSync, reschedules the whole
                    // start-of-day sync after DATA_SYNC_RETRY_INTERVAL seconds.
                    dbManager.getPool().schedule(this, DATA_SYNC_RETRY_INTERVAL, TimeUnit.SECONDS);
                }
            }
        };
        dbManager.getPool().schedule(run, DATA_SYNC_WAIT_INTERVAL, TimeUnit.SECONDS);
    }

    // Makes the alternate match every local row, tombstones included, then purges the local
    // tombstones that were sent.
    private void doFullPushSync(String tableName) throws Exception {
        LOG.debug("Initiating a push synchronization on table {}.", tableName);
        // Captured before any row is read, so rows changed or deleted during the run have later
        // timestamps and stay for the next sync.
        final Timestamp syncStart = new Timestamp(System.currentTimeMillis());
        try (
                Connection localCon = this.dbManager.getConnection();
                Connection remoteCon = this.dbManager.getAltControllerConnection();
        ) {
            try (
                    PreparedStatement baseLocalSel = localCon.prepareStatement("select id,system_id,deleted,lasttouched from " + tableName);
                    PreparedStatement dataSelStm = localCon.prepareStatement("select data from  " + tableName + " where id=? and system_id=?");
                    PreparedStatement updateStm = remoteCon.prepareStatement("update " + tableName + " set deleted=?,lasttouched=?,data=? where id=? and system_id=?");
                    PreparedStatement deleteStm = remoteCon.prepareStatement("delete from " + tableName + "  where id=? and system_id=? ");
                    PreparedStatement insertStm = remoteCon.prepareStatement("insert into  " + tableName + " (id,system_id,deleted,lasttouched,data) values (?,?,?,?,?)");
            ) {
                int updatedRowCount = 0;
                Map<Pair<String, String>, Timestamp> timestampMap;
                // Loads every remote row's timestamp once, so each local row needs no remote query
                // unless it must be written.
                timestampMap = getAllTimestamps(remoteCon, tableName);
                LOG.debug("Rows in table {} on remote: {}", tableName, timestampMap.size());
                // Scans all local rows, including soft-deleted ones, so tombstones reach the
                // alternate as hard deletes.
                try (ResultSet baseRS = baseLocalSel.executeQuery()) {
                    while (baseRS.next()) {
                        if (handleRecordPushReplication(baseRS, timestampMap, dataSelStm, updateStm, deleteStm, insertStm)) {
                            updatedRowCount++;
                        }
                    }
                }
                if (updatedRowCount > 0) {
                    LOG.debug("Updated {} rows in table {} on the alternate.", updatedRowCount, tableName);
                }
            }
            // rows deleted before this sync started have now been pushed to the alternate
            try (PreparedStatement stm = localCon.prepareStatement("delete from " + tableName + " where deleted=true and lasttouched < ?");) {
                // Reached only when the copy finished, so these tombstones are already on the
                // alternate and can go.
                stm.setTimestamp(1, syncStart);
                int affectedRowCount = stm.executeUpdate();
                if (affectedRowCount > 0) {
                    LOG.debug("Removed {} deleted rows from table {} in the local database.", affectedRowCount, tableName);
                }
            }
        } finally {
            // Runs even when the copy failed, on a fresh connection because the earlier ones are
            // closed by then, so tombstones do not pile up while the alternate is unreachable.
            try (Connection localCon = dbManager.getConnection();) {
                try (PreparedStatement stm = localCon.prepareStatement("delete from " + tableName + " where deleted=true and lasttouched<?");) {
                    // Tombstones last touched more than 14 days before syncStart are removed
                    // whether or not they were ever pushed.
                    stm.setTimestamp(1, new Timestamp(syncStart.getTime() - MAX_SYNC_RETAIN_AGE));
                    int affectedRowCount = stm.executeUpdate();
                    if (affectedRowCount > 0) {
                        LOG.debug("Removed {} deleted rows from table {} in the local database that exceeded the time threshold.", affectedRowCount, tableName);
                    }
                }
            }
        }
        LOG.info("Push synchronization on table {} completed in {}ms.", tableName, System.currentTimeMillis() - syncStart.getTime());
    }

    // Counts every row, deleted or not; used only to size the timestamp map.
    private int getRowCount(@Nonnull Connection connection, @Nonnull String tableName) throws SQLException {
        long t1 = System.currentTimeMillis();
        int ret;
        try(PreparedStatement stm = connection.prepareCall("select count(*) from " + tableName)) {
            try(ResultSet results = stm.executeQuery()) {
                if(results.next()) {
                    ret = results.getInt(1);
                } else {
                    ret = 0;
                }
            }

        }
        LOG.trace("Retrieving row count from {} took {}ms.", tableName, System.currentTimeMillis() - t1);
        return ret;
    }
    // Maps each (id, system id) pair to its lasttouched value for every row, deleted ones
    // included.
    @Nonnull
    private Map<Pair<String, String>, Timestamp> getAllTimestamps(@Nonnull Connection connection, @Nonnull String tableName) throws SQLException {
        final Map<Pair<String, String>, Timestamp> remoteMap;
        // The row count plus ROW_COUNT_FUDGE_FACTOR sizes the map; a row count of 0 still yields a
        // small map.
        int count = getRowCount(connection, tableName) + ROW_COUNT_FUDGE_FACTOR;
        remoteMap = Maps.newHashMapWithExpectedSize(count);
        try(PreparedStatement selectStatement = connection.prepareStatement("select id,system_id,lasttouched from " + tableName)) {
            try (ResultSet remoteTimestampRS = selectStatement.executeQuery()) {
                while (remoteTimestampRS.next()) {
                    // Ids are read as strings, matching how handleRecordPushReplication builds its
                    // lookup key, so numeric and text ids compare the same way.
                    String id = remoteTimestampRS.getString("id");
                    String systemId = remoteTimestampRS.getString("system_id");
                    Timestamp ts = remoteTimestampRS.getTimestamp("lastTouched");
                    Pair compositeKey = Pair.of(id, systemId);
                    remoteMap.put(compositeKey, ts);
                }
            }
        }
        return remoteMap;
    }

    // Extra capacity added to the counted rows when sizing the timestamp map.
    private static final int ROW_COUNT_FUDGE_FACTOR = 2;

    // Compares one source row with the target's timestamp map and writes to the target when
    // needed; returns true if a write happened. Used in both directions, so the source may be the
    // local or the alternate database.
    private boolean handleRecordPushReplication(ResultSet baseRS, Map<Pair<String, String>, Timestamp> timestampMap, PreparedStatement sourceDataSelStm,
                                                PreparedStatement updateStm, PreparedStatement deleteStm, PreparedStatement insertStm) throws SQLException {
        long startTime = System.currentTimeMillis();
        final String recordId;
        final String systemId;
        final boolean localDeleted;
        final Timestamp localRecordTS;
        final Clob remoteClob;
        recordId = baseRS.getString(1);
        systemId = baseRS.getString(2);
        localDeleted = baseRS.getBoolean(3);
        localRecordTS = baseRS.getTimestamp(4);


        sourceDataSelStm.setString(1, recordId);
        sourceDataSelStm.setString(2, systemId);

        Pair<String, String> key = Pair.of(recordId, systemId);

        // A missing key means the target has no row, not even a tombstone.
        Timestamp remoteTS = timestampMap.get(key);
        boolean remoteRecordExists = remoteTS != null;
        boolean ret = false;
        if (remoteRecordExists) {   // already exists on the target
            // Target timestamps more than 180 seconds ahead of this clock are treated as
            // unreliable and overwritten.
            final Timestamp currentTimeWithSkew = new Timestamp(System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(180));
            // Example: source touched at t=100 s and target at t=40 s triggers a copy; equal
            // timestamps do not, which is why the copy keeps the source timestamp.
            if (remoteTS.before(localRecordTS) || remoteTS.after(currentTimeWithSkew)) {
                // A source tombstone becomes a hard delete on the target, since only the source
                // keeps tombstones until it purges them.
                if (localDeleted) {
                    deleteStm.setString(1, recordId);
                    deleteStm.setString(2, systemId);
                    deleteStm.execute();
                    ret = true;
                    LOG.trace("Push record delete took {}ms.", System.currentTimeMillis() - startTime);
                } else {
                    try (ResultSet dataSet = sourceDataSelStm.executeQuery()) {
                        if (dataSet.next()) {
                            remoteClob = dataSet.getClob(1);

                            updateStm.setBoolean(1, localDeleted);
                            // Carrying the source timestamp over makes both copies equal, so the
                            // next run skips this row.
                            updateStm.setTimestamp(2, localRecordTS);
                            updateStm.setNClob(3, remoteClob.getCharacterStream(), remoteClob.length());
                            updateStm.setString(4, recordId);
                            updateStm.setString(5, systemId);
                            updateStm.execute();
                            remoteClob.free();
                            ret = true;
                            LOG.trace("Push record update took {}ms.", System.currentTimeMillis() - startTime);
                        }
                    }
                }
            }
        } else if (localDeleted == false) {
            // Only live source rows are inserted; a tombstone with no target row needs nothing
            // done.
            try (ResultSet dataSet = sourceDataSelStm.executeQuery()) {
                if (dataSet.next()) {
                    remoteClob = dataSet.getClob(1);

                    insertStm.setString(1, recordId);
                    insertStm.setString(2, systemId);
                    insertStm.setBoolean(3, localDeleted);
                    insertStm.setTimestamp(4, localRecordTS);
                    insertStm.setNClob(5, remoteClob.getCharacterStream(), remoteClob.length());
                    insertStm.execute();
                    remoteClob.free();
                    ret = true;
                    LOG.trace("Push record insert took {}ms.", System.currentTimeMillis() - startTime);
                }
            }
        }

        return ret;
    }

    private <K> void doSingleRecordPushSync(String tableName, K idOb) throws Exception {
        // The id is bound as a string, so 42 is looked up as "42"; the queries below bind system
        // id "1".
        String id = idOb.toString();
        String systemId = "1";
        try (
                Connection localCon = this.dbManager.getConnection();
                Connection remoteCon = this.dbManager.getAltControllerConnection();
                PreparedStatement baseLocalSel = localCon.prepareStatement("select id,system_id,deleted,lasttouched from " + tableName + " where system_id=? and id=?");
                PreparedStatement dataSelStm = localCon.prepareStatement("select data from " + tableName + " where id=? and system_id=?");
                PreparedStatement remoteSelStm = remoteCon.prepareStatement("select lasttouched from  " + tableName + " where id=? and system_id=?");
                PreparedStatement updateStm = remoteCon.prepareStatement("update " + tableName + " set deleted=?,lasttouched=?,data=? where id=? and system_id=?");
                PreparedStatement deleteStm = remoteCon.prepareStatement("delete from " + tableName + "  where id=? and system_id=? ");
                PreparedStatement insertStm = remoteCon.prepareStatement("insert into  " + tableName + " (id,system_id,deleted,lasttouched,data) values (?,?,?,?,?)");) {
                Map<Pair<String, String>, Timestamp> singleValueMap;
                // Builds a one-entry, or empty, timestamp map so the same per-row logic as the
                // full push can be reused.
                remoteSelStm.setString(1, id);
                remoteSelStm.setString(2, "1");
                try (ResultSet timestampResult = remoteSelStm.executeQuery()) {
                    if (timestampResult.next()) {
                        Pair<String, String> compositeKey = Pair.of(id, "1");
                        singleValueMap = Collections.singletonMap(compositeKey, timestampResult.getTimestamp("lastTouched"));
                    } else {
                        singleValueMap = Collections.emptyMap();
                    }
                }

                baseLocalSel.setString(1, "1");
                baseLocalSel.setString(2, id);
                try (ResultSet baseRS = baseLocalSel.executeQuery()) {
                    if (baseRS.next()) {
                        // Does nothing if the local row is gone; a missing row is not pushed.
                        handleRecordPushReplication(baseRS, singleValueMap, dataSelStm, updateStm, deleteStm, insertStm);

                        // A local tombstone is removed once the push step has run; if that step
                        // throws, the tombstone stays for a later full push.
                        boolean deleted = baseRS.getBoolean(3);
                        if (deleted == true) {
                            LOG.trace("Deleting row with id {} from local database table {}.", id, tableName);
                            try (PreparedStatement stm = localCon.prepareStatement("delete from " + tableName + " where deleted=true and system_id=? and id=?")) {
                                stm.setString(1, "1");
                                stm.setString(2, id);
                                stm.execute();
                            }
                        }
                    }
                }
            }
    }

    // Full-table merge in the other direction: the alternate is the source and the local database
    // the target, with the same newer-timestamp rule.
    private void doFullPullSync(String tableName) throws Exception {
        long startTime = System.currentTimeMillis();
        LOG.info("Merging the local and alternate replicated databases: {}.", tableName);
        try (
                Connection localCon = this.dbManager.getConnection();
                Connection remoteCon = this.dbManager.getAltControllerConnection();
                PreparedStatement remoteSelStm = remoteCon.prepareStatement("select id,system_id,deleted,lasttouched from " + tableName);
                PreparedStatement dataSelStm = remoteCon.prepareStatement("select data from " + tableName + " where id=? and system_id=?");
                PreparedStatement updateStm = localCon.prepareStatement("update " + tableName + " set deleted=?,lasttouched=?,data=? where id=? and system_id=?");
                PreparedStatement deleteStm = localCon.prepareStatement("delete from " + tableName + "  where id=? and system_id=? ");
                PreparedStatement insertStm = localCon.prepareStatement("insert into  " + tableName + " (id,system_id,deleted,lasttouched,data) values (?,?,?,?,?)");) {

            int updatedRowCount = 0;
            Map<Pair<String, String>, Timestamp> timestampMap;
            // Local timestamps, tombstones included, decide which remote rows must be copied in.
            timestampMap = getAllTimestamps(localCon, tableName);
            try (ResultSet baseRS = remoteSelStm.executeQuery()) {
                while (baseRS.next()) {
                    // Writes go straight to the local tables through these statements, not through
                    // putRecord, so a pull never queues a push back to the alternate.
                    if (handleRecordPushReplication(baseRS, timestampMap, dataSelStm, updateStm, deleteStm, insertStm)) {
                        updatedRowCount++;
                    }
                }
            }
            if (updatedRowCount > 0) {
                LOG.debug("Updated {} rows in table {} on the alternate.", updatedRowCount, tableName);
            }
        }
        LOG.info("Completed merging the local and alternate table {} in {}ms.", tableName, System.currentTimeMillis() - startTime);
    }
    // Age limit used by the purge step in doFullPushSync: 14 days in milliseconds.
    private static final long MAX_SYNC_RETAIN_AGE = TimeUnit.DAYS.toMillis(14);

    public void initMBean() {
        // Exposes the compaction and defrag controls below through the platform MBean server.
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        try {
            ObjectName name = new ObjectName("com.ni.eseries:type=DataManager,name=DBManager");
            try {
                // Removes any earlier registration under the same name, so a newly built manager
                // replaces it; a failure here is ignored.
                server.unregisterMBean(name);
            } catch (Throwable t) {
                // nothing to do.
            }
            // A failure to register is logged at info level and never stops construction.
            server.registerMBean(this, name);
        } catch (Throwable ex) {
            LOG.info("Unable register Storage Device  MBean", ex);
        }
    }

    @Override
    public void compactAndDefrag() throws Exception {
        // Delegates to DBManager, which does the pause and compaction.
        this.dbManager.pauseAndCompact();
    }

    @Override
    public Date getLastDefrag() {
        return this.dbManager.getLastDefrag();
    }
    @Override
    public void setDefragIntervalInMin(int intervalInMin) {
        // The interval is in minutes, matching the getter; DBManager stores and applies it.
        this.dbManager.setDefragInterval(intervalInMin);
    }

    @Override
    public int getDefragIntervalInMin() {
        return this.dbManager.getDefragInterval();
    }

    @Override
    public long getCompactThreashold() {
        return this.dbManager.getCompactThreshold();
    }
    @Override
    public void setCompactThreshold(long compactThreshold) {
        this.dbManager.setCompactThreshold(compactThreshold);
    }
    private void deleteDbDir(File mapDbworkingDir) {
        // A null directory is ignored, and a failed delete is logged rather than thrown.
        if(mapDbworkingDir == null) {
            return;
        }
        try {
            FileUtils.deleteDirectory(mapDbworkingDir);
        } catch (IOException e) {
            LOG.info("Failed to delete old database directory.", e);
        }
    }
}
