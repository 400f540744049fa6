/*
 * Exposes REST endpoints that start, poll and cancel drive firmware updates on one storage system,
 * talking to its controllers through FTClient symbol calls. initiateUpdate validates the request
 * and finds the package files already uploaded to the scratch directory. It builds a
 * DriveFirmwareDownload with one set per entry, streams each package in hex-encoded chunks via
 * downloadFirmware, then triggers the update. An UpdateLoggingMonitor thread then polls progress
 * and logs per-drive results. A JVM-wide uploadLock lets only one initiation run its
 * start/upload/update sequence at a time, and getLockedClient rotates through the array's
 * controllers so haltUpdate can retry a stop.
 */
package com.ni.eseries.aa.restapi.servants;

import com.google.common.collect.FluentIterable;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.distlogger.LoggerType;
import com.ni.eseries.aa.devicemgt.distlogger.LoggerWithContext;
import com.ni.eseries.aa.devicemgt.distlogger.NetworkLoggerFactory;
import com.ni.eseries.aa.devicemgt.distlogger.resources.DriveFirmwareUpgradeMessageType;
import com.ni.eseries.aa.devicemgt.internal.DriveFirmwarePackageWrapper;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.CallResponse;
import com.ni.eseries.aa.restapi.beans.DriveFirmwareCompatabilityEntry;
import com.ni.eseries.aa.restapi.beans.DriveFirmwareUpdateEntry;

import devmgr.api.model.DriveEx;
import devmgr.api.symbol.Controller;
import devmgr.api.symbol.ControllerStatus;
import devmgr.api.symbol.DriveDownloadDriveStatus;
import devmgr.api.symbol.DriveDownloadSet;
import devmgr.api.symbol.DriveDownloadStatus;
import devmgr.api.symbol.DriveFirmwareChunkDescriptor;
import devmgr.api.symbol.DriveFirmwareDownload;
import devmgr.api.symbol.DriveFirmwareStatus;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.Tray;
import devmgr.api.symbolutils.ByteUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An instance is built for each request from the system-id path segment; the constructor resolves
 * the device and prepares the controller rotation used by getLockedClient.
 */
@V2
@V3
@Api(value = "Drive-Firmware")
@Path("storage-systems/{system-id}/firmware/drives")
public class DriveFirmwareUpdateImpl extends ArrayDataHandlers {
    /**
     * Static and mutable, so it affects every request in the JVM; while false the per-set
     * compatibility result is still computed but not enforced.
     */
    static boolean checkCompatibiles=false;  // allow compatibility testing to be bypassed
    /**
     * Symbol procedure names passed to FTClient.call; whether the result is cast to ReturnCode or
     * DriveFirmwareStatus depends on which of these is called.
     */
    static final String SYMBOL_SEND_DRIVE_FIRMWARE="sendDriveFirmware";
    static final String SYMBOL_START_DRIVE_FIRMWARE_DOWNLOAD="startDriveFirmwareDownload";
    static final String SYMBOL_UPDATE_DRIVE_FIRMWARE="updateDriveFirmware";
    static final String SYMBOL_STOP_DRIVE_FIRMWARE_DOWNLOAD="stopDriveFirmwareDownload";
    static final String SYMBOL_GET_DRIVE_FIRMWARE_PROGRESS="getDriveFirmwareDownloadProgress";

    /**
     * Shared by all instances and devices, so two initiations on different storage systems still
     * exclude each other. It is set with compareAndSet in initiateUpdate and cleared in its
     * finally block once the trigger call returns, not when the drives finish updating.
     */
    public static final AtomicBoolean uploadLock=new AtomicBoolean(false);
    private StorageDevice device;
    /**
     * Endless iterator over the device's controllers, advanced by each getLockedClient call.
     */
    private Iterator<Controller> controllers;

