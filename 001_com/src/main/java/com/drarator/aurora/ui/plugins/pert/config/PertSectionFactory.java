/*
 * Builds the PERT plot's section model by returning a plain CombinedSectionDescriptor for the
 * combined section, while everything else is inherited from PlotSectionFactory.
 */
package com.drarator.aurora.ui.plugins.pert.config;

import com.drarator.aurora.ui.plugins.sectioned.config.CombinedSectionDescriptor;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionFactory;

/**
 * Section model factory for PERT plot.
 */
public class PertSectionFactory extends PlotSectionFactory {
  @Override
  public PlotSectionDescriptor createCombinedSection() {
    return new CombinedSectionDescriptor();
  }
}
