/*
 * A start/end range of one type, stored as the first and second values of Pair so that the two
 * ends read as start and end.
 */
package com.drarator.aurora.util.bounds;

import com.drarator.aurora.util.Pair;

public class Bounds<T> extends Pair<T,T>{

	public Bounds(){
		
		super();
	}
	
	public Bounds(T start, T end){
		super(start, end);
	}
	
	public T getStart() {
		return getFirst();
	}
	
	public void setStart(T start){
		this.setFirst(start);
	}

	public T getEnd() {
		return getSecond();
	}

	public void setEnd(T end) {
		this.setSecond(end);
	}
}
