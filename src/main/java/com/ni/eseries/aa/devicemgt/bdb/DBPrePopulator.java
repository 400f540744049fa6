package com.ni.eseries.aa.devicemgt.bdb;

import com.ni.eseries.aa.devicemgt.bdb.model.LogRecord;
import com.ni.eseries.aa.devicemgt.bdb.model.LogRecordKey;
import com.ni.eseries.aa.devicemgt.bdb.model.StatisticsKey;
import com.ni.eseries.aa.devicemgt.bdb.model.StatisticsRecord;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.distlogger.LoggerType;
import com.ni.eseries.aa.devicemgt.distlogger.NetLoggerMessage;
import com.ni.eseries.aa.devicemgt.distlogger.NetworkLoggerService;
import com.ni.eseries.aa.devicemgt.model.HxStatsRecord;

import devmgr.api.symbol.CounterGroupType;
import devmgr.api.symbol.CumulativeStatisticsBundle;
import devmgr.api.symbol.ObjectReference;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.logging.Level;

import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Optional initializer for Embedded DB Manager.
 * Will pre-populate the DB with a number of stats objects.
 */
public class DBPrePopulator {

    private static Logger LOG = LoggerFactory.getLogger("trace");
    private static Random rand = new Random();

    /**
     * Process-wide settings, filled once by setFlags from the first caller's Properties.
     */
    private static boolean embedded = true;
    private static boolean prePopulateDiskStats = false;
    private static boolean prePopulateVolStats = false;
    private static boolean prePopulateAuditLog = false;
    private static boolean flagsSet = false;
    private static int numSimulatedDisks = 0;
    private static int numSimulatedVolumes = 0;
    private static final int minRecordThreshold = 500; //Record count below which the DB is pre-populated

    /**
     * Will check total number of disk stats records in DB. If less than a threshold (500),
     * will take an existing stat record and duplicate it with random ObjectRef values until the configured
     * number of simulated drives is reached. This functionality is triggered by a property value; the settings
     * are read only once (later changes to the properties are ignored).  Note that pre-population will only occur
     * with an Embedded DB configuration.
     * @param rawStats The latest extracted disk stats to be persisted, which is used as a template to pre-populate DB with
     * @param props The application properties configuration
     * @param controllerRef The ControllerRef value for the array being operated on
     */
    public static void multiplyDiskStats(Map<String, CumulativeStatisticsBundle> rawStats, Properties props, String controllerRef){

        setFlags(props);
        if(!embedded || !prePopulateDiskStats) {
            return;
        }
        int currentDriveCount = rawStats.size();
        // An empty map gives no template to clone, and -1 turns the feature off. With the default
        // of 0 no clones are made, but the records are still bulk inserted.
        if(currentDriveCount == 0 || numSimulatedDisks == -1) {
            return;
        }

        try (DataManagerV2 <StatisticsKey,StatisticsRecord > dataManager = DataManagerV2Factory.getInstance(StatisticsKey.class, StatisticsRecord.class).build()) {
            // Counts only records under array id "1", the same id insertObjectRecords writes.
            SecondaryLookup<String> lookup = new SecondaryLookup<>(String.class, "arrayId", "1");
            long recCount = getRecordCount(dataManager, HxStatsRecord.StatsType.disk, lookup);
            if (recCount < minRecordThreshold) {
                // rawStats is changed in place, so the caller's map also gains the clones.
                multiplyRawStats(rawStats, currentDriveCount, numSimulatedDisks);
                LOG.info("Performing pre-populate bulk insert of disk records into DB");
                insertObjectRecords(rawStats, props, controllerRef, HxStatsRecord.StatsType.disk);
                LOG.info("Completed inserting disk records into DB");
            }
        }
        // Cleared after a completed attempt, even when the DB already held enough records, so
        // later calls return early.
        prePopulateDiskStats = false;
    }

