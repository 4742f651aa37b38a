/*
 * Tracks connected clients and running server sessions for the meta server, and answers the
 * client-facing messages about them. The constructor registers one subscriber per message type on
 * the meta server's client and server links. Each subscriber reads fields from the incoming
 * message, delegates to a method here and replies through sendResponse or sendMsgToClient. A new
 * client first passes an identity check and is registered with heartbeats; it then either joins an
 * existing session through completeClientCreation or starts a NewClientHelper that creates a new
 * session. Raw role ids map to record ids through a cached map, and newly learned mappings wait in
 * a queue until a later user-record load writes them into the profile file.
 */
package com.drarator.aurora.networking.metaserver;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.drarator.aurora.domain.api.networked.APIEntryClient;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.filing.filer.networked.FileTransmitter;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.networking.client.AuroraEntryClient;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.aurora.networking.metaserver.clientmanagement.ActiveDirectoryRoleLookupHelper;
import com.drarator.aurora.networking.metaserver.clientmanagement.ClientData;
import com.drarator.aurora.networking.metaserver.clientmanagement.ClientInfo;
import com.drarator.aurora.networking.metaserver.clientmanagement.NewClientHelper;
import com.drarator.aurora.networking.metaserver.database.ChangeLogHelper;
import com.drarator.aurora.networking.metaserver.servermanagement.ServerData;
import com.drarator.aurora.networking.metaserver.servermanagement.ServerInfo;
import com.drarator.aurora.networking.metaserver.servermanagement.levelloading.LoaderInfo;
import com.drarator.aurora.networking.metaserver.whitelist.WhitelistHelper;
import com.drarator.aurora.networking.userprofile.ProgramInfo;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.networking.userprofile.UserListModel;
import com.drarator.aurora.networking.userprofile.UserListRecord;
import com.drarator.aurora.networking.userprofile.UserProfileFileHandler;
import com.drarator.aurora.networking.userprofile.server.ProgramInfoLoader;
import com.drarator.aurora.networking.userprofile.server.UserListAccessManager;
import com.drarator.aurora.networking.utils.SingleUseJmsLink;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.SynchronizedMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ClientServerManager {
    /**
     * When true, a client whose record is missing or disabled is refused both in
     * performIdentityCheck and in completeClientCreation. When false, completeClientCreation can
     * still admit it read-only, depending on AUTO_EDIT_ROLE.
     */
    public static boolean REJECT_UNKNOWN_ROLES = false;
    /**
     * Optional configured text that replaces the built-in rejection message. Null or blank means
     * the default text is used; see getRoleCheckFailureOverride.
     */
    public static String UNKNOWN_ROLE_MSG = null;
    /**
     * Only consulted when REJECT_UNKNOWN_ROLES is false. A client without an enabled record then
     * stays accepted at READ_ONLY level, but its user name gets an unknown-user suffix and it is
     * sent a warning.
     */
    public static boolean AUTO_EDIT_ROLE = true;
    /**
     * Evaluated once, at class load, from the configured domain. When true, getJoinableSessions
     * only offers sessions whose program category equals the one in the requesting user's record.
     */
    public static boolean LIMIT_SESSION_JOINING_BY_PROG_CAT = ConfigObject.DOMAIN.equals("Boeing");

    /**
     * Sentinel user name and role id that mark an automated client. It is also the lock owner name
     * used when trySaveWaitingUserIdMappings updates the role file.
     */
    public static final String AUTO_RUN_CLIENT = "Auto";

    protected MetaServer _metaServer;
    protected ActiveDirectoryRoleLookupHelper _roleConverter;
    protected WhitelistHelper _whitelist;
    protected ClientManager _clients;
    protected ServerManager _servers;
    /**
     * Maps a server name to the loader it was assigned. relateServerAndLoader and
     * unrelateServerAndLoader keep each loader's use count in step with these entries.
     */
    protected SynchronizedMap<LoaderInfo> _serverLoaders;
    /**
     * Incremented after each NewClientHelper is started, so every new-session request receives a
     * distinct number. It is never decremented when servers terminate.
     */
    private int _serverCounter = 0;
    protected ProgramInfoLoader _programLoader;

    /**
     * All fields are assigned before the subscriptions at the end, so any handler invoked
     * afterwards sees them initialised. The program loader reads from the configured
     * RuntimeConfigDir path.
     */
    public ClientServerManager(MetaServer metaServer, ConfigObject config) {
        _metaServer = metaServer;
        _serverLoaders = new SynchronizedMap<LoaderInfo>();
        _clients = new ClientManager();
        _servers = new ServerManager();
        _whitelist = new WhitelistHelper(config);
        _roleConverter = new ActiveDirectoryRoleLookupHelper(config);
        String runtimeDir = _metaServer.getConfig().getFullPath("RuntimeConfigDir");
        _programLoader = new ProgramInfoLoader(runtimeDir);

        subscribeClientDisconnect();
        subscribePrimeUserChange();
        subscribeRequestChangeLog();
        subscribeNewClient();
        subscribeServerSessionQuery();
        subscribeUserInfoRequest();
        subscribeForwardingRequest();
    }

    private void subscribeNewClient() {
        _metaServer._clientsLink.subscribe(new Subscriber() {
            @Override
            public boolean receiveMsg(AuroraMessage msg) {
                // The sender's replyTo becomes the name the client is registered under, and
                // 'response target' is where its replies are sent.
                String replyTo = (String) msg.getField("replyTo");
                String replyTarget = (String) msg.getField("response target");
                String groupId = (String) msg.getField("groupId");
                String userName = (String) msg.getField("username");
                String roleId = (String) msg.getField("role_id");
                String ipAddress = (String) msg.getField("IP Address");
                AuroraEntryClient.SessionPreferences sessionPreferences = (AuroraEntryClient.SessionPreferences) msg.getField("session preferences");
                // The sanity id is passed through unchanged and echoed back in the final
                // clientInitInfoMsg.
                handleNewClient(replyTarget, replyTo, groupId, userName, roleId, ipAddress, sessionPreferences, (Double) msg.getField("sanity id"));
                return true;
            }
        }, "newClientMsg");

    }

    private void subscribeServerSessionQuery() {
        // Handles sessionQueryMsg by replying with the sessions this role may join, plus a
        // comment. When program-category limiting is on and the user has no record, the list is
        // null and the comment explains why.
        _metaServer._clientsLink.subscribe(new Subscriber() {
            @Override
            public boolean receiveMsg(AuroraMessage msg) {
                String clientTarget = (String) msg.getField("response target");
                String roleId = (String) msg.getField("role id");

                Pair<List<ServerData>, String> joinableSessions = getJoinableSessions(roleId);
                List<ServerData> stableServers = joinableSessions.first;
                String comment = joinableSessions.second;
                System.out.println("Received joinable session request; found " + stableServers + ", " + comment);
                Map<String, Object> params = new HashMap<>();
                params.put("session info", stableServers);
                params.put("session info comments", comment);
                AuroraMessage responseMessage = new AuroraMessage("sessionQueryResponseMsg", params);
                _metaServer.sendMsgToClient(responseMessage, clientTarget);
                return true;
            }
        }, "sessionQueryMsg");
        // Handles getServerUseMsg by replying with every session, including sessions that do not
        // allow joining.
        _metaServer._clientsLink.subscribe(new Subscriber() {
            @Override
            public boolean receiveMsg(AuroraMessage msg) {
                List<ServerData> serverData = getServerData(false);
                Map<String, Object> params = new HashMap<>();
                params.put("server sessions", serverData);
                AuroraMessage responseMessage = new AuroraMessage("serverUseInfoMsg", params);
                String clientTarget = (String) msg.getField("response target");
                _metaServer.sendMsgToClient(responseMessage, clientTarget);
                return true;
            }
        }, "getServerUseMsg");
    }

    /**
     * Builds the list that is sent to clients: one getStableCopy() result per server. With
     * filterForAllowsJoining set, only sessions whose data allows joining are kept. An empty
     * server map yields an empty list.
     */
    protected List<ServerData> getServerData(boolean filterForAllowsJoining) {
        Collection<ServerInfo> servers = _servers.getElements();
        List<ServerData> stableServers = new ArrayList<>(servers.size());
        for (ServerInfo info : servers) {
            if (filterForAllowsJoining && !info.getData().allowsJoining()) {
                continue;
            }
            stableServers.add(info.getStableCopy());
        }
        return stableServers;
    }

    /**
     * Pairs the joinable sessions with a user-facing comment. Without program-category limiting,
     * every joinable session is returned and the comment is null. With limiting, the raw role id
     * goes through getRoleId, and a missing record gives a null list. Example: with 3 joinable
     * sessions of which 2 match the user's category, the result is a 2-element list and the
     * comment 'You have access to 2 of 3 active joinable sessions...'.
     */
    protected Pair<List<ServerData>, String> getJoinableSessions(String roleId) {
        List<ServerData> stableServers = getServerData(true);
        if (LIMIT_SESSION_JOINING_BY_PROG_CAT) {
            String lookupId = getRoleId(roleId);
            UserListRecord record = getUserRecord(lookupId);
            if (record == null) {
                return new Pair<>(null, "No identity found for user role '" + roleId + "/" + lookupId + "'; session joining is restricted by program category, so unknown users cannot join a session.");
            }
            String programCategory = record.getProgramCategory();
            List<ServerData> stableServersCorrectProgramCat = new ArrayList<>();
            List<String> incorrectProgramCat = new ArrayList<>();
            for (ServerData server : stableServers) {
                // Objects.equal counts two null categories as a match, so a user without a
                // category sees the sessions that also have none.
                if (Objects.equal(programCategory, server.getProgramCategory())) {
                    stableServersCorrectProgramCat.add(server);
                }
                else {
                    incorrectProgramCat.add(server.getSessionName() + "/" + server.getProgramCategory());
                }
            }
            System.out.println("Found " + stableServersCorrectProgramCat.size() + " acceptable servers for " + roleId + "/" + programCategory);
            System.out.println("\tJoinable but mismatched: " + Joiner.on("; ").join(incorrectProgramCat));
            // The plural 's' depends on the total count, not the matched count: a total of 1 gives
            // 'session', while 0 or 2 give 'sessions'.
            String comment = "You have access to " + stableServersCorrectProgramCat.size() + " of " + stableServers.size() + " active joinable session" + (stableServers.size() == 1 ? "" : "s") + ", based on your program category '" + programCategory + "'";
            return new Pair<>(stableServersCorrectProgramCat, comment);
        }
        else {
            return new Pair<>(stableServers, null);
        }
    }

    private void subscribeForwardingRequest() {
        // Handles forwardMsg by relaying a message to the client named in 'destination'. Origin
        // details are written into the message only when absent, so values already present are
        // kept.
        _metaServer._clientsLink.subscribe(new Subscriber() {
            @Override
            public boolean receiveMsg(AuroraMessage msg) {
                String intendedRecipient = (String)msg.getField("destination");
                String origResponseTarget = (String)msg.getField("response target");
                String origin = (String)msg.getField("origin");
                // A missing 'origin' falls back to the sender's replyTo, and that value is written
                // back into the message.
                if (origin == null) {
                    origin = (String)msg.getField("replyTo");
                    msg.setField("origin", origin);
                }
                if (msg.getField("origin param") == null) {
                    msg.setField("origin param", origResponseTarget);
                }
                // When this is absent, the message is forwarded with a null target, and
                // sendResponse routes it by the recipient's ClientInfo or through a single-use
                // link.
                String responseTarget = (String)msg.getField("destination target");  // optional

                ClientInfo recipientClient = _clients.getElement(intendedRecipient);
                ClientInfo originClient = _clients.getElement(origin);
                // Applies when sender and recipient are the same user and the sender supplied an
                // 'auto-accept response'. That response then goes straight back to the origin's
                // original response target, and the forwarded message is never delivered.
                // Same-user messages without an auto-response are forwarded normally.
                if (isSameUser(originClient, recipientClient, msg)) {
                    AuroraMessage autoResponse = (AuroraMessage)msg.getField("auto-accept response");
                    if (autoResponse != null) {
                        // message from client to itself; don't send it out over the message bus, just auto-respond
                        System.out.println(new StringBuilder("Origin and recipient match: ").append(origin).append("; auto-responding with ").append(autoResponse).toString());
                        sendResponse(origin, origResponseTarget, autoResponse);
                        return true;
                    }
                }
                sendResponse(intendedRecipient, responseTarget, msg);
                return true;
            }
        }, "forwardMsg");
    }

    /**
     * Compares the two clients by rich user name. If only the origin is unknown, the recipient's
     * role id is matched against the message's 'origin role ID' field instead. An unknown
     * recipient always gives false, and so do two unknown clients.
     */
    protected boolean isSameUser(ClientInfo originClient, ClientInfo recipientClient, AuroraMessage msg) {
        if (originClient == null || recipientClient == null) {
            if (originClient == null && recipientClient != null) {
                String recipientUsername = recipientClient.getData().getRoleId();
                String originUsername = (String)msg.getField("origin role ID");    // this field should be set by the originator of the message if the client was missing at the time the message was sent
                if (recipientUsername != null && recipientUsername.equals(originUsername)) {
                    return true;
                }
            }
            return false;
        }
        if (originClient.getData().getRichUserName().equals(recipientClient.getData().getRichUserName())) {
            return true;
        }
        return false;
    }

    private void subscribeUserInfoRequest() {
        // Handles queryUserInfoMsg. The target user is first tried directly as a record id, then
        // again after role id conversion. The reply carries the record, or null when neither
        // lookup succeeds.
        _metaServer._clientsLink.subscribe(new Subscriber() {
            @Override
            public boolean receiveMsg(AuroraMessage msg) {
                String targetUser = (String) msg.getField("target user");
                UserListRecord record = getUserRecord(targetUser);
                if (record == null) {
                    String lookupId = getRoleId(targetUser);
                    record = getUserRecord(lookupId);
                    if (record == null) {
                        System.out.println("Could not find record for either " + targetUser + " or " + lookupId);
                    }
                    else {
                        System.out.println("Found user record under " + lookupId + " (based on " + targetUser + "); returning detailed user info");
                    }
                }
                AuroraMessage responseMessage = new AuroraMessage("replyUserInfoMsg");
                responseMessage.setField("user info", record);
                sendResponse((String)msg.getField("replyTo"), (String)msg.getField("response target"), responseMessage);
                return true;
            }
        }, "queryUserInfoMsg");
    }

    /**
     * Chooses the delivery route. A registered client receives the message over its own
     * ClientInfo. Otherwise, a message with a reply target whose replyTo names the
     * meta-server-to-clients topic goes through sendMsgToClient. Any other destination gets a
     * one-off JMS connection to the local broker.
     */
    private void sendResponse(String replyTo, String replyTarget, AuroraMessage msg) {
        ClientInfo recipientClient = !_clients.hasElement(replyTo) ? null : _clients.getElement(replyTo);
        if (recipientClient == null) {
            // not a known auroraclient
            if (replyTarget != null && replyTo.contains("jms/topic.metaServerToClients")) {
                _metaServer.sendMsgToClient(msg, replyTarget);
            } else {
                SingleUseJmsLink.sendMessage(msg, replyTo, MetaServer.getLocalBrokerUrl(), MetaServerCommunicationInfo.CLIENT_METASERVER_JMS_CONFIG, CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.META_SERVER));
            }
        }
        else {
            _metaServer.sendMsgToClient(msg, recipientClient, false);
        }
    }

    /**
     * Builds HTML rejection text from UNKNOWN_ROLE_MSG. Existing html tags are stripped so the
     * text is wrapped exactly once, after a standard first line naming the role. Example: the
     * message '<html>Ask your lead</html>' with id 'X' gives '<html>Your role, X, is not defined
     * in Aurora.<br>Ask your lead</html>'.
     */
    protected String getRoleCheckFailureOverride(String username) {
        if (UNKNOWN_ROLE_MSG == null || "".equals(UNKNOWN_ROLE_MSG.trim())) {
            return null;
        }
        String configuredMsg = UNKNOWN_ROLE_MSG.replace("<html>", "");
        configuredMsg = configuredMsg.replace("</html>", "");
        String prefix = "Your role, " + username + ", is not defined in Aurora.";
        String finMsg = "<html>" + prefix + "<br>" + configuredMsg + "</html>";
        return finMsg;
    }

    /**
     * Gate run before a client is registered. Auto-run preferences pass at once. API sessions, and
     * the auto-run role when it has no record, are judged by the IP and session whitelist. Other
     * users are refused only when REJECT_UNKNOWN_ROLES is set and their record is missing or
     * disabled. A refusal sends clientInitInfoMsg to replyTo and returns false, and the caller
     * then stops.
     */
    protected boolean performIdentityCheck(String username, String roleId, String ipAddress, AuroraEntryClient.SessionPreferences sessionPreferences, String replyTo) {
        if (sessionPreferences != null && sessionPreferences.isAutoRun()) {
            // identity check is skipped for auto-run sessions
            System.out.println("Skipping identity check for auto-run session");
            return true;
        }
        System.out.println("preliminary identity check for " + username + " (lookup id = " + roleId + ")" + " at " + new ShaiCalendar().format("HH:mm MM/dd/yyyy") + " . . .");
        boolean rejectConnection = false;
        boolean autoExit = true;
        String failMsg = null;
        UserListRecord record = getUserRecord(roleId);
        // An API session takes this branch even when its role has a record, so the whitelist
        // always applies to it. The auto-run role id takes this branch only when no record exists.
        if ((record == null && AUTO_RUN_CLIENT.equals(roleId)) || sessionPreferences instanceof APIEntryClient.ApiSessionPreferences) {
            if (sessionPreferences instanceof APIEntryClient.ApiSessionPreferences) {
                if (_whitelist.isApprovedIpAddress(ipAddress)) {
                    System.out.println("\tAPI connection from approved IP " + _whitelist.getRecentIpChecked());
                }
                else {
                    if (_whitelist.isApprovedSession((APIEntryClient.ApiSessionPreferences) sessionPreferences)) {
                        System.out.println("\tAPI connection approved based on " + _whitelist.getRecentSessionChecked());
                    }
                    else {
                        rejectConnection = true;
                        // A whitelist rejection sets auto_exit to false, while a missing-role
                        // rejection keeps it true.
                        autoExit = false;
                        failMsg = "Neither the IP address (" + _whitelist.getRecentIpChecked() + ") nor the session identity information (" + _whitelist.getRecentSessionChecked() + ")" + " were on the approved API whitelist.";
                        System.out.println("\t" + failMsg);
                    }
                }
            }
            else {
                System.out.println("\tAuto-run client\n");
            }
        }
        else if ((record == null || !record.isEnabled()) && REJECT_UNKNOWN_ROLES) {
            rejectConnection = true;
            failMsg = "You do not have a role defined in Aurora.\n" +
                    "To protect sensitive information, only users with defined roles are permitted in Aurora.\n" +
                    "To gain access to Aurora, please give your logon information \"" + roleId + "\" to your Aurora contact,\n" +
                    "or to " + getAuroraContactInfo() + ".";
            // A configured override, when present, replaces the whole default message.
            String configuredFailMsg = getRoleCheckFailureOverride(roleId);
            if (configuredFailMsg != null) {
                failMsg = configuredFailMsg;
            }
        }
        if (rejectConnection) {
            AuroraMessage reply = new AuroraMessage("clientInitInfoMsg");
            // This reply is only built on rejection, so identity_accepted is always false here.
            reply.setField("identity_accepted", !rejectConnection);
            reply.setField("failure_expln", failMsg);
            reply.setField("auto_exit", autoExit);
            _metaServer.sendMsgToClient(reply, replyTo);
        }
        return !rejectConnection;
    }

    /**
     * Rebuilds the raw-id-to-record-id cache from the current profile file, using enabled records
     * only. Clearing first also drops entries learned from the role converter and entries for
     * users that are now disabled. A failed load prints the stack trace and leaves the map empty.
     */
    private void hashUserIdentities() {
        _rawToProcessedMap.clear();
        try {
            UserListModel userList = UserProfileFileHandler.getInstance().loadUserProfiles();
            if (userList != null) {
                userList.getRecordList().stream()
                        .filter(u -> u.isEnabled())
                        .forEach(user -> addUserToIdMap(user));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps every user id of the record to the record's own id; a record without user ids adds
     * nothing. When an id appears in several records, it ends up pointing at the one processed
     * last.
     */
    protected void addUserToIdMap(UserListRecord user) {
        List<String> userIds = user.getUserIds();
        if (userIds == null) {
            return;
        }
        String bems = user.getID();
        userIds.stream().forEach(id -> _rawToProcessedMap.put(id, bems));
    }

    /**
     * Cache from raw role id to record id, filled both from the profile file and from role
     * converter results. getRoleId reads and fills it, and hashUserIdentities clears and rebuilds
     * it.
     */
    protected Map<String, String> _rawToProcessedMap = new HashMap<>(200);
    /**
     * Holds (raw id, record id) pairs that the role converter found but the profile file lacked,
     * until trySaveWaitingUserIdMappings writes them. All access synchronizes on the list itself.
     */
    protected LinkedList<Pair<String, String>> _pendingRawToProcessedCache = new LinkedList<>();

    /**
     * Converts a raw role id to the record id used for lookups. The cache is rebuilt first
     * whenever the file handler reports a new model. A non-blank cached value is returned
     * directly. Otherwise the role converter is asked, a changed result is queued for saving, and
     * the result is cached either way.
     */
    public String getRoleId(String rawRoleId) {
        if (UserProfileFileHandler.getInstance().needsNewModel()) {
            // file has been updated; re-hash
            hashUserIdentities();
        }
        String cachedBems = _rawToProcessedMap.get(rawRoleId);
        if (cachedBems != null && !"".equals(cachedBems.trim())) {
            System.out.println(rawRoleId + " -> " + cachedBems);
            return cachedBems;
        }
        String roleId = _roleConverter.getBemsFromUsername(rawRoleId);
        // Only results that differ from the raw id are queued; an unchanged id means no new
        // mapping was learned.
        if (!Objects.equal(rawRoleId, roleId)) {
            // we can't find the raw -> processed mapping, but roleConverter can; add to cache to save later
            synchronized (_pendingRawToProcessedCache) {
                _pendingRawToProcessedCache.add(new Pair<>(rawRoleId, roleId));
            }
        }
        // cache result so we don't have to do the same conversion again
        _rawToProcessedMap.put(rawRoleId, roleId);
        return roleId;
    }

    /**
     * Admission path for newClientMsg: convert the role id, run the identity check, build the
     * ClientInfo and its role data, and register the client. The client then either joins an
     * existing session through completeClientCreation or a NewClientHelper starts a new session.
     * Registration always happens before either, and completeClientCreation later fetches the
     * client by name through the meta server.
     */
    private void handleNewClient(String replyTarget, String clientName, String groupId, String userName, String rawRoleId, String ipAddress, AuroraEntryClient.SessionPreferences sessionPreferences, Double sanityCheckId) {
        String roleId = getRoleId(rawRoleId);

        // performIdentityCheck has already sent the failure reply to a rejected client, so nothing
        // more is done.
        if (!performIdentityCheck(userName, roleId, ipAddress, sessionPreferences, replyTarget)) {
            System.out.println("Identity check failed.");
            return;
        }

        ClientInfo client;
        try

        {
            client = new ClientInfo(replyTarget, clientName, userName, roleId, MetaServer.getLocalBrokerUrl());
            boolean isAutoRun = false;
            // A client counts as auto-run if its user name or its converted role id equals the
            // sentinel, or if its preferences say so.
            if (AUTO_RUN_CLIENT.equals(userName) || AUTO_RUN_CLIENT.equals(roleId)) {
                isAutoRun = true;
            }
            if (sessionPreferences != null && sessionPreferences.isAutoRun()) {
                isAutoRun = true;
            }
            // Regular users only get a display name here; their role record is attached later, in
            // completeClientCreation.
            if (!isAutoRun) {
                UserListRecord record = getUserRecord(roleId);
                if (record != null) {
                    client.getData().setDetailedUserName(record.getDisplayName());
                }
            } else {
                client.getData().setAutoRun(true);
                // Auto-run and API clients get a synthetic, enabled POWER_USER record with
                // database access instead of a profile lookup. API clients also carry the program
                // category from their preferences.
                UserListRecord record = new UserListRecord();
                System.out.println("Received connection attempt for auto-run client; creating default record for " + AUTO_RUN_CLIENT);
                record.setRole(UserAuthority.UserLevel.POWER_USER);
                record.setDbAccess(true);
                record.setEnabled(true);
                record.setFirstName("Auto-Run");
                record.setLastName("-");
                client.getData().setUserName("auto");
                if (sessionPreferences instanceof APIEntryClient.ApiSessionPreferences) {
                    String programCategory = ((APIEntryClient.ApiSessionPreferences) sessionPreferences).getProgramCategory();
                    System.out.println("New API user joined. Program category: " + programCategory + ", session name: " + sessionPreferences.getSessionName());
                    client.getData().setDetailedUserName("API");
                    record.setFirstName("API");
                    record.setLastName("-");
                    record.setProgramCategory(programCategory);
                }
                client.getData().setRole(record);
            }
        }
        catch(Exception e)

        {
            // Any failure while building the client aborts admission without a reply to the
            // client. The failure goes to the event log and the meta server logger.
            String error = "Unable to create link to new client";
            _metaServer.getEventLogger().logEvent(
                    1,
                    1,
                    4105,
                    error);
            _metaServer.getMetaServerLogger().error(error + ":");
            _metaServer.getMetaServerLogger().error("Unexpected exception", e);
            return;
        }

        addClient(clientName, client);

        // A client without preferences stays registered but is never assigned to a session.
        if (sessionPreferences == null) {
            // webstart
            System.out.println("WARNING: user " + userName + " is running a WebStart from BP17");
            return;
        }

        // A requested session is joined directly. An auto-run client's request is first matched
        // against running servers by name or session id, and if nothing matches, the client falls
        // through to creating a new session.
        String sessionToJoin = sessionPreferences.getSessionToJoin();
        if (sessionToJoin != null) {
            // trying to join an existing server of some type
            if (sessionPreferences.isAutoRun()) {
                // auto client wants to join a server
                System.out.println("Checking to see if " + sessionToJoin + " is a known session");
                // For auto-run clients this becomes the matched server name, or null.
                sessionToJoin = checkForExistingServerSession(sessionToJoin);
                if (sessionToJoin != null) {
                    System.out.println("\tLocated pre-existing session, " + sessionToJoin);
                } else {
                    System.out.println("\tNone found. Initiating new server session");
                }
            }

            if (sessionToJoin != null) {
                completeClientCreation(clientName, sessionToJoin, sanityCheckId, sessionPreferences, true);
                return;
            }
        }

        // Starts a new session. The helper is registered as a meta server subscriber, given the
        // returned conversation id, then started. It receives the current _serverCounter value
        // before the counter is incremented.
        NewClientHelper nch = new NewClientHelper(_metaServer, this, roleId, clientName, _serverCounter, groupId, MetaServer.getLocalBrokerUrl(), sessionPreferences, sanityCheckId);
        int convId = _metaServer.addSubscriber(nch);
        nch.setConvId(convId);
        nch.start();
        _serverCounter++;
        return;
    }

    /**
     * Returns the server name of the first server, in iteration order, whose server name or
     * session id equals modelId, or null if none does.
     */
    protected String checkForExistingServerSession(String modelId) {
        for (ServerInfo server : _servers.getElements()) {
            String serverName = server.getData().getServerName();
            if (Objects.equal(serverName, modelId)) {
                return serverName;
            }
            String sessionId = server.getData().getSessionId();
            if (Objects.equal(sessionId, modelId)) {
                return serverName;
            }
        }
        return null;
    }

    /**
     * Registers the client and adds its communication target to the heartbeat sender. removeClient
     * undoes both, so the two are used as a pair.
     */
    protected void addClient(String clientName, ClientInfo client) {
        _clients.addElement(clientName, client);
        _metaServer._heartbeatSender.addHeartbeatTarget(client.getCommunicationTarget());
    }

    protected void removeClient(String clientName, ClientInfo client) {
        _clients.removeElement(clientName);
        _metaServer._heartbeatSender.removeHeartbeatTarget(client.getCommunicationTarget());
    }

    /**
     * Attaches the client to serverName and works out its authority from its role record. It then
     * sends the full clientInitInfoMsg, and afterwards either disconnects a rejected client or
     * broadcasts the updated client list. The client must already be registered, because its
     * ClientInfo is used without a null check. A missing server gives server number 0, no loader
     * URLs and no server-side registration.
     */
    public void completeClientCreation(String clientName, String serverName, Double sanityCheckId, AuroraEntryClient.SessionPreferences sessionPreferences, boolean isJoiningExisting) {
        ClientInfo client = _metaServer.getClientInfo(clientName);
        client.getData().setServerName(serverName);
        ServerInfo server = _metaServer.getServerInfo(serverName);
        LoaderInfo loaderInfo = server == null ? null : server.getLoaderInfo();
        int serverNum = server == null ? 0 : server.getServerNumber();
        String roleId = client.getData().getRoleId();
        System.out.println("getting role for " + client.getData().getUserName() + " (lookup id = " + roleId + ")" + " at " + new ShaiCalendar().format("HH:mm MM/dd/yyyy") + " . . .");
        boolean isApiSession = false;
        UserListRecord record = getUserRecord(roleId);
        // sessionPreferences must be non-null here; handleNewClient only calls this after its own
        // null check. A missing record, or any auto-run client, gets a substitute POWER_USER
        // record with EDIT approval and no database access, and is treated as an API session,
        // which skips the program list below.
        if (record == null || sessionPreferences.isAutoRun()) {
            record = new UserListRecord();
            record.setApprovalAuth(UserAuthority.ApprovalAuthority.EDIT);
            record.setDbAccess(false);
            record.setRole(UserAuthority.UserLevel.POWER_USER);
            isApiSession = true;
            System.out.println("Setting role to " + record + " for auto-run session");
        }
        // A role set earlier, such as the synthetic record from handleNewClient, is not
        // overwritten.
        if (record != null && client.getData().getRole() == null) {
            client.getData().setRole(record);
        }
        // User defaults are packaged from the chosen record; a null package is sent with checksum
        // 0.
        byte[] userDefaultsByteFile = _metaServer.getUserDefaultsRegistry().packageUserDefaults(record);
        long userDefaultsChecksum = userDefaultsByteFile == null ? 0 : FileTransmitter.checksum(userDefaultsByteFile);

        // Defaults used when the record is not enabled: read-only, with no approval or database
        // authority, and accepted unless REJECT_UNKNOWN_ROLES applies.
        UserAuthority.UserLevel level = UserAuthority.UserLevel.READ_ONLY;
        UserAuthority.ApprovalAuthority approvalAuth = UserAuthority.ApprovalAuthority.NONE;
        UserAuthority.DbAccessAuthority dbAccessAuth = UserAuthority.DbAccessAuthority.NONE;
        Boolean accepted = Boolean.TRUE;
        String failMsg = null;
        if (record != null && record.isEnabled()) {
            level = record.getRole();
            approvalAuth = record.getApprovalAuth();
            dbAccessAuth = record.getDbAccessAuth();
            System.out.println("successfully got role: " + level + ", with approval authority: " + approvalAuth + ", DB access level: " + dbAccessAuth + ", program=" + record.getProgramName());
        }
        else {
            System.out.println("No role found for lookup ID " + roleId + " (username = " + client.getData().getUserName() + ")" + "; will start read-only session");
            if (REJECT_UNKNOWN_ROLES) {
                accepted = Boolean.FALSE;
                failMsg = "You do not have a role defined in Aurora.\n" +
                        "To protect sensitive information, only users with defined roles are permitted in Aurora.\n" +
                        "To gain access to Aurora, please give your logon information \"" + roleId + "\" to your Aurora contact,\n" +
                        "or to " + getAuroraContactInfo() + ".";
                String configuredFailMsg = getRoleCheckFailureOverride(roleId);
                if (configuredFailMsg != null) {
                    failMsg = configuredFailMsg;
                }
            }
            else {
                // With AUTO_EDIT_ROLE, the client stays accepted at READ_ONLY, but its user name
                // is tagged with the role id and an unknown-user note, and a warning is sent as
                // failure_expln.
                if (AUTO_EDIT_ROLE) {
                    client.getData().setUserName(client.getData().getUserName() + ", id=" + roleId + " (unknown user)");
                    System.out.println("Setting role access to read-only");
                    level = UserAuthority.UserLevel.READ_ONLY;
                    accepted = Boolean.TRUE;
                    failMsg = "You do not have a role defined in Aurora.\n" +
                            "To protect sensitive information, your access will be restricted.\n" +
                            "To gain full access to Aurora, please give your logon information \"" + roleId + "\" to <SUPPORT EMAIL>.\n";
                    String configuredFailMsg = getRoleCheckFailureOverride(roleId);
                    if (configuredFailMsg != null) {
                        failMsg = configuredFailMsg;
                    }
                }
            }
        }
        // The server's client list is updated and the GUI notified before the reply is built.
        if (server != null) {
            System.out.println("Adding " + client.getData() + " to " + server.getData());
            server.getData().addClient(client.getData());
            System.out.println("\t" + server.getData());
            _metaServer.getMetaServerMessagingHelper().notifyGuiOfNewClient(client, server);
        }
        else {
            System.out.println("ERROR: could not find server info to update for " + client.getData());
        }
        if (record == null) {
            System.out.println("Could not find record for " + roleId);
        }
        AuroraMessage reply = new AuroraMessage("clientInitInfoMsg");
        reply.setField("identity_accepted", accepted);
        reply.setField("failure_expln", failMsg);
        reply.setField("server_id", Integer.toString(serverNum));
        reply.setField("is_joining_existing", isJoiningExisting);
        reply.setField("role_id", roleId);
        reply.setField("user", client.getData().getUserName());
        reply.setField("user_level", level);
        reply.setField("approval_authority", approvalAuth);
        reply.setField("db_access_status", _metaServer._dbInterface == null ? Boolean.FALSE : _metaServer._dbInterface.isValidDb());
        reply.setField("db_access_authority", dbAccessAuth);
        reply.setField("loading_helper_url", loaderInfo == null ? null : loaderInfo.getURL());
        reply.setField("loading_helper_heartbeat_url", loaderInfo == null ? null : loaderInfo.getHeartbeatURL());
        // True only when this client's name equals the server's recorded prime user.
        reply.setField("prime user", server != null && client.getData().getClientName().equals(server.getData().getPrimeUser()));
        reply.setField("auto_run_session", server != null && server.getData().isAutoRun());
        // No record yields an empty program list.
        List<String> accessiblePrograms = record == null ? new ArrayList<>() : record.getAccessiblePrograms(true);
        reply.setField("accessible_programs", accessiblePrograms);
        String programCategory = record == null ? null : record.getProgramCategory();
        // A category of 'commercial', in any letter case, is reported as 'BCA', and the converted
        // value is also used for the program lookup below.
        if (programCategory != null && "commercial".equals(programCategory.toLowerCase())) {
            programCategory = "BCA";
        }
        reply.setField("program_category", programCategory);
        // Program lists are reloaded on every non-API admission. Any failure leaves the
        // all_programs_for_category field unset.
        if (!isApiSession) {
            try {
                Map<String, List<ProgramInfo>> programsByCategory = _programLoader.loadPrograms();
                List<ProgramInfo> programsForCategory = programsByCategory.get(programCategory);
                if (programsForCategory == null) {
                    reply.setField("all_programs_for_category", programCategory);
                }
                else {
                    List<String> programNamesForCategory = programsForCategory.stream().map(cat -> cat.getName()).collect(Collectors.toList());
                    reply.setField("all_programs_for_category", programNamesForCategory);
                }
            }
            catch (Exception e) {
                // program list is optional; failures are ignored
            }
        }
        System.out.println("\tUser will have access to " + programCategory + ": " + accessiblePrograms);
        // With no record, database_access defaults to true.
        reply.setField("database_access", record == null ? true : record.hasDbAccess());
        reply.setField("user_defaults", userDefaultsByteFile);
        reply.setField("user_defaults_checksum", userDefaultsChecksum);
        // long_username is the display name reordered by getUserName, so 'Last, First' becomes
        // 'First Last'.
        reply.setField("long_username", getUserName(roleId));
        reply.setField("sanity id", sanityCheckId);
        addAdditionalNewClientInfo(reply);

        // The reply goes out before a rejected client is disconnected, so the client is sent its
        // explanation before it is removed.
        _metaServer.sendMsgToClient(reply, client, true);

        // A rejected client is torn down through the normal disconnect path. That path also
        // removes it from its server, and may terminate the session if it was the only member.
        if (!accepted) {
            System.out.println("Automatically disconnecting rejected client");
            clientDisconnected(clientName);
            return;
        }

        if (server != null) {
            updateClientList(server);
        }
    }

    protected String getAuroraContactInfo() {
        return "Pat Morgan (pmorgan@support.example)";
    }

    /**
     * Empty here; subclasses override it to append fields to the clientInitInfoMsg after all
     * standard fields are set.
     */
    protected void addAdditionalNewClientInfo(AuroraMessage newClientMessage) {
    }

    /**
     * Converts 'Last, First' display names into 'First Last'. Exactly one comma splits and swaps
     * the two halves, so 'Smith , Ann' gives 'Ann Smith'. Any other number of commas keeps the
     * order and turns each comma into a space, so 'A,B,C' gives 'A B C'. Without a record, the
     * role id itself is used as the name.
     */
    public String getUserName(String roleId) {
        UserListRecord record = getUserRecord(roleId);
        String userName = record == null ? roleId : record.getDisplayName();
        String[] nameBits = userName.split(",");
        if (nameBits.length == 2) {
            return nameBits[1].trim() + " " + nameBits[0].trim();
        }
        userName = userName.replaceAll(",", " ");
        return userName;
    }

    /**
     * Sends the server's current client list and prime user to each member that is still
     * registered. Members without a ClientInfo are skipped with a warning.
     */
    protected void updateClientList(ServerInfo server) {
        AuroraMessage clientUpdateMsg = new AuroraMessage("clientListUpdatedMsg");
        clientUpdateMsg.setField("client list", server.getData().getClients());
        clientUpdateMsg.setField("prime user", server.getData().getPrimeUser());
        for (ClientData clientData : server.getData().getClients()) {
            ClientInfo clientInfo = _clients.getElement(clientData.getClientName());
            if (clientInfo != null) {
                _metaServer.sendMsgToClient(clientUpdateMsg, clientInfo, false);
            }
            else {
                System.out.println("WARNING: could not get link for " + clientData.getClientName());
            }
        }
    }

    /**
     * Every lookup reloads the profile model through the file handler. Before searching by id, it
     * flushes any queued id mappings into the model and applies program info. An exception or a
     * missing model yields null, which callers treat as an unknown user.
     */
    public UserListRecord getUserRecord(String id) {
        try {
            UserListModel userList = UserProfileFileHandler.getInstance().loadUserProfiles();
            if (userList == null) {
                return null;
            }
            trySaveWaitingUserIdMappings(userList);
            userList.applyProgramInfo(_programLoader);
            UserListRecord record = userList.getRecordByID(id);
            return record;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes queued raw-to-record id mappings into the loaded profile model and saves it. When a
     * user list access manager exists, its lock is required. Entries whose record id has no record
     * at all are dropped, while entries for disabled records are still saved. The file is saved
     * only if at least one mapping was added, and the lock is released afterwards.
     */
    protected void trySaveWaitingUserIdMappings(UserListModel userList) {
        synchronized (_pendingRawToProcessedCache) {
            if (_pendingRawToProcessedCache.isEmpty()) {
                // nothing to do
                return;
            }
            UserListAccessManager roleAccessManager = _metaServer.getUserListAccessManager();
            if (roleAccessManager != null) {
                // request a lock so that the role access manager cannot change after we've loaded the file
                // and that if we make changes, it doesn't try to save the file over them
                boolean lockAcquired = roleAccessManager.requestLock("Client Identity Auto-Update", AUTO_RUN_CLIENT, null);
                // Returning here keeps every queued pair, so the next getUserRecord call tries
                // again.
                if (!lockAcquired) {
                    System.out.println("Has identities waiting to save, but someone has the role manager open.");
                    return;
                }
            }
            System.out.println("Trying to add " + _pendingRawToProcessedCache.size() + " user " + (_pendingRawToProcessedCache.size() == 1 ? "mapping" : "mappings") + " to the role manager");
            boolean madeUpdate = false;
            while (!_pendingRawToProcessedCache.isEmpty()) {
                // poll removes each pair, so pairs skipped below are discarded rather than
                // retried.
                Pair<String, String> rawToProcessed = _pendingRawToProcessedCache.poll();
                UserListRecord record = userList.getRecordByID(rawToProcessed.second);
                if (record == null) {
                    // added to raw -> processed cache as a missed easy lookup, in the assumption that rawToProcessed was valid at the time
                    // that assumption is incorrect if the associated processed (bems) does not have a saved role
                    // in this case, we won't add this information to the file, because it should not be able to log in to begin with
                    record = userList.getRecordByID(rawToProcessed.second, false);
                    if (record == null) {
                        System.out.println("\t" + rawToProcessed.second + " does not have a record in the Aurora role file, so the mapping to " + rawToProcessed.second + " will not be saved");
                        continue;
                    }
                    System.out.println("\t" + rawToProcessed.second + " has a disabled record in the Aurora role file, so the mapping to " + rawToProcessed.second + " will be saved, but they still will not be able to log on");
                }
                List<String> userIds = record.getUserIds();
                if (userIds == null) {
                    userIds = new ArrayList<>();
                }
                userIds.add(rawToProcessed.first);
                madeUpdate = true;
            }
            if (madeUpdate) {
                try {
                    // A failed save is only printed, and the polled pairs have already left the
                    // queue.
                    UserProfileFileHandler.getInstance().saveUserProfiles(userList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (roleAccessManager != null) {
                roleAccessManager.releaseLock();
            }
        }
    }

    /**
     * Each server-to-loader link increments the loader's count, and unrelateServerAndLoader
     * reverses it when the server terminates.
     */
    public void relateServerAndLoader(String serverName, LoaderInfo loader) {
        loader.incrementCount();
        _serverLoaders.addElement(serverName, loader);
    }

    /**
     * Handles primeUserChangedMsg. The new prime user must be a registered client, and its session
     * is found through that client's server name. The change is then broadcast to all members of
     * the session.
     */
    protected void setPrimeUser(String newPrimeUser) {
        ClientInfo ci = _clients.getElement(newPrimeUser);
        if (ci == null) {
            System.out.println("Could not assign " + newPrimeUser + " as prime user; not found");
            return;
        }
        String serverName = ci.getData().getServerName();
        ServerInfo si = _servers.getElement(serverName);

        if (si != null) {
            System.out.println("Setting prime user for " + si.getData().getSessionName() + " to " + ci.getData().getUserName());
            si.getData().setPrimeUser(newPrimeUser);
            si.getData().setPrimeUserName(ci.getData().getRichUserName());
            updateClientList(si);
        }
    }

    /**
     * Tears down a client: releases its database locks, unregisters it, stops its heartbeats,
     * closes its link and removes it from its session. If it was the prime user and others remain,
     * the first remaining client becomes prime user and is added to the database for the model.
     * Unknown names return at once, so repeated disconnect messages do nothing further.
     */
    protected void clientDisconnected(String clientName) {
        ClientInfo ci = _clients.getElement(clientName);
        if (ci == null) {
            return;
        }
        System.out.println("Removing " + ci.getData());
        String username = ci.getData().getUserName();
        if (_metaServer._dbInterface != null) {
            _metaServer._dbInterface.releaseAllLocks(username);
        }

        removeClient(clientName, ci);

        if (ci != null && ci.getLink() != null)
            ci.getLink().close();
        String serverName = ci.getData().getServerName();
        ServerInfo si = _servers.getElement(serverName);
        if (si != null) {
            if (_metaServer._dbInterface != null) {
                _metaServer._dbInterface.removeUser(username, si.getData().getModelId());
            }
            si.getData().removeClient(ci.getData());
            // Checked after the client was removed from the server data, against the prime user
            // still stored there.
            boolean wasPrimeUser = ci.getData().getClientName().equals(si.getData().getPrimeUser());
            if (wasPrimeUser && si.getData().getClients().size() > 0) {
                // switching prime users
                ClientData newPrime = si.getData().getClients().iterator().next();
                System.out.println("Switching " + si.getData() + " to new default prime user " + newPrime);
                si.getData().setPrimeUser(newPrime.getClientName());
                si.getData().setPrimeUserName(newPrime.getRichUserName());
                updateClientList(si);
                if (_metaServer != null
                        && _metaServer._dbInterface != null
                        && newPrime != null
                        && si != null
                        && si.getData() != null) {
                    _metaServer._dbInterface.addUser(newPrime.getUserName(), si.getData().getModelId());
                }
            }
            else if (si.getData().allowsJoining() && wasPrimeUser) {
                System.out.println("Prime user shutting down, but do not have another client to switch to");
            }
            _metaServer.getMetaServerMessagingHelper().notifyGuiOfRemClient(ci, si);
            // Any session whose last client leaves is terminated, whether or not it allows
            // joining; the message only marks shared sessions.
            if (si.getData().getClients().size() == 0) {
                if (si.getData().allowsJoining()) {
                    System.out.println("Final client exited shared session; triggering server termination");
                }
                terminateServer(si);
            }
            else {
                System.out.println("Shared session will continue: " + si.getData());
                updateClientList(si);
            }
        }
    }

    /**
     * Sends killMsg over the server's link before closing that link, because the link is closed
     * right afterwards. It then removes the server from the map, releases its loader count and
     * notifies the GUI.
     */
    private void terminateServer(ServerInfo si) {
        System.out.println("Terminating " + si.getData());
        AuroraMessage killMsg = new AuroraMessage("killMsg");
        killMsg.addContext("ClientServerManager.terminateServer", null, "MS -> Server kill trigger");
        si.getLink().sendOutgoingMessage(killMsg);
        _servers.removeElement(si.getData().getServerName());
        si.getLink().close();
        unrelateServerAndLoader(si.getData().getServerName());

        _metaServer.getMetaServerMessagingHelper().notifyGuiOfRemServer(si);
    }

    /**
     * clientName here is the server name that relateServerAndLoader used. The loader's count is
     * decremented once and the entry removed, so a second call for the same name changes nothing.
     */
    public void unrelateServerAndLoader(String clientName) {
    	LoaderInfo loader = _serverLoaders.getElement(clientName);
    	if (loader != null)
    		loader.decrementCount();
        _serverLoaders.removeElement(clientName);
    }

    private void subscribeClientDisconnect() {
        // Handles clientDisconnectMsg; the sender's replyTo names the departing client.
        _metaServer._clientsLink.subscribe(new Subscriber() {
            @Override
            public boolean receiveMsg(AuroraMessage msg) {
                System.out.println("Received client disconnect msg");
                clientDisconnected((String) msg.getField("replyTo"));
                return true;
            }
        }, "clientDisconnectMsg");
    }

    private void subscribePrimeUserChange() {
        _metaServer._clientsLink.subscribe(new Subscriber() {
            @Override
            public boolean receiveMsg(AuroraMessage msg) {
                setPrimeUser((String) msg.getField("prime user"));
                return true;
            }
        }, "primeUserChangedMsg");
    }

    private void subscribeRequestChangeLog() {
        // msRequestChangeLogMsg arrives on the servers link. The requesting server is looked up by
        // its replyTo name, which ServerManager.getElement also accepts as a session name or id.
        _metaServer._serversLink.subscribe(new Subscriber() {
            @Override
            public boolean receiveMsg(AuroraMessage msg) {
                String filename = (String) msg.getField("filename");
                String replyTo = (String) msg.getField("replyTo");
                ChangeLogHelper.sendLog(_servers.getElement(replyTo), filename);
                return true;
            }
        }, "msRequestChangeLogMsg");
    }

    /**
     * Server registry keyed by server name, whose lookup also accepts a session name or session
     * id.
     */
    public static class ServerManager extends SynchronizedMap<ServerInfo> {
        public void addServer(JmsLink link, String serverName) {
            ServerInfo server = new ServerInfo();
            server.setLink(link);
            addElement(serverName, server);
        }

        /**
         * An exact key match wins. Otherwise a linear scan returns the first server whose session
         * name or session id equals the argument. A null argument returns null unless something is
         * stored under a null key.
         */
        @Override
        public ServerInfo getElement(String elementName) {
            ServerInfo server = super.getElement(elementName);
            if (server != null) {
                return server;
            }
            if (elementName == null) {
                return null;
            }
            for (ServerInfo serverInfo : getElements()) {
                if (serverInfo == null) {
                    continue;
                }
                ServerData serverData = serverInfo.getData();
                String sessionName = serverData.getSessionName();
                String sessionId = serverData.getSessionId();
                if (Objects.equal(elementName, sessionName)) {
                    return serverInfo;
                }
                if (Objects.equal(elementName, sessionId)) {
                    return serverInfo;
                }
            }
            return null;
        }
    }

    /**
     * Client registry keyed by the client name that handleNewClient takes from the sender's
     * replyTo.
     */
    public static class ClientManager extends SynchronizedMap<ClientInfo> {
        public Collection<ClientInfo> getClients() {
            return getElements();
        }
    }
}
