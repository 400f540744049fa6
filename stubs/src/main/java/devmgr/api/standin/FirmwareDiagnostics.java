// Stand-in storage array (a simulated device, not the vendor's code): the handlers of its event log (MEL), controller and drive firmware, failure, shell, core dump, database check and HTTP tunnel procedures; StandInArray registers them.
package devmgr.api.standin;

import static devmgr.api.standin.StandInArray.*;

import devmgr.api.model.DriveEx;
import devmgr.api.model.VolumeGroupEx;
import devmgr.api.runtime.ApiDefinition;
import devmgr.api.symbol.*;
import devmgr.api.symbolutils.ByteUtils;
import java.io.ByteArrayOutputStream;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * Controller firmware and NVSRAM arrive in chunks of one stream (the NVSRAM image names its version
 * on its first line); at the stream's end they are staged or activated, and activation reboots the
 * controllers (a new boot time). Drive firmware packages are taken per download set and installed
 * on the set's drives when their model matches the package header: in the background, one drive
 * after the other, a tenth of each a second, until done or stopped. The shell renders the state a
 * command asks for; the database check, the shell and the HTTP tunnel only read. The HTTP tunnel
 * carries a call to the array's own web server (https, port 8443 of the controller's address).
 */
final class FirmwareDiagnostics {
    static final int WEB_SERVER_PORT = 8443;
    static final String DRIVE_PACKAGE_SIGNATURE = "Drive_Download_File_Header";
    private static final int PERCENT_A_SECOND = 10;

    private final StandInArray a;
    private final ByteArrayOutputStream nvsramImage = new ByteArrayOutputStream();
    private int nextOffset;
    private int firstFileSize;
    private DriveFirmwareDownload driveDownload;
    private ByteArrayOutputStream[] driveImages;
    private DriveFirmwareStatus driveStatus = driveStatus(ReturnCode.ok, new ArrayList<>());
    /** The revision each drive of the update under way is still to get, by drive ref. */
    private final Map<String, String> driveUpdates = new HashMap<>();
    private final Set<String> databaseChecks = new HashSet<>();
    private final Map<Long, Tunnel> tunnels = new HashMap<>();
    private HttpClient webClient;

    /** An HTTP call carried through the tunnel: the request as it arrives, then the web server's reply. */
    private static final class Tunnel {
        SymbolTunnelRequest request;
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        HttpResponse<byte[]> reply;
        int sent;
    }

    FirmwareDiagnostics(StandInArray array) {
        this.a = array;
    }

