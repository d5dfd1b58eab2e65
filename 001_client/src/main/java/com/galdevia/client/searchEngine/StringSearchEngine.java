/*
 * Searches the strings of the loaded project data and collects matching ones as rows of a shared
 * StringSearchResult. Callers set criteria, result columns and top-level data objects first. Each
 * setter raises criteriaChanged only when its value really changes, and find reruns the search
 * only when that flag is set, when forced, or while a column filter map is present. The search
 * walks the children of each top-level object and skips excluded folders. It runs each viewable
 * string through the column filters, the quick filter chosen by criteriaType, or both, and adds
 * the rows that pass.
 */
package com.galdevia.client.searchEngine;

import com.galdevia.client.ApplicationEngine;
import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.projectManager.Project;
import com.galdevia.client.projectManager.ProjectManager;
import com.galdevia.client.snapshotDataClasses.StringSnapshot;
import com.galdevia.client.snapshotDataClasses.StringTypeSnapshot;
import com.galdevia.client.viewTemplateManager.ViewTemplateManager;
import com.galdevia.client.views.centerViews.stringsAndTranslations.cellRenderers.STStringTypeCellRenderer;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.maple.FieldDefinition;
import com.galdevia.server.common.maple.MapleDataField;
import com.galdevia.server.common.utilities.StringUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * StringSearchEngine handles the searching of strings from the project data. The
 * criteria for the search is set first and then find-method is called to return
 * the result.
 * 
 * Filter source language matches only the source language text. Filter any language
 * also matches against the translations when no match in the source text was found.
 */

public class StringSearchEngine {
	/**
	 * Created once in the constructor and reused by every find; clearResult empties its rows, but
	 * the column definitions added through addResultColumn persist and drive the column-based
	 * checks.
	 */
	private StringSearchResult searchResult;
	
	// sorting related
	public static final int SORT_ASC = 0;
	/**
	 * Sort direction values, passed through to the result columns as the sortOrder argument.
	 */
	public static final int SORT_DESC = 1;
	
	/**
	 * Sort priority values, passed as the sortType argument; NO_SORTING is used by the shorter
	 * addResultColumn overloads.
	 */
	public static final int NO_SORTING = 0;
	public static final int PRIMARY_SORTING = 1;
	public static final int SECONDARY_SORTING = 2;

	// search criteria
	public static final int FILTER_SOURCE_LANGUAGE = 0;
	/**
	 * Quick filter modes chosen by criteriaType: FILTER_CUSTOM is 3 and FILTER_COMMON_FIELDS is 4,
	 * so the values are not in declaration order.
	 */
	public static final int FILTER_ANY_LANGAUGE = 1;
	public static final int FILTER_LANGAUGE = 2;
	public static final int FILTER_COMMON_FIELDS = 4;
	public static final int FILTER_CUSTOM = 3;
	
	/**
	 * Any value other than the language, common fields and custom modes falls through to the
	 * source text check in checkStringCriteria.
	 */
	private int criteriaType = FILTER_SOURCE_LANGUAGE;
	
	// search filter criteria
	private String criteriaLanguageCode = null;
	private String criteriaCountryCode = null;
	/**
	 * Language plus country code, for example "en" and "US" give "enUS"; find recomputes it only
	 * while criteriaType is FILTER_LANGAUGE.
	 */
	private String quickLanguageCode = "";
	/**
	 * When set, the language filter keeps only translations whose status is untranslated or
	 * retranslate.
	 */
	private boolean criteriaUntranslatedOnly = false;
	/**
	 * When set, folders found among the children are searched recursively instead of being
	 * skipped.
	 */
	private boolean criteriaHierarchally = false;
	/**
	 * Always stored in upper case, or null for no identifier criterion.
	 */
	private String criteriaIdentifierName = null;
	/**
	 * find overwrites this temporarily with punctuation stripped and restores it afterwards, so
	 * callers always read back what they set.
	 */
	private String criteriaText = "";
	private boolean criteriaCaseSensitive = false;
	private boolean criteriaIgnorePunctuations = false;
	
	/**
	 * Only objects whose parent is not in the same input list; filled by setTopLevelDataObject.
	 */
	private List<DataObject> topLevelDataObjects = new ArrayList<DataObject>();
	
	// Flag for signalling the client to refresh of the view
	private boolean criteriaChanged = false;
	
	// Functional properties
	protected String sourceLanguageQuickCode;
	/**
	 * Column filters keyed by column name, Repository.SEP and column id; while non-null, every
	 * find call reruns the search.
	 */
	protected Map<String, ColumnTextFilter> filterMap = null;
	/**
	 * Holds at most one entry, because setCustomFilterText clears it on every call.
	 */
	protected Map<String, ColumnTextFilter> customFilterMap = null;
	/**
	 * Both flags are recomputed at the start of each search run and read by checkStringCriteria
	 * for each string.
	 */
	protected boolean columnFilterEnabled = false;
	protected boolean quickFilterEnabled = false;
	
