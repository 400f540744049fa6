/*
 * Forwards software update commands to a message broker and reads back version information.
 * startDownload and reload are fire-and-forget: each opens a non-transacted JMS session on the
 * shared broker connection and sends a text message tagged with a "msgtype" property and a fresh
 * random correlation ID to the request queue. Each then closes the session and returns that ID, so
 * the caller can match results that arrive later through the events endpoint. handleGet is
 * synchronous: it subscribes to the response queue for its own correlation ID before sending a
 * getVersions request. It then blocks until two replies have been handled or two minutes pass.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.eventmgr.MessageBrokerClient;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.model.SoftwareVersion;
import com.ni.eseries.aa.devicemgt.model.SoftwareVersions;
import com.ni.eseries.aa.devicemgt.model.UpgradeManagerResponse;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;

import devmgr.api.model.ContainerMessageTypes;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.Enumeration;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@V2
@Api(	value = "Upgrade", 
		description = "Controls updates to the installed software.  Specifically the REST API endpoints under /devmgr")
@Path("/upgrade")
public class UpgradeImpl {

	/**
	 * Every request from this class goes to this one queue, so the receiver tells requests apart
	 * only by the "msgtype" string property.
	 */
	public static final String UPDATE_QUEUE_REQ = "update-queue-req";
	/**
	 * Only handleGet reads this queue, and its consumer selector restricts it to replies that
	 * carry its own correlation ID.
	 */
	public static final String UPDATE_QUEUE_RESP = "update-queue-resp";

	/**
	 * Sends an upgradeDownload request and returns without waiting for any reply. The "force"
	 * query value is put in the message body unchanged, so the body is null when the parameter is
	 * omitted.
	 */
	@POST
	@ApiOperation(	
			value = "Initiates a software update",
			response = UpgradeManagerResponse.class,
			nickname = "start-SoftwareDownload",
			notes = "This is an asynchronous operation and used in conjunction with REST endpoint /devmgr/v2/events",
			extensions={@Extension(
					properties={@ExtensionProperty(
							name="x-mode",
							value="both")})})
	@Path("/download")
	@Produces(MediaType.APPLICATION_JSON)
	public UpgradeManagerResponse startDownload(@QueryParam("force") String force) throws Exception{
		MessageBrokerClient client = MessageBrokerClient.getInstance();
		// The session is not transacted and uses automatic acknowledgement, so send delivers the
		// message at once, with no commit step.
		Session session = client.getConnection().createSession(false, Session.AUTO_ACKNOWLEDGE);
		javax.jms.Queue destination = session.createQueue(UPDATE_QUEUE_REQ);
		// A random UUID per request lets the response or event for this call be matched to the ID
		// returned to the client.
		String corlId = UUID.randomUUID().toString();

		MessageProducer producer = session.createProducer(destination);
		TextMessage textMessage = session.createTextMessage();
		textMessage.setJMSCorrelationID(corlId);
		textMessage.setText(force);
		textMessage.setStringProperty("msgtype", ContainerMessageTypes.upgradeDownload.name());
		producer.send(textMessage);
		producer.close();
		// Each call creates and closes its own session, while the connection from the
		// MessageBrokerClient singleton is shared and left open.
		session.close();
		return new UpgradeManagerResponse(corlId);
	}

	/**
	 * Follows the same send-and-return path as startDownload, but the message has no body and its
	 * msgtype is reload.
	 */
	@Path("/reload")
	@POST
	@ApiOperation(	
			value = "Initiates a reload of the software.",
			response = UpgradeManagerResponse.class,
			nickname = "start-SoftwareReload",
			notes = "Loads any downloaded updates.<br>" + "This is an asynchronous operation and is used in conjunction with /devmgr/v2/events." ,
			extensions={@Extension(
					properties={@ExtensionProperty(
							name="x-mode",
							value="both")})})
	@Produces(MediaType.APPLICATION_JSON)
	public UpgradeManagerResponse reload() throws Exception {
		MessageBrokerClient client = MessageBrokerClient.getInstance();
		Session session = client.getConnection().createSession(false, Session.AUTO_ACKNOWLEDGE);
		javax.jms.Queue destination = session.createQueue(UPDATE_QUEUE_REQ);
		String corlId = UUID.randomUUID().toString();

		MessageProducer producer = session.createProducer(destination);
		TextMessage textMessage = session.createTextMessage();
		textMessage.setJMSCorrelationID(corlId);
		textMessage.setStringProperty("msgtype", ContainerMessageTypes.reload.name());
		producer.send(textMessage);
		producer.close();
		session.close();
		return new UpgradeManagerResponse(corlId);
	}
	
	/**
	 * Result is assembled from two MapMessage replies: one for the current version set and one for
	 * the staged set.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@ApiOperation(
			value = "Retrieves current and staged version information for the RESTApi software",
			response = SoftwareVersions.class,
			nickname = "get-SoftwareVersions",
			notes = "",
			extensions={@Extension(
					properties={@ExtensionProperty(
							name="x-mode",
							value="both")})})
	@ApiResponses(value={
			@ApiResponse(
					code = 200, 
					message = "Successfully retrieved the current and staged version information.",
					response = SoftwareVersions.class)})
	public SoftwareVersions handleGet() throws Exception {
		MessageBrokerClient client = MessageBrokerClient.getInstance();
		Session session = client.getConnection().createSession(false, Session.AUTO_ACKNOWLEDGE);
		javax.jms.Queue destination = session.createQueue(UPDATE_QUEUE_REQ);
		String corlId = UUID.randomUUID().toString();
		
	
		// The consumer is created before the request is sent, so a reply that comes back quickly
		// cannot be missed.
		javax.jms.Queue dest = session.createQueue(UPDATE_QUEUE_RESP);
		// The selector takes only messages with this call's correlation ID, so concurrent callers
		// do not take each other's replies. A UUID string holds only hex digits and hyphens, so it
		// needs no quote escaping inside the selector.
		MessageConsumer consumer = session.createConsumer(dest, "JMSCorrelationID='"+ corlId+"'");
		// one reply for the current version set, one for the staged set
		final CountDownLatch latch = new CountDownLatch(2);
		// The listener fills this object on a JMS delivery thread, and the caller returns it only
		// after latch.await, which orders those writes before the read.
		final SoftwareVersions ret = new SoftwareVersions();
		consumer.setMessageListener(new MessageListener() {
			@Override
			public void onMessage(Message message) {
				try{
					// A "versionset" of exactly "staged" sends entries to the staged list; any
					// other value, including a missing property, sends them to the current list.
					String type = message.getStringProperty("versionset");
					MapMessage mapMessage = (MapMessage) message;
					// Each map entry becomes one SoftwareVersion: the map name is the context and
					// its string value is the version, so an entry "x" -> "2.1" yields
					// SoftwareVersion("x", "2.1").
					Enumeration propertyNames = mapMessage.getMapNames();
					while(propertyNames.hasMoreElements()){
						String context = (String) propertyNames.nextElement();
						String version = mapMessage.getString(context);
						SoftwareVersion v = new SoftwareVersion(context,version);
						if("staged".equals(type)){
							ret.getStagedVersions().add(v);
						}else{
							ret.getCurrentVersions().add(v);
						}
					}
				}catch(Throwable e){
					
				}finally{
					// The countdown sits in finally, so every delivered message counts toward the
					// two, whether or not its contents were read.
					latch.countDown();				
				}
			}
		});
		MessageProducer producer = session.createProducer(destination);
		TextMessage textMessage = session.createTextMessage();
		textMessage.setJMSCorrelationID(corlId);
		textMessage.setStringProperty("msgtype", ContainerMessageTypes.getVersions.name());
		producer.send(textMessage);
		// Returns true only if both countdowns happened within two minutes.
		boolean await = latch.await(2, TimeUnit.MINUTES);
		producer.close();
		session.close();
		// When the wait ran out, ExceptionTypes.timeout is passed to
		// SanModelException.mkAndThrowDevlibException.
		if(!await){
			SanModelException.mkAndThrowDevlibException(ExceptionTypes.timeout,null);
		}
		return ret;
	}


}
