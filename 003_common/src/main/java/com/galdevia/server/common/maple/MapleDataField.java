/*
 * Holds one named field value that can be kept as text or as raw bytes, together with schema hints
 * such as type, maximum length, key and not-empty flags. The binary flag decides where setValue
 * writes and where getValue reads: text goes to value, bytes to binaryValue, converting with
 * UTF-8. A separate set of methods stores Base64 text in value, and the typed getters parse value
 * through StringUtility. The initialized flag records whether setValue or setValueBinary has run
 * since construction or clear.
 */
package com.galdevia.server.common.maple;

import biz.source_code.base64Coder.Base64Coder;
import com.galdevia.server.common.utilities.StringUtility;

import java.io.UnsupportedEncodingException;

public class MapleDataField
{
	private String fieldName;
	private String value;
	private byte[] binaryValue;
	private FieldDataTypes dataType;
	private Integer maxLength;
	private boolean notEmpty;
	private boolean key;
	private String refFieldName;
	private boolean binary;
	private boolean initialized;
	private String resultId;
	private Object tag = null;

	public MapleDataField(boolean key, String fieldName, String value, FieldDataTypes dataType, Integer maxLength,
			boolean notEmpty)
	{
		initialize(key, fieldName, value, dataType, maxLength, notEmpty);
	}

	public MapleDataField(String fieldName, String value)
	{
		initialize(false, fieldName, value, FieldDataTypes.STRING, 0, false);
	}

	public MapleDataField(FieldDefinition fieldDefinition, String value)
	{
		initialize(false, fieldDefinition.getName(), value, fieldDefinition.getDataType(), fieldDefinition.getLength(),
				false);
	}

	/**
	 * Makes an independent copy with the string and byte array duplicated, but resultId and tag
	 * are not carried over. If bytes are present, the copy becomes binary through setValueBinary,
	 * which also marks it initialized; otherwise initialized is false.
	 */
	public MapleDataField copy()
	{
		String val = value != null ? new String(value) : null;

		MapleDataField copyDataField = new MapleDataField(key, fieldName, val, dataType, maxLength, notEmpty);

		copyDataField.setRefFieldName(refFieldName);

		if (binaryValue != null)
		{
			copyDataField.setValueBinary(binaryValue.clone());
		}

		return copyDataField;
	}

	/**
	 * Unlike copy(), this assigns every field except tag from the other object by reference, so
	 * both then share the same byte array.
	 */
	public void copy(MapleDataField dataField)
	{
		this.fieldName = dataField.fieldName;
		this.value = dataField.value;
		this.binaryValue = dataField.binaryValue;
		this.dataType = dataField.dataType;
		this.maxLength = dataField.maxLength;
		this.notEmpty = dataField.notEmpty;
		this.key = dataField.key;
		this.refFieldName = dataField.refFieldName;
		this.binary = dataField.binary;
		this.initialized = dataField.initialized;
		this.resultId = dataField.resultId;
	}

	public void clear()
	{
		value = null;
		binaryValue = null;
		initialized = false;
	}

	private void initialize(boolean key, String fieldName, String value, FieldDataTypes dataType, Integer maxLength,
			boolean notEmpty)
	{
		this.key = key;
		this.fieldName = fieldName;
		this.value = value;
		this.dataType = dataType;
		this.maxLength = maxLength;
		this.notEmpty = notEmpty;
		resultId = null;
		refFieldName = null;
		binary = false;
		initialized = false;
	}

	public boolean isKey()
	{
		return key;
	}

	public void setKey(boolean key)
	{
		this.key = key;
	}

