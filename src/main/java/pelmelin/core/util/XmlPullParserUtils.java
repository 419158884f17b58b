package pelmelin.core.util;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlPullParserUtils {

    /**
     * Reads the text inside a tag.
     * <p/>
     * Ex:<br/>
     * &lt;elementName&gt;<br/>
     * &lt;innerTagName&gt;This text&lt;/innerTagName&gt;<br/>
     * &lt;/elementName&gt;
     * <p/>
     * Returns 'This text'
     */
    public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Returns "" when the next event is not text, for example an empty element. The parser is
        // then left on that event.
        String text = "";

        if (parser.next() == XmlPullParser.TEXT) {
            text = parser.getText();
            // Moves past the text to the element's end tag.
            parser.nextTag();
        }

        return text;
    }

    /**
     * Skips the current tag together with all of its child elements.
     */
    public static void skip(XmlPullParser parser) throws XmlPullParserException,
            IOException {
        // The parser must be on a START_TAG. Depth 1 stands for that tag, and the loop stops on
        // its matching END_TAG. Text and other events are passed over.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
