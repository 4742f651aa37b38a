/*
 * A Swing action that opens the hierarchy editor unless the data model is loading, after putting a
 * toolbar with load and save buttons on top of it. Save takes the editor's current layer
 * definitions, wraps them in a PersistentLayerDefinitions and hands it to a settings save dialog.
 * Load shows a settings load dialog and, if an object comes back, puts its layers into the editor.
 * Both dialogs are configured by the shared MESSAGE_DEFINITIONS, which supplies the file
 * extension, message names, subdirectory and how to copy and name a saved object.
 */
package com.drarator.aurora.ui.view.hierarchy;

import com.drarator.aurora.model.rules.IntermediateActivityLayerManager.LayerDefinition;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.SchedulingGuiUtil;
import com.drarator.aurora.ui.view.filedialog.SettingsLoadDialog;
import com.drarator.aurora.ui.view.filedialog.SettingsSaveDialog;
import com.drarator.aurora.ui.view.filedialog.SettingsSaveLoadMessageDefinitions;
import com.drarator.aurora.ui.view.query.FiltrationContext;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JToolBar;

public class SetVisualHierarchyAction extends AbstractAction
{
   /**
    * Tells the generic settings dialogs how to handle layer configurations: file extension, names
    * of the save, load, list and delete messages, the subdirectory, and how to copy, name and tag
    * a saved object with its user.
    */
   public static class LayerDefinitionSaveLoadMessageDefinitions implements SettingsSaveLoadMessageDefinitions<PersistentLayerDefinitions, FiltrationContext>
   {

      @Override
      public String getExtension()
      {
         return "layers";
      }

      @Override
      public String getFieldForMessage()
      {
         return "config";
      }

      @Override
      public String getSaveMessage()
      {
         return "SaveLayerConfiguration";
      }

      @Override
      public String getLoadMessage()
      {
         return "LoadLayerConfiguration";
      }

      @Override
      public String getListMessage()
      {
         return "LayerConfigurationList";
      }

      @Override
      public String getRemoveMessage()
      {
         return "DeleteLayerConfiguration";
      }

      @Override
      public String getSubDirectory()
      {
         return "layerSettings";
      }

      /**
       * The copy gets its own layer list, so changes to that list leave the original alone; the
       * definitions in it are shared.
       */
      @Override
      public PersistentLayerDefinitions copy(PersistentLayerDefinitions objToSave)
      {
         return new PersistentLayerDefinitions(objToSave);
      }

      @Override
      public String getObjectName(PersistentLayerDefinitions objToSave)
      {
         return objToSave._name;
      }

      @Override
      public void setObjectName(String name, PersistentLayerDefinitions objToSave)
      {
         objToSave._name = name;
      }

      @Override
      public String getUserName(PersistentLayerDefinitions objToSave)
      {
         return objToSave._username;
      }

      @Override
      public void setUserName(String userName, PersistentLayerDefinitions objToSave)
      {
         objToSave._username = userName;
      }

      @Override
      public String getClassType()
      {
         // The class type and the lock key are both the simple class name, so they are the same
         // string.
         return PersistentLayerDefinitions.class.getSimpleName();
      }

      @Override
      public String getDBLockKey()
      {
         return getClassType();
      }

      @Override
      public void completeLoad(PersistentLayerDefinitions obj, FiltrationContext context)
      {
         // Nothing to do here.
      }

      @Override
      public void prepareSave(PersistentLayerDefinitions obj)
      {  // Nothing to do here.
      }
      
   }
   /**
    * Passed to both the save and the load dialog, so they agree on extension, messages and
    * subdirectory.
    */
   public static LayerDefinitionSaveLoadMessageDefinitions MESSAGE_DEFINITIONS = new LayerDefinitionSaveLoadMessageDefinitions();
   
   

   public SetVisualHierarchyAction()
   {
      super("Set Visual Hierarchy", SchedulingGuiUtil.HIER_ICON);
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      // Clicks while the data model is loading are ignored.
      if (GuiFacade.getGuiDataModel().getIsLoading() == true) return;
      
      HierarchyDefinitionEditUi flexHierUi = getConfiguredFlexHier();
      flexHierUi.showFlexHierDialog(GuiFacade.getMainWindow());
      
   }
   
   /**
    * getConfiguredFlexHier builds through this method, so a subclass can supply another editor and
    * still get the toolbar.
    */
   protected HierarchyDefinitionEditUi createFlexHierUi()
   {
      return new HierarchyDefinitionEditUi(GuiFacade.getGuiDataModel());
   }
   
