/*
 * Checks that error codes round-trip through their numeric values and that their message formats
 * fill placeholders by position.
 */
package com.brilabex.common.exceptions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class ErrorCodeTest {

    @Test
    void codesAreUniqueAndFormatTheirOwnMessages() {
        for (ErrorCode code : ErrorCode.values()) {
            assertEquals(code, ErrorCode.fromErrorCode(code.errorCode()));
        }
        // A number with no assigned code looks up to null rather than throwing.
        assertNull(ErrorCode.fromErrorCode((short) 1016));
        assertEquals("[A] Data store syntax error: [B]",
                ErrorCode.ERROR_DATAACCESS_SYNTAX.messageFormat().format(new Object[] {"A", "B"}));
    }
}
