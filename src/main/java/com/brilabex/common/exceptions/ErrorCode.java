/*
 * Maps each error condition to a short numeric code and a MessageFormat template for its message
 * text. Each constant passes its code to the constructor and overrides the abstract
 * messageFormat() to return one of the private static templates declared below the constants.
 * Every template puts argument {0} in brackets at the start, and many also take a detail as {1}.
 * fromErrorCode turns a number back into its constant by scanning every value, and returns null
 * when no constant carries that number.
 */
package com.brilabex.common.exceptions;

import java.text.MessageFormat;

public enum ErrorCode {
	
    /**
     * Every constant follows this pattern: a short code cast from an int literal, plus a body
     * returning a shared template. The templates are static fields declared after the constants.
     * That order is allowed because the body reads the field only when called, which is after
     * class initialization has set it.
     */
    ERROR_DATAACCESS_SYNTAX((short) 1001) {
        public MessageFormat messageFormat() {
            return DATAACCESS_SYNTAX_ERROR_MF;
        }
    },
    
    ERROR_DATAACCESS_INTEGRITY_VIOLATION((short) 1002) {
        public MessageFormat messageFormat() {
            return DATAACCESS_INTEGRITY_VIOLATION_ERROR_MF;
        }
    },
    
    ERROR_DATAACCESS_TRANSACTION((short) 1003) {
        public MessageFormat messageFormat() {
            return DATAACCESS_TRANSACTION_ERROR_MF;
        }
    },
    
    ERROR_DATAACCESS_INVALID_KEY((short) 1004) {
        public MessageFormat messageFormat() {
            return DATAACCESS_INVALID_KEY_ERROR_MF;
        }
    },
    
    ERROR_DATAACCESS_INVALID_RESULTSET((short) 1005) {
        public MessageFormat messageFormat() {
            return DATAACCESS_INVALID_RESULTSET_ERROR_MF;
        }
    },
    
    ERROR_DATAACCESS_PERMISSION_DENIED((short) 1006) {
        public MessageFormat messageFormat() {
            return DATAACCESS_PERMISSION_DENIED_ERROR_MF;
        }
    },
    
    ERROR_DATAACCESS_RESOURCE_FAILURE((short) 1007) {
        public MessageFormat messageFormat() {
            return DATAACCESS_RESOURCE_FAILURE_ERRROR_MF;
        }
    },
    
    ERROR_DATAACCESS_LOCK_ACQUIRE((short) 1008) {
        public MessageFormat messageFormat() {
            return DATAACCESS_LOCK_ACQUIRE_ERROR_MF;
        }
    },
    
    ERROR_DATAACCESS_SERVER_FAILURE((short) 1009) {
        public MessageFormat messageFormat() {
            return DATAACCESS_SERVER_ERROR_MF;
        }
    },
    
    ERROR_DATAACCESS_NOT_IMPLEMENTED((short) 1010) {
        public MessageFormat messageFormat() {
            return DATAACCESS_NOT_IMPLEMENTED_ERROR_MF;
        }
    },
    
    ERROR_DATAACCESS_COMMUNICATION((short) 1011) {
        public MessageFormat messageFormat() {
            return DATAACCESS_COMM_ERROR_MF;
        }
    },
    
    ERROR_DATAACCESS_TIMEOUT((short) 1012) {
        public MessageFormat messageFormat() {
            return DATAACCESS_TIMEOUT_ERROR_MF;
        }
    },
    
    ERROR_DATAACCESS_INVALID_SESSION((short) 1013) {
        public MessageFormat messageFormat() {
            return DATAACCESS_INVALID_SESSION_ERROR_MF;
        }
    },
    
    ERROR_DATAACCESS_REMOTE_SOLR_SERVER((short) 1014) {
        public MessageFormat messageFormat() {
            return DATAACCESS_SEARCH_ERROR_MF;
        }
    },
    
    ERROR_DATAACCESS_SOLR_SERVER_CONFIG((short) 1015) {
        public MessageFormat messageFormat() {
            return DATAACCESS_SEARCH_CONFIG_ERROR_MF;
        }
    },

    /**
     * The codes jump from 1015 to 1018, so fromErrorCode(1016) and fromErrorCode(1017) both return
     * null.
     */
    ERROR_DATAACCESS_UNKOWN((short) 1018) {
        public MessageFormat messageFormat() {
            return DATAACCESS_UNKNOWN_ERROR_MF;
        }
    },

// ModelAccess error mappings
    ERROR_ACCESS_SYNTAX((short) 2000) {
        // This template is only "[{0}] {1}", so the second argument becomes the whole message with
        // no fixed wording added around it.
        public MessageFormat messageFormat() {
            return ACCESS_SYNTAX_ERROR_MF;
        }
    },