	/**
	 * In binary mode, decodes the stored bytes as UTF-8, falling back to the text value when no
	 * bytes are held.
	 */
	public String getValue()
	{
		if (binary)
		{
			try
			{
				if (binaryValue != null)
				{
					return new String(binaryValue, "UTF8");
				}
				else
				{
					return value;
				}
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}

		return value;
	}

	@Override
	public String toString()
	{
		return getValue();
	}

	/**
	 * On the first call with no bytes, converts value to UTF-8 and keeps the result in
	 * binaryValue; later calls return that stored array until clear or setValueBinary replaces it.
	 */
	public byte[] getValueBinary()
	{
		if (binaryValue == null && value != null)
		{
			try
			{
				binaryValue = value.getBytes("UTF8");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}

		return binaryValue;
	}

	/**
	 * The typed getters parse the text field directly rather than calling getValue, so bytes set
	 * in binary mode are not seen by them.
	 */
	public Integer getValueInt()
	{
		return StringUtility.stringToInteger(value);
	}

	public Byte getValueByte()
	{
		return StringUtility.stringToByte(value);
	}

	public Short getValueShort()
	{
		return StringUtility.stringToShort(value);
	}

	public Long getValueLong()
	{
		return StringUtility.stringToLong(value);
	}

	/**
	 * "true" in any case or "1" gives true; anything else, including null, gives false.
	 */
	public Boolean getValueBool()
	{
		Boolean boolValue = false;

		if (value != null && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1")))
		{
			boolValue = true;
		}

		return boolValue;
	}

	/**
	 * Routes by the binary flag and marks the field initialized in either case.
	 */
	public void setValue(String value)
	{
		if (binary)
		{
			try
			{
				this.binaryValue = value.getBytes("UTF8");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			this.value = value;
		}

		initialized = true;
	}

	public void setValueBinary(byte[] value)
	{
		binary = true;
		this.binaryValue = value;
		initialized = true;
	}

	public FieldDataTypes getDataType()
	{
		return dataType;
	}

	public void setFieldName(String name)
	{
		fieldName = name;
	}

	public String getFieldName()
	{
		return fieldName;
	}

	public Integer getMaxLength()
	{
		return maxLength;
	}

	public boolean notEmpty()
	{
		return notEmpty;
	}

	public String getResultId()
	{
		return resultId;
	}

	public void setResultId(String resultId)
	{
		this.resultId = resultId;
	}

	public String getRefFieldName()
	{
		return refFieldName;
	}

	public void setRefFieldName(String refFieldName)
	{
		this.refFieldName = refFieldName;
	}

	public boolean isBinary()
	{
		return binary;
	}

	public void setBinary(boolean state)
	{
		binary = state;
	}

	public boolean isInitialized()
	{
		return initialized;
	}

	public Object getTag()
	{
		return tag;
	}

	public void setTag(Object tag)
	{
		this.tag = tag;
	}

	/**
	 * Stores the Base64 form of the string's UTF-8 bytes in value, e.g. "Hi" becomes "SGk="; it
	 * does not touch binaryValue or the initialized flag.
	 */
	public void setValueBase64Encoded(String stringValue)
	{
		if (stringValue == null)
		{
			value = null;
		}
		else
		{
			byte[] bytes;
			try
			{
				bytes = stringValue.getBytes("UTF8");
			}
			catch (UnsupportedEncodingException uew)
			{
				return;
			}

			this.value = new String(Base64Coder.encode(bytes));
		}
	}

	public void setValueBase64Encoded(byte[] binaryValue)
	{
		this.value = new String(Base64Coder.encode(binaryValue));
	}

	/**
	 * Decodes value as Base64 into raw bytes; a null value returns null.
	 */
	public byte[] getValueBase64Decoded()
	{
		if (value == null)
		{
			return null;
		}

		return Base64Coder.decode(value.toCharArray());
	}

	/**
	 * Decodes value as Base64 and reads the bytes as UTF-8, the reverse of
	 * setValueBase64Encoded(String).
	 */
	public String getValueBase64DecodedString()
	{
		String stringValue;

		if (value == null)
		{
			return null;
		}

		byte[] bytes = Base64Coder.decode(value.toCharArray());

		try
		{
			stringValue = new String(bytes, "UTF8");
		}
		catch (UnsupportedEncodingException e)
		{
			return "";
		}

		return stringValue;
	}
}
