package com.telvatec.agents.rest_client;

import com.telvatec.common.StreamID;
import com.telvatec.common.payload.TemplateEngineConfig;
import com.telvatec.common.protobuf.Iotapi;
import com.telvatec.common.serialization.Version;

import java.util.HashMap;
import java.util.Map;

/**
 * An agent configuration represents a set of parameters
 * to be used in communicating with a REST API server.
 * This object is used to construct a REST API communication channel.
 */
@SuppressWarnings("WeakerAccess")
public final class Configuration {

	/** We force timeout values to be >= timeoutFloorSecs.  Set to 0 to allow 0 second timeouts. */
	private static final int timeoutFloorSecs = 1;
	
	/**
	 * The version is read once, when each instance is created.
	 */
	private final Double version = Version.getVersion();

	private final StreamID stream;
	private final String agentName;
	private final Integer updateRateMS; // milliseconds between update attempts

    // buffer and chunk
	private final Integer
	    bufferSize,
	    chunkSize
    ;

	// HTTP request parameters
    private final Integer timeoutSecs;
    private final String verb;
    private final MediaType mediaType;
    private final String url;
    private final String userName, password;
    private final Map<String, String> headers;
    private final TemplateEngineConfig templateEngineConfig;

    // Channel setpoints
    private final boolean wideFormat ;

    /**
     * Builder for {@link Configuration} instances.
     */
    public static class Builder {
        
        /** @see Configuration#Configuration(Builder) */
        public Builder() {
			// A default engine and payload needs to be set
			String defaultPayload = "timestamp |TIME|\n"
								+ "|values| name=values;itemName=id;itemValue=v;itemQuality=q;itemUnixTimeStamp=t";
								
            // This default template is kept unless templateEngineConfig is called.
            templateEngineConfig = new TemplateEngineConfig( Iotapi.TemplateEngine.DEFAULT_ENGINE, defaultPayload  );
            // Wide format is off unless wideFormat is called.
            wideFormat = false;
        }

        /**
         * Sets stream ID.
         * @param stream identifying channel to link to server
         * @return this
         */
		public Builder stream( StreamID stream )
		{
			this.stream = stream;
			return this;
		}
		 
        /**
         * Sets agent name.
         * @param name to associate with agent
         * @return this
         */
        public Builder agentName( String name )
        {
        	agentName = name;
			return this;
		}
        
        /**
         * Sets time between updates.
         * @param updateRateMS in milliseconds
         * @return this
         */
        public Builder updateRateMS( Integer updateRateMS )
        {
        	this.updateRateMS = updateRateMS;
			return this;
		}

        /**
         * Sets buffer size.
         * @param bufferSize
         * @return this
         */
        public Builder bufferSize( Integer bufferSize ) {
            this.bufferSize = bufferSize;            
            return this;
        }

        public Builder chunkSize( Integer chunkSize ) {
            this.chunkSize = chunkSize;
            return this;
        }

        /**
         * Sets timeoutSecs.
         * @param timeoutSecs for each attempted connection
         * @return this
         */
        public Builder timeoutSecs( Integer timeoutSecs ) {
            // Values below the floor are raised to it, so 0 or -5 becomes 1. The argument must not
            // be null, because the comparison unboxes it.
            this.timeoutSecs = (timeoutSecs < timeoutFloorSecs ? timeoutFloorSecs : timeoutSecs);
            return this;
        }

        public Builder verb( String verb ) {
            this.verb = verb;
            return this;
        }

        public Builder mediaType( MediaType mediaType ) {
            this.mediaType = mediaType;
            return this;
        }

        /**
         * Sets server url.
         * @param url of server
         * @return this
         */
        public Builder url( String url ) {
            this.url = url;
            return this;
        }

        /**
         * user name for HTTP basic auth.
         * @param userName for HTTP basic auth
         * @return this
         */
        public Builder userName( String userName ) {
            this.userName = userName;
            return this;
        }

        /**
         * user passwd for HTTP basic auth.
         * @param password for HTTP basic auth
         * @return this
         */
        public Builder password( String password ) {
            this.password = password;
            return this;
        }

        /**
         * Sets HTTP headers.
         * @param headers for agent to use
         * @return this
         */
        public Builder headers( Map<String, String> headers ) {
            // The map is stored as given here. build takes its own copy.
            this.headers = headers;
            return this;
        }

        public Builder templateEngineConfig( Iotapi.TemplateEngine engineType, String template ) {
            this.templateEngineConfig = new TemplateEngineConfig( engineType, template );
            return this;
        }

        /**
         * Specifies whether or not an agent has configured wide format data.
         */
		public Builder wideFormat( boolean wideFormat ) {
			this.wideFormat = wideFormat;
			return this;
		}
		
        /**
         * Creates a new {@link Configuration Configuration} instance.
         * 
         * @return Updated client configuration instance
         */
        public Configuration build() {
            // Any setter that was not called leaves its default from the fields below.
            return new Configuration(this);
        }

