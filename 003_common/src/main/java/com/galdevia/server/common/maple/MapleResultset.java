/*
 * Collects the output of one operation as an ordered list of datasets plus a list of messages,
 * each with an id, a type and text. Datasets are made through createDataset, so each one picks up
 * the resultset's compact flag. setCompactDatasets pushes a later change down to every dataset
 * already held, which keeps the flag in step across old and new datasets.
 */
package com.galdevia.server.common.maple;

import java.util.ArrayList;
import java.util.List;

public class MapleResultset
{
	/**
	 * Non-static inner class, so each instance is tied to a MapleResultset; addResultMessage is
	 * the path that creates them here. The type is free text and is not checked against the TYPE_
	 * constants.
	 */
	public class ResultMessage
	{
		public static final String TYPE_DEBUG = "Debug";
		public static final String TYPE_INFORMATION = "Information";
		public static final String TYPE_WARNING = "Warning";
		public static final String TYPE_ERROR = "Error";
		public static final String TYPE_EXCEPTION = "Exception";

		private String id;
		private String type;
		private String text;

		public ResultMessage(String messageId, String messageType, String messageText)
		{
			id = messageId;
			type = messageType;
			text = messageText;
		}

		public String getId()
		{
			return id;
		}

		public void setId(String id)
		{
			this.id = id;
		}

		public String getText()
		{
			return text;
		}

		public void setText(String text)
		{
			this.text = text;
		}

		public String getType()
		{
			return type;
		}

		public void setType(String type)
		{
			this.type = type;
		}

	}

	private List<MapleDataset> datasets = new ArrayList<MapleDataset>();
	private List<ResultMessage> resultMessages = new ArrayList<ResultMessage>();
	private boolean compactDatasets = false;

	public MapleResultset()
	{
		super();
	}

	public MapleDataset createDataset(String datatypeName)
	{
		MapleDataset dataset = new MapleDataset(datatypeName);
		dataset.setCompactDatasets(compactDatasets);
		datasets.add(dataset);
		return dataset;
	}

	/**
	 * Returns the held list itself, not a copy, so changes a caller makes to it change this
	 * resultset.
	 */
	public List<MapleDataset> getDatasets()
	{
		return datasets;
	}

	/**
	 * Returns null rather than throwing when no dataset has been created yet; getLastDataset
	 * behaves the same way.
	 */
	public MapleDataset getFirstDataset()
	{
		MapleDataset firstDataset = null;
		if (datasets.size() > 0)
			firstDataset = datasets.get(0);
		return firstDataset;
	}

	public MapleDataset getLastDataset()
	{
		MapleDataset lastDataset = null;
		if (datasets.size() > 0)
			lastDataset = datasets.get(datasets.size() - 1);
		return lastDataset;
	}

	public List<ResultMessage> getResultMessages()
	{
		return resultMessages;
	}

	public void addResultMessage(String messageId, String messageType,
			String messageText)
	{
		resultMessages.add(new ResultMessage(messageId, messageType,
				messageText));
	}

	/**
	 * Scans in order and compares ids case-insensitively, so "E1" finds a message stored as "e1".
	 * It returns the first match, or null when nothing matches, because resultMessage is reset
	 * after each miss.
	 */
	public ResultMessage getResultMessageFromId(String id)
	{
		ResultMessage resultMessage = null;
		for (int i = 0; i < resultMessages.size(); i++)
		{
			resultMessage = resultMessages.get(i);
			if (resultMessage.getId().equalsIgnoreCase(id))
				break;
			resultMessage = null;
		}
		return resultMessage;
	}

	public boolean isCompactDatasets()
	{
		return compactDatasets;
	}

	public void setCompactDatasets(boolean compactDatasets)
	{
		this.compactDatasets = compactDatasets;
		for (int i = 0; i < datasets.size(); i++)
			datasets.get(i).setCompactDatasets(compactDatasets);
	}

}
