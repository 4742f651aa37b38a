/*
 * Receives display headers and the criteria that a generated group stands for, as filled by
 * CriteriaGroupGenerator.
 */
package com.drarator.aurora.ui.logic.criteria_group;

import com.drarator.aurora.ui.view.query.CriteriaCoordinator;

import java.util.List;

public interface CriteriaGroup {
    void addHeader(String header);

    List<String> getHeaders();

    void setCriteria(CriteriaCoordinator criteria);
}
