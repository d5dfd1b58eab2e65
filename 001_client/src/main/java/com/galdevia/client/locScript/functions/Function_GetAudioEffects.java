/*
 * A script function, getAudioEffects, that turns an audio effect chain into one string of effect
 * names. During parsing, process reads the call's arguments with the inherited processArguments
 * and then checks that there are exactly two, both strings: a chain id and a separator. Each
 * failed check records a SyntaxError spanning from the call's start to the current parse position.
 * The inherited validArguments flag is set to true only when every check passes. execute returns
 * an empty string unless the script is executing with valid arguments, and otherwise joins the
 * chain's effect names.
 */
package com.galdevia.client.locScript.functions;

import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.snapshotDataClasses.AudioEffectChainSnapshot;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.locScript.dataTypes.DataType;
import com.galdevia.server.common.locScript.dataTypes.StringDataType;
import com.galdevia.server.common.locScript.functions.Function;
import com.galdevia.server.common.locScript.general.PC;
import com.galdevia.server.common.locScript.scriptInformation.ScriptInformation;
import com.galdevia.server.common.locScript.scriptInformation.SyntaxError;

import java.util.List;

public class Function_GetAudioEffects extends Function {

	public final static String NAME = "getAudioEffects";

	public Function_GetAudioEffects() {
		super(NAME);
	}

	public void process(String scriptText, PC pc, ScriptInformation scriptInfo) {

		// The start offset is captured before processArguments advances pc.counter, so recorded
		// errors span the whole call.
		int startIndex = pc.counter;

		if (!processArguments(scriptText, pc, scriptInfo)) {
			return;
		}

		if (!isArgumentsValid(startIndex, pc, scriptInfo)) {
			return;
		}

		return;
	}

	/**
	 * Checking the arguments
	 */
	private boolean isArgumentsValid(int startIndex, PC pc, ScriptInformation scriptInfo) {

		// Null arguments fail without recording an error in this method.
		if (arguments == null) {
			return false;
		}

		if (arguments.size() != 2) {
			SyntaxError syntaxError = new SyntaxError("Wrong number of arguments. The getAudioEffects-function takes 2 arguments.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
			scriptInfo.getSyntaxErrors().add(syntaxError);
			return false;
		}

		// check parameter types
		if (!(arguments.get(0) instanceof StringDataType)) {
			SyntaxError syntaxError = new SyntaxError("The first argument of the getAudioEffects-function must be a string or a string data type.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
			scriptInfo.getSyntaxErrors().add(syntaxError);
			return false;
		}

		if (!(arguments.get(1) instanceof StringDataType)) {
			SyntaxError syntaxError = new SyntaxError("The second argument of the getAudioEffects-function must be a string or a string data type.", startIndex, pc.counter, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
			scriptInfo.getSyntaxErrors().add(syntaxError);
			return false;
		}

		// This method only ever sets the flag to true; failing checks return early without
		// changing it.
		validArguments = true;
		return validArguments;
	}

	public DataType<?> execute(ScriptInformation scriptInfo) {
		// The empty string is the result whenever the script is not executing, the arguments are
		// invalid, the id is not managed, or the object is not an audio effect chain.
		StringDataType retVal = new StringDataType("");

		if (!scriptInfo.isExecuting() || !validArguments) {
			return retVal;
		}

		// Get audio chain id
		StringDataType argVal0 = (StringDataType) arguments.get(0);
		String audioChainId = argVal0.getValue();

		// Get separator
		StringDataType argVal1 = (StringDataType) arguments.get(1);
		String separator = argVal1.getValue();

		DataObject dataObject;
		try {

			// Find the audio effect chain
			if (DataController.isDataObjectManaged(audioChainId)) {
				dataObject = DataController.getDataObject(audioChainId);

				// 22 is the data type id of an audio effect chain
				if (dataObject.getDataTypeId() == Repository.DATA_TYPE_ID_AUDIO_EFFECT_CHAIN) {

					// The cast relies on the data type check above: chain objects are assumed to
					// carry an AudioEffectChainSnapshot.
					AudioEffectChainSnapshot audioEffectChain = (AudioEffectChainSnapshot) dataObject.getSnapshotData();

					StringBuffer value = new StringBuffer("");
					List<DataObject> listOfAudioEffects = audioEffectChain.getAudioEffects();
					for (int i = 0; i < listOfAudioEffects.size(); i++) {
						DataObject audioEffect = listOfAudioEffects.get(i);
						String audioEffectName = audioEffect.getDataValue(Repository.AUDIO_EFFECT_NAME);
						// The separator follows every name, including the last: names A and B with
						// ";" give "A;B;", and an empty chain gives "".
						value.append(audioEffectName + separator);
					}

					retVal.setValue(value.toString());
				}
			}

		} catch (Exception e) {
			// An exception is recorded using the inherited beginIndex and endIndex, not the start
			// offset from process. setValue is only reached after the loop, so the returned value
			// is still "".
			SyntaxError syntaxError = new SyntaxError("The arguments for the getAudioEffects-function is wrong: " + e.getMessage(), beginIndex, endIndex, SyntaxError.ERROR_TYPE_SYNTAX_ERROR);
			scriptInfo.getSyntaxErrors().add(syntaxError);
		}

		return retVal;
	}

}
