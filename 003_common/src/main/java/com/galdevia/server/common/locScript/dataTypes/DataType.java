/*
 * Base for the script value types: subclasses keep the typed value and implement the operators,
 * while this class holds the variable metadata they share, namely the script name, the initiated
 * flag, an optional external name and id, and an optional name pattern. initiated starts false;
 * the subclasses shown set it whenever a value is assigned.
 */
package com.galdevia.server.common.locScript.dataTypes;

import com.galdevia.server.common.locScript.general.Variable;

import java.util.regex.Pattern;

public abstract class DataType<T> implements Variable {

	private String varaibleName;
	protected boolean initiated;
	protected String externalVariableId;
	protected String externalVariableName;
	protected Pattern regExPattern;

	public DataType() {
		this.varaibleName = null;
		this.initiated = false;
		this.externalVariableId = null;
		this.externalVariableName = null;
		this.regExPattern = null;
	}

	public abstract String getDataTypeName();

	public abstract T getValue();

	public abstract void setValue(T value);

	public abstract DataType<?> calculate(int operator, DataType<?> dataType);

	public abstract void applyUnaryOperator(int operator);

	public abstract boolean assignValue(int assignmentOperator, DataType<?> value);

	public abstract T add(T val);

	public abstract T subtract(T val);

	public abstract T multiply(T val);

	public abstract T divide(T val);

	public abstract T and(T val);

	public abstract T or(T val);

	public abstract int compareTo(T val);

	public boolean isInitiated() {
		return initiated;
	}

	/**
	 * Returns the variable name, not the value; the subclasses give the value through
	 * getValueAsString.
	 */
	public String toString() {
		return getVariableName();
	}

	public String getVariableName() {
		return this.varaibleName;
	}

	public void setVariableName(String name) {
		this.varaibleName = name;
	}

	public DataType<?> getDataType() {
		return this;
	}

	public void setExternalVariableName(String name) {
		this.externalVariableName = name;
	}

	public String getExternalVariableName() {
		return this.externalVariableName;
	}

	public void setExternalVariableId(String id) {
		this.externalVariableId = id;
	}

	public String getExternalVariableId() {
		return this.externalVariableId;
	}

	@Override
	public boolean isExternalVariable() {
		// Only the external name decides this; an id set without a name still counts as not
		// external.
		if (getExternalVariableName() != null) {
			// Variable is external
			return true;
		}
		// Variable is no external variable
		return false;
	}
	
	@Override
	public boolean matchesRegEx(String regex) {
		if(regex == null) {
			return false;
		}
		
		// The argument is the text being tested: with a pattern set, the pattern must match the
		// whole text, otherwise the text must equal the variable name exactly.
		if(this.regExPattern != null) {
			return regExPattern.matcher(regex).matches();
		}else {
			return regex.equals(this.varaibleName);
		}
	}
	
	
}
