/*
 * Declares the Function data object, which declares no fields at all.
 */
package com.galdevia.server.common.dataObjectDeclarations;

public class FunctionData extends DataObjectDeclaration{
		
	public FunctionData(){
		super("Function");
	}
	
	protected void declareFields() {

    }
    
}
