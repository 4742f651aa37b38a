/*
 * Supplies the colour palette for constraint links. It reads the palette from
 * "default.constraint.colors" in the UI configuration directory and falls back to a built-in list
 * of nine colours. One shared instance caches the parsed file and rereads it only when the file's
 * modification time changes. FlaggedConstraintInfo takes its flag colours from the start of this
 * palette.
 */
package com.drarator.aurora.ui.plugins.plot.constraints;

import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.defaults.AbstractUIDefaultsProvider;
import com.drarator.aurora.util.ConfigObject;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Arrays;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultConstraintLinkColorsLoader
{

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultConstraintLinkColorsLoader.class);

    private static final Color[] FALLBACK_CONSTRAINT_COLORS = {
            Color.red,
            new Color(153, 0, 153),
            Color.magenta,
            Color.orange,
            Color.blue,
            new Color(0,153,0),
            new Color(0,153,153),
            new Color(111, 61, 56), // brown
            new Color(102, 0, 255) // purple
    };
	
	private static DefaultConstraintLinkColorsLoader _instance;

	/**
	 * Created on the first call; synchronized so that concurrent first calls get the same
	 * instance.
	 */
	public static synchronized DefaultConstraintLinkColorsLoader getInstance()
	{
		if ( _instance == null )
		{
			_instance = new DefaultConstraintLinkColorsLoader();
		}
		return _instance;
	}

	public Color[] loadDefaultColors()
	{
		// Null when the configuration path is unset or nothing has loaded yet; the nine built-in
		// colours are used in that case.
		Color[] colors = loadColorsFromFile();
		if ( colors == null )
		{
			colors = FALLBACK_CONSTRAINT_COLORS;
		}
		
		return colors;
	}
	
	private Color[] loadColorsFromFile()
	{
		ConfigObject configObject = GuiFacade.getGuiDataModel().getConfigObject();
		String runtimeDirPath = configObject.getFullPath(AbstractUIDefaultsProvider.KEY_FOR_UI_CONFIGURATION_PATH);
		
		if ( runtimeDirPath != null )
		{
			String filename = "default.constraint.colors";
			String filepath = String.format("%s/%s", runtimeDirPath, filename);

			// check for modifications in colors file since last load
			File file = new File(filepath);
			// -1 stands for a missing file, so a file appearing or disappearing also counts as a
			// change.
			long lastModified = file.exists() ? file.lastModified() : -1;
			
			// Reloads when nothing is cached or the timestamp differs. When loadColors returns
			// null the cache stays null, so the next call tries again.
			if (_cachedColors == null || _lastModified != lastModified)
			{
				try
				{
					_cachedColors = loadColors(filepath);
					_lastModified = lastModified;
				}
				catch ( Exception e )
				{
					// A line such as "255-0" (no blue part) or "300-0-0" (out of range for Color)
					// ends up here. The old cache and timestamp are kept, so the file is read
					// again on the next call.
					LOGGER.error("Unexpected exception",e);
				}
			}
			
			return _cachedColors;
		}

		return null;
	}

	private Color[] loadColors(String filepath) throws IOException
	{
		if ( !FileManager.generalizedResourceExists(filepath) ) return null;
						
		// At least eight slots are held and the array grows for further data lines.
		// Fewer lines leave the trailing slots null.
		Color[] colors = new Color[8];
		InputStream is = FileManager.generalizedGetStream(filepath);
		try ( LineNumberReader lnr = new LineNumberReader ( new InputStreamReader(is) ) )
		{
			int i = 0;
			String line;
			while ( ( line = lnr.readLine() ) != null )
			{
				// Text after '#' is ignored. Each line must be in the form "R-G-B", such as
				// "255-0-0"; blank and comment-only lines are skipped, a missing part throws.
				if ( line.trim().isEmpty() || line.trim().startsWith("#") ) continue;
				StringTokenizer st1 = new StringTokenizer(line, "#", false);
				// For "255-0-0 # red" this keeps "255-0-0".
				String colorStr = st1.nextToken().trim();
				
				StringTokenizer st2 = new StringTokenizer(colorStr, "-", false);
				int red = Integer.parseInt(st2.nextToken());
				int green = Integer.parseInt(st2.nextToken());
				int blue = Integer.parseInt(st2.nextToken());
				// Grows by one slot at a time beyond eight, so ten colour lines give an array of
				// length ten.
				if ( i == colors.length ) colors = Arrays.copyOf(colors, i + 1);
				colors[i++] = new Color(red, green, blue);
			}
		}
		
		return colors;
	}
	
	private Color[] _cachedColors = null;
	private long _lastModified = -1;
	
}
