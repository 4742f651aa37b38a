/*
 * Serves per-user UI defaults that are stored as zip files in a directory tree under the runtime
 * config directory. Every directory below the root is named "property_value", and the tree is
 * rebuilt from disk on each request. A user's named properties pick one path down the tree. The
 * zips along that path are merged into one archive in which the most specific file wins. The
 * constructor subscribes four handlers (save, clear, list and load-different) that look up the
 * sending client by its replyTo field and ignore unknown senders.
 */
package com.drarator.aurora.networking.metaserver.usersettings;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.io.ByteSink;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closer;
import com.google.common.io.Files;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.filing.filer.networked.FileTransmitter;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.aurora.networking.metaserver.MetaServer;
import com.drarator.aurora.networking.metaserver.clientmanagement.ClientInfo;
import com.drarator.aurora.networking.userprofile.UserListRecord;
import com.drarator.aurora.ui.logic.defaults.UIDefaultsMessages;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MetaServerUserDefaultsRegistry {
    /**
     * One directory of the tree; _property and _value come from the directory name and stay null
     * for the root, and _defaultsFile is null when the directory has no userdefaults.zip.
     */
    public static class UserDefaultsNode implements Serializable {
        private static final long serialVersionUID = -7256571238178576249L;

        public String _property;
        public String _value;
        public File _directory;
        public File _defaultsFile;
        /**
         * Names of the non-directory entries in _defaultsFile, filled by processDirectory.
         */
        public List<String> _entries = Lists.newArrayList();
        public UserDefaultsNode _parent;
        public List<UserDefaultsNode> _children = Lists.newArrayList();
    }

    private class SaveSubscriber implements Subscriber {
        @Override
        public boolean receiveMsg(AuroraMessage msg) {
            // Each handler returns true whether or not the client was found.
            String replyTo = (String) msg.getField("replyTo");
            byte[] byteFile = (byte[]) msg.getField("user_defaults");
            Long checksum = (Long) msg.getField("user_defaults_checksum");

            ClientInfo ci = _metaServer.getClientInfo(replyTo);
            if (ci != null) {
                saveUserDefaults(ci, byteFile, checksum);
            }
            return true;
        }
    }

    private class ClearSubscriber implements Subscriber {
        @Override
        public boolean receiveMsg(AuroraMessage msg) {
            String replyTo = (String) msg.getField("replyTo");
            ClientInfo ci = _metaServer.getClientInfo(replyTo);
            if (ci != null) {
                clearUserDefaults(ci);
            }
            return true;
        }
    }

    private class ListFilesSubscriber implements Subscriber {
        @Override
        public boolean receiveMsg(AuroraMessage msg) {
            String replyTo = (String) msg.getField("replyTo");
            ClientInfo ci = _metaServer.getClientInfo(replyTo);
            if (ci != null) {
                listAllUserDefaults(ci);
            }
            return true;
        }
    }

    private class LoadDifferentSubscriber implements Subscriber {
        @Override
        public boolean receiveMsg(AuroraMessage msg) {
            String replyTo = (String) msg.getField("replyTo");
            // Unchecked cast; the properties come from the message rather than the user's record,
            // so a client can ask for defaults resolved against a different property set.
            Map<String, String> properties = (Map<String, String>) msg
                    .getField("properties");

            ClientInfo ci = _metaServer.getClientInfo(replyTo);
            if (ci != null) {
                sendUserDefaults(ci, properties);
            }
            return true;
        }
    }

    private static final Logger LOGGER = LoggerFactory
            .getLogger(MetaServerUserDefaultsRegistry.class);
    private static final String LOCAL_DIRECTORY = "userdefaults";
    private static final String DEFAULTS_FILENAME = "userdefaults.zip";

    private final String _runtimeDir;
    private final JmsLink _clientsLink;
    private final MetaServer _metaServer;

    public MetaServerUserDefaultsRegistry(MetaServer metaserver, JmsLink clientsLink) {

        // _metaServer is assigned before the subscriptions, because every handler calls
        // _metaServer.getClientInfo.
        _metaServer = metaserver;
        _runtimeDir = _metaServer.getConfig().getFullPath(
                "RuntimeConfigDir");

        _clientsLink = clientsLink;
        _clientsLink.subscribe(new SaveSubscriber(),
                "SaveUIDefaults");
        _clientsLink.subscribe(new ClearSubscriber(),
                "ClearUIDefaults");
        _clientsLink.subscribe(new ListFilesSubscriber(),
                "ListUIDefaultsFiles");
        _clientsLink.subscribe(new LoadDifferentSubscriber(),
                "LoadDifferentUIDefaults");
    }

    /**
     * A null record yields null and no archive.
     */
    public byte[] packageUserDefaults(UserListRecord userRec) {
        if (userRec == null) {
            return null;
        }

        return packageUserDefaults(userRec.getNamedProperties());
    }

    public byte[] packageUserDefaults(Map<String, String> properties) {
        List<File> files = Lists.newArrayList();
        // The tree is built and walked while holding this object's lock (createNodeTreeFromFiles
        // locks the same monitor again, which Java allows); zipping happens after the lock is
        // released.
        synchronized (this) {
            getOrderedFiles(properties, createNodeTreeFromFiles(), true, files);
        }
        // Null when no node on the path, including the root, has a userdefaults.zip.
        if (files.isEmpty()) {
            return null;
        }
        return packageUserDefaults(files);
    }

    // Entries already added take precedence, so files are copied from the most
    // specific node up to the root
    private byte[] packageUserDefaults(List<File> files) {
        Closer closer = Closer.create();
        ByteArrayOutputStream byteOutput = closer
                .register(new ByteArrayOutputStream());
        ZipOutputStream targetOutputStream = closer.register(new ZipOutputStream(
                byteOutput));

        // Example: for [root zip, role_admin zip, user_7 zip] with "a.xml" in both root and
        // user_7, user_7 is read first, so its "a.xml" is kept and root's copy is skipped.
        Set<String> alreadyAdded = Sets.newHashSet();
        try {
            // Top-most are lowest priority
            for (File file : Lists.reverse(files)) {
                ZipFile source = null;
                try {
                    source = new ZipFile(file);
                    copyContent(source, targetOutputStream, alreadyAdded);
                } finally {
                    if (source != null) {
                        source.close();
                    }
                }
            }
        } catch (IOException e) {
            LOGGER.warn("Problem packaging user defaults", e);
            return null;
        } finally {
            try {
                // Closer closes in reverse registration order: first the zip stream, which writes
                // the archive's central directory, then the byte stream.
                closer.close();
            } catch (IOException e) {
                LOGGER.warn("Problem closing output stream", e);
            }
        }

        // Read only after close so the archive is complete; an IOException while copying returns
        // null instead.
        return byteOutput.toByteArray();
    }

    // Saves the received user defaults file to the user's directory and resends the defaults
    public void saveUserDefaults(ClientInfo ci, byte[] byteFile, Long checksum) {
        UserListRecord userRec = ci.getData().getRole();

        // Objects.equal accepts a null checksum, which simply fails to match a computed value.
        if (!Objects.equal(checksum, FileTransmitter.checksum(byteFile))) {
            LOGGER.error("Checksum mismatch. Failed to save user defaults for "
                    + userRec.getID());
            return;
        }

        Map<String, String> properties = userRec.getNamedProperties();
        // The deepest node on the user's matching path; a user-level node there is reused,
        // otherwise a "user_<ID>" directory is created beneath it.
        UserDefaultsNode specificNode = getFirstSpecificNode(properties);
        File userDir;
        if (isUserNode(specificNode)) {
            userDir = specificNode._directory;
        } else {
            // On later rebuilds this directory parses to property "user" and value ID, so it
            // matches only when the properties map holds "user" mapped to that ID.
            userDir = new File(specificNode._directory, "user_" + userRec.getID());
            LOGGER.debug("Creating new user directory {}", userDir);
            userDir.mkdir();
        }

        File userFile = new File(userDir, DEFAULTS_FILENAME);
        LOGGER.debug("Saving user defaults to {}", userFile);
        try {
            ByteSink sink = Files.asByteSink(userFile);
            sink.write(byteFile);
        } catch (IOException e) {
            LOGGER.error("Problem writing to user file " + userFile, e);
        }

        // Runs even if the write failed, because a write error is only logged.
        resendUserDefaults(ci);
    }

    public void clearUserDefaults(ClientInfo ci) {
        UserListRecord userRec = ci.getData().getRole();

        Map<String, String> properties = userRec.getNamedProperties();
        UserDefaultsNode specificNode = getFirstSpecificNode(properties);

        // Only a user-level directory is deleted; shared nodes are never touched, but the defaults
        // are resent either way.
        if (isUserNode(specificNode)) {
            LOGGER.debug("Deleting user directory {}", specificNode._directory);
            recursiveDelete(specificNode._directory);
        }

        resendUserDefaults(ci);
    }

    /**
     * Children are deleted first, because File.delete does not remove a non-empty directory.
     */
    private void recursiveDelete(File dir) {
        if (dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                recursiveDelete(file);
            }
        }
        dir.delete();
    }

    public void resendUserDefaults(ClientInfo ci) {
        UserListRecord userRec = ci.getData().getRole();
        Map<String, String> properties = userRec.getNamedProperties();
        sendUserDefaults(ci, properties);
    }

    public void sendUserDefaults(ClientInfo ci, Map<String, String> properties) {
        // May be null when nothing matched; it is passed to checksum and to the message as is.
        byte[] byteFile = packageUserDefaults(properties);
        long checksum = FileTransmitter.checksum(byteFile);

        AuroraMessage msg = UIDefaultsMessages.newUpdateMessage(byteFile, checksum);
        _metaServer.sendMsgToClient(msg, ci);
    }

    public void listAllUserDefaults(ClientInfo ci) {
        UserListRecord userRec = ci.getData().getRole();
        // One tree is built, so the user's node is a member of the same root that is sent to the
        // client.
        UserDefaultsNode root = createNodeTreeFromFiles();
        UserDefaultsNode userNode = (userRec == null) ? null : getFirstSpecificNode(
                userRec.getNamedProperties(), root, true);
        AuroraMessage msg = UIDefaultsMessages.newReplyListDefaultsFilesMessage(root,
                userNode);
        _metaServer.sendMsgToClient(msg, ci);
    }

    private synchronized UserDefaultsNode createNodeTreeFromFiles() {
        File rootDir = new File(_runtimeDir, "userdefaults");
        // A missing root is created, so a fresh setup yields a root node with no children and no
        // file.
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        return processDirectory(rootDir, true, null);
    }

    /**
     * Returns false when a non-root node does not match; otherwise it adds the node's own file,
     * then descends only into the first matching child. The list therefore runs from root to the
     * most specific node. Example: with children role_admin and role_user and properties
     * {role=user}, role_admin returns false and role_user is taken.
     */
    private boolean getOrderedFiles(Map<String, String> properties,
                                    UserDefaultsNode currentRoot, boolean root, List<File> outList) {
        if (!root && !isMatch(properties, currentRoot)) {
            return false;
        }

        if (currentRoot._defaultsFile != null) {
            outList.add(currentRoot._defaultsFile);
        }

        for (UserDefaultsNode childNode : currentRoot._children) {
            if (getOrderedFiles(properties, childNode, false, outList)) {
                break;
            }
        }

        return true;
    }

    /**
     * Returns null for plain files (such as userdefaults.zip seen by listFiles) and for badly
     * named directories, so their whole subtree is dropped.
     */
    private UserDefaultsNode processDirectory(File dir, boolean root,
                                              UserDefaultsNode parent) {
        if (!dir.exists() || !dir.isDirectory()) {
            return null;
        }

        UserDefaultsNode node = new UserDefaultsNode();
        node._directory = dir;

        if (!root) {
            String dirName = dir.getName();
            // The limit of 2 splits only at the first underscore: "user_john_doe" gives property
            // "user" and value "john_doe", while "misc" gives one part and is rejected.
            String[] propValue = dirName.split("_", 2);
            if (propValue.length != 2) {
                LOGGER.warn("Improperly formatted user defaults node: " + dirName
                        + ". Expecting \"property_value\"");
                return null;
            }
            node._property = propValue[0];
            node._value = propValue[1];
        }

        File file = new File(dir, DEFAULTS_FILENAME);
        if (file.exists() && file.isFile()) {
            node._defaultsFile = file;
            try {
                ZipFile zipFile = new ZipFile(file);
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    if (!entry.isDirectory()) {
                        node._entries.add(entry.getName());
                    }
                }
                zipFile.close();
            } catch (IOException ioe) {
                CentralExceptionHandler.getInstance(
                        CentralExceptionHandler.AppSystem.META_SERVER).handleException(
                        ioe);
            }
        } else {
            node._defaultsFile = null;
        }
        node._parent = parent;

        // File.listFiles gives no order, so when several siblings match, which one is chosen
        // depends on that order.
        for (File childDir : dir.listFiles()) {
            UserDefaultsNode child = processDirectory(childDir, false, node);
            if (child != null) {
                node._children.add(child);
            }
        }

        return node;
    }

    public static boolean isUserNode(UserDefaultsNode specificNode) {
        // The root has a null property, so it is never a user node.
        return "user".equals(specificNode._property);
    }

    private UserDefaultsNode getFirstSpecificNode(Map<String, String> properties) {
        UserDefaultsNode root = createNodeTreeFromFiles();
        return getFirstSpecificNode(properties, root, true);
    }

    /**
     * Depth-first search that returns the deepest node of the first matching path, or the root
     * when no child matches; it follows the same path as getOrderedFiles.
     */
    private UserDefaultsNode getFirstSpecificNode(Map<String, String> properties,
                                                  UserDefaultsNode node, boolean isRoot) {
        if (!isRoot && !isMatch(properties, node)) {
            return null;
        }

        for (UserDefaultsNode childNode : node._children) {
            UserDefaultsNode specificSubdir = getFirstSpecificNode(properties, childNode,
                    false);
            if (specificSubdir != null) {
                return specificSubdir;
            }
        }

        return node;
    }

    private void copyContent(ZipFile zipSource, ZipOutputStream outs,
                             Set<String> alreadyAdded) throws ZipException, IOException {
        Enumeration<? extends ZipEntry> entries = zipSource.entries();
        while (entries.hasMoreElements()) {
            ZipEntry sourceEntry = entries.nextElement();
            // Only the first copy of each entry name is written; later archives cannot overwrite
            // it.
            if (!alreadyAdded.contains(sourceEntry.getName())) {
                alreadyAdded.add(sourceEntry.getName());

                // A new entry is created from the name alone, so the source's size and compression
                // metadata are not carried over.
                ZipEntry destEntry = new ZipEntry(sourceEntry.getName());
                InputStream ins = zipSource.getInputStream(sourceEntry);
                outs.putNextEntry(destEntry);
                ByteStreams.copy(ins, outs);
                outs.closeEntry();
            }
        }
    }

    private boolean isMatch(Map<String, String> properties, UserDefaultsNode node) {
        // The key must be present and its value equal; the root is never checked here because both
        // callers skip it.
        if (properties.containsKey(node._property)
                && Objects.equal(properties.get(node._property), node._value)) {
            return true;
        }

        return false;
    }
}