        private StreamID stream = new StreamID(2L);
        private String agentName = "";
        /**
         * 5*60*1000 = 300000 ms, which is five minutes between updates.
         */
        private Integer updateRateMS = 5*60*1000;
        private Integer bufferSize = 10000;
        private Integer chunkSize = 1_000;
        /**
         * The timeout starts at the floor and the setter clamps to it, so every built
         * configuration has at least timeoutFloorSecs.
         */
        private Integer timeoutSecs = timeoutFloorSecs;
        /**
         * The verb is kept as free text. Any string is accepted here, and getVerb maps it later.
         */
        private String verb = "post";        
        private MediaType mediaType = MediaType.APPLICATION_JSON;
        private String url = "http://localhost:8080/test";
        private String userName = "";
        private String password = "";
        private Map<String, String> headers = new HashMap<String, String>();
        private TemplateEngineConfig templateEngineConfig;
        private boolean wideFormat;
    }
    
    /**
     * Create a new configuration instance.  Devs should use the {@link Builder class} to build and initialize a {@link Configuration instance}.
     * @param builder instance to use when creating configuration
     * @see Builder
     */
    private Configuration( Builder builder ) {
        stream = builder.stream ;
        agentName = builder.agentName;
		updateRateMS = builder.updateRateMS;
		bufferSize = builder.bufferSize;
		chunkSize = builder.chunkSize;
		timeoutSecs = builder.timeoutSecs;
        verb = builder.verb;
        mediaType = builder.mediaType;
        url = builder.url;
        userName = builder.userName;
        password = builder.password;
        wideFormat = builder.wideFormat;
        templateEngineConfig = builder.templateEngineConfig;

        // This copy keeps later changes to the builder's or caller's map out of this
        // configuration.
        headers = new HashMap<String, String>(builder.headers);
    }
    
    /**
     * Constructs a new {@link Builder} instance.
     * @return {@link Builder} instance for constructing a new configuration object
     */
    static Builder newBuilder() { return new Builder(); }
    
    /**
     * Create an exact copy of an existing {@link Configuration} instance.
     * @return new {@link Configuration} instance that has an exact replica of the provided instance.
     */
    public static Configuration newInstance( Configuration c )
    {
        // The copy goes through the builder, so the timeout is clamped again with no effect, since
        // it is already at or above the floor. The template config is rebuilt rather than shared.
        return Configuration.newBuilder()
        		.stream( c.stream )
        		.agentName( c.agentName )
        		.updateRateMS( c.updateRateMS )
        		.bufferSize(c.bufferSize)
        		.chunkSize( c.chunkSize )
        		.timeoutSecs(c.timeoutSecs)
        		.verb(c.verb)
        		.mediaType(c.mediaType)
        		.url(c.url)
        		.userName(c.userName)
        		.password(c.password)
        		.headers( new HashMap<String,String>(c.getHeaders()))
        		.templateEngineConfig( c.templateEngineConfig.getEngineType(), c.templateEngineConfig.getTemplate() )
        		.wideFormat( c.wideFormat )
        		.build();
    }
    
    /* realized configuration parameters -------------------------- */

    /**
     * This enumeration lists the REST API verbs we accept.
     */
    public enum Verb { PUT, POST };
    
    /**
     * Possible media types to be used in client - server communication.
     */
    public enum MediaType {
        APPLICATION_JSON,
        APPLICATION_XHTML,
        APPLICATION_XML,
        TEXT_PLAIN,
        TEXT_HTML
    };
    
    /**
     * Converts a string (often from configuration) to a {@link Verb Verb}.
     * @param verb to convert to a {@link Verb Verb}
     * @return {@link Verb Verb} representing the provided string
     */
    public static Verb verbFromString( String verb ) {
        // The match ignores case. Anything other than "put", for example "get" or "Post", gives
        // POST. verb must not be null.
        if ( verb.compareToIgnoreCase("PUT") == 0 ) 
            return Verb.PUT;
        
        return Verb.POST;
    }

    /* assorted accessors ----------------------------------------- */
    
    public StreamID getStream() { return this.stream ; }
    public String getAgentName() { return this.agentName; }
    public Integer getUpdateRateMS() { return this.updateRateMS; }
    public Integer getBufferSize() { return this.bufferSize; }
    public Integer getChunkSize() { return this.chunkSize; }
    public Integer getTimeoutSecs() { return this.timeoutSecs; }
    /**
     * The stored string is converted on every call, so an unknown verb reads as POST.
     */
    public Verb getVerb() { return Configuration.verbFromString(verb); }
    public MediaType getMediaType() { return this.mediaType; }
    public String getUrl() { return this.url; }
    public String getUserName() { return this.userName; }
    public String getPassword() { return this.password; }
    /**
     * This returns a copy, so changing it leaves the configuration unchanged.
     */
    public Map<String, String> getHeaders() { return new HashMap<String, String>(headers); }
    public TemplateEngineConfig getTemplateEngineConfig() { return templateEngineConfig; }
    public boolean getWideFormat() { return wideFormat; } 
}
