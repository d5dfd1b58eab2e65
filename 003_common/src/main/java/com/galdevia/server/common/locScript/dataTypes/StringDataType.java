package com.galdevia.server.common.locScript.dataTypes;

import com.galdevia.server.common.locScript.general.Op;

import java.util.regex.Pattern;

/**
 * Script-language string value. Every constructor that takes a value, and every setter, marks the
 * instance as initiated, even when the value is null.
 */
public class StringDataType extends DataType<String> {

    public static final String NAME = "String";
    String value;

    public StringDataType() {

    }

    public StringDataType(String value) {
        setValue(value);
    }

    public StringDataType(String value, Pattern regex) {
        regExPattern = regex;
        setValue(value);
    }

    public String getDataTypeName() {
        return NAME;
    }

    public String getValue() {
        return this.value;
    }

    public String getValueAsString() {
        if (value == null) {
            return "[null]";
        }
        return value;
    }

    public void setStringValue(String strValue) {
        initiated = true;
        value = strValue;
    }

    public void setValue(String value) {
        initiated = true;
        this.value = value;
    }

    @Override
    public DataType<?> calculate(int operator, DataType<?> dataType) {
        // A null current value makes every operation yield null, whatever the operand.
        if (value == null) {
            return null;
        }
        // A boolean, float or int operand is always appended as text, whatever the operator. For
        // example "abc" with the int 5 gives "abc5", and a null operand value appends nothing.
        if (!(dataType instanceof StringDataType)) {
            StringDataType retData = new StringDataType(null);
            String paramValue;
            if (dataType instanceof BooleanDataType) {
                Boolean bValue = (Boolean) dataType.getValue();
                paramValue = bValue == null ? "" : bValue.toString();
            } else if (dataType instanceof FloatDataType) {
                Float fValue = (Float) dataType.getValue();
                paramValue = fValue == null ? "" : fValue.toString();
            } else if (dataType instanceof IntDataType) {
                Integer iValue = (Integer) dataType.getValue();
                paramValue = iValue == null ? "" : iValue.toString();
            } else {
                // Any other non-string operand yields null.
                return null;                    
            }
            retData.setValue(value + paramValue);
            return retData;
        }
        String paramValue = (String) dataType.getValue();
        // A null string operand yields null.
        if (paramValue == null) {
            return null;
        }

        // 10 tests equality with equals() and 4 to 9 are orderings. 11 always gives true and 12
        // concatenates. 13, 2 and 3 return the current value unchanged, 14 copies it, and any
        // other code gives null.
        switch (operator) {
            case Op.LOGIC_AND: {
                BooleanDataType retData = new BooleanDataType(null);
                retData.setValue(value.equals(paramValue));
                return retData;
            }
            case Op.COMP_LT:
            case Op.COMP_GT:
            case Op.COMP_EQ:
            case Op.COMP_EQ_LT:
            case Op.COMP_EQ_GT:
            case Op.COMP_NOT_EQ:
                return compare(operator, paramValue);
            case Op.LOGIC_OR: {
                return new BooleanDataType(true);
            }
            case Op.ADD: {
                StringDataType retData = new StringDataType(null);
                retData.setValue(value + paramValue);
                return retData;
            }
            case Op.SUB: {
                StringDataType retData = new StringDataType(null);
                retData.setValue(subtract(paramValue));
                return retData;
            }
            case Op.MUL: {
                StringDataType retData = new StringDataType(null);
                retData.setValue(multiply(paramValue));
                return retData;
            }
            case Op.DIV: {
                StringDataType retData = new StringDataType(null);
                retData.setValue(divide(paramValue));
                return retData;
            }
            case Op.PAR: {
                StringDataType retData = new StringDataType(null);
                retData.setValue(value);
                return retData;
            }
            default:
                return null;                    
        }
    }

    // No unary operator has any effect on a string.
    public void applyUnaryOperator(int operator) {
        if (value == null) {
            return;
        }
        switch (operator) {
            default:
                return;
        }
    }

    @Override
    public boolean assignValue(int assignmentOperator, DataType<?> dataType) {
        // Only a string source can be assigned. Returning false lets the caller reject other
        // types.
        if (dataType instanceof StringDataType) {
            StringDataType strDataType = (StringDataType) dataType;
            String strValue = strDataType.getValue();
            // A null source is stored whatever the operator.
            if (strValue == null) {
                setValue(strValue);
                return true;
            }
            switch (assignmentOperator) {
                case Op.ASSIGNMENT_EQUAL:
                    setValue(strValue);
                    break;
                // 202 appends, 203 to 207 are rejected, and unknown codes leave the value as it is
                // but still return true.
                case Op.ASSIGNMENT_ADD:
                    add(strValue);
                    break;
                case Op.ASSIGNMENT_SUBTRACT:
                    return false;
                case Op.ASSIGNMENT_MULTIPLY:
                    return false;
                case Op.ASSIGNMENT_DIVIDE:
                    return false;
                case Op.ASSIGNMENT_AND:
                    return false;
                case Op.ASSIGNMENT_OR:
                    return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compares the current value with the given value using the comparison
     * expressed by the operator.
     *
     * @param operator is the comparison operator.
     * @param value is the string to compare with.
     *
     * @returns a BooleanDataType that holds true if the comparison holds,
     * otherwise false.
     */
    private BooleanDataType compare(int operator, String value) {
        // 4 is less, 5 greater, 6 equal, 7 less or equal, 8 greater or equal and 9 not equal; any
        // other code gives false. Ordering is by UTF-16 code units, so "Apple" sorts before
        // "apple".
        BooleanDataType retData = new BooleanDataType(null);
        int result = compareTo(value);
        boolean retVal = false;
        switch (operator) {
            case Op.COMP_LT:
                if (result < 0) {
                    retVal = true;
                }
                break;
            case Op.COMP_EQ:
                if (result == 0) {
                    retVal = true;
                }
                break;
            case Op.COMP_GT:
                if (result > 0) {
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

    /**
     * Appends the given value to the current value.
     *
     * @returns the new current value, or null if the parameter is null.
     */
    @Override
    public String add(String value) {
        if (value == null) {
            return null;
        }
        setValue(this.value + value);
        return this.value;
    }

    // Not supported for strings; the current value is returned unchanged.
    @Override
    public String subtract(String value) {
        return this.value;
    }

    // Not supported for strings; the current value is returned unchanged.
    @Override
    public String multiply(String value) {
        return this.value;
    }

    // Not supported for strings; the current value is returned unchanged.
    @Override
    public String divide(String value) {
        return this.value;
    }

    // Concatenates like add.
    @Override
    public String and(String value) {
        return add(value);
    }

    // Concatenates like add.
    @Override
    public String or(String value) {
        return add(value);
    }

    /**
     * Compares the value of the instance with another value by returning 0 if
     * they have the same value, an integer less than zero if this string has a
     * smaller value than the other string or a value larger than zero if this
     * string has a value that is larger than the value of the other string.
     */
    @Override
    public int compareTo(String anotherString) {
        // A null current value counts as equal to any string.
        if (value == null) {
            return 0;
        }
        return value.compareTo(anotherString);
    }
}
