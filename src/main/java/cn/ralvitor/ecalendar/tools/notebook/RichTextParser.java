/*
 * Turns an HTML string into a flat list of rich text items by acting as the SAX content handler
 * for a TagSoup parser. Text runs become type 0 items, img tags type 1 and source tags type 2,
 * added in document order. Closing br and p tags and both ends of h1 to h6 add a newline to the
 * latest item when it is text. Each image or audio item first trims one trailing newline from the
 * text before it. Audio titles, lengths, sizes and media ids come from the shared
 * RichTextHtml.imageList.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.text.Html;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.AudioInfo;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

class RichTextParser implements ContentHandler {

	private String html;
	private ArrayList<RichTextEditor.RichTextItem> items;
	private RichTextEditor.RichTextItem currentItem;
	private Html.TagHandler tagHandler;
	private XMLReader xmlReader;

	public RichTextParser(String source, Html.ImageGetter imageGetter, Html.TagHandler tagHandler, org.ccil.cowan.tagsoup.Parser parser) {
		this.html = source;

		this.items = new ArrayList<RichTextEditor.RichTextItem>();

		this.tagHandler = tagHandler;
		this.xmlReader = parser;
	}

	/**
	 * Wraps both IO and SAX errors in RuntimeException. Items accumulate in one list, so calling
	 * parse a second time appends to the earlier result.
	 */
	public ArrayList<RichTextEditor.RichTextItem> parse() {

		xmlReader.setContentHandler(this);

		try {
			xmlReader.parse(new InputSource(new StringReader(html)));
		} catch (IOException e) {
			// We are reading from a string. There should not be IO problems.
			throw new RuntimeException(e);
		} catch (SAXException e) {
			throw new RuntimeException(e);
		}

		return items;
	}

	/**
	 * Headings match when the tag has two characters, h or H followed by a digit from 1 to 6: h3
	 * matches, but hr does not.
	 */
	private void handleStartTag(String tag, Attributes attributes) {
		if (tag.equalsIgnoreCase("br")) {
			// The line break is emitted when the closing tag is handled.
		} else if (tag.length() == 2 && Character.toLowerCase(tag.charAt(0)) == 'h'
				&& tag.charAt(1) >= '1' && tag.charAt(1) <= '6') {
			appendNewline(items);
		} else if (tag.equalsIgnoreCase("img")) {
			addImage(items, attributes);
		} else if (tag.equalsIgnoreCase("source")) {
			addAudio(items, attributes);
		} else if (tagHandler != null) {
		}
	}

	private void handleEndTag(String tag) {
		if (tag.equalsIgnoreCase("br")) {
			appendBreak(items);
		} else if (tag.equalsIgnoreCase("p")) {
			appendNewline(items);
		} else if (tag.length() == 2 && Character.toLowerCase(tag.charAt(0)) == 'h'
				&& tag.charAt(1) >= '1' && tag.charAt(1) <= '6') {
			appendNewline(items);
		} else if (tagHandler != null) {
		}
	}

	/**
	 * Newlines attach only to a text item. After an image or audio item they are dropped, so an
	 * img followed by a br adds nothing.
	 */
	private void appendNewline(ArrayList<RichTextEditor.RichTextItem> items) {
		if (currentItem != null && currentItem.type == 0) {
			currentItem.text += "\n";
		}
	}

	private void appendBreak(ArrayList<RichTextEditor.RichTextItem> items) {
		if (currentItem != null && currentItem.type == 0) {
			currentItem.text += "\n";
		}
	}

	private void addImage(ArrayList<RichTextEditor.RichTextItem> items, Attributes attributes) {
		// Only one trailing newline is trimmed, so text ending in two newlines keeps one before
		// the image.
		if (currentItem != null && currentItem.type == 0) {
			if (!TextUtils.isEmpty(currentItem.text) && currentItem.text.endsWith("\n")) {
				currentItem.text = currentItem.text.substring(0, currentItem.text.length()
						- "\n".length());
			}
		}
		// Attributes are read with an empty namespace; a missing src or media_id leaves that field
		// null.
		String url = attributes.getValue("", "src");
		String media_id = attributes.getValue("", "media_id");

		RichTextEditor.RichTextItem item = new RichTextEditor.RichTextItem();
		item.type = 1;
		item.imagePath = url;
		item.mediaId = media_id;
		items.add(item);
		currentItem = item;
	}

	private void addAudio(ArrayList<RichTextEditor.RichTextItem> items, Attributes attributes) {
		if (currentItem != null &&  currentItem.type == 0) {
			if (!TextUtils.isEmpty(currentItem.text) 
					&& currentItem.text.endsWith("\n")) {
				currentItem.text = currentItem.text.substring(0, currentItem.text.length()
						- "\n".length());
			}
		}
		String voiceUrl = attributes.getValue("", "src").replace("file://", "");
		String fileName = extractFileName(voiceUrl);
		String title = "";
		int duration = 0;
		String mediaId = "";
		long fileSize = 0;
		// Look up the stored audio entry whose path ends with this file name
		for (int i = 0; RichTextHtml.imageList != null && i < RichTextHtml.imageList.size(); i++) {
			AudioInfo audio = RichTextHtml.imageList.get(i);
			// Matches on the whole last path segment, so the name "a.mp3" does not match
			// ".../aa.mp3".
			if (audio.path.equals(fileName) || audio.path.endsWith("/" + fileName)) {
				if (!TextUtils.isEmpty(audio.name)) {
					// replace removes every occurrence of .mp3, not only a trailing one.
					title = audio.name.replace(".mp3", "");
				} else {
					title = fileName.replace(".mp3", "");
				}
				mediaId = audio.mediaId;
				// If converting the size throws, fileSize stays 0 while duration keeps the value
				// already read.
				try {
					duration = audio.length;
					fileSize = Long.valueOf(audio.size);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}

		// When no stored entry matches, the item is still added, with an empty title, zero length
		// and size, and an empty media id.
		RichTextEditor.RichTextItem item = new RichTextEditor.RichTextItem();
		item.type = 2;
		item.recordPath = voiceUrl;
		item.recordName = title;
		item.recordLength = duration;
		item.mediaId = mediaId;
		item.recordSize = fileSize;
		items.add(item);
		currentItem = item;
	}

	/**
	 * Drops the query, URL-decodes the rest, and returns the text after the last slash. A decode
	 * failure keeps the undecoded text, and a string with no slash is returned whole.
	 */
	private String extractFileName(String url) {
		String httpUrl = url;
		if (httpUrl.contains("?")) {
			httpUrl = httpUrl.substring(0, httpUrl.indexOf("?"));
		}
		try {
			httpUrl = URLDecoder.decode(httpUrl, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpUrl.substring(httpUrl.lastIndexOf("/") + 1);
	}

	public void setDocumentLocator(Locator locator) {
		// We don't need to record this info.
	}

	public void startDocument() throws SAXException {
		// Do nothing.
	}

	public void endDocument() throws SAXException {
		// Do nothing.
	}

	public void startPrefixMapping(String prefix, String uri) throws SAXException {
	}

	public void endPrefixMapping(String prefix) throws SAXException {
	}

	/**
	 * Dispatches on localName; qName and the namespace URI are ignored.
	 */
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		handleStartTag(localName, attributes);
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		handleEndTag(localName);
	}

	/**
	 * Each call becomes its own text item. SAX parsers may deliver one run of text in several
	 * calls, so adjacent text can arrive as separate items.
	 */
	public void characters(char ch[], int start, int length) throws SAXException {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < length; i++) {
			char c = ch[i + start];
			sb.append(c);
		}
		RichTextEditor.RichTextItem item = new RichTextEditor.RichTextItem();
		item.type = 0;
		item.text = sb.toString();
		items.add(item);
		currentItem = item;
	}

	public void ignorableWhitespace(char ch[], int start, int length) throws SAXException {
		// Do nothing.
	}

	public void processingInstruction(String target, String data) throws SAXException {
		// Do nothing.
	}

	public void skippedEntity(String name) throws SAXException {
		// Do nothing.
	}
}
