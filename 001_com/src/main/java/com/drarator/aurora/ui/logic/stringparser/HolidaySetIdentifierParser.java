/*
 * Identifier parser for the "holiday_set" type. Its default options are a blank entry followed by
 * every holiday set identifier, each formatted with the default context.
 */
package com.drarator.aurora.ui.logic.stringparser;

import com.google.common.collect.Lists;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Collection;
import java.util.List;

public class HolidaySetIdentifierParser extends TypeBasedIdentifierParser {

	public HolidaySetIdentifierParser() {
		super("holiday_set");
	}

	@Override
	public List<String> getDefaultOptions() {
		List<String> options = Lists.newArrayList("");
		Collection<Identifier> ids = getAllIdentifiers(getDataModel());
		ids.forEach(id -> {
			options.add(format(id, StringParserContext.DEFAULT_CONTEXT));
		});
		return options;
	}
}
