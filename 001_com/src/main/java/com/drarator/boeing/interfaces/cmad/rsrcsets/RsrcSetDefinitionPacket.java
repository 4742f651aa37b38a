package com.drarator.boeing.interfaces.cmad.rsrcsets;

import com.drarator.boeing.filing.fileimport.objextraction.ResourceDefinitionPacket;

/**
 * Object that takes a resource set
 */
public class RsrcSetDefinitionPacket extends ResourceDefinitionPacket{
	private static final long serialVersionUID = 6670139561686844550L;
	protected CmadRsrcSet _origin;

	/**
	 * No-argument constructor, presumably kept for serialization or bean use; it leaves _origin
	 * null and _isRsrcSet unset.
	 */
	public RsrcSetDefinitionPacket(){

	}

	/**
	 * Sets the origin of this resource set definition packet
	 * @param origin
	 */
	public RsrcSetDefinitionPacket(CmadRsrcSet origin){
		// The set name serves as the packet's name, and the origin must be non-null.
		super(origin.getSetName(), null, false);
		_isRsrcSet = true;
		_origin = origin;
	}


	/**
	 * Returns the resource set that serves as the origin for this object
	 * @return
	 */
	public CmadRsrcSet getOrigin() {
		return _origin;
	}

	public void setOrigin(CmadRsrcSet origin) {
		_origin = origin;
	}
}
