package com.galdevia.client.views.centerViews.stringsAndTranslations;

import com.galdevia.client.searchEngine.ColumnTextFilter;
import com.galdevia.client.utils.ComboValue;
import com.galdevia.client.views.centerViews.CenterViewState;
import com.galdevia.server.common.maple.FieldDefinition;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the state of the string center view 
 */
class StringCenterViewState extends CenterViewState
{

	private static final long serialVersionUID = 1L;

	// variables specific to quick string lookups
	public final ComboValue quickFilterColumn;
	public final boolean caseSensitive;
	public final boolean recursiveFilter;
	public final boolean detailedFilter;
	public final boolean ignorePunctuations;
	public final String filterText;

	private final boolean quickFilterEnabled;
	private final boolean columnFilterEnabled;
	private final Map<String, ColumnTextFilter> filterTexts;

	private final String selectedStringId;
	private final FieldDefinition selectedColumnDefinition;

	/**
	 * Creates a new instance
	 * @param leftContainerActiveViewName active left container view name
	 * @param bottomContainerActiveViewName active bottom container view name
	 * @param quickFilterColumn selected column for quick filters
	 * @param caseSensitive case sensitivity of quick filters
	 * @param recursiveFilter recursive quick filters
	 * @param detailedFilter detailed quick filters
	 * @param ignorePunctuations ignore punctuations in quick filters
	 * @param filterText filter text for a quick filter
	 * @param quickFilterEnabled quick filter enabled
	 * @param columnFilterEnabled column filter enabled 
	 * @param filterTexts hashmap with the filter texts, key is the field definition id
	 * @param selectedStringId id of the selected string
	 * @param selectedColumnDefinition field definition in which the current cell resides
	 */
	public StringCenterViewState(String leftContainerActiveViewName, String bottomContainerActiveViewName,
			ComboValue quickFilterColumn, boolean caseSensitive, boolean recursiveFilter, boolean detailedFilter,
			boolean ignorePunctuations, String filterText, boolean quickFilterEnabled, boolean columnFilterEnabled,
			Map<String, ColumnTextFilter> filterTexts, String selectedStringId, FieldDefinition selectedColumnDefinition)
	{
		// The view name is fixed, so this state always belongs to the string center view.
		super("StringCenterView", leftContainerActiveViewName, bottomContainerActiveViewName);
		this.quickFilterColumn = quickFilterColumn;
		this.caseSensitive = caseSensitive;
		this.recursiveFilter = recursiveFilter;
		this.detailedFilter = detailedFilter;
		this.ignorePunctuations = ignorePunctuations;
		this.filterText = filterText;
		this.selectedStringId = selectedStringId;
		this.selectedColumnDefinition = selectedColumnDefinition;
		this.quickFilterEnabled = quickFilterEnabled;
		this.columnFilterEnabled = columnFilterEnabled;

		// create a copy of the given filter texts map
		this.filterTexts = new HashMap<String, ColumnTextFilter>();
		// Entries are copied into a new HashMap, so later changes to the caller's map do not reach
		// this state. The ColumnTextFilter values themselves are shared. A null map throws
		// NullPointerException.
		for (String key : filterTexts.keySet())
		{
			this.filterTexts.put(key, filterTexts.get(key));
		}
	}
	
	/**
	 * Returns true if the quick view filter is enabled
	 * @return boolean
	 */
	public boolean isQuickFilterEnabled()
	{
		return this.quickFilterEnabled;
	}

	/**
	 * Returns true if the column view filter is enabled
	 * @return boolean
	 */
	public boolean isColumnFilterEnabled()
	{
		return this.columnFilterEnabled;
	}
	
	/**
	 * Returns the column state map
	 * @return the map
	 */
	public Map<String, ColumnTextFilter> getFilterTexts()
	{
		// Returns the state's own map, not a copy, so changes made through it alter this state.
		return this.filterTexts;
	}
	
	/**
	 * Returns the selected string id
	 * @return id
	 */
	public String getSelectedStringId()
	{
		return this.selectedStringId;
	}
	
	/**
	 * Returns the selected field definition
	 * @return field definition
	 */
	public FieldDefinition getSelectedColumnDefinition()
	{
		return this.selectedColumnDefinition;
	}
	
	/**
	 * Creates a copy of this state
	 * @return the copy
	 */
	public StringCenterViewState createCopy()
	{

		// The constructor builds a fresh filter map, so the copy's map is independent. The
		// ComboValue, the FieldDefinition and the filter entries are shared references.
		return new StringCenterViewState(this.leftContainerActiveViewName, 
				this.bottomContainerActiveViewName,
				this.quickFilterColumn, 
				this.caseSensitive, 
				this.recursiveFilter, 
				this.detailedFilter,
				this.ignorePunctuations, 
				this.filterText, 
				this.quickFilterEnabled, 
				this.columnFilterEnabled, 
				this.filterTexts,
				this.selectedStringId, 
				this.selectedColumnDefinition);
	}


}
