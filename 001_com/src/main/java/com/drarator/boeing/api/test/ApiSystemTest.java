/*
 * Registers a heartbeat listener and a server-lost listener on the system module, then queries
 * server sessions each time Enter is pressed until "exit" is typed. For each server it prints the
 * session name and program category, then each connected client's user name. Both listeners are
 * inner classes that only print to the console.
 */
package com.drarator.boeing.api.test;

import com.drarator.aurora.networking.metaserver.clientmanagement.ClientData;
import com.drarator.aurora.networking.metaserver.clientside.ServerLostListener;
import com.drarator.aurora.networking.metaserver.heartbeat.HeartbeatReceivedListener;
import com.drarator.aurora.networking.metaserver.servermanagement.ServerData;
import com.drarator.aurora.networking.utils.CommResult;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.List;

public class ApiSystemTest extends ApiTestAbstract {
    public static void main(String[] args) {
        new ApiSystemTest();
        System.out.println("Test complete");
    }

    public ApiSystemTest() {
        super(true, true);
    }

    @Override
    protected void performTest() {
    	// Both listeners are registered before the loop, so their callbacks can print while
    	// queries run.
    	_api.getSystemModule().addHeartbeatReceivedListener(new TestHeartbeatReceiver());
    	_api.getSystemModule().setServerLostListener(new TestServerLostListener());
    	String response;
        while(true) {
	        System.out.println("Hit return to query the server for available sessions, or 'exit' to exit test");
	        response = _scanner.nextLine();
	        if("exit".equals(response)) {
	        	break;
	        }
	        
	        CommResult result = _api.getSystemModule().getAllServerSessions();
	        // With no reply a message is printed; otherwise the result is cast to a ServerData
	        // list.
	        if(!result.isReplyReceived()) {
	        	System.out.println("No reply received");
	        } else {
	        	printServerData((List<ServerData>)result.getResult());
	        }
        }
    }

	/**
	 * Prints the server count, then each server's line followed by its clients indented by a tab,
	 * then a blank line.
	 */
	protected void printServerData(List<ServerData> serverData) {
		System.out.println("Found " + serverData.size() + " servers running");
		for(ServerData data : serverData) {
			System.out.println(data.getSessionName() + ", category=" + data.getProgramCategory());
			for(ClientData client : data.getClients()) {
				System.out.println("\t" + client.getUserName());
			}
		}
		System.out.println();
	}
    
    protected class TestServerLostListener implements ServerLostListener {

		@Override
		public void heartbeatLostWarning(int failureCount, ShaiCalendar lastReceived) {
			System.out.println("Server may be lost; " + failureCount + " failures. Last message was at " + lastReceived.standardFormat());
		}

		@Override
		public void heartbeatLost(int failureCount, ShaiCalendar lastReceived) {
			// Only prints a message; any further cleanup is left to the program.
			System.out.println("Server lost, API has been shut down; " + failureCount + " failures. Last message was at " + lastReceived.standardFormat());
			System.out.println("Do any other desired cleanup and then exit.");
		}
    }
    
    protected class TestHeartbeatReceiver implements HeartbeatReceivedListener {
    	/**
    	 * The counter starts at 0, so the first heartbeat prints "H" and then a line break, since
    	 * 0 passes both checks. After that, "H" prints at counts 5, 10, and so on, and a line
    	 * break follows at 50, 100, and so on, so each later line holds ten H's.
    	 */
    	protected int _counter = 0;

		@Override
		public void heartbeatReceived() {
			if(_counter % 5 == 0) {
				System.out.print("H");
			}
			if(_counter % 50 == 0) {
				System.out.println();
			}
			_counter++;
		}
    	
    }
}
