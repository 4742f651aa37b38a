/*
 * Singleton that writes connection settings to, and reads them back from, the file
 * encrypted.db.settings.txt in a given directory. Each setting is one name=value line whose value
 * passes through StringEncoderDecoder.encrypt on save and decrypt on load. save and load catch the
 * I/O and security exceptions: save returns the message as an error string, while load prints the
 * trace and returns null.
 */
package com.drarator.aurora.database.util;

import com.google.common.collect.Maps;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.StringEncoderDecoder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.Map;

public class DbConnectionSettingsManager {
	private static final String FILE_NAME = "encrypted.db.settings.txt";

	private static final String URL_SETTING_NAME = "url";
	private static final String USERNAME_SETTING_NAME = "username";
	private static final String PASSWORD_SETTING_NAME = "password";

	private static DbConnectionSettingsManager _instance;

	/**
	 * Created lazily; synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized DbConnectionSettingsManager getInstance() {
		if (_instance == null) {
			_instance = new DbConnectionSettingsManager();
		}
		return _instance;
	}

	/**
	 * @return error string, or null for no error
	 */
	public String save(String url, String username, String password, String dir) {
		Path path = Paths.get(dir, FILE_NAME);
		try {
			trySave(url, username, password, path);
		} catch (IOException | GeneralSecurityException e) {
			return e.getMessage();
		}

		return null;
	}

	/**
	 * @return the saved settings as {url, username, password}, or null if there are none or an error occurred
	 */
	public String[] load(String dir) {
		Path path = Paths.get(dir, FILE_NAME);
		try {
			return tryLoad(path);
		} catch (IOException | GeneralSecurityException e) {
			e.printStackTrace();
			return null;
		}
	}

	private void trySave(String url, String username, String password, Path path) throws IOException,
			GeneralSecurityException {
		// A LinkedHashMap keeps the file order url, username, password. A null username or
		// password is left out entirely, so it loads back as null.
		Map<String, String> settingsMap = Maps.newLinkedHashMap();
		settingsMap.put(URL_SETTING_NAME, url);
		if (username != null) {
			settingsMap.put(USERNAME_SETTING_NAME, username);
		}
		if (password != null) {
			settingsMap.put(PASSWORD_SETTING_NAME, password);
		}

		// newBufferedWriter with no options creates or truncates the file, so each save replaces
		// the earlier settings.
		try (BufferedWriter writer = Files.newBufferedWriter(path)) {
			for (Map.Entry<String, String> mapEntry : settingsMap.entrySet()) {
				String propertyString = createPropertyString(mapEntry.getKey(), mapEntry.getValue());
				writer.write(propertyString);
				writer.newLine();
			}
		}
	}

	private String[] tryLoad(Path path) throws IOException, GeneralSecurityException {
		// A missing file is not treated as an error: load returns null, the same as on failure.
		if (!Files.exists(path)) {
			return null;
		}

		Map<String, String> settingsMap = Maps.newHashMap();

		try (BufferedReader reader = Files.newBufferedReader(path)) {
			String line;
			while ((line = reader.readLine()) != null) {
				// The limit of 2 splits at the first '=' only, so any later '=' stays inside the
				// encoded value; a name that appears twice keeps its last value.
				String[] split = line.split("=", 2);
				settingsMap.put(split[0], split[1]);
			}
		}

		// Keys absent from the file give null, which decrypt passes straight through.
		String url = decrypt(settingsMap.get(URL_SETTING_NAME));
		String username = decrypt(settingsMap.get(USERNAME_SETTING_NAME));
		String password = decrypt(settingsMap.get(PASSWORD_SETTING_NAME));
		return new String[] { url, username, password };
	}

	private Path getFilePath(ConfigObject config) {
		String runtimeDir = config.getFullPath("RuntimeConfigDir");
		return Paths.get(runtimeDir, FILE_NAME);
	}

	private String decrypt(String value) throws GeneralSecurityException, IOException {
		return (value != null) ? StringEncoderDecoder.decrypt(value) : null;
	}

	private String createPropertyString(String name, String value) throws UnsupportedEncodingException,
			GeneralSecurityException {
		String encryptedValue = StringEncoderDecoder.encrypt(value);
		return String.format("%s=%s", name, encryptedValue);
	}
}
