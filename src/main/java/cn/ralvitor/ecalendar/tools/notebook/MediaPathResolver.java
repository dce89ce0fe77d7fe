/*
 * Maps a media reference, either an http URL or a local path with an optional query, to a local
 * file and returns three strings: the local path if the file exists (or the input itself for
 * non-http input), the URL to fetch with any width suffix added, and the local file name.
 * getInstance hands out one shared instance that holds no state.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MediaPathResolver {
    private static MediaPathResolver instance = null;

    /**
     * Creates the shared instance on the first call and returns it afterwards.
     */
    public static MediaPathResolver getInstance() {
        if (instance == null) {
            instance = new MediaPathResolver();
        }
        return instance;
    }

    /**
     * For http input on two recognised hosts, a width-specific suffix is appended and the file
     * name is the hex of URL plus suffix; other http input uses the URL itself as the name, all
     * under TEMP_DIR. Non-http input drops any query, is URL-decoded and keeps only the last path
     * segment, placed under path or ICON_DIR when path is empty.
     */
    public String[] resolvePath(String file, String path, int width) {
        String stuff = "";
        String fname = "";
        String lpath = "";
        File local = null;
        String urlParam = "";

        try {
            if (file.startsWith("http")) {
                if (file.startsWith("http://media.photohost.example")) {
                    urlParam = ".w" + UiUtils.getImageWidth(width) + ".jpg";
                    fname = UiUtils.bytesToHex((file + urlParam).getBytes());
                } else if (file.contains(".media.photohost.example")) {
                    urlParam = "!w" + UiUtils.getImageWidth(width) + ".jpg";
                    fname = UiUtils.bytesToHex((file + urlParam).getBytes());
                } else {
                    fname = file;
                }
                local = new File(AppPaths.TEMP_DIR + fname);
            } else {
                if (file.contains("?")) {
                    lpath = file.substring(0,file.indexOf("?"));
                } else {
                    lpath = file;
                }
                try {
                    // A malformed escape leaves lpath undecoded instead of failing; an
                    // UnsupportedEncodingException falls to the outer catch, which leaves the
                    // first element empty.
                    lpath = URLDecoder.decode(lpath, "utf-8");
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                fname = lpath.substring(lpath.lastIndexOf("/") + 1);
                local = new File((TextUtils.isEmpty(path) ? AppPaths.ICON_DIR : path) + fname);
            }

            // A missing http file yields an empty first element, while a missing non-http file
            // returns the input unchanged.
            if (local.exists()) {
                stuff = local.getAbsolutePath();
            } else if (!file.startsWith("http")) {
                stuff = file;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            stuff = "";
        }

        // urlParam is empty except for the two recognised hosts, so for other input the second
        // element equals the input.
        String[] result = {stuff, file + urlParam, local.getName()};
        return result;
    }
}