    private static long getRecordCount(DataManagerV2<StatisticsKey, StatisticsRecord> dataManager,
                                       HxStatsRecord.StatsType type, SecondaryLookup<String> lookup) {
        // Only keys of the given type are counted.
        return dataManager.streamKeys(lookup, null, null, false, stream -> stream.filter(r -> r.getType() == type).count());
    }

    /**
     * Will check total number of volume stats records in DB. If less than a threshold (500),
     * will take an existing stat record and duplicate it with random ObjectRef values until the configured
     * number of simulated volumes is reached. This functionality is triggered by a property value; the settings
     * are read only once (later changes to the properties are ignored).  Note that pre-population will only occur
     * with an Embedded DB configuration.
     * @param rawStats The latest extracted volume stats to be persisted, which is used as a template to pre-populate DB with
     * @param props The application properties configuration
     * @param controllerRef The ControllerRef value for the array being operated on
     */
    public static void multiplyVolumeStats(Map<String, CumulativeStatisticsBundle> rawStats, Properties props, String controllerRef){
        setFlags(props);

        if(!embedded || !prePopulateVolStats) {
            return;
        }

        int currenVolumeCount = rawStats.size();
        // Same rules as for disks: an empty map or -1 skips pre-population.
        if(currenVolumeCount == 0 || numSimulatedVolumes == -1) {
            return;
        }

        try (DataManagerV2 <StatisticsKey,StatisticsRecord > dataManager = DataManagerV2Factory.getInstance(StatisticsKey.class, StatisticsRecord.class).build()) {
            SecondaryLookup<String> lookup = new SecondaryLookup<>(String.class, "arrayId", "1");
            long recCount = getRecordCount(dataManager, HxStatsRecord.StatsType.volume, lookup);
            if (recCount < minRecordThreshold) {
                multiplyRawStats(rawStats, currenVolumeCount, numSimulatedVolumes);
                LOG.info("Performing pre-populate bulk insert of volume records into DB");
                insertObjectRecords(rawStats, props, controllerRef, HxStatsRecord.StatsType.volume);
                LOG.info("Completed inserting volume records into DB");
            }
        }
        // Cleared after a completed attempt, so volume pre-population runs at most once per
        // process.
        prePopulateVolStats = false;
    }

    /**
     * Will check total number of audit log records in DB. If less than a threshold (500),
     * will insert more audit log records into the DB. These audit log records will contain the same
     * message, separated by one minute, starting thirty days prior to current time.
     * @param props The application properties configuration
     */
    public static void populateAuditLogs(Properties props) {
        setFlags(props);
        // Unlike disk and volume stats, audit logs are preloaded without checking the embedded
        // flag.
        if(!prePopulateAuditLog) {
            return;
        }
        long recCount = 0;
        recCount = NetworkLoggerService.getInstance().countRecords("1", LoggerType.auditLogLogger);
        if(recCount < minRecordThreshold) {
            try {
                DataManagerImpl<LogRecordKey, LogRecord> dataManager = DataManagerV2Factory.getInstance(LogRecordKey.class, LogRecord.class).build();

                Properties simRecords = new Properties();
                // A missing resource makes fis null, so load throws. The catch below logs that and
                // nothing is inserted.
                try (InputStream fis = DBPrePopulator.class.getClassLoader().getResourceAsStream("simulatedDbRecords.properties")) {
                    simRecords.load(fis);
                }
                // If the key is absent, every record gets an empty message.
                String logTxt = simRecords.getProperty("auditRecord", "");
                LOG.info("Performing pre-populate bulk insert of audit log records into DB");
                for (long iTime : calcAuditLogInsertionTimes()) {
                    java.util.logging.LogRecord julRecord = new java.util.logging.LogRecord(Level.ALL, logTxt);
                    julRecord.setMillis(iTime);
                    LogRecord record = new LogRecord("1", LoggerType.auditLogLogger, new NetLoggerMessage(julRecord));
                    dataManager.putRecord(record);
                }
                LOG.info("Completed inserting audit log records into DB");
            } catch (Exception e) {
                LOG.info("Error saving audit log record: " + e.getMessage());
            }
        }
        // Cleared even after a logged failure, so the load is not retried.
        prePopulateAuditLog = false;
    }

