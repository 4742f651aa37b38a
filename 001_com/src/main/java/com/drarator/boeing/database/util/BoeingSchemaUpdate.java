/*
 * Produces a schema update DDL from the command-line arguments using the Boeing Hibernate
 * configuration, then converts schemaUpdate.ddl into acmeSchemaUpdate.ddl, adding begin
 * transaction lines only when the detected database type is MS SQL Server.
 */
package com.drarator.boeing.database.util;

import com.drarator.aurora.database.DatabaseDriverType;
import com.drarator.aurora.database.hibernate.HibernateConfigFactory;
import com.drarator.aurora.database.util.AuroraSchemaUpdate;
import com.drarator.boeing.database.hibernate.BoeingHibernateConfigFactory;

public class BoeingSchemaUpdate extends AuroraSchemaUpdate
{
	private static final String OUTPUT_FILE = "acmeSchemaUpdate.ddl";

	public static void main(String[] args)
	{
		final BoeingSchemaUpdate updater = new BoeingSchemaUpdate();
		final int returnCode = updater.makeDDL(args);
		final DatabaseDriverType dbType = updater.getDbType();
		
		final BoeingDDLConverter converter = new BoeingDDLConverter();
		converter.convert(dbType, "schemaUpdate.ddl", OUTPUT_FILE);
		
		// Conversion runs whatever makeDDL returned; a nonzero code is then passed out as the
		// process exit status.
		if (returnCode != 0) System.exit(returnCode);
	}

	@Override
	protected HibernateConfigFactory createConfigFactory()
	{
		return new BoeingHibernateConfigFactory();
	}

}
