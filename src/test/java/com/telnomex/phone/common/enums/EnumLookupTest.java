/*
 * Pins down how the enum lookups treat unknown input, and that the privacy mask is held per
 * thread.
 */
package com.telnomex.phone.common.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.telnomex.phone.common.core.PrivacyContext;

import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

class EnumLookupTest {

    @Test
    void lookupsFindKnownValuesAndFallBackForUnknown() {
        assertEquals("ParamError", EJsonErrors.getTypeName(2));
        // An unknown number gives the name "undefined" rather than null.
        assertEquals("undefined", EJsonErrors.getTypeName(99));
        assertEquals(ENodeType.EXTRACT_TASK, ENodeType.fromValue(7));
        // fromValue returns null for an unknown number or null. fromCode matches case-sensitively,
        // so "ExtractTask" fails.
        assertNull(ENodeType.fromValue(99));
        assertNull(ENodeType.fromValue(null));
        assertEquals(ENodeType.EXTRACT_TASK, ENodeType.fromCode("extractTask"));
        assertNull(ENodeType.fromCode("ExtractTask"));
        assertEquals(EControlNetType.not_enable, EControlNetType.fromValue(-1));
        assertEquals(EControlNetType.SCRIBBLE, EControlNetType.getControlNetType(5));
        // getControlNetType falls back to Canny for 99, while fromValue returns null for null.
        assertEquals(EControlNetType.Canny, EControlNetType.getControlNetType(99));
        assertNull(EControlNetType.fromValue(null));
    }

    @Test
    void privacyMaskIsPerThread() throws Exception {
        PrivacyContext.setMask(true);
        assertEquals(true, PrivacyContext.isMask());
        // A pool thread sees null, so the value set here stays on this thread.
        assertNull(CompletableFuture.supplyAsync(PrivacyContext::isMask).get());
        // Setting null clears the mask for this thread.
        PrivacyContext.setMask(null);
        assertNull(PrivacyContext.isMask());
    }
}
