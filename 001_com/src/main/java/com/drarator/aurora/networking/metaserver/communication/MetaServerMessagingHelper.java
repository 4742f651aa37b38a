package com.drarator.aurora.networking.metaserver.communication;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.networking.metaserver.MetaServer;
import com.drarator.aurora.networking.metaserver.clientmanagement.ClientData;
import com.drarator.aurora.networking.metaserver.clientmanagement.ClientInfo;
import com.drarator.aurora.networking.metaserver.servermanagement.ServerInfo;
import com.drarator.aurora.networking.metaserver.servermanagement.levelloading.LoaderInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * MetaServerMessagingHelper provides services for communicating/routing messages, mostly to the MS GUI.
 * There are two subclasses, SingleVm- and SepVm-~, for when MetaServer is running in single-
 * or separate-VM mode.
 *
 * Additional data to be sent in a status dump can be registered with
 * " addDataDumpHelper() ".
 */
public class MetaServerMessagingHelper
{
    /**
     * Message name the GUI sends to route one client message and one server message to a single
     * session; the three *_PARAM constants below are its field keys.
     */
    public static final String SEND_MESSAGE_BY_SERVER_MSG = "Send Message to Server and Clients";
    public static final String SERVERNAME_MSG_PARAM = "Target Server";
    public static final String CLIENT_MSG_PARAM = "Client Message to Send";
    public static final String SERVER_MSG_PARAM = "Server Message to Send";
    
    /**
     * Message name that triggers sendCurrentStateToGui; the dump is framed by START_DUMP_MSG and
     * COMPLETE_DUMP_MSG so the GUI can tell where it begins and ends.
     */
    public static final String REQUEST_STATUS_DUMP_MSG = "Get Status Dump";
    public static final String REPLY_TO_PARAM = "replyTo";
    public static final String START_DUMP_MSG = "Start MS Data Dump";
    public static final String COMPLETE_DUMP_MSG = "Complete MS Data Dump";

    protected MetaServer _metaserver;
    protected CommunicationLink _uiCommLink;
    /**
     * Helpers run in the order they were added, after the built-in loaders, servers and clients
     * and before COMPLETE_DUMP_MSG.
     */
    protected List<DataDumpHelper> _dataDumpHelpers = new ArrayList<DataDumpHelper>();
    
    public MetaServerMessagingHelper(MetaServer metaserver)
    {
        _metaserver = metaserver;
        // Subscribing here runs before a subclass constructor has set _uiCommLink, so a UI message
        // handled this early would have no link to reply on.
        subscribeToUiMessages(metaserver.getDispatcher());
    }
        
    /**
     * Adds the specified DataDumpHelper instance to the list of helpers who will take 
     * care of sending a data dump to the MetaServerGUI.
     * 
     * @param dataDumpHelper - the DataDumpHelper to add to the helper
     */
    public void addDataDumpHelper(DataDumpHelper dataDumpHelper)
    {
        _dataDumpHelpers.add(dataDumpHelper);
    }
    
    /**
     * Sends the specified message to the MS Gui.
     */
    public void sendMessageToUi(AuroraMessage msg)
    {
        // _uiCommLink is null until a subclass constructor assigns it, and stays null if the
        // separate-VM JMS setup fails, so this call throws in that case.
        _uiCommLink.sendOutgoingMessage(msg);
    }
    
    protected void subscribeToUiMessages(Dispatcher dispatcher)
    {
        System.out.println("Subscribing to MS UI messages");
        // One subscriber instance handles both message names; receiveMsg tells them apart by
        // message name.
        MessagingHelper messagingHelper = new MessagingHelper();
        dispatcher.subscribe(messagingHelper, SEND_MESSAGE_BY_SERVER_MSG);
        dispatcher.subscribe(messagingHelper, REQUEST_STATUS_DUMP_MSG);
    }
    
