/*
 * Console driver for ApiClient with String keys. The constructor loads apiClient.ini from a config
 * directory, opens a client, seeds a sample model when the startup status is NEW, then hands
 * control to a loop reading standard input until "exit" or end of input, and finally shuts the
 * client down. The loop routes each line by its prefix to a handler. Each handler splits the line
 * on single spaces, checks argument counts and key existence, and calls create, delete, edit,
 * property or scheduling methods on the shared _api field.
 */
package com.drarator.aurora.networking.api.test;

import com.drarator.aurora.AuroraException;
import com.drarator.aurora.domain.api.helpers.ResourceAssignment;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.networking.api.ApiClient;
import com.drarator.aurora.networking.api.PropValPair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

public class ApiTest
{
	/**
	 * Stays null when the config file is missing, but in that case the constructor returns before
	 * any handler can run.
	 */
	ApiClient<String> _api;

	public ApiTest( String configDir )
	{
		try
		{
			System.out.println( "Starting API" );
			// The path is configDir, a double slash, then the file name, e.g.
			// "config//apiClient.ini" with the default directory.
			InputStream ioStream = getConfigIo( configDir + "//" + "apiClient.ini" );
			if( ioStream == null )
			{
				System.out.println( "Could not create API without config file" );
				return;
			}

			// The "IP Number" string passed here is also the property name set on each seeded task
			// in performModelSetup.
			_api = new ApiClient<String>( ioStream, "localhost", null, null, null, "IP Number", "61531", "test_model9o" );

			ApiClient.StartupStatus startupStatus = _api.getStartupStatus();
			System.out.println( startupStatus + " API ready" );
			_api.getKnownElements();

			// Seeding runs only for the NEW status, so other startup statuses skip recreating the
			// fixed keys Resource-n, Project-1 and Task-n.
			if( startupStatus.equals( ApiClient.StartupStatus.NEW ) )
				performModelSetup();

			performTextDrivenInteraction();
			// Only reached after the user types "exit" or input ends; an exception earlier skips the shutdown
			// call.
			_api.shutdown( false );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	protected InputStream getConfigIo( String configFile )
	{
		// A missing resource returns null silently; the error line prints only when the resource
		// exists but no stream is obtained.
		if( !FileManager.generalizedResourceExists( configFile ) )
			return null;

		InputStream ioStream = FileManager.generalizedGetStream( configFile );
		if( ioStream == null )
			System.out.println( "ERROR: Could not find config file " + configFile );
		return ioStream;
	}

	public void performModelSetup() throws AuroraException
	{
		// ii runs from 1 to 9, creating Resource-1 through Resource-9 as Labor resources named
		// Mech-1 to Mech-9.
		for( int ii = 1; ii < 10; ii++ )
		{
			String id = "Resource-" + ii;
			_api.createResource( id, Arrays.asList( new PropValPair( "name", "Mech-" + ii ), new PropValPair( "resource type", "Labor" ) ) );
		}

		String projectIdStr = "Project-1";
		_api.createProject( projectIdStr, Arrays.asList( new PropValPair( "name", "Project" ) ) );

		// Creates Task-1 to Task-9 in Project-1, tagged IP-1 to IP-9. Each gets a requirement of 1
		// unit of Resource-1, so all nine tasks name the same resource.
		for( int ii = 1; ii < 10; ii++ )
		{
			String taskIdStr = "Task-" + ii;
			_api.createTaskInProject( taskIdStr, projectIdStr, Arrays.asList( new PropValPair( "name", "T" + ii ), new PropValPair( "IP Number", "IP-" + ii ) ) );

			String rsrcIdStr = "Resource-" + 1;
			_api.createResourceRequirement( taskIdStr, rsrcIdStr, 1d );
		}
	}

	public void performTextDrivenInteraction()
	{
		@SuppressWarnings( "resource" )
		Scanner scanner = new Scanner( System.in );
		// Each command's exception is printed and the loop continues; only "exit" or end of input leaves it.
		while( true )
		{
			try
			{
				System.out.println( "What would you like me to do? (enter command/help/exit)" );
				// Checked before nextLine, which would throw NoSuchElementException once standard
				// input is closed.
				if( !scanner.hasNextLine() )
					break;
				String input = scanner.nextLine();
				// Branch order matters because matching is by startsWith: any line beginning with
				// "set" reaches the set handler, and "get property" must match as a whole prefix.
				if( "exit".equalsIgnoreCase( input ) )
					break;
				else if( "help".equalsIgnoreCase( input ) )
				{
					System.out.println( "Command options:" );
					System.out.println( "\texit - shuts down test API and corresponding server session." );

					System.out.println();
					System.out.println( "\tcreate resource <id> <name>" );
					System.out.println( "\tcreate project <id> <name>" );
					System.out.println( "\tcreate task <id> <projectId> <name>" );
					System.out.println( "\tcreate constraint <pred_id> <succ_id>" );
					System.out.println( "\tcreate requirement <taskId> <rsrcId>" );

					System.out.println();
					System.out.println( "\tdelete resource <id>" );
					System.out.println( "\tdelete project <id>" );
					System.out.println( "\tdelete task <id>" );

					System.out.println();
					System.out.println( "\tset property <id> <property_name> <property_value>" );

					System.out.println();
					System.out.println( "\tget property <id> <property_name>" );

					System.out.println();
					System.out.println( "\tlist external IDs" );

					System.out.println();
					System.out.println( "\tschedule" );

					System.out.println();
					System.out.println( "\tsend message <msg>" );

					System.out.println();
					System.out.println( "\tprint schedule results" );

					System.out.println( "\tprint task model" );
				}
				else if( input.startsWith( "create" ) )
				{// --- CREATE (CATCH AS MUCH AS POSSIBLE GRACEFULLY) --- //
					tryHandleCreateCommand( input );
				}
				else if( input.startsWith( "delete" ) )
					tryHandleDeleteCommand( input );
				else if( input.startsWith( "get property" ) )
					tryHandleGetCommand( input );
				else if( input.startsWith( "set" ) )
					tryHandleSetCommand( input );
				else if( input.startsWith( "print properties" ) )
					printProperties( input );
				else if( input.startsWith( "list external IDs" ) )
				{
					Set<String> extIdSet = _api.getKnownElements();
					List<String> sortedIds = new ArrayList<String>( extIdSet );
					Collections.sort( sortedIds );
					System.out.println( "Known IDs:" );
					for( String id : sortedIds )
						System.out.println( "\t" + id );
				}
				else if( input.startsWith( "schedule" ) )
				{
					_api.getApiInterface().getModuleHelper().getSchedulingModule().schedule( true );
				}
				else if( input.startsWith( "print schedule results" ) )
					printScheduleResults();
				else if( input.startsWith( "print task model" ) )
					printTaskModel();
				else
					System.out.println( "I'm sorry, I don't understand '" + input + "'" );
			}
			catch( Exception e )
			{
				System.out.println( e.toString() );
			}
		}
	}

	private void printScheduleResults() throws AuroraException
	{
		List<Identifier> allTasks = _api.getTaskInstances();
		for( Identifier taskId : allTasks )
		{
			// The Date and List types come from the generic return, so a property stored under
			// another type throws ClassCastException, which the loop catches and prints.
			Date startDate = _api.getPropertyValueFromAuroraId( taskId, "start date" );
			Date endDate = _api.getPropertyValueFromAuroraId( taskId, "end date" );
			String extId = _api.getExtId( taskId );
			System.out.println( extId + ": " + "start=" + startDate + "; " + "end=" + endDate );

			// Each assignment prints its resource Identifier on one line and that resource's
			// external key on the next.
			List<ResourceAssignment> assignments = _api.getPropertyValueFromAuroraId( taskId, "resource assignments" );
			for( ResourceAssignment assignment : assignments )
			{
				Identifier rsrcId = assignment.getResourceId();
				System.out.println( rsrcId );
				String teamcenterRsrcId = _api.getExtId( rsrcId );
				System.out.println( teamcenterRsrcId );
			}
		}
	}

	private void printTaskModel() throws AuroraException
	{
		List<Identifier> allTasks = _api.getTaskInstances();
		for( Identifier taskId : allTasks )
		{
			List<String> predecessors = _api.getPredecessors( taskId );
			String extId = _api.getExtId( taskId );
			System.out.println( extId + ": " + "predecessors=" + predecessors );
		}
	}

	private void tryHandleGetCommand( String input ) throws AuroraException
	{
		String[] bits = input.split( " " );
		// Needs at least four tokens: "get", "property", the key and one or more words of property
		// name.
		if( bits.length < 4 )
		{
			System.out.println( "Not enough parameters for get" );
			return;
		}

		String uid = bits[2];
		// Everything after "get property <id>" is the name, so names with spaces work: "get
		// property Task-1 start date" gives uid Task-1 and propName "start date".
		String propName = input.replace( "get property " + uid, "" );
		propName = propName.trim();
		System.out.println( "Trying to get " + propName );

		Object propVal = _api.getPropertyValue( uid, propName );

		System.out.println( "\t" + propVal );
	}

	private void printProperties( String input ) throws AuroraException
	{
		String[] bits = input.split( " " );
		if( bits.length < 3 )
		{
			System.out.println( "Not enough parameters for print properties" );
			return;
		}

		// The third token is the external key. It is mapped to an Aurora Identifier, and the raw
		// properties under that Identifier are listed.
		String uid = bits[2];
		Identifier auroraId = _api.getAuroraIdFromExtId( uid );
		List<PropValPair> properties = _api.getRawProperties( auroraId );
		System.out.println( "Properties for " + uid + "/" + auroraId + ":" );
		for( PropValPair property : properties )
			System.out.println( "\t" + property );
	}

	private void tryHandleCreateCommand( String input ) throws AuroraException
	{
		// Splitting on a single space turns repeated spaces into empty tokens, which count toward
		// the length checks and are joined into names.
		String[] createBits = input.split( " " );
		if( input.startsWith( "create resource" ) )
		{
			// This branch creates without an isElementKnown check, while the project and task
			// branches reject known keys first.
			if( createBits.length < 4 )
			{
				System.out.println( "Please try again, in format" );
				System.out.println( "create resource <id> <name>" );
			}
			else
			{
				String id = createBits[2];
				String name = compileNameFromBits( createBits, 3 );
				_api.createResource( id, Arrays.asList( new PropValPair( "name", name ) ) );
			}
		}
		else if( input.startsWith( "create project" ) )
		{
			if( createBits.length < 4 )
			{
				System.out.println( "Please try again, in format" );
				System.out.println( "create project <id> <name>" );
				return;
			}

			String id = createBits[2];
			String name = compileNameFromBits( createBits, 3 );

			// Rejects a known key before createProject is reached.
			if( _api.isElementKnown( id ) )
			{
				System.out.println( "An element with id " + id + " already exists. IDs must be unique." );
				return;
			}

			_api.createProject( id, Arrays.asList( new PropValPair( "name", name ) ) );
		}
		else if( input.startsWith( "create task" ) )
		{
			// A task needs five tokens: "create task T10 Project-1 Pump check" gives id T10,
			// project Project-1 and name "Pump check".
			if( createBits.length < 5 )
			{
				System.out.println( "Please try again, in format" );
				System.out.println( "create task <id> <projectId> <name>" );
				return;
			}

			String id = createBits[2];

			if( _api.isElementKnown( id ) )
			{
				System.out.println( "An element with id " + id + " already exists. IDs must be unique." );
				return;
			}

			String projId = createBits[3];
			if( !_api.isElementKnown( projId ) )
			{
				System.out.println( "Project " + projId + " is unknown" );
				return;
			}

			String name = compileNameFromBits( createBits, 4 );
			_api.createTaskInProject( id, projId, Arrays.asList( new PropValPair( "name", name ) ) );
		}
		else if( input.startsWith( "create constraint" ) )
		{
			if( createBits.length < 4 )
			{
				System.out.println( "Please try again, in format" );
				System.out.println( "create constraint <pred_id> <succ_id>" );
				return;
			}

			String id1 = createBits[2];
			String id2 = createBits[3];

			if( !_api.isElementKnown( id1 ) )
			{
				System.out.println( "Predecessor " + id1 + " is unknown" );
				return;
			}

			if( !_api.isElementKnown( id2 ) )
			{
				System.out.println( "Successor " + id2 + " is unknown" );
				return;
			}

			// Uses the overload without a project key and passes null for the property list.
			_api.createConstraint( id1, id2, null );
		}
		else if( input.startsWith( "create requirement" ) )
		{
			if( createBits.length < 4 )
			{
				System.out.println( "Please try again, in format" );
				System.out.println( "create requirement <taskId> <rsrcId>" );
				return;
			}

			String taskId = createBits[2];
			String rsrcId = createBits[3];

			if( !_api.isElementKnown( taskId ) )
			{
				System.out.println( "Task " + taskId + " is unknown" );
				return;
			}

			if( !_api.isElementKnown( rsrcId ) )
			{
				System.out.println( "Resource " + rsrcId + " is unknown" );
				return;
			}

			// Console-created requirements always carry an amount of 2, while seeded ones use 1.
			_api.createResourceRequirement( taskId, rsrcId, 2d );
		}
	}

	private void tryHandleDeleteCommand( String input ) throws AuroraException
	{
		String[] deleteBits = input.split( " " );
		// The second token picks the type and the third is the key, so "delete task Task-3" calls
		// deleteTask with Task-3.
		if( deleteBits.length < 3 )
		{
			System.out.println( "Deletion should take the form" );
			System.out.println( "delete <type> <id>" );
			System.out.println( "where type may be resource/project/task/constraint/requirement" );
		}
		else
		{
			// Constraints and requirements go through their single-key delete overloads, so the
			// key given must be the constraint's or requirement's own key.
			if( "resource".equals( deleteBits[1] ) )
				_api.deleteResource( deleteBits[2] );
			else if( "project".equals( deleteBits[1] ) )
				_api.deleteProject( deleteBits[2] );
			else if( "task".equals( deleteBits[1] ) )
				_api.deleteTask( deleteBits[2] );
			else if( "constraint".equals( deleteBits[1] ) )
				_api.deleteConstraint( deleteBits[2] );
			else if( "requirement".equals( deleteBits[1] ) )
				_api.deleteResourceRequirement( deleteBits[2] );
			else
				System.out.println( "Could not delete unknown type " + deleteBits[1] );
		}
	}

	private void tryHandleSetCommand( String input ) throws AuroraException
	{
		String[] setBits = input.split( " " );
		// Needs five tokens; anything after the value token is ignored.
		if( setBits.length < 5 )
		{
			System.out.println( "Set should take the form" );
			System.out.println( "set property <id> <property_name> <property_value>" );
			System.out.println( "current supported properties include:" );
			System.out.println( "\tspan\tminutes" );
		}
		else
		{
			// setBits[1] is not checked, and only span is handled: "set property Task-1 span 90"
			// edits Task-1 with span 90.0, while a non-numeric value throws NumberFormatException,
			// which the loop prints.
			String property = setBits[3];
			if( "span".equals( property ) )
				_api.editTask( setBits[2], new PropValPair( property, Double.parseDouble( setBits[4] ) ) );
			else
			{
				System.out.println( "Could not process property " + property + " no setter available." );
				System.out.println( "current supported properties include:" );
				System.out.println( "\tspan\tminutes" );
			}
		}
	}

	/**
	 * Joins bits from startIndex to the end with single spaces, e.g. start 3 over [create,
	 * resource, R1, Big, Mech] gives "Big Mech"; a startIndex at or past the end gives an empty
	 * string.
	 */
	private String compileNameFromBits( String[] bits, int startIndex )
	{
		StringBuilder name = new StringBuilder();
		for( int ii = startIndex; ii < bits.length; ii++ )
		{
			if( ii > startIndex )
				name.append( " " );

			name.append( bits[ii] );
		}
		return name.toString();
	}

	public static void main( String[] args )
	{
		// The first argument, when present, names the config directory; otherwise "config" is
		// used.
		String directory = args.length == 0 ? "config" : args[0];
		new ApiTest( directory );
	}
}
