package com.brilabex.common.exceptions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class ErrorCodeTest {

    @Test
    void codesAreFoundAndFormatTheirOwnMessages() {
        assertEquals(ErrorCode.ERROR_DATAACCESS_TIMEOUT, ErrorCode.fromErrorCode((short) 1012));
        assertEquals(ErrorCode.ERROR_STRINGDATA_RIGHT_TRUNCATED, ErrorCode.fromErrorCode((short) 22001));
        assertNull(ErrorCode.fromErrorCode((short) 1016));
        assertEquals("[A] Data store timeout error: [B]",
                ErrorCode.ERROR_DATAACCESS_TIMEOUT.messageFormat().format(new Object[] {"A", "B"}));
        assertEquals("[A] Data store syntax error: [B]",
                ErrorCode.ERROR_DATAACCESS_SYNTAX.messageFormat().format(new Object[] {"A", "B"}));
        assertEquals("[A] Vocabulary not found - ",
                ErrorCode.fromErrorCode((short) 2001).messageFormat().format(new Object[] {"A", "B"}));
    }

    @Test
    void codesAreUnique() {
        for (ErrorCode code : ErrorCode.values()) {
            assertEquals(code, ErrorCode.fromErrorCode(code.errorCode()));
        }
    }
}
