/*
 * Finds which of the supplied firmware packages a storage device can accept, as a list of task
 * steps named in the order getDefaultMethods returns them. collectInfo records whether the
 * controller is locked down. getNvsramFiles keeps NVSRAM packages compatible with the device
 * graph. getAllCfwFiles keeps controller and bundle packages that are not downgrades, are released
 * builds when required, and fit the hardware; it also gathers their distinct DACstore limits.
 * performDacstoreVerifications checks each limit against the device, and getCfwFiles keeps the
 * packages that pass. getResult combines both compatible lists with the device id and WWN. The
 * steps share this instance's lists, map and cursor, so they must run in the listed order.
 */
package com.ni.eseries.aa.devicemgt.taskworkers;

import com.ni.eseries.aa.devicemgt.FirmwareManagementService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.internal.ControllerFirmwarePackage;
import com.ni.eseries.aa.devicemgt.internal.NvsramPackage;
import com.ni.eseries.aa.devicemgt.model.FirmwarePackage;
import com.ni.eseries.aa.devicemgt.model.FirmwarePackageType;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.devicemgt.task.LoopingCallback;
import com.ni.eseries.aa.devicemgt.task.TaskController;
import com.ni.eseries.aa.devicemgt.task.TaskMethod;
import com.ni.eseries.aa.devicemgt.task.TaskMethodType;
import com.ni.eseries.aa.restapi.beans.CFWPackageMetadata;
import com.ni.eseries.aa.restapi.beans.FirmwareCompatibilitySet;
import com.ni.eseries.aa.restapi.beans.NvsramPackageMetadata;
import com.ni.eseries.aa.restapi.beans.SizeUnit;

