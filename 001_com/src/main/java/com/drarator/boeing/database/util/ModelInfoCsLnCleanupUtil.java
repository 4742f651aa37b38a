/*
 * Console cleanup that deletes MODEL_CS_LN_POS_INFO rows whose MODEL_INFO_ID has no matching row
 * in MODEL_INFO. main reads the test and quiet flags, connects through Hibernate with the Boeing
 * configuration, counts referenced and orphaned IDs, deletes each orphaned ID's rows, and
 * recounts. It then rolls back in test mode or commits otherwise. All of this work shares one
 * Hibernate transaction on the session's JDBC connection, so nothing is persisted until the final
 * commit.
 */
package com.drarator.boeing.database.util;

import com.drarator.aurora.AuroraEntry;
import com.drarator.aurora.AuroraException;
import com.drarator.aurora.database.hibernate.HibernateUtil;
import com.drarator.aurora.database.util.DatabaseUtility;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.InfoLogger;
import com.drarator.boeing.database.hibernate.BoeingHibernateConfigFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class ModelInfoCsLnCleanupUtil extends DatabaseUtility
{
	public static void main( String[] args ) throws IOException
	{
		boolean isTest = false;
		boolean isQuiet = false;
		for ( final String arg : args )
		{
			// This is a substring match: any argument containing "test" or "quiet" sets the flag,
			// and the same arguments are still passed on to parseCommandLine.
			if ( arg.contains( "test" ) )
			{
				isTest = true;
			}
			if ( arg.contains( "quiet" ) )
			{
				isQuiet = true;
			}
		}
		if ( isTest )
		{
			System.out.println( "Running in test mode (will roll back at completion)" );
		}
		if ( isQuiet )
		{
			System.out.println( "Running in quiet mode (will not print out all deletions)" );
		}

		final ConfigObject config = AuroraEntry.parseCommandLine( args );
		InfoLogger.attach( System.out );
		final BufferedReader in = new BufferedReader( new InputStreamReader( System.in ) );
		setAccessInfo( config, in );

		System.out.println( "Connecting..." );

		try
		{
			HibernateUtil.init( new BoeingHibernateConfigFactory() );
		}
		catch ( final AuroraException e )
		{
			e.printStackTrace();
			return;
		}
		Session session = HibernateUtil.getCurrentSession();

		Transaction tx = null;
		Connection connection = null;

		try
		{
			tx = session.beginTransaction();
			connection = session.connection();
			connection.setAutoCommit( false );
			
			ResultSet count1goodResult = connection.createStatement().executeQuery( 
					"select count(distinct MODEL_INFO_ID) from MODEL_CS_LN_POS_INFO where MODEL_INFO_ID in (select MODEL_INFO_ID from MODEL_INFO)" );
			// The count stays -1 if the query returns no row, so a printed -1 means no count was
			// obtained.
			int count1good = -1;
			if ( count1goodResult.next() ) count1good = count1goodResult.getInt( 1 );
			
			ResultSet count1badResult = connection.createStatement().executeQuery( 
					"select count(distinct MODEL_INFO_ID) from MODEL_CS_LN_POS_INFO where not MODEL_INFO_ID in (select MODEL_INFO_ID from MODEL_INFO)" );
			int count1bad = -1;
			if ( count1badResult.next() ) count1bad = count1badResult.getInt( 1 );
			System.out.println("Will remove " + count1bad + "; will leave " + count1good);

			final List< Long > deletedIds = new ArrayList< Long >();
			// Each distinct orphaned ID is deleted separately so per-ID row counts can be printed.
			// For example, an ID with 3 position rows adds 1 to numIdsRemoved and 3 to
			// numRowsRemoved.
			ResultSet orphanRS = connection.createStatement().executeQuery( 
					"select distinct MODEL_INFO_ID from MODEL_CS_LN_POS_INFO where not MODEL_INFO_ID in (select MODEL_INFO_ID from MODEL_INFO)" );
			int numIdsRemoved = 0;
			int numRowsRemoved = 0;
			while ( orphanRS.next() )
			{
				final long modelId = orphanRS.getLong( 1 );

				try
				{
					if (! isQuiet )
					{
						System.out.println( "Deleting " + modelId + " from MODEL_CS_LN_POS_INFO" );
					}
					final PreparedStatement statement = connection.prepareStatement( "delete from MODEL_CS_LN_POS_INFO where MODEL_INFO_ID=" + modelId );
					final int rowsAffected = statement.executeUpdate( );
					numIdsRemoved++;
					numRowsRemoved += rowsAffected;
					if (! isQuiet )
					{
						System.out.println( "\t" + rowsAffected + " deleted" );
					}
					statement.close();
				}
				catch ( final Exception e )
				{
					// A failed delete is printed and skipped; the loop continues with the next ID,
					// and the failure is not counted.
					e.printStackTrace();
				}
			}
			System.out.println( numIdsRemoved + " IDs removed" );
			System.out.println( numRowsRemoved + " rows removed" );
			
			// Recounting on the same uncommitted transaction shows the effect of the deletes; in
			// test mode these final numbers describe a state that the rollback then discards.
			count1goodResult = connection.createStatement().executeQuery( 
					"select count(distinct MODEL_INFO_ID) from MODEL_CS_LN_POS_INFO where MODEL_INFO_ID in (select MODEL_INFO_ID from MODEL_INFO)" );
			count1good = -1;
			if ( count1goodResult.next() ) count1good = count1goodResult.getInt( 1 );
			
			count1badResult = connection.createStatement().executeQuery( 
					"select count(distinct MODEL_INFO_ID) from MODEL_CS_LN_POS_INFO where not MODEL_INFO_ID in (select MODEL_INFO_ID from MODEL_INFO)" );
			count1bad = -1;
			if ( count1badResult.next() ) count1bad = count1badResult.getInt( 1 );
			System.out.println("Final result = " + count1bad + " bad; " + count1good + " good");
			
			System.out.println( new Date( System.currentTimeMillis() ) + ": Finished!" );
			if ( isTest )
			{
				tx.rollback();
			}
			else
			{
				tx.commit();
			}
		}
		catch ( final Exception e )
		{
			// Any other failure rolls back the whole transaction, including deletes already
			// executed, provided the transaction was begun.
			e.printStackTrace();

			try
			{
				if ( tx != null )
				{
					tx.rollback();
				}
			}
			catch ( final Exception e1 )
			{
				e1.printStackTrace();
			}
		}
	}
}