    /**
     * Sends the client message to all clients of the named server's session and
     * the server message to the server itself.
     */
    public void sendMessageForSession(
        String serverName, 
        AuroraMessage clientMessage,
        AuroraMessage serverMessage)
    {
        ServerInfo server = _metaserver.getServerInfo(serverName);
        // An unknown server name drops both messages silently.
        if (server == null) return;
        
        sendMessageToClients(server, clientMessage);
        sendMessageToServer(server, serverMessage);
    }
    
    /**
     * Sends the specified message to all clients in the session of the specified server.
     */
    protected void sendMessageToClients(ServerInfo server, AuroraMessage message)
    {
        // A null message means "nothing for the clients", so a GUI request may target only the
        // server.
        if (message == null) return;
        
        Collection<ClientData> serverClients = server.getData().getClients();
        ClientInfo info;
        for (ClientData client : serverClients)
        {
            info = _metaserver.getClientInfo(client.getClientName());
            // Clients listed in the session data but no longer known to the MetaServer are
            // skipped.
            if (info == null) continue;

            System.out.println("Sending message \"" + message.getField("message") + "\" to " +
                client.getUserName() + "(" + client.getClientName() + ")");
            // Each client gets its own clone, so per-recipient handling cannot alter the copy sent
            // to the next client.
            AuroraMessage msgToSend = message.clone();
            _metaserver.sendMsgToClient(msgToSend, info);
        }
    }
    
    /**
     * Sends the specified message to the specified server.
     */
    protected void sendMessageToServer(ServerInfo server, AuroraMessage serverMessage)
    {
        if (serverMessage == null) return;
        
        System.out.println("Sending message \"" + serverMessage + "\" to " +
            server.getData().getSessionName() + "(" +
            server.getData().getServerName() + ")");
        CommunicationLink link = server.getLink();
        // A server without a link is skipped silently.
        if (link != null) link.sendOutgoingMessage(serverMessage);
    }
    
    /**
     * Sends the state of the MetaServer to the UI.
     */
    public void sendCurrentStateToGui()
    {
        // Loaders go out first, then servers, then clients, because a server message names its
        // loader and a client message needs its server's data.
        _metaserver.getGUIDispatcher().acceptMsg(new AuroraMessage(START_DUMP_MSG));

        //  Sends all pre-existing llhs.
        Set<String> llhNames = _metaserver.getLlhs();
        for (String llh : llhNames)
        {
            System.out.println("Sending " + llh);
            notifyGuiOfNewLlh(_metaserver.getLoaderInfo(llh));
        }

        //  Sends all pre-existing servers.
        Set<ServerInfo> servers = _metaserver.getServers();
        for (ServerInfo server : servers)
        {
            System.out.println("Sending " + server.toString());
            notifyGuiOfNewServer(server);
        }

        //  Sends all pre-existing clients.
        Set<ClientInfo> clients = _metaserver.getClients();
        for (ClientInfo client : clients)
        {
            // A client whose server is no longer known is left out of the dump, since
            // notifyGuiOfNewClient returns early on a null server.
            notifyGuiOfNewClient(client, _metaserver.getServerInfo(client.getData().getServerName()));
        }

        //  Lets the registered helpers send their own data.
        for(DataDumpHelper helper : _dataDumpHelpers)
        	helper.sendDataDump(_metaserver.getGUIDispatcher());
        
         // Always sent, even when every collection is empty, so the GUI can close the dump.
         _metaserver.getGUIDispatcher().acceptMsg(new AuroraMessage(COMPLETE_DUMP_MSG));
         System.out.println("Dump complete");
    }
    
    /**
     * Notifies the MetaServerGUI of a new Client. Does nothing if either
     * argument is null.
     */
    public void notifyGuiOfNewClient(ClientInfo client, ServerInfo server)
    {

        if(client == null || server == null)
        {
            return;
        }
        AuroraMessage addMessage = new AuroraMessage("msGuiAddClientMsg");
        addMessage.setField("server info", server.getData());
        addMessage.setField("client info", client.getData());
        _metaserver.getGUIDispatcher().acceptMsg(addMessage);
    }
    
