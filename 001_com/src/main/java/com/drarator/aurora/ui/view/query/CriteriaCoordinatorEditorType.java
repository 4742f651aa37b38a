/*
 * Lists the kinds of criteria editor: simple or complex.
 */
package com.drarator.aurora.ui.view.query;

public enum CriteriaCoordinatorEditorType {

	SIMPLE, 
	COMPLEX;
}
