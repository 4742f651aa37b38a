package com.drarator.aurora.domain.api.impl.test;

import com.drarator.boeing.api.modules.ApiReportingModule;
import com.drarator.boeing.api.test.ApiReportTest;

/** A document-based api interface test that also runs the reporting tests
 *  against the same api instance.
 */
public class AuroraInterfaceReportTest extends AuroraInterfaceTestAbstract {

	public static void main(String[] args) {
		new AuroraInterfaceReportTest();
	}
	
	public AuroraInterfaceReportTest(){
		// Shows the load prompt and runs the interface test straight away, so construction alone
		// runs the whole test and exits the JVM.
		super(true, true);
	}
		
	@Override
	protected void performTest() {
		super.performTest();
		
		ReportTestHelper helper = new ReportTestHelper();
		helper.performTest();
	}

	protected class ReportTestHelper extends ApiReportTest{
		public ReportTestHelper(){
			// Neither initialises its own api nor auto-runs, so the helper runs only when the
			// enclosing test calls it.
			super(false, false);
		}
		
		@Override
		protected boolean initApi(){
			// Reports success without creating an api, since reporting goes through the enclosing
			// test's api.
			return true;
		}
		
		@Override
		protected void performTest() {
			super.performTest();
		}
		
		/** Uses the reporting module of the enclosing test's api */
		@Override
		protected ApiReportingModule getReportingModule(){
			return AuroraInterfaceReportTest.this._api.getModuleHelper().getReportingModule();
		}
		
	}
	
}
