package com.galdevia.server.common.locScript.general;

import com.galdevia.server.common.locScript.LocScriptParser;

import java.util.ArrayList;
import java.util.List;

/**
 * One scope level of a script. It holds its own variables and text, and lookups fall back to the
 * enclosing context.
 */
public class Context {

	private Context parentContext;
	private List<Variable> variables;
	private List<Variable> externalVariables = null;
	private List<Variable> usedExternalVariables = new ArrayList<Variable>();
	private StringBuffer contextScriptText;
	private LocScriptParser parser;

	public Context(Context parentContext, LocScriptParser parser) {
		this.parentContext = parentContext;

		//create context objects
		this.variables = new ArrayList<Variable>();
		this.contextScriptText = new StringBuffer("");
		this.parser = parser;
	}

	public Context(Context parentContext, LocScriptParser parser, List<Variable> externalVariables) {
		this.parentContext = parentContext;

		//create context objects
		this.variables = new ArrayList<Variable>();
		this.contextScriptText = new StringBuffer("");
		this.parser = parser;

		//add the external variables to this context
		this.externalVariables = externalVariables;
		// External variables are copied to the front of variables in their given order.
		// setExternalVariableUsed relies on this and reads them back by the same index.
		if(externalVariables != null) {
			for(int i = 0; i < externalVariables.size(); i++) {
				variables.add(externalVariables.get(i));
			}
		}
	}

	public LocScriptParser getParser() {
		return this.parser;
	}

	public List<Variable> getUsedExternalVariables() {
		return usedExternalVariables;
	}

	public void setExternalVariableUsed(Variable variable) {
		if(variable.isExternalVariable()) {
			if(externalVariables != null) {
				Variable externalVariable = null;
				for(int i = 0; i < externalVariables.size(); i++) {
					// Index i is valid in variables because the constructor added the external
					// variables first.
					externalVariable = variables.get(i);
					if(externalVariable.equals(variable)) {
						break;
					}
					externalVariable = null;
				}

				// A variable that this context does not hold is passed up to the parent, which
				// records it instead.
				if(externalVariable == null) {
					//set the external variable to the parent context
					parentContext.setExternalVariableUsed(variable);
					return;
				}
			}
			else if(parentContext != null) {
				//set the external variable to the parent context
				parentContext.setExternalVariableUsed(variable);
				return;
			}

			//variable is used
			//when all loc-parts are parsed, a list with the used variables will be accessed
			//all external variables will then be associated with their local counterpart
			//e.g. external variableid: \var.employee.salary became local variable \var.construct\employee.salary
			usedExternalVariables.remove(variable);
			// Removing before adding keeps one entry per variable, as far as equals decides, and
			// moves it to the end of the list.
			usedExternalVariables.add(variable);
		}
	}

	public void addVariable(Variable variable) {
		variables.add(variable);
	}

	public Context getParentContext() {
		return parentContext;
	}

	public String getContextScriptText() {
		return contextScriptText.toString();
	}

	public void appendContextScriptText(String scriptText) {
		contextScriptText.append(scriptText);
	}

	public Variable getVariable(String variableName) {
		Variable retVariable = null;

		// The first match in list order wins, so a local variable hides a same-named one in parent
		// contexts.
		for(int i = 0; i < variables.size(); i++) {
			Variable variable = variables.get(i);
			if(variable.matchesRegEx(variableName)) {
				retVariable = variable;
				break;
			}
		}

		if(retVariable == null) {
			//not found in this context: get variable from parent context
			if(parentContext != null) {
				// The search walks up the parents and yields null when no context matches.
				retVariable = parentContext.getVariable(variableName);
			}
		}
		return retVariable;
	}
}
