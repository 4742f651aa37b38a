/*
 * Extends the scheduling global-info element with file status and type enumerations, constraint
 * switches, history, deletion and delay-estimate records, and learned-duration settings.
 * addProperties registers each entry and seeds several with fresh default objects right after
 * registering them. reset swaps in a new history and, where the key is present, new open delay
 * estimates. Accessors are typed casts over the shared property store, and createVersionInfo adds
 * one status entry to the parent's version record.
 */
package com.drarator.boeing.model.elements;

import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.model.elements.SchedulingGlobalInfoElement;
import com.drarator.aurora.model.elements.properties.VersionInfo;
import com.drarator.aurora.ui.plugins.feverchart.FeverChartSettings;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.properties.BoeingGlobalInfoProperties;
import com.drarator.boeing.model.elements.properties.FlowDateBasis;

import java.io.IOException;
import java.io.ObjectOutput;

public class BoeingGlobalInfoElement extends SchedulingGlobalInfoElement
{

	static final long serialVersionUID = -3779296101238703985L;
	
	public BoeingGlobalInfoElement() {
		super();
	}

	public BoeingGlobalInfoElement(boolean createProperties) {
		super(createProperties);
	}

	public BoeingGlobalInfoElement(Identifier id, ObjectModel om) {
		super(id, om);
	}

	@Override
	public VersionInfo createVersionInfo() {
		// Starts from the parent's version record and adds the "duration distribution impl" status
		// on top of it, so the parent's entries are kept.
		VersionInfo versionInfo = super.createVersionInfo();
		versionInfo.setVersionStatus("duration distribution impl", "new 2024");
		return versionInfo;
	}

	/**
	 * Protected, so a subclass can swap the option string that addProperties embeds in the
	 * Enumeration type of the file status entry.
	 */
	protected String getFileStatusOptions() {
		return BoeingGlobalInfoProperties.StatusOptions.OPTION_STRING;
	}

	protected String getFileTypeOptions() {
		return BoeingGlobalInfoProperties.TypeOptions.OPTION_STRING;
	}

	protected void addProperties() {
		super.addProperties();

		// The type string wraps the option string in Enumeration[...], so the allowed options are
		// fixed into the type at registration.
		this.addProperty("file status", "Enumeration[" + getFileStatusOptions() + "]", false);
		this.addProperty("file type", "Enumeration[" + getFileTypeOptions() + "]", false);
		this.addProperty("active duration", "String", false);
		this.addProperty("bridge constraints active", "Boolean", false);
		this.addProperty("preference constraints active", "Boolean", false);
		this.addProperty("activityCSHistory", "com.drarator.aurora.model.elements.ActivityCSHistory", false);

		this.addProperty("fever chart boundaries", "Fever Chart Boundaries", false);
		// Defaults are set right after each registration. A fresh element therefore starts with a
		// new boundary info, false for percent-never-decreases, and a new deletion-info object.
		setProperty("fever chart boundaries", new FeverChartSettings.BoundaryInfo());

		this.addProperty("percent complete never decreases", "Percent Complete Never Decreases", false);
		setProperty("percent complete never decreases", Boolean.FALSE);

		this.addProperty("CMAD deletion info", "CmadDeletionInfo", false);
		setProperty("CMAD deletion info", new CmadDeletionInfo());

		this.addProperty("program", "String", false);

		// Registered with no default here; reset is what installs a new estimates object.
		this.addProperty("open delay estimates", "OpenDelayEstimates", false);

		// Goes through the private setter, which writes only when the key exists; the key was
		// registered just above.
		setActivityCSHistory(new ActivityCSHistory());

		// Bridge constraints default to on; preference constraints get no default here.
		setBridgeConstraintsStatus(true);

		addProperty("flow date basis","FlowDateBasis",false,10);
		setProperty("flow date basis",new FlowDateBasis());

		addProperty("learned durations out of date","Boolean", false);
		addProperty("learned duration basis property","String", false);
		
		this.addProperty("priority for complete", "String",false);

    }

	/**
	 * Adds nothing of its own to the stream beyond what the parent writes.
	 */
	public void writeExternal(ObjectOutput stream) throws IOException {
		super.writeExternal(stream);
	}
	
	public void reset() {
		// The parent reset runs first, and then this class replaces its own records with new
		// instances.
		super.reset();
		// reset this element's state
		setActivityCSHistory(new ActivityCSHistory());

		// Guarded because the estimates setter, unlike the history setter, writes without checking
		// that the key is registered.
		if (this.hasProperty("open delay estimates")) {
			setOpenDelayEstimates(new OpenDelayEstimates());
		}
	}

	public ActivityCSHistory getActivityCSHistory() {
		// Returns null in two cases: the key is not registered, or it is registered but holds
		// null. Only the second case writes a message to standard error.
		if (!hasProperty("activityCSHistory")) {
			return null;
		}

		if (this.getPropertyValue("activityCSHistory") == null) {
			System.err.println("!!!! BoeingGlobalInfoElement.getActivityCSHistory returned null !!!!");
		}

		return (ActivityCSHistory) this.getPropertyValue("activityCSHistory");
	}

	/**
	 * Private and guarded, so the call is silently ignored when the element lacks the key.
	 */
	private void setActivityCSHistory(ActivityCSHistory history) {
		if (this.hasProperty("activityCSHistory"))
			setProperty("activityCSHistory", history);
	}

	public Boolean getBridgeConstraintsStatus() {
		return (Boolean) getPropertyValue("bridge constraints active");
	}

	public void setBridgeConstraintsStatus(Boolean status) {
		this.setProperty("bridge constraints active", status);
	}

	public Boolean getPreferenceConstraintsStatus() {
		return (Boolean) getPropertyValue("preference constraints active");
	}

	public void setPreferenceConstraintsStatus(Boolean status) {
		this.setProperty("preference constraints active", status);
	}

	
	public CmadDeletionInfo getCmadDeletionInfo() {
		return (CmadDeletionInfo) getPropertyValue("CMAD deletion info");
	}

	public void setCmadDeletionInfo(CmadDeletionInfo info) {
		this.setProperty("CMAD deletion info", info);
	}
	
	public String getProgram() {
		return (String) getPropertyValue("program");
	}

	public void setProgram(String info) {
		this.setProperty("program", info);
	}
	
	public String getLrDurationBasisProperty() {
		return (String) getPropertyValue("learned duration basis property");
	}
	
	public void setLrDurationBasisProperty(String info) {
		this.setProperty("learned duration basis property", info);
	}
	
	public Boolean getLrDurationsOutOfDate() {
		return (Boolean) getPropertyValue("learned durations out of date");
	}

	public void setLrDurationsOutOfDate(Boolean status) {
		this.setProperty("learned durations out of date", status);
	}
	
	
	
	public OpenDelayEstimates getOpenDelayEstimates() {
		return (OpenDelayEstimates) getPropertyValue("open delay estimates");
	}

	public void setOpenDelayEstimates(OpenDelayEstimates estimates) {
		this.setProperty("open delay estimates", estimates);
	}
	
}
