package cn.ralvitor.ecalendar.tools.notebook;

import android.app.Activity;
import android.text.Html;

import cn.ralvitor.ecalendar.bean.AudioInfo;

import java.util.ArrayList;

import org.ccil.cowan.tagsoup.HTMLSchema;
import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class RichTextHtml {

    /**
     * Static state shared by every parse; concurrent parses overwrite each other's activity and
     * imageList.
     */
    public static Activity activity;

    public static ArrayList<AudioInfo> imageList;

    /**
     * Images are handed over through the static imageList, and the activity is reset to null.
     */
    public static ArrayList<RichTextEditor.RichTextItem> parseWithImages(String source, ArrayList<AudioInfo> images) {
        imageList = images;
        return parse(source, null, null, null);
    }

    /**
     * Lazy holder for the HTML schema used by the parser.
     */
    private static class SchemaHolder {

        /**
         * Loaded only on first use, so the HTMLSchema is built once and then shared by every
         * Parser.
         */
        private static final HTMLSchema schema = new HTMLSchema();
    }

    public static ArrayList<RichTextEditor.RichTextItem> parse(String source, Html.ImageGetter imageGetter,
            Html.TagHandler tagHandler, Activity a) {
        Parser reader = new Parser();
        activity = a;
        try {
            reader.setProperty(
                    "http://www.ccil.org/~cowan/tagsoup/properties/schema", SchemaHolder.schema);
        } catch (SAXNotRecognizedException e) {
            // Should not happen.
            throw new RuntimeException(e);
        } catch (SAXNotSupportedException e) {
            // Should not happen.
            throw new RuntimeException(e);
        }
        RichTextParser parser = new RichTextParser(source, imageGetter,
                tagHandler, reader);
        return parser.parse();

    }
}
