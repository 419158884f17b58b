/*
 * Checks that capitalizeFirstLetters upper-cases each word's first letter and lower-cases the
 * rest, returns empty input as empty, and leaves text with a double space unchanged.
 */
package pelmelin.core.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void capitalizesEachWordAndKeepsWhatItCannotSplit() {
        assertEquals("Hello World", StringUtils.capitalizeFirstLetters("hELLO wORLD"));
        assertEquals("", StringUtils.capitalizeFirstLetters(""));
        assertEquals("a  b", StringUtils.capitalizeFirstLetters("a  b"));
    }
}
