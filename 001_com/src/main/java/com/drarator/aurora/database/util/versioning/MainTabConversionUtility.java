/*
 * Moves each plugin-type UI state packet's MAINTABSTATE value out of UI_STATE_PACKETS into a new
 * MAIN_SCHEDULING_TAB_STATES table, then drops that column. For every packet of type 'Plugin' it
 * draws one id from hibernate_sequence. It appends a UI_PLUGIN_STATES row for the main scheduling
 * tab after the packet's last list index, and it adds a MAIN_SCHEDULING_TAB_STATES row with the
 * same id whose pluginState is the old column value. The column is dropped only after the loop has
 * read it for every packet, and the commit comes last.
 */
package com.drarator.aurora.database.util.versioning;

import com.drarator.aurora.AuroraEntry;
import com.drarator.aurora.database.hibernate.HibernateUtil;
import com.drarator.aurora.database.util.DatabaseUtility;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.InfoLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class MainTabConversionUtility extends DatabaseUtility {
	
	
	public static void main(String [] argv) throws IOException {
		ConfigObject config = AuroraEntry.parseCommandLine(argv);
		InfoLogger.attach(System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		setAccessInfo(config, in);
		
		System.out.println("Connecting...");
		Session session = HibernateUtil.getCurrentSession();
		Transaction tx = null; 
		Connection connection = null;
		try{ 
			tx = session.beginTransaction(); 
			connection = session.connection();
			connection.setAutoCommit(false);
			String [] commands = new String[] {
					"create table MAIN_SCHEDULING_TAB_STATES (MAIN_SCHEDULING_TAB_STATE_ID number(19,0) not null, pluginState number(19,0) unique, primary key (MAIN_SCHEDULING_TAB_STATE_ID))"
			};
			System.out.println("Creating new table...");
			for(String command : commands) {
				PreparedStatement statement = connection.prepareStatement(command);
				statement.executeUpdate();
				statement.close();
			}
			
			System.out.println("Populating MAIN_SCHEDULING_TAB_STATES...");
			PreparedStatement packetIdQuery = connection.prepareStatement("select UI_STATE_PACKET_ID from UI_STATE_PACKETS where TYPE='Plugin'");
			ResultSet packetIdResults = packetIdQuery.executeQuery();
			
			PreparedStatement maxListIndexQuery = connection.prepareStatement("select MAX(LIST_INDEX) from UI_PLUGIN_STATES  where UI_STATE_PACKET_ID=?");
			PreparedStatement mainTabPluginQuery = connection.prepareStatement("select MAINTABSTATE  from UI_STATE_PACKETS where UI_STATE_PACKETS.UI_STATE_PACKET_ID=?");
			
			PreparedStatement sequenceQuery = connection.prepareStatement("select hibernate_sequence.NEXTVAL from dual");
			
			// This positional insert depends on the table's column order: the new id, two fixed
			// strings, the packet id and the list index.
			PreparedStatement insertPluginState = connection.prepareStatement("insert into UI_PLUGIN_STATES values( ?, 'com.drarator.aurora.ui.view.MainSchedulingTab', 'Edit', ?, ?)");
			PreparedStatement insertMainTabState = connection.prepareStatement("insert into MAIN_SCHEDULING_TAB_STATES values( ?, ? )");
			
			System.out.println("Updating Routines...");
			
			while(packetIdResults.next()) {
				int packetId = packetIdResults.getInt(1);
				
				// One sequence value serves as the primary key of both rows inserted below, which
				// ties the plugin state to its main-tab state.
				ResultSet sequenceResult = sequenceQuery.executeQuery();
				sequenceResult.next();
				int mainTabStateId = sequenceResult.getInt(1);
				sequenceResult.close();
				
				maxListIndexQuery.setInt(1, packetId);
				ResultSet maxIndexResult = maxListIndexQuery.executeQuery();
				maxIndexResult.next();
				// MAX over no rows is NULL, which getInt reads as 0, so a packet without plugin
				// states gets its new row at index 1, while one with indexes 0 to 2 gets index 3.
				int maxIndex = maxIndexResult.getInt(1);
				maxIndexResult.close();
				
				mainTabPluginQuery.setInt(1, packetId);
				ResultSet mainTabPluginResult = mainTabPluginQuery.executeQuery();
				mainTabPluginResult.next();
				// A NULL MAINTABSTATE also reads as 0. pluginState is unique, so two packets
				// carrying the same value make the second insert throw, and the whole run then
				// rolls back.
				int mainTabPluginId = mainTabPluginResult.getInt(1);
				mainTabPluginResult.close();
				
				insertPluginState.setInt(1, mainTabStateId);
				insertPluginState.setInt(2, packetId);
				insertPluginState.setInt(3, maxIndex+1);
				insertPluginState.executeUpdate();
				
				insertMainTabState.setInt(1, mainTabStateId);
				insertMainTabState.setInt(2, mainTabPluginId);
				insertMainTabState.executeUpdate();
			}
			
			insertPluginState.close();
			insertMainTabState.close();
			packetIdQuery.close();
			
			// The drop runs after the loop, because the loop reads this column for every packet.
			commands = new String[] {
					"alter table UI_STATE_PACKETS drop column MAINTABSTATE"
			};
			for(String command : commands) {
				PreparedStatement statement = connection.prepareStatement(command);
				statement.executeUpdate();
				statement.close();
			}
			
			tx.commit();
			System.out.println("Complete!");
		} catch(Exception e) {
		     e.printStackTrace(); 
		     // A failure in rollback is only printed, so it cannot hide the first stack trace.
		     try {if (tx!=null) tx.rollback();}catch(Exception exception) { exception.printStackTrace(); }
		}
	}	
}