    /**
     * Only {0} is filled here. format(new Object[]{a, b}) ignores b, and the resulting text ends
     * with " - ".
     */
    ERROR_MODELACCESS_VOCABULARY_NOT_FOUND((short) 2001) {
        public MessageFormat messageFormat() {
            return MODELACCESS_VOCABULARY_NOT_FOUND;
        }
    },

    ERROR_ACCESS_NO_CONNECTION((short) 2002) {
        public MessageFormat messageFormat() {
            return ACCESS_NO_CONNECTION;
        }
    },

    ERROR_ACCESS_TRANSACTION_FAILED((short) 2003) {
        public MessageFormat messageFormat() {
            return ACCESS_TRANSACTION_FAILED;
        }
    },

    ERROR_ACCESS_UNRECOVERABLE((short) 2004) {
        public MessageFormat messageFormat() {
            return ACCESS_UNRECOVERABLE;
        }
    },

    ERROR_ACCESS_INVALID_AUTHORIZATION((short) 2005) {
        public MessageFormat messageFormat() {
            return ACCESS_INVALID_AUTHORIZATION;
        }
    },

    ERROR_ACCESS_UNKNOWN_ERROR((short) 2006) {
        public MessageFormat messageFormat() {
            return ACCESS_UNKNOWN_ERROR;
        }
    },

    ERROR_MODELACCESS_TERM_NOT_FOUND((short) 2007) {
        public MessageFormat messageFormat() {
            return MODELACCESS_TERM_NOT_FOUND;
        }
    },

    ERROR_MODELACCESS_INTEGRITY_VIOLATION((short) 2008) {
        public MessageFormat messageFormat() {
            return MODELACCESS_INTEGRITY_VIOLATION_ERROR;
        }
    },
    
    ERROR_MODELACCESS_EXTENSION_NOT_FOUND((short) 2009) {
        public MessageFormat messageFormat() {
            return MODELACCESS_EXTENSION_NOT_FOUND;
        }
    },
    
    ERROR_ACCESS_INVALID_CONFIGURATION((short) 2010) {
        public MessageFormat messageFormat() {
            return ACCESS_INVALID_CONFIGURATION;
        }
    },
    
    /**
     * 22001 lies outside the 1000 and 2000 bands but still fits in a short, whose maximum is
     * 32767. A literal above that would wrap under the cast; for example (short) 40000 becomes
     * -25536.
     */
    ERROR_STRINGDATA_RIGHT_TRUNCATED ((short) 22001) {
        public MessageFormat messageFormat(){
            return STRINGDATA_RIGHT_TRUNCATED;
        }
    };

    // All data access error message mappings
    private static final MessageFormat DATAACCESS_SYNTAX_ERROR_MF = 
        new MessageFormat("[{0}] Data store syntax error: [{1}]");
    
    /**
     * With the arguments {"1002", "duplicate key"} this yields "[1002] Data store integrity
     * violation error: [duplicate key]". If only one argument is passed, MessageFormat leaves the
     * literal text {1} in the output.
     */
    private static final MessageFormat DATAACCESS_INTEGRITY_VIOLATION_ERROR_MF = 
        new MessageFormat("[{0}] Data store integrity violation error: [{1}]");
    
    private static final MessageFormat DATAACCESS_TRANSACTION_ERROR_MF = 
        new MessageFormat("[{0}] Data store transaction error: [{1}]");
    
    private static final MessageFormat DATAACCESS_INVALID_KEY_ERROR_MF = 
        new MessageFormat("[{0}] Data store invalid key error: [{1}]");
    
    private static final MessageFormat DATAACCESS_INVALID_RESULTSET_ERROR_MF = 
        new MessageFormat("[{0}] Data store invalid resultset error: [{1}]");
    
    private static final MessageFormat DATAACCESS_PERMISSION_DENIED_ERROR_MF = 
        new MessageFormat("[{0}] Data store permission denied error: [{1}]");
    
    private static final MessageFormat DATAACCESS_RESOURCE_FAILURE_ERRROR_MF = 
        new MessageFormat("[{0}] Data store resource failure error: [{1}]");
    
    private static final MessageFormat DATAACCESS_LOCK_ACQUIRE_ERROR_MF = 
        new MessageFormat("[{0}] Data store lock aquire error: [{1}]");
    
    private static final MessageFormat DATAACCESS_SERVER_ERROR_MF = 
        new MessageFormat("[{0}] Data store server error: [{1}]");
    
