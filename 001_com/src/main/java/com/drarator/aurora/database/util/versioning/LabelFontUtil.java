/*
 * Creates the LABEL_FONTS table and fills it with one row per LABEL_FUNCTIONS row, each holding
 * the same serialized default font under that row's label configuration id and list index. The
 * font is serialized before any database work. setAccessInfo is given the parsed command-line
 * config and a reader on standard input. The table creation and all inserts then run through the
 * JDBC connection behind the current Hibernate session, in one transaction that is committed at
 * the end or rolled back on any exception.
 */
package com.drarator.aurora.database.util.versioning;

import com.drarator.aurora.AuroraEntry;
import com.drarator.aurora.database.hibernate.HibernateUtil;
import com.drarator.aurora.database.util.DatabaseUtility;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.InfoLogger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class LabelFontUtil extends DatabaseUtility {

	public static void main(String [] argv) throws IOException {
		ConfigObject config = AuroraEntry.parseCommandLine(argv);
		InfoLogger.attach(System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		ObjectOutputStream outStream = new ObjectOutputStream(byteStream);
		// A serialization failure here escapes main as an IOException before any connection is
		// made.
		outStream.writeObject(GuiUtil.DEFAULT_FONT);
		// These Java serialization bytes are written once and reused for every row, and the elt
		// column takes at most 1024 bytes.
		byte [] defaultFontBytes = byteStream.toByteArray();
		setAccessInfo(config, in);
		
		System.out.println("Connecting to db...");
		Session session = HibernateUtil.getCurrentSession();
		Transaction tx = null; 
		Connection connection = null;
		try{ 
			tx = session.beginTransaction(); 
			connection = session.connection();
			// With auto-commit off, the inserts become visible only at tx.commit.
			connection.setAutoCommit(false);

			System.out.println("Creating LABEL_FONTS table");
			PreparedStatement create = connection.prepareStatement("create table LABEL_FONTS (LABEL_CONFIGURATION_ID number(19,0) not null, elt raw(1024), LIST_INDEX number(10,0) not null, primary key (LABEL_CONFIGURATION_ID, LIST_INDEX))");
			create.execute();
			create.close();

			System.out.println("Selecting functions from LABEL_FUNCTIONS");
			PreparedStatement select = connection.prepareStatement("select LABEL_CONFIGURATION_ID, LIST_INDEX from LABEL_FUNCTIONS");
			ResultSet results = select.executeQuery();
			
			PreparedStatement insert = connection.prepareStatement("insert into LABEL_FONTS values (?, ?, ?)");
			System.out.print("Populating LABEL_FONTS table");
			while(results.next())
			{
				// Copying each function's key pair means a label with functions at list indexes 0,
				// 1 and 2 gets three font rows at those same indexes.
				int labelId = results.getInt(1);
				int listIndex = results.getInt(2);
				insert.setInt(1, labelId);
				insert.setBytes(2, defaultFontBytes);
				insert.setInt(3, listIndex);
				insert.execute();
				System.out.print(".");
			}
			System.out.println();
			insert.close();
			select.close();
			tx.commit();
		} catch(Exception e) {
		     e.printStackTrace(); 
		     try {if (tx!=null) tx.rollback();}catch(Exception exception) { exception.printStackTrace(); }
		}
		// This line prints after a rollback as well as after a commit.
		System.out.println("Done!");
	}
}
