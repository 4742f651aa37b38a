/*
 * Parser for "calendar" identifiers. Its default options are an empty entry followed by every
 * calendar identifier, each formatted with the default context.
 */
package com.drarator.aurora.ui.logic.stringparser;

import com.google.common.collect.Lists;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Collection;
import java.util.List;

public class CalendarIdentifierParser extends TypeBasedIdentifierParser
{

	public CalendarIdentifierParser()
	{
		super("calendar");
	}

	@Override
	public List<String> getDefaultOptions()
	{
		List<String> options = Lists.newArrayList("");
		Collection<Identifier> ids = getAllIdentifiers(getDataModel());
		ids.forEach((id) -> options.add(format(id, StringParserContext.DEFAULT_CONTEXT)));
		return options;
	}

}
