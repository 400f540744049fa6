/*
 * Activates staged controller firmware and waits for the controllers to reboot, as a list of task
 * steps named in the order getDefaultMethods returns them. collectData records which controllers
 * are neither removed nor failed. collectActivationData then fetches each controller's
 * storage-array data, keyed by controller ref, to use as a boot-time baseline. The health-check
 * steps run a nested HealthCheckMethods task and require a successful result.
 * activateStagedFirmware sends the activation. waitForReboot polls each controller until its boot
 * time differs from the baseline or a 15-minute limit passes. The steps share the controllers
 * list, saDataMap and saDataIndex, so collectData must run before the looping steps.
 */
package com.ni.eseries.aa.devicemgt.taskworkers;

import com.ni.eseries.aa.devicemgt.CommonFunctions;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.model.FirmwareUpgradeHealthCheckResult;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.devicemgt.task.LoopingCallback;
import com.ni.eseries.aa.devicemgt.task.NioCallbackToTaskCallbackAdapter;
import com.ni.eseries.aa.devicemgt.task.Task;
import com.ni.eseries.aa.devicemgt.task.TaskCallback;
import com.ni.eseries.aa.devicemgt.task.TaskController;
import com.ni.eseries.aa.devicemgt.task.TaskMethod;
import com.ni.eseries.aa.devicemgt.task.TaskMethodType;

