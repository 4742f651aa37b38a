package com.drarator.aurora.ui.plugins.plot.logic;

/**
 * A selection model that can be linked with the selection models of other components, so a
 * selection made in one shows in the others. Linking is symmetric.
 */
public interface LinkableSelectionModel {

	void addLinkedSelectionModel(LinkableSelectionModel linkedModel);

	/**
	 * Undoes addLinkedSelectionModel for one model; clearLinkedSelectionModels undoes it for all
	 * of them.
	 */
	void removeLinkedSelectionModel(LinkableSelectionModel linkedModel);

	/**
	 * Unlinks every linked model.
	 */
	void clearLinkedSelectionModels();

	/**
	 * The listener that the given linked model should register to follow this model's
	 * selection.
	 */
	ElementSelectionListener getLinkedSelectionListener(LinkableSelectionModel forModel);

	/**
	 * These listeners hear this model's own selection changes.
	 */
	void addSelectionListener(ElementSelectionListener listener);

	void removeSelectionListener(ElementSelectionListener listener);

	/**
	 * Sends the current selection to the listeners again.
	 */
	void forceNotifyListeners();
}
