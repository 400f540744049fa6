/*
 * Holds an interface's id and its one-way and bidirectional maximum rates, copied out of whichever
 * protocol-specific record an IOInterfaceTypeData carries. AverageAnalysedInterfaceStats reads
 * these rates as capacity limits when it computes headroom.
 */
package com.ni.eseries.aa.devicemgt.model.statistics.average;

import devmgr.api.symbol.FibreInterface;
import devmgr.api.symbol.IOInterfaceTypeData;
import devmgr.api.symbol.IbInterface;
import devmgr.api.symbol.IscsiInterface;
import devmgr.api.symbol.SasInterface;

import io.swagger.annotations.ApiModel;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "")
public class AverageAnalysedInterfaceData {
	private String id;
	private long oneWayMaxRate;
	private long biDirectionalMaxRate;
	
	/**
	 * The no-argument constructor and the setters let JAXB rebuild the object field by field.
	 */
	public AverageAnalysedInterfaceData(){
	}
	
	public AverageAnalysedInterfaceData(IOInterfaceTypeData iface){
		// Each case reads the same three values from its own record. For an interface type not
		// listed, id stays null and both rates stay 0, and the headroom calculation in
		// AverageAnalysedInterfaceStats then leaves its ratios at 0.
		switch (iface.getInterfaceType()) {
		
		case fc:
			FibreInterface fibre = iface.getFibre();
			id = fibre.getId();
			oneWayMaxRate = fibre.getOneWayMaxRate();
			biDirectionalMaxRate = fibre.getBidirectionalMaxRate();
			break;
		case sas:
			SasInterface sas = iface.getSas();
			id = sas.getId();
			oneWayMaxRate = sas.getOneWayMaxRate();
			biDirectionalMaxRate = sas.getBidirectionalMaxRate();
			break;
		case iscsi:
			IscsiInterface iscsi = iface.getIscsi();
			id = iscsi.getId();
			oneWayMaxRate = iscsi.getOneWayMaxRate();
			biDirectionalMaxRate = iscsi.getBidirectionalMaxRate();
			break;
		case ib:
			IbInterface ib = iface.getIb();
			id = ib.getId();
			oneWayMaxRate = ib.getOneWayMaxRate();
			biDirectionalMaxRate = ib.getBidirectionalMaxRate();
			break;
		}
	}

	public long getOneWayMaxRate() {
		return oneWayMaxRate;
	}
	
	public long getBiDirectionalMaxRate() {
		return biDirectionalMaxRate;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setOneWayMaxRate(long oneWayMaxRate) {
		this.oneWayMaxRate = oneWayMaxRate;
	}
	
	public void setBiDirectionalMaxRate(long biDirectionalMaxRate) {
		this.biDirectionalMaxRate = biDirectionalMaxRate;
	}
}
