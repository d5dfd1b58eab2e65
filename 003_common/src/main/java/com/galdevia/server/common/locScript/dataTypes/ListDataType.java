/*
 * Wraps a list of script values as a script value of its own. The element operations add, remove,
 * get, indexOf and size act on the list, while the inherited value and operator methods carry no
 * data. The object counts as initiated from construction. Bad indexes are absorbed: remove then
 * does nothing and get returns null.
 */
package com.galdevia.server.common.locScript.dataTypes;

import java.util.ArrayList;
import java.util.List;

public class ListDataType extends DataType<String> {

	public static final String NAME = "List";

	private List<DataType<?>> list = new ArrayList<DataType<?>>();

	public ListDataType() {
		super();
		this.initiated = true;
	}

	public ListDataType(List<DataType<?>> list) {
		super();
		this.initiated = true;
		// Keeps the caller's list object itself, so later changes made on either side show in
		// both.
		this.list = list;
	}

	public void add(DataType<?> data) {
		list.add(data);
	}

	public void remove(int index) {
		try {
			list.remove(index);

		} catch (Exception e) {
		}
	}

	public void clear() {
		list.clear();
	}

	public DataType<?> get(int index) {
		DataType<?> data = null;
		try {
			data = list.get(index);

		} catch (Exception e) {

		}
		return data;
	}

	/**
	 * Compares element values with equals and returns the first match, e.g. searching int 5 in [3,
	 * 5, 5] gives 1; no match, or any exception such as one from a null argument, gives -1.
	 */
	public IntDataType indexOf(DataType<?> data) {
		IntDataType index = new IntDataType(-1);

		try {
			for (int i = 0; i < list.size(); i++) {
				DataType<?> d = list.get(i);
				
				if(data.getValue().equals(d.getValue())) {
					index.setValue(i);
					break;
				}
			}

		} catch (Exception e) {
		}
		return index;
	}

	public IntDataType size() {
		return new IntDataType(list.size());
	}

	@Override
	public String getDataTypeName() {
		return NAME;
	}

	public List<DataType<?>> getList() {
		return this.list;
	}

	@Override
	public String getValue() {
		return "";
	}

	@Override
	public String getValueAsString() {
		return list.toString();
	}

	@Override
	public void setStringValue(String strValue) {
		this.initiated = true;
	}

	@Override
	public void setValue(String value) {
		this.initiated = true;

	}

	@Override
	public DataType<?> calculate(int operator, DataType<?> dataType) {
		// Operators do not combine lists: calculate hands back the right operand as it is.
		return dataType;
	}

	@Override
	public void applyUnaryOperator(int operator) {

	}

	@Override
	public boolean assignValue(int assignmentOperator, DataType<?> dataType) {

		if (dataType instanceof ListDataType) {
			ListDataType listDataType = (ListDataType) dataType;
			// The other object's list is shared, not copied, so both variables then see the same
			// elements.
			this.list = listDataType.getList();
			return true;
		}

		return false;
	}

	@Override
	public String add(String value) {
		return value;
	}

	@Override
	public String subtract(String value) {
		return value;
	}

	@Override
	public String multiply(String value) {
		return value;
	}

	@Override
	public String divide(String value) {
		return value;
	}

	@Override
	public String and(String value) {
		return add(value);
	}

	@Override
	public String or(String value) {
		return add(value);
	}

	@Override
	public int compareTo(String anotherString) {
		// Never reports equality, even for the same string.
		return -1;
	}
}
