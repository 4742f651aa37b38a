/*
 * Reads message definition text line by line and splits each line into tokens. nextLine skips
 * lines starting with # and lines that yield no tokens, and returns null at end of input.
 */
package com.drarator.aurora.messaging;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class MessagesFileReader implements Closeable {
	private BufferedReader buffer;

	public MessagesFileReader(File messagesFile) throws FileNotFoundException {
		this.buffer = new BufferedReader(new FileReader(messagesFile));
	}

	public MessagesFileReader(InputStream messagesStream) {
		this.buffer = new BufferedReader(new InputStreamReader(messagesStream));
	}

	public MessagesFileReader(URL url) throws IOException {
		this(url.openConnection().getInputStream());
	}

	@Override
	public void close() throws IOException {
		buffer.close();
	}

	public List<String> nextLine() throws IOException {
		String line;
		while ((line = buffer.readLine()) != null) {
			if (line.trim().startsWith("#"))
				continue;
			List<String> example = new ArrayList<String>();
			// Delimiters come back as tokens so that quotes can be seen; spaces, commas and colons
			// are then dropped. Example: name: "a b", x yields [name, a b, x].
			StringTokenizer tokens = new StringTokenizer(line, " ,:\"", true);
			while (tokens.hasMoreTokens()) {
				String token = tokens.nextToken();
				if (" ,:".contains(token))
					continue;
				if ("\"".equals(token)) {
					// grab the whole string, up to the next quote
					StringBuilder quotedToken = new StringBuilder();
					// Everything up to the closing quote, delimiters included, joins one token. A
					// missing closing quote takes the rest of the line, and empty quotes give an
					// empty token.
					while (tokens.hasMoreTokens()) {
						String subToken = tokens.nextToken();
						if ("\"".equals(subToken))
							break;
						quotedToken.append(subToken);
					}
					token = quotedToken.toString();
				}
				example.add(token);
			}
			if (!example.isEmpty()) {
				return example;
			}
		}
		return null;
	}

}
