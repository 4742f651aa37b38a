/*
 * Parses Lisp-style s-expressions from one static tokenizer. openFile or setReader must be called
 * first; each read then returns one atom or a nested list.
 */
package com.drarator.aurora.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.List;

// Reads Lisp-style expressions using a StreamTokenizer.
public class LispReader
{
	private static StreamTokenizer _streamTokenizer;
	
	public static void openFile( String filename )
	{
		try {
			BufferedReader inputStream =new BufferedReader(new FileReader( filename ));
			_streamTokenizer = new StreamTokenizer( inputStream );
			// ';' starts a comment that runs to the end of the line, and '_' becomes a word
			// character, so foo_bar is read as one word.
			_streamTokenizer.commentChar( ';' );
			_streamTokenizer.wordChars( '_', '_' );
		} catch( FileNotFoundException exc ) {
			//`openFile` doesn't throw an exception.
		}
	}

	public static void setReader(Reader reader)
	{
		_streamTokenizer = new StreamTokenizer( reader );
		_streamTokenizer.commentChar( ';' );
		_streamTokenizer.wordChars( '_', '_' );
	}

	/**
	 * Numbers become Double, words and quoted strings become String, and other characters become
	 * Character. '(' recurses until a ')' or end of input returns null, so "(a 1 (b))" yields [a,
	 * 1.0, [b]]. A stray ')' at top level returns null, the same as end of input.
	 */
	public static Object read()
	{
		try {
			int token = _streamTokenizer.nextToken();
			if( token == StreamTokenizer.TT_EOF ) {
				return null;
			}
			else if( token == StreamTokenizer.TT_NUMBER ) {
				return new Double( _streamTokenizer.nval );
			}
			else if( token == StreamTokenizer.TT_WORD ) {
				return _streamTokenizer.sval;
			}
			else if( token == '"' || token == '\'' ) {
				return _streamTokenizer.sval;
			}
			else if( token == '(' ) {
				List<Object> l = new ArrayList<>();
				for( Object o = read(); o != null; o = read() ) {
					l.add( o );	
				}
				return l;
			}
			else if( token == ')' ) {
				return null;
			}
			return (char)token;
		} catch( IOException exc ) {
			return null;
		}
	}
	
	/**
	 * Checks only the interfaces the object's class declares directly; the ArrayList returned by
	 * read qualifies.
	 */
	public static boolean isList( Object o )
	{
		Class<?> c = o.getClass();
		Class[] interfaces = c.getInterfaces();
		for( int i = 0; i < interfaces.length; i++ ) {
			if( interfaces[i].equals( java.util.List.class ) ) {
				return true;
			}
		}
		return false;
	}

	public static boolean isString( Object o )
	{
		if( o.getClass().equals( java.lang.String.class ) ) {
			return true;
		}
		return false;
	}
	
}
