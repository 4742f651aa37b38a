/*
 * Lets an object carry a Classification that ClassificationFilter reads when testing it.
 */
package com.drarator.aurora.ui.logic.classification;

public interface Classifiable {

    Classification getClassification();

    void setClassification(Classification classification);

}
