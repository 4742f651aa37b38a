/*
 * Stands for the fuzzy inference system of jFuzzyLogic (not on Maven Central): a small
 * replacement that reads a plain FCL function block and evaluates it with Mamdani rules and
 * centre-of-gravity defuzzification, written for renbefen's -testjfuzzy mode.
 */
package net.sourceforge.jFuzzyLogic;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A fuzzy inference system read from FCL text of this form:
 * <pre>
 * FUNCTION_BLOCK name
 * VAR_INPUT  x : REAL; ... END_VAR
 * VAR_OUTPUT y : REAL; ... END_VAR
 * FUZZIFY x   TERM low := (0, 1) (5, 0); ... END_FUZZIFY
 * DEFUZZIFY y TERM ... ; METHOD : COG; DEFAULT := 0; END_DEFUZZIFY
 * RULEBLOCK r AND : MIN; ACT : MIN; ACCU : MAX;
 *   RULE 1 : IF x IS low AND ... THEN y IS high; ...
 * END_RULEBLOCK
 * END_FUNCTION_BLOCK
 * </pre>
 * AND is MIN or PROD (OR is then MAX or the probabilistic sum), ACT is MIN or PROD, ACCU is MAX
 * or SUM; AND binds tighter than OR; "IS NOT" negates a clause. Comments are // ... and (* ... *).
 */
public class FIS {
	private final String name;
	private final Map<String, Variable> variables = new LinkedHashMap<>();
	private final List<Rule> rules = new ArrayList<>();
	private boolean andProd;
	private boolean actProd;
	private boolean accuSum;

	/** A rule: OR of AND-groups of clauses, then the output terms it concludes. */
	private static final class Rule {
		final List<List<String[]>> condition = new ArrayList<>();
		final List<String[]> conclusions = new ArrayList<>();
	}

	private FIS(String name) {
		this.name = name;
	}

	/**
	 * Reads a function block. A syntax error throws IllegalArgumentException; with
	 * {@code verbose} the block read is described on the standard output.
	 */
	public static FIS load(InputStream in, boolean verbose) {
		if (in == null) {
			throw new IllegalArgumentException("No FCL input");
		}
		String text;
		try {
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot read FCL: " + e.getMessage(), e);
		}
		text = text.replaceAll("(?s)\\(\\*.*?\\*\\)", " ").replaceAll("//[^\\n]*", " ");
		FIS fis = parse(text);
		if (verbose) {
			System.out.println("FIS " + fis.name + ": variables " + fis.variables.keySet() + ", " + fis.rules.size() + " rules");
		}
		return fis;
	}

	private static String section(String text, String start, String end) {
		Matcher m = Pattern.compile("(?s)\\b" + start + "\\b(.*?)\\b" + end + "\\b").matcher(text);
		return m.find() ? m.group(1) : null;
	}