import devmgr.api.rpc.NIOClientCallback;
import devmgr.api.symbol.Controller;
import devmgr.api.symbol.ControllerStatus;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.SAData;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ControllerResetMethods extends TaskController
{
   private static final Logger LOG = LoggerFactory.getLogger(ControllerResetMethods.class);

   /**
    * Order matters: the baseline boot times are collected before activation so that waitForReboot
    * has something to compare against.
    */
   private static final List<String> resetMethods = new ArrayList<String>()
   {
      {
         add("collectData");
         add("collectActivationData");
         add("performHealthChecks");
         add("verifyHealthCheck");
         add("activateStagedFirmware");
         add("waitForReboot");
      }
   };

   /**
    * 15 × 60 × 1000 = 900,000 ms, counted from the first waitForReboot call rather than from the
    * activation request.
    */
   private static final int REBOOT_TIMEOUT_MS = 15 * 60 * 1000;
   /**
    * Wait between polls after an error or while a controller's boot time is unchanged.
    */
   private static final int REBOOT_CHECK_INTERVAL_SEC = 15;

   /**
    * When true, both health-check steps succeed without running any check.
    */
   private boolean ignoreHealthCheck;
   /**
    * Set by collectData and read by getFTClient to choose between a per-controller client and the
    * pool's default client.
    */
   private boolean simplex;

   private final StorageDevice device;
   private boolean skipMelCheck;

   public static String[] getDefaultMethods()
   {
      // Returns a new array, so callers cannot change the shared static list.
      return resetMethods.toArray(new String[resetMethods.size()]);
   }

   public ControllerResetMethods(StorageDevice device)
   {
      super(device.getThreadPool());
      this.device = device;
   }

   public boolean isSkipMelCheck()
   {
      return skipMelCheck;
   }

   public void setSkipMelCheck(boolean skipMelCheck)
   {
      this.skipMelCheck = skipMelCheck;
   }

   public ControllerResetMethods(StorageDevice device, boolean ignoreHealthCheck)
   {
      this(device);
      this.ignoreHealthCheck = ignoreHealthCheck;
   }

   public ControllerResetMethods(StorageDevice device, boolean ignoreHealthCheck, boolean skipMelCheck)
   {
      this(device, ignoreHealthCheck);
      this.skipMelCheck = skipMelCheck;
   }

   /**
    * Cursor for collectActivationData; it is only ever incremented, so each instance visits each
    * controller once.
    */
   private int saDataIndex = 0;

   /**
    * Filled by collectData. waitForReboot removes each controller once its reboot is seen, so an
    * empty list means it is finished.
    */
   private List<String> controllers;
   /**
    * Boot-time baseline per controller ref, captured before activation.
    */
   private Map<String, SAData> saDataMap;

   private Date activationCompletion;
   private Date activationStart;
   private FirmwareUpgradeHealthCheckResult healthCheckResult;

   public Date getActivationCompletion()
   {
      return activationCompletion;
   }

   public Date getActivationStart()
   {
      return activationStart;
   }

   @TaskMethod(type = TaskMethodType.threaded, name = "collectData")
   public void collectData() throws SanModelException
   {
      // simplex is computed here, before any getFTClient call depends on it.
      simplex = CommonFunctions.isSimplexConfiguration(device.getGraph());
      controllers = new ArrayList<>(2);
      for (Controller c : device.getGraph().getController())
      {
         // Removed or failed controllers are left out, so they are neither queried nor waited for.
         if (!c.getStatus().equals(ControllerStatus.removed) && !c.getStatus().equals(ControllerStatus.failed))
         {
            controllers.add(c.getControllerRef());
         }
      }

      saDataMap = new HashMap<>();
   }

   @TaskMethod(type = TaskMethodType.loopingCallback, name = "collectActivationData")
   public void collectActivationData(final LoopingCallback callback)
   {
      LOG.trace("Entering {}.{} for device {}.", getClass().getName(), "collectActivationData", device.getId());

      // The loop finishes once the cursor passes the end. With two controllers, calls at index 0
      // and 1 send requests and the call at index 2 reports done.
      if (controllers.isEmpty() || controllers.size() <= saDataIndex)
      {
         callback.done();
         return;
      }
      final String controllerRef = controllers.get(saDataIndex);
      final FTClient client = getFTClient(controllerRef);
      NIOClientCallback<SAData> nioClientCallback = new NIOClientCallback<SAData>()
      {
         @Override
         public void onTimeout()
         {
            // A timeout is routed through onError so that the client is still closed and the loop
            // fails with a timeout error.
            onError(SanModelException.mkDevlibException(ExceptionTypes.timeout, null));
         }

         @Override
         public void onError(Exception t)
         {
            client.close();
            callback.error(t);
         }

         @Override
         public void onSuccess(SAData result)
         {
            client.close();
            saDataMap.put(controllerRef, result);
            // The loop is re-entered only after the result is stored, so a failed fetch stops the
            // step instead of skipping that controller.
            callback.callAgain();
            LOG.trace("Exiting {}.{} for device {}.", getClass().getName(), "collectActivationData", device.getId());
         }
      };

      client.call("getSAData", null, nioClientCallback);
      // The cursor advances as soon as the request is sent, so the next iteration started from
      // onSuccess reads the next controller.
      saDataIndex++;
   }

   @TaskMethod(type = TaskMethodType.loopingCallback, name = "waitForReboot")
   public void waitForReboot(final LoopingCallback callback)
   {
      // The start time is set only on the first iteration, so the timeout covers the whole wait
      // across all controllers.
      if (activationStart == null)
      {
         LOG.info(MessageFormat.format("Beginning firmware activation on device: {0}/{1}.", device.getId(), device.getWWN()));
         // start up timer
         activationStart = new Date();
      }

      // Reached once every controller's reboot has been seen, or at once if collectData found
      // none.
      if (controllers.isEmpty())
      {
         LOG.info(MessageFormat.format("Exiting firmware activation on device: {0}/{1}.", device.getId(), device.getWWN()));
         // we're done, so get time stamps out
         activationCompletion = new Date();
         callback.done();
         return;
      }

      // Hitting the timeout ends the step with done, not an error, and still records the
      // completion time.
      if (System.currentTimeMillis() - activationStart.getTime() >= REBOOT_TIMEOUT_MS)
      {
         LOG.warn(MessageFormat.format("Timeout: The activation time for device {0}/{1} exceeded {2} seconds.", device.getId(), device.getWWN(),
               TimeUnit.MILLISECONDS.toSeconds(REBOOT_TIMEOUT_MS)));
         activationCompletion = new Date();
         callback.done();
         return;
      }

      // Re-enters the looping step after the poll interval, scheduled on the device thread pool.
      final Runnable delayedCheck = new Runnable()
      {
         @Override
         public void run()
         {
            if (LOG.isDebugEnabled())
            {
               LOG.debug("Running delayed check on device: {}/{}.", device.getId(), device.getWWN());
            }
            callback.callAgain();
         }
      };

      // Always polls the head of the list. When it is removed, the next controller becomes the
      // head.
      final String controllerRef = controllers.get(0);
      final FTClient client = getFTClient(controllerRef);
      NIOClientCallback<SAData> nioClientCallback = new NIOClientCallback<SAData>()
      {
         private void removeAndCall()
         {
            // Removes by value, the controller ref string, not by position.
            controllers.remove(controllerRef);
            callback.callAgain();
         }

         private void delayedCall()
         {
            device.getThreadPool().schedule(delayedCheck, REBOOT_CHECK_INTERVAL_SEC, TimeUnit.SECONDS);
         }

         @Override
         public void onTimeout()
         {
            onError(SanModelException.mkDevlibException(ExceptionTypes.timeout, null));
         }

         @Override
         public void onError(Exception t)
         {
            // An error is treated as the controller still rebooting. It is not reported and is
            // retried after the interval until the timeout.
            client.close();
            if (LOG.isDebugEnabled())
            {
               LOG.info(MessageFormat.format("Caught an error, delaying and calling again for device: {0}/{1}.", device.getId(), device.getWWN()));
            }
            delayedCall();
         }

         @Override
         public void onSuccess(SAData result)
         {
            client.close();
            // A changed boot time means the controller restarted. For example, a baseline of 1000
            // and a result of 1900 removes it, while equal values retry in 15 seconds.
            SAData old = saDataMap.get(controllerRef);
            if (old != null)
            {
               if (old.getBootTime() != result.getBootTime())
               {
                  removeAndCall();
               }
               else
               {
                  if (LOG.isDebugEnabled())
                  {
                     LOG.info(MessageFormat.format("Reboot has not completed, delaying and retrying for device: {0}/{1}.", device.getId(), device.getWWN()));
                  }
                  delayedCall();
               }
            }
            else
            {
               // With no baseline for this controller there is nothing to compare, so it counts as
               // finished without waiting.
               removeAndCall();
            }
         }
      };

      client.call("getSAData", null, nioClientCallback);
   }

   private FTClient getFTClient(String controllerRef)
   {
      // A simplex system uses the pool's default client instead of one for the given controller.
      if (simplex)
      {
         return device.getConPool().getFTClient();
      }
      else
      {
         return device.getConPool().getFTClient(controllerRef);
      }
   }

   @TaskMethod(type = TaskMethodType.callback, name = "activateStagedFirmware")
   public void activateStagedFirmware(final TaskCallback callback)
   {
      // try-with-resources calls close on the client when this block exits, which is right after
      // the request is sent. The adapter is also given the client.
      try (FTClient client = device.getConPool().getFTClient())
      {
         NioCallbackToTaskCallbackAdapter<ReturnCode> adapter = new NioCallbackToTaskCallbackAdapter<ReturnCode>(callback, client)
         {
            @Override
            public void onSuccess(ReturnCode results)
            {
               // Any return code other than ok becomes a symbol exception for the task callback.
               if (results != ReturnCode.ok)
               {
                  callback.onError(SanModelException.mkSymbolException(results));
               }
               else
               {
                  callback.onSuccess();
               }
            }
         };

         client.call("activateStagedControllerFirmware", null, adapter);
      }
   }

   @TaskMethod(type = TaskMethodType.callback, name = "performHealthChecks")
   public void performHealthChecks(final TaskCallback callback)
   {
      // With ignoreHealthCheck set, the step succeeds without creating the nested task, leaving
      // healthCheckResult unset.
      if (ignoreHealthCheck)
      {
         LOG.info("Skipping health check due to configuration.");
         callback.onSuccess();
         return;
      }

      // The checker is kept in a final local so that both outcomes can store its result for
      // verifyHealthChecks.
      final HealthCheckMethods checker = new HealthCheckMethods(device, device.getThreadPool(), Locale.ENGLISH);
      checker.setSkipMelCheck(skipMelCheck);
      Task t = new Task(checker)
      {
         @Override
         public void onError(Throwable t)
         {
            healthCheckResult = checker.getResult();
            // The nested failure is reported as healthCheckFailure, with the original throwable
            // wrapped as the cause.
            callback.onError(SanModelException.mkDevlibException(ExceptionTypes.healthCheckFailure, new Exception(t)));
         }

         @Override
         public void onComplete()
         {
            super.onComplete();
            healthCheckResult = checker.getResult();
            callback.onSuccess();
         }
      };
      // Both rerun flags are cleared before run starts the device's health-check method list.
      t.setRerunOnSuccess(false);
      t.setRerunOnError(false);
      t.run(HealthCheckMethods.getMethodList(device));
   }

   @TaskMethod(type = TaskMethodType.threaded, name = "verifyHealthCheck")
   public void verifyHealthChecks() throws SanModelException
   {
      if (ignoreHealthCheck)
      {
         LOG.info("Skipping healthCheck validation due to configuration.");
         return;
      }

      // Fails unless performHealthChecks stored a result and that result reports success.
      if (healthCheckResult == null || !healthCheckResult.isSuccessful())
      {
         SanModelException.mkAndThrowDevlibException(ExceptionTypes.healthCheckFailure, null);
      }
   }

}