    /**
     * The flag starts out true so that the first find runs even without a criteria change.
     */
    public StringSearchEngine() {
		searchResult = new StringSearchResult();
		criteriaChanged = true;
    }
	
	/**
	 * The column definitions added here are what checkAllFields searches and what
	 * checkFilterMapCriteria resolves filter keys against.
	 */
	public void addResultColumn(FieldDefinition field) {
		searchResult.addColumn(field);
	}
	public void addResultColumn(FieldDefinition field, boolean hidden, boolean editable) {
		searchResult.addColumn(field, hidden, editable, null, SORT_ASC, NO_SORTING);
	}
	public void addResultColumn(FieldDefinition field, boolean hidden, boolean editable, String id) {
		searchResult.addColumn(field, hidden, editable, id, SORT_ASC, NO_SORTING);
	}
	public void addResultColumn(FieldDefinition field, boolean hidden, boolean editable, String id, int sortOrder, int sortType) {
		searchResult.addColumn(field, hidden, editable, id, sortOrder, sortType);
	}
	public void addResultColumn(FieldDefinition field, boolean hidden, boolean editable, String id, int sortOrder, int sortType, int width, int order) {
		searchResult.addColumn(field, hidden, editable, id, sortOrder, sortType, width, order);
	}
	public void clearResultColumns() {
		searchResult.clearResultColumns();
	}
	/**
	 * Returns null only when no search result exists, which cannot happen after construction.
	 */
	public List<ResultColumnDefinition> getResultColumns() {
		if(searchResult == null)
			return null;
		return searchResult.getResultColumns();
	}
	
	public StringSearchResult getSearchResult() {
		return searchResult;
	}
	
	public List<DataObject> getTopLevelDataObjects() {
		return topLevelDataObjects;
	}
	
	/**
	 * Keeps each object whose parent is not itself in the list, comparing by reference. For
	 * example, with [A, B, C] where B's parent is A, only A and C are kept, so B is reached
	 * through A's children and not searched twice. This is quadratic in the list size.
	 */
	public void setTopLevelDataObject(List<DataObject> listOfDataObjects) {
		topLevelDataObjects.clear();

		// search for parents
		for(int i = 0; i < listOfDataObjects.size(); i++) {
			DataObject dataObject = listOfDataObjects.get(i);
			boolean isChild = false;
			for(int j = 0; j < listOfDataObjects.size(); j++) {
				DataObject potentialParent = listOfDataObjects.get(j);
				if(dataObject.getParentDataObject() == potentialParent) {
					isChild = true;
					break;
				}
			}
			if(isChild == false)
				topLevelDataObjects.add(listOfDataObjects.get(i));
		}
		
		criteriaChanged = true;
	}
	
	/**
	 * Replaces any previous custom filter, so only one field can be filtered at a time. Passing an
	 * empty text removes the filter.
	 */
	public void setCustomFilterText(FieldDefinition fieldDefinition, String filterText, boolean exactMatch) {

		if(customFilterMap == null) {
			customFilterMap = new HashMap<String, ColumnTextFilter>();
		}else{
			customFilterMap.clear();
		}
		
		// The map is already cleared here, so an empty text leaves no custom filter at all.
		if(filterText.equals(""))
			return;
		
		String columnName = fieldDefinition.getName();

		String id = fieldDefinition.getId();
		// The key uses the same name-SEP-id layout as filterMap; a missing id gives an empty
		// suffix so the key can still be split.
		if(id == null)
			id = "";
		
		String key = columnName + Repository.SEP + id;
		
		if(filterText != null) {
			ColumnTextFilter columnTextFilter = new ColumnTextFilter(filterText, fieldDefinition, exactMatch);
			customFilterMap.put(key, columnTextFilter);
		}
	}
	
	public int getCriteriaType() {
		return criteriaType;
	}

	/**
	 * Only a real change marks the criteria as changed, so setting the same value again does not
	 * force a new search.
	 */
	public void setCriteriaType(int criteriaLanguageType) {
		if(this.criteriaType != criteriaLanguageType) {
			this.criteriaType = criteriaLanguageType;
			criteriaChanged = true;
		}
	}

	public String getCriteriaLanguageCode() {
		return criteriaLanguageCode;
	}

	/**
	 * Null-safe comparison, so changing between null and a value also counts as a change.
	 */
	public void setCriteriaLanguageCode(String criteriaLanguageCode) {
		if(isStringCriteriaChanged(this.criteriaLanguageCode, criteriaLanguageCode)) {
			this.criteriaLanguageCode = criteriaLanguageCode;
			criteriaChanged = true;
		}
	}

	public String getCriteriaCountryCode() {
		return criteriaCountryCode;
	}

	public void setCriteriaCountryCode(String criteriaCountryCode) {
		if(isStringCriteriaChanged(this.criteriaCountryCode, criteriaCountryCode)) {
			this.criteriaCountryCode = criteriaCountryCode;
			criteriaChanged = true;
		}
	}
	
