package priritec.gui.utility;

import java.awt.Dimension;

import javax.swing.JLabel;

public final class FontScaler {

	public static final float WIDTH_FACTOR;
	public static float HEIGHT_FACTOR;
	
	static {
		//Empirical font height and width multipliers, relative to a reference label size.
		final String TEST_STRING = "ABCDEFghijk1234567890";
		final float KLUGE_FACTOR = 1.7f; //Damps the scaling applied for the size difference.
		final float REF_WIDTH = 122f*1.0F, REF_HEIGHT = 15f;
		JLabel theLabel = new JLabel(TEST_STRING);
		Dimension theSize = theLabel.getPreferredSize();
		
		// Example: a 153-pixel-wide label gives 1 + 31/(1.7*122), about 1.15; a narrower label
		// gives a factor below 1, because width is not clamped the way height is.
		WIDTH_FACTOR = 1.0F + ((theSize.width - REF_WIDTH)/(KLUGE_FACTOR * REF_WIDTH));
		// Height only ever scales up, so a label shorter than the reference height leaves the
		// factor at exactly 1.
		if(theSize.height > REF_HEIGHT) {
			HEIGHT_FACTOR = 1.0F + ((theSize.height - REF_HEIGHT)/(KLUGE_FACTOR * REF_HEIGHT));
		}
		else {
			HEIGHT_FACTOR = 1.0F;
		}
	}
}