    void register() {
        // the identification lights leave nothing the array reports
        a.noState("startSAIdentification", "startDriveIdentification", "startTrayIdentification",
                "startChannelIdentification", "stopIdentification");
        a.graph.getSa().setCapabilities(append(a.graph.getSa().getCapabilities(), Capability.stagedDownload));
        codeVersions();
        MelEntry boot = new MelEntry();
        boot.setSequenceNumber(a.nextMelSequence++);
        boot.setTimeStamp(a.graph.getSa().getSaData().getBootTime());
        boot.setPriority(EventPriority.priorityInformational);
        a.events.add(boot);

        a.on("getMelExtent", (arg, s) -> {
            MelExtent extent = new MelExtent();
            extent.setStartingSeqNum(a.events.isEmpty() ? a.nextMelSequence : a.events.get(0).getSequenceNumber());
            extent.setEndingSeqNum(a.nextMelSequence);
            return extent;
        });
        a.on("getMelEntries", (arg, s) -> {
            MelExtent wanted = (MelExtent) arg;
            List<MelEntry> found = new ArrayList<>();
            for (MelEntry e : a.events) {
                if (wanted == null || (e.getSequenceNumber() >= wanted.getStartingSeqNum()
                        && e.getSequenceNumber() <= wanted.getEndingSeqNum())) {
                    found.add(e);
                }
            }
            MelEntryList list = new MelEntryList();
            list.setEvents(found.toArray(new MelEntry[0]));
            return list;
        });
        a.on("resetMel", (arg, s) -> {
            a.events.clear();
            return ReturnCode.ok;
        });
        a.on("enableASUP", (arg, s) -> {
            a.graph.getSa().setAsupEnabled(true);
            return ReturnCode.ok;
        });
        a.on("disableASUP", (arg, s) -> {
            a.graph.getSa().setAsupEnabled(false);
            return ReturnCode.ok;
        });

        for (String name : new String[] {"loadControllerFirmware", "loadControllerFirmwareNoPassword", "loadControllerFirmwareOnLockdown"}) {
            a.on(name, (arg, s) -> load((FirmwareUpdateDescriptor) arg, false));
        }
        for (String name : new String[] {"loadControllerNVSRAM", "loadControllerNVSRAMNoPassword"}) {
            a.on(name, (arg, s) -> load((FirmwareUpdateDescriptor) arg, true));
        }
        a.on("activateStagedControllerFirmware", (arg, s) -> {
            StagedFirmware staged = a.graph.getSa().getStagedFirmware();
            if (!staged.isStagedFwValid()) {
                throw new Refused(ReturnCode.invalidRequest);
            }
            activate(staged.getFwVersion(), staged.getNvsramVersion());
            a.graph.getSa().setStagedFirmware(fill(new StagedFirmware()));
            return ReturnCode.ok;
        });
        a.on("invalidateStagedControllerFirmware", (arg, s) -> {
            a.graph.getSa().setStagedFirmware(fill(new StagedFirmware()));
            return ReturnCode.ok;
        });

        a.on("getDriveFirmwareDownloadProgress", (arg, s) -> driveStatus);
        a.on("startDriveFirmwareDownload", (arg, s) -> {
            DriveFirmwareDownload download = (DriveFirmwareDownload) arg;
            if (driveDownload != null) {
                throw new Refused(ReturnCode.downloadInProgress);
            }
            List<DriveDownloadDriveStatus> drives = new ArrayList<>();
            Set<String> seen = new HashSet<>();
            for (DriveDownloadSet set : download.getDownloadSet()) {
                if (set.getFileSize() <= 0 || set.getDriveList().length == 0) {
                    throw new Refused(ReturnCode.illegalParam);
                }
                for (String ref : set.getDriveList()) {
                    a.find(ref, DriveEx.class);
                    if (!seen.add(ref)) {
                        throw new Refused(ReturnCode.illegalParam);
                    }
                    DriveDownloadDriveStatus status = new DriveDownloadDriveStatus();
                    status.setDriveRef(ref);
                    status.setStatus(DriveDownloadStatus.pending);
                    drives.add(status);
                }
            }
            if (drives.isEmpty()) {
                throw new Refused(ReturnCode.illegalParam);
            }
            driveDownload = download;
            driveImages = new ByteArrayOutputStream[download.getDownloadSet().length];
            driveStatus = driveStatus(ReturnCode.downloadInProgress, drives);
            return driveStatus;
        });
        a.on("sendDriveFirmware", (arg, s) -> {
            DriveFirmwareChunkDescriptor chunk = (DriveFirmwareChunkDescriptor) arg;
            if (driveDownload == null) {
                throw new Refused(ReturnCode.invalidRequest);
            }
            int set = chunk.getSetId();
            byte[] data = bytes(chunk.getFirmwareChunkImage());
            if (set < 0 || set >= driveImages.length) {
                throw new Refused(ReturnCode.illegalParam);
            }
            if (driveImages[set] == null) {
                driveImages[set] = new ByteArrayOutputStream();
            }
            if (chunk.getOffset() != driveImages[set].size()
                    || driveImages[set].size() + data.length > driveDownload.getDownloadSet()[set].getFileSize()) {
                throw new Refused(ReturnCode.illegalParam);
            }
            driveImages[set].write(data, 0, data.length);
            return ReturnCode.ok;
        });
        a.on("updateDriveFirmware", (arg, s) -> {
            if (driveDownload == null || !driveUpdates.isEmpty()) {
                throw new Refused(ReturnCode.invalidRequest);
            }
            DriveDownloadSet[] sets = driveDownload.getDownloadSet();
            String[] revisions = new String[sets.length];
            for (int i = 0; i < sets.length; i++) {
                try {
                    revisions[i] = packageRevision(driveImages[i], sets[i]);
                } catch (Refused e) {
                    driveDownload = null;
                    driveStatus.setOverallStatus(ReturnCode.error);
                    throw e;
                }
            }
            for (int i = 0; i < sets.length; i++) {
                for (String ref : sets[i].getDriveList()) {
                    driveUpdates.put(ref, revisions[i]);
                }
            }
            return ReturnCode.ok;
        });
        // Drives already updated keep their new firmware; the others keep the old one and stay pending.
        a.on("stopDriveFirmwareDownload", (arg, s) -> {
            if (driveDownload == null) {
                throw new Refused(ReturnCode.invalidRequest);
            }
            driveDownload = null;
            driveUpdates.clear();
            for (DriveDownloadDriveStatus status : driveStatus.getDriveStatus()) {
                if (status.getStatus() != DriveDownloadStatus.okay) {
                    status.setStatus(DriveDownloadStatus.pending);
                    status.setPercentComplete(0);
                }
            }
            driveStatus.setOverallStatus(ReturnCode.ok);
            return ReturnCode.ok;
        });
        a.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (a) {
                    updateDrives();
                }
            }
        }, 1000, 1000);

        a.on("setDriveToFailed", (arg, s) -> setDriveStatus((String) arg, DriveStatus.failed));
        a.on("setDriveToOptimal", (arg, s) -> setDriveStatus((String) arg, DriveStatus.optimal));
        a.on("getRecoveryFailureList", (arg, s) -> {
            List<FailureTypeEntry> failures = new ArrayList<>();
            Set<String> pools = new HashSet<>();
            for (DriveEx drive : a.graph.getDrive()) {
                if (drive.getStatus() == DriveStatus.failed) {
                    FailureTypeEntry entry = new FailureTypeEntry();
                    entry.setRecFailureType(RecoveryFailureType.driveFail);
                    entry.setDriveFail(drive.getDriveRef());
                    failures.add(fill(entry));
                    Object group = a.find(drive.getCurrentVolumeGroupRef());
                    if (group instanceof VolumeGroupEx && ((VolumeGroupEx) group).getRaidLevel() == RAIDLevel.raidDiskPool
                            && pools.add(drive.getCurrentVolumeGroupRef())) {
                        entry = new FailureTypeEntry();
                        entry.setRecFailureType(RecoveryFailureType.diskPoolDriveFailure);
                        entry.setDiskPoolDriveFailure(drive.getCurrentVolumeGroupRef());
                        failures.add(fill(entry));
                    }
                }
            }
            FailureTypeList list = new FailureTypeList();
            list.setFailureList(failures.toArray(new FailureTypeEntry[0]));
            return list;
        });

        a.on("stateCapture", (arg, s) -> {
            String[] command = ((String) arg).split(",");
            if (!command[0].equals("spmVerifyDatabase")) {
                throw new Refused(ReturnCode.invalidRequest);
            }
            ReturnCodeWithOpaqueData result = new ReturnCodeWithOpaqueData();
            result.setReturnCode(ReturnCode.ok);
            result.setData(ByteUtils.getHexString(spmVerifyDatabase().getBytes(StandardCharsets.UTF_8)));
            return result;
        });

        a.on("triggerDPLCoreDumpOnDemand", (arg, s) -> {
            DPLCoreDumpData dump = a.graph.getSa().getDplCoreDumpData();
            dump.setDplCoreDumpTag(dump.getDplCoreDumpTag() + 1);
            dump.setDplCoreDumpNeedsRetrieved(true);
            DPLCoreDumpOnDemandReturn r = new DPLCoreDumpOnDemandReturn();
            r.setReturnCode(ReturnCode.ok);
            r.setDplCoreDumpTag(dump.getDplCoreDumpTag());
            return r;
        });
        a.on("getDPLCoreDumpInformation", (arg, s) -> {
            DPLCoreDumpData dump = a.graph.getSa().getDplCoreDumpData();
            if (dump.getDplCoreDumpTag() == 0 || dump.getDplCoreDumpTag() != (Integer) arg) {
                throw new Refused(ReturnCode.illegalParam);
            }
            DPLCoreDumpInfoReturn r = new DPLCoreDumpInfoReturn();
            r.setReturnCode(ReturnCode.ok);
            r.setDplCoreDumpData(dump);
            return r;
        });
        a.on("clearDPLCoreDumpNeedsRetrieved", (arg, s) -> {
            DPLCoreDumpData dump = a.graph.getSa().getDplCoreDumpData();
            if (!dump.isDplCoreDumpNeedsRetrieved()) {
                throw new Refused(ReturnCode.invalidRequest);
            }
            dump.setDplCoreDumpNeedsRetrieved(false);
            return ReturnCode.ok;
        });

        a.on("startRawDataRetrieve", (arg, s) -> {
            RawDataRetrieveStartDesc d = (RawDataRetrieveStartDesc) arg;
            a.find(d.getControllerRef(), Controller.class);
            if (d.getDetails().getRawDataTransferType() != RawDataTransferType.dbmCheck) {
                throw new Refused(ReturnCode.illegalParam);
            }
            databaseChecks.add(d.getControllerRef());
            RawDataRetrieveStartResult r = new RawDataRetrieveStartResult();
            r.setReturnCode(ReturnCode.ok);
            return r;
        });
        a.on("continueRawDataRetrieve", (arg, s) -> {
            RawDataRetrieveContinueDesc d = (RawDataRetrieveContinueDesc) arg;
            if (!databaseChecks.remove(d.getControllerRef())) {
                throw new Refused(ReturnCode.invalidRequest);
            }
            RawDataDbmCheck check = new RawDataDbmCheck();
            boolean dacstoreDrives = Arrays.stream(a.graph.getDrive()).anyMatch(drive -> !NULL_REF.equals(drive.getCurrentVolumeGroupRef()));
            check.setValidationStatus(dacstoreDrives ? DbmValidationStatus.ok : DbmValidationStatus.noDrives);
            RawDataRetrieveDetails details = new RawDataRetrieveDetails();
            details.setType(RawDataTransferType.dbmCheck);
            details.setDbmCheck(check);
            RawDataRetrieveInfo info = new RawDataRetrieveInfo();
            info.setDetails(details);
            RawDataRetrieveResult r = new RawDataRetrieveResult();
            r.setReturnCode(ReturnCode.ok);
            r.setInfo(info);
            return r;
        });
        a.on("tunnelHttpCall", (arg, s) -> tunnel((SymbolTunnelRequest) arg, s));
    }

    // ---------------------------------------------------------------- controller firmware

    /** One chunk of the firmware stream (controller firmware, then NVSRAM) or of an NVSRAM-only stream. */
    private ReturnCode load(FirmwareUpdateDescriptor d, boolean nvsramOnly) throws Refused {
        byte[] chunk = bytes(d.getFirmwareChunkImage());
        if (d.getOffset() == 0) {
            nextOffset = 0;
            firstFileSize = d.getTotalSize();
            nvsramImage.reset();
        }
        if (d.getOffset() != nextOffset || chunk.length == 0 || d.getOffset() + chunk.length > d.getSizeOfStream()
                || (!nvsramOnly && !d.getFirmwareVersion().matches("\\d{8}"))) {
            throw new Refused(ReturnCode.illegalParam);
        }
        if (nvsramOnly || (d.getNumberOfFiles() > 1 && d.getOffset() >= firstFileSize)) {
            nvsramImage.write(chunk, 0, chunk.length);
        }
        nextOffset += chunk.length;
        if (nextOffset < d.getSizeOfStream()) {
            return ReturnCode.ok;
        }
        nextOffset = 0;
        String firmware = nvsramOnly ? null : d.getFirmwareVersion().replaceAll("(\\d\\d)(?!$)", "$1.");
        String nvsram = null;
        if (nvsramImage.size() > 0) {
            nvsram = nvsramImage.toString(StandardCharsets.ISO_8859_1).split("[\\n\\r\\x00]", 2)[0].trim();
            if (nvsram.isEmpty()) {
                throw new Refused(ReturnCode.illegalParam);
            }
        }
        if (!d.isStagedDownload()) {
            activate(firmware, nvsram);
            return ReturnCode.ok;
        }
        SAData current = a.graph.getSa().getSaData();
        StagedFirmware staged = a.graph.getSa().getStagedFirmware();
        staged.setStagedFwValid(true);
        staged.setTimeStamp(a.now());
        staged.setFwVersion(firmware != null ? firmware : current.getFwVersion());
        staged.setAppVersion(staged.getFwVersion());
        staged.setBootVersion(staged.getFwVersion());
        staged.setNvsramVersion(nvsram != null ? nvsram : current.getNvsramVersion());
        staged.setCodeVersions(versions(staged.getFwVersion(), staged.getNvsramVersion()));
        return ReturnCode.ok;
    }

    private static byte[] bytes(String hex) throws Refused {
        try {
            return ByteUtils.hexStringToByteArray(hex);
        } catch (IllegalArgumentException e) {
            throw new Refused(ReturnCode.illegalParam);
        }
    }

    /** Installs the versions given (null: keeps the running one) and reboots both controllers. */
    private void activate(String firmware, String nvsram) {
        SAData sa = a.graph.getSa().getSaData();
        if (firmware != null) {
            sa.setFwVersion(firmware);
            sa.setAppVersion(firmware);
            sa.setBootVersion(firmware);
        }
        if (nvsram != null) {
            sa.setNvsramVersion(nvsram);
        }
        sa.setBootTime(Math.max(a.now(), sa.getBootTime() + 1));
        for (Controller c : a.graph.getController()) {
            c.setStatus(ControllerStatus.optimal);
            c.setActive(true);
        }
        codeVersions();
    }

    private void codeVersions() {
        SAData sa = a.graph.getSa().getSaData();
        sa.getExtendedSAData().setCodeVersions(versions(sa.getFwVersion(), sa.getNvsramVersion()));
    }

    /** The code modules of a controller firmware and NVSRAM: the RAID and management code share the firmware's version. */
    private static VersionDescriptor[] versions(String firmware, String nvsram) {
        return new VersionDescriptor[] {
            new VersionDescriptor().setCodeModule(CodeModule.raid).setVersionString(firmware),
            new VersionDescriptor().setCodeModule(CodeModule.management).setVersionString(firmware),
            new VersionDescriptor().setCodeModule(CodeModule.nvsram).setVersionString(nvsram)};
    }

    // ---------------------------------------------------------------- drive firmware

    private static DriveFirmwareStatus driveStatus(ReturnCode overall, List<DriveDownloadDriveStatus> drives) {
        DriveFirmwareStatus status = new DriveFirmwareStatus();
        status.setOverallStatus(overall);
        status.setDriveStatus(drives.toArray(new DriveDownloadDriveStatus[0]));
        return status;
    }

    /** Once a second: the first drive not yet updated advances; done, it runs its new revision. */
    private void updateDrives() {
        for (DriveDownloadDriveStatus status : driveStatus.getDriveStatus()) {
            if (driveUpdates.containsKey(status.getDriveRef())) {
                status.setStatus(DriveDownloadStatus.inProgress);
                status.setPercentComplete(Math.min(100, status.getPercentComplete() + PERCENT_A_SECOND));
                if (status.getPercentComplete() == 100) {
                    String revision = driveUpdates.remove(status.getDriveRef());
                    DriveEx drive = (DriveEx) a.find(status.getDriveRef());
                    drive.setFirmwareVersion(revision);
                    drive.setSoftwareVersion(revision);
                    status.setStatus(DriveDownloadStatus.okay);
                    if (driveUpdates.isEmpty()) {
                        driveStatus.setOverallStatus(ReturnCode.ok);
                        driveDownload = null;
                    }
                    a.changed(API.getProcByName("updateDriveFirmware"));
                }
                return;
            }
        }
    }

    /**
     * The firmware revision of a complete drive package whose header (signature, vendor, model and
     * revision at fixed places) names the model of every drive of its set.
     */
    private String packageRevision(ByteArrayOutputStream image, DriveDownloadSet set) throws Refused {
        byte[] data = image == null ? new byte[0] : image.toByteArray();
        if (data.length != set.getFileSize() || data.length < 112
                || !text(data, 0, 32).equals(DRIVE_PACKAGE_SIGNATURE) || text(data, 104, 8).isEmpty()) {
            throw new Refused(ReturnCode.illegalParam);
        }
        for (String ref : set.getDriveList()) {
            if (!a.find(ref, DriveEx.class).getProductID().equals(text(data, 64, 40))) {
                throw new Refused(ReturnCode.illegalParam);
            }
        }
        return text(data, 104, 8);
    }

    private static String text(byte[] data, int offset, int length) {
        return new String(data, offset, length, StandardCharsets.ISO_8859_1).replace('\0', ' ').trim();
    }

    // ---------------------------------------------------------------- failures and diagnostics

    private ReturnCode setDriveStatus(String ref, DriveStatus status) throws Refused {
        DriveEx drive = a.find(ref, DriveEx.class);
        if (drive.getStatus() == status) {
            throw new Refused(ReturnCode.invalidRequest);
        }
        drive.setStatus(status);
        drive.setAvailable(status == DriveStatus.optimal && NULL_REF.equals(drive.getCurrentVolumeGroupRef()));
        return ReturnCode.ok;
    }

    /**
     * The storage partitions database (hosts, ports, host groups, mappings) checked against the
     * objects it names; a mapping to the null reference is one to the default group.
     */
    private String spmVerifyDatabase() {
        StoragePoolBundle pools = a.graph.getStoragePoolBundle();
        StringBuilder text = new StringBuilder();
        text.append(String.format("Hosts: %d  Host ports: %d  Host groups: %d  LUN mappings: %d%n", pools.getHost().length,
                pools.getHostPort().length, pools.getCluster().length, pools.getLunMapping().length));
        boolean mismatched = false;
        for (LUNMapping m : pools.getLunMapping()) {
            Object volume = a.find(m.getVolumeRef());
            Object target = a.find(m.getMapRef());
            boolean defaultGroup = NULL_REF.equals(m.getMapRef());
            mismatched |= volume == null || target == null && !defaultGroup;
            text.append(String.format("LUN %d: %s -> %s%n", m.getLun(), volume == null ? m.getVolumeRef() : read(volume, "label"),
                    defaultGroup ? "Default Group" : target == null ? m.getMapRef() : read(target, "label")));
        }
        for (HostPort p : pools.getHostPort()) {
            mismatched |= a.find(p.getHostRef()) == null;
        }
        if (mismatched) {
            text.append("Objects mismatched between DB and Memory\n");
        }
        return text.append("SPM Database Verification: ").append(mismatched ? "FAILED" : "PASSED").append('\n').toString();
    }

    // ---------------------------------------------------------------- HTTP tunnel

    /**
     * One step of a tunnelled HTTP call: request body chunks are gathered until the last one (or
     * the first, for a request without a body); then the call goes to the web server, and each
     * step returns the next chunk of its reply, at most the tunnelling buffer size.
     */
    private SymbolTunnelReply tunnel(SymbolTunnelRequest r, Session s) throws Refused, InterruptedException {
        ApiDefinition.ProcTableEntry defaults = API.getProcByName("getSystemAttributeDefaults");
        int max = ((SystemAttributeDefaultsReturned) a.handlers.getOrDefault(defaults.procName, a.generic(defaults)).handle(null, s))
                .getDefaults().getTunnelingDefaultAttributes().getMaxAPIBufferBytes();
        Tunnel t = r.getSequenceNumber() == 1 ? new Tunnel() : tunnels.get(r.getContextId());
        if (t == null || max <= 0 || r.getUrl() == null || !r.getUrl().startsWith("/") || r.getMethod() == null) {
            throw new Refused(ReturnCode.illegalParam);
        }
        tunnels.put(r.getContextId(), t);
        SymbolTunnelReply reply = fill(new SymbolTunnelReply());
        reply.setRetCode(ReturnCode.ok);
        if (t.reply == null) {
            t.request = r;
            byte[] body = r.getBodyData() == null ? new byte[0] : r.getBodyData();
            t.body.write(body, 0, body.length);
            if (!r.isLastCall() && body.length > 0) {
                return reply;
            }
            t.reply = call(t, s);
        }
        byte[] all = t.reply.body();
        int end = Math.min(all.length, t.sent + max);
        reply.setHttpStatusCode(t.reply.statusCode());
        reply.setBodyData(Arrays.copyOfRange(all, t.sent, end));
        List<TunnelKeyValue> headers = new ArrayList<>();
        t.reply.headers().map().forEach((key, values) -> {
            TunnelKeyValue header = new TunnelKeyValue();
            header.setKey(key);
            header.setValue(String.join(",", values));
            headers.add(header);
        });
        reply.setHttpHeaderList(headers.toArray(new TunnelKeyValue[0]));
        t.sent = end;
        reply.setLastResponse(end == all.length);
        if (reply.isLastResponse()) {
            tunnels.remove(r.getContextId());
        }
        return reply;
    }

    /**
     * The call to the web server of the controller the session is bound to, with the request's
     * headers. The array is released while the call runs, since the web server may call the array.
     */
    private HttpResponse<byte[]> call(Tunnel t, Session s) throws Refused, InterruptedException {
        Controller controller = s.controllerRef != null ? a.find(s.controllerRef, Controller.class) : a.graph.getController()[0];
        String address = controller.getNetInterfaces()[0].getEthernet().getIpv4Address();
        SymbolTunnelRequest r = t.request;
        HttpRequest.Builder request;
        try {
            request = HttpRequest.newBuilder(URI.create("https://" + address + ":" + WEB_SERVER_PORT + r.getUrl()))
                    .timeout(Duration.ofSeconds(60))
                    .method(r.getMethod(), t.body.size() == 0 ? HttpRequest.BodyPublishers.noBody()
                            : HttpRequest.BodyPublishers.ofByteArray(t.body.toByteArray()));
            for (TunnelKeyValue header : r.getHttpHeaderList()) {
                if (!header.getKey().toLowerCase().matches("host|content-length|connection|expect|upgrade")) {
                    request.header(header.getKey(), header.getValue());
                }
            }
        } catch (IllegalArgumentException e) {
            tunnels.remove(r.getContextId());
            throw new Refused(ReturnCode.illegalParam);
        }
        CompletableFuture<HttpResponse<byte[]>> reply = webClient().sendAsync(request.build(), HttpResponse.BodyHandlers.ofByteArray());
        while (!reply.isDone()) {
            a.wait(20);
        }
        try {
            return reply.get();
        } catch (ExecutionException e) {
            tunnels.remove(r.getContextId());
            throw new Refused(ReturnCode.error);
        }
    }

    /** A client for the array's own web server, which it reaches on its own address and trusts as itself. */
    private HttpClient webClient() throws Refused {
        if (webClient == null) {
            try {
                SSLContext tls = SSLContext.getInstance("TLS");
                tls.init(null, new TrustManager[] {new X509ExtendedTrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) {
                    }

                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                }}, null);
                webClient = HttpClient.newBuilder().sslContext(tls).connectTimeout(Duration.ofSeconds(10)).build();
            } catch (java.security.GeneralSecurityException e) {
                throw new Refused(ReturnCode.internalError);
            }
        }
        return webClient;
    }
}