	public String getQuickLanguageCode() {
		return quickLanguageCode;
	}
	
	public boolean isCriteriaUntranslatedOnly() {
		return criteriaUntranslatedOnly;
	}

	public void setCriteriaUntranslatedOnly(boolean criteriaUntranslatedOnly) {
		if(this.criteriaUntranslatedOnly != criteriaUntranslatedOnly) {
			this.criteriaUntranslatedOnly = criteriaUntranslatedOnly;
			criteriaChanged = true;
		}
	}

	public boolean isCriteriaHierarchally() {
		return criteriaHierarchally;
	}

	public boolean isCriteriaCaseSensitive() {
		return criteriaCaseSensitive;
	}
	
	public void setCriteriaCaseSensitive(boolean enabled) {
		if(criteriaCaseSensitive != enabled) {
			criteriaCaseSensitive = enabled;
			criteriaChanged = true;
		}
	}
	
	public boolean isCriteriaIgnorePunctuations() {
		return criteriaIgnorePunctuations;
	}
	
	public void setCriteriaIgnorePunctuations(boolean criteriaIgnorePunctations) {
		if(criteriaIgnorePunctuations != criteriaIgnorePunctations) {
			this.criteriaIgnorePunctuations = criteriaIgnorePunctations;
			criteriaChanged = true;
		}
	}
	
	public void setCriteriaHierarchally(boolean criteriaHierarchally) {
		if(this.criteriaHierarchally != criteriaHierarchally) {
			this.criteriaHierarchally = criteriaHierarchally;
			criteriaChanged = true;
		}
	}
	
	public String getCriteriaIdentifierName() {
		return criteriaIdentifierName;
	}

	/**
	 * The comparison is made against the stored upper-case value, so passing the same name in
	 * lower case still counts as a change.
	 */
	public void setCriteriaIdentifierName(String criteriaIdentifierName) {
		if(isStringCriteriaChanged(this.criteriaIdentifierName, criteriaIdentifierName)){
			if(criteriaIdentifierName != null)
				this.criteriaIdentifierName = criteriaIdentifierName.toUpperCase();
			else
				this.criteriaIdentifierName = null;
			criteriaChanged = true;
		}
	}

	public String getCriteriaText() {
		return criteriaText;
	}

	/**
	 * The null branch stores null; unlike the identifier, the text keeps its case, and case
	 * handling happens at match time.
	 */
	public void setCriteriaText(String criteriaText) {
		if(isStringCriteriaChanged(this.criteriaText, criteriaText)) {
			if(criteriaText != null)
				this.criteriaText = criteriaText;
			else 
				this.criteriaText = null;
			criteriaChanged = true;
		}
	}
	
	public boolean isCriteriaChanged() {
		return criteriaChanged;
	}

	/**
	 * Lets the client reset or raise the refresh flag directly, for example to trigger the next
	 * unforced find.
	 */
	public void setCriteriaChanged(boolean criteriaChanged) {
		this.criteriaChanged = criteriaChanged;
	}

	/**
	 * Passing null turns column filtering off; any non-null map, even an empty one, makes every
	 * find rerun.
	 */
	public void setFilterMap(Map<String, ColumnTextFilter> filterMap) {
		this.filterMap = filterMap;
	}
	
	/*
	 * find-method. Clears the results and restarts the search.
	 */
	public StringSearchResult find(boolean forceFind) {
		// if the criteria has been changed or find is forced 
		if(criteriaChanged || forceFind || filterMap != null) {
			
			// Old rows are dropped before searching, so the result only ever holds the rows of the
			// latest run.
			searchResult.clearResult();
			if(criteriaType == FILTER_LANGAUGE) {
				// Both codes are needed; otherwise the code is empty and no translation can be
				// looked up by it.
				if(criteriaLanguageCode != null && criteriaCountryCode != null) {
					quickLanguageCode = criteriaLanguageCode + criteriaCountryCode;
				}else{
					quickLanguageCode = "";
				}
			}
			
			// set string filtering criteria
			String originalTextCriteria = criteriaText;
			// Removes punctuation and spaces from the search text, for example "Hello, world!"
			// becomes "Helloworld". matchText strips the searched text the same way, so both sides
			// compare without them. Because slashes are punctuation, the quick filter never
			// reaches regular expression mode with this option on.
			if(criteriaIgnorePunctuations) {
				criteriaText = criteriaText.replaceAll("\\p{Punct}", "");
				criteriaText = criteriaText.replaceAll(" ", "");
			}
			

			// handle multiple filters: first column filters and then normal filters
			columnFilterEnabled = (filterMap != null);
			// Text that is null or empty leaves the quick filter off, unless the fallback below
			// turns it on.
			quickFilterEnabled = false;
			if(criteriaText != null && !criteriaText.equals(""))
				quickFilterEnabled = true;
			
			// ensure that at least one filter is set
			if(columnFilterEnabled == false && quickFilterEnabled == false)
				quickFilterEnabled = true;
			
			// iterated available top level string objects
			for(int i = 0; i < topLevelDataObjects.size(); i++) {
				// Rows are added directly to searchResult by findStrings, including rows from
				// folders searched recursively.
				DataObject topLevelDataObject = topLevelDataObjects.get(i);
				
				findStrings(topLevelDataObject);
			}
			
			// restore the original text criteria. NOTE: Column filters are not reset here.
			criteriaText = originalTextCriteria;
			
			// reset the criteria changed flag
			criteriaChanged = false;
		}
		
		// When nothing changed and no filter map is set, the previous result is returned
		// unchanged.
		return searchResult;
	}
	
