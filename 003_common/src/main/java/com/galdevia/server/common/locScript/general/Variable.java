/*
 * A script variable with a name, a typed value readable as a DataType or as text, and an optional
 * external name and id.
 */
package com.galdevia.server.common.locScript.general;

import com.galdevia.server.common.locScript.dataTypes.DataType;

public interface Variable {
	public String getVariableName();
	public void setVariableName(String variableName);
	public DataType<?> getDataType();
	public String getDataTypeName();
	public boolean isInitiated();
	public String getValueAsString();
	public void setStringValue(String value);
	public void setExternalVariableName(String externalVariableName);
	public String getExternalVariableName();
	public void setExternalVariableId(String externalVariableId);
	public String getExternalVariableId();
	public boolean isExternalVariable();
	/**
	 * Context.getVariable passes the searched name here and takes the first variable in scope that
	 * returns true.
	 */
	public boolean matchesRegEx(String regEx);
}
