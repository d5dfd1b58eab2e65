/*
 * Holds a nullable Float script value and evaluates operators against int or float operands,
 * widening an int right operand to Float first. calculate returns a BooleanDataType for comparison
 * and logical operators and a new FloatDataType for arithmetic, or null when either value is null
 * or the operand type or operator is unsupported. The helpers add, subtract, multiply and divide
 * also write their result into this object's own value, so an arithmetic calculate changes the
 * left operand as well as returning the result; assignValue relies on that for compound
 * assignment.
 */
package com.galdevia.server.common.locScript.dataTypes;

import com.galdevia.server.common.locScript.general.Op;
import com.galdevia.server.common.utilities.StringUtility;

public class FloatDataType extends DataType<Float> {

	public static final String NAME = "float";
	private Float value;

	public FloatDataType() {
		super();
	}

	public FloatDataType(Float value) {
		super();
		setValue(value);
	}

	@Override
	public String getDataTypeName() {
		return NAME;
	}

	@Override
	public Float getValue() {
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
			this.value = StringUtility.stringToFloat(strValue);
		}
	}

	@Override
	public void setValue(Float value) {
		initiated = true;
		this.value = value;
	}

	@Override
	public DataType<?> calculate(int operator, DataType<?> dataType) {

		if (value == null) {
			return null;
		}

		Float floatValue;
		if (dataType instanceof IntDataType) {
			IntDataType intDataType = (IntDataType) dataType;
			Integer intValue = intDataType.getValue();
			// An int operand is widened, e.g. 3 becomes 3.0f; a null int stays null and makes
			// calculate return null below.
			floatValue = intValue == null ? null : new Float(intValue);
		} else if (dataType instanceof FloatDataType) {
			FloatDataType floatDataType = (FloatDataType) dataType;
			floatValue = floatDataType.getValue();
		} else {
			return null;
		}

		if (floatValue == null) {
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

			// All six comparisons share compare, which maps the sign from compareTo onto the
			// operator.
			return compare(operator,floatValue);

		case Op.LOGIC_AND:

			BooleanDataType retData = new BooleanDataType(null);
			// LOGIC_AND yields whether the two numbers are equal, e.g. 2.0 and int 2 give true;
			// LOGIC_OR yields true for any pair.
			retData.setValue(value.equals(floatValue));

			return retData;

		case Op.LOGIC_OR:

			retData = new BooleanDataType(true);

			return retData;

		default:

			// Example: 2.5 ADD int 2 gives a new FloatDataType of 4.5, and this object's value
			// also becomes 4.5 because add stores the sum.
			FloatDataType result = new FloatDataType(null);

			switch (operator) {
			case Op.ADD:
				result.setValue(add(floatValue));
				break;
			case Op.SUB:
				result.setValue(subtract(floatValue));
				break;
			case Op.MUL:
				result.setValue(multiply(floatValue));
				break;
			case Op.DIV:
				result.setValue(divide(floatValue));
				break;
			case Op.PAR:
				// PAR copies the left value without changing it.
				result.setValue(value);
				break;
			default:
				return null;
			}

			return result;
		}
	}

	@Override
	public void applyUnaryOperator(int operator) {

		if (value == null) {
			return;
		}

		// Operators other than the three below, such as UNARY_NOT, leave the value unchanged.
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

		Float floatValue;
		if (dataType instanceof IntDataType) {
			IntDataType intDataType = (IntDataType) dataType;
			Integer intValue = intDataType.getValue();
			floatValue = intValue == null ? null : new Float(intValue);
		} else if (dataType instanceof FloatDataType) {
			FloatDataType floatDataType = (FloatDataType) dataType;
			floatValue = floatDataType.getValue();
		} else {
			return false;
		}

		// A null right operand clears this value and counts as success.
		if (floatValue == null) {
			setValue(floatValue);
			return true;
		} else {
			switch (assignmentOperator) {
			case Op.ASSIGNMENT_EQUAL:
				setValue(floatValue);
				break;
			case Op.ASSIGNMENT_ADD:
				// add has already stored the sum, so assigning its return value again keeps the
				// same number.
				value = add(floatValue);
				break;
			case Op.ASSIGNMENT_SUBTRACT:
				value = subtract(floatValue);
				break;
			case Op.ASSIGNMENT_DIVIDE:
				value = divide(floatValue);
				break;
			case Op.ASSIGNMENT_MULTIPLY:
				value = multiply(floatValue);
				break;
			// &= and |= have no float meaning here and are refused with false.
			case Op.ASSIGNMENT_AND:
				return false;
			case Op.ASSIGNMENT_OR:
				return false;
			}

			return true;
		}
	}
	
	private BooleanDataType compare(int operator,float value) {
		
		BooleanDataType retData = new BooleanDataType(null);

		// Float.compare orders NaN above every other value and 0.0f above -0.0f, so those cases
		// differ from the primitive operators.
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
	public Float add(Float value) {
		if (value == null) {
			return null;
		}

		setValue(this.value + value);

		return this.value;
	}

	@Override
	public Float subtract(Float value) {
		if (value == null) {
			return null;
		}

		setValue(this.value - value);

		return this.value;
	}

	@Override
	public Float multiply(Float value) {
		if (value == null) {
			return null;
		}

		setValue(this.value * value);

		return this.value;
	}

	@Override
	public Float divide(Float value) {
		if (value == null) {
			return null;
		}
		
		// Dividing by zero leaves the value as it is, e.g. 5.0 / 0 stays 5.0, and that value is
		// returned.
		if(value != 0) {
		
			setValue(this.value / value);
		
		}

		return this.value;
	}

	@Override
	public Float and(Float value) {
		return this.value;
	}

	@Override
	public Float or(Float value) {
		return this.value;
	}

	@Override
	public int compareTo(Float anotherFloat) {
		if (value == null) {
			return 0;
		}

		// A null value compares equal to anything; calculate makes sure anotherFloat is non-null
		// before calling.
		return Float.compare(value, anotherFloat);
	}
}
