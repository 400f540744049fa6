/*
 * Logs in to a storage array over a symbol client. The steps run in order: connect, discover,
 * choose and then bind. connect resolves the address, closes any earlier client and opens a new
 * one built by the device. The discover step keeps the controller list the array returns.
 * chooseController picks one controller from that list, by array WWN when one is set and otherwise
 * the first. bindToController sends that controller's reference and array id over the same client.
 * Each step reads what the step before it stored in the fields, so they only work in that order.
 */
package com.ni.eseries.aa.devicemgt.taskworkers;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.devicemgt.task.NioCallbackToTaskCallbackAdapter;
import com.ni.eseries.aa.devicemgt.task.TaskCallback;
import com.ni.eseries.aa.devicemgt.task.TaskController;
import com.ni.eseries.aa.devicemgt.task.TaskMethod;
import com.ni.eseries.aa.devicemgt.task.TaskMethodType;

import devmgr.api.rpc.Client;
import devmgr.api.rpc.SelectManager;
import devmgr.api.symbol.AccessibleController;
import devmgr.api.symbol.ControllerDescriptor;
import devmgr.api.symbol.DiscoveryResponse;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.net.InetAddress;
import java.util.concurrent.ScheduledExecutorService;

public class BaseArrayLoginTaskMethods extends TaskController
{
   protected String ip;
   protected SelectManager selMgr;
   protected Client client;
   /**
    * When null, chooseController takes the first discovered controller instead of matching on this
    * WWN.
    */
   protected String arrayWWN;
   protected String arrayPasswd;
   protected AccessibleController controllerInfo;
   /**
    * Written only by the discover step's result handler and read by chooseController.
    */
   private DiscoveryResponse discoverResp;
   protected StorageDevice device;

   public BaseArrayLoginTaskMethods(SelectManager mgr, ScheduledExecutorService pool, StorageDevice device)
   {
      super(pool);
      selMgr = mgr;
      this.device = device;
   }

   public Client getClient()
   {
      return client;
   }

   public String getIp()
   {
      return ip;
   }

   public void setIp(String ip)
   {
      this.ip = ip;
   }

   public String getArrayPasswd()
   {
      return arrayPasswd;
   }

   public void setArrayPasswd(String arrayPasswd)
   {
      // A null password is stored as the empty string, so after this setter runs the getter never
      // returns null.
      this.arrayPasswd = (arrayPasswd == null) ? "" : arrayPasswd;
   }

   public String getArrayWWN()
   {
      return arrayWWN;
   }

   public void setArrayWWN(String arrayWWN)
   {
      this.arrayWWN = arrayWWN;
   }

   @TaskMethod(type = TaskMethodType.callback)
   public void connect(TaskCallback cb)
   {
      try
      {
         // The address is resolved before the old client is closed, so an unresolvable address
         // fails without touching the current connection.
         InetAddress ip = InetAddress.getByName(this.ip);
         if (client != null)
         {
            client.close();
         }
         // The previous client was closed first, so reconnecting replaces the connection instead
         // of leaving the old one open.
         client = device.buildSymbolClient();
         client.connect(ip, new NioCallbackToTaskCallbackAdapter<Boolean>(cb));
      }
      catch (Throwable t)
      {
         // Failures before the request is sent are reported here: resolving the address, closing
         // the old client or building the new one.
         cb.onError(t);
      }
   }

   @SuppressFBWarnings(value = "FORWARD_NULL", justification = "07/20/18:Intentional:jdoe")
   @TaskMethod(type = TaskMethodType.callback, name = "discover")
   public void discoverControllers(TaskCallback callback)
   {
      // The anonymous adapter only overrides handleResults to keep the response; completion is
      // still reported to the callback through the adapter.
      NioCallbackToTaskCallbackAdapter<DiscoveryResponse> adapter = new NioCallbackToTaskCallbackAdapter<DiscoveryResponse>(callback)
      {
         @Override
         public void handleResults(DiscoveryResponse results)
         {
            discoverResp = results;
         }

      };

      client.call("discoverControllers", null, adapter);
   }

   @TaskMethod(type = TaskMethodType.threaded, name = "choose")
   public void chooseController() throws SanModelException
   {
      // The discover step must have completed first, because discoverResp is read here without a
      // check.
      AccessibleController[] controllers = discoverResp.getControllers();
      AccessibleController ctlToUse = null;
      // With a WWN set, the first controller whose array matches is used. Without one, the first
      // controller is used. No match or an empty list leaves ctlToUse null.
      if (arrayWWN != null)
      {
         for (AccessibleController ctl : controllers)
         {
            if (isControllerSelectionValid(ctl))
            {
               ctlToUse = ctl;
               break;
            }
         }
      }
      else if (controllers.length > 0)
      {
         ctlToUse = controllers[0];
      }

      if (ctlToUse == null)
      {
         // Throws a connectionfailed exception and leaves controllerInfo as it was.
         SanModelException.mkAndThrowDevlibException(ExceptionTypes.connectionfailed, new Exception("No available controller"));
      }
      controllerInfo = ctlToUse;
   }

   @TaskMethod(type = TaskMethodType.callback, name = "bind")
   public void bindToController(TaskCallback callback)
   {
      ControllerDescriptor desc = new ControllerDescriptor();
      desc.setControllerRef(controllerInfo.getThisController());
      desc.setSaId(controllerInfo.getSaId());
      client.call("bindToController", desc, new NioCallbackToTaskCallbackAdapter<Void>(callback));
   }

   /**
    * Subclasses may override this match rule. The default is an exact, case-sensitive
    * String.equals against arrayWWN.
    */
   protected boolean isControllerSelectionValid(AccessibleController ctl)
   {
      String arrayForCtl = ctl.getSaId().getWorldWideName();
      return (arrayForCtl.equals(getArrayWWN()));
   }
}
