package com.galdevia.server.common.locScript.dataTypes;

/**
 * Script boolean value. A null value makes calculate return null and makes applyUnaryOperator do
 * nothing.
 */
public class BooleanDataType extends DataType<Boolean> {

	public static final String NAME = "boolean";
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
			// Only the exact lowercase text "true" gives true. Any other non-null text, such as
			// "TRUE" or "1", gives false.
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

		BooleanDataType retData = new BooleanDataType(null);

		Boolean paramValue = (Boolean) dataType.getValue();
		if (paramValue == null) {
			return null;
		}

		int res;
		switch (operator) {

		// all comparison operators except "not equals" test for equality
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:

			res = compareTo(paramValue);
			if (res == 0) {
				retData.setValue(true);
			} else {
				retData.setValue(false);
			}

			return retData;

		// Operator 9 is the only comparison code whose result is the inverse of equality.
		case 9:

			res = compareTo(paramValue);
			if (res == 0) {
				retData.setValue(false);
			} else {
				retData.setValue(true);
			}

			return retData;

		case 10:
			boolean res2 = this.value && paramValue;
			retData.setValue(res2);
			return retData;

		case 11:
			res2 = this.value || paramValue;
			retData.setValue(res2);
			return retData;

		// These four arithmetic codes give back this value unchanged, e.g. true with code 12 and
		// false gives true.
		case 13:
			retData.setValue(subtract(paramValue));
			return retData;

		case 12:
			retData.setValue(add(paramValue));
			return retData;

		case 2:
			retData.setValue(multiply(paramValue));
			return retData;

		case 3:
			retData.setValue(divide(paramValue));
			return retData;
			
		case 14:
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
		case 103:
			setValue(!value);
			break;

		}
	}

	@Override
	public boolean assignValue(int assignmentOperator, DataType<?> dataType) {

		if (dataType instanceof BooleanDataType) {
			BooleanDataType strDataType = (BooleanDataType) dataType;
			Boolean boolValue = strDataType.getValue();

			// A null source is stored whatever the operator is, and the method reports success.
			if (boolValue == null) {
				setValue(boolValue);
				return true;
			}

			switch (assignmentOperator) {
			case 201:
				setValue(boolValue);
				break;
			// Codes 202 to 205 are refused, and returning false leaves the value untouched.
			case 202:
				return false;
			case 203:
				return false;
			case 204:
				return false;
			case 205:
				return false;
			case 206:
				if (value != null)
					setValue(value & boolValue);
				break;
			case 207:
				if (value != null)
					setValue(value | boolValue);
				break;
			}

			// Codes not listed also reach here and return true with the value unchanged.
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

		// Unlike calculate, this changes this instance in place. this.value must be non-null or
		// unboxing throws.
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
		// A null own value compares as equal. anotherValue must be non-null.
		if (value == null) {
			return 0;
		}

		// Ordering puts false below true, e.g. true against false gives 1.
		return anotherValue.booleanValue() == value.booleanValue() ? 0 : value ? 1 : -1;
	}
}
