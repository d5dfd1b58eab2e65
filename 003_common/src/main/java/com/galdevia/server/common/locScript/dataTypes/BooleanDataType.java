/*
 * Holds a nullable Boolean script value and evaluates binary, unary and assignment operators on
 * it. calculate returns a new BooleanDataType, or null when either value is null, the operand is
 * not a BooleanDataType or the operator is unsupported. Comparison operators reduce to equality
 * through compareTo, logical operators combine both values, and arithmetic operators fall through
 * to stubs that keep the left value. setValue and setStringValue mark the value as initiated.
 */
package com.galdevia.server.common.locScript.dataTypes;

import com.galdevia.server.common.locScript.general.Op;

public class BooleanDataType extends DataType<Boolean> {

	public static final String NAME = "boolean";
	/**
	 * Stays null until set; while null, calculate returns null and applyUnaryOperator does
	 * nothing.
	 */
	private Boolean value;

	public BooleanDataType() {
		super();
	}

	public BooleanDataType(Boolean value) {
		super();
		setValue(value);

	}

	@Override
	public String getDataTypeName() {
		return NAME;
	}

	@Override
	public Boolean getValue() {
		return value;
	}

	@Override
	public String getValueAsString() {
		if (value == null) {
			return "[null]";
		} else {
			return value.toString();
		}
	}

	@Override
	public void setStringValue(String strValue) {
		initiated = true;
		if (strValue == null) {
			this.value = null;
		} else {
			// Only the exact lowercase text "true" gives true; "TRUE", "1" or any other non-null
			// text gives false.
			if (strValue.equals("true")) {
				value = true;
			} else {
				value = false;
			}
		}
	}

	@Override
	public void setValue(Boolean value) {
		initiated = true;
		this.value = value;
	}

	@Override
	public DataType<?> calculate(int operator, DataType<?> dataType) {

		if (value == null) {
			return null;
		}

		if (!(dataType instanceof BooleanDataType)) {
			return null;
		}

		// Created before the right operand is checked, so it is only returned once a case below
		// has set it.
		BooleanDataType retData = new BooleanDataType(null);

		Boolean paramValue = (Boolean) dataType.getValue();
		if (paramValue == null) {
			return null;
		}

		int res;
		switch (operator) {

		// all comparison operators except "not equals" test for equality
		case Op.COMP_LT:
		case Op.COMP_GT:
		case Op.COMP_EQ:
		case Op.COMP_EQ_LT:
		case Op.COMP_EQ_GT:

			// compareTo gives 0 only for equal values, so true with true makes every operator in
			// this group true, while true with false makes it false.
			res = compareTo(paramValue);
			if (res == 0) {
				retData.setValue(true);
			} else {
				retData.setValue(false);
			}

			return retData;

		case Op.COMP_NOT_EQ:

			res = compareTo(paramValue);
			if (res == 0) {
				retData.setValue(false);
			} else {
				retData.setValue(true);
			}

			return retData;

		case Op.LOGIC_AND:
			boolean res2 = this.value && paramValue;
			retData.setValue(res2);
			return retData;

		case Op.LOGIC_OR:
			res2 = this.value || paramValue;
			retData.setValue(res2);
			return retData;

		// The arithmetic stubs return the left value unchanged, so true - false gives true.
		case Op.SUB:
			retData.setValue(subtract(paramValue));
			return retData;

		case Op.ADD:
			retData.setValue(add(paramValue));
			return retData;

		case Op.MUL:
			retData.setValue(multiply(paramValue));
			return retData;

		case Op.DIV:
			retData.setValue(divide(paramValue));
			return retData;
			
		// PAR copies the left value into a new object and leaves this one untouched.
		case Op.PAR:
			retData.setValue(this.value);
			return retData;

		default:
			return null;
		}
	}

	@Override
	public void applyUnaryOperator(int operator) {

		if (value == null) {
			return;
		}

		switch (operator) {
		// logical negation
		case Op.UNARY_NOT:
			setValue(!value);
			break;

		}
	}

	@Override
	public boolean assignValue(int assignmentOperator, DataType<?> dataType) {

		if (dataType instanceof BooleanDataType) {
			BooleanDataType strDataType = (BooleanDataType) dataType;
			Boolean boolValue = strDataType.getValue();

			// A null right operand clears this value and reports success whatever the operator is.
			if (boolValue == null) {
				setValue(boolValue);
				return true;
			}

			switch (assignmentOperator) {
			case Op.ASSIGNMENT_EQUAL:
				setValue(boolValue);
				break;
			// Compound arithmetic assignments are refused: false is returned and the value is
			// kept.
			case Op.ASSIGNMENT_ADD:
				return false;
			case Op.ASSIGNMENT_SUBTRACT:
				return false;
			case Op.ASSIGNMENT_MULTIPLY:
				return false;
			case Op.ASSIGNMENT_DIVIDE:
				return false;
			case Op.ASSIGNMENT_AND:
				// With a null current value, &= and |= leave it null but still return true.
				if (value != null)
					setValue(value & boolValue);
				break;
			case Op.ASSIGNMENT_OR:
				if (value != null)
					setValue(value | boolValue);
				break;
			}

			return true;
		}

		return false;
	}

	@Override
	public Boolean add(Boolean value) {
		return this.value;
	}

	@Override
	public Boolean subtract(Boolean value) {
		return this.value;
	}

	@Override
	public Boolean multiply(Boolean value) {
		return this.value;
	}

	@Override
	public Boolean divide(Boolean value) {
		return this.value;
	}

	@Override
	public Boolean and(Boolean value) {
		if (value == null) {
			return null;
		}

		// Unlike calculate, and and or store the result in this object before returning it.
		this.value = this.value & value;

		setValue(this.value);

		return this.value;
	}

	@Override
	public Boolean or(Boolean value) {
		if (value == null) {
			return null;
		}

		this.value = this.value | value;

		setValue(this.value);

		return this.value;
	}

	@Override
	public int compareTo(Boolean anotherValue) {
		if (value == null) {
			return 0;
		}

		// Orders false below true: true against false gives 1, false against true gives -1, and a
		// null value compares equal to anything.
		return anotherValue.booleanValue() == value.booleanValue() ? 0 : value ? 1 : -1;
	}
}
