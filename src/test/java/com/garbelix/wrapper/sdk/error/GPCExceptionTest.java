/*
 * Checks GPCException codes and situations: the none exception against one that occurred, how
 * createException maps a lower code through a code table to a final code and situation, and how
 * GPCWrapperException keeps only one level of a cause chain.
 */
package com.garbelix.wrapper.sdk.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garbelix.wrapper.sdk.error.utils.GPCExceptionUtils;

import org.junit.Test;

import java.util.Collections;
import java.util.Map;

public class GPCExceptionTest {

    @Test
    public void codesAndSituationsOfOccurredAndNoneExceptions() {
        // The none exception is neither occurred nor coded: its integer code is 0.
        GPCException none = GPCException.noneException();
        assertTrue(none.isNone());
        assertFalse(none.isOccurred());
        assertEquals(0, none.getCodeInteger());

        // Built from code 211202, situation ACCIDENT and base code 301, it reports the situation
        // as the string 20 and the base code as text. When the base code is left out,
        // getBaseErrorCode gives -1.
        GPCException e = GPCExceptionUtils.instantiatedGPCException("211202", GPCSituationCodes.ACCIDENT, 301);
        assertTrue(e.isOccurred());
        assertEquals(211202, e.getCodeInteger());
        assertEquals("20", e.getSituation());
        assertEquals("301", e.getBaseErrorCode());
        assertEquals("211202", e.printReadableUniqueCode());
        assertEquals("-1", GPCExceptionUtils.instantiatedGPCException("1", "10").getBaseErrorCode());
    }

    @Test
    public void createExceptionPicksTheSituationFromTheLowerCode() {
        Map<String, String> codes = Collections.singletonMap("4000", "120401");
        // Lower code 4000 is in the table, so its mapped code 120401 is used with a
        // network-failure situation. Code 6000 is absent, so it falls back to 120499 with
        // ACCIDENT. Code 5001 gets SHOULD_INSPECT and keeps 5001 as its base code.
        GPCException network = GPCException.createException(GPCException.exception("4000"), codes, "120499");
        assertEquals("120401", network.getCode());
        assertEquals(GPCSituationCodes.NETWORK_FAILURE, network.getSituation());

        GPCException remote = GPCException.createException(GPCException.exception("6000"), codes, "120499");
        assertEquals("120499", remote.getCode());
        assertEquals(GPCSituationCodes.ACCIDENT, remote.getSituation());

        GPCException other = GPCException.createException(GPCException.exception("5001"), codes, "120499");
        assertEquals(GPCSituationCodes.SHOULD_INSPECT, other.getSituation());
        assertEquals("5001", other.getBaseErrorCode());
    }

    @Test
    public void wrapperExceptionKeepsOneLevelOfCause() {
        // Cause chain 7 to 8 to 9. The wrapper keeps code 7, takes 8 as its base error code and
        // drops everything below 8, so the underlying exception's own underlying is null. Wrapping
        // an exception that has no cause yields no underlying exception.
        GPCException cause = GPCException.exception("7", "10")
                .underlyingException(GPCException.exception("8").underlyingException(GPCException.exception("9")));
        GPCWrapperException wrapped = GPCWrapperException.exception(cause);
        assertEquals("7", wrapped.getCode());
        assertEquals("8", wrapped.getBaseErrorCode());
        assertNull(wrapped.getUnderlyingException().getUnderlyingException());
        assertNull(GPCWrapperException.exception(GPCException.exception("7")).getUnderlyingException());
    }
}
