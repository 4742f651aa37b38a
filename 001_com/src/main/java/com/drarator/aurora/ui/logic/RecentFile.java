/*
 * Serializable record that pairs a recently opened file's name with an IoStrategy; toString yields
 * the bare name for display.
 */
package com.drarator.aurora.ui.logic;

import com.drarator.aurora.util.preferences.SelectedPreferences;

import java.io.Serializable;

/**
 * Represents a recently-opened model-related file.
 * 
 * 
 */
public class RecentFile implements Serializable {

	private static final long serialVersionUID = 5117906655823120L;
	private String _fileName;
	private SelectedPreferences.IoStrategy _strategy;

	public RecentFile(final String filename, final SelectedPreferences.IoStrategy strategy) {
		_fileName = filename;
		_strategy = strategy;
	}

	public String getFileName() {
		return _fileName;
	}

	public void setFileName(final String filename) {
		_fileName = filename;
	}

	public SelectedPreferences.IoStrategy getStrategy() {
		return _strategy;
	}

	public void setStrategy(final SelectedPreferences.IoStrategy strategy) {
		_strategy = strategy;
	}

	@Override
	public String toString() {
		return _fileName;
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof RecentFile)) {
			return false;
		}

		final RecentFile rf = (RecentFile) obj;
		// Two entries are equal only when both the name and the strategy match, so the same path
		// under two strategies counts as two entries. A null name or strategy on this object
		// throws NullPointerException here.
		if (getFileName().equals(rf.getFileName()) && getStrategy().equals(rf.getStrategy())) {
			return true;
		}

		return false;
	}
}
