/*
 * Builds a popup menu that offers the standard configuration files found in the same folder as a
 * defaults provider's fallback file. Each time the menu opens, a fresh provider is taken from the
 * supplier, that folder is scanned for files with the configured extension, and each match becomes
 * a menu item. Choosing an item loads that file through UIDefaultsManager with the same provider
 * and hands the loaded object to the callback given at construction.
 */
package com.drarator.aurora.ui.view.defaults;

import com.google.common.base.Supplier;
import com.drarator.aurora.filing.filer.FileConversionException;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.ui.logic.defaults.UIDefaultsManager;
import com.drarator.aurora.ui.logic.defaults.UIDefaultsProvider;
import com.drarator.aurora.ui.view.menu.PopupMenuManager;
import com.drarator.aurora.util.Callback;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class StandardConfigurationHelper<T> extends PopupMenuManager.DefaultHelper {

	/**
	 * Queried on every menu build rather than once, so the menu reflects whichever provider the
	 * supplier currently returns.
	 */
	private Supplier<? extends UIDefaultsProvider<T>> _providerSupplier;
	/**
	 * Compared exactly and case-sensitively with Guava's extension, which carries no leading dot,
	 * so "xml" matches "a.xml" while ".xml" matches nothing.
	 */
	private String _fileExtension;
	private Callback<T> _configLoadedCallback;

	public StandardConfigurationHelper(Supplier<? extends UIDefaultsProvider<T>> providerSupplier, String fileExtension, Callback<T> configLoadedCallback) {
		_providerSupplier = providerSupplier;
		_fileExtension = fileExtension;
		_configLoadedCallback = configLoadedCallback;
	}

	@Override
	public JPopupMenu buildPopupMenu(MouseEvent e) {
		UIDefaultsProvider<T> defaultsProvider = _providerSupplier.get();
		JPopupMenu popupMenu = new JPopupMenu();
		for (Path path : getFilesForStandardConfigurations(defaultsProvider)) {
			popupMenu.add(new JMenuItem(new LoadStandardConfigurationAction<T>(defaultsProvider, path, _configLoadedCallback)));
		}
		return popupMenu;
	}
	
	/**
	 * Returns an empty list when the provider has no fallback name, when that resource is not
	 * found, or when listing the folder fails (the error is only printed). Entries keep the
	 * directory stream's order, which the file system decides, and subfolders are listed like
	 * files if their names end in the extension.
	 */
	private List<Path> getFilesForStandardConfigurations(UIDefaultsProvider defaultsProvider) {
		List<Path> paths = new ArrayList<Path>();
		String fallback = defaultsProvider.getFallbackFileName();
		if (fallback != null && FileManager.generalizedResourceExists(fallback)) {
			Path fallbackPath = Paths.get(fallback);
			try (DirectoryStream<Path> directoryStream = Files.newDirectoryStream(fallbackPath.getParent())) {
				for (Path path : directoryStream) {
					if (Objects.equals(com.google.common.io.Files.getFileExtension(path.toString()), _fileExtension)) {
						paths.add(path);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return paths;
	}

	private static class LoadStandardConfigurationAction<T> extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private UIDefaultsProvider<T> _defaultsProvider;
		private Path _standardConfigPath;
		private Callback<T> _callback;

		private LoadStandardConfigurationAction(UIDefaultsProvider<T> defaultsProvider, Path standardConfigPath, Callback<T> callback) {
			// The action's name, shown as the menu text, is "Load " plus the file name without its
			// extension, so ".../night.cfg" gives "Load night".
			super(new StringBuilder("Load ").append(com.google.common.io.Files.getNameWithoutExtension(standardConfigPath.toString())).toString());
			_defaultsProvider = defaultsProvider;
			_standardConfigPath = standardConfigPath;
			_callback = callback;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			T standardConfig;
			try {
				// On any load failure the stack trace is printed and the callback is not invoked,
				// so callers never receive a null configuration from this path.
				standardConfig = UIDefaultsManager.loadStandardConfiguration(_defaultsProvider, _standardConfigPath.toString());
			} catch (FileConversionException | ClassNotFoundException | IOException ex) {
				ex.printStackTrace();
				return;
			}
			_callback.callback(standardConfig);
		}
	}

}
