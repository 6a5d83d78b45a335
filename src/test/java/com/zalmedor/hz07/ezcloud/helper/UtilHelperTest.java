/*
 * Checks that UtilHelper's encoding wraps text between fixed markers and decodes back to the same
 * text, and that decoding other text gives an error message.
 */
package com.zalmedor.hz07.ezcloud.helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilHelperTest {

    @Test
    public void encodeAndDecodeGiveBackTheTextAndRejectOtherText() {
        String json = "{\"email\":\"admin@example.com\",\"password\":\"secret\"}";
        String encoded = UtilHelper.encodeData(json);
        assertTrue(encoded.startsWith("FIN") && encoded.endsWith("SPOT"));
        assertEquals(json, UtilHelper.decodeData(encoded));
        // Text without the markers decodes to the fixed message "Data Not Valid" instead of
        // throwing.
        assertEquals("Data Not Valid", UtilHelper.decodeData("plain text"));
    }
}
