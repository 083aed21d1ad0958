package com.telvatec.agents.rest_client;

import com.telvatec.common.StreamID;
import com.telvatec.common.protobuf.IProtobufConfigDecoderFactory;
import com.telvatec.common.protobuf.Iotapi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is an implementation of the decoder interface class for configuration protobuf messages.
 * It creates, destroys and updates configuration objects for the subject agent.
 */
class ConfigDecoderFactory implements IProtobufConfigDecoderFactory {

	/**
	 * Constructor
	 * @param target is the parent RestClientAgent to build configurations for.
	 */
    ConfigDecoderFactory( RestClientAgent target ) {
    	this.target = target;
    	cache = new HashMap<StreamID,Configuration>();
    }

    /**
     * Each new call to configure should clear all old configurations.
     */
	@Override
	public void reinitialize() {
		// we're about to get new configs
		for (Map.Entry<StreamID,Configuration> entry : cache.entrySet() ) {
			// Every cached config is withdrawn from the agent before the cache is emptied, so the
			// next round of messages starts from nothing.
			target.remove( entry.getValue() );
		}
		
		cache.clear();
	}

	/**
	 * This decodes a single configuration message and does the following:
	 * 1 - Parses the protobuf configuration structure
	 * 2 - Creates, deletes, or updates a Configuration
	 * 3 - Calls parent agent method to add, remove, or update a Configuration
	 */
	@Override
	public boolean dispatch(StreamID streamId, Iotapi.Configuration protobuf) {
		// Returning false tells the caller that this message is not for the REST client agent.
		if (protobuf.getAgentType() != Iotapi.Configuration.AgentType.RESTCLIENT)
			return false;

        // This is the specific config internal structure
        Iotapi.RestClientConfig in = protobuf.getRestClientConfig();

        // Repack headers from protobuf to Map
        Map<String, String> outHeaders = new HashMap<String, String>();
        List<Iotapi.RestClientConfig.Header> inHeaders =
            in.getHeadersList();
        // When header keys are duplicated, the last value wins.
        for (Iotapi.RestClientConfig.Header h : inHeaders) {
            outHeaders.put(h.getKey(), h.getValue());
        }

        // This is the rest client agent config structure
        Configuration configuration =
            Configuration.newBuilder().stream( streamId )
            .agentName( protobuf.getAgentName() )
            .updateRateMS( in.getUpdateRateMs() )
            .bufferSize( in.getBufferSize() )
            .chunkSize( in.getChunkSize() )
            .timeoutSecs( in.getTimeoutSecs() )
            .verb( in.getVerb() )
            .mediaType( mediaTypeFromProtobuf(in.getMediaType()) )
            .url( in.getUrl() )
            .userName( in.getUsername() )
            .password( in.getPassword() )
            .headers( outHeaders )
            .templateEngineConfig( in.getTemplateEngine(), in.getPayload() )
            .wideFormat( in.getWideFormat() )
            .build();

        // ADD replaces any cached config for the stream without removing the earlier one from the
        // agent.
        if (protobuf.getAction() == Iotapi.Configuration.Action.ADD) {
            cache.put(streamId, configuration);
            target.add( configuration );
        }
        else if (protobuf.getAction() == Iotapi.Configuration.Action.EDIT)
        {
            // oldCfg is null when the stream was never added.
            Configuration oldCfg = cache.get(streamId);
            cache.put(streamId, configuration);
            target.update( oldCfg, configuration );
        }
        else if (protobuf.getAction() == Iotapi.Configuration.Action.REMOVE)
        {
            Configuration oldCfg = cache.get(streamId);
            // The key stays in the cache with a null value rather than being deleted.
            cache.put(streamId, null);
            target.remove( oldCfg );
        }

		// Any other action changes nothing but still counts as handled.
		return true;
	}

    /**
     * Translate ProtoBuf Media Types to local Media Types
     */
    private Configuration.MediaType mediaTypeFromProtobuf(Iotapi.MediaType mediaType) {
        switch(mediaType){
            case APPLICATION_JSON:  return Configuration.MediaType.APPLICATION_JSON;
            case APPLICATION_XHTML: return Configuration.MediaType.APPLICATION_XHTML;
            case APPLICATION_XML:   return Configuration.MediaType.APPLICATION_XML;
            case TEXT_PLAIN:        return Configuration.MediaType.TEXT_PLAIN;
            case TEXT_HTML:         // fallthrough
            // Unrecognised values map to TEXT_HTML, not to the builder default APPLICATION_JSON.
            default:                return Configuration.MediaType.TEXT_HTML;
        }
    }

    Map<StreamID,Configuration> cache;
    RestClientAgent target;
}