import devmgr.api.rpc.NIOClientCallback;
import devmgr.api.symbol.AbstractVolRefList;
import devmgr.api.symbol.ObjectBundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FirmwareCompatibilityMethods extends TaskController
{
   private static final Logger LOG = LoggerFactory.getLogger(FirmwareCompatibilityMethods.class);

   /**
    * collectInfo and getAllCfwFiles both come before performDacstoreVerifications, which needs the
    * lockdown flag, the limit list and the result map.
    */
   private static final List<String> defaultMethods = new ArrayList<String>()
   {
      {
         add("collectInfo");
         add("getNvsramFiles");
         add("getAllCfwFiles");
         add("performDacstoreVerifications");
         add("getCfwFiles");
      }
   };

   private final FirmwareManagementService firmwareManagementService;
   private final StorageDevice device;
   private final List<FirmwarePackage> firmwarePackages;
   private boolean isControllerLockedDown;

   private List<NvsramPackage> nvsramPackages = new ArrayList<>();
   private List<NvsramPackageMetadata> compatibleNvsramPackages = new ArrayList<>();
   private List<ControllerFirmwarePackage> cfwPackages = new ArrayList<>();
   private List<CFWPackageMetadata> compatibleCfwPackages = new ArrayList<>();
   /**
    * Cursor into dacstoreVerifications; it is only ever incremented.
    */
   private int index = 0;
   private List<Integer> dacstoreVerifications = new ArrayList<>();
   /**
    * Created by getAllCfwFiles. It maps each DACstore limit to whether the device passed that
    * limit.
    */
   private Map<Integer, Boolean> dacstoreVerificationResults;
   /**
    * Must be set before the getAllCfwFiles step runs to have any effect.
    */
   private boolean releaseBuildsOnly;

   public void setReleaseBuildsOnly(boolean releaseBuildsOnly)
   {
      this.releaseBuildsOnly = releaseBuildsOnly;
   }

   public FirmwareCompatibilityMethods(StorageDevice device, FirmwareManagementService service, List<FirmwarePackage> packages)
   {
      super(device.getThreadPool());
      this.device = device;
      firmwarePackages = packages;
      firmwareManagementService = service;
   }

   @TaskMethod(type = TaskMethodType.threaded, name = "collectInfo")
   public void collectControllerInformation()
   {
      final ObjectBundle graph = device.getGraph();
      isControllerLockedDown = firmwareManagementService.isControllerLockedDown(graph);
   }

   @TaskMethod(type = TaskMethodType.threaded, name = "getNvsramFiles")
   public void getCompatibleNvsramFiles() throws SanModelException
   {
      if (device.getGraph() == null)
      {
         SanModelException.mkAndThrowDevlibException(ExceptionTypes.deviceOffline, null);
      }

      for (FirmwarePackage pkg : this.firmwarePackages)
      {
         if (pkg.getFirmwareType().equals(FirmwarePackageType.nvsram))
         {
            // The cast assumes a package with the nvsram type tag is an NvsramPackage; otherwise
            // it throws ClassCastException.
            NvsramPackage nvsramPackage = (NvsramPackage) pkg;

            nvsramPackages.add(nvsramPackage);
         }
      }

      // Sorted by NvsramPackage's natural ordering, so the compatible list keeps that order.
      Collections.sort(nvsramPackages);

      for (NvsramPackage nvsramPackage : nvsramPackages)
      {
         if (nvsramPackage.isStorageDeviceCompatible(device.getGraph()))
         {
            compatibleNvsramPackages.add(nvsramPackage.getPackageMetadata());
         }
      }
   }

   @TaskMethod(type = TaskMethodType.threaded, name = "getAllCfwFiles")
   public void getCfwFiles() throws SanModelException
   {
      // The device's running firmware version, used to drop packages that would be downgrades.
      final String currentVersion = device.getGraph().getSa().getSaData().getFwVersion();
      // A set, so packages that share a limit cause only one device query.
      final Set<Integer> uniqueDacstoreLimits = new HashSet<>();

      for (FirmwarePackage pkg : this.firmwarePackages)
      {
         if (FirmwarePackageType.controller.equals(pkg.getFirmwareType()) || FirmwarePackageType.bundle.equals(pkg.getFirmwareType()))
         {
            ControllerFirmwarePackage cfwPackage = (ControllerFirmwarePackage) pkg;

            if (cfwPackage.isDowngrade(currentVersion))
            {
               continue; // skip downgrades
            }

            if (releaseBuildsOnly && !cfwPackage.isReleasedBuild())
            {
               continue; // skip not-released packages
            }

            if (cfwPackage.isDeviceHardwareCompatible(device.getGraph()))
            {
               cfwPackages.add(cfwPackage);

               if (cfwPackage.isDacstoreLimited())
               {
                  uniqueDacstoreLimits.add(cfwPackage.getDacstoreLimit());
               }
            }
         }
      }

      // Each unique dacstore limit is verified later by querying for the volumes
      // that are INCOMPATIBLE with that limit and recording the result.
      dacstoreVerifications.addAll(uniqueDacstoreLimits);
      // Sized to the number of limits that will be verified.
      dacstoreVerificationResults = new HashMap<>(dacstoreVerifications.size());

      Collections.sort(cfwPackages);
   }

   @TaskMethod(type = TaskMethodType.loopingCallback, name = "performDacstoreVerifications")
   public void performDacstoreVerifications(final LoopingCallback cb)
   {
      // With no limits, the first call finishes at once.
      if (index >= dacstoreVerifications.size())
      {
         cb.done();
         return;
      }

      // Checked after the end-of-list test, so a locked-down controller passes every limit without
      // any device query.
      if (isControllerLockedDown)
      {
         // If the controller is locked down, skip the DACstore verifications and
         // mark them all as passing.
         for (final Integer dacstoreLimit : dacstoreVerifications)
         {
            dacstoreVerificationResults.put(dacstoreLimit, Boolean.TRUE);
         }
         cb.done();
         return;
      }

      final int dacstoreLimit = dacstoreVerifications.get(index);
      // The limit is scaled to bytes by 2 raised to the mb unit's exponent, computed as a long
      // before it is sent.
      final long dacstoreLimitBytes = (long) Math.pow(2, SizeUnit.mb.getMultuple()) * dacstoreLimit;

      // Advanced before the request, so the iteration started from onSuccess reads the next limit.
      index++;

      final FTClient client = device.getConPool().getFTClient();
      NIOClientCallback<AbstractVolRefList> callback = new NIOClientCallback<AbstractVolRefList>()
      {
         @Override
         public void onTimeout()
         {
            onError(SanModelException.mkDevlibException(ExceptionTypes.timeout, null));
         }

         @Override
         public void onError(Exception t)
         {
            LOG.warn("getDacstoreIncompatibleVolumes call to device {} failed!", device.getId(), t);
            client.close();
            // An error ends the loop, and the remaining limits get no entry in the result map.
            cb.error(t);
         }

         @Override
         public void onSuccess(AbstractVolRefList results)
         {
            client.close();
            boolean pass;
            // Any returned volume fails the limit and an empty list passes it. For example, two
            // incompatible volumes store false for that limit.
            if (results.getAbstractVolRef().length > 0)
            {
               pass = false;
            }
            else
            {
               pass = true;
            }

            dacstoreVerificationResults.put(dacstoreLimit, pass);
            cb.callAgain();
         }
      };

      client.call("getDacstoreIncompatibleVolumes", dacstoreLimitBytes, callback);
   }

   @TaskMethod(type = TaskMethodType.threaded, name = "getCfwFiles")
   public void getCompatibleCfwFiles()
   {
      for (ControllerFirmwarePackage pkg : cfwPackages)
      {
         // The package judges itself against the recorded limit results.
         if (pkg.isDacstoreCompatible(dacstoreVerificationResults))
         {
            compatibleCfwPackages.add(pkg.getPackageMetadata());
         }
      }

   }

   /**
    * Safe to call at any point. The lists stay empty until the steps that fill them have run.
    */
   public FirmwareCompatibilitySet getResult()
   {
      FirmwareCompatibilitySet resp = new FirmwareCompatibilitySet();
      resp.setStorageDeviceId(device.getId());
      resp.setStorageDeviceWwn(device.getWWN());
      resp.setCfwFiles(compatibleCfwPackages);
      resp.setNvsramFiles(compatibleNvsramPackages);
      return resp;
   }

   public static String[] getDefaultMethods()
   {
      return defaultMethods.toArray(new String[defaultMethods.size()]);
   }
}
