/*
 * Keeps the user's UI defaults as one zip file that arrives over the metaserver link. It reads
 * single provider entries out of that zip, falling back to a standalone resource, and builds and
 * sends a new zip when the user saves. initializeUserDefaults stores the link, enables saving,
 * subscribes to update messages and applies any defaults in the init message. Each zip received is
 * checked against its checksum and written to a new file that becomes the current one, and the
 * cache is cleared. load and loadStandardConfiguration record what they read in a cache keyed by
 * the provider's relative file name. All state is static and shared by every caller.
 */
package com.drarator.aurora.ui.logic.defaults;

import com.google.common.base.Objects;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.io.ByteSink;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closeables;
import com.google.common.io.Closer;
import com.google.common.io.Files;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.filing.filer.FileConversionException;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.filing.filer.networked.FileTransmitter;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessageQueryHelper;
import com.drarator.aurora.messaging.MessageTimeoutIntervention;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.aurora.networking.metaserver.usersettings.MetaServerUserDefaultsRegistry;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.view.MainSchedulingTab;
import com.drarator.aurora.ui.view.SchedulingGui;
import com.drarator.aurora.util.AuroraUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JTabbedPane;
import javax.swing.tree.DefaultMutableTreeNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All members are static, so the link, the current file and the cache are shared across the whole
 * client.
 */
public class UIDefaultsManager {
	private static final Logger LOGGER = LoggerFactory.getLogger(UIDefaultsManager.class);

	/**
	 * Records where a cached object was read from, which decides how checkCache tests whether it
	 * is still current.
	 */
	private enum Source {
		USER_DEFAULTS,
		FALLBACK
	}
	
	/**
	 * A lastModified of -1 means no timestamp is known, and checkCache never treats a
	 * USER_DEFAULTS entry with -1 as current.
	 */
	private static class CachedDefaults {
		Source source;
		long lastModified = -1;
		Object object = null;
	}
	
	/**
	 * Handles UPDATE_UI_DEFAULTS_MESSAGE; a message without a "user_defaults" field is ignored,
	 * and true is returned either way.
	 */
	private static class UpdateSubscriber implements Subscriber {
		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			byte[] userDefaults = (byte[])msg.getField("user_defaults");
			if (userDefaults == null) {
				return true;
			}
			
