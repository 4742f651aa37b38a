/*
 * Callback receiving the new Classification each time a ClassificationFilter's selection is set.
 */
package com.drarator.aurora.ui.logic.classification;

public interface ClassificationFilterListener {

    void filterChanged(Classification filter);

}
