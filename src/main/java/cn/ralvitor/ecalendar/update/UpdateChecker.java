/*
 * Asks a remote version endpoint whether a newer build exists, and keeps the parsed answer.
 * checkUpdate sends package and device parameters plus the common ones from HttpRequestManager. It
 * parses the XML reply with VersionXmlHandler and stores the result for getUpdateInfo. The call
 * blocks on the network; UpdateManager runs it from a background thread.
 */
package cn.ralvitor.ecalendar.update;

import android.content.Context;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class UpdateChecker {

	private UpdateInfo updateInfo = new UpdateInfo();

	public void checkUpdate(Context context, String packageName) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("epid", "YOUR_EPID");
		params.put("pkg", packageName);
		params.put("dev", "android_phone");
		params.put("app_key", "YOUR_APP_KEY");
		HttpRequestManager.addCommonParams(ApplicationManager.appContext, params);
		HttpRequestManager httpRequestManager = HttpRequestManager.getInstance();
		VersionXmlHandler handler = new VersionXmlHandler();
		SAXParser parser = null;
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// VersionXmlHandler reads local names, which a parser reports only with namespaces on
		factory.setNamespaceAware(true);
		try {
			// the response comes from the network, so external entities are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception ignored) {
		}
		InputStream is = null;
		try {
			// The reply string is re-encoded with the platform default charset before the parser
			// reads it.
			String res = httpRequestManager.getWithParamMap("http://marketing.example/api/ckver", params);
			is = new ByteArrayInputStream(res.getBytes());
			parser = factory.newSAXParser();
			parser.parse(is, handler);
			updateInfo = handler.getResult();
		} catch (Exception e) {
			// On any failure updateInfo keeps its earlier value, which for a fresh checker is an
			// empty UpdateInfo.
			e.printStackTrace();
		} finally {
			try {
				if (null != is)
					is.close();
			} catch (Exception ex) {
			}
		}
	}

	public UpdateInfo getUpdateInfo() {
		return this.updateInfo;
	}
}
