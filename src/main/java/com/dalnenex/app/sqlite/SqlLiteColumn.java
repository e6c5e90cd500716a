/*
 * Describes one column for a table definition: its name, SqlLiteDataType, primary-key, nullability
 * and auto-increment flags, default value and length. The DB process classes build a Vector of
 * these and pass it to DatabaseHandler.createTable, and the class itself only holds data.
 */
package com.dalnenex.app.sqlite;

public class SqlLiteColumn {

	private String columnName;
	private SqlLiteDataType dataType;
	/**
	 * These defaults apply whenever a constructor doesn't set the field: not a primary key,
	 * nullable, not auto-increment, an empty default value, and a length of 0.
	 */
	private Boolean isPrimaryKey = false;
	private Boolean isAllowNull = true;
	private Boolean isAutoIncrement = false;
	private String defaultValue = "";
	private int lengthData;
	
	public SqlLiteColumn(String columnName, SqlLiteDataType dataType){
		this.columnName = columnName;
		this.dataType = dataType;		
	}
	
	/**
	 * Used for key columns. For example, VehicleDBProcess passes true, true to make its id column
	 * both primary key and auto-increment, while nullability, default value and length keep their
	 * defaults.
	 */
	public SqlLiteColumn(String columnName, SqlLiteDataType dataType,Boolean isPrimaryKey,Boolean isAutoIncrement){
		this.columnName = columnName;
		this.dataType = dataType;
		this.isPrimaryKey = isPrimaryKey;
		this.isAutoIncrement = isAutoIncrement;		
	}
	
	public SqlLiteColumn(String columnName, SqlLiteDataType dataType,Boolean isAutoIncrement){
		this.columnName = columnName;
		this.dataType = dataType;		
		this.isAutoIncrement = isAutoIncrement;		
	}
	
	public SqlLiteColumn(String columnName, SqlLiteDataType dataType,Boolean isPrimaryKey, Boolean isAllowNull , Boolean isAutoIncrement, String defaultValue,int lengthData){
		this.columnName = columnName;
		this.dataType = dataType;
		this.isPrimaryKey = isPrimaryKey;
		this.isAllowNull = isAllowNull;
		this.isAutoIncrement = isAutoIncrement;
		this.defaultValue = defaultValue;
		this.lengthData = lengthData;
	}
	
	public SqlLiteColumn(String columnName, SqlLiteDataType dataType,int lengthData){
		this.columnName = columnName;
		this.dataType = dataType;
		this.lengthData = lengthData;
	}
	
	public String getColumnName() {
		return columnName;
	}
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	public SqlLiteDataType getDataType() {
		return dataType;
	}
	public void setDataType(SqlLiteDataType dataType) {
		this.dataType = dataType;
	}
	
	/**
	 * The getters return a primitive boolean by unboxing the Boolean field, so the setters must
	 * not be given null or the getter throws a NullPointerException.
	 */
	public boolean isPrimaryKey() {
		return isPrimaryKey;
	}
	public void setPrimaryKey(Boolean primaryKey) {
		this.isPrimaryKey = primaryKey;
	}
	public boolean isAllowNull() {
		return isAllowNull;
	}
	public void setAllowNull(Boolean allowNull) {
		this.isAllowNull = allowNull;
	}
	public boolean isAutoIncrement() {
		return isAutoIncrement;
	}
	public void setAutoIncrement(Boolean autoIncrement) {
		this.isAutoIncrement = autoIncrement;
	}
	public String getDefaultValue() {
		return defaultValue;
	}
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public int getLengthData() {
		return lengthData;
	}

	public void setLengthData(int lengthData) {
		this.lengthData = lengthData;
	}
}
