/*
 * Flat editor that shows the root compound filter as a list of rows joined by a single AND/OR
 * conjunction, drawing nested compound filters as parenthesised sub-panels. reinit first
 * normalizes the coordinator so its root is a non-empty CompoundFilter and then rebuilds the whole
 * component tree. Structural changes and pasted filters both end in reinit(false). Row buttons
 * edit the CompoundFilter that owns the row and rebuild only that panel, except that removing the
 * only row runs the clear callback supplied by the owning editor.
 */
package com.drarator.aurora.ui.view.query;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.drarator.aurora.ui.plugins.plot.criteria.beginner.TabbedCriteriaView;
import com.drarator.aurora.ui.util.Buttons;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.helpers.JScrollPane_HideBorders;
import com.drarator.aurora.ui.view.helpers.ScrollablePanel;
import com.drarator.aurora.ui.view.query.actions.CopyFilterAction;
import com.drarator.aurora.ui.view.query.actions.DuplicateFilterAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

public class CriteriaCoordinatorEditor_Simple extends CriteriaCoordinatorEditor {
	private static final long serialVersionUID = 1953839684383846224L;

	private final FiltrationContext _context;
	private final CriteriaEditorComponentFactory _componentFactory;
	private final Runnable _clearCriteriaFn;
	
	public CriteriaCoordinatorEditor_Simple(FilterInfo filterInfo, FiltrationContext context, CriteriaEditorComponentFactory componentFactory, Runnable clearCriteriaFn) {
		super(filterInfo);
		_context = context;
		_componentFactory = componentFactory;
		_clearCriteriaFn = clearCriteriaFn;
	    // The first build simplifies the filter; later rebuilds pass false.
	    reinit(true);
	}
	
	@Override
	protected void reinit(boolean simplify) {
		normalizeCriteria(_filterInfo.getCriteriaCoordinator(), simplify);
		// This cast relies on normalizeCriteria having just set a CompoundFilter as the root.
		CompoundFilter parentFilter = (CompoundFilter)_filterInfo.getCriteriaCoordinator().getFilter();
		
		this.setLayout(new BorderLayout());
		// Every call discards the previous scroll pane and recreates all filter views from the
		// model.
		this.removeAll();
		
		JComponent filterPanel = new FlatFilterListPanel(parentFilter);
		JScrollPane scrollPane = 
				new JScrollPane_HideBorders(filterPanel);
		this.add(scrollPane);
		this.revalidate();
		this.repaint();
	}
	
	@Override
	protected FiltrationContext getContext() {
	    return _context;
	}
	
	/**
	 * Examples: a bare QueryFilter root q becomes AND(q), a null root becomes an AND holding one
	 * blank filter from the factory, and an existing compound root is kept. An empty compound also
	 * gets a blank filter, so at least one row with +/- buttons is always shown.
	 */
	private void normalizeCriteria(CriteriaCoordinator coord, boolean simplify) {
	    BasicFilter rootFilter = coord.getFilter();
	    if (simplify && rootFilter instanceof CompoundFilter) {
	        rootFilter = ((CompoundFilter)rootFilter).simplify();
	    }
	    
	    CompoundFilter newParent;
        if (rootFilter instanceof CompoundFilter) {
            newParent = (CompoundFilter)rootFilter;
        } else {
            newParent = CompoundFilter.newAndFilter();
            if (rootFilter != null) {
                newParent.addFilter(rootFilter);
            }
        }
        coord.setFilter(newParent);
        if (newParent.getFilters().isEmpty()) {
            newParent.addFilter(_componentFactory.createBlankFilter(_context));
        }
	}
	
	@Override
	protected void notifyStructuralChange(CompoundFilter parent) {
		reinit(false);
	}
	
