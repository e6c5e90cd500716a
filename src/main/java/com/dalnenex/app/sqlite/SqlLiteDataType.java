/*
 * SQL type names for SqlLiteColumn. toString returns the stored string rather than the constant
 * name, so INTERGER yields "INTEGER". equalsName compares that string case-sensitively and returns
 * false for null.
 */
package com.dalnenex.app.sqlite;

public enum SqlLiteDataType{  
	INTERGER("INTEGER"),
	REAL("REAL"),
	DOUBLE("DOUBLE"),
	FLOAT("FLOAT"),
	NUMERIC("NUMERIC"),
	TEXT("TEXT"),
	CHAR("CHAR"),
	VARCHAR("VARCHAR"),
	BOOL("BOOL"),
	BLOB("BLOB"),
	DATETIME("DATETIME");
	
	private final String name;  
	
	private SqlLiteDataType(String s) {  
		name = s;  
	}  
	public boolean equalsName(String otherName){  
		return (otherName == null)? false:name.equals(otherName);  
	}  
	public String toString(){ 
	   return this.name;
	} 

}
