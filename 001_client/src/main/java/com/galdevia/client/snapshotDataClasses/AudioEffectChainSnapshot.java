/*
 * Keeps, beside the base snapshot data, the list of audio effect data objects that a chain refers
 * to. Each time the snapshot is filled from a dataset, the relations field is read, split into ids
 * and resolved through DataController, so getAudioEffects reflects the latest populate call.
 */
package com.galdevia.client.snapshotDataClasses;

import com.galdevia.client.dataController.DataController;
import com.galdevia.client.dataController.DataObject;
import com.galdevia.client.dataController.SnapshotData;
import com.galdevia.server.common.Repository;
import com.galdevia.server.common.dataObjectDeclarations.AudioEffectChainData;
import com.galdevia.server.common.maple.MapleDataset;
import com.galdevia.server.common.utilities.StringUtility;

import java.util.ArrayList;
import java.util.List;

public class AudioEffectChainSnapshot extends SnapshotData{
	
	private List<DataObject> audioEffects = new ArrayList<DataObject>();
	
	
	public AudioEffectChainSnapshot(DataObject dataObject)
	{
		super(dataObject, new AudioEffectChainData());
	}
	
	@Override
	public void populateFromDataSet(MapleDataset dataset)
	{
		// The base class must run first so dataFields hold the new values before they are read.
		super.populateFromDataSet(dataset);
		fillListOfAudioEffects();
	}
	
	private void fillListOfAudioEffects()
	{
		String audioEffectRelations =  dataFields.getDataField(Repository.AUDIO_EFFECT_RELATIONS).getValue();
		// The relations value is split on the U+00A4 separator into data object ids.
		List<String> audioEffectIds = StringUtility.getSeparatedStringList(audioEffectRelations, '\u00a4');
		
		// Cleared first so repeated populates replace rather than append.
		audioEffects.clear();
		
		for (int i=0;i<audioEffectIds.size();i++)
		{
			// Ids not managed by DataController are skipped silently, so this list can be shorter
			// than the id list.
			if(DataController.isDataObjectManaged(audioEffectIds.get(i)))
			{
				audioEffects.add(DataController.getDataObject(audioEffectIds.get(i)));
			}
		}
	}
	
	public List<DataObject> getAudioEffects()
	{
		return audioEffects;
	}

}