	@Override
	protected void addQueryFilter(BasicFilter newFilter, UserAction pasteFilter, BasicFilterView targetView) {
		// Builds a fresh root via createNew and copies the children in order, inserting newFilter
		// right after the target row.
		CompoundFilter root = (CompoundFilter)_filterInfo.getCriteriaCoordinator().getFilter();
		CompoundFilter newRoot = root.createNew();
		boolean added = false;
		for (BasicFilter subFilter : root.getFilters()) {
			boolean isTarget = (targetView.getFilter() == subFilter);				
			// Pasting onto an uninitialized query row replaces it: with rows [a, blank, c] and
			// target blank, a paste gives [a, new, c], while other actions give [a, blank, new,
			// c].
			boolean removeOld = (isTarget && 
					pasteFilter == UserAction.PASTE_FILTER && 
					(subFilter instanceof QueryFilter) &&
					((QueryFilter)subFilter).isUninitialized());

			if (!removeOld) {
				newRoot.addFilter(subFilter);
			}
			if (isTarget) {
				newRoot.addFilter(newFilter);
				added = true;
			}
		}
		// If the target is not a direct child of the root, for instance a row inside a nested
		// panel, the new filter is appended at the end of the root.
		if (!added) {
			newRoot.addFilter(newFilter);
		}
		_filterInfo.getCriteriaCoordinator().setFilter(newRoot);
		reinit(false);
	}

	/**
	 * Panel for one CompoundFilter that lays out its children with conjunction labels between them
	 * and recurses into nested compounds.
	 */
	class FlatFilterListPanel extends ScrollablePanel {
		private static final long serialVersionUID = 8032492635365350195L;

		
		private final CompoundFilter _parentFilter;
		
		private final JRadioButton _allRadio;
		private final JRadioButton _anyRadio;

		public FlatFilterListPanel(CompoundFilter parentFilter) {
			super(null, false, false);
			_parentFilter = parentFilter;

			_allRadio = new JRadioButton("Match all");
			_anyRadio = new JRadioButton("Match any");
			Buttons.newButtonGroup(_allRadio, _anyRadio);
			
			_allRadio.addItemListener(new ChangeConjunctionListener());
			_anyRadio.addItemListener(new ChangeConjunctionListener());
			
			// setSelected inside reinit fires item events, but the listener changes the
			// conjunction only when it differs from the current one, so this causes no rebuild
			// loop.
			reinit();
		}
		
		private void reinit() {
			if (CompoundFilter.isAndFilter(_parentFilter)) {
				_allRadio.setSelected(true);
			} else {
				_anyRadio.setSelected(true);
			}

			this.removeAll();
			// The empty growx panels on either side keep the two radio buttons centred on the
			// first line.
			this.setLayout(new MigLayout("nogrid,fill,insets 0 0 0 0, gap 0 0"));
			
			add(new JPanel(), "growx");			
			add(_allRadio, "split,align center");			
			add(_anyRadio, "");
			add(new JPanel(), "growx, wrap");

			{
				boolean first = true;
				String conjunction = CompoundFilter.isAndFilter(_parentFilter) ? "AND" : "OR"; 
				
				for (BasicFilter filter : _parentFilter.getFilters()) {
					// The conjunction label goes between rows only, so n children get n-1 labels.
					if (!first) {
						JLabel label = new JLabel(conjunction);
						label.setFont(label.getFont().deriveFont(Font.BOLD));
						this.add(label, "align center, wrap");
					}
					first = false;
					BasicFilterView filterView = null;
					int plusMinusOrientation; 
					// A nested compound becomes a recursive panel with a vertical button bar,
					// while a leaf becomes a factory-made view with a horizontal bar plus copy and
					// duplicate actions.
					if (filter instanceof CompoundFilter) {
						FlatFilterListPanel nestedListPanel = new FlatFilterListPanel((CompoundFilter)filter);
						nestedListPanel.setBorder(new NestedBorder());
						this.add(nestedListPanel, "growx");
						plusMinusOrientation = JToolBar.VERTICAL;						
					} else {
						// The view is given this panel's compound filter, which is not necessarily
						// the root.
						filterView = _componentFactory.createFilterView(CriteriaCoordinatorEditor_Simple.this, _filterInfo, _context, _parentFilter);
						filterView.setFilter(filter);
						this.add(filterView, "growx");
						plusMinusOrientation = JToolBar.HORIZONTAL;
					}

					JButton addButton = new JButton(TabbedCriteriaView.ICON_LIBRARY.getIcon("plus"));
					JButton removeButton = new JButton(TabbedCriteriaView.ICON_LIBRARY.getIcon("minus"));

					addButton.addActionListener(new AddFilterActionListener(_parentFilter, filter));
					removeButton.addActionListener(new RemoveFilterActionListener(_parentFilter, filter));
					
					JToolBar toolbar = new JToolBar(plusMinusOrientation);
					toolbar.setRollover(true);
					toolbar.setFloatable(false);
					toolbar.setBackground(null);
					toolbar.add(addButton);
					toolbar.add(removeButton);
					
					if (filterView != null) {
					    toolbar.addSeparator();
					    toolbar.add(new CopyFilterAction(filterView, false));
					    toolbar.add(new DuplicateFilterAction(CriteriaCoordinatorEditor_Simple.this, filterView, false));
					}
					this.add(toolbar, "wrap");
				}
			}
			
			revalidate();
			repaint();
			HighlightedDialog.makeChildrenMatch(this);
		}
		
