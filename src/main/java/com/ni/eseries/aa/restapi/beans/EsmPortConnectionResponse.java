/*
 * Collects the SAS and Fibre Channel connections between ESMs, trays and other components in two
 * lists. Callers either add one connection at a time with the overloaded add, where the argument
 * type picks the list, or replace a whole list through its setter. Both getters return the live
 * lists.
 */
package com.ni.eseries.aa.restapi.beans;

import com.ni.eseries.aa.devicemgt.model.EsmFibrePortConnection;
import com.ni.eseries.aa.devicemgt.model.EsmSasPortConnection;

import io.swagger.annotations.ApiModel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Provides information on the connections between ESMs/Trays and other components")
public class EsmPortConnectionResponse {
	
	/**
	 * @return the sasConnections
	 */
	public List<EsmSasPortConnection> getSasConnections() {
		return sasConnections;
	}

	/**
	 * @param sasConnections the sasConnections to set
	 */
	public void setSasConnections(List<EsmSasPortConnection> sasConnections) {
		this.sasConnections = sasConnections;
	}

	/**
	 * @return the fibreConnections
	 */
	public List<EsmFibrePortConnection> getFibreConnections() {
		return fibreConnections;
	}

	/**
	 * @param fibreConnections the fibreConnections to set
	 */
	public void setFibreConnections(List<EsmFibrePortConnection> fibreConnections) {
		this.fibreConnections = fibreConnections;
	}

	/**
	 * Appends to whatever list fibreConnections currently holds, which is the one last passed to
	 * setFibreConnections if that setter was called.
	 */
	public void add(EsmFibrePortConnection con) {
		// Throws NullPointerException if setFibreConnections was last given null.
		fibreConnections.add(con);
	}
	public void add(EsmSasPortConnection con) {
		// Same as the fibre overload, but for the SAS list and its setter.
		sasConnections.add(con);
	}
	
	/**
	 * Both lists start empty, so add works on a new object without any setter call first.
	 */
	private List<EsmSasPortConnection> sasConnections = new ArrayList<EsmSasPortConnection>();
	private List<EsmFibrePortConnection> fibreConnections = new ArrayList<EsmFibrePortConnection>();

}
