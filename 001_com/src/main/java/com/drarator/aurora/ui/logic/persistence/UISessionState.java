/*
 * Holds a named, per-user UI session as a list of UIStatePacket objects and moves it between the
 * live GUI and its stored form. Before saving, prepareSave pulls the packets from the GUI and lets
 * each one prepare itself. After loading, completeLoad lets each packet restore itself while the
 * data model's loading flag is forced on. Each packet is written in its own exception-safe
 * partition, so an unreadable packet is reported and skipped rather than ending the read, and
 * static helpers clear the current UI tabs.
 */
package com.drarator.aurora.ui.logic.persistence;

import com.google.common.collect.Lists;
import com.drarator.aurora.database.HibernateRoot;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.printing.PrintResolutionHelper;
import com.drarator.aurora.ui.view.MainAuroraTab;
import com.drarator.aurora.ui.view.SchedulingGui;
import com.drarator.aurora.ui.view.filedialog.ModelAgnosticSettings;
import com.drarator.aurora.util.AuroraUtil;

import java.awt.Component;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UISessionState extends HibernateRoot implements Externalizable, ModelAgnosticSettings
{
	private static final long serialVersionUID = -7310059376976808227L;

	private static final Logger LOGGER = LoggerFactory.getLogger(UISessionState.class);
	
	private String 			  	      _name;
	private String 				      _userName;
	private final List<UIStatePacket> _packets = new ArrayList<UIStatePacket>();
	/**
	 * Points at the instance whose readExternal started most recently. It is set before any field
	 * is read, so during loading it refers to a partly filled object.
	 */
	public static UISessionState      _newlyLoadedState = null;
	
	public UISessionState()
	{
		// nothing.		
	}
	
	/**
	 * Deep-copies the packets: each gets a fresh instance from createInstance, which copyInto then
	 * fills. A packet whose copyInto is not overridden therefore comes out carrying nothing from
	 * the model.
	 */
	public UISessionState(UISessionState model)
	{
		_name = model._name;
		_userName = model._userName;
		
		for(UIStatePacket packet : model._packets)
		{
			UIStatePacket sessionStatePacket = packet.createInstance();
			packet.copyInto(sessionStatePacket);
			_packets.add(sessionStatePacket);
		}
	}
	
	public void setName(String name)
	{
		_name = name;
	}
	
	public String getName()
	{
		return _name;
	}
	
	public void setUserName(String userName)
	{
		_userName = userName;
	}
	
	public String getUserName()
	{
		return _userName;
	}
	
	public List<UIStatePacket> getSessionStatePackets()
	{
		// Returns a new list, so callers can't change the order or membership of packets, but the
		// packets themselves are shared.
		return new ArrayList<UIStatePacket>(_packets);
	}
	
	private void setSessionStatePackets(List<UIStatePacket> packets)
	{
		_packets.clear();
		
		// A null argument just leaves the list empty.
		if(packets != null)
			_packets.addAll(packets);
	}
	
	/**
	 * Removes file-associated custom tabs, then resets the main tab without the new-UI flag. This
	 * reset also covers a GUI whose main tab isn't among the pane's components.
	 */
	public static void clearUIState()
	{
		// clear the UI tabs
		UISessionState.clearCustomTabs(false);
		
		// clear the main tab.
		SchedulingGui gui = GuiFacade.getGui();
		if(gui != null)
		{
			MainAuroraTab mainTab = gui.getMainTab();
			SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
			mainTab.reset(dataModel, dataModel.getConfigObject(), false);
		}
	}
	
	public static void clearCustomTabs(boolean isLoadingNewUi)
	{
		JTabbedPane tabPane = GuiFacade.getMainTabs();
		if(tabPane != null)
		{
			// Tabs to drop are gathered in a first pass over the components and handled in later
			// passes.
			List<AuroraTab> oldTabs = Lists.newArrayList();
			
			for(Component tab : tabPane.getComponents())
			{
				if(tab == GuiFacade.getGui().getMainTab())
				{
					// special processing for main tab.
					GuiFacade.getGui().getMainTab().reset(GuiFacade.getGuiDataModel(), GuiFacade.getGuiDataModel().getConfigObject(), isLoadingNewUi);
				}
				else if(tab instanceof AuroraTab)
				{
					AuroraTab auroraTab = (AuroraTab)tab;
					
					// remove the tab if it's associated with the current UI file.
					if(auroraTab.isAssociatedWithCurrentFile())
					{
						oldTabs.add(auroraTab);
					}
				}
			}
			
			// Every gathered tab gets closing() before any of them is removed from the pane.
			for(AuroraTab tab : oldTabs)
				tab.closing();				
			
			for(AuroraTab tab : oldTabs)
				tabPane.remove(tab);
			
		}
	}
	   
   public void prepareSave()
   {
      SchedulingGui gui = GuiFacade.getGui();
      // Replaces any packets held before with the GUI's current ones, so a reused session object
      // saves only the present state.
      setSessionStatePackets(gui.getPersistentSessionStatePackets());
      
      for(UIStatePacket packet : _packets)
      {
         packet.prepareSave();
      }
   }
	
	public void completeLoad()
	{
		// The previous loading flag is saved and put back afterwards, so a caller that already had
		// it on keeps it on.
		boolean isLoadingVal = GuiFacade.getGuiDataModel().getIsLoading();
		GuiFacade.getGuiDataModel().setIsLoading(true);
		
		for(UIStatePacket packet : _packets)
		{
         packet.completeLoad();
		}
		
		// Printer settings are resolved after every packet has loaded, while the flag is still on.
		PrintResolutionHelper.getInstance().resolvePrinterSettings();
		
		GuiFacade.getGuiDataModel().setIsLoading(isLoadingVal);
	}
	
    @Override
    public void makeReferencesAbstract()
    {
        for (UIStatePacket packet : _packets)
        {
            // Only packets that implement ModelAgnosticSettings take part, and the rest are left
            // as they are.
            if (packet instanceof ModelAgnosticSettings)
            {
                ((ModelAgnosticSettings) packet).makeReferencesAbstract();
            }
        }
    }

    @Override
    public void makeReferencesConcrete()
    {
        for (UIStatePacket packet : _packets)
        {
            if (packet instanceof ModelAgnosticSettings)
            {
                ((ModelAgnosticSettings) packet).makeReferencesConcrete();
            }
        }
    }
    
	@Override
	public void writeExternal(ObjectOutput is) throws IOException
	{
		super.writeExternal(is);
		is.writeObject(_name);
		is.writeObject(_userName);
		// This count tells readExternal how many partitions to read.
		is.writeInt(_packets.size());
		
		for(UIStatePacket packet : _packets)
		{
			AuroraUtil.writeToExceptionSafePartition(is, packet, null);
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void readExternal(ObjectInput is) throws IOException, ClassNotFoundException
	{
		_newlyLoadedState = this;

		super.readExternal(is);
		_name = (String)is.readObject();
		_userName = (String)is.readObject();
		
		int npackets = is.readInt();
		
		// Each partition is read on its own: exceptions raised inside it are collected and sent to
		// the central handler, and a null result is skipped. For example, with three packets
		// written and the second unreadable, loading yields two packets and still reads the third.
		for(int i = 0; i < npackets; i++)
		{
			List<Throwable> caughtExceptions = Lists.newArrayList();
			UIStatePacket packet = (UIStatePacket)AuroraUtil.readFromExceptionSafePartition(is, null, caughtExceptions);
			
			for(Throwable exc : caughtExceptions)
			{
				CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT).handleException(
					"Caught an exception while reading part of the UI state, but we expect to be able to continue reading the remainder of the file.",
					exc);
			}
			
			if(packet != null)
				_packets.add(packet);
		}         
	}

}
