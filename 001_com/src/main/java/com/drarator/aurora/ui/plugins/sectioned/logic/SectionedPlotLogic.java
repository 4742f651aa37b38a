/*
 * Contract for sectioned-plot logic: it takes section descriptors, a combined-sections flag and
 * per-section custom criteria models, picks the entities that belong to a section, and applies
 * pending section changes.
 */
package com.drarator.aurora.ui.plugins.sectioned.logic;

import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionConfiguration;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionFactory;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface SectionedPlotLogic {
	public PlotSectionConfiguration getConfiguration();
	
	public void setCombinedSections( boolean combineSections );
	
	public void setSectionDescriptors( List<PlotSectionDescriptor> flowPropertySections );
	public void setSectionCustomCriteriaModels(Map<PlotSectionDescriptor, CriteriaModel> sectionCustomCriteriaModels);
	
	/**
	 * Generic so the returned list keeps the caller's entity type.
	 */
	public <T extends PlotEntity> List<T> getIncludedEntities( PlotSectionDescriptor section, Set<T> entities );
	
	public void applySectionChanges();
	
	public PlotSectionFactory getSectionFactory();
}
