/*
 * Command-line tool that gives each model last saved on or before a cutoff date a new expiration
 * date, staggered out from a start date the user enters. main reads the test flag and connection
 * settings, initialises Hibernate, and hands stdin to setExpirationDates. That method asks for the
 * cutoff and start date and checks the start with parseExpiration. It then loads and orders the
 * matching rows with getTargets in one transaction and writes the dates in a second transaction
 * through the overload that takes the model list. In test mode the updates still run, but that
 * second transaction is rolled back.
 */
package com.drarator.boeing.database.util;

import com.google.common.base.Objects;
import com.drarator.aurora.AuroraEntry;
import com.drarator.aurora.AuroraException;
import com.drarator.aurora.database.hibernate.HibernateUtil;
import com.drarator.aurora.database.util.DatabaseUtility;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.InfoLogger;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.database.hibernate.BoeingHibernateConfigFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class SetStaggeredExpirationDates extends DatabaseUtility
{
	/**
	 * One selected MODEL_INFO row. Its natural order puts rows with no saved time first, then
	 * oldest saved time first, with equal times ordered by id, so older models receive the earlier
	 * expirations.
	 */
	private class ModelInfo implements Comparable<ModelInfo>
	{
		protected int				_modelId;
		protected String			_name;
		protected String			_modifiedBy;
		protected Date				_modifiedDate;
		protected ShaiCalendar		_expirationDate;
		
		protected ModelInfo(int modelId, String name, String savedBy, Date lastSaved)
		{
			_modelId = modelId;
			_name = name;
			_modifiedBy = savedBy;
			_modifiedDate = lastSaved;
		}
		
		@Override
		public int compareTo(ModelInfo o)
		{
			// Equal dates, including two nulls, fall back to id order. This check has to come
			// first, because the null checks below would otherwise return -1 for two null dates.
			if (Objects.equal(this._modifiedDate, o._modifiedDate))
			{
				if (this._modelId<o._modelId)
					return -1;
				return 1;
			}
			
			if (this._modifiedDate==null)
				return -1;
			else if (o._modifiedDate==null)
				return 1;
			// Reached only when the dates differ and both are non-null.
			return this._modifiedDate.compareTo(o._modifiedDate);
		}
	}
	
	boolean		_testMode = false;

	public static void main(String[] args) throws IOException
	{
		// The flag is recognised only as the first or last argument, as in "-test x" or "x -test";
		// the full argument list still goes to parseCommandLine.
		boolean testMode = args.length>0 && ("-test".equals(args[0]) || "-test".equals(args[args.length-1]));
		System.out.println("Test mode = "+testMode);
		
		ConfigObject config = AuroraEntry.parseCommandLine(args);
		
		InfoLogger.attach(System.out);
		
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		
		setAccessInfo(config, in);
		try
		{
			HibernateUtil.init(new BoeingHibernateConfigFactory());
		}
		catch (AuroraException e1)
		{
			e1.printStackTrace();
			return;
		}
		System.out.println("Connecting...");
		Session session = HibernateUtil.getCurrentSession();
		
		SetStaggeredExpirationDates setter = new SetStaggeredExpirationDates(testMode);
		try
		{
			setter.setExpirationDates(session, in);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public SetStaggeredExpirationDates(boolean testMode)
	{
		_testMode = testMode;
	}

	public void setExpirationDates(Session session, BufferedReader in) throws IOException, SQLException
	{
		List<ModelInfo> sortedModels = new LinkedList<>();
		
		System.out.println("Set staggered expiration dates for everything older than the specified modified date.");
		System.out.println("modified date cutoff MM/DD/YYYY:");
		String cutoff = in.readLine();
		// A blank or missing cutoff ends the run before any date is parsed or any row is read.
		if (cutoff==null || cutoff.trim().equals(""))
			return;
		System.out.println("expiration basis MM/DD/YYYY (this will be the first exiration to be used, and expirations will stagger out from there):");
		String expiration = in.readLine();
		
		ShaiCalendar expirationDate = parseExpiration(expiration);
		if (expirationDate==null)
			return; // Usage block was already printed within the parseExpiration() method
		
		Transaction tx = session.beginTransaction();
		// The cutoff text is passed to the query unparsed, so its format is checked only by the
		// database's TO_DATE with the MM/DD/YYYY mask.
		sortedModels = getTargets(session.connection(), cutoff);
		tx.commit();
		
		setExpirationDates(session, sortedModels, expirationDate);
	}

	private ShaiCalendar parseExpiration(String expiration)
	{
		String[] dateBits = expiration.split("/");
		if (dateBits.length!=3)
		{
			System.out.println("Expected MM/DD/YYYY; received "+expiration);
			return null;
		}
		int[] parsedDateBits = new int[3];
		for (int index = 0; index < dateBits.length; index++)
		{
			if (!AuroraUtil.isInteger(dateBits[index]))
			{
				System.out.println("Expected MM/DD/YYYY; received "+expiration+" (section "+(index+1)+" is not an integer)");
				return null;
			}
			parsedDateBits[index] = Integer.parseInt(dateBits[index]);
		}
		// Fields arrive as month, day, year, and the month is passed one lower, so 03/15/2030
		// becomes ShaiCalendar(2030, 2, 15).
		ShaiCalendar expirationDate = new ShaiCalendar(parsedDateBits[2],parsedDateBits[0]-1,parsedDateBits[1]);
		System.out.println("Parsed expiration date = "+expirationDate.standardFormat());
		// A start date earlier than the current moment is refused, and the null return ends the
		// run.
		if (expirationDate.before(new ShaiCalendar()))
		{
			System.out.println("Your specified expiration date is in the past. That is very dangerous, and is not currently supported. Please specify an expiration date in the future.");
			return null;
		}
		return expirationDate;
	}

	/**
	 * Sends one UPDATE per model, in list order, in JDBC batches. It returns true once the
	 * transaction is committed or, in test mode, rolled back; any exception rolls back and returns
	 * false. The session argument is replaced by the current session before use.
	 */
	protected boolean setExpirationDates(Session session, List<ModelInfo> modelsToUpdate, ShaiCalendar expirationStart)
	{
		System.out.println("Processing "+modelsToUpdate.size()+" models with expiration basis "+expirationStart);
		Transaction tx = null;
		Connection connection = null;
		try
		{
			session = HibernateUtil.getCurrentSession();
			tx = session.beginTransaction();
			
			connection = session.connection();
			// Autocommit is switched off so the batched updates stay inside tx and can still be
			// rolled back.
			connection.setAutoCommit(false);
			
			Statement statement = connection.createStatement();
			
			boolean hasWaiting = false;
			int counter = 0;
			for (ModelInfo model : modelsToUpdate)
			{
				String formattedExpiration = expirationStart.standardFormat();
				System.out.println(model._modelId+"\t"+model._name+"\t"+model._modifiedDate+"\t"+model._modifiedBy+"\t"+formattedExpiration);
				
				// The model id and the formatted date are written straight into the SQL text, so
				// each batch entry is a complete statement.
				String setStatement = "update Model_Info set EXPIRATION_DATE=TO_DATE('"+formattedExpiration+"', 'MM/DD/YYYY HH24:MI') where MODEL_INFO_ID="+model._modelId;
				statement.addBatch(setStatement);
				hasWaiting = true;
				
				counter++;
				// Every third model moves the expiration half an hour later
				if (counter % 3 == 0) {
					expirationStart = expirationStart.getRelativeDay(.5/24, true);
					System.out.println("Updated expiration date to "+expirationStart.standardFormat());
				}
				// Every fifth model the batch is sent and the session is flushed and cleared.
				// hasWaiting records whether any statements are queued since the last send; with 7
				// models, the batch goes after the fifth and the last two go in the final send
				// below.
				if (counter % 5 == 0) {
					System.out.println("Executing...");
					statement.executeBatch();
					statement.clearBatch();
					session.flush();
					session.clear();
					hasWaiting = false;
				}
			}
			
			if (hasWaiting)
			{
				System.out.println("Executing...");
				statement.executeBatch();
				statement.clearBatch();
				session.flush();
				session.clear();
			}
			
			statement.close();
			
			// In test mode the executed updates are undone, so the printed plan can be checked
			// without keeping any changes.
			if (this._testMode)
			{
				tx.rollback();
			}
			else
			{
				tx.commit();
			}
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				if (tx!=null)
					tx.rollback();
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
			return false;
		}
	}
	
	private List<ModelInfo> getTargets(Connection connection, String modifiedCutoff) throws SQLException
	{
		System.out.println("Looking up models that meet target cutoff criteria...");
		
		List<ModelInfo> allModels = new ArrayList<>(1000);
		
        // Selects rows saved on or before the cutoff day; a row whose LAST_SAVED_TIME is null does
        // not satisfy the SQL comparison.
        PreparedStatement selectStatement = connection.prepareStatement("select MODEL_INFO_ID, NAME, LAST_SAVED_BY, LAST_SAVED_TIME from MODEL_INFO where LAST_SAVED_TIME<=TO_DATE(?, 'MM/DD/YYYY')");
        selectStatement.setString(1, modifiedCutoff);
        ResultSet resultSet = selectStatement.executeQuery();
        while (resultSet.next())
        {
        	int id = resultSet.getInt(1);
        	String name = resultSet.getString(2);
        	String savedBy = resultSet.getString(3);
        	Date lastSaved = resultSet.getDate(4);
        	allModels.add(new ModelInfo(id, name, savedBy, lastSaved));
        }
        selectStatement.close();
        
		// Sorting here fixes the order in which the expirations are handed out.
		Collections.sort(allModels);
		
		return allModels;
	}
}
