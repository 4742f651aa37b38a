/*
 * Combines size variants of one image into a single Swing icon.
 */
package com.drarator.aurora.ui.view;

import java.awt.Image;
import java.awt.image.BaseMultiResolutionImage;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class MultiResolutionImageIconCreator
{
	public static Icon createIcon(List<Image> images)
	{
		// The list must not be empty, since BaseMultiResolutionImage rejects an empty array.
		return new ImageIcon(new BaseMultiResolutionImage(images.toArray(new Image [ 0 ])));
	}
}
