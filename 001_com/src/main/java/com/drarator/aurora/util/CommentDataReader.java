/*
 * Reads lines of tokens, cutting a line at a token found in the comment string and skipping empty
 * lines.
 */
package com.drarator.aurora.util;

import java.util.List;
import java.util.StringTokenizer;

public class CommentDataReader extends DataReader {
	String _comment;
	
	public CommentDataReader(String filename, String comment, boolean upper) {
		super(filename, upper, false);
		_comment=comment;
	}

	@Override
	protected boolean getNext(StringTokenizer st, List<String> resList) {
		boolean cont=super.getNext(st,resList);
		String lastToken=resList.get(resList.size()-1);
		// indexOf matches any token that is a substring of the comment string, for example "#"
		// within "#;"; that token is removed and false is returned.
		if (_comment.indexOf(lastToken)!=-1) {
			resList.remove(resList.size()-1);
			return false;
		} else {
			return cont;
		}
	}

	public List<String> processNextLine() {
		List<String> line=super.processNextLine();
		// check for empty line - if we got one, read the next one
		if(line!=null && line.size()==0) {
			// Each further empty line adds one recursive call; a null line is passed straight
			// back.
			return processNextLine();
		} else { 
			return line;
		}
	}
}
