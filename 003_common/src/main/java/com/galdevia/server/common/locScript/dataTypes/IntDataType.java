/*
 * Holds a nullable Integer script value and evaluates operators against int or float operands,
 * truncating a float right operand to int first. calculate returns a BooleanDataType for
 * comparison and logical operators and a new IntDataType for arithmetic, or null when either value
 * is null or the operand type or operator is unsupported. The helpers add, subtract, multiply,
 * divide, and and or also store their result in this object's own value, so an arithmetic
 * calculate changes the left operand too, and assignValue uses them for compound assignment.
 */
package com.galdevia.server.common.locScript.dataTypes;

import com.galdevia.server.common.locScript.general.Op;
import com.galdevia.server.common.utilities.StringUtility;

public class IntDataType extends DataType<Integer> {

	public static final String NAME = "int";
	/**
	 * Null until set; while null, calculate returns null and unary operators do nothing.
	 */
	Integer value;

	public IntDataType() {
		super();
	}

	public IntDataType(Integer value) {
		super();
		setValue(value);
	}

	@Override
	public String getDataTypeName() {
		return NAME;
	}

	@Override
	public Integer getValue() {
		return this.value;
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
			this.value = StringUtility.stringToInteger(strValue);
		}
	}

	@Override
	public void setValue(Integer value) {
		initiated = true;
		this.value = value;
	}

	@Override
	public DataType<?> calculate(int operator, DataType<?> dataType) {

		if (this.value == null) {
			return null;
		}

		// The right value is checked before the type branches, so the float branch below can unbox
		// without its own null check.
		if (dataType.getValue() == null) {
			return null;
		}

		Integer intValue;
		if (dataType instanceof IntDataType) {
			IntDataType intDataType = (IntDataType) dataType;
			intValue = intDataType.getValue();
		} else if (dataType instanceof FloatDataType) {
			FloatDataType floatDataType = (FloatDataType) dataType;
			float val = floatDataType.getValue();
			// A float operand is truncated toward zero, e.g. 3.9f becomes 3 and -3.9f becomes -3,
			// before any comparison or arithmetic.
			intValue = (int) val;
		} else {
			return null;
		}

		switch (operator) {

		// comparison operators
		case Op.COMP_LT:
		case Op.COMP_GT:
		case Op.COMP_EQ:
		case Op.COMP_EQ_LT:
		case Op.COMP_EQ_GT:
		case Op.COMP_NOT_EQ:

			return compare(operator, intValue);

		case Op.LOGIC_AND:

			BooleanDataType retData = new BooleanDataType(null);
			// LOGIC_AND yields equality of the two ints after truncation, so 3 and 3.7f give true;
			// LOGIC_OR yields true for any pair.
			retData.setValue(value.equals(intValue));

			return retData;

		case Op.LOGIC_OR:

			retData = new BooleanDataType(true);

			return retData;

		default:

			// Arithmetic results go into this new object, but the helpers also store them in this
			// one, e.g. 7 DIV 2 gives 3 in both.
			IntDataType retData2 = new IntDataType(null);

			switch (operator) {
			case Op.ADD:
				retData2.setValue(add(intValue));
				break;
			case Op.SUB:
				retData2.setValue(subtract(intValue));
				break;
			case Op.MUL:
				retData2.setValue(multiply(intValue));
				break;
			case Op.DIV:
				retData2.setValue(divide(intValue));
				break;
			case Op.PAR:
				retData2.setValue(value);
				break;
			default:
				return null;
			}

			return retData2;
		}
	}

	@Override
	public void applyUnaryOperator(int operator) {

		if (value == null) {
			return;
		}

		switch (operator) {
		// increment
		case Op.UNARY_INCREASE:
			setValue(value + 1);
			break;
		// decrement
		case Op.UNARY_DECREASE:
			setValue(value - 1);
			break;
		// negation
		case Op.UNARY_NEG:
			setValue(value * -1);
			break;
		}
	}

	@Override
	public boolean assignValue(int assignmentOperator, DataType<?> dataType) {

		Integer intValue;
		if (dataType instanceof IntDataType) {
			IntDataType intDataType = (IntDataType) dataType;
			intValue = intDataType.getValue();
		} else if (dataType instanceof FloatDataType) {
			FloatDataType floatDataType = (FloatDataType) dataType;
			// A null float is kept as null, so the branch below clears this value instead of
			// failing while unboxing.
			if (floatDataType.getValue() != null) {
				float val = floatDataType.getValue();
				intValue = (int) val;
			} else {
				intValue = null;
			}
		} else {
			return false;
		}

		if (intValue == null) {
			setValue(intValue);
			return true;
		} else {
			switch (assignmentOperator) {
			case Op.ASSIGNMENT_EQUAL:
				setValue(intValue);
				break;
			case Op.ASSIGNMENT_ADD:
				value = add(intValue);
				break;
			case Op.ASSIGNMENT_SUBTRACT:
				value = subtract(intValue);
				break;
			case Op.ASSIGNMENT_DIVIDE:
				value = divide(intValue);
				break;
			case Op.ASSIGNMENT_MULTIPLY:
				value = multiply(intValue);
				break;
			case Op.ASSIGNMENT_AND:
				// &= and |= are bitwise here: 6 &= 3 leaves 2, and 6 |= 3 leaves 7.
				value = and(intValue);
				break;
			case Op.ASSIGNMENT_OR:
				value = or(intValue);
				break;
			}

			return true;
		}
	}

	private BooleanDataType compare(int operator, int value) {

		BooleanDataType retData = new BooleanDataType(null);

		// The int argument is autoboxed into compareTo, which returns -1, 0 or 1.
		int result = compareTo(value);

		boolean retVal = false;
		switch (operator) {

		case Op.COMP_LT:
			if (result < 0) {
				retVal = true;
			}
			break;

		case Op.COMP_GT:
			if (result > 0) {
				retVal = true;
			}
			break;

		case Op.COMP_EQ:
			if (result == 0) {
				retVal = true;
			}
			break;

		case Op.COMP_EQ_LT:
			if (result <= 0) {
				retVal = true;
			}
			break;

		case Op.COMP_EQ_GT:
			if (result >= 0) {
				retVal = true;
			}
			break;

		case Op.COMP_NOT_EQ:
			if (result != 0) {
				retVal = true;
			}
			break;
		}

		retData.setValue(retVal);

		return retData;
	}

	@Override
	public Integer add(Integer value) {
		if (value == null) {
			return null;
		}

		// int arithmetic wraps on overflow, e.g. Integer.MAX_VALUE + 1 becomes Integer.MIN_VALUE.
		setValue(this.value + value);

		return this.value;
	}

	@Override
	public Integer subtract(Integer value) {
		if (value == null) {
			return null;
		}

		setValue(this.value - value);

		return this.value;
	}

	@Override
	public Integer multiply(Integer value) {
		if (value == null) {
			return null;
		}

		setValue(this.value * value);

		return this.value;
	}

	@Override
	public Integer divide(Integer value) {
		if (value == null) {
			return null;
		}

		// Division by zero leaves the value unchanged and returns it, so 7 / 0 stays 7; otherwise
		// the quotient truncates toward zero.
		if (value != 0) {

			setValue(this.value / value);

		}

		return this.value;
	}

	@Override
	public Integer and(Integer value) {
		if (value == null) {
			return null;
		}

		setValue(this.value & value);

		return this.value;
	}

	@Override
	public Integer or(Integer value) {
		if (value == null) {
			return null;
		}

		setValue(this.value | value);

		return this.value;
	}

	@Override
	public int compareTo(Integer anotherValue) {
		if (value == null) {
			return 0;
		}

		int thisVal = value.intValue();
		int anotherVal = anotherValue.intValue();

		// Same ordering as Integer.compare; a null value compares equal to anything.
		return (thisVal < anotherVal ? -1 : (thisVal == anotherVal ? 0 : 1));
	}
}
