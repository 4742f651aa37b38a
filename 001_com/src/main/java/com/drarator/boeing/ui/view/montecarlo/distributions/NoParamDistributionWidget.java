/*
 * Widget for distributions without parameters: it draws nothing, ignores setValue and only keeps
 * the distribution name it was given.
 */
package com.drarator.boeing.ui.view.montecarlo.distributions;

public class NoParamDistributionWidget extends HelperDistributionWidget {

	protected String _distributionName;
	
	public NoParamDistributionWidget(String distributionName) {
		super(1, false);
		_distributionName = distributionName;
	}

	@Override
	protected void initGraphics() {	}

	@Override
	public void setValue(Object num){
		
	}
}
