/*
 * Converts a batch of statements to and from an XML EXECUTION document, and walks those statements
 * in order. buildFromXML parses the XML into MapleStatement objects with their object fields,
 * where fields, datasets and result sets. toString writes the same structure back out. Datasets
 * can be written as one DATASET element per row or in a compact form: a header of columns followed
 * by one text block of values, each ended by the separator "¬¬". The statement cursor is shared by
 * the statement and result-set walkers. Each step of that walk copies refField values from the
 * previous statement's first result row into the current statement.
 */
package com.galdevia.server.common.maple;

import biz.source_code.base64Coder.Base64Coder;
import com.galdevia.server.common.utilities.StringUtility;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class MapleExecution {
	/**
	 * Optional id written as the secId attribute only when non-null; clear() leaves it unchanged,
	 * while buildFromXML overwrites it, with null when the attribute is absent.
	 */
	private String secId = null;
	private List<MapleStatement> statements = new ArrayList<MapleStatement>();
	/**
	 * Cursor into statements; null means the walk has not started, otherwise it is the index last
	 * handed out by nextStatement.
	 */
	private Integer currStatement = null;
	/**
	 * An empty string means the value is absent, so createExecutionElement omits the client
	 * attribute; the version field below follows the same rule.
	 */
	private String client = "";
	private String version = "";
	private Boolean committed = false;
	/**
	 * Holds a JDOM document only while toString or buildFromXML runs; both set it back to null
	 * before returning, so getDocument normally yields null.
	 */
	private Document xmlDocument = null;
	/**
	 * Pretty-printing outputter reused by toString; the static methods and getExecutionHeader
	 * build their own.
	 */
	private XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
	/**
	 * Payload kept beside the statements; it is set only together with its length through
	 * setAttachmentData and is not written to the XML.
	 */
	private Object attachmentData = null;
	private Integer attachmentLength = null;
	
	public MapleExecution() {
	}
	public MapleExecution(String secId) {
		this.secId = secId;
	}

	public String getSecId() {
		return secId;
	}

	public void setSecId(String secId) {
		this.secId = secId;
	}
	public boolean isCommitted() {
		return committed;
	}

	public void setCommitted(boolean committed) {
		this.committed = committed;
	}
	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Object getAttachmentData() {
		return attachmentData;
	}
	public Integer getAttachmentLength() {
		return attachmentLength;
	}
	public void setAttachmentData(Object attachmentData, Integer attachmentLength) {
		this.attachmentData = attachmentData;
		this.attachmentLength = attachmentLength;
	}

	public List<MapleStatement> getStatements() {
		return statements;
	}

	/**
	 * Resets the shared cursor so the next advance lands on index 0; the refField copy is skipped
	 * for that first statement.
	 */
	public MapleStatement firstStatement() {
		currStatement = null;
		return nextStatement();
	}

	/**
	 * Advances the shared cursor and returns the statement there, or null once it equals the list
	 * size. Example: with two statements, the calls return index 0, then 1, then null.
	 */
	public MapleStatement nextStatement() {
		if (currStatement == null) {
			currStatement = 0;
		} else {
			currStatement++;	
		}
		
		if (currStatement == statements.size()) {
			return null;
		}
		
		// Return null if there is no statement
		if (statements.size() == 0) {
			return null;			
		}

		// Runs before the statement is returned, so the caller sees WHERE and OBJECT values
		// already filled from the previous statement's result.
		copyReferenceFields();

		return statements.get(currStatement);
	}

	/**
	 * Copy reference values (refField) from a dataset to a parameter.  
	 * A dataset is looked for from previous statement and will be used.
	 * If no such a dataset is found then nothing will happen.   
	 */
	private void copyReferenceFields() {
		// The first statement has no predecessor whose result could be referenced.
		if (currStatement == 0) {
			return;
		}
		MapleResultset previousResultset = statements.get(currStatement - 1).getResultset();
		if (previousResultset == null) {
			return;			
		}
		// Only the first row of the previous result set is consulted; any later rows are ignored.
		MapleDataset dataSet = previousResultset.getFirstDataset();
		if (dataSet == null) {
			return;
		}
		Map<String, MapleDataField> returnFields = dataSet.getDataFieldCollection().getDataFields();
		
		// Where
		Map<String, MapleDataField> paramFields = statements.get(currStatement).getWhereFields().getDataFields();
		copyRefValues(returnFields, paramFields);

		// Object
		paramFields = statements.get(currStatement).getObjectFields().getDataFields();
		copyRefValues(returnFields, paramFields);
	}

	/**
	 * For each parameter field with a refFieldName, copies the string value of the result field of
	 * that name. Example: a result field id="42" and a WHERE field with refField="id" leave the
	 * WHERE field holding "42". Fields without a reference, or whose reference has no matching
	 * result field, keep their value.
	 */
	private void copyRefValues(Map<String, MapleDataField> resultFields,
			Map<String, MapleDataField> paramFields) {

		Iterator<String> iterator = paramFields.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			MapleDataField whereField = paramFields.get(key);
			String refFieldName = whereField.getRefFieldName();
			if (refFieldName != null) {
				MapleDataField dataField = resultFields.get(refFieldName);
				if (dataField != null) {
					whereField.setValue(dataField.getValue());
				}
			}
		}
	}

	/**
	 * Restarts the shared cursor and returns the first statement's result set, which may itself be
	 * null even when a statement exists.
	 */
	public MapleResultset firstResultset() {
		MapleStatement statement = firstStatement();
		if (statement == null) {
			return null;
		}
		return statement.getResultset();
	}

	/**
	 * Uses the same cursor as nextStatement, so mixing the two calls skips statements for each
	 * other.
	 */
	public MapleResultset nextResultset() {
		MapleStatement statement = nextStatement();
		if (statement == null) {
			return null;
		}
		return statement.getResultset();
	}

	/**
	 * Appends a statement with no source element; the cursor is not moved.
	 */
	public MapleStatement createStatement() {
		MapleStatement statement = new MapleStatement(null);
		statements.add(statement);
		return statement;
	}

	/**
	 * Resets the execution to empty for reuse; secId is left as it was.
	 */
	public void clear() {
		xmlDocument = null;
		statements.clear();
		currStatement = null;
		committed = false;
		client = "";
		version = "";
		attachmentData = null;
		attachmentLength = null;
	}

	public Document getDocument() {
		return xmlDocument;
	}
	
	/**
	 * Returns XML document header string
	 */
	public String getXMLDocumentHeader() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	}
	
	/**
	 * Builds the EXECUTION element with no children, so pretty output gives a self-closing tag.
	 * The regex swaps the closing "/>" and any trailing whitespace for ">", which leaves an open
	 * tag that getExecutionFooter closes.
	 */
	public String getExecutionHeader() {
		// Remove the ending '/' to get the execution header
		Element elementExecution = createExecutionElement();
		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
		String xmlString = outputter.outputString(elementExecution);
		// The pattern is anchored at the end of the string, so only the tag's own closing "/>" is
		// rewritten.
		return xmlString.replaceFirst("/>\\s*$", ">");
	}
	
	public String getExecutionFooter() {
		// The footer is very simple
		return "</EXECUTION>";
	}
	
	/**
	 * committed is always written as "true" or "false"; secId appears only when non-null, and
	 * client and version only when non-empty.
	 */
	private Element createExecutionElement() {
		// Execution
		Element elementExecution = new Element("EXECUTION");
		if (secId != null) {
			Attribute attSecId = new Attribute("secId", secId);
			elementExecution.setAttribute(attSecId);
		}
		Attribute attCommitted = new Attribute("committed", committed.toString());
		elementExecution.setAttribute(attCommitted);

		// Client if defined
		if (!client.equals("")) {
			Attribute attClient = new Attribute("client", client);
			elementExecution.setAttribute(attClient);
		}
		// Version if defined
		if (!version.equals("")) {
			Attribute attVersion = new Attribute("version", version);
			elementExecution.setAttribute(attVersion);
		}
		return elementExecution;
	}
	
	public String toString() {
		return toString(false);
	}
	/**
	 * Writes each statement's children in a fixed order: OBJECT, DATASETS, WHERE, RESULTSET. With
	 * onlyResultsetElement set, OBJECT and WHERE are left out. If any statement has no type, the
	 * whole result is the empty string.
	 */
	public String toString(boolean onlyResultsetElement) {
		xmlDocument = new Document();
		
		//Execution
		Element elementExecution = createExecutionElement();
		
		for (int i = 0; i < statements.size(); i++) {
			MapleStatement statement = statements.get(i);
			
			if (statement.getStatementType() == null) {
				System.out.println(getCurrentTime() + 
						" This statement is not a supported." +
						"The statement must be either GET, INSERT, UPDATE, " +
						"DELETE, EDIT, COMMIT or TASK!");
				// Aborts the whole execution rather than skipping the statement, so partial XML is
				// never returned.
				return "";
			}
			
			Element elementStatement = new Element(statement.getStatementType().getName());

			// Statement version
			String statementVersion = statement.getVersion();
			if (!statementVersion.equals("")) {
				Attribute attStatementVersion = new Attribute("version", statementVersion);
				elementStatement.setAttribute(attStatementVersion);
			}
			
			// task name if defined
			if (statement.getStatementType() == MapleStatement.StatementTypes.TASK) {
				Attribute attTaskName = new Attribute("name", statement.getTaskName());
				elementStatement.setAttribute(attTaskName);
			}

			// Object if onlyResultsetElement is not set
			if (!onlyResultsetElement) {
				createElementsFromMapleDataFieldsCollection("OBJECT", statement.getObjectFields(), statement.getObjectName(), elementStatement);
			}
			
			// Datasets if any
			if (statement.getDatasets() != null) {
				List<MapleDataset> datasets = statement.getDatasets();
				if (datasets.size() > 0) {
					Element nodeDataSets = new Element("DATASETS");
					elementStatement.addContent(nodeDataSets);
					
					// The compact choice for request datasets follows the first dataset's flag
					// alone and applies to all of them.
					if (datasets.get(0).isCompactDatasets()) {
						Attribute attCompact = new Attribute("compact", "true");
						nodeDataSets.setAttribute(attCompact);
						buildCompactDatasets(datasets, nodeDataSets);
					} else {
						buildDatasets(datasets, nodeDataSets);
					}
				}
			}
			
			// Where if onlyResultsetElement is not set
			if (!onlyResultsetElement && statement.getWhereFields() != null) {
				createElementsFromMapleDataFieldsCollection("WHERE", statement.getWhereFields(), null, elementStatement);
			}
			
			// Resultset if defined
			MapleResultset resultset = statement.getResultset();
			if (resultset != null) {
				Element elementResultset = new Element("RESULTSET");
				Element nodeDataSets = new Element("DATASETS");
				elementResultset.addContent(nodeDataSets);
				
				// For result sets the compact choice comes from the result set's own flag, not
				// from its datasets.
				if (resultset.isCompactDatasets()) {
					Attribute attCompact = new Attribute("compact", "true");
					nodeDataSets.setAttribute(attCompact);
				}
				
				if (resultset.isCompactDatasets()) {
					buildCompactDatasets(resultset.getDatasets(), nodeDataSets);
				} else {
					buildDatasets(resultset.getDatasets(), nodeDataSets);
				}
				
				// Result
				Element nodeResult = new Element("RESULT");
				elementResultset.addContent(nodeResult);
				for (int j = 0; j < resultset.getResultMessages().size(); j++) {
					MapleResultset.ResultMessage resultMessage = resultset.getResultMessages().get(j); 
					Element nodeMessage = new Element("MESSAGE");
					nodeMessage.addContent(resultMessage.getText());
					nodeResult.addContent(nodeMessage);
					Attribute attId = new Attribute("id", resultMessage.getId());
					nodeMessage.setAttribute(attId);
					Attribute attType = new Attribute("type", resultMessage.getType());
					nodeMessage.setAttribute(attType);
				}
				
				elementStatement.addContent(elementResultset);
			}
			
			// Add statement elements 
			elementExecution.addContent(elementStatement);
		}

		xmlDocument.setRootElement(elementExecution);
		String xmlString = outputter.outputString(xmlDocument);
		
	     // The document is emptied and released once serialized, so no tree is kept between calls.
	     xmlDocument.removeContent();
	     xmlDocument = null;
		
		return xmlString;
	}
	
	/**
	 * Builds an element from a field collection and attaches it to parentElement when one is
	 * given. attributeName becomes a "datatype" attribute for DATASET elements and a "name"
	 * attribute otherwise. When attributeName is null, neither attribute is written.
	 */
	public static Element createElementsFromMapleDataFieldsCollection(String elementName, MapleDataFieldCollection collection, String attributeName, Element parentElement) {
		Element element = new Element(elementName);
		if (attributeName != null) {
			if (!elementName.equals("DATASET")) {
				Attribute attObjectName = new Attribute("name", attributeName == null ? "" : attributeName);
				element.setAttribute(attObjectName);
			} else {
				Attribute attObjectName = new Attribute("datatype", attributeName == null ? "" : attributeName);
				element.setAttribute(attObjectName);				
			}
		}

		// Value fields
		if (collection != null) {
			if (collection.getDataFields() != null) {
				Map<String, MapleDataField> objectDataFields = collection.getDataFields();
				Iterator<String> iterator = objectDataFields.keySet().iterator();
				while(iterator.hasNext()) {
					String key = iterator.next();
					MapleDataField dataField = objectDataFields.get(key);
					// A field with a null name is written under the element name "unspecified".
					Element field = new Element(dataField.getFieldName() == null ? "unspecified" : dataField.getFieldName());

					setElementValue(field, dataField);
					if (dataField.getRefFieldName() != null) {
						Attribute attRefField = new Attribute("refField", dataField.getRefFieldName());
						field.setAttribute(attRefField);
					}
					element.addContent(field);			
				}				
			}

			// Child collections
			List<MapleDataFieldCollection> childCollections = collection.getChildCollections();
			for (int i = 0; i < childCollections.size(); i++) {
				MapleDataFieldCollection childCollection = childCollections.get(i);
				// Child collections recurse under their own names without an attribute, which
				// mirrors how populateFields reads nested elements back.
				createElementsFromMapleDataFieldsCollection(childCollection.getName(), childCollection, null, element);
			}
		}
		if (parentElement != null) {
			parentElement.addContent(element);
		}
		return element;
	}
	
	/**
	 * Datasets that carry a raw element from createDatasets are re-emitted unchanged; the rest are
	 * rebuilt from their fields.
	 */
	private static void buildDatasets(List<MapleDataset> datasets, Element nodeDataSets) {
		for (int j = 0; j < datasets.size(); j++) {
			MapleDataset dataset = datasets.get(j);
			if (dataset.getDatasetElement() == null) {
				createElementsFromMapleDataFieldsCollection("DATASET", dataset.getDataFieldCollection(), dataset.getDataTypeName(), nodeDataSets);
			} else {
				nodeDataSets.addContent(dataset.getDatasetElement());
			}
		}
	}

	/**
	 * The first dataset fixes the column order and the header. Every row then writes one value
	 * plus "¬¬" per column. Example: rows {a=1,b=x} and {a=2,b=} give "1¬¬x¬¬2¬¬¬¬" with rows="2".
	 * An empty list adds no header and an empty DATA block.
	 */
	private static void buildCompactDatasets(List<MapleDataset> datasets,
			Element nodeDataSets) {
		StringBuffer sb = new StringBuffer();
		String[] columns = null;
		for (int j = 0; j < datasets.size(); j++) {
			MapleDataset dataset = datasets.get(j);
			Map<String, MapleDataField> dataFields = dataset.getDataFieldCollection().getDataFields();

			if (j == 0) {
				// Save headers
				Element nodeHeader = new Element("DATASET_HEADER");
				nodeDataSets.addContent(nodeHeader);
				Attribute attDataType = new Attribute("datatype", dataset.getDataTypeName());
				nodeHeader.setAttribute(attDataType);
				// rows counts datasets, which createCompactDatasets uses as the number of rows to
				// read back.
				Integer numRows = datasets.size();
				Attribute attRows = new Attribute("rows", numRows.toString());
				nodeHeader.setAttribute(attRows);
				columns = new String[dataFields.size()];
				Integer col = 0;
				for (String key: dataFields.keySet()) {
					MapleDataField dataField = dataFields.get(key);
					Element nodeDataField = new Element(key);
					nodeHeader.addContent(nodeDataField);
					// The col attribute records each column's position so the reader can place
					// header children in order.
					Attribute attCol = new Attribute("col", col.toString());
					nodeDataField.setAttribute(attCol);
					if (dataField.isBinary()) {
						Attribute attBase64 = new Attribute("base64", "true");
						nodeDataField.setAttribute(attBase64);
					}
					if (dataField.getResultId() != null) {
						Attribute attResultId = new Attribute("id", dataField.getResultId());
						nodeDataField.setAttribute(attResultId);
					}
					
					columns[col] = key;						
					col++;
				}
			}
			for (int c = 0; c < columns.length; c++) {
				// Later rows are looked up by the first row's column names; a row lacking one
				// still writes an empty slot so later values stay aligned.
				MapleDataField dataField = dataFields.get(columns[c]);
				if (dataField != null) {
					if (dataField.isBinary()) {
						if (dataField.getValueBinary() != null) {
							// Binary values are Base64 encoded, which keeps the separator and
							// control bytes out of the text.
							String base64 = new String(Base64Coder.encode(dataField.getValueBinary()));
							sb.append(base64 + "¬¬");
						} else {
							sb.append("¬¬");
						}
					} else {
						sb.append((dataField.getValue() == null ? "" : dataField.getValue()) + "¬¬");
					}
				} else {
					sb.append("¬¬");
					System.out.println(getCurrentTime() + 
							" MapleExecution class waring: A column named '" + columns[c] + 
							"' wasn't found in the dataset.");
				}
			}
		}
		// Wrapping the joined values in CDATA keeps markup characters inside values from being
		// parsed as XML.
		CDATA cdata = new CDATA(sb.toString());
		Element nodeData = new Element("DATA");
		nodeData.addContent(cdata);
		
		// Set data _after_ header to keep data in bottom 
		nodeDataSets.addContent(nodeData);
	}
	
	/**
	 * Binary fields get Base64 text and base64="true", while a null binary value writes empty
	 * content with no flag. Text fields are stripped of control characters before being added.
	 */
	private static void setElementValue(Element element, MapleDataField dataField) {
		if (dataField.isBinary()) {
			if (dataField.getValueBinary() != null) {
				String base64 = new String(Base64Coder.encode(dataField.getValueBinary()));
				element.addContent(base64);
				Attribute attBase64 = new Attribute("base64", "true");
				element.setAttribute(attBase64);
			} else {
				element.addContent("");
			}
		} else {
			// Strip control characters that are not allowed in XML
			String value = dataField.getValue();
			if (value != null && !"".equals(value)) {
				// If stripping fails for any reason the unstripped value is written instead.
				try {
					value = removeControlCharactersFromString(dataField.getValue());
				} catch (Exception e) {
					// Do nothing in error case
				}
			}
			
			element.addContent(value);
		}
		
		if (dataField.getResultId() != null) {
			Attribute attResultId = new Attribute("id", dataField.getResultId());
			element.setAttribute(attResultId);
		}
	}
	
	/**
	 * Wraps the datasets in a temporary result set whose compact flag picks the writer, then
	 * prints a document whose root is DATASETS.
	 */
	public static String convertDatasetsToString(List<MapleDataset> datasets, boolean useCompact) {
		Document document = new Document();
		Element nodeDataSets = new Element("DATASETS");
		MapleResultset resultset = new MapleResultset();
		resultset.setCompactDatasets(useCompact);
		
		for (int i = 0; i < datasets.size(); i++) {
			resultset.getDatasets().add(datasets.get(i));
		}
		
		if (useCompact) {
			buildCompactDatasets(resultset.getDatasets(), nodeDataSets);
		} else {
			buildDatasets(resultset.getDatasets(), nodeDataSets);
		}

		document.setRootElement(nodeDataSets);
		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
		String text = outputter.outputString(document);
	     document.removeContent();
	     document = null;
		
		return text;
	}

	/**
	 * Static method for converting a set of datasets 
	 * collection of MapleDataset.
	 * 
	 * @param datasetString    Set of datasets to convert
	 * 
	 * @return If successful a collection of datasets is returned else null.
	 */
	public static List<MapleDataset> convertStringToDatasets(String datasetString, boolean isCompact) {
		// Parse the string document and read its root element into datasets
		MapleResultset resultset = null;
		Document document = null;
		try {
			// The three features turn off external general entities, external parameter entities
			// and external DTD loading for this parser.
			SAXBuilder builder = new SAXBuilder();
			// Do not resolve external entities or DTDs
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		    StringReader stringReader = new StringReader(datasetString);
			document = builder.build(stringReader);
		    stringReader.close();
		} catch (JDOMException e) {
			e.printStackTrace();
			// Parse and read failures print a stack trace and return null rather than an empty
			// list.
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		if (document != null) {
			Element nodeDataSets = document.getRootElement();
			resultset = new MapleResultset();
			if (isCompact) {
				createCompactDatasets(nodeDataSets, resultset.getDatasets());
			} else {
				createDatasets(nodeDataSets, resultset.getDatasets());
			}
		}
		
		if (resultset != null) {
			return resultset.getDatasets();			
		} else {
			return null;
		}
	}

	/**
	 * Replaces this execution with the one parsed from xmlString and returns true, or returns
	 * false when parsing fails. clear() runs first, so a failed parse still leaves no statements.
	 * Child elements whose names map to no statement type are skipped.
	 */
	public boolean buildFromXML(String xmlString) {
		SAXBuilder builder = new SAXBuilder();
		// Do not resolve external entities or DTDs
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		
		// Clear old execution
		clear();
		
	    try {
	    	// Parse the string to a JDOM document
	    	StringReader stringReader = new StringReader(xmlString);
			xmlDocument = builder.build(stringReader);
		    stringReader.close();
		} catch (JDOMException e) {
			System.out.println(getCurrentTime() + " The XML message was not formated in a correct way: ");
			System.out.println(getCurrentTime() + " " + e.getMessage());
			return false;
		} catch (Exception e) {
			System.out.println(getCurrentTime() + " Could not check XML message because: ");
			System.out.println(getCurrentTime() + " " + e.getMessage());
			return false;
		}
		
		if (xmlDocument != null) {
			// Parse string document and get a root elements and all elements to statement objects
			Element elementExecution = xmlDocument.getRootElement();
			
			this.secId = elementExecution.getAttributeValue("secId");
			
			this.committed = false;
			String strCommitted = elementExecution.getAttributeValue("committed"); 
			if (strCommitted != null) {
				// Only a case-insensitive "true" sets committed; any other value or a missing
				// attribute leaves it false.
				if (strCommitted.equalsIgnoreCase("true")) {
					this.committed = true;
				}
			}
			
			// Client if defined
			Attribute attrClient = elementExecution.getAttribute("client");
			this.client = attrClient == null ? "" : attrClient.getValue();
			
			// Version if defined
			Attribute attrVersion = elementExecution.getAttribute("version");
			this.version = attrVersion == null ? "" : attrVersion.getValue();
		
			// Read all statements
			List<?> statementElements = elementExecution.getChildren();
			Iterator<?> iteratorStatement = statementElements.iterator();
			while(iteratorStatement.hasNext()) {
				Element elementStatement = (Element)(iteratorStatement.next());
				
				String strVersion = "version";

				// Get statement version if defined
				Attribute attrStatementVersion = elementStatement.getAttribute(strVersion);
				String statementVersion = attrStatementVersion == null ? "" : attrStatementVersion.getValue();

				// Unrecognized element names give a null type, and such children are skipped
				// without error.
				MapleStatement.StatementTypes statementType = MapleStatement.StatementTypes.getTypeFromName(elementStatement.getName());
				if (statementType != null) {
					// The source element is handed to the statement.
					MapleStatement statement = new MapleStatement(elementStatement);
					statement.setStatementType(statementType);
					statement.setVersion(statementVersion);
					
					// Task name if defined
					if (statement.getStatementType() == MapleStatement.StatementTypes.TASK) {
						statement.setTaskName(elementStatement.getAttributeValue("name"));
					}
					
					statements.add(statement);
					
					// Object if defined
					Element elementObject = elementStatement.getChild("OBJECT");
					if (elementObject != null) {
						populateFields(elementObject, statement.getObjectFields());
						statement.setObjectName(elementObject.getAttributeValue("name"));
					}
					
					// Datasets if defined
					Element elementDataSets = elementStatement.getChild("DATASETS");
					if (elementDataSets != null) {
						// Compact parsing is chosen per DATASETS element by its compact attribute,
						// matching what toString writes.
						String value = elementDataSets.getAttributeValue("compact");
						boolean compactDataSets = false;
						if (value != null) {
							compactDataSets = value.equalsIgnoreCase("true"); 
						}
						List<MapleDataset> datasets = new ArrayList<MapleDataset>(); 
						statement.setDatasets(datasets);
						if (compactDataSets) {
							createCompactDatasets(elementDataSets, datasets); 
						} else {
							createDatasets(elementDataSets, datasets);
						}
					} else {
						// An absent DATASETS element is stored as null, which toString checks
						// before writing datasets.
						statement.setDatasets(null);
					}

					// Where if defined
					Element where = elementStatement.getChild("WHERE");
					// populateFields does nothing for a null element, so a missing WHERE leaves
					// the collection as the statement created it.
					populateFields(where, statement.getWhereFields());
					
					// Resultset if defined
					Element elementResultset = elementStatement.getChild("RESULTSET");
					if (elementResultset != null) {
						MapleResultset resultset = statement.createResultset();

						// Datasets if any
						Element dataSetsNode = elementResultset.getChild("DATASETS");
						if (dataSetsNode != null) {
							String value = dataSetsNode.getAttributeValue("compact");
							boolean compactDataSets = false;
							if (value != null) {
								compactDataSets = value.equalsIgnoreCase("true"); 
							}
							if (compactDataSets) {
								createCompactDatasets(dataSetsNode, resultset.getDatasets()); 
							} else {
								createDatasets(dataSetsNode, resultset.getDatasets()); 
							}
						}
						
						// Result if any
						Element resultNode = elementResultset.getChild("RESULT");
						if (resultNode != null) {
							// Handle messages
							List<?> messageList = resultNode.getChildren();
							Iterator<?> iterator = messageList.iterator();
							while (iterator.hasNext()) {
								Element messageNode = (Element)iterator.next();
								// Only MESSAGE children, matched case-insensitively, become result
								// messages; other children are ignored.
								if (messageNode.getName().equalsIgnoreCase("MESSAGE")) {
									String text = messageNode.getValue();
									String id = messageNode.getAttributeValue("id");
									String type = messageNode.getAttributeValue("type");
									resultset.addResultMessage(id, type, text);
								}
							}
						}
					}
				}
			}
			
			// Make a null to JDOM document
		     xmlDocument.removeContent();
		     xmlDocument = null;

		     return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Removes all control characters except tab, line feed and carriage return.
	 * 
	 * @param str   String where to remove
	 * 
	 * @return Output string
	 */
	private static String removeControlCharactersFromString(String str) {
        StringBuffer buf = new StringBuffer(str.length());
        for (int i = 0; i < str.length(); i++) {
              char ch = str.charAt(i);
              if (ch >= 0x20 || ch == 0x9 || ch == 0xA || ch == 0xD) {
                  buf.append(ch);
              }
        }
        return buf.toString();
	}

	/**
	 * Method for reading datasets from an XML node.
	 * 
	 * @param dataSetsNode   XML node to read for datasets
	 * @param datasets       Collection for the datasets
	 */
	private static void createDatasets(Element dataSetsNode, List<MapleDataset> datasets) {
		// Every child becomes a dataset, added before it is filled. DATASET children are read into
		// fields; any other element is kept raw so buildDatasets can write it back unchanged.
		List<?> dataSetsList = dataSetsNode.getChildren();
		Iterator<?> iterator = dataSetsList.iterator();
		while (iterator.hasNext()) {
			Element datasetNode = (Element)iterator.next();
			MapleDataset dataSet = new MapleDataset("");
			// Not compact dataset
			dataSet.setCompactDatasets(false);
			datasets.add(dataSet);
			if (datasetNode.getName().equals("DATASET")) {
				// A request dataset names its type with "name", while a response dataset uses
				// "datatype", as toString writes.
				String dataTypeName = datasetNode.getAttributeValue("name");
				if (dataTypeName == null) {
					// In response message it is datatype instead of name
					dataTypeName = datasetNode.getAttributeValue("datatype");
				}
				dataSet.setDataTypeName(dataTypeName);
				populateFields(datasetNode, dataSet.getDataFieldCollection());
			} else {
				// This is not a real dataset but a dataset element instead.
				dataSet.setDatasetElement(datasetNode);
			}
		}
	}

	
	/**
	 * Method for reading compact datasets from an XML node.
	 * 
	 * @param dataSetsNode   XML node to read for datasets
	 * @param datasets       Collection for the datasets
	 */
	private static void createCompactDatasets(Element dataSetsNode,	List<MapleDataset> datasets) {
		// Offset into the DATA text; it carries across rows because all rows share one run of
		// separated values.
		int colStartIndex = 0;
		
		Element header = dataSetsNode.getChild("DATASET_HEADER");
		Element data = dataSetsNode.getChild("DATA");
		if (header == null) {
			return;
		}
		
		int numRows = 0;
		String rows = header.getAttributeValue("rows");
		if (rows != null) {
			 // A missing rows attribute yields zero rows, so no datasets are created even if DATA
			 // has text.
			 numRows = StringUtility.stringToInteger(rows);
		}
		String dataSetsText = data == null ? "" : data.getText();
		
		// Header children are placed by their col attribute. A missing col means 0, out-of-range
		// positions are skipped, and a later duplicate replaces an earlier one.
		Element[] columns = new Element[header.getChildren().size()];
		List<?> children = header.getChildren();
		Iterator<?> iterator = children.iterator();
		while (iterator.hasNext()) {
			Element child = (Element)iterator.next();
			int col = 0;
			
			String attCol = child.getAttributeValue("col"); 
			if (attCol != null) {
				col = StringUtility.stringToInteger(attCol);
			}
			
			if (col < 0 || col >= columns.length) {
				continue;
			}
			columns[col] = child;
		}
		
		for (int i = 0; i < numRows; i++) {
			MapleDataset dataset = createDatasetFromHeader(header);
			if (dataset != null) {
				dataset.setCompactDatasets(true);
				datasets.add(dataset);
				
				for (int col = 0; col < columns.length; col++) {
					Element columnElement = columns[col];
					if (columnElement == null) {
						continue;
					}
					MapleDataField dataField = dataset.getDataField(columnElement.getName());
					if (dataField != null) {
	
						// Get resultId if any
						String attResultId = columnElement.getAttributeValue("id");
						dataField.setResultId(attResultId);
						// Example: text "1¬¬¬¬2¬¬x¬¬" with columns a,b and 2 rows. Row 1 gives
						// a="1" (offset 1, then 3) and b="" (offset 3, then 5). Row 2 gives a="2"
						// and b="x".
						int idx = dataSetsText.indexOf("¬¬", colStartIndex);
						if (idx - colStartIndex > 0) {
							String value = dataSetsText.substring(colStartIndex, idx);
							if (dataField.isBinary()) {
								byte[] byteValue = Base64Coder.decode(value.toCharArray());
								dataField.setValueBinary(byteValue);
							} else {
								dataField.setValue(value);
							}
							// Moves the offset to the separator itself; the step below then passes
							// the two separator chars.
							colStartIndex += idx - colStartIndex;
						} else {
							dataField.setValue("");
						}
						// Runs for empty and non-empty values alike, so each column consumes
						// exactly one separator.
						colStartIndex += "¬¬".length();
					}
				}
			}
		}
	}
	
	/**
	 * Creates one empty STRING field per header child, with the binary flag taken from base64 and
	 * the result id from id. The type name comes from "name", falling back to "datatype". A null
	 * header gives null.
	 */
	private static MapleDataset createDatasetFromHeader(Element header) {
		MapleDataset dataSet = null;
		
		if (header != null) {
			String dataTypeName = header.getAttributeValue("name");
			if (dataTypeName == null) {
				// In response message it is datatype instead of name
				dataTypeName = header.getAttributeValue("datatype");
			}
			dataSet = new MapleDataset(dataTypeName);
			List<?> children = header.getChildren();
			Iterator<?> iterator = children.iterator();
			while (iterator.hasNext()) {
				Element child = (Element)iterator.next();
				String name = child.getName();
				String base64 = child.getAttributeValue("base64");
				String id = child.getAttributeValue("id");
				boolean binary = false;
				if (base64 != null) {
					binary = base64.equalsIgnoreCase("true"); 
				}
				
				MapleDataField dataField = new MapleDataField(false, name, "", FieldDataTypes.STRING, 0, false);
				dataField.setBinary(binary);
				dataField.setResultId(id);
				dataSet.getDataFieldCollection().getDataFields().put(name, dataField);
			}
			
			return dataSet;
		} else {
			return dataSet;
		}
	}

	/**
	 * Method for populating data fields from the children of an XML element.
	 * 
	 * @param element      Node to go through
	 * @param collection   Created collection for data fields
	 */
	private static void populateFields(Element element, MapleDataFieldCollection collection) {
		if (element != null) {
			List<?> children = element.getChildren();
			Iterator<?> iterator = children.iterator();
			while (iterator.hasNext()) {
				Element child = (Element)iterator.next();
				if (child.getChildren().size() > 0) {
					MapleDataFieldCollection childCollection = new MapleDataFieldCollection(child.getName());
					populateFields(child, childCollection);
					collection.addChildCollections(childCollection);
				} else {
					String name = child.getName();
					String value = child.getText();
					String id = child.getAttributeValue("id");
					String refField = child.getAttributeValue("refField");
					String base64 = child.getAttributeValue("base64");
					boolean binary = false;
					if (base64 != null) {
						binary = base64.equalsIgnoreCase("true"); 
					}
					
					// A binary field keeps no string value; its bytes are decoded from the Base64
					// text instead.
					String strValue = binary ? null : value;
					MapleDataField dataField = new MapleDataField(false, name, strValue, FieldDataTypes.STRING, 0, false);
					dataField.setResultId(id);
					dataField.setBinary(binary);
					// The refField name stored here is what copyRefValues later resolves against
					// the previous statement's result.
					dataField.setRefFieldName(refField);
					if (binary) {
						byte[] byteValue = Base64Coder.decode(value.toCharArray());
						dataField.setValueBinary(byteValue);
					}
					
					collection.getDataFields().put(name, dataField);
				}
			}
		}
	}

	/**
	 * Returns the actual time as a string.
	 * 
	 * @return The time formatted as yyyy-MM-dd HH:mm:ss.
	 */
	private static String getCurrentTime() {
		// A new formatter is made per call because SimpleDateFormat is not thread-safe and this
		// method is static.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return f.format(new Date());
	}

}
