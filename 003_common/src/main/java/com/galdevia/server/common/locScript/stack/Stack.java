/*
 * Evaluates expressions on a stack of StackEntry operands. Each entry carries a value, a binary
 * operator and pending prefix and postfix unary operators. push and setTopValue put new DataType
 * wrappers on top. calculateTopValues folds the top entry into the one below using the lower
 * entry's operator, applies each unary operator once and pops the top.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Stack {
	private List<StackEntry> stackEntries = new ArrayList<StackEntry>();

	/**
	 * Adds an empty entry first, then fills it through setTopValue; a null value leaves the new
	 * entry with no data type.
	 */
	public StackEntry push(DataType<?> value) {
		StackEntry stackEntry = new StackEntry();
		stackEntries.add(stackEntry);
		if (value != null)
			setTopValue(value);
		return stackEntry;
	}

	/**
	 * Returns null rather than failing on an empty stack.
	 */
	public StackEntry pop() {
		int top = stackEntries.size() - 1;
		StackEntry stackEntry = null;
		if (top >= 0) {
			stackEntry = stackEntries.get(top);
			stackEntries.remove(top);
		}
		return stackEntry;
	}

	public StackEntry peek() {
		int top = stackEntries.size() - 1;
		return (top >= 0) ? stackEntries.get(top) : null;
	}

	/**
	 * index counts from the bottom, 0 being the oldest entry; an index above the top gives null.
	 */
	public StackEntry peek(int index) {
		int top = stackEntries.size() - 1;
		return (index <= top) ? stackEntries.get(index) : null;
	}

	public int size() {
		return stackEntries.size();
	}

	/**
	 * Requires a non-empty stack. Builds a new wrapper of the same kind on the top entry and
	 * replaces null contents with false, 0f, 0 or an empty string. Lists and maps keep the same
	 * inner collection, and any other type leaves the entry unchanged.
	 */
	public void setTopValue(DataType<?> value) {
		StackEntry stackEntry = peek();
		
		if (value == null) {
			stackEntry.setDataType(null);
		} else if (value instanceof BooleanDataType) {
			BooleanDataType boolDataType = (BooleanDataType) value;
			Boolean bVal = boolDataType.getValue() != null ? boolDataType.getValue() : false;
			stackEntry.setBoolValue(bVal);
		}
		else
		if (value instanceof FloatDataType) {
			FloatDataType floatDataType = (FloatDataType) value;
			Float fVal = floatDataType.getValue() != null ? floatDataType.getValue() : 0f;
			stackEntry.setFloatValue(fVal);
		}
		else
		if (value instanceof IntDataType) {
			IntDataType intDataType = (IntDataType) value;
			Integer iVal = intDataType.getValue() != null ? intDataType.getValue() : 0;
			stackEntry.setIntValue(iVal);
		}
		else
		if (value instanceof StringDataType) {
			StringDataType strDataType = (StringDataType) value;
			String sVal = strDataType.getValue() != null ? strDataType.getValue() : "";
			stackEntry.setStringValue(sVal);
		}
		else
		if (value instanceof ListDataType) {
			ListDataType listDataType = (ListDataType) value;
			List<DataType<?>> val = listDataType.getList();
			stackEntry.setListValue(val);
		}
		else
		if (value instanceof MapDataType) {
			MapDataType mapDataType = (MapDataType) value;
			Map<Object, DataType<?>> val = mapDataType.getMap();
			stackEntry.setMapValue(val);
		}
	}

	/**
	 * Expects at least one entry. With two or more, the second entry from the top is the left
	 * operand and holds the operator. The result is stored there, and the right entry is popped
	 * even when the left has no value. The left's postfix operator runs only after calculate has
	 * used its value.
	 */
	public void calculateTopValues() {
		if (size() > 1) {
			StackEntry leftEntry = peek(size() - 2);
			StackEntry rightEntry = peek();

			int operator = leftEntry.op;
			DataType<?> leftDataType = leftEntry.getDataType();
			DataType<?> rightDataType = rightEntry.getDataType();

			// operator 14 takes over the right value, then leaves operator 1
			if(operator == Op.PAR) {
				leftEntry.setDataType(rightDataType);
				leftDataType = leftEntry.getDataType();
				leftEntry.op = Op.NOP;
			}

			if(leftDataType != null) {
				applyPreUnaryOp(leftEntry, leftDataType);

				// operator 1 means there is nothing to calculate
				if(operator != Op.NOP && rightDataType != null) {
					applyPreUnaryOp(rightEntry, rightDataType);
					applyPostUnaryOp(rightEntry, rightDataType);

					DataType<?> retDataType = leftDataType.calculate(operator, rightDataType);
					leftEntry.setDataType(retDataType);

				}
				applyPostUnaryOp(leftEntry, leftDataType);
			}

			pop();

		} else {
			StackEntry stackEntry = peek();
			DataType<?> stackDataType = stackEntry.getDataType();

			applyPreUnaryOp(stackEntry, stackDataType);
			applyPostUnaryOp(stackEntry, stackDataType);

		}
	}

	/**
	 * For an entry bound to a variable, the operator changes the variable's data type and also the
	 * passed value unless var.equals reports them equal. It is then reset so a later call does not
	 * apply it again.
	 */
	private void applyPreUnaryOp(StackEntry stackEntry, DataType<?> dataType) {
		if (dataType == null)
			return;
		if(stackEntry.preUnaryOp != Op.UNDEFINED) {
			Variable var = stackEntry.getVariable();
			if(var != null) {
				var.getDataType().applyUnaryOperator(stackEntry.preUnaryOp);
				if (!var.equals(dataType))
					dataType.applyUnaryOperator(stackEntry.preUnaryOp);
			}
			else
				dataType.applyUnaryOperator(stackEntry.preUnaryOp);
			stackEntry.preUnaryOp = Op.UNDEFINED;
		}
	}

	/**
	 * Same steps as applyPreUnaryOp for the postfix operator, which is also reset after one use.
	 */
	private void applyPostUnaryOp(StackEntry stackEntry, DataType<?> dataType) {
		if (dataType == null)
			return;
		if(stackEntry.postUnaryOp != Op.UNDEFINED) {
			Variable var = stackEntry.getVariable();
			if(var != null) {
				var.getDataType().applyUnaryOperator(stackEntry.postUnaryOp);
				if (!var.equals(dataType))
					dataType.applyUnaryOperator(stackEntry.postUnaryOp);
			}
			else
				dataType.applyUnaryOperator(stackEntry.postUnaryOp);
			stackEntry.postUnaryOp = Op.UNDEFINED;
		}
	}
}
