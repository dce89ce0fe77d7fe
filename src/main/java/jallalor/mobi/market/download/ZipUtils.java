package jallalor.mobi.market.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Unpacks a downloaded zip file into a directory, through the app's zip reader.
 */
public class ZipUtils {
    /**
     * @return the directory the files went to, or null when unpacking failed
     */
    public static String unzip(String zipPath, String destDir) {
        String dir = destDir.endsWith(File.separator) ? destDir : destDir + File.separator;
        InputStream in = null;
        try {
            in = new FileInputStream(zipPath);
            cn.ralvitor.ecalendar.common.ZipUtils.unzip(in, dir);
            return dir;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