	/*
	 * isStringCriteriaChanged-method is reserved for comparison of string values because they
	 * can possibly be null. 
	 */
	private boolean isStringCriteriaChanged(String originalString, String newString) {
		// Null-safe inequality: (null, "a") is true, (null, null) is false, ("a", "a") is false.
		boolean changed = false;
		
		if(originalString != null && newString != null) {
			// compare strings
			if(originalString.equals(newString) == false) {
				changed = true;
			}
		}else{
			// only compare the objects since one of them is null -> one of them has been assigned
			if(originalString != newString) {
				changed = true;
			}
		}
		
		return changed;
	}
	
	private void findStrings(DataObject parentDataObject) {
		if(parentDataObject == null)
			return;

		// Sets the shared source language code read by checkStringCriteria for text. Recursive
		// calls for subfolders reassign it from each folder's project.
		Project project = ProjectManager.getProject(parentDataObject.getProjectId());
		sourceLanguageQuickCode = project.getSourceLanguageQuickCode();
		
		Map<String, DataObject> children = parentDataObject.getChildren();
		
		// An object without children has nothing to search.
		if(children == null)
			return;


		// Caches the exclusion check per parent folder. The lookup is repeated only when a child's
		// parent id differs from the previous child's. The empty start value makes the first child
		// always do the lookup.
		String folderId = "";
		boolean isExcluded = false;

		// search for strings from the children
		Iterator<String> it = children.keySet().iterator();
		while(it.hasNext()) {
			// get the child data object list
			String childDataId = it.next();
			DataObject stringDataObject = children.get(childDataId);
			
			if(stringDataObject == null)
				continue;

			// The parent's id is needed for the exclusion check below, so children without a
			// parent are skipped.
			if(stringDataObject.getParentDataObject() == null)
				continue;
			
			// skip excluded folders
			if(folderId.equals(stringDataObject.getParentDataObject().getDataId())) {
				// Use the cached excluded flag
				if(isExcluded) {
					continue;
				}
			}else {
				// The folder changed -> update cache
				folderId = stringDataObject.getParentDataObject().getDataId();
				// The flag is cached before skipping, so later siblings with the same parent are
				// skipped without another lookup.
				if(ViewTemplateManager.isFolderExcluded(folderId)) {
					isExcluded = true;
					continue;
				}
				isExcluded = false;
			}

			// Folders return null here after any recursive search, so only string rows are added
			// at this level.
			StringResultRow resultRow = checkStringCriteria(stringDataObject);
			if(resultRow != null) {
				searchResult.addRow(resultRow);
			}
		}
	}
	
	/**
	 * Decides whether one data object becomes a result row. A folder is never a row: it is either
	 * searched recursively or ignored. Objects without view rights are skipped. Otherwise the
	 * column filter and the quick filter run as enabled by find. When both are on, both must
	 * match, and the quick filter's row is returned.
	 */
	public StringResultRow checkStringCriteria(DataObject stringDataObject) {

		
		// handle folder (data type 9) if filtering is set to hierarchical
		if(stringDataObject.getDataTypeId() == Repository.DATA_TYPE_ID_FOLDER) {
			// The recursive call adds the folder's matching strings straight into searchResult.
			if(criteriaHierarchally) {
				findStrings(stringDataObject);
			}
			return null;
		}
		
		// should this node be search through at all
		if(stringDataObject.getAccessRights().getViewRight() == false) {
			// Objects without view rights are not searched at all.
			return null;
		}

		// perform checkings
		StringResultRow columnFilterRow = null;
		StringResultRow quickFilterRow = null;

		// Column filter processing
		if(columnFilterEnabled) {
			// Column filters are always combined with AND; see checkFilterMapCriteria.
			columnFilterRow = checkFilterMapCriteria(stringDataObject, filterMap);
		}
		
		// quick filter processing
		if(quickFilterEnabled) {
			// The quick filter branches on criteriaType: common fields search all result columns,
			// the language mode searches one translation, the custom mode reuses the map check
			// with the single custom filter, and the remaining modes search the source text.
			if(criteriaType == FILTER_COMMON_FIELDS) {
				// Run through all fields
				quickFilterRow = checkAllFields(criteriaText, stringDataObject, false);
			}else if (criteriaType == FILTER_LANGAUGE){
				quickFilterRow = checkTranslationCriteria(criteriaText, stringDataObject, quickLanguageCode, false);
			}else if (criteriaType == FILTER_CUSTOM) {
				quickFilterRow = checkFilterMapCriteria(stringDataObject, customFilterMap);
			}else{
				quickFilterRow = checkStringCriteria(criteriaText, stringDataObject, false);
			}
		}
		
		// row selection logic
		if(columnFilterEnabled == true && quickFilterEnabled == true) {

			// Both filters must match. The quick row is returned; both rows are built from the
			// same data object.
			if(columnFilterRow != null && quickFilterRow != null)
				return quickFilterRow;

		}else if(columnFilterEnabled) {
			if(columnFilterRow != null)
				return columnFilterRow;
		}else if(quickFilterEnabled) {
			if(quickFilterRow != null)
				return quickFilterRow;
		}
		
		return null;
	}
	
