/*
 * Matches uploaded drive firmware packages against the drives of one storage system and reports,
 * per package, which drives can take it and whether each can be updated online, along with
 * controller health flags. The constructor resolves the device for the request. The GET handler
 * reads the firmware files from the drive firmware scratch directory, summarises controller status
 * from the device's object graph, then calls identifyCompatibleDrivesForFirmware once per package.
 * That method filters drives with driveSupportsOfflineUpdate and derives a vendor string, with a
 * special case for product IDs carrying the SUN marker. It then compares vendor, model and
 * firmware revision and asks driveSupportsOnlineUpdate for the online flag.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.DriveFirmwarePackageWrapper;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.DriveFirmwareCompatabilityEntry;
import com.ni.eseries.aa.restapi.beans.DriveFirmwareCompatibilityResponse;
import com.ni.eseries.aa.restapi.beans.DriveFirmwareCompatiblitySet;

import devmgr.api.model.DriveEx;
import devmgr.api.model.VolumeGroupEx;
import devmgr.api.symbol.Controller;
import devmgr.api.symbol.ControllerStatus;
import devmgr.api.symbol.DriveStatus;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.RAIDLevel;
import devmgr.api.symbol.VolumeGroupState;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@V2 @V3
@Api("Drive-Firmware")
@Path("storage-systems/{system-id}/firmware/drives")
public class DriveFirmwareCompatibilityImpl extends ArrayDataHandlers {
  private static final Logger LOG = LoggerFactory.getLogger(DriveFirmwareCompatibilityImpl.class);

  /**
   * A volume group reference equal to this value is treated by driveSupportsOnlineUpdate as
   * belonging to no group, so the drive is reported online-capable without a pool lookup.
   */
  public final static String defaultGroupId = "0000000000000000000000000000000000000000";

  private StorageDevice device;

  /**
   * The device is looked up here from the id or WWN, so a failed lookup aborts the request before
   * the GET handler runs.
   */
  public DriveFirmwareCompatibilityImpl(@Context HttpServletRequest request,
      @ApiParam(name = "system-id", value = "The id of the storage-system", required = true)
      @PathParam("system-id")  final String arrayIdOrWwn) {
    this.request = request;
    this.device = getDeviceOrThrowException(arrayIdOrWwn, false);
  }

  @GET
  @ApiOperation(
      value = "Performs a mini health check and fetchs firmware to drive associations",
      notes = "This is used to determine which drives are compatible with with firmware "
      + "files that have been previously uploaded. The information returned about the drives "
      + "also indicates if it can be updated online. This action also performs a mini health "
      + "check to help determine if there are any storage system conditions "
      + "that would prevent a firmware update to proceed.",
      nickname = "get-DriveFirmwareCompatabilityCheck",
      response = DriveFirmwareCompatibilityResponse.class,
      extensions = {
        @Extension(
            properties = {
                @ExtensionProperty(name = "x-mode", value = "both")
            })
      }
  )
  @ApiResponses({
      @ApiResponse(code = 404, message = "StorageDevice not found"),
      @ApiResponse(code = 424, message = "StorageDevice offline")
  })
  public DriveFirmwareCompatibilityResponse getDriveFirmwareCompatability()  throws Throwable {
    // The list is set up front so the response carries an empty list, not null, when there are no
    // packages.
    DriveFirmwareCompatibilityResponse response = new DriveFirmwareCompatibilityResponse();
    response.setCompatibilities(new ArrayList<>());

    File[] files = DriveFirmwareFileImpl.getFileList();
    List<DriveFirmwarePackageWrapper> packages = new ArrayList<>();
    // getFileList may return null; packages that cannot be parsed are logged and skipped, so one
    // bad upload does not hide the others.
    if (files != null) {
      for (File f : files) {
        DriveFirmwarePackageWrapper p;
        try {
          p = new DriveFirmwarePackageWrapper(f);
        } catch (Exception ex) {
          LOG.info("Problem with file '{}'", f.getName(), ex);
          continue;
        }
        packages.add(p);
      }
    }

    ObjectBundle graph = device.getGraph();
    Controller[] controllers = graph.getController();
    // Simplex means exactly one controller in the graph. Flags are only ever set to true, so a
    // single matching controller is enough: removed marks both missing and offline, failed marks
    // offline only, and serviceMode sets its own flag.
    response.setSimplexMode(controllers.length == 1);
    for (Controller c : controllers) {
      if (c.getStatus().equals(ControllerStatus.removed)) {
        response.setControllerMissing(true);
      }
      if (c.getStatus().equals(ControllerStatus.removed)
              || c.getStatus().equals(ControllerStatus.failed)) {
        response.setControllerOffline(true);
      }
      if (c.getStatus().equals(ControllerStatus.serviceMode)) {
        response.setControllerServiceMode(true);
      }
    }

    // The cast requires the graph to hold a DriveEx array at run time. Every readable package gets
    // a set even when no drive matches, and an exception for an unrecognised package type aborts
    // the whole response.
    DriveEx[] drives = (DriveEx[]) graph.getDrive();
    for (DriveFirmwarePackageWrapper p : packages) {
      DriveFirmwareCompatiblitySet dfset = new DriveFirmwareCompatiblitySet();
      dfset.setFilename(p.getPackageName());
      dfset.setFirmwareVersion(p.getFirmwareRevision());
      dfset.setSupportedFirmwareVersions(p.getCompatibleFWRevisions());
      List<DriveFirmwareCompatabilityEntry> compatabilityEntries =
                                  identifyCompatibleDrivesForFirmware(p, drives,
                                                                      device);
      dfset.setCompatibleDrives(compatabilityEntries);
      response.getCompatibilities().add(dfset);
    }
    return response;
  }

  public static List<DriveFirmwareCompatabilityEntry> identifyCompatibleDrivesForFirmware(
                                                          DriveFirmwarePackageWrapper pkg,
                                                          DriveEx[] drives,
                                                          StorageDevice device)
                                                          throws SanModelException {
    // Drives failing the offline check are skipped before the package type is examined, so an
    // unrecognised package throws only if at least one drive is eligible; with no eligible drives
    // the result is an empty list.
    List<DriveFirmwareCompatabilityEntry> results = new ArrayList<>();
    for (DriveEx d : drives) {
      String driveVendorString = "";
      if (driveSupportsOfflineUpdate(d)) {
        if (isSunDrive(d)) {
          driveVendorString = getSunDriveVendorID(d).trim();
        } else {
          driveVendorString = d.getManufacturer().trim();
        }

        DriveFirmwareCompatabilityEntry dfe = null;
        // Drive packages match on drive vendor, model against product ID, and drive firmware
        // against the compatible firmware revisions. ATA translator packages use the interposer
        // vendor and model and the compatible product revision levels instead. All comparisons are
        // trimmed and ignore case.
        if (pkg.isDrivePackage()) {
          if ((pkg.getDriveVendor().trim().equalsIgnoreCase(driveVendorString))
              && (pkg.getDriveModel().trim().equalsIgnoreCase(d.getProductID().trim()))
              && (isContained(d.getFirmwareVersion().trim(),
                              pkg.getCompatibleFWRevisions()))) {
            dfe = new DriveFirmwareCompatabilityEntry();
            dfe.setDriveRef(d.getDriveRef());
            dfe.setOnlineUpgradeCapable(driveSupportsOnlineUpdate(d, device));
            results.add(dfe);
          }
        } else if (pkg.isATATranslatorPackage()) {
          if ((pkg.getInterposerVendor().trim().equalsIgnoreCase(driveVendorString))
              && (pkg.getInterposerModel().trim().equalsIgnoreCase(d.getProductID().trim()))
              && (isContained(d.getFirmwareVersion().trim(),
                              pkg.getCompatibleProductRevLevels()))) {
            dfe = new DriveFirmwareCompatabilityEntry();
            dfe.setDriveRef(d.getDriveRef());
            dfe.setOnlineUpgradeCapable(driveSupportsOnlineUpdate(d, device));
            results.add(dfe);
          }
        } else {
          SanModelException.mkAndThrowDevlibException(ExceptionTypes.driveFirmwareFileNotValid, null,
                                               pkg.getPackageName());
        }
      }
    }
    return results;
  }

  /**
   * A drive is eligible for any update only if its status is not bypassed, removed or unresponsive
   * and it reports neither invalid data nor offline.
   */
  public static boolean driveSupportsOfflineUpdate(DriveEx d) {
    DriveStatus status = d.getStatus();

    return status != DriveStatus.bypassed && status != DriveStatus.removed && status != DriveStatus.unresponsive
            && !d.isInvalidDriveData() && !d.isOffline();

  }

  /**
   * Online update also fails when the drive sits in a found pool whose state is incomplete, forced
   * or partial, or whose RAID level is raid0. A null reference, the default group id, or a pool
   * the volume service cannot find all count as online-capable.
   */
  private static boolean driveSupportsOnlineUpdate(DriveEx d, StorageDevice device)  {
    if (!driveSupportsOfflineUpdate(d)) {
      return false;
    }
    String volGroupRef = d.getCurrentVolumeGroupRef();
    if (volGroupRef != null && !volGroupRef.equals(defaultGroupId)) {
      VolumeGroupEx group = device.getVolumeService().getPool(volGroupRef);
      if (group != null) {
        if (group.getState() == VolumeGroupState.incomplete
            || group.getState() == VolumeGroupState.forced
            || group.getState() == VolumeGroupState.partial) {
          return false;
        }
        if (group.getRaidLevel() == RAIDLevel.raid0) {
          return false;
        }
        return true;
      }
      return true;
    }
    return true;
  }

  /**
   * True if any entry is a wildcard or equals string1 ignoring case; for example, version AB12
   * matches [ab12] and also [x, allcode], while an empty array gives false.
   */
  public static boolean isContained(String string1, String[] strings) {
    for (int i = 0; i < strings.length; i++) {
      if (isFirmwareWildcard(strings[i]) || string1.equalsIgnoreCase(strings[i])) {
        return true;
      }
    }

    return false;
  }

  /**
   * Both markers are compared ignoring case, so ALLCODE counts as well.
   */
  private static boolean isFirmwareWildcard(String string) {
    return string.equalsIgnoreCase("allcode")
        || string.equalsIgnoreCase("Compatible with all firmware levels");
  }

  /**
   * Called only after isSunDrive succeeds, which guarantees the product ID has at least 20
   * characters, so taking the first eight cannot go out of range.
   */
  private static String getSunDriveVendorID(DriveEx drive) {
    return drive.getProductID().substring(0, 8);
  }

  /**
   * Case-sensitive check that characters 17 to 19 of the product ID spell SUN; regionMatches
   * returns false rather than throwing when the ID is too short.
   */
  private static boolean isSunDrive(DriveEx drive) {
    String SUN_ID = "SUN";
    if (drive.getProductID()
          .regionMatches(false, 17, SUN_ID, 0, SUN_ID.length())) {
      return true;
    }

    return false;
  }
}
