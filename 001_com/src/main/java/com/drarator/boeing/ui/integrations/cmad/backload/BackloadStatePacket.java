package com.drarator.boeing.ui.integrations.cmad.backload;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the backload settings (line numbers, selected IP and SOI options)
 * in a single shared, externalizable state packet.
 */
public class BackloadStatePacket implements Externalizable {
	private static final long serialVersionUID = -3821977895315893304L;
	
	/**
	 * Returns the shared state packet, creating it on first use.
	 */
	public static BackloadStatePacket getBackloadStatePacket() {
		// Lazily created and not synchronized, so two threads reaching this at once could each
		// create a packet; the last one stored wins.
		if (_statePacket == null) {
			_statePacket = new BackloadStatePacket();
		}
		return _statePacket;
	}
	
	// replaces the shared state packet
	public static void setBackloadStatePacket(BackloadStatePacket packet) {
		// Passing null here makes the next getBackloadStatePacket call create a fresh empty
		// packet.
		_statePacket = packet;
	}
	
	/** the line numbers for this run */
	public String getLineNumbers() {
		return _lineNumbers;
	}
	public void setLineNumbers(String lineNumbers) {
		_lineNumbers = lineNumbers;
	}
	protected String _lineNumbers = null;

	/** selected IP options for one run */
	public void setSelectedIpOptions(List<String> selectedIpOptions) {
		_selectedIpOptions = selectedIpOptions;
	}
	public List<String> getSelectedIpOptions() {
		return _selectedIpOptions;
	}
	protected List<String> _selectedIpOptions = new ArrayList<String>();

	/** selected SOI options for one run */
	public void setSelectedSoiOptions(List<String> selectedSoiOptions) {
		_selectedSoiOptions = selectedSoiOptions;
	}
	public List<String> getSelectedSoiOptions() {
		return _selectedSoiOptions;
	}
	protected List<String> _selectedSoiOptions = new ArrayList<String>();
	
	protected static BackloadStatePacket _statePacket;

	/**
	 * No-arg constructor for Externalizable interface
	 */
	public BackloadStatePacket() {}

	/**
	 * Fields must be read in the same order writeExternal writes them: line numbers, then IP
	 * options, then SOI options.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		_lineNumbers = (String)in.readObject();
		// Unchecked cast; element types are not verified, so a wrong element type only fails later
		// when an element is used.
		_selectedIpOptions = (List<String>)in.readObject();
		_selectedSoiOptions = (List<String>)in.readObject();
	}

	/**
	 * Changing this order or adding a field breaks reading of streams written before the change.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(_lineNumbers);
		out.writeObject(_selectedIpOptions);
		out.writeObject(_selectedSoiOptions);
	}
}