    private static final Logger LOG = LoggerFactory.getLogger(DriveFirmwareUpdateImpl.class);
    /**
     * Standard API acceptable parameters are passed.
     *
     * @param request is the source request information
     * @param arrayIdOrWwn is the identifier of the targeted storage device
     */
    public DriveFirmwareUpdateImpl(@Context HttpServletRequest request,
            @ApiParam(name = "system-id", value = "The id of the storage-system", required = true) @PathParam("system-id") String arrayIdOrWwn) {
        this.request = request;
        // Resolves the id or WWN to a device; the false argument is passed through unchanged.
        device = getDeviceOrThrowException(arrayIdOrWwn, false);

        List<Controller> controllerList=Arrays.asList(device.getGraph().getController());
        // cycle() restarts from the first controller after the last, so with controllers A and B
        // successive next() calls yield A, B, A and so on. With no controllers hasNext() is false
        // and getLockedClient falls back to the pool's default client.
        controllers = FluentIterable.from(controllerList).cycle().iterator();
    }

    /**
     * Checks controllers, set count, file paths and drive references before acquiring uploadLock,
     * so a rejected request never holds the lock. Returns the most recent progress status fetched;
     * after a successful trigger, that is the status read just before the uploaded files are
     * deleted.
     */
    @POST
    @ApiOperation(value = "Initiate a drive firmware update",
        notes = "The firmware files to be used for the update should be uploaded previously."
        + "When the update has been successfully initiated, the firmware files that were uploaded and used "
        + "in the update will be automatically removed"
        + "If there are files uploaded but not used by the update, they not be immediately removed but "
        + "may be culled later if they remain unused.",
        response = String.class, nickname = "start-DriveFirmwareUpdate", extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both")))
    @ApiResponses(value = { @ApiResponse(code = 422, message = "Error processing drive firmware file.", response = CallResponse.class) })
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    @Path("initiate-upgrade")
    public DriveFirmwareStatus initiateUpdate(
            @ApiParam(value = "Data for which drives to update.",required=true)  List<DriveFirmwareUpdateEntry> updateSet,
            @ApiParam(value = "Perform the update with the drives online.",required = true) @QueryParam("onlineUpdate") boolean onlineUpdate) throws Exception {

        //first verify no controller has failed
        Controller[] controllers=device.getGraph().getController();
        // Any failed controller aborts the whole request before a client is opened or any file is
        // touched.
        for(Controller controller : controllers){
            if ( controller.getStatus().equals(ControllerStatus.failed)  ){
                int slotLocation = controller.getPhysicalLocation().getSlot();
                // Physical slot 1 is reported as controller A and every other slot as B.
                String slot = (slotLocation==1)?"A":"B";
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.controllerInaccessible, null, slot, controller.getControllerRef());
            }
        }


        DriveFirmwareStatus firmwareStatus =null;
        File scratchDir =DriveFirmwareFileImpl.findScratchDriveDir();

        ArrayList<DriveFirmwarePackageWrapper> firmwarePackages=new ArrayList<DriveFirmwarePackageWrapper>();
        int drivesToUpdateCount=0;
        try (FTClient ftcClient=getLockedClient()){

            firmwareStatus = (DriveFirmwareStatus) ftcClient.call(SYMBOL_GET_DRIVE_FIRMWARE_PROGRESS, null);



            // At most four download sets are accepted; five entries, for example, are rejected
            // before any file is read.
            if ( updateSet.size() > 4 ) {
                String msg = MessageFormat.format("Drive firmware update specified {0} sets exceeding limit of 4.", updateSet.size());
                LOG.warn(msg);
                SanModelException.mkAndThrowDevlibException(ExceptionTypes.driveFirmwareTooManySets, null, String.valueOf(updateSet.size()),"4" );
            }


            //gather the files
            for (DriveFirmwareUpdateEntry entry : updateSet) {
                // Filenames come from the request body, so each resolved file is checked against
                // the scratch directory; a name such as "../x" canonicalizes outside it and is
                // rejected.
                File f = new File(scratchDir,entry.getFilename());
                if ( !isInsideDir(scratchDir, f) ) {
                    SanModelException.mkAndThrowDevlibException(ExceptionTypes.driveFirmwareFileAccessError, null, entry.getFilename());
                }
                // Packages are added in request order, so firmwarePackages.get(setId) pairs with
                // updateSet.get(setId) below.
                firmwarePackages.add(new DriveFirmwarePackageWrapper(f));
            }

            DriveEx[] arrayDrives = (DriveEx[]) device.getGraph().getDrive();

            //create a new download set
            DriveFirmwareDownload dfd = new DriveFirmwareDownload();
            dfd.setOnline(onlineUpdate);
            DriveDownloadSet[] driveDownloadSets=new DriveDownloadSet[updateSet.size()];
            dfd.setDownloadSet(driveDownloadSets);

            //Compute sets (list/firmware) from the update set
            List<String> driveReferences = new ArrayList<>();

            // Each request entry becomes one DriveDownloadSet at the same index in
            // driveDownloadSets, which dfd already references.
            for (int setId = 0;setId<updateSet.size();setId++){
                List<String> driveRefs=updateSet.get(setId).getDriveRefList();
                List<DriveEx> drivesForFirmware=new ArrayList<>();
                // The nested scan matches references against drives in the current graph.
                // drivesToUpdateCount counts only matches, so an unknown reference is still sent
                // in the set's drive list but is not counted.
                for ( String driveId : driveRefs ){
                    for ( DriveEx drive : arrayDrives ){
                        if ( drive.getId().equals(driveId)){
                            drivesForFirmware.add(drive);
                            drivesToUpdateCount++;
                        }
                    }
                }
                List<DriveFirmwareCompatabilityEntry> compatabiles= DriveFirmwareCompatibilityImpl.identifyCompatibleDrivesForFirmware(firmwarePackages.get(setId), drivesForFirmware.toArray(new DriveEx[drivesForFirmware.size()]), device);
                // The shortfall is the number of requested references minus compatible drives;
                // three references with two compatible drives reports one incompatible.
                if ( checkCompatibiles && !(compatabiles.size() == driveRefs.size())){
                    String msg = MessageFormat.format("Drive firmware update specified {0} incompatible drives for firmware package {1}.", driveRefs.size()-compatabiles.size(), firmwarePackages.get(setId).getPackageName());
                    LOG.warn(msg);
                    SanModelException.mkAndThrowDevlibException(ExceptionTypes.driveFirmwareDriveNotCompat, null, firmwarePackages.get(setId).getPackageName(), String.valueOf(driveRefs.size()-compatabiles.size()) );
                }

                DriveDownloadSet driveDownloadSet=new DriveDownloadSet();
                driveDownloadSet.setDriveList(driveRefs.toArray(new String[driveRefs.size()]));
                // The file size tells the controller how many bytes downloadFirmware will send for
                // this set.
                driveDownloadSet.setFileSize(firmwarePackages.get(setId).getFileSize());
                driveDownloadSets[setId]=driveDownloadSet;
                // driveReferences collects refs across all sets, so a drive listed twice, whether
                // within one entry or in two entries, is rejected.
                for ( String r : driveRefs ){
                    if ( driveReferences.contains(r)){
                        String msg = MessageFormat.format("DriveFirmware {0} contains duplicate drive ref {1}", firmwarePackages.get(setId).getPackageName(), r );
                        LOG.warn(msg);
                        SanModelException.mkAndThrowDevlibException(ExceptionTypes.driveFirmwareDuplicateDrives, null, firmwarePackages.get(setId).getPackageName(), r );
                    }else
                        driveReferences.add(r);
                }
            }

        LoggerWithContext driveLogger=NetworkLoggerFactory.getInstance().getLogger(LoggerType.driveUpgradeLogger);

            // acquire the lock before the try so a rejected request does not release another request's lock
            if ( !uploadLock.compareAndSet(false,true)){
                SanModelException.mkAndThrowDevlibException(ExceptionTypes.driveFirmwareAlreadyInProgress, null);
            }
            try {
                driveLogger.setDeviceID(device.getId());
                // Order matters: the download sets are announced with startDriveFirmwareDownload
                // before any chunk is sent, and updateDriveFirmware is called only after every set
                // has been uploaded.
                firmwareStatus = (DriveFirmwareStatus) ftcClient.call(SYMBOL_START_DRIVE_FIRMWARE_DOWNLOAD, dfd);

                // A null start result is logged as "<PROBLEM>" rather than failing here, so the
                // upload still proceeds.
                String msg = "Start upgrade setup status:" + ((firmwareStatus!=null)?firmwareStatus.getOverallStatus().name():"<PROBLEM>")  +
                        "  set count: "  + dfd.getDownloadSet().length +
                        "  Drives to update: " + drivesToUpdateCount;

                firmwareStatus = (DriveFirmwareStatus) ftcClient.call(SYMBOL_GET_DRIVE_FIRMWARE_PROGRESS, null);
                driveLogger.log(Level.ALL, DriveFirmwareUpgradeMessageType.DFW_UPGRADE_START_DOWNLOAD.name(), msg);
                //for each update set upload the gathered file
                for  (int setId = 0;setId<updateSet.size();setId++){
                    downloadFirmware(firmwarePackages.get(setId), setId, ftcClient, driveLogger);
                }


                ReturnCode returnCode=(ReturnCode)ftcClient.call(SYMBOL_UPDATE_DRIVE_FIRMWARE, null);
                msg = "Upgrade initiated, result: "+ returnCode.name();
                driveLogger.log(Level.ALL, DriveFirmwareUpgradeMessageType.DFW_INITIATE_UPGRADE.name(), msg);
                // Package files are removed and monitoring starts only on an ok trigger. Any other
                // code becomes a symbol exception, and the files stay in the scratch directory.
                if ( returnCode.equals(ReturnCode.ok) ){
                    firmwareStatus = (DriveFirmwareStatus) ftcClient.call(SYMBOL_GET_DRIVE_FIRMWARE_PROGRESS, null);
                    for ( DriveFirmwarePackageWrapper pkg : firmwarePackages ){
                        File f= pkg.getFileToWrap();
                        // Deletion is best effort; failing to remove one package neither stops the
                        // others nor fails the request.
                        try {
                            f.delete();
                        }catch (Exception e){

                        }
                    }

                    //start monitor thread
                    UpdateLoggingMonitor monitor = new UpdateLoggingMonitor(dfd, arrayDrives);
                    // The monitor runs on its own thread, so the request returns while the update
                    // continues, possibly for hours.
                    Thread thread = new Thread(monitor);
                    thread.start();
                }else {
                    SanModelException.makeAndThrowSymbolException(returnCode);
                }

            }catch(SanModelException ex){
                // SanModelExceptions already carry a specific type and pass through unchanged;
                // anything else is logged and wrapped as driveFirmwareInitiationError below.
                throw ex;
            }catch (Exception ex) {
                LOG.warn("Exception during initiateUpdate", ex);
                SanModelException.mkAndThrowDevlibException(ExceptionTypes.driveFirmwareInitiationError, ex);
            }finally{
                // Released on success and on failure, so a later request can try again.
                uploadLock.set(false);
            }
        }
        return firmwareStatus;
    }

