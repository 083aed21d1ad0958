package com.brilabex.common.exceptions;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DatabaseEntryNotFoundExceptionTest {

    @Test
    void carriesErrorCodeAndMessage() {
        ModelAccessException e = new DatabaseEntryNotFoundException(ErrorCode.ERROR_DATAACCESS_INVALID_KEY, "no row 7");
        assertEquals(ErrorCode.ERROR_DATAACCESS_INVALID_KEY, e.getErrorCode());
        assertEquals("no row 7", e.getMessage());
    }
}
