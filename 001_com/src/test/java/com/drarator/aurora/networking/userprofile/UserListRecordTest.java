package com.drarator.aurora.networking.userprofile;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/**
 * The MS sends a user's record, with the database access worked out from the programs, to the
 * client, and keeps the records in the user_profiles file.
 */
public class UserListRecordTest {

	@Test
	public void aRecordReadBackKeepsItsDatabaseAccess() throws Exception {
		UserListRecord record = new UserListRecord();
		record.setID("planner");
		record.setDbAccessAuth(UserAuthority.DbAccessAuthority.SAVE_OR_LOAD);
		record.setDbAccess(true);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(record);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			UserListRecord back = (UserListRecord) in.readObject();
			assertTrue(back.hasDbAccess());
			assertTrue(back.equals(record));
		}
	}
}
