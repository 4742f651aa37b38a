package com.drarator.aurora.model.parallel;

import com.drarator.aurora.model.DomainModel;

/**
 * A secondary domain model used when additional domain models are read in
 * alongside the primary one. Its load and data dump hooks do nothing.
 *
 */
public class SecondaryDomainModel extends DomainModel {
	
	public SecondaryDomainModel() {
		super(false);
	}

	/**
	 * These overrides are empty so that loading a secondary model skips the base class load and
	 * dump behaviour.
	 */
	@Override
	public void completeLoad(boolean isDatabaseLoad) {

	}

	@Override
	protected void updateLoad(boolean isDatabaseLoad) {

	}

	@Override
	public void sendDataDump(String target, Object supplementalDumpInfo) {

	}

}
