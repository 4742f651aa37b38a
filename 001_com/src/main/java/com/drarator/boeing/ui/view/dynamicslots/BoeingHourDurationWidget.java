package com.drarator.boeing.ui.view.dynamicslots;

import javax.swing.JPanel;

/**
 * Duration widget using a conversion factor of 60. No auto-calculation materials are provided.
 * 
 * @see BoeingDurationWidget
 */
public class BoeingHourDurationWidget extends BoeingDurationWidget
{
	/**
	 * 60.0 is passed as the conversion factor to BoeingDurationWidget.
	 */
	public static final double CONV_FACTOR = 60.0;

	public BoeingHourDurationWidget()
	{
		super(CONV_FACTOR, false);
	}

	/**
	 * Deliberately left empty so no auto-calculation controls are added.
	 */
	@Override
	protected void addAutoCalcMaterials(JPanel mainPanel)
	{

	}
}
