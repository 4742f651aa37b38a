/*
 * Runs one Ruby script through the framework core as a test step, after flushing pending messages.
 * Two commands are equal when their script text is equal, and hashCode follows the same text.
 */
package com.drarator.aurora.testframework.commands;

import com.drarator.aurora.testframework.FrameworkAssertionFailedException;
import com.drarator.aurora.testframework.TestDefinition;
import com.drarator.aurora.testframework.TestExecutor;
import com.drarator.aurora.testframework.TestFrameworkCore;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScriptCommand implements TestFrameworkCommand<Object> {

	private final String _script;

	public ScriptCommand(String script) {
		_script = script;
	}

	@Override
	public Object execute(TestFrameworkCore core, TestDefinition test, TestExecutor executor) throws FrameworkAssertionFailedException {
		// The flush comes first so the script sees the state left after every message sent before
		// it.
		core.flushMessages();
		String processedScript = _script;
		// The command passes itself to the core together with the script, and the core's result is
		// returned unchanged.
		return core.executeRuby(test, executor, this, processedScript);
	}

	public String getScript() {
		return _script;
	}

	@Override
	public String toString() {
		return _script;
	}

	/**
	 * Takes all assertions and appends the text of their condition as an extra argument
	 * @deprecated no longer used
	 */
	@Deprecated
	private String expandAssertions(String script) {
		StringBuilder sb = new StringBuilder();

		Pattern pattern = Pattern.compile("((?:assert|allege)(?:_\\w+)?)\\s*\\(");
		Matcher matcher = pattern.matcher(script);

		int previousEnd = 0;
		while (matcher.find()) {
			sb.append(script.substring(previousEnd, matcher.start()));

			int firstParameterStart = matcher.end();
			int assertionEnd = -1;
			int firstParameterEnd = -1;
			int openParen = 1;
			for (int i = matcher.end(); i<script.length(); i++) {
				final char c = script.charAt(i);
				if (c == '(') {
					openParen++;
				}
				else if (c == ')') {
					openParen--;
					if (openParen == 0) {
						if (firstParameterEnd == -1) {
							firstParameterEnd = i;
						}
						assertionEnd = i + 1;
						break;
					}
				}
			}

			sb.append(matcher.group());
			if (firstParameterEnd < 0) {
				firstParameterEnd = script.length();
			}
			String condition = script.substring(firstParameterStart, firstParameterEnd);
			condition = condition.trim();
			
			sb.append(condition);
			sb.append(",");

			String conditionString = String.format("\"%s%s)\"", matcher.group(), condition.replaceAll("\"", "\\\\\""));
			sb.append(conditionString);
			if (assertionEnd < 0) {
				assertionEnd = script.length();
			}
			sb.append(script.substring(firstParameterEnd, assertionEnd));
			previousEnd = assertionEnd;
		}

		//append the end of the script
		sb.append(script.substring(previousEnd));

		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ScriptCommand) {
			ScriptCommand sc = (ScriptCommand) o;
			return _script.equals(sc._script);
		}
		else {
			return super.equals(o);
		}
	}

	@Override
	public int hashCode() {
		// A null script hashes to 0, and otherwise the hash comes from the script text, in line
		// with equals.
		return _script == null? 0 : _script.hashCode();
	}
}
