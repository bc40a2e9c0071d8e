/*
 * Holds an int id and a name, fixed in the constructor and exposed read-only.
 */
package com.melvovio.app.utils;

public class IdNamePair {
	
	private int id;
	private String name;
	
	public IdNamePair(int id, String name){
		this.id = id;
		this.name = name;
	}
	
	public int getId(){
		return id;
	}
	
	public String getName(){
		return name;
	}
}