	/**
	 * Applies every filter entry in the map and returns a row only if all of them match. The
	 * result starts as true, so an empty map matches every string. A null map or object gives no
	 * row. Entries without a text filter, or whose column is not among the result columns, are
	 * ignored instead of failing the match.
	 */
	public StringResultRow checkFilterMapCriteria(DataObject stringDataObject, Map<String, ColumnTextFilter> map) {
		if(map == null) {
			return null;
		}
		
		if(stringDataObject == null) {
			return null;
		}
		
		StringSnapshot stringSnapshot = (StringSnapshot) stringDataObject.getSnapshotData();
		boolean matching = true;

		// Every entry is evaluated, even after an earlier one has failed, because &= does not
		// short-circuit.
		Iterator<String> it = map.keySet().iterator();
		
		while(it.hasNext()) {
			String key = it.next();
			
			// Get column name and possible id
			String[] columnNameArray = key.split("" + Repository.SEP);
			// The key is name, SEP and id; an id of four characters is a language and country
			// quick code, and other non-empty ids are custom field ids.
			String columnName = columnNameArray[0];
			String id = "";
			if(columnNameArray.length == 2)
				id = columnNameArray[1];
			
			// Fetch text filter
			ColumnTextFilter columnTextFilter = map.get(key);
			
			if(columnTextFilter == null)
				continue;
			
			String textToMatch = columnTextFilter.getTextToMatch();
			boolean exactMatch = columnTextFilter.isExactMatch();

			// Filters for columns not present in the result are ignored rather than failing the
			// match.
			ResultColumnDefinition colDef = searchResult.getResultColumnDefinition(columnName, id);
			
			if(colDef == null)
				continue;
			
			// Search
			if(id.length() == 4) {
				// A translation column: the text is matched against that language's translation
				// object of the string.
				DataObject translationDataObject = stringSnapshot.getTranslationDataObject(id);
				if(translationDataObject == null) {
					
					// special case: Translation status is requested but it was not found the translations but it
					// should explicitly be explicitly given.
					if(columnName.equals(Repository.TRANSLATION_STATUS.getName())) {
						// With no translation, a status filter of "1" matches strings whose type
						// should be translated, "100" matches those whose type should not be, and
						// any other status text fails.
						if(textToMatch.equals("1")) {
							matching &= stringSnapshot.getStringTypeDataObject().getDataValueBool(Repository.STRING_TYPE_SHOULD_BE_TRANSLATED);
						}else if (textToMatch.equals("100")) {
							matching &= !stringSnapshot.getStringTypeDataObject().getDataValueBool(Repository.STRING_TYPE_SHOULD_BE_TRANSLATED);
						}else{
							matching = false;
						}
					}else{
						matching = false;
					}
					// Skips the normal matching, since there is no translation object to read
					// fields from.
					continue;
				}
				
				// Status "100" is decided only by the string type's translate flag, not by the
				// translation's stored status; other status texts are matched against the status
				// field.
				if(columnName.equals(Repository.TRANSLATION_STATUS.getName())) {
					// special case: status 100% -> look if should be translated
					if(textToMatch.equals("100")) {
						matching &= !stringSnapshot.getStringTypeDataObject().getDataValueBool(Repository.STRING_TYPE_SHOULD_BE_TRANSLATED);
					}else{
						matching &= matchText(textToMatch, translationDataObject, colDef.getFieldDefinition(), exactMatch);
					}
				}else if(columnName.equals(Repository.TARGET_LANGUAGE_TEXT.getName())) {
					matching &= matchText(textToMatch, translationDataObject, Repository.TRANSLATION_TEXT, exactMatch);
				}else{
					matching &= matchText(textToMatch, translationDataObject, colDef.getFieldDefinition(), exactMatch);
				}
			}else{
				
				if(columnName.equals(Repository.SOURCE_LANGUAGE_TEXT.getName())) {

					// The source language text column reads TRANSLATION_TEXT from the source
					// language object, and a missing source object fails the match.
					DataObject translationDataObject = stringSnapshot.getSourceLanguageDataObject();
					if(translationDataObject == null) {
						matching = false;
						continue;
					}
					matching &= matchText(textToMatch, translationDataObject, Repository.TRANSLATION_TEXT, exactMatch);

				}else {

					if(id.length() > 0) {
						// String custom field
						
						String text = stringSnapshot.getCustomFieldValue(id);
						// Custom fields are matched as plain strings taken from the snapshot.
						matching &= matchText(textToMatch, text, exactMatch);
						
					}else {
						
						// Standard fields
						if(columnName.equals(Repository.DATA_UPDATED_TIME.getName())) {
							// Data updated time is stored in server time zone but needs to be converted into the users client time zone
							String text = stringDataObject.getDataUpdatedTime();
							// Converts the stored time into the client's time zone first, so the
							// filter text is compared with the time as the user sees it. The match
							// is never exact.
							String localDateTime = StringUtility.getLocalTime(text, stringDataObject.getConnectionManager().getServerTimeZone(), ApplicationEngine.getClientTimeZone());
							matching &= matchText(textToMatch, localDateTime, false);
						}else if(columnName.equals(Repository.MODIFIED_BY.getName())) {
							
							// Special case: the user name is matched instead of the stored user id
							String text = stringDataObject.getModifiedBy();
							// The stored value is a user id; the filter is compared with the
							// resolved user name, never exactly.
							String userName = ApplicationEngine.getUserNameFromId(text);
							matching &= matchText(textToMatch, userName, false);
							
						}else{
							matching &= matchText(textToMatch, stringDataObject, colDef.getFieldDefinition(), exactMatch);
						}
					}
				}
			}
		}
		// A new row is created only on a full match; on a failure nothing is created.
		return (matching ? searchResult.createRow(stringDataObject) : null);
	}

