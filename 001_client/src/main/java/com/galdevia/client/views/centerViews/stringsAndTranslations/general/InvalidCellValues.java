package com.galdevia.client.views.centerViews.stringsAndTranslations.general;

import java.util.HashMap;
import java.util.Map;

public class InvalidCellValues {
 
 private Map<String, InvalidCellValue> invalidCellValues = new HashMap<String, InvalidCellValue>();
 
 /**
  * This method sets a new invalid cell value.
  * @param columnName Invalid column name.
  * @param id Identifier for invalid table row. This is defined by the table and it will help to identify one cell in a table
  * in case if one column contains values with the same names.
  * @param reasonText Text explanation for the invalidation.
  */
 public void invalidateCellValue(String columnName, String id, String reasonText){
  
  if(id == null){
   id = "";
  }
  
  // The key is the column name followed by the id. A null id is stored as "", so the key is then
  // the column name alone.
  String key = columnName + id;
  
  InvalidCellValue invalidCellValue = new InvalidCellValue(columnName, id, reasonText); 
  // A second call with the same column and id replaces the earlier entry and its reason text.
  invalidCellValues.put(key, invalidCellValue);
 }
 
 /**
  * Looks up by the bare column name, so it only finds entries stored with a null or empty id.
  * Returns null when there is no match.
  */
 public InvalidCellValue isCellInvalidated(String columnName){
  return invalidCellValues.get(columnName);
 }
 
 
 public class InvalidCellValue{
  private String columnName;
  private String id;
  private String reasonText;
  
  public InvalidCellValue(String columnName, String id, String reasonText){
   this.columnName = columnName;
   this.id = id;
   this.reasonText = reasonText;
  }
  
  public String getColumnName(){
   return columnName;
  }
  
  public String getId(){
   return id;
  }
  
  public String getReasonText(){
   return reasonText;
  }
  
 }
 
}
