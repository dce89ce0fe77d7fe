/*
 * SAX handler that gathers the character data inside each element and, at each closing tag, copies
 * the gathered text into the UpdateInfo field picked by the element's local name, then empties the
 * buffer. Callers hand it to a SAX parser and read getResult once parsing ends. A single
 * UpdateInfo is filled for the whole document, so tags that never appear leave their defaults.
 */
package cn.ralvitor.ecalendar.update;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class VersionXmlHandler extends DefaultHandler {
    private UpdateInfo result = new UpdateInfo();

    /**
     * Gathers text over any number of characters callbacks; it is emptied only after an end tag.
     */
    private StringBuffer text = new StringBuffer();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (localName != null) {
            // The digit check keeps Integer.valueOf from throwing on non-numeric or empty text.
            if ("status".equals(localName) && text.toString().trim().matches("[0-9]+")) {
                result.resultCode = Integer.valueOf(text.toString().trim());
            }
            if (localName.equals("vc")) {
                if (text.toString().trim().matches("[0-9]+"))
                    result.versionCode = Integer.valueOf(text.toString().trim());
            } else if (localName.equals("vn")) {
                // Name and description keep their surrounding whitespace, unlike url and md5,
                // which are trimmed.
                result.versionName = text.toString();
            } else if (localName.equals("vd")) {
                result.description = text.toString();
            } else if (localName.equals("url")) {
                result.downloadUrl = text.toString().trim();
            } else if (localName.equals("md5")) {
                result.md5 = text.toString().trim();
            } else if (localName.equals("f")) {
                if (text.toString().trim().matches("[0-9]+"))
                    result.size = Integer.valueOf(text.toString().trim());
            }
            // Runs after every end tag, matched or not, so the next element starts empty; e.g.
            // after <vc>12</vc> versionCode is 12 and the buffer is empty again.
            text.delete(0, text.toString().length());
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // SAX may split one element's text across several calls, so chunks are appended, not
        // assigned.
        text.append(new String(ch, start, length));
    }

    public UpdateInfo getResult() {
        return result;
    }
}
