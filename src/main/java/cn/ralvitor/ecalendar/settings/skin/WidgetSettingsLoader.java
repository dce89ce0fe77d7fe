/*
 * Reads widgetSettings.xml from a skin directory with a SAX parser and passes its elements to
 * WidgetSettingsParser, together with the screen size given at construction. It returns the layout
 * that parser selects as the best fit for that screen, or null when anything fails.
 */
package cn.ralvitor.ecalendar.settings.skin;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import cn.ralvitor.ecalendar.widget.weather.WidgetLayout;

public class WidgetSettingsLoader {

    private String skinDir = "";
    private Context context;

    private int screenWidth;
    private int screenHeight;

    public WidgetSettingsLoader(Context context, String dir, int width, int height){
        this.context = context;
        skinDir = dir;
        this.screenWidth = width;
        this.screenHeight = height;
    }

    public WidgetLayout loadWidgetSettings(){
        WidgetLayout layout = null;
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // WidgetSettingsParser reads local names, which a parser reports only with namespaces on
        spf.setNamespaceAware(true);
        // external entities are not needed in skin settings files
        try {
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception ignored) {
            // feature not supported by this parser
        }
        try {
            SAXParser parser = spf.newSAXParser();
            WidgetSettingsParser handler = new WidgetSettingsParser(screenWidth, screenHeight);
            InputStream is = null;

            // The directory string is joined directly to the file name, so it must already end
            // with a path separator for the file to be found inside that directory.
            File f = new File(skinDir + "widgetSettings.xml");
            is = new FileInputStream(f);

            try {
                parser.parse(is, handler);
            } finally {
                // The stream is closed even when parsing fails.
                if(is != null){
                    is.close();
                }
            }

            // This runs only after a complete parse. A missing file or a parse error skips it, and
            // the method returns null.
            layout = handler.selectBestWidget();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return layout;
    }
}
