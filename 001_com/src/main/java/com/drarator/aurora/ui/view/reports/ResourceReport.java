/*
 * Tabular report named "Resource Report" over activity elements, whose rows come from createRow,
 * one ResourceElementRow per element.
 */
package com.drarator.aurora.ui.view.reports;

import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

public class ResourceReport extends ElementBasedTabularReport<ActivityWrapper, ResourceReport.ResourceElementRow> {

  public ResourceReport(boolean subscribe) {
    // Passes "resource" and true to the base constructor along with subscribe.
    super("resource", true, subscribe);
  }

  public String getReportName() {
    return "Resource Report";
  }

  protected ResourceElementRow createRow(GuiModelElementWrapper el) {
    return new ResourceElementRow(el);
  }

  /**
   * Adds no members to ElementRow and gives the row type parameter a concrete class.
   */
  public class ResourceElementRow extends ElementRow {
    public ResourceElementRow(GuiModelElementWrapper element) {
      super(element);
    }
  }
}
