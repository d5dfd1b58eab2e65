/*
 * Declares the AudioEffectChain data object with three fields: the chain id is the key and must be
 * set, the name is required, and the effect relations are optional.
 */
package com.galdevia.server.common.dataObjectDeclarations;

import com.galdevia.server.common.Repository;

public class AudioEffectChainData extends DataObjectDeclaration {

    public AudioEffectChainData(){
        super("AudioEffectChain");
    }

    @Override
    protected void declareFields(){
        declareDataField(Repository.AUDIO_EFFECT_CHAIN_ID, true, true);
        declareDataField(Repository.AUDIO_EFFECT_CHAIN_NAME, false, true);
        declareDataField(Repository.AUDIO_EFFECT_RELATIONS, false, false);
    }
}
