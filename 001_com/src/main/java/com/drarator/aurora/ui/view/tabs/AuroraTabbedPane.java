/*
 * Extends the highlighted tabbed pane with a TabControl that receives this pane's mouse and
 * mouse-motion events and carries the closing-tab callback. Every constructor leads to the
 * placement constructor, which builds that TabControl. The pane also copies each AuroraTab's own
 * title onto its tab, and a flag picks which UI delegate ID is reported.
 */
package com.drarator.aurora.ui.view.tabs;

import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.util.Callback;

import java.awt.Component;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class AuroraTabbedPane extends HighlightedTabbedPane
{
   private static final long serialVersionUID = 8661413784347353222L;
   private static final String uiClassID = "CollapsibleTabbedPaneUI";
   
   private boolean _collapsible;
   private TabControl _tabControl;
   
   public AuroraTabbedPane()
   {
      this(null);
   }
   
   public AuroraTabbedPane(Callback<AuroraTab> closingTabCallback)
   {
      this(true, closingTabCallback);
   }
   
   public AuroraTabbedPane(boolean collapsible, Callback<AuroraTab> closingTabCallback)
   {
      this(JTabbedPane.TOP, closingTabCallback);
      
      // updateUI runs after the flag is set so that getUIClassID is asked again once the field
      // holds its value.
      _collapsible = false;
      updateUI();
   }
   
   public AuroraTabbedPane(int tabPlacement, Callback<AuroraTab> closingTabCallback)
   {
      super(tabPlacement);
      
      _tabControl = createTabControl(closingTabCallback);
      addMouseListener(_tabControl);
      addMouseMotionListener(_tabControl);
   }
   
   protected TabControl createTabControl(Callback<AuroraTab> closingTabCallback)
   {
      return new TabControl(this, closingTabCallback);
   }
   
   public TabControl getTabControl()
   {
      return _tabControl;
   }
   
   @Override
   public String getUIClassID()
   {
      return _collapsible ? uiClassID : super.getUIClassID();
   }
   
   public void setTabTitle(AuroraTab tab, String newTitle)
   {
      tab.setTabTitle(newTitle);
      updateTabTitle(tab);
   }
   
   public void updateTabTitle(AuroraTab tab)
   {
      // Tabs are matched by identity, so a tab not in this pane leaves every title unchanged.
      for (int i = 0; i < getTabCount(); i++)
      {
         Component tabComponent = getComponentAt(i);
         if (tabComponent == tab)
            setTitleAt(i, tab.getTabTitle());
      }
   }
   
   public static AuroraTabbedPane getAuroraTabs(AuroraTab tab)
   {
      // Returns null when the tab has no AuroraTabbedPane ancestor.
      AuroraTabbedPane tabbedPane = (AuroraTabbedPane) SwingUtilities.getAncestorOfClass(AuroraTabbedPane.class, tab);
      return tabbedPane;
   }
}
