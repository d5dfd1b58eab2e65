/*
 * Declares the AudioEffect data object with three fields: the effect id is the key and must be
 * set, the name is required, and the effect data is optional.
 */
package com.galdevia.server.common.dataObjectDeclarations;

import com.galdevia.server.common.Repository;

public class AudioEffectData extends DataObjectDeclaration {

    public AudioEffectData(){
        super("AudioEffect");
    }

    @Override
    protected void declareFields(){
        declareDataField(Repository.AUDIO_EFFECT_ID, true, true);
        declareDataField(Repository.AUDIO_EFFECT_NAME, false, true);
        declareDataField(Repository.AUDIO_EFFECT_DATA, false, false);
    }
}