    /**
     * Notifies the MetaServerGUI of a leaving Client.
     */
    public void notifyGuiOfRemClient(ClientInfo client, ServerInfo server)
    {
      // Unlike notifyGuiOfNewClient, this has no null check, so null arguments throw.
      AuroraMessage remMessage = new AuroraMessage("msGuiRemoveClientMsg");
      remMessage.setField("server info", server.getData());
      remMessage.setField("client info", client.getData());
      _metaserver.getGUIDispatcher().acceptMsg(remMessage);
    }
    
    /**
     * Notifies the MetaServerGUI of a new Server.
     */
    public void notifyGuiOfNewServer(ServerInfo server)
    {
        AuroraMessage addMessage = new AuroraMessage("msGuiAddServerMsg");
        addMessage.setField("server info", server.getData());
        // Only the loader's unique name is sent, so the GUI must already know that loader;
        // sendCurrentStateToGui sends loaders first for this reason.
        addMessage.setField("loader info", server.getLoaderInfo().getUniqueName());
        _metaserver.getGUIDispatcher().acceptMsg(addMessage);
    }

    public void notifyGuiOfRemServer(ServerInfo server)
    {
      AuroraMessage removeMessage = new AuroraMessage("msGuiRemoveServerMsg");
      removeMessage.setField("server info", server.getData());
      _metaserver.getGUIDispatcher().acceptMsg(removeMessage);
    }
    
    public void notifyGuiOfNewLlh(LoaderInfo loader)
    {
        AuroraMessage addMessage = new AuroraMessage("msGuiAddLoadingHelperMsg");
        addMessage.setField("loader", loader.getLoaderData());
        _metaserver.getGUIDispatcher().acceptMsg(addMessage);
    }

    public void notifyGuiOfChangedLlh(LoaderInfo loader)
    {
        AuroraMessage updateMsg = new AuroraMessage("msGuiLoadingHelperChangeMsg");
        updateMsg.setField("loader", loader.getLoaderData());
        _metaserver.getGUIDispatcher().acceptMsg(updateMsg);
    }

    public void notifyGuiOfRemLlh(String loaderName)
    {
        AuroraMessage removeMessage = new AuroraMessage("msGuiRemoveLoadingHelperMsg");
        removeMessage.setField("loaderName", loaderName);
        _metaserver.getGUIDispatcher().acceptMsg(removeMessage);
    }
    

    /**
     * Helper class that provides message subscription for sending message to client and server
     */
    public class MessagingHelper implements Subscriber
    {
        @Override
        public boolean receiveMsg(AuroraMessage msg)
        {            
            System.out.println("Received MS UI msg " + msg.getMsgName());
            if (SEND_MESSAGE_BY_SERVER_MSG.equals(msg.getMsgName()))
            {
                // The casts assume the GUI set these fields with these types; a wrong type throws
                // ClassCastException.
                String serverName = (String)msg.getField(SERVERNAME_MSG_PARAM);
                AuroraMessage clientMsg = (AuroraMessage)msg.getField(CLIENT_MSG_PARAM);
                AuroraMessage serverMsg = (AuroraMessage)msg.getField(SERVER_MSG_PARAM);
                sendMessageForSession(serverName, clientMsg, serverMsg);
            }
            else if(REQUEST_STATUS_DUMP_MSG.equals(msg.getMsgName()))
            {
               System.out.println("Received MS data dump request");
               sendCurrentStateToGui();
            }
            // Returns true for every message, including names it does not handle.
            return true;
        }
    }
    
    /**
     * DataDumpHelper instances are used in sendCurrentStateToGui to send
     * additional data to the GUI as part of the status dump.
     */
    public static abstract class DataDumpHelper
    {
    	/**
    	 * Sends a dump of the data specific to the DataDumpHelper instance to the GUI.
    	 */
    	public abstract void sendDataDump(Dispatcher receiver);
    }
}
