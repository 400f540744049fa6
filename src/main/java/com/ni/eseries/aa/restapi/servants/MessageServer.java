package com.ni.eseries.aa.restapi.servants;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.region.policy.PolicyEntry;
import org.apache.activemq.broker.region.policy.PolicyMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageServer {
	/**
	 * -1 means no network connector is added.
	 */
	public int port = -1;
	BrokerService broker;
	private static final Logger LOG = LoggerFactory.getLogger(MessageServer.class);
	
	public MessageServer() {
		
	}
	
	public MessageServer(int port) {
		this.port = port;
	}
	
	public void setPort(int port) {
		this.port = port;
	}
	

	public void start() throws Exception {
		broker = new BrokerService();
		broker.addConnector("vm://localhost");
		LOG.info("Started Message Server with in-memory connector");
		if (port != -1) {
			broker.addConnector("nio://0.0.0.0:"+port);
			LOG.info("Started Message Server port: {}", port);
		}
        PolicyMap policyMap = new PolicyMap();
        PolicyEntry defaultEntry = new PolicyEntry();
        policyMap.setDefaultEntry(defaultEntry);
        defaultEntry.setProducerFlowControl(false);
        defaultEntry.setUseCache(false);
        broker.setPersistent(false);
        broker.setDestinationPolicy(policyMap);
		broker.start();
	}
	
	public void stop() {
		if (broker != null) {
			try {
				broker.stop();
			} catch (Exception e) {
				// Shutdown failures are logged and swallowed, so callers of stop() never see an
				// exception.
				LOG.info("Error stopping message broker", e);
			}
		}
	}
	
	public static void main(String[] args) {
		MessageServer msg = new MessageServer();
		try {
			msg.start();
			System.out.println("Started");
			// Blocks until one byte arrives on standard input, for example the Enter key, then
			// shuts the broker down.
			System.in.read();
			System.out.println("Stopping");
			msg.stop();
			System.out.println("Down");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
}