    private static void multiplyRawStats(Map<String, CumulativeStatisticsBundle> rawStats, int currentCount, int numSimulatedObjects) {
        // The template is the first entry the map returns, which depends on the Map
        // implementation.
        CumulativeStatisticsBundle bundle = (CumulativeStatisticsBundle) rawStats.values().toArray()[0];
        //Create clones until the number of simulated objects is reached
        for (int i=0; i<Math.max(0, numSimulatedObjects - currentCount); i++){
            CumulativeStatisticsBundle newBundle = (CumulativeStatisticsBundle) cloneObj(bundle, new CumulativeStatisticsBundle());
            //Cloning the counter groups for objects. These may contain many fields.
            int groups = bundle.getCounterGroup().length;
            // The type of the first group is applied to every group. Any type other than drive or
            // volume ends the method, and clones already added stay in the map.
            CounterGroupType type = bundle.getCounterGroup()[0].getGroupType();
            for (int j=0; j<groups; j++) {
                switch (type) {
                    case drive:
                        cloneObj(bundle.getCounterGroup()[j].getDrvCounterGroup(), newBundle.getCounterGroup()[j].getDrvCounterGroup());
                        break;
                    case volume:
                        cloneObj(bundle.getCounterGroup()[j].getVolCounterGroup(), newBundle.getCounterGroup()[j].getVolCounterGroup());
                        break;
                    default:
                        return;
                }
            }
            // A fresh random 20-byte ref, 40 hex characters, keys the clone so it lands as a new
            // map entry rather than replacing the template.
            newBundle.setObjectRef(getRef(20));
            rawStats.put(newBundle.getObjectRef().getSymbolRef(), newBundle);
        }
    }

    /**
     * Only the first call reads props, and later Properties are ignored. A non-numeric count
     * throws NumberFormatException to the caller before flagsSet is set, so the next call parses
     * again.
     */
    private static void setFlags(Properties props) {
        if (flagsSet)
            return;
        // The device manager has to be reachable on the first call.
        embedded = DeviceManagerFactory.getInstance().getDeviceManager().isEmbedded();
        prePopulateDiskStats = Boolean.parseBoolean(props.getProperty("db.preload.disk.stats", "false"));
        prePopulateVolStats = Boolean.parseBoolean(props.getProperty("db.preload.volume.stats", "false"));
        prePopulateAuditLog = Boolean.parseBoolean(props.getProperty("db.preload.audit.log", "false"));
        numSimulatedDisks = Integer.parseInt(props.getProperty("db.max.simulated.drive.stats", "0"));
        numSimulatedVolumes = Integer.parseInt(props.getProperty("db.max.simulated.volume.stats", "0"));
        flagsSet = true;
    }

    private static void insertObjectRecords(Map<String, CumulativeStatisticsBundle> rawStats, Properties props,
                                            String controllerRef, HxStatsRecord.StatsType collectionType) {
        List<Long> insertionTimes = calcStatsInsertionTimes(props);
        for (long iTime : insertionTimes) {
            // Every record uses device id "1" and differs only by type and time. Each time gets
            // one record holding the whole rawStats map.
            StatisticsKey key = new StatisticsKey("1",collectionType, iTime);
            HxStatsRecord data = new HxStatsRecord(key, rawStats, controllerRef, iTime);
            saveRecord(data);
        }

    }