    /**
     * Get the status of drive firmware on going operation.
     */
    @GET
    @Path("state")
    @ApiOperation(value = "Get the status of the on going update operations.", nickname = "get-DriveFirmwareUpdateStatus", notes = "", extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both")))
    @Produces({ "application/json" })
    public DriveFirmwareStatus getStatus() throws Exception {
        // Read-only progress query; it uses the pool's default client rather than getLockedClient
        // and does not touch uploadLock.
        DriveFirmwareStatus firmwareStatus;
        try(FTClient ftcClient=device.getConPool().getFTClient()) {
            firmwareStatus = (DriveFirmwareStatus) ftcClient.call(SYMBOL_GET_DRIVE_FIRMWARE_PROGRESS, null);
        }
        return firmwareStatus;
    }

    /**
     * Cancel an on going drive firmware update operation.
     */
    @DELETE
    @ApiOperation(value = "Cancel the on going update operations.",  nickname = "cancel-DriveFirmwareUpdate", notes = "", extensions = @Extension(properties = @ExtensionProperty(name = "x-mode", value = "both")))
    @ApiResponses(value = { @ApiResponse(code = 422, message = "An unexpected error occurred cancelling the operation."), @ApiResponse(code = 204, message = "Cancelling on going update operation success") })
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    public void haltUpdate() throws Exception {
        // The first stop attempt uses the next controller from the rotation. If that does not
        // return ok, a second client is taken from the rotation: with two controllers that is the
        // other one, and with a single controller it is the same one again. The final return code
        // is logged, and a non-ok result becomes a symbol exception.
        LoggerWithContext driveLogger=NetworkLoggerFactory.getInstance().getLogger(LoggerType.driveUpgradeLogger);
        driveLogger.setDeviceID(device.getId());
        try (FTClient ftcClient = getLockedClient()) {
            ReturnCode returnCode = (ReturnCode) ftcClient.call(SYMBOL_STOP_DRIVE_FIRMWARE_DOWNLOAD, null);
            LOG.info("Got return of {}", returnCode);
            if (!returnCode.equals(ReturnCode.ok)){
                //maybe it works on the other controller?
                try (FTClient ftcNextClient = getLockedClient()){
                    returnCode=(ReturnCode) ftcNextClient.call(SYMBOL_STOP_DRIVE_FIRMWARE_DOWNLOAD, null);
                }
            }
            String msg = " Halt result: "+ returnCode.name();
            driveLogger.log(Level.ALL, DriveFirmwareUpgradeMessageType.DFW_UPGRADE_HALTED.name(), msg);
            if ( !returnCode.equals(ReturnCode.ok) )
                SanModelException.makeAndThrowSymbolException(returnCode);
        }
    }


    /**
     * Streams one package to the controller in chunks of at most 32768 bytes, each hex-encoded and
     * tagged with the set id and its byte offset, starting from the package's download start
     * offset.
     */
    @SuppressWarnings("resource")
    private void downloadFirmware(DriveFirmwarePackageWrapper pkg, int downloadSetId, FTClient client, LoggerWithContext driveLogger) throws Exception {
        DriveFirmwareChunkDescriptor descriptor = new DriveFirmwareChunkDescriptor();
        FileInputStream fis;

        //open the file separately so an access failure is logged and rethrown as is.
        try {
            // Opened outside the main try, so a missing or unreadable file is rethrown as the raw
            // IOException instead of being mapped below.
            fis=new FileInputStream(pkg.getFileToWrap());
        }catch (IOException e){
            LOG.warn("Encountered exception accessing DLP file {}", pkg.getFileToWrap().getAbsolutePath(), e);
            throw e;
        }

        //now handle the exceptions that might occur with the file being processed.
        try{
            // The file length is narrowed to int, so the chunk arithmetic assumes sizes within
            // that range.
            int numBytes = (int)pkg.getFileToWrap().length();
            int offset = pkg.getDownloadStartOffset(); // the downloadStartOffset is the current index to start downloading.
            // Skips the bytes before the start offset so the stream position matches the offset
            // sent with the first chunk.
            fis.skip(offset);
            while (fis.available() >0) {
                // Chunk size is the remainder capped at 32768; a 70,000-byte file starting at 0
                // goes out as 32768, 32768 and 4464 bytes at offsets 0, 32768 and 65536.
                int lengthToRead = numBytes-offset;
                if (lengthToRead >= (32*1024) )  // if we have more then 32k left from total size, send 32k
                    lengthToRead = (32*1024);
                byte[] uploadBuffer = new byte[lengthToRead];
                int streamReadOffset =0;
                int bytesRead;
                // fill the buffer until it is full or the stream ends
                while ((bytesRead=fis.read(uploadBuffer,streamReadOffset,uploadBuffer.length-streamReadOffset)) != -1){
                    // streamReadOffset ends as the number of bytes actually read into this buffer,
                    // which is what the offset advances by after a successful send.
                    streamReadOffset += bytesRead;
                    if (streamReadOffset >= uploadBuffer.length)
                        break;
                }
                // The chunk is sent as a hex string, two characters per byte, so a 32768-byte
                // buffer becomes 65536 characters.
                String byteString = ByteUtils.getHexString (uploadBuffer, 0, uploadBuffer.length);

                descriptor.setSetId(downloadSetId);
                descriptor.setFirmwareChunkImage(byteString);
                descriptor.setOffset(offset);
                ReturnCode returnCode = (ReturnCode) client.call(SYMBOL_SEND_DRIVE_FIRMWARE, descriptor);
                if (returnCode.value == 1){ // if successful, increase offset
                    offset += streamReadOffset;
                }else {
                    // On failure the overall progress is fetched only to add detail to the warning
                    // before the upload error is raised.
                    DriveFirmwareStatus firmwareStatus = (DriveFirmwareStatus) client.call(SYMBOL_GET_DRIVE_FIRMWARE_PROGRESS, null);
                    String msg = "Received bad return code of " + returnCode.name() + "(" + returnCode.value +") while transmitting " + pkg.getPackageName() + " at offset " + offset +
                      "  FirmwareStatus:" + firmwareStatus.getOverallStatus().name() + "(" + firmwareStatus.getOverallStatus() + ")";
                    LOG.warn(msg);
                    SanModelException.mkAndThrowDevlibException(ExceptionTypes.driveFirmwareFileUploadError, null, pkg.getPackageName(), device.getMetaData().getArrayName());
                break;   // make sure we bail out here so we dont infinitify loop.
                }
            }

            String msg = "Download firmware -- Name: '" + pkg.getPackageName() + "'  Version: "  + pkg.getFirmwareRevision() + "  DriveModel: " +pkg.getDriveModel();
            driveLogger.log(Level.ALL, DriveFirmwareUpgradeMessageType.DFW_FIRMWARE_SEND_DRIVE_FILE.name(), msg);

        }catch (Exception e){
            e.printStackTrace();
            // IOExceptions become file access errors, and SanModelExceptions, including the upload
            // error raised above, pass through. Anything else is wrapped as an upload error naming
            // the array.
            if (e instanceof IOException)
                SanModelException.mkAndThrowDevlibException(ExceptionTypes.driveFirmwareFileAccessError, e, pkg.getPackageName());
            else if ( e instanceof SanModelException ){
                throw e;
            }
            else{
                SanModelException.mkAndThrowDevlibException(ExceptionTypes.driveFirmwareFileUploadError, e, pkg.getPackageName(), device.getMetaData().getArrayName());
            }
        }finally{
            // Close failures are ignored so they cannot mask the outcome of the upload.
            try {
                fis.close();
            }catch(IOException e){

            }
        }
    }

    /**
     * Holds a simulated update set for one device and a counter marking how far simulated progress
     * has advanced.
     */
    static class FakeTestData{
        public FakeTestData(List<DriveFirmwareUpdateEntry> data){
            updateSet=data;
        }
        public int counter=0;
        public List<DriveFirmwareUpdateEntry> updateSet;
    }
    static Map<String, FakeTestData> fakeData=new HashMap<>();
    /**
     * Builds a simulated status from fakeData for this device. In each entry, the drive at index
     * counter is inProgress at index/size*100 percent, earlier drives are okay at 100 and later
     * ones pending at 0. Four drives with counter 2 give okay, okay, inProgress at 50, pending.
     * When ongoingOperation is true the counter advances by one per call; with no entry for the
     * device an empty status is returned.
     */
    private DriveFirmwareStatus generateFakeDriveStatus(boolean ongoingOperation) {
        DriveFirmwareStatus dfs = new DriveFirmwareStatus();
        FakeTestData fake = fakeData.get(device.getId());
        if ( fake != null) {
            List<DriveDownloadDriveStatus> driveStatuses = new ArrayList<>();
            for (DriveFirmwareUpdateEntry ue : fake.updateSet) {
                dfs.setOverallStatus(ReturnCode.ok);
                for (int i = 0; i < ue.getDriveRefList().size(); i++) {
                    String de = ue.getDriveRefList().get(i);
                    DriveDownloadDriveStatus ds = new DriveDownloadDriveStatus();
                    ds.setDriveRef(de);
                    if (i == fake.counter) {
                        float percent = (float) ((float)  i / ue.getDriveRefList().size() * 100.0);
                        ds.setPercentComplete((int) percent);
                        ds.setStatus(DriveDownloadStatus.inProgress);
                    } else if (i < fake.counter) {
                        ds.setPercentComplete(100);
                        ds.setStatus(DriveDownloadStatus.okay);
                    } else {
                        ds.setPercentComplete(0);
                        ds.setStatus(DriveDownloadStatus.pending);
                    }
                    driveStatuses.add(ds);
                }
            }
            dfs.setDriveStatus(driveStatuses.toArray(new DriveDownloadDriveStatus[driveStatuses.size()]));
            if ( ongoingOperation )
                fake.counter++;
        }
        return dfs;
    }

    /**
     * Polls progress after a successful trigger and writes the overall and per-drive outcome to
     * the drive upgrade log. It is an inner class, so it reads the outer device's graph and
     * connection pool.
     */
    class UpdateLoggingMonitor implements Runnable{
        DriveFirmwareStatus firmwareStatus;
        /**
         * The drive snapshot taken before the update supplies physical locations, while a fresh
         * graph read afterwards supplies the new firmware version.
         */
        DriveEx[] beforeDrives;
        LoggerWithContext driveLogger;
        static final int MAX_WAIT_TIME=(1000 * 60 * 60) * 8; //8 hours
        static final int SLEEP_TIME=(1000 * 5); // 5 sec
        /**
         * Eight hours of five-second sleeps gives 28,800,000 / 5,000 = 5760 polls at most.
         */
        static final int MAX_WAIT_COUNT = (MAX_WAIT_TIME/SLEEP_TIME);
        public UpdateLoggingMonitor(DriveFirmwareDownload dfd, DriveEx[] beforeDrives){
            this.beforeDrives=beforeDrives;
        }
        @Override
        public void run() {
            driveLogger=NetworkLoggerFactory.getInstance().getLogger(LoggerType.driveUpgradeLogger);
            driveLogger.setDeviceID(device.getId());
            // One client is held for the whole polling loop and closed by try-with-resources when
            // monitoring ends.
            try(FTClient ftClient = device.getConPool().getFTClient()) {
                for (int sleepCount = 0 ; sleepCount < MAX_WAIT_COUNT; sleepCount++) {
                    firmwareStatus = (DriveFirmwareStatus) ftClient.call(SYMBOL_GET_DRIVE_FIRMWARE_PROGRESS, null);
                    ReturnCode status = firmwareStatus.getOverallStatus();
                    // Any status other than downloadInProgress ends polling. Results are also
                    // logged when the poll limit is reached while the last status is still in
                    // progress.
                    if (!status.equals(ReturnCode.downloadInProgress))
                        break;
                    Thread.sleep(SLEEP_TIME);
                }
                logResults();
            }catch (Exception e){
                // An exception while polling or logging is only logged, so the remaining results
                // and the completion timestamp are skipped.
                LOG.warn("Montioring DriveFirmware Update failed progress call with exception "+e.getMessage());
            }


        }

        /**
         * Logs the overall status, then one line per drive in the final progress status, then a
         * completion timestamp on the separate timestamp logger.
         */
        private void logResults() {
            String msg = "Overall status of " + firmwareStatus.getOverallStatus();
            driveLogger.log(Level.ALL, DriveFirmwareUpgradeMessageType.DFW_UPGRADE_RESULT.name(), msg);

            // The graph is read again after the update, so the logged firmware version is what
            // each drive now reports.
            DriveEx[] afterDrives = (DriveEx[]) device.getGraph().getDrive();
            Tray[] trays=device.getGraph().getTray();

            Tray tray = null;
            for ( DriveDownloadDriveStatus driveStatus : firmwareStatus.getDriveStatus() ){
                String driveId = driveStatus.getDriveRef();

                DriveEx before = findDrive(driveId, beforeDrives);
                DriveEx after = findDrive(driveId, afterDrives);
                if ( before != null && after != null){

                    String trayRef=before.getPhysicalLocation().getTrayRef();
                    // The tray lookup is cached between iterations and repeated only when a
                    // drive's tray ref differs from the cached tray; consecutive drives in one
                    // tray share a lookup.
                    if ( tray == null || !tray.getTrayRef().equals(trayRef))
                        tray = findTray(trayRef, trays);
                    // An unknown tray yields an empty tray id in the message rather than a
                    // failure.
                    String trayId=(tray!=null)?tray.getTrayId()+"":"";


                    msg = "  Tray/Slot: " + trayId + "/" + before.getPhysicalLocation().getLabel() + "  Update Status:  '" +
                            driveStatus.getStatus() + "'  FW Ver: " + after.getFirmwareVersion();
                }else{
                    // Drives missing from either snapshot are logged by reference only.
                    msg = "Drive refId=" + driveId;
                }
                driveLogger.log(Level.ALL, DriveFirmwareUpgradeMessageType.DFW_UPGRADE_RESULT.name(), msg);
            }
                LoggerWithContext driveTimeStampLogger=NetworkLoggerFactory.getInstance().getLogger(LoggerType.driveUpgradeTimestamp);
                driveTimeStampLogger.setDeviceID(device.getId());
                driveTimeStampLogger.log(Level.ALL,"Drive Firmware Upgrades Complete ", System.currentTimeMillis());

        }
        /**
         * Linear search returning the first drive with the given id, or null when none matches.
         */
        private DriveEx findDrive(String id, DriveEx[] drives){
            DriveEx drive=null;
            for ( DriveEx d : drives ) {
                if (id.equals(d.getId())) {
                    drive = d;
                    break;
                }
            }
            return drive;
        }

        /**
         * Linear search by tray ref, returning null when no tray matches.
         */
        private Tray findTray(String ref, Tray[] trays){
            Tray tray=null;
            for ( Tray t : trays ) {
                if (ref.equals(t.getTrayRef())) {
                    tray=t;
                    break;
                }
            }
            return tray;
        }
    }

    /**
     * Canonical paths resolve "." and ".." before comparing; when dir is null, the current working
     * directory is used as the base.
     */
    private static boolean isInsideDir(File dir, File f) throws IOException {
        String base = (dir != null ? dir : new File("")).getCanonicalPath();
        // The trailing separator keeps sibling prefixes out: base "/scratch" becomes "/scratch/",
        // so "/scratch2/fw.dlp" does not match.
        if ( !base.endsWith(File.separator) )
            base = base + File.separator;
        return f.getCanonicalPath().startsWith(base);
    }

    /**
     * Returns a client bound to the next controller in the rotation, passing true as the second
     * argument, or the pool's default client when the device has no controllers. Each call
     * advances the rotation, so a caller opening two clients on a two-controller array gets one
     * per controller.
     */
    public FTClient getLockedClient(){
        FTClient client;
        if ( controllers.hasNext() )
            client=device.getConPool().getFTClient(controllers.next().getControllerRef(),true);
        else
            client=device.getConPool().getFTClient();

        return client;
    }
}