	private static FIS parse(String text) {
		// Only the first FUNCTION_BLOCK's name is kept; jFuzzyLogic keeps each block apart by
		// name.
		Matcher fb = Pattern.compile("\\bFUNCTION_BLOCK\\s+(\\w+)").matcher(text);
		if (!fb.find() || !text.contains("END_FUNCTION_BLOCK")) {
			throw new IllegalArgumentException("FCL: FUNCTION_BLOCK name ... END_FUNCTION_BLOCK expected");
		}
		FIS fis = new FIS(fb.group(1));
		for (int k = 0; k < 2; k++) {
			Matcher vars = Pattern.compile("(?s)\\b" + (k == 0 ? "VAR_INPUT" : "VAR_OUTPUT") + "\\b(.*?)\\bEND_VAR\\b").matcher(text);
			while (vars.find()) {
				for (String decl : vars.group(1).split(";")) {
					if (decl.isBlank()) {
						continue;
					}
					Matcher d = Pattern.compile("\\s*(\\w+)\\s*:\\s*REAL\\s*").matcher(decl);
					if (!d.matches()) {
						throw new IllegalArgumentException("FCL: bad variable declaration '" + decl.trim() + "'");
					}
					fis.variables.put(d.group(1), new Variable(d.group(1), k == 1));
				}
			}
		}
		Matcher blocks = Pattern.compile("(?s)\\b(FUZZIFY|DEFUZZIFY)\\s+(\\w+)(.*?)\\bEND_\\1\\b").matcher(text);
		while (blocks.find()) {
			Variable v = fis.variables.get(blocks.group(2));
			if (v == null || v.isOutput() != blocks.group(1).equals("DEFUZZIFY")) {
				throw new IllegalArgumentException("FCL: " + blocks.group(1) + " of an undeclared "
						+ (blocks.group(1).equals("FUZZIFY") ? "input" : "output") + " variable " + blocks.group(2));
			}
			for (String stmt : blocks.group(3).split(";")) {
				fis.parseVariableStatement(v, stmt.trim());
			}
		}
		for (Variable v : fis.variables.values()) {
			if (v.getTerms().isEmpty()) {
				throw new IllegalArgumentException("FCL: variable " + v.getName() + " has no term");
			}
		}
		// Only the first RULEBLOCK is read; jFuzzyLogic evaluates every rule block.
		String ruleblock = section(text, "RULEBLOCK\\s+\\w+", "END_RULEBLOCK");
		if (ruleblock == null) {
			throw new IllegalArgumentException("FCL: RULEBLOCK ... END_RULEBLOCK expected");
		}
		for (String stmt : ruleblock.split(";")) {
			fis.parseRuleStatement(stmt.trim());
		}
		return fis;
	}

	private void parseVariableStatement(Variable v, String stmt) {
		if (stmt.isEmpty()) {
			return;
		}
		Matcher term = Pattern.compile("(?s)TERM\\s+(\\w+)\\s*:=(.*)").matcher(stmt);
		Matcher method = Pattern.compile("METHOD\\s*:\\s*(\\w+)").matcher(stmt);
		Matcher def = Pattern.compile("DEFAULT\\s*:=\\s*(\\S+)").matcher(stmt);
		if (term.matches()) {
			// Terms are point lists only here; jFuzzyLogic also takes shapes such as trian, trape
			// and gauss, and singletons, which throw in this stub.
			Matcher pt = Pattern.compile("\\(\\s*([-+.\\dEe]+)\\s*,\\s*([-+.\\dEe]+)\\s*\\)").matcher(term.group(2));
			List<double[]> points = new ArrayList<>();
			int end = 0;
			while (pt.find()) {
				if (!term.group(2).substring(end, pt.start()).isBlank()) {
					break;
				}
				points.add(new double[] {Double.parseDouble(pt.group(1)), Double.parseDouble(pt.group(2))});
				end = pt.end();
			}
			if (points.isEmpty() || !term.group(2).substring(end).isBlank()) {
				throw new IllegalArgumentException("FCL: term " + term.group(1) + " needs points (x, y)");
			}
			for (int i = 1; i < points.size(); i++) {
				if (points.get(i)[0] < points.get(i - 1)[0]) {
					throw new IllegalArgumentException("FCL: points of term " + term.group(1) + " must go by increasing x");
				}
			}
			v.addTerm(term.group(1), points.toArray(new double[0][]));
		} else if (method.matches() && v.isOutput()) {
			// jFuzzyLogic also offers other methods, such as COGS, COA and MM; this stub throws on
			// them.
			if (!method.group(1).equals("COG")) {
				throw new IllegalArgumentException("FCL: only METHOD : COG is supported");
			}
		} else if (def.matches() && v.isOutput()) {
			v.setDefaultValue(def.group(1).equals("NC") ? Double.NaN : Double.parseDouble(def.group(1)));
		} else {
			throw new IllegalArgumentException("FCL: unexpected '" + stmt + "' for " + v.getName());
		}
	}

