/*
 * Task steps that, over an RPC client, bind to each accessible controller in turn and fetch its
 * SAData. bind takes the controller at nextIndex, clears the previous results and sends
 * bindToController. getSaData sends getSAData and keeps the reply for getResults. Each step
 * reports success, error or an RPC timeout through its TaskCallback. isMore tells whether a
 * controller is left to bind.
 */
package com.ni.eseries.aa.discovery;

import com.ni.eseries.aa.devicemgt.task.TaskCallback;
import com.ni.eseries.aa.devicemgt.task.TaskController;
import com.ni.eseries.aa.devicemgt.task.TaskMethod;
import com.ni.eseries.aa.devicemgt.task.TaskMethodType;

import devmgr.api.rpc.Client;
import devmgr.api.rpc.NIOClientCallback;
import devmgr.api.rpc.RPCError;
import devmgr.api.rpc.SelectManager;
import devmgr.api.symbol.AccessibleController;
import devmgr.api.symbol.ControllerDescriptor;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.SAData;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public class DiscoveryTaskMethods extends TaskController
{
	private Discovery2Client discoveryClient;
	private Client client;
	private SymbolDiscoveryCallback symbolCallback;
	private List<AccessibleController> controllerInfo;
	/**
	 * Set by a successful getSaData and cleared by each bind.
	 */
	SAData results;
	SelectManager symSelMgr;

	/**
	 * Advances before the call is sent, so a failed bind is not retried. With two controllers, the
	 * binds use 0 and then 1, leaving nextIndex at 2 and isMore false.
	 */
	int nextIndex = 0;

	
	@SuppressFBWarnings(value = "URF_UNREAD_FIELD", justification = "08/01/13:Intentional:jsmith")
	public DiscoveryTaskMethods(ScheduledExecutorService pool,
			SelectManager symSelMgr, Discovery2Client discoveryClient,
			SymbolDiscoveryCallback symbolCallback,
			List<AccessibleController> controllerInfo, Client synclient)
	{
		super(pool);

		this.discoveryClient = discoveryClient;
		this.symbolCallback = symbolCallback;
		this.controllerInfo = controllerInfo;
		this.symSelMgr = symSelMgr;
		this.client = synclient;

	}

	/**
	 * Call only while isMore is true; past the end, List.get throws IndexOutOfBoundsException.
	 */
	@TaskMethod(type = TaskMethodType.callback, name = "bind")
	public void bindToController(final TaskCallback callback)
	{
		int indexToUse = nextIndex;
		nextIndex++;
		clearResults();
		ControllerDescriptor desc = new ControllerDescriptor();
		AccessibleController accessibleController = controllerInfo
				.get(indexToUse);
		desc.setControllerRef(accessibleController.getThisController());
		desc.setSaId(accessibleController.getSaId());
		NIOClientCallback<ReturnCode> cmd = new NIOClientCallback<ReturnCode>()
		{
			@Override
			public void onTimeout()
			{
				callback.onError(new RPCError(RPCError.ErrorType.TIMEOUT));
			}

			@Override
			public void onError(Exception t)
			{
				callback.onError(t);
			}

			@Override
			public void onSuccess(ReturnCode results)
			{
				// The returned code is not inspected, so any reply counts as success.
				callback.onSuccess();
			}
		};
		try {
			client.call("bindToController", desc, cmd);
		} catch (Exception e) {
			// symbol call already callsback, so... just ignore this.
		}
	}

	@TaskMethod(type = TaskMethodType.callback)
	@SuppressFBWarnings(value = "FORWARD_NULL", justification = "03/09/14:Intentional:mjones")
	public void getSaData(final TaskCallback callback)
	{
		// Any throwable from setting up or sending goes to callback.onError, unlike bind, which
		// drops exceptions.
		try {
			NIOClientCallback<SAData> cmd1 = new NIOClientCallback<SAData>()
			{
				@Override
				public void onTimeout()
				{
					callback.onError(new RPCError(RPCError.ErrorType.TIMEOUT));
				}

				@Override
				public void onError(Exception t)
				{
					callback.onError(t);
				}

				@Override
				public void onSuccess(SAData saDataResults)
				{
					// Stored before signalling, so the next step can read it through getResults.
					results = saDataResults;
					callback.onSuccess();
				}
			};
			Client client = this.client;
			SymbolDiscoveryCallback symbolCallback = this.symbolCallback;
			client.setTimeout(60); // might need to make this a user option...
			this.client.call("getSAData", null, cmd1);
		} catch (Throwable t) {
			callback.onError(t);
		}
	}

	public SAData getResults()
	{
		return results;
	}

	public void clearResults() {
		results = null;
	}
	
	public boolean isMore()
	{
		int size = controllerInfo.size();
		return nextIndex < size;
	}
}