    private static void saveRecord(HxStatsRecord record) {
        long startTime = System.currentTimeMillis();

        StatisticsKey key = record.getKey();
        try {
            StatisticsRecord storableRecord = new StatisticsRecord(key, record);
            try(DataManagerV2<StatisticsKey,StatisticsRecord> dataManager = DataManagerV2Factory.getInstance(StatisticsKey.class, StatisticsRecord.class).build()){
                dataManager.putRecord(storableRecord);
            }catch (Exception e) {
                LOG.warn("Exception caught pre-populating DB!", e);
                // Rethrown so the outer catch logs an IOException as a serialization failure,
                // while unchecked exceptions propagate to the caller.
                throw e;
            }
            LOG.debug("Completed insert of record for device={} with type={} in {}ms.", "1", key.getType(), System.currentTimeMillis() - startTime);
        }catch (IOException e){
            LOG.warn("Failed to serialize/compress record with ts={} type={}.", record.getCollectionTime(), key.getType(), e);
        }
    }

    /**
     * numBytes random bytes as upper-case hex, so 20 bytes give a 40-character string.
     */
    private static ObjectReference getRef(int numBytes) {
        ObjectReference ref = new ObjectReference();
        byte[] refBytes = new byte[numBytes];
        rand.nextBytes(refBytes);
        ref.setSymbolRef(DatatypeConverter.printHexBinary(refBytes));
        return ref;
    }

    /**
     * Passes each declared getX result to setX on newObject through reflection. Inherited methods
     * are not seen. A getter without a matching setter throws NoSuchMethodException, which is
     * logged and stops the copy, returning a partly filled object.
     */
    private static Object cloneObj(Object inputObj, Object newObject){
        try {
            Method[] methods = inputObj.getClass().getDeclaredMethods();
            for (Method getterMeth : methods) {
                if (getterMeth.getName().startsWith("get")) { // Copy each getter's value through the matching setter
                    String setter = getterMeth.getName().replaceFirst("get", "set");
                    Method setterMethod = inputObj.getClass().getDeclaredMethod(setter, getterMeth.getReturnType());
                    setterMethod.invoke(newObject, getterMeth.invoke(inputObj));
                }
            }
        } catch (Exception e){
            LOG.error("Error cloning object: {}", inputObj.getClass(), e);
        }
        return newObject;
    }

    private static List<Long> calcStatsInsertionTimes(Properties props){
        int numDaysHistory = Integer.parseInt(props.getProperty("stats.poll.save.history", "30"));
        int pollInterval = Integer.parseInt(props.getProperty("stats.poll.live.interval", "300"));
        // pollInterval is in seconds. For example, 300 gives 60/300*60*24 = 288 collections per
        // day, and 30 days give 8640.
        int collectionsPerDay = (int)((60f/(float)pollInterval)*60f*24f);
        int totalCollections = collectionsPerDay * numDaysHistory;
        // The 8640 cap equals 30 days at the default 300-second interval.
        int maxCollections = Integer.min(totalCollections, 8640); //Cap the number of collections

        //Calc collection times, one poll interval apart, starting thirty days before the current time
        List<Long> timeStamps = new ArrayList<>();
        // The start is fixed at 30 days back whatever stats.poll.save.history says, and stamps
        // advance from there. For example, 8640 × 300 s covers 30 days.
        LocalDateTime startTime = LocalDateTime.now().minusDays(30);
        int secondDelta = 0;
        for (int i=0; i<maxCollections; i++){
            timeStamps.add(startTime.plus(secondDelta, ChronoUnit.SECONDS).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
            secondDelta += pollInterval;
        }
        return timeStamps;
    }

    private static List<Long> calcAuditLogInsertionTimes(){
        // 50,000 one-minute steps span about 34.7 days from the start point.
        int totalCollections = 50000;
        //Calc collection times, one minute apart, starting thirty days before the current time
        List<Long> timeStamps = new ArrayList<>();
        LocalDateTime startTime = LocalDateTime.now().minusDays(30);
        int minuteDelta = 0;
        for (int i=0; i<totalCollections; i++){
            timeStamps.add(startTime.plus(minuteDelta, ChronoUnit.MINUTES).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
            minuteDelta += 1;
        }
        return timeStamps;
    }

}
