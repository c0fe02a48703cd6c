/*
 * Pins the fixed offsets at which Func cuts fields out of a 100-character hex status frame, both
 * when the frame is passed in and when it is stored first, and what frames of other lengths yield.
 * It also checks hex-to-byte conversion in both directions and the charge-time rule against its
 * configured constant.
 */
package com.privomex.app.utils;

import com.privomex.app.constant.CONF;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The status frame's fields as Func cuts them out, and the bytes a command becomes. */
@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest {
    // status 00, temps of modes 1..4, mode 03, times 77 4F 45, battery 0x5A, charging 01, end 0088
    static final String FRAME = "AA000000" + "BEBCB6" + "C8C6C0" + "D2D0CA" + "DCDAD4" + "03" + "774F45"
            + "000000000000000000" + "5A" + "00" + "01" + "00000000000000000000000000000000" + "0088";

    @Before
    public void setUp() {
        // The stored-frame reads go through Func's static context, so it is set before each test.
        Func.context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void fieldsOfAFrame() {
        // 100 hex characters are 50 bytes; a frame two characters longer or shorter yields nothing
        // below.
        assertEquals(100, FRAME.length());
        assertEquals("03", Func.getDeviceMode(FRAME));
        // Temperatures are addressed by mode 1 to 4 and position 1 to 3. Mode 1 spans chars 8 to
        // 13, so (1,1) is BE. Mode 2 is C8C6C0, so (2,3) is C0.
        assertEquals("BE", Func.getDeviceTemp(FRAME, 1, 1));
        assertEquals("C0", Func.getDeviceTemp(FRAME, 2, 3));
        assertEquals("D0", Func.getDeviceTemp(FRAME, 3, 2));
        assertEquals("D4", Func.getDeviceTemp(FRAME, 4, 3));
        assertEquals("5A", Func.getDeviceBatteryVolume(FRAME));
        assertEquals("01", Func.getDeviceChargingStatus(FRAME));
    }

    @Test
    public void storedFrameIsReadTheSameWayAndOtherLengthsGiveNothing() {
        Func.setStoredDeviceData(FRAME);
        // The working status is the frame's second byte, here 00.
        assertEquals("00", Func.getStoredDeviceWorkingStatus());
        assertEquals("03", Func.getStoredDeviceMode());
        assertEquals("DA", Func.getStoredDeviceTemp(4, 2));
        assertEquals("5A", Func.getStoredDeviceBatteryVolume());
        assertEquals("01", Func.getStoredDeviceChargingStatus());

        // At 102 or 98 characters, each getter returns an empty string.
        Func.setStoredDeviceData(FRAME + "00");
        assertEquals("", Func.getStoredDeviceMode());
        assertEquals("", Func.getDeviceMode(FRAME.substring(2)));
        assertEquals("", Func.getDeviceTemp(FRAME.substring(2), 1, 1));
    }

    @Test
    public void hexToBytesPadsAnOddLengthAndChargeTimeFollowsTheBattery() {
        // An odd-length string is padded with a leading zero: abc becomes 0abc, which gives the
        // bytes 0x0a and 0xbc.
        assertArrayEquals(new byte[]{0x0a, (byte) 0xbc}, Func.str2Byte("abc"));
        assertArrayEquals(new byte[]{(byte) 0xBB, 0x03, 0x01}, Func.str2Byte("BB0301"));
        assertEquals("BB0301", Utils.bytesToHex(new byte[]{(byte) 0xBB, 0x03, 0x01}));
        // The expected times fit (100 − level) × 0.2: a battery at 40 gives 60 × 0.2 = 12, and a
        // full 100 gives 0.
        assertEquals(12, Func.getChargeTime(40));
        assertEquals(0, Func.getChargeTime(100));
        assertEquals(0.2, CONF.CONFIG_TIME_PER_BATTERY_VOLUME, 0);
    }
}
