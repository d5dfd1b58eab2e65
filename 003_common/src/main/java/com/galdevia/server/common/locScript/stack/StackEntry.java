/*
 * One operand slot of Stack: a DataType value, the binary operator joining it to the entry above,
 * pending prefix and postfix unary operators, and an optional bound Variable that those unary
 * operators also update. Typed setters wrap a raw value in a new DataType and record whether it
 * was non-null, and the isXVal checks report the wrapper's kind.
 */
package com.galdevia.server.common.locScript.stack;

import com.galdevia.server.common.locScript.dataTypes.BooleanDataType;
import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.dataTypes.FloatDataType;
import com.galdevia.server.common.locScript.dataTypes.IntDataType;
import com.galdevia.server.common.locScript.dataTypes.ListDataType;
import com.galdevia.server.common.locScript.dataTypes.MapDataType;
import com.galdevia.server.common.locScript.dataTypes.StringDataType;
import com.galdevia.server.common.locScript.general.Op;
import com.galdevia.server.common.locScript.general.Variable;

import java.util.List;
import java.util.Map;

public class StackEntry {
	/**
	 * Binary operator that combines this entry with the entry pushed after it.
	 */
	public int op = Op.UNDEFINED;
	/**
	 * Reset to Op.UNDEFINED by Stack once applied.
	 */
	public int preUnaryOp = Op.UNDEFINED;
	public int postUnaryOp = Op.UNDEFINED;
	/**
	 * Only the typed setters update this; setDataType leaves it as it was, and a fresh entry
	 * starts false.
	 */
	private boolean initiated;
	private DataType<?> dataType = null;
	private Variable variable;

	public StackEntry() {
		initiated = false;
		variable = null;
	}

    public DataType<?> getDataType() {
        return dataType;
    }

    public void setDataType(DataType<?> dataType) {
        this.dataType = dataType;
    }

	/**
	 * Requires a data type to be set, otherwise it dereferences null.
	 */
	public Object getValue() {
		return dataType.getValue();
	}

	/**
	 * Replaces any earlier wrapper rather than changing it, so other holders of the old DataType
	 * see no change.
	 */
	public void setBoolValue(Boolean value) {
		initiated = value != null;
		dataType = new BooleanDataType(value);
	}

	public void setFloatValue(Float value) {
		initiated = value != null;
		dataType = new FloatDataType(value);
	}

	public void setIntValue(Integer value) {
		initiated = value != null;
		dataType = new IntDataType(value);
	}

	public void setStringValue(String value) {
		initiated = value != null;
		dataType = new StringDataType(value);
	}

	public void setListValue(List<DataType<?>> value) {
		initiated = value != null;
		dataType = new ListDataType(value);
	}

	public void setMapValue(Map<Object, DataType<?>> value) {
		initiated = value != null;
		dataType = new MapDataType(value);
	}

	public boolean isBoolVal() {
		if (dataType == null)
			return false;
		if (dataType instanceof BooleanDataType)
			return true;
		return false;
	}

	public boolean isFloatVal() {
		if (dataType == null)
			return false;
		if (dataType instanceof FloatDataType)
			return true;
		return false;
	}

	public boolean isIntVal() {
		if (dataType == null)
			return false;
		if (dataType instanceof IntDataType)
			return true;
		return false;
	}

	public boolean isStringVal() {
		if (dataType == null)
			return false;
		if (dataType instanceof StringDataType)
			return true;
		return false;
	}

	public boolean isListVal() {
		if (dataType == null)
			return false;
		if (dataType instanceof ListDataType)
			return true;
		return false;
	}

	public boolean isMapVal() {
		if (dataType == null)
			return false;
		if (dataType instanceof MapDataType)
			return true;
		return false;
	}

	public boolean isInitiated() {
		return initiated;
	}

	public Variable getVariable() {
		return variable;
	}

	public void setVariable(Variable variable) {
		this.variable = variable;
	}

	/**
	 * True only when both entries hold bool, int, float or string values of the same kind; two
	 * lists or two maps give false, as does an int against a float.
	 */
	public boolean compareDataType(StackEntry stackEntry) {
		if (dataType == null)
			return false;
		if (stackEntry.getDataType() == null)
			return false;
		if (isBoolVal() && stackEntry.isBoolVal())
			return true;
		if (isIntVal() && stackEntry.isIntVal())
			return true;
		if (isFloatVal() && stackEntry.isFloatVal())
			return true;
		if (isStringVal() && stackEntry.isStringVal())
			return true;
		return false;
	}
}
