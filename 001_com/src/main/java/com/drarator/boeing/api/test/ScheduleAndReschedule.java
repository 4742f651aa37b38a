/*
 * Scripted console run that opens a session, loads a fixed model file, schedules it, sets every
 * activity's early start date to one fixed calendar date, and schedules again. Each step waits for
 * a line on standard input, and the lines read are not otherwise used. All work happens in the
 * constructor; main only creates the object.
 */
package com.drarator.boeing.api.test;

import com.drarator.aurora.networking.api.PropValPair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.api.BoeingAuroraApi;

import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

@Deprecated
public class ScheduleAndReschedule {
	BoeingAuroraApi _api;
	
	public static void main(String[] args) {
		ScheduleAndReschedule test = new ScheduleAndReschedule();
	}
	
	public ScheduleAndReschedule() {
		try {
			// start session
			_api = new BoeingAuroraApi("config/apiClient.ini", "1234", "My Joinable Session", true, "Commercial");
			System.out.println("API ready");
			System.out.println("Start load");
			_api.loadModel("C:\\projects\\client\\sample data\\testing\\API\\PROF-1-8_Rev162.cmp", false);
			System.out.println("Complete load");
			// schedule
			Scanner scanner = new Scanner(System.in);
			String input;
			System.out.println("Hit return to schedule");
			input = scanner.nextLine();
			_api.schedule(true);
			// move ESD of all tasks later
			System.out.println("Hit return to move esd over");
			input = scanner.nextLine();
			// Activities are fetched as Identifiers from the underlying API, so their properties
			// are set there rather than through external IDs.
			List<Identifier> allActivities = _api.getAuroraApi().getElementsOfType("activity", true);
			for (Identifier act : allActivities) {
				// Every activity gets the same date, each through a one-element property list.
				List<PropValPair> propsToSet = Arrays.asList(new PropValPair("early start date", new ShaiCalendar(2019, 7, 1).getTime()));
				_api.getAuroraApi().setProperties(act, propsToSet);
			}
			//  schedule again 
			System.out.println("Hit return to schedule");
			input = scanner.nextLine();
			_api.schedule(true);
			// shut down
			System.out.println("Hit return to shut down");
			input = scanner.nextLine();
			
			_api.shutdown(false);
		} catch (Exception e) {
			// Any Exception prints its stack trace and skips the shutdown call.
			e.printStackTrace();
		}
	}

}
