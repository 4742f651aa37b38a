package com.drarator.aurora.ui.view.navtree;

import com.google.common.base.Optional;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;

import javax.swing.JComponent;

/**
 * A node whose tab is built lazily, saved to a plugin state when hidden and rebuilt from that
 * state when shown again.
 */
public abstract class DisposableNavTreeNode extends NavTreeNode
{
   protected UIPluginState _savedState = null;
   protected AuroraTab _component = null;
   protected boolean _saved = false;

   public DisposableNavTreeNode(String name)
   {
      super(name);
   }

   @Override
   public JComponent getComponent()
   {
      // Rebuild from saved state only if hiding saved one; otherwise build fresh. A null from
      // either leaves the next call to try again.
      if (_component == null)
      {
         if (!_saved)
            _component = this.buildComponent();
         else
            _component = this.restoreComponent();
      }
      
      // The saved state is consumed once the component is handed out, so a later save reads the
      // live tab instead.
      _saved = false;
      return _component;
   }
   
   public void hideComponent()
   {
      //If we built the component, hide it
      if (_component != null)
      {
         saveComponent(_component);
         // Dropping the tab here is what forces the next getComponent to restore it from saved
         // state.
         _component = null;
      }
   }
   
   @Override
   public void closing()
   {
      if (_component != null)
         _component.closing();
   }

   protected abstract AuroraTab buildComponent();
   
   protected void saveComponent(JComponent component)
   {
      // The state must be captured before closing, since closing clears the tab's contents.
      this._savedState = ((AuroraTab)component).buildState();
      ((AuroraTab)component).closing(); //clear state since we saved the relevant bits already
      _saved = true;
   }
   
   protected AuroraTab restoreComponent()
   {
      if (_savedState != null)
      {
         // The false flag and the shared data model and config are passed straight to the tab
         // manager.
         AuroraTab tab = GuiFacade.getAuroraTabManager().instantiatePluginByState(this._savedState,false, GuiFacade.getGuiDataModel(), GuiFacade.getGuiDataModel().getConfigObject());
         return tab;
      }
      else
         return null;
   }
   
   @Override
   public Optional<UIPluginState> getStateToSave()
   {
      // While hidden the live tab is gone, so the saved snapshot is the only state available.
      if(_saved)
         return Optional.of(_savedState);
      else
         return super.getStateToSave();
   }
   
   @Override
   public void restoreSavedState(UIPluginState state)
   {
      //If the node hasn't been loaded yet, save the state for later loading by the lazy loading logic.
      if(_component == null)
      {
         _savedState = state;
         // The tab is built at once from the given state, and _saved stays true so the first
         // getComponent resets it.
         _component = this.restoreComponent();
         _saved = true;
      }
      else //Otherwise, there's a loaded tab. Pass things on to the parent.
         super.restoreSavedState(state);
   }
}
