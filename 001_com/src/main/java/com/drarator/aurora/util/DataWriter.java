package com.drarator.aurora.util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes a text file piece by piece: tokens, lines and line ends. Write errors are printed, not
 * thrown; after a failure to open the file nothing is written. {@link #completeWrite()} must be
 * called at the end.
 */
public class DataWriter {

	/** separates the tokens written by writeLine(String[]) */
	protected String _delimiter;
	protected BufferedWriter _writer;
	protected String _filename;

	/** A writer whose token lists are separated by tabs. */
	public DataWriter(String filename) {
		this(filename, "\t");
	}

	public DataWriter(String filename, String delimiter) {
		_filename = filename;
		_delimiter = delimiter;
		try {
			// FileWriter truncates an existing file and writes in the platform default charset.
			_writer = new BufferedWriter(new FileWriter(filename));
		} catch (IOException e) {
			System.err.println("Unable to open " + filename + " for writing: " + e.getMessage());
			// With no writer, every later write, line end and completeWrite does nothing.
			_writer = null;
		}
	}

	/**
	 * Writes the text as it is.
	 */
	public void writeToken(String token) {
		write(token);
	}

	/**
	 * Writes the text, followed by a line end if endLine is set.
	 */
	public void writeLine(String line, boolean endLine) {
		write(line);
		if (endLine) {
			newLine();
		}
	}

	/**
	 * Writes the tokens separated by the delimiter; the line is not ended.
	 */
	public void writeLine(String[] tokens) {
		// A null token writes nothing, but the delimiters around it still do, so positions are
		// kept: {"a", null, "b"} gives "a", two tabs, "b".
		for (int i = 0; i < tokens.length; i++) {
			if (i > 0) {
				write(_delimiter);
			}
			write(tokens[i]);
		}
	}

	public void newLine() {
		if (_writer == null) {
			return;
		}
		try {
			// Writes the platform line separator, not always "\n".
			_writer.newLine();
		} catch (IOException e) {
			System.err.println("Error writing " + _filename + ": " + e.getMessage());
		}
	}

	/**
	 * Flushes and closes the file.
	 */
	public void completeWrite() {
		if (_writer == null) {
			return;
		}
		try {
			// Closing flushes the buffer; without completeWrite, buffered text may never reach the
			// file.
			_writer.close();
		} catch (IOException e) {
			System.err.println("Error closing " + _filename + ": " + e.getMessage());
		}
		_writer = null;
	}

	protected void write(String text) {
		// A null text is skipped rather than written as "null".
		if (_writer == null || text == null) {
			return;
		}
		try {
			_writer.write(text);
		} catch (IOException e) {
			System.err.println("Error writing " + _filename + ": " + e.getMessage());
		}
	}
}