	/**
	 * Returns a row when any result column matches the text, stopping at the first match. Columns
	 * for missing translation or source objects are skipped. Each column reads the same kind of
	 * value as in checkFilterMapCriteria but without the time, user and status special cases. With
	 * no result columns, no row is returned.
	 */
	public StringResultRow checkAllFields(String textToMatch, DataObject stringDataObject, boolean exactMatch) {
		StringSnapshot stringSnapshot = (StringSnapshot) stringDataObject.getSnapshotData();
		boolean matching = false;

		List<ResultColumnDefinition> resultColumns = searchResult.getResultColumns();

		for(int i = 0; i < resultColumns.size(); i++) {
			
			ResultColumnDefinition colDef = resultColumns.get(i);
			String columnName = colDef.getColumnName();
			String id = colDef.getId();
			if(id == null)
				id = "";
			
			// Search from standard columns and custom fields
			if(id.length() == 4) {
				DataObject translationDataObject = stringSnapshot.getTranslationDataObject(id);
				if(translationDataObject == null)
					continue;
				
				// Assignment rather than &= means only the last checked column counts, which is
				// why the loop breaks on the first match.
				matching = matchText(textToMatch, translationDataObject, colDef.getFieldDefinition(), exactMatch);
				
			}else if(columnName.equals(Repository.SOURCE_LANGUAGE_TEXT.getName())) {
			
				DataObject translationDataObject = stringSnapshot.getSourceLanguageDataObject();
				if(translationDataObject == null)
					continue;
				
				matching = matchText(textToMatch, translationDataObject, Repository.TRANSLATION_TEXT, exactMatch);
			}else{
				if(id.length() > 0) {
					// String custom field
					String text = stringSnapshot.getCustomFieldValue(id);
					matching = matchText(textToMatch, text, exactMatch);
					
				}else {
					// Standard fields
					matching = matchText(textToMatch, stringDataObject, colDef.getFieldDefinition(), exactMatch);
				}
			}
			if(matching)
				break;
		}

		// False after all columns means none matched, including the case where every column was
		// skipped.
		return (matching ? searchResult.createRow(stringDataObject) : null);
	}
	