    private static final MessageFormat DATAACCESS_NOT_IMPLEMENTED_ERROR_MF = 
        new MessageFormat("[{0}] Data store feature not implemented error: [{1}]");
    
    private static final MessageFormat DATAACCESS_COMM_ERROR_MF = 
        new MessageFormat("[{0}] Data store communication error: [{1}]");
    
    private static final MessageFormat DATAACCESS_TIMEOUT_ERROR_MF = 
        new MessageFormat("[{0}] Data store timeout error: [{1}]");
    
    private static final MessageFormat DATAACCESS_INVALID_SESSION_ERROR_MF = 
        new MessageFormat("[{0}] Data store invalid session error: [{1}]");
    
    private static final MessageFormat DATAACCESS_SEARCH_ERROR_MF = 
        new MessageFormat("[{0}] Data store search server error: [{1}]");
    
    private static final MessageFormat DATAACCESS_SEARCH_CONFIG_ERROR_MF = 
        new MessageFormat("[{0}] Data store search configuration error: [{1}]");
    
    private static final MessageFormat DATAACCESS_UNKNOWN_ERROR_MF = 
        new MessageFormat("[{0}] Data store unknown error: [{1}]");
 
    
    // All model access error message mappings
    private static final MessageFormat ACCESS_SYNTAX_ERROR_MF = 
        new MessageFormat("[{0}] {1}");
    
    private static final MessageFormat MODELACCESS_VOCABULARY_NOT_FOUND = 
        new MessageFormat("[{0}] Vocabulary not found - ");
    
    private static final MessageFormat MODELACCESS_TERM_NOT_FOUND = 
        new MessageFormat("[{0}] Term not found - ");

    private static final MessageFormat MODELACCESS_INTEGRITY_VIOLATION_ERROR = 
        new MessageFormat("[{0}] Model store integrity violation error: [{1}]");
    
    private static final MessageFormat MODELACCESS_EXTENSION_NOT_FOUND = 
        new MessageFormat("[{0}] Extension not found - ");
    
    /**
     * These templates are fixed sentences with only {0}. Any apostrophe added to such text must be
     * written twice, because MessageFormat treats a single one as the start of quoted text.
     */
    private static final MessageFormat ACCESS_NO_CONNECTION = 
        new MessageFormat("[{0}] No connection. Contact the administrator.");
    
    private static final MessageFormat ACCESS_TRANSACTION_FAILED = 
        new MessageFormat("[{0}] Transaction failed.");
    
    private static final MessageFormat ACCESS_UNRECOVERABLE = 
        new MessageFormat("[{0}] Unrecoverable error occurred. Contact the administrator.");
    
    private static final MessageFormat ACCESS_INVALID_AUTHORIZATION = 
        new MessageFormat("[{0}] Invalid authorization. Contact the administrator.");
    
    private static final MessageFormat ACCESS_UNKNOWN_ERROR = 
        new MessageFormat("[{0}] Unknown error occurred. Contact the administrator if this re-occurs.");
    
    private static final MessageFormat ACCESS_INVALID_CONFIGURATION = 
        new MessageFormat("[{0}] Invalid configuration: [{1}]");

    private static final MessageFormat STRINGDATA_RIGHT_TRUNCATED = 
        new MessageFormat("[{0}] String or binary data would be truncated.");

    /**
     * Set once by the constructor from the literal in each constant's declaration. fromErrorCode
     * returns the first constant in declaration order whose value matches, so a duplicate number
     * would hide the later constant.
     */
    private short _errorCode;    
    private byte _binaryCode;
    
    /**
     * Declaring this abstract forces every constant to supply its own body; a new constant without
     * one does not compile.
     */
    public abstract MessageFormat messageFormat();
    
    private ErrorCode(short errorCode)
    {
        _errorCode = errorCode;
    }
    
    /**
     * Returns the number written in the constant's declaration; for example,
     * ERROR_DATAACCESS_TIMEOUT.errorCode() is 1012.
     */
    public short errorCode()
    {
        return _errorCode;
    }
    
    public byte binaryCode()
    {
        return _binaryCode;
    }

    /**
     * values() builds a fresh array on each call, and the loop compares every one of the 28
     * constants in declaration order until one matches. The lookup therefore costs a linear scan
     * each time, with no cached map.
     */
    public static ErrorCode fromErrorCode(short code)
    {
        for (ErrorCode type : ErrorCode.values())
        {
            if (type.errorCode() == code)
            {
                return type;
            }
        }
        
        // An unknown code such as 999 or 1016 gives null rather than an exception, so callers must
        // check the result before calling errorCode() or messageFormat() on it.
        return null;

    }

}
