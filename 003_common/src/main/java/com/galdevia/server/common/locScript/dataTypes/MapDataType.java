/*
 * Wraps a hash map of script values as a script value of its own, keyed by the raw value of a key
 * DataType. put, remove, get, clear and size act on the map, while the inherited value and
 * operator methods carry no data. The object counts as initiated from construction, and exceptions
 * from remove and get are swallowed.
 */
package com.galdevia.server.common.locScript.dataTypes;

import java.util.HashMap;
import java.util.Map;

public class MapDataType extends DataType<String> {

	public static final String NAME = "Map";

	private Map<Object,DataType<?>> map = new HashMap<Object, DataType<?>>();

	public MapDataType() {
		super();
		this.initiated = true;
	}

	public MapDataType(Map<Object,DataType<?>> map) {
		super();
		this.initiated = true;
		this.map = map;
	}

	public void put(DataType<?> key,DataType<?> data) {
		// Two IntDataType keys of 1 reach the same entry, while int 1 and float 1.0 are separate
		// keys, because an Integer never equals a Float.
		map.put(key.getValue(), data);
	}

	public void remove(DataType<?> key) {
		try {
			map.remove(key.getValue());

		} catch (Exception e) {
		}
	}

	public void clear() {
		map.clear();
	}

	public DataType<?> get(DataType<?> key) {
		DataType<?> data = null;
		try {
			// A missing key gives null, and so does an exception swallowed here, such as one from
			// a null key object.
			data = map.get(key.getValue());

		} catch (Exception e) {

		}
		return data;
	}

	public IntDataType size() {
		return new IntDataType(map.size());
	}

	@Override
	public String getDataTypeName() {
		return NAME;
	}

	public Map<Object,DataType<?>> getMap() {
		return this.map;
	}

	@Override
	public String getValue() {
		return "";
	}

	@Override
	public String getValueAsString() {
		return map.toString();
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
		// Operators do not combine maps: calculate hands back the right operand as it is.
		return dataType;
	}

	@Override
	public void applyUnaryOperator(int operator) {

	}

	@Override
	public boolean assignValue(int assignmentOperator, DataType<?> dataType) {

		if (dataType instanceof MapDataType) {
			MapDataType mapDataType = (MapDataType) dataType;
			// The other object's map is shared, not copied, so later puts through either variable
			// show in both.
			this.map = mapDataType.getMap();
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
		return -1;
	}
}
