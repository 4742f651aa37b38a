package renbefen.parser;

import java.io.IOException;
import java.io.Reader;

/**
 * Splits a domain or problem file into tokens: "(", ")" and words (names, ?variables, :keywords,
 * numbers, "-"). A ";" starts a comment that runs to the end of the line. Names are case
 * insensitive and kept in lower case.
 */
class Lexer {
	private final Reader reader;
	/**
	 * One character of lookahead; -1 at the end of the input.
	 */
	private int c;
	private int line = 1;
	private int column = 0;

	/** The current token (null at the end of the file), and where it starts. */
	String token;
	int tokenLine;
	int tokenColumn;

	Lexer(Reader reader) throws ParseException {
		this.reader = reader;
		// Fills the lookahead before the first token is cut.
		read();
		next();
	}

	private void read() throws ParseException {
		try {
			c = reader.read();
		} catch (IOException e) {
			throw new ParseException("cannot read: " + e.getMessage(), line, column);
		}
		// Columns count from 1: the newline resets the column to 0, and the next character makes
		// it 1.
		if (c == '\n') {
			line++;
			column = 0;
		} else {
			column++;
		}
	}

	/** Moves to the next token. */
	void next() throws ParseException {
		while (c != -1 && (Character.isWhitespace(c) || c == ';')) {
			if (c == ';') {
				while (c != -1 && c != '\n') {
					read();
				}
			} else {
				read();
			}
		}
		tokenLine = line;
		tokenColumn = column;
		if (c == -1) {
			token = null;
		} else if (c == '(' || c == ')') {
			token = String.valueOf((char) c);
			read();
		} else {
			StringBuilder s = new StringBuilder();
			// A word also ends at "(", ")" or ";", so "a;b" gives the word "a" and then a comment.
			while (c != -1 && c != '(' && c != ')' && c != ';' && !Character.isWhitespace(c)) {
				s.append((char) c);
				read();
			}
			token = s.toString().toLowerCase();
		}
	}

	/**
	 * Returns the exception rather than throwing it, so callers can write "throw lex.error(...)".
	 */
	ParseException error(String message) {
		return new ParseException(message + (token == null ? " (found the end of the file)" : " (found '" + token + "')"),
				tokenLine, tokenColumn);
	}
}
