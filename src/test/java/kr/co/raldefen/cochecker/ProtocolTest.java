/*
 * Feeds Protocol hand-built code sequences and DataProvider square waves, then checks the decoded
 * value, the zero offset, parity, separator lengths and the periods at which frequency detection
 * switches codes. frame() builds the codes, and MeasureTest also sends one of them into the app's
 * own protocol to drop the link.
 */
package kr.co.raldefen.cochecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    private static void run(List<Short> codes, int code, int count) {
        for (int i = 0; i < count; i++) codes.add((short) code);
    }

    /** The codes of one frame with a closing separator, with the right parity or a wrong one. */
    static short[] frame(int value, boolean rightParity, int separator) {
        List<Short> codes = new ArrayList<>();
        // The frame starts with eight 170s. Each bit follows, least significant first, as three
        // 500s for a one or three 250s for a zero, then the separator's 170s. The parity symbol,
        // eight 170s and a single 250 close it.
        run(codes, 170, 8);
        int ones = 0;
        for (int bit = 0; bit < 12; bit++) {
            boolean one = (value >> bit & 1) == 1;
            if (one) ones++;
            run(codes, one ? 500 : 250, 3);
            run(codes, 170, separator);
        }
        // Right parity sends 500 when the count of ones is odd. For 12 (0b1100, two ones) a wrong
        // parity therefore sends 500 instead of 250.
        run(codes, (ones % 2 == 1) == rightParity ? 500 : 250, 3);
        run(codes, 170, 8);
        run(codes, 250, 1);
        short[] array = new short[codes.size()];
        for (int i = 0; i < array.length; i++) array[i] = codes.get(i);
        return array;
    }

    static short[] frame(int value, boolean rightParity) {
        return frame(value, rightParity, 4);
    }

    private static Protocol parse(short[] codes) {
        Protocol protocol = new Protocol();
        protocol.parseData(codes, codes.length);
        return protocol;
    }

    @Test
    public void frameWithRightParityGivesTheValueLessTheZeroOffset() {
        Protocol protocol = new Protocol();
        protocol.setZeroAlignment(20);
        // 0b1011011101 is 733 and has seven ones, so the right parity symbol is 500, and with an
        // offset of 20 the value is 713.
        short[] codes = frame(0b1011011101, true);
        protocol.parseData(codes, codes.length);
        assertTrue(protocol.bConnect);
        assertEquals(733 - 20, protocol.measuredValue);
        // A frame carrying 4000 is expected to read as the text 1000.
        assertEquals("1000", parse(frame(4000, true)).valueString);
    }

    @Test
    public void failedParityDropsTheLinkAndKeepsTheLastValue() {
        Protocol protocol = parse(frame(9, true));
        short[] garbled = frame(12, false);
        protocol.parseData(garbled, garbled.length);
        assertFalse(protocol.bConnect);
        assertEquals(9, protocol.measuredValue);
    }

    @Test
    public void separatorsOfSixOrLessPartBitsAndSevenCloseAFrame() {
        // Six 170s between bits still decode 5, while seven break the frame and leave no link.
        assertEquals(5, parse(frame(5, true, 6)).measuredValue);
        assertFalse(parse(frame(5, true, 7)).bConnect);
    }

    /** The last code that detectFrequency hands on for a square wave of this period, in samples. */
    private static short detect(int period) {
        List<Short> codes = new ArrayList<>();
        // This anonymous Protocol records every code that DataProvider hands on instead of
        // decoding them.
        DataProvider provider = new DataProvider(null, new Protocol() {
            @Override
            public void parseData(short[] dataBits, int numberOfData) {
                for (int i = 0; i < numberOfData; i++) codes.add(dataBits[i]);
            }
        });
        // Four periods, with the first half of each at +1000 and the rest at -1000.
        short[] wave = new short[period * 4];
        for (int i = 0; i < wave.length; i++) wave[i] = (short) (i % period < period / 2 ? 1000 : -1000);
        provider.detectFrequency(wave, wave.length);
        return codes.get(codes.size() - 1);
    }

    @Test
    public void detectFrequencySplitsAt210And375() {
        // 44100 / 211 = 209 and 44100 / 210 = 210; 44100 / 118 = 373 and 44100 / 117 = 376.
        assertEquals(170, detect(211));
        assertEquals(250, detect(210));
        assertEquals(250, detect(118));
        assertEquals(500, detect(117));
    }
}
