/*
 * Base panel for views that edit a CriteriaModel. It holds the model, the scheduling data model
 * and the factory that subclasses use to build query editors. Subclasses supply init and the
 * reading and writing of the current rule selection. The inner copy, paste and duplicate actions
 * rely on those hooks to move rules through the system clipboard or to clone them into the model.
 * Replacing the model first calls reconcileReferences.
 */
package com.drarator.aurora.ui.plugins.plot.criteria;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.plot.config.PluginConfigurationPanel;
import com.drarator.aurora.ui.view.query.CriteriaEditorComponentFactory;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CriteriaView extends PluginConfigurationPanel
{
	private static final long serialVersionUID = 5940129202100834015L;
	private static final Logger LOGGER = LoggerFactory.getLogger(CriteriaView.class);
	private final CriteriaEditorComponentFactory _componentFactory;
	private final SchedulingGuiDataModel _dataModel;
	private CriteriaModel _criteriaModel;
	
	public CriteriaView(CriteriaModel criteriaModel, SchedulingGuiDataModel dataModel, CriteriaEditorComponentFactory componentFactory)
	{
		_criteriaModel = criteriaModel;
		_dataModel = dataModel;
		_componentFactory = componentFactory;
	}

	/**
	 * The constructor does not call this. Subclasses build their UI here.
	 */
	public abstract void init();

	public CriteriaEditorComponentFactory getComponentFactory()
	{
		return _componentFactory;
	}

	public SchedulingGuiDataModel getDataModel()
	{
		return _dataModel;
	}

	public CriteriaModel getCriteriaModel()
	{
		return _criteriaModel;
	}

	protected void setCriteriaModel(CriteriaModel newModel)
	{
		// reconcileReferences runs while getCriteriaModel still returns the old model, so an
		// override can relate the old model to the new one before the switch.
		reconcileReferences(newModel);
		_criteriaModel = newModel;
	}
	
	protected abstract CriteriaRule[] getSelectedCriteriaRules();

	protected abstract void setSelectedCriteriaRules(CriteriaRule[] rules);

	/**
	 * Does nothing here. It is a hook for subclasses.
	 */
	protected void reconcileReferences(CriteriaModel newModel)
	{
	}
	
	public class CopyRulesAction extends AbstractAction
	{
		private static final long serialVersionUID = 2824571479177335493L;

		@Override
		public void actionPerformed(ActionEvent e)
		{
			CriteriaRule[] selected = getSelectedCriteriaRules();
			// A null or empty selection puts nothing on the clipboard, so whatever was there
			// before stays.
			if (selected == null || selected.length <= 0)
				return;
			Transferable contents = new CriteriaRuleTransferable(selected);
			// Losing clipboard ownership triggers nothing.
			ClipboardOwner owner = new ClipboardOwner()
			{
				@Override
				public void lostOwnership(Clipboard clipboard, Transferable contents)
				{
				}
			};
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, owner);
		}
	}
	
	public class PasteRulesAction extends AbstractAction
	{
		private static final long serialVersionUID = 6597479468848481298L;

		@SuppressWarnings("synthetic-access")
		@Override
		public void actionPerformed(ActionEvent e)
		{
			Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
			// Clipboard content of any other flavor, such as plain text, is ignored silently.
			if (contents == null || !contents.isDataFlavorSupported(CriteriaRule.DATA_FLAVOR))
				return;
			CriteriaRule[] rules;
			try
			{
				rules = (CriteriaRule[]) contents.getTransferData(CriteriaRule.DATA_FLAVOR);
			}
			catch (Exception ex)
			{
				// A failure while reading the transfer data is logged, and the paste stops without
				// touching the model.
				LOGGER.error("Unexpected exception",ex);
				return;
			}
			
			if (rules == null)
				return;
			CriteriaRule[] dupRules = new CriteriaRule[rules.length];
			for (int i=0; i<rules.length; i++)
			{
				// Each pasted rule is first bound to this model's context and then cloned, so the
				// model receives its own copy rather than the object read from the clipboard. The
				// clones become the new selection.
				rules[i].finalizeLoad(_criteriaModel.getContext());
				dupRules[i] = rules[i].clone();
				getCriteriaModel().addRule(dupRules[i]);
			}
			setSelectedCriteriaRules(dupRules);
		}
	}
	
	public class DuplicateRulesAction extends AbstractAction
	{
		private static final long serialVersionUID = -2542897630886551200L;

		@SuppressWarnings("synthetic-access")
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Each selected rule is cloned and added to the model, and the clones replace the
			// selection. Running it again therefore duplicates the newest copies.
			CriteriaRule[] selected = getSelectedCriteriaRules();
			CriteriaRule[] duplicates = new CriteriaRule[selected.length];
			for (int i=0; i<selected.length; i++)
			{
				duplicates[i] = selected[i].clone();
				getCriteriaModel().addRule(duplicates[i]);
			}
			setSelectedCriteriaRules(duplicates);
		}
	}
}
