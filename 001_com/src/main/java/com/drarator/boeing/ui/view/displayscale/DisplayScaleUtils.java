package com.drarator.boeing.ui.view.displayscale;

import java.awt.Image;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DisplayScaleUtils implements DisplayScaleConstants {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(DisplayScaleUtils.class);
	
	// Assume that the larger images are inside directories named {x}x{y} (e.g. 20x20, 24x24, etc.).
	// The specified path is used as is for the 16x16 image.
	public static List<Image> getImages(String file, Class<?> referenceCls) {
		List<Image> images = new ArrayList<>();
		
		// Make sure that all required images exists. If not, return null
		getImageURLs(file, referenceCls, (iconEdgeSize, imageURL) -> images.add(loadImage(imageURL)));
		return images.contains(null)? null : images;
	}
	
	// Assume that the larger images are inside directories named {x}x{y} (e.g. 20x20, 24x24, etc.).
	// The specified path is used as is for the 16x16 image.
	public static Map<Integer, Icon> getIconMap(String file, Class<?> referenceCls) {
		Map<Integer, Icon> iconMap = new HashMap<>();

		// Make sure that all required images exists. If not, return null
		getImageURLs(file, referenceCls, (iconEdgeSize, imageURL) -> iconMap.put(iconEdgeSize, createImageIcon(imageURL)));
		return iconMap.containsValue(null)? null : iconMap;
	}
	
	private static void getImageURLs(String file, Class<?> referenceCls, BiConsumer<Integer, URL> callback) {
		// For "a/b/x.png" this gives the path "a/b/" and the name "x.png". A file with no slash
		// gives an empty path.
		int index = file.lastIndexOf("/") + 1;
		String filePath = file.substring(0, index);
		String fileName = file.substring(index);
		
		for (int iconEdgeSize : ALL_ICON_EDGE_SIZES) {
			String sizedFile;
			
			if (iconEdgeSize == PRIMARY_ICON_EDGE_SIZE) {
				// The 16x16 image is the specified file itself
				sizedFile = file;
			} else {
				// For example, size 24 gives "a/b/24x24/x.png".
				sizedFile = String.format("%s%sx%s/%s", filePath, iconEdgeSize, iconEdgeSize, fileName);
			}
			
			URL imageURL = referenceCls.getResource(sizedFile);
			
			callback.accept(iconEdgeSize, imageURL);
		}
	}
	
	private static Image loadImage(URL imageURL) {
		try {
			return ImageIO.read(imageURL);
		} catch (Exception exc) {
			LOGGER.warn("Failed to read image file: " + exc.getMessage());
			return null;
		}
	}
	
	private static ImageIcon createImageIcon(URL imageURL) {
		try {
			return new ImageIcon(imageURL);
		} catch (Exception exc) {
			LOGGER.warn("Failed to create image icon: " + exc.getMessage());
			return null;
		}
	}
	
}
