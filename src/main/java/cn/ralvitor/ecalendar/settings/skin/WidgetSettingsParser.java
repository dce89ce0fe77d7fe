/*
 * SAX handler that turns a skin's widget settings XML into WidgetLayout candidates, one for each
 * widget_setting element, reading every value from attributes. The attributes of the information
 * element are held in the public info fields and copied into each widget when its end tag arrives,
 * so a widget gets whatever information was last seen before it closed. Text and picture elements
 * are appended to the most recently opened widget, and pictures also set that widget's width and
 * height. After parsing, selectBestWidget picks the candidate nearest to the screen size passed to
 * the constructor.
 */
package cn.ralvitor.ecalendar.settings.skin;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import cn.ralvitor.ecalendar.widget.weather.ImageItem;
import cn.ralvitor.ecalendar.widget.weather.TextItem;
import cn.ralvitor.ecalendar.widget.weather.WidgetLayout;

class WidgetSettingsParser extends DefaultHandler {
    private ArrayList<WidgetLayout> widgetSettings = new ArrayList<>();
    private WidgetLayout currentWidget = null;

    public String infoName = "";
    public String infoAuthor = "";
    public String infoDescription = "";
    public String infoVersion = "";
    public String infoVersionCode = "";

    private int screenWidth = 0;
    private int screenHeight = 0;

    public WidgetSettingsParser(int screenWidth, int screenHeight){
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Element text is ignored; all settings come from attributes.
        super.characters(ch, start, length);
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {
        if(localName.equals("widget_setting")){
            currentWidget.note = infoName;
            currentWidget.style = infoAuthor;
            currentWidget.extraA = infoDescription;
            currentWidget.extraB = infoVersion;
            try{
                // A missing versionCode attribute gives null, which parseInt rejects in the same
                // way as non-numeric text, so both cases end up as Integer.MAX_VALUE.
                currentWidget.version = Integer.parseInt(infoVersionCode);
            }catch(Exception ex){
                currentWidget.version = Integer.MAX_VALUE;
            }
            // The list holds this object itself. The next widget_setting start tag assigns a new
            // WidgetLayout to currentWidget, so entries already in the list are not changed.
            widgetSettings.add(currentWidget);
        }
        super.endElement(namespaceURI, localName, qName);
    }

    @Override
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts) throws SAXException {

        if(localName.equals("information")){
            infoName = atts.getValue("name");
            infoAuthor = atts.getValue("author");
            infoDescription = atts.getValue("description");
            infoVersion = atts.getValue("version");
            infoVersionCode = atts.getValue("versionCode");
        }else if(localName.equals("widget_setting")){
            currentWidget = new WidgetLayout();
            currentWidget.anchor = atts.getValue("resolution");
            currentWidget.description = atts.getValue("widget_type");
        }else if(localName.equals("text")){
            TextItem item = new TextItem();
            item.key = atts.getValue("key");
            item.x = atts.getValue("x");
            item.y = atts.getValue("y");
            item.size = atts.getValue("size");
            item.colorHex = atts.getValue("color");
            item.align = atts.getValue("align");
            item.shadowEnabled = atts.getValue("shadow");
            item.shadowRadius = atts.getValue("shadowSize");
            item.shadowColorHex = atts.getValue("shadowColor");
            item.shadowDx = atts.getValue("shadowOffsetX");
            item.shadowDy = atts.getValue("shadowOffsetY");
            currentWidget.texts.add(item);
        }else if(localName.equals("picture")){
            ImageItem item = new ImageItem();
            item.type = atts.getValue("key");
            item.x = atts.getValue("x");
            item.y = atts.getValue("y");
            item.width = atts.getValue("width");
            item.height = atts.getValue("height");
            item.file = atts.getValue("path");
	            // the background picture is always drawn first
	            if(item.type.equals("eBg")){
	            	currentWidget.items.add(0, item);
	            }else{
	            	currentWidget.items.add(item);
	            }
            // widget size is taken from the picture whose width best fits the screen
            if(item.type.equals("eBg")){
                // A negative or positive x counts as a margin on each side. With x = -20 and width
                // 680, the widget is 680 + 40 = 720 wide, and its height is y plus the picture
                // height.
                int originWidth = item.getWidth()+Math.abs(item.getX()*2);
                // The <= here means that, among backgrounds equally close to the screen width, the
                // last one wins. An eNow_weather picture below must be strictly closer to replace
                // the current size.
                if(Math.abs(screenWidth-originWidth)
                        <= Math.abs(screenWidth-currentWidget.width)){
                    currentWidget.width = originWidth;
                    currentWidget.height = item.getY()+item.getHeight();
                }
            }else if(item.type.equals("eNow_weather")){
                int originWidth = item.getWidth()+Math.abs(item.getX()*2);
                if(Math.abs(screenWidth-originWidth)
                        < Math.abs(screenWidth-currentWidget.width)){
                    currentWidget.width = originWidth;
                    currentWidget.height = item.getY()+item.getHeight();
                }
            }else{
                // Other pictures set the size only while it is still unset, and they use x without
                // Math.abs, so x = 10 and width 100 give 120.
                if(currentWidget.width == 0 || currentWidget.height == 0){
                    currentWidget.width = item.getWidth()+item.getX()*2;
                    currentWidget.height = item.getY()+item.getHeight();
                }
            }
        }
        super.startElement(namespaceURI, localName, qName, atts);
    }

    public WidgetLayout selectBestWidget(){
        int index = 0;
        int minOffset = Integer.MAX_VALUE;
        for(int i = 0 ; i<widgetSettings.size() ; i++){
            // The loop treats an offset of 0 as a perfect fit and returns that widget at once.
            // Otherwise the strict < keeps the earliest of candidates with equal scores.
            int offset = widgetSettings.get(i).matchDistance(screenWidth, screenHeight);
            if(offset == 0){
                return widgetSettings.get(i);
            }else if(offset < minOffset){
                minOffset = offset;
                index = i;
            }
        }
        // If no widget_setting was parsed, get(0) throws, and loadWidgetSettings catches that and
        // returns null.
        return widgetSettings.get(index);
    }
}