	/**
	 * Matches the text against the source language translation and, in FILTER_ANY_LANGAUGE mode,
	 * against every child of the string when the source text fails. The identifier criterion is
	 * then combined. With text only, the text result decides; with an identifier only, the
	 * identifier decides; with both, either one is enough. With neither, there is no row.
	 */
	public StringResultRow checkStringCriteria(String textToMatch, DataObject stringDataObject, boolean exactMatch) {
		
		StringSnapshot stringSnapshot = (StringSnapshot) stringDataObject.getSnapshotData();
		// Uses the code set by findStrings. If the string has no object for that code, matchText
		// gets null and returns true, so the text check passes.
		DataObject sourceTextDataObject = stringSnapshot.getTranslationDataObject(sourceLanguageQuickCode);
		
		// string query
		boolean textMatching = matchText(textToMatch, sourceTextDataObject, Repository.TRANSLATION_TEXT, exactMatch);

		// Only the any-language mode falls back to the translations, and it stops at the first
		// translation that matches.
		if(textMatching == false && criteriaType == FILTER_ANY_LANGAUGE) {
			// loop through all translations if no match in source text was found
			Map<String, DataObject> translations = stringDataObject.getChildren();
			
			if(translations != null) {
				Iterator<String> it = translations.keySet().iterator();
				while(it.hasNext()) {
					String translationId = it.next();
					DataObject translationDataObject = translations.get(translationId);
					
					textMatching = matchText(textToMatch, translationDataObject, Repository.TRANSLATION_TEXT, exactMatch);
					if(textMatching)
						break;
				}
			}
		}
		
		// A null identifier criterion makes this true, but it is only used when an identifier
		// criterion is set.
		boolean identifierMatching = matchText(criteriaIdentifierName, stringDataObject, Repository.STRING_IDENTIFIER_NAME, exactMatch);
		
		boolean matching = false;

		if(textToMatch != null && criteriaIdentifierName == null) {
			matching = textMatching;
		}else if(textToMatch == null && criteriaIdentifierName != null) {
			matching = identifierMatching;
		}else if(textToMatch != null && criteriaIdentifierName != null) {
			matching = textMatching || identifierMatching;
		}
		
		return (matching ? searchResult.createRow(stringDataObject) : null);
	}
	
	/**
	 * Matches one language's translation of a string, given by a quick code such as "enUS". A
	 * string without that translation is still listed as untranslated when there is no text, or
	 * when an identifier criterion is set and matches. An existing translation must pass the
	 * untranslated-only status rule, and the text or identifier criteria are combined as in
	 * checkStringCriteria.
	 */
	public StringResultRow checkTranslationCriteria(String textToMatch, DataObject stringDataObject, String quickLangCode, boolean exactMatch) {
		StringSnapshot projectString = (StringSnapshot) stringDataObject.getSnapshotData();
		DataObject translationDataObject = projectString.getTranslationDataObject(quickLangCode);
		
		StringResultRow resultRow = null;
		
		// The row for a missing translation is filled in by hand, because there is no translation
		// object to copy the language and status from.
		if(translationDataObject == null) {
			
			// check if untranslated translation rows are needed
			if(textToMatch == null || criteriaIdentifierName != null || textToMatch.equals("")) {
				// we have to have content 
				if(matchText(criteriaIdentifierName, stringDataObject, Repository.STRING_IDENTIFIER_NAME, exactMatch) == false)
					return null;

				resultRow = searchResult.createRow(stringDataObject);
				
				// Expects a code of at least four characters: "enUS" splits into "en" and "US".
				String langCode = quickLangCode.substring(0, 2);
				String cnryCode = quickLangCode.substring(2, 4);
				
				MapleDataField langCodeField = resultRow.getDataFields().get(Repository.LANGUAGE_CODE.getName());
				if(langCodeField != null)
					langCodeField.setValue(langCode);
				
				MapleDataField cntryCodeField = resultRow.getDataFields().get(Repository.COUNTRY_CODE.getName());
				if(cntryCodeField != null)
					cntryCodeField.setValue(cnryCode);
				
				MapleDataField statusField = resultRow.getDataFields().get(Repository.TRANSLATION_STATUS.getName());
				// Marks the created row as untranslated, since the string has no translation in
				// this language.
				Integer transStatus = Repository.TRANS_STATUS_UNTRANSLATED;
				if(statusField != null)
					statusField.setValue(transStatus.toString());
			}else{
				// no identificator search and contentless search -> no row created
				return null;
			}
		}else{
			// get translation status
			int status = translationDataObject.getDataField(Repository.TRANSLATION_STATUS).getValueInt();
			// keep only statuses 1 and 2 when untranslated only is requested
			if(criteriaUntranslatedOnly) {
				// Other statuses are dropped before any text matching when only untranslated
				// strings are wanted.
				if(status != Repository.TRANS_STATUS_UNTRANSLATED && status != Repository.TRANS_STATUS_RETRANSLATE)
					return null;
			}

			// check item
			boolean textMatching = matchText(textToMatch, translationDataObject, Repository.TRANSLATION_TEXT, exactMatch);
			
			// Both checks are always evaluated; the combination below picks which result counts.
			boolean identifierMatching = matchText(criteriaIdentifierName, stringDataObject, Repository.STRING_IDENTIFIER_NAME, exactMatch);
			
			boolean matching = false;
	
			if(textToMatch != null && criteriaIdentifierName == null) {
				matching = textMatching;
			}else if(textToMatch == null && criteriaIdentifierName != null) {
				matching = identifierMatching;
			}else if(textToMatch != null && criteriaIdentifierName != null) {
				matching = textMatching || identifierMatching;
			}
			
			if(matching == false)
				return null;
			
			resultRow = searchResult.createRow(stringDataObject);
		}
		
		return resultRow;
	}
	
