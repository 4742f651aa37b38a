/*
 * Generates Oracle schema DDL from the Boeing Hibernate configuration and rewrites it into the
 * committed-statement script format. main writes the raw delete-and-create and create-only files,
 * then runs each through BoeingDDLConverter to produce the acme-prefixed outputs.
 */
package com.drarator.boeing.database.util;

import com.drarator.aurora.database.hibernate.HibernateConfigFactory;
import com.drarator.aurora.database.util.AuroraSchemaExport;
import com.drarator.boeing.database.hibernate.BoeingHibernateConfigFactory;

public class BoeingSchemaExport extends AuroraSchemaExport
{
	private static final String DELETE_CREATE_FILE = "acmeDeleteAndCreate.ddl";
	private static final String CREATE_ONLY_FILE = "acmeCreateOnly.ddl";

	public static void main(String[] args)
	{
		final BoeingDDLConverter converter = new BoeingDDLConverter();
		final String driver = "oracle.jdbc.OracleDriver";

		final BoeingSchemaExport schemaExport = new BoeingSchemaExport();
		schemaExport.makeDDLs( driver, "org.hibernate.dialect.Oracle10gDialect", "deleteAndCreate.ddl", "createOnly.ddl" );

		// The Oracle driver name does not contain "sqlserver", so neither output gets begin
		// transaction lines.
		converter.convert( driver, "createOnly.ddl", CREATE_ONLY_FILE );
		converter.convert( driver, "deleteAndCreate.ddl", DELETE_CREATE_FILE );
	}
	
	@Override
	protected HibernateConfigFactory createConfigFactory()
	{
		return new BoeingHibernateConfigFactory();
	}
}