   public HierarchyDefinitionEditUi getConfiguredFlexHier()
   {
      HierarchyDefinitionEditUi flexHierUi = createFlexHierUi();
      
      JToolBar toolbar = createToolBar(flexHierUi);
      // The toolbar goes in the NORTH position of the editor's layout, above its content.
      flexHierUi.add(toolbar, BorderLayout.NORTH);
      return flexHierUi;
   }
   
   protected JToolBar createToolBar(HierarchyDefinitionEditUi flexHierUi)
   {
      JToolBar toolbar = new JToolBar();
      toolbar.setRollover(true);
      // The toolbar cannot be dragged out, so it stays fixed above the editor.
      toolbar.setFloatable(false);
      
      JButton loadButton = new JButton(GuiUtil.OPEN_ICON);
      loadButton.setToolTipText("Load another Gantt plot configuration");
      // The load and save listeners hold the same editor instance, so a loaded configuration is
      // what the next save writes.
      loadButton.addActionListener(new LoadAction(flexHierUi));
      
      JButton saveButton = new JButton(GuiUtil.SAVE_ICON);
      saveButton.setToolTipText("Save this Gantt plot configuration");
      saveButton.addActionListener(new SaveAction(flexHierUi));
      
      toolbar.add(loadButton);
      toolbar.add(saveButton);
      return toolbar;
   }

   
   /**
    * A named, user-tagged list of layer definitions written with Java externalization.
    * Externalizable requires the public no-argument constructor, which rebuilds the object before
    * readExternal fills it.
    */
   public static class PersistentLayerDefinitions  implements Externalizable
   {
      private static final long serialVersionUID = 3618908334700983722L;
      
      String _name;
      String _username;
      List<LayerDefinition> _layers;

      
      public PersistentLayerDefinitions()
      {
         
      }
      
      public PersistentLayerDefinitions(List<LayerDefinition> layers)
      {
         // Copies the list, so later edits in the editor do not change what is being saved.
         _layers = new ArrayList<>(layers);
      }
      
      public PersistentLayerDefinitions(PersistentLayerDefinitions basis)
      {
         _name = basis._name;
         _username = basis._username;
         _layers = new ArrayList<>(basis._layers);
      }
      
      @Override
      public void writeExternal(ObjectOutput out) throws IOException
      {
         // The write order of name, user and layers must match the read order in readExternal.
         out.writeObject(_name);
         out.writeObject(_username);
         // The list and every definition in it must be serializable for writeObject to succeed.
         out.writeObject(_layers);
      }

      @SuppressWarnings("unchecked")
      @Override
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
      {
         _name = (String)in.readObject();
         _username = (String)in.readObject();
         // The cast is unchecked; the elements are not checked to be layer definitions at this
         // point.
         _layers = (List<LayerDefinition>)in.readObject();
      }
      
   }
   
   private class SaveAction implements ActionListener
   {
      HierarchyDefinitionEditUi _flexHierUi;
      
      private SaveAction(HierarchyDefinitionEditUi flexHierUi)
      {
         _flexHierUi = flexHierUi;
      }

      @Override
      public void actionPerformed(ActionEvent e)
      {
         List<LayerDefinition> definitions = _flexHierUi.getCurrDefinition();
         // The name and user are left unset here.
         PersistentLayerDefinitions toSave = new PersistentLayerDefinitions(definitions);
         SettingsSaveDialog<PersistentLayerDefinitions, FiltrationContext> dialog = new SettingsSaveDialog<>(GuiFacade.getMainWindow(), "Save Layer Configuration", toSave, MESSAGE_DEFINITIONS);
         dialog.showDialog();
      }
   }
   
   private class LoadAction implements ActionListener
   {
      HierarchyDefinitionEditUi _flexHierUi;
      
      private LoadAction(HierarchyDefinitionEditUi flexHierUi)
      {
         _flexHierUi = flexHierUi;
      }

      @Override
      public void actionPerformed(ActionEvent e)
      {
         SettingsLoadDialog<PersistentLayerDefinitions, FiltrationContext> dialog = new SettingsLoadDialog<>(GuiFacade.getMainWindow(), "Load Layer Configuration", MESSAGE_DEFINITIONS, null);
         dialog.showDialog();
         
         // When nothing is loaded, the editor keeps its current layers.
         PersistentLayerDefinitions loadedObject = dialog.getLoadedObject();
         if (loadedObject != null)
         {
            _flexHierUi.setLayers(loadedObject._layers);
         }
      }
   }

}