	/**
	 * Reads the field's text from the data object, turns ids of characters, fonts and string types
	 * into their names and paths into project paths, then delegates to the string matcher. Empty
	 * criteria and a null object both count as a match. A missing ordinary field counts as a
	 * non-match.
	 */
	private boolean matchText(String textToMatch, DataObject dataObject, FieldDefinition field, boolean exactMatch) {
		if(textToMatch == null || textToMatch.equals("")) {
			return true;
		}

		if(dataObject == null) {
			return true;
		}

		MapleDataField dataField = dataObject.getDataField(field.getName(), false);
		String text;
		// Text that starts and ends with a slash is treated as a regular expression.
		boolean isRegexpMatch = false;
		if(textToMatch.indexOf("/") == 0 
				&& textToMatch.lastIndexOf(47) == textToMatch.length()-1) {
			isRegexpMatch = true;
		}
		
		// Outside regular expressions, the literal token [\n] in the search text is replaced by a
		// newline, so "a[\n]b" can find a line break between a and b.
		if(!isRegexpMatch && textToMatch.indexOf("[\\n]") != -1){
			textToMatch = textToMatch.replaceAll("\\[\\\\n\\]" , "\n");
		}
		
		/*
		 * If character field in question, convert id to name
		 */
		if(field.equals(Repository.DIALOGUE_CHARACTER_ID) 
				|| field.equals(Repository.FONT_ID)){
			// The field stores the id of another data object, and its name is matched instead.
			String dataId = dataField.getValue();
			DataObject referredDataObject = DataController.getDataObject(dataId);
			
			if(referredDataObject != null){
				text = referredDataObject.getDataName();
			}else{
				// When the referenced object is not found, the search text itself is used, so the
				// check passes.
				text = textToMatch;
			}
		}else if(field.equals(Repository.STRING_TYPE)){
			String stringTypeId = dataField.getValue();
			// The stored id is converted to bytes and looked up to get the string type name; an
			// unknown type gives empty text.
			StringTypeSnapshot snapshot = STStringTypeCellRenderer.getStringType(StringUtility.stringToByte(stringTypeId));
			text = snapshot != null ? snapshot.getStringTypeName() : "";
		}else if(field.equals(Repository.PATH)){
			if(dataObject.getParentDataObject() != null){
				// The project path of the object's parent folder is matched; an object without a
				// parent gives an empty path.
				text = DataController.getPathInProject(dataObject.getParentDataObject());
			}else{
				text = "";
			}
		}else{
			if (dataField == null){
				return false;
			}
			
			text = dataObject.getDataValue(field);
		}
			
		// The text prepared here, with the newline token replaced, is what gets matched.
		return matchText(textToMatch, text, exactMatch);

	}
	
	/**
	 * Compares one string against the search text. Slash-enclosed search text is a regular
	 * expression run as is. Otherwise an exact match uses plain equals, and a partial match checks
	 * whether the text contains the search text after the punctuation and case options are
	 * applied.
	 */
	private boolean matchText(String textToMatch, String textToSearch, boolean exactMatch) {
		String match = textToMatch;
		String text = textToSearch;
		boolean isRegexpMatch = false;
		
		if(textToMatch.indexOf("/") == 0 
				&& textToMatch.lastIndexOf(47) == textToMatch.length()-1)
			isRegexpMatch = true;
		
		if(isRegexpMatch == false) {
			if(exactMatch) {
				// An exact match ignores both the case sensitivity and the punctuation options.
				return textToSearch.equals(textToMatch);
			}else{
				if(criteriaIgnorePunctuations) {
					// Punctuation is first replaced by spaces, and then all spaces are removed, so
					// the result matches how find stripped the search text.
					text = text.replaceAll("\\p{Punct}", " ");
					text = text.replaceAll(" ", "");
				}
				
				if(!criteriaCaseSensitive) {
					// Upper-casing both sides makes the containment check case insensitive.
					match = match.toUpperCase();
					text = text.toUpperCase();
				}
				if(text.indexOf(match) == -1){
					return false;
				}
				return true;
			}
		}else{
			// text enclosed in slashes is matched as a regular expression
			try {
				// The text between the two slashes is the pattern, and it is case sensitive
				// regardless of the criteria.
				String matchRegExp = textToMatch.substring(1,textToMatch.length()-1);
				boolean found = false;
				
				// A blank pattern such as "//" never matches.
				if(!"".equals(matchRegExp.trim())){
					Pattern p = Pattern.compile(matchRegExp);
					Matcher m = p.matcher(text);
					while (m.find()) {
						found = true;
					}
				}
				return found;
			}
			catch (Exception e) {
				// Any failure, such as an invalid pattern, counts as a non-match instead of
				// aborting the search.
				return false;
			}
		}
	}
}