		/**
		 * Draws "(" and ")" in 10-pixel side strips and light grey lines near the top and bottom;
		 * at width 300 the lines run from x 10 to x 290 at y 2 and y height-3.
		 */
		private class NestedBorder implements Border {
			@Override
			public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
				int borderWidth = calcBorderWidth(height);
				
				g.setColor(Color.BLACK);
				Rectangle leftRect = new Rectangle(0, 0, borderWidth, height);
				Rectangle rightRect = new Rectangle(width - borderWidth, 0, borderWidth, height);
				
				GuiUtil.paintScaledText((Graphics2D)g, "(", GuiUtil.DEFAULT_FONT, leftRect, false, false);
				GuiUtil.paintScaledText((Graphics2D)g, ")", GuiUtil.DEFAULT_FONT, rightRect, false, false);

				g.setColor(Color.LIGHT_GRAY);
				g.drawLine(borderWidth, 2, width - borderWidth, 2);
				g.drawLine(borderWidth, height - 3, width - borderWidth, height - 3);
			}
			
			@Override
			public Insets getBorderInsets(Component c) {
				int borderWidth = calcBorderWidth(c.getHeight());
				return new Insets(5, borderWidth, 5, borderWidth);
			}
			
			/**
			 * Fixed at 10 whatever the height, so the side insets are constant.
			 */
			private int calcBorderWidth(int height) {
				return 10;
			}
			
			@Override
			public boolean isBorderOpaque() {
				return false;
			}
		}
		
		private class ChangeConjunctionListener implements ItemListener {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Deselection events are ignored; switching radios fires one for the button that
				// lost selection.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					if (_allRadio.isSelected() && !CompoundFilter.isAndFilter(_parentFilter)) {
						_parentFilter.setConjunction(CompoundFilter.Conjunction.AND);
						reinit();
					} else if (_anyRadio.isSelected() && !CompoundFilter.isOrFilter(_parentFilter)) {
						_parentFilter.setConjunction(CompoundFilter.Conjunction.OR);
						reinit();
					}
				}
			}
		}
		
		private class AddFilterActionListener implements ActionListener {
			private final CompoundFilter _parent;
			private final BasicFilter _filter;
			
			public AddFilterActionListener(CompoundFilter parent, BasicFilter filter) {
				_parent = parent;
				_filter = filter;
			}
			
			@Override
			public void actionPerformed(ActionEvent e) {
				List<BasicFilter> existingFilters = _parent.getFilters();
				
				// The lookup uses identity; if the row is not found, indexOf gives -1 and the new
				// filter is inserted at index 0.
				int myIndex = Iterables.indexOf(existingFilters, new Predicate<BasicFilter>() {
					@Override
					public boolean apply(BasicFilter input) {
						if (input == _filter) {
							return true;
						} else {
							return false;
						}
					}
				});
				// The new row is a newInstance of the first sibling, not of the clicked row; with
				// [a, b] and + clicked on b, it is inserted at index 2.
				BasicFilter newFilter = existingFilters.size() > 0 ? existingFilters.get(0).newInstance() : null;
				if (newFilter != null) {
					_parent.addFilter(myIndex + 1, newFilter);
					reinit();
				}
			}
		}
		
		public class RemoveFilterActionListener implements ActionListener {
			private final CompoundFilter _parent;
			private final BasicFilter _filter;
			
			public RemoveFilterActionListener(CompoundFilter parent, BasicFilter filter) {
				_parent = parent;
				_filter = filter;
			}
			
			@Override
			public void actionPerformed(ActionEvent e) {
			    // Removing the only row of any panel, nested or root, runs the owner's clear
			    // callback instead of leaving an empty compound.
			    if (_parent.getFilters().size() == 1) {
                    _clearCriteriaFn.run();
			    } else {
                    _parent.removeFilter(_filter);
                    reinit();			        
			    }
			}
		}	
	}
}