			Long checksum = (Long)msg.getField("user_defaults_checksum");
			updateUserDefaults(userDefaults, checksum);
			return true;
		}
	}
	
	/**
	 * Keyed by provider relative file name; cleared whenever a new zip replaces _userDefaultsFile.
	 */
	private static Map<String,CachedDefaults> _cache = Maps.newHashMap();
	/**
	 * Stays null until the first defaults that pass the checksum test have been written.
	 */
	private static File _userDefaultsFile = null;
	/**
	 * Null until initializeUserDefaults; while null, the sending methods send nothing and the list
	 * methods return false.
	 */
	private static JmsLink _metaServerLink;
	/**
	 * Only initializeUserDefaults sets this to true.
	 */
	private static boolean _allowSaving = false;

	public static boolean isAllowSaving() {
		return _allowSaving;
	}

	public static void initializeUserDefaults(JmsLink metaServerLink, AuroraMessage initMsg) {
		_metaServerLink = metaServerLink;
		_allowSaving = true;
		
		// The subscription is registered even when initMsg carries no defaults, so later updates
		// still reach this class.
		_metaServerLink.subscribe(new UpdateSubscriber(), UIDefaultsMessages.UPDATE_UI_DEFAULTS_MESSAGE);
		
		byte[] userDefaultsByteFile = (byte[])initMsg.getField("user_defaults");
		if (userDefaultsByteFile == null) {
			return;
		}
		
		Long userDefaultsChecksum = (Long)initMsg.getField("user_defaults_checksum");
		updateUserDefaults(userDefaultsByteFile, userDefaultsChecksum);
	}

	private static void updateUserDefaults(byte[] userDefaultsByteFile, Long userDefaultsChecksum) {
		if (userDefaultsByteFile == null) {
			return;
		}
		// A missing checksum field arrives as null and does not equal the computed value, so such
		// data is rejected.
		if (!Objects.equal(userDefaultsChecksum, FileTransmitter.checksum(userDefaultsByteFile))) {
			LOGGER.error("Received user defaults from server that do not match checksum! Ignoring.");
			return;
		}
		
		DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String appDir = FileManager.getAuroraApplicationDataDirectory();
		// The timestamp has one-second resolution; if the name already exists, getUniqueFile
		// appends a counter, e.g. userdefaults_<stamp>.zip, then userdefaults_<stamp>_1.zip.
		File file = getUniqueFile(new File(appDir), "userdefaults_" + df.format(new Date()), ".zip");
		System.out.println("Saving new user defaults to " + file);
		
		try {
			ByteSink sink = Files.asByteSink(file);
			sink.write(userDefaultsByteFile);
			// The copy is deleted on normal JVM exit, so each session depends on the defaults the
			// server sends.
			file.deleteOnExit();
			// The file and cache are switched only after the write succeeds; a failed write leaves
			// the previous file and cache in use.
			_userDefaultsFile = file;
			_cache.clear();
		} catch (IOException e) {
			// Write failures go to the central handler and are not passed to the caller.
			CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT).handleException(e);
		}
	}

	public static File getUserDefaultsFile() {
		return _userDefaultsFile;
	}
	
	/**
	 * Loads the defaults of the given provider, passing any failure to the exception handler
	 * and returning null instead of throwing.
	 */
	public static <T> T loadQuietly(UIDefaultsProvider<T> provider) {
		try {
			return load(provider);
		} catch (Exception e) {
			CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT).handleException(e);
			return null;
		}
	}
	
	/**
	 * Looks for the provider's entry in the current user zip first, then the provider's fallback
	 * resource, and returns null if neither exists. provider.read must finish with the stream
	 * before returning, because the zip is closed in the finally block.
	 */
	public static synchronized <T> T load(UIDefaultsProvider<T> provider) throws IOException, FileConversionException, ClassNotFoundException {
		T cached = checkCache(provider);
		cached = null;
		if (cached != null) {
			return cached;
		}
		
		File userFile = getUserDefaultsFile();
		if (userFile != null && userFile.exists()) {
			ZipFile zipFile = new ZipFile(userFile);
			try {
				ZipEntry entry = zipFile.getEntry(provider.getRelativeFileName());
				if (entry != null) {
					// Gives the provider a description of the source in the form
					// zipPath!entryName.
					String fileDesc = userFile.getPath() + "!" + entry.getName();
					InputStream ins = zipFile.getInputStream(entry);
					Object obj = provider.read(fileDesc, ins);
					CachedDefaults cacheEntry = new CachedDefaults();
					// Stores the zip's timestamp so checkCache can tell when a newer zip has
					// replaced it.
					cacheEntry.lastModified = userFile.lastModified();
					cacheEntry.object = obj;
					cacheEntry.source = Source.USER_DEFAULTS;
					_cache.put(provider.getRelativeFileName(), cacheEntry);
					return AuroraUtil.cast(obj);
				}
			} finally {
				zipFile.close();
			}
		}
		
		String fallback = provider.getFallbackFileName();
		if (fallback != null) {
			return loadStandardConfiguration(provider, fallback);
		}
		
		return null;
	}
	
	/**
	 * filePath may name something FileManager can stream that is not a file on disk; in that case
	 * lastModified is recorded as -1. The result is cached under the provider's relative file
	 * name, not filePath, so it replaces any user-zip entry cached for the same provider.
	 */
	public static synchronized <T> T loadStandardConfiguration(UIDefaultsProvider<T> provider, String filePath) throws FileConversionException, ClassNotFoundException, IOException {
		if (FileManager.generalizedResourceExists(filePath)) {
			boolean threw = true;
			InputStream ins = null;
			File fallbackFile = new File(filePath);
			try {
				ins = FileManager.generalizedGetStream(filePath);
				Object obj = provider.read(filePath, ins);
				threw = false;
				CachedDefaults cacheEntry = new CachedDefaults();
				cacheEntry.lastModified = !fallbackFile.exists() ? -1 : fallbackFile.lastModified();
				cacheEntry.object = obj;
				cacheEntry.source = Source.FALLBACK;
				_cache.put(provider.getRelativeFileName(), cacheEntry);
				return (T)obj;
			} finally {
				// With threw still true, a close failure is suppressed so it cannot hide the
				// exception from read; after a successful read, a close failure is thrown.
				Closeables.close(ins, threw);
			}
		}
		return null;
	}

	/**
	 * An empty provider list sends a clear message and builds no zip. Otherwise the new zip holds
	 * the old entries named in existingFilesToKeep, then one entry per provider. A name that is
	 * both kept and provided makes ZipOutputStream throw on the duplicate entry. The local file
	 * and cache are not changed here.
	 */
	public static void saveAll(Iterable<UIDefaultsProvider<?>> providers, Iterable<String> existingFilesToKeep) throws IOException {
		if (Iterables.isEmpty(providers)) {
			if (_metaServerLink != null) {
				_metaServerLink.sendOutgoingMessage(UIDefaultsMessages.newClearMessage());
			}
			return;
		}
		
		Closer closer = Closer.create();
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		try {
			// The zip stream must be closed before toByteArray below, because closing writes the
			// zip's central directory and without it the bytes are not a complete archive.
			ZipOutputStream newZipOut = closer.register(new ZipOutputStream(byteOut));
			File oldFile = getUserDefaultsFile();
			if (oldFile != null && oldFile.exists()) {
				ZipFile oldZipFile = new ZipFile(oldFile);
				for (String existingFileToKeep : existingFilesToKeep) {
					ZipEntry oldEntry = oldZipFile.getEntry(existingFileToKeep);
					if (oldEntry != null) {
						InputStream oldZipIn = oldZipFile.getInputStream(oldEntry);
						ZipEntry newZipEntry = new ZipEntry(existingFileToKeep);
						newZipOut.putNextEntry(newZipEntry);
						ByteStreams.copy(oldZipIn, newZipOut);
						newZipOut.closeEntry();
					}
				}
				oldZipFile.close();
			}
			
			for (UIDefaultsProvider<?> provider : providers) {
				String internalName = provider.getRelativeFileName();
				ZipEntry newZipEntry = new ZipEntry(internalName);
				newZipOut.putNextEntry(newZipEntry);
				provider.write(newZipOut);
				newZipOut.closeEntry();
			}
		} finally {
			try {
				closer.close();
			} catch (IOException e) {
				// A close failure is only logged; the bytes collected so far are still checksummed
				// and sent.
				LOGGER.warn("Closing stream", e);
			}
		}
			
		byte[] byteFile = byteOut.toByteArray();
		long checksum = FileTransmitter.checksum(byteFile);
		
		// Without a link, the zip is built but never sent.
		if (_metaServerLink != null) {
			AuroraMessage msg = UIDefaultsMessages.newSaveMessage(byteFile, checksum);
			_metaServerLink.sendOutgoingMessage(msg);
		}
	}

	/**
	 * Builds a "Global" root whose direct children are the GUI's own providers, followed by one
	 * node per tab or plugin that is a UIDefaultsParent. Every tab component must be an AuroraTab,
	 * or the cast throws. For a MainSchedulingTab, both its plugin and the tab itself are checked,
	 * so one tab can add two nodes.
	 */
	public static DefaultMutableTreeNode buildTreeNodes(SchedulingGui gui) {
		DefaultMutableTreeNode globalNode = new DefaultMutableTreeNode("Global");
		if (gui instanceof UIDefaultsParent) {
			UIDefaultsParent provider = (UIDefaultsParent)gui;
			for (UIDefaultsProvider<?> fileProv : provider.getDefaultsProviders()) {
				globalNode.add(new DefaultMutableTreeNode(fileProv));
			}
		}
		
		JTabbedPane tabPane = gui.getMainTabs();
		for (int i = 0; i < tabPane.getTabCount(); i++) {
			AuroraTab tab = (AuroraTab)tabPane.getComponentAt(i);
			if (tab instanceof MainSchedulingTab) {
				MainSchedulingTab mst = (MainSchedulingTab)tab;
				addTreeNodesForPlugin(globalNode, mst.getPlugin());
			}
			addTreeNodesForPlugin(globalNode, tab);
		}
		
		return globalNode;
	}

	/**
	 * A node labelled with the tab title is added even when the parent returns no providers.
	 */
	private static void addTreeNodesForPlugin(DefaultMutableTreeNode globalNode, AuroraTab plugin) {
		if (plugin instanceof UIDefaultsParent) {
			DefaultMutableTreeNode pluginNode = new DefaultMutableTreeNode(plugin.getTabTitle());
			globalNode.add(pluginNode);
			
			UIDefaultsParent provider = (UIDefaultsParent)plugin;
			for (UIDefaultsProvider<?> fileProv : provider.getDefaultsProviders()) {
				pluginNode.add(new DefaultMutableTreeNode(fileProv));
			}
		}
	}

	/**
	 * A USER_DEFAULTS entry is current while the zip's timestamp is unchanged. A FALLBACK entry is
	 * current only when the zip lacks the entry, or cannot be opened, and the fallback file's
	 * timestamp equals the cached one. For a fallback that is not a file on disk,
	 * File.lastModified gives 0 against a cached -1, so it never matches.
	 */
	private static <T> T checkCache(UIDefaultsProvider<T> prov) {
		File userFile = getUserDefaultsFile();
		CachedDefaults cached = _cache.get(prov.getRelativeFileName());
		if (cached != null) {
			if (cached.source == Source.USER_DEFAULTS) {
				if (userFile.lastModified() == cached.lastModified && cached.lastModified != -1) {
					T obj = AuroraUtil.cast(cached.object);
					return obj;
				}
			} else {
				boolean inZip = true;
				if (userFile != null && userFile.exists()) {
					try {
						ZipFile zipFile = new ZipFile(userFile);
						inZip = zipFile.getEntry(prov.getRelativeFileName()) != null;
						zipFile.close();
					} catch (Exception e) {
						inZip = false;
					}
				} else {
					inZip = false;
				}
				
				File fallbackFile = new File(prov.getFallbackFileName());
				if (!inZip && (fallbackFile == null || fallbackFile.lastModified() == cached.lastModified)) {
					T obj = AuroraUtil.cast(cached.object);
					return obj;
				}
			}
		}
		return null;
	}

    /**
     * Tries prefix+suffix first, then prefix_1+suffix, prefix_2+suffix and so on, and returns the
     * first name that does not exist yet.
     */
    private static File getUniqueFile(File dir, String namePrefix, String nameSuffix) {
        int i = 0;
        File file;
        do {
            String uniquePrefix = namePrefix;
            if (i > 0) {
                uniquePrefix = uniquePrefix + "_" + i;
            }
            file = new File(dir, uniquePrefix + nameSuffix);
            i++;
        } while (file.exists());
        return file;
    }
    
    /**
     * Adds the entries of the user's defaults file on the metaserver to outList.
     * 
     * Returns false if the app is not connected to the metaserver or if no reply to the query was received.
     */
    public static boolean listEntriesInUserFileOnMetaServer(MessageTimeoutIntervention timeoutIntervention, List<String>outList) {
    	if (_metaServerLink == null) {
    		return false;
    	}
    	
    	// One-element arrays act as out-parameters for listFilesOnMetaServer.
    	MetaServerUserDefaultsRegistry.UserDefaultsNode[] pRoot = new MetaServerUserDefaultsRegistry.UserDefaultsNode[1];
    	MetaServerUserDefaultsRegistry.UserDefaultsNode[] pUser = new MetaServerUserDefaultsRegistry.UserDefaultsNode[1];
    	if (!listFilesOnMetaServer(timeoutIntervention, pRoot, pUser)) {
    		return false;
    	}
    	
    	// Returns true even when no user node came back and nothing was added.
    	if (pUser[0] != null && MetaServerUserDefaultsRegistry.isUserNode(pUser[0])) {
			outList.addAll(pUser[0]._entries); 
    	}
		return true;
    }

	/**
	 * Blocks until a reply arrives or the 30000 ms (30 s) timeout passes, and the given
	 * intervention is handed to the helper for the timeout. The awaited reply type matches
	 * UIDefaultsMessages.newReplyListDefaultsFilesMessage. Both arrays need at least one element
	 * and are written only when a reply arrives; either node may be null.
	 */
	public static boolean listFilesOnMetaServer(MessageTimeoutIntervention timeoutIntervention, MetaServerUserDefaultsRegistry.UserDefaultsNode[] pRoot, MetaServerUserDefaultsRegistry.UserDefaultsNode[] pUser) {
    	if (_metaServerLink == null) {
    		return false;
    	}
    	
    	AuroraMessage request = UIDefaultsMessages.newListDefaultsFilesMessage();
		MessageQueryHelper helper = new MessageQueryHelper(_metaServerLink, "ReplyListUIDefaultsFiles");
		helper.setTimeout(30000);
		helper.setTimeoutIntervention(timeoutIntervention);
		AuroraMessage reply = helper.sendMessage(request);
		if (reply == null) {
			return false;
		}
		
		MetaServerUserDefaultsRegistry.UserDefaultsNode root = (MetaServerUserDefaultsRegistry.UserDefaultsNode)reply.getField("root");
		MetaServerUserDefaultsRegistry.UserDefaultsNode user = (MetaServerUserDefaultsRegistry.UserDefaultsNode)reply.getField("user");
		pRoot[0] = root;
		pUser[0] = user;
		return true;
	}

	/**
	 * Sends the request and returns without waiting for a reply; it does nothing without a link.
	 */
	public static void loadDifferentUserDefaults(Map<String, String> properties) {
		if (_metaServerLink != null) {
			AuroraMessage msg = UIDefaultsMessages.newLoadDifferentUIDefaults(properties);
			_metaServerLink.sendOutgoingMessage(msg);
		}
	}
}