	private void parseRuleStatement(String stmt) {
		if (stmt.isEmpty()) {
			return;
		}
		Matcher op = Pattern.compile("(AND|OR|ACT|ACCU)\\s*:\\s*(\\w+)").matcher(stmt);
		Matcher rule = Pattern.compile("(?s)RULE\\s+\\w+\\s*:\\s*IF\\s+(.*?)\\s+THEN\\s+(.*)").matcher(stmt);
		if (op.matches()) {
			String v = op.group(2);
			// AND and OR share one switch here, so the later line sets both, and other names mean
			// MIN and MAX silently; jFuzzyLogic keeps them apart.
			switch (op.group(1)) {
				case "AND":
				case "OR":
					andProd = v.equals("PROD") || v.equals("ASUM");
					break;
				case "ACT":
					actProd = v.equals("PROD");
					break;
				default:
					accuSum = v.equals("SUM");
			}
		} else if (rule.matches()) {
			Rule r = new Rule();
			for (String group : rule.group(1).split("\\s+OR\\s+")) {
				List<String[]> clauses = new ArrayList<>();
				for (String clause : group.split("\\s+AND\\s+")) {
					clauses.add(clause(clause, false));
				}
				r.condition.add(clauses);
			}
			for (String c : rule.group(2).split("\\s*,\\s*")) {
				r.conclusions.add(clause(c, true));
			}
			rules.add(r);
		} else {
			throw new IllegalArgumentException("FCL: unexpected '" + stmt + "' in the rule block");
		}
	}

	/** "var IS [NOT] term" as {var, term, "NOT" or ""}, checked against the declarations. */
	private String[] clause(String text, boolean output) {
		Matcher m = Pattern.compile("\\s*(\\w+)\\s+IS\\s+(NOT\\s+)?(\\w+)\\s*").matcher(text);
		if (!m.matches()) {
			throw new IllegalArgumentException("FCL: bad clause '" + text.trim() + "'");
		}
		Variable v = variables.get(m.group(1));
		if (v == null || v.isOutput() != output || !v.getTerms().containsKey(m.group(3)) || (output && m.group(2) != null)) {
			throw new IllegalArgumentException("FCL: bad clause '" + text.trim() + "'");
		}
		return new String[] {m.group(1), m.group(3), m.group(2) == null ? "" : "NOT"};
	}

	public void setVariable(String name, double value) {
		Variable v = variables.get(name);
		if (v == null) {
			throw new IllegalArgumentException("No variable " + name + " in " + this.name);
		}
		v.setValue(value);
	}

	public Variable getVariable(String name) {
		return variables.get(name);
	}

	public Map<String, Variable> getVariables() {
		return Collections.unmodifiableMap(variables);
	}

	public String getName() {
		return name;
	}

	/** The degree to which each rule fires, from the current input values. */
	private double degree(Rule r) {
		double or = 0;
		for (List<String[]> group : r.condition) {
			double and = 1;
			for (String[] c : group) {
				Variable v = variables.get(c[0]);
				double mu = v.membership(c[1], v.getValue());
				if (c[2].equals("NOT")) {
					mu = 1 - mu;
				}
				and = andProd ? and * mu : Math.min(and, mu);
			}
			or = andProd ? or + and - or * and : Math.max(or, and);
		}
		return or;
	}

	/** Fires the rules and sets each output variable to the centre of gravity of its result. */
	public void evaluate() {
		double[] degrees = new double[rules.size()];
		for (int i = 0; i < degrees.length; i++) {
			degrees[i] = degree(rules.get(i));
		}
		int steps = 1000;
		for (Variable out : variables.values()) {
			if (!out.isOutput()) {
				continue;
			}
			double[] u = out.getUniverse();
			double area = 0, moment = 0;
			for (int s = 0; s <= steps; s++) {
				double x = u[0] + (u[1] - u[0]) * s / steps;
				double mu = 0;
				for (int i = 0; i < degrees.length; i++) {
					for (String[] c : rules.get(i).conclusions) {
						if (c[0].equals(out.getName())) {
							double m = out.membership(c[1], x);
							double act = actProd ? degrees[i] * m : Math.min(degrees[i], m);
							mu = accuSum ? Math.min(1, mu + act) : Math.max(mu, act);
						}
					}
				}
				area += mu;
				moment += mu * x;
			}
			out.setLatestDefuzzifiedValue(area > 0 ? moment / area : out.getDefaultValue());
		}
	}

	@Override
	public String toString() {
		return "FIS " + name + " " + variables.values();
	}
}
