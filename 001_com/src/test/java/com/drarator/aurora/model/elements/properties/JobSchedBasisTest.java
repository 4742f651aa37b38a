package com.drarator.aurora.model.elements.properties;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.drarator.aurora.util.MasterCloner;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import org.junit.Test;

/**
 * A task's manual schedule edits are copied with the task's properties and before each new edit;
 * what is then added to or changed in the copy must stay out of the task's own basis.
 */
public class JobSchedBasisTest {

	@Test
	public void aCopyTakesResourcesAndEditsOfItsOwn() {
		JobSchedBasis basis = new JobSchedBasis();
		JobSchedBasis copy = MasterCloner.clone(basis);
		copy.addResourceSelectionInfo(new JobSchedBasis.ResourceSelectionInfo(new Identifier(3), "crane"));
		assertFalse(basis.hasInfo());

		basis.setManualEdits(new ManualSchedEdits());
		copy = MasterCloner.clone(basis);
		copy.getManualEdits().setManualStartDate(new ShaiCalendar(2024, 5, 6, 7, 0, 0));
		assertNull(basis.getManualEdits().getManualStartDate());
	}
}
