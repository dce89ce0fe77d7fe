/*
 * Shows one stored note in read-only form. The constructor inflates the layout, copies one
 * database row into a CalendarRecord and renders it as an HTML page in a WebView, styled by the
 * note's stationery theme. Before rendering, extractMedia rewrites the note's HTML: img, video and
 * inputs blocks become generated image tags, audio cards and checkbox tables. Their onclick
 * handlers call back into the JsBridge registered as "imagelistner". A checkbox tap edits the raw
 * markup and writes it to the database at once. The star toggle stays in memory until
 * prepareDestroy persists it.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.CalendarRecord;
import cn.ralvitor.ecalendar.bean.AudioInfo;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CategoryNames;
import cn.ralvitor.ecalendar.common.customviews.ETWebView;
import cn.ralvitor.ecalendar.common.customviews.imageviewer.ImageViewer;
import cn.ralvitor.ecalendar.manager.AsyncImageLoader;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.RefreshManager;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the star button's click listener and as the handler's message target, so audio requests
 * from JavaScript reach the RecordListener through the handler.
 */
public class NoteOldDataView implements View.OnClickListener, HandlerUtils.MessageListener {
    private Activity activity;
    private View oldView;

    private ImageView bgView;
    private ImageView bgSecondView;

    private TextView titleView;
    private TextView timeView;
    private TextView starView;// 置顶

    private ETWebView webView;

    private RecordListener recordListener;

    /**
     * Raw note markup as loaded. It is kept apart from note.content because extractMedia replaces
     * tags in note.content for display, while checkbox toggles must edit the original input tags.
     */
    private String content = "";
    /**
     * Every <input .../> tag found inside inputs blocks, in document order. Its indices match the
     * numbers passed to onClickCheck and the count used by replaceInputAt.
     */
    private ArrayList<String> inputList;
    private CalendarRecord note;

    /**
     * -1 means there is no note to load, so the constructor leaves the views empty.
     */
    private int noteId = -1;
    private String newTitle = "";
    /**
     * Plain-text form of the raw content from UiUtils.htmlToText, exposed through
     * getSourceContent.
     */
    private String sourceContent = "";

    /**
     * Replaced by the real screen width in the constructor and passed to resolvePath.
     * imageMaxWidth stays 320 and is used only as the CSS max-width of images.
     */
    private int displayWidth = 320;
    private int imageMaxWidth = 320;
    /**
     * Created lazily by whichever download thread runs first.
     */
    private AsyncImageLoader fileLoader = null;
    /**
     * Running checkbox number across all tables built in one extractMedia pass. It is reset there
     * so numbering starts at 0 and lines up with inputList.
     */
    private int checkboxIndex = 0;
    private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);

    private Bitmap bgBitmap;
    private BitmapDrawable bgDrawable;
    /**
     * Star value as loaded. prepareDestroy compares note.star with it to decide whether a database
     * write is needed.
     */
    private int savedStar;

    /**
     * Order matters: initViews must create the views before showNote uses them, and loadNote must
     * fill note before showNote reads it.
     */
    public NoteOldDataView(Activity a, int noteId) {
        activity = a;
        this.noteId = noteId;
        oldView = activity.getLayoutInflater()
                .inflate(R.layout.records_olddata_view, null);

        displayWidth = activity.getResources().getDisplayMetrics().widthPixels;
        note = new CalendarRecord();
        initViews();
        if (noteId != -1) {
            loadNote(this.noteId);
            showNote(note);
        }
    }

    /**
     * Re-reads only the category column (8) of the row and redraws the time and category line. The
     * cursor is closed whether or not a row was found.
     */
    public void refreshGroupName() {
        Cursor cursor = CalendarDatabase.getInstance(activity)
                .queryActiveEventById(noteId);
        if (cursor != null && cursor.moveToFirst()) {
            note.catId = cursor.getInt(8);
        }
        if (cursor != null) {
            cursor.close();
        }
        updateTimeText();
    }

    public View getOldView() {
        return oldView;
    }

    public String getNewTitle() {
        return newTitle;
    }

    public String getSourceContent() {
        return sourceContent;
    }

    /**
     * Copies one row into note, mostly by fixed column positions; only sub_catid is looked up by
     * name. If the cursor is empty or null, note keeps its default values.
     */
    private void loadNote(int id) {
        Cursor cursor = CalendarDatabase.getInstance(activity)
                .queryActiveEventById(id);
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                note.id = cursor.getInt(0);
                note.sid = cursor.getString(1);
                note.flag = cursor.getInt(2);
                note.catId = cursor.getInt(3);
                note.tx = cursor.getLong(4);
                note.subCatId = cursor.getInt(cursor.getColumnIndex("sub_catid"));//sub_catid
                note.lineType = cursor.getInt(5);
                // For sub-category 8002, columns 6 and 7 swap roles as content and title. The
                // content's newlines become <br> so its line breaks survive HTML rendering.
                if (note.subCatId == 8002) {
                    note.content = cursor.getString(7);
                    note.content = note.content.replace("\n", "<br>");//content
                    note.title = cursor.getString(6);//title
                } else {
                    note.content = cursor.getString(6);//content
                    note.title = cursor.getString(7);//title
                }
                // Column 8 is also the category column that refreshGroupName reads; it replaces
                // the value taken from column 3 above.
                note.catId = cursor.getInt(8);
                note.syear = cursor.getInt(12);
                note.smonth = cursor.getInt(13);
                note.sdate = cursor.getInt(14);
                note.shour = cursor.getInt(15);
                note.sminute = cursor.getInt(16);
                note.data = cursor.getString(25);
                note.otherData = cursor.getString(26);
                note.remindTime = cursor.getLong(27);
                note.star = cursor.getInt(31);//但前事件的置顶状态
                note.onRingChanged(note.data);
                // Baseline for prepareDestroy's change check.
                savedStar = note.star;
            }
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void initViews() {
        bgView = (ImageView) oldView.findViewById(R.id.iv_note_bg);// 内容区背景
        bgSecondView = oldView.findViewById(R.id.iv_note_bg_second);
        titleView = (TextView) oldView.findViewById(R.id.tv_title);
        timeView = (TextView) oldView.findViewById(R.id.tv_time_group);
        starView = (TextView) oldView.findViewById(R.id.tv_star);
        starView.setOnClickListener(this);

        webView = (ETWebView) oldView
                .findViewById(R.id.webview_olddata);
        // The name "imagelistner" must match the window.imagelistner calls in the generated HTML.
        // With null, openImage and openAudio return at their empty checks, so these two calls open
        // nothing.
        JsBridge bridge = new JsBridge();
        webView.addJavascriptInterface(bridge, "imagelistner");
        bridge.openImage(null);
        bridge.openAudio(null);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse(url));
                    activity.startActivity(intent);
                } else if (url != null && url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO,
                            Uri.parse(url));
                    activity.startActivity(intent);
                } else {
                    boolean ret = UiUtils.handleUrl(activity, url);
                    if (!ret) {
                        Intent intent = new Intent(activity,
                                WebViewActivity.class);
                        intent.putExtra("webUrl", url);
                        activity.startActivity(intent);
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    private String buildTitle(CalendarRecord note) {
        String title;
        int photoSize;
        if (note.imageItems == null) {
            photoSize = 0;
        } else {
            photoSize = note.imageItems.size();
        }
        if (note.title.equals("")) {
            boolean todoNote = false;
            // This works because showNote calls buildTitle before extractMedia replaces the inputs
            // blocks, so the "<inputs" marker is still present.
            if (note.content.contains("<inputs")) {
                todoNote = true;
            }
            if (note.videoItems.size() <= 0 && photoSize > 0 && !todoNote) {
                title = activity.getString(R.string.picNote);
            } else if (!(note.videoItems.size() <= 0 || photoSize > 0 || todoNote)) {
                title = activity.getString(R.string.voiceNote);
            } else if (note.videoItems.size() > 0 || photoSize > 0 || !todoNote) {
                title = activity.getString(R.string.notitleNote);
            } else {
                title = activity.getString(R.string.todoNote);
            }
        } else {
            title = note.formatTitle(note.title);
        }

        return title;
    }

    private void updateTimeText() {
        // Produces year-MM-dd, the formatted time, then the category name between # signs. For
        // example, month 5 is shown as "05".
        timeView.setText(note.syear + "-" + UiUtils.formatTwoDigits(note.smonth)
                + "-" + UiUtils.formatTwoDigits(note.sdate) + " "
                + UiUtils.formatTime(note.shour, note.sminute) + "  #"
                + CategoryNames.getCategoryName(activity, note.catId, true) + "#");
    }

    /**
     * Sets the theme: either a tiled background bitmap with an optional decoration image over it,
     * or a solid accent colour. It then fills the title and time lines and builds and loads the
     * HTML body.
     */
    private void showNote(final CalendarRecord note) {
        if (note != null) {
            // A transparent page lets bgView's theme background show through behind the HTML text.
            webView.setBackgroundColor(Color.argb(0, 0, 0, 0));// 背景设成透明
            NoteStationeryManager.NoteStationeryStyle style = getThemeStyle();
            if (style.backgroundRes != 0) {
                bgBitmap = BitmapFactory.decodeResource(activity.getResources(),
                        style.backgroundRes);
                // Keeps the bitmap in a field so prepareDestroy can recycle it.
                bgDrawable = new BitmapDrawable(bgBitmap);
                bgDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                bgDrawable.setDither(true);
                bgView.setBackgroundDrawable(bgDrawable);
                if (style.decorRes != 0) {
                    bgSecondView.setVisibility(View.VISIBLE);
                    bgSecondView.setImageResource(style.decorRes);
                } else {
                    bgSecondView.setVisibility(View.GONE);
                }
            } else {
                bgSecondView.setVisibility(View.GONE);
                bgView.setBackgroundColor(style.accentColor);
            }
            titleView.setTextColor(style.primaryColor);
            timeView.setTextColor(style.primaryColorAlpha60);
            starView.setTextColor(style.primaryColorAlpha60);
            // Converts the 0–255 alpha channel to the 0–1 range CSS expects. For example, alpha
            // 204 gives 0.8 in rgba(r,g,b,0.8).
            float alpha = (1.0f * Color.alpha(style.primaryColorAlpha80)) / 255;
            String webStyle = "rgba(" + Color.red(style.primaryColorAlpha80) + "," + Color.green(style.primaryColorAlpha80) + "," + Color.blue(style.primaryColorAlpha80) + "," + alpha + ")";

            // Captured before extractMedia rewrites note.content, so content keeps the original
            // input tags that onClickCheck edits.
            content = note.content;
            newTitle = buildTitle(note);
            titleView.setText(newTitle);
            updateTimeText();
            updateStarView();

            StringBuffer body = new StringBuffer();
            body.append("<html><head><meta name=\"viewport\" content=\"initial-scale=1.0,width=device-width\" /> <meta charset=\"utf-8\" /><title>中华万年历</title><style>img{margin:0 0 5px 0;padding:0;} .econtent { margin: auto !important;}</style></head><body><div style='word-wrap:break-word; font-size:18px; margin:5px 10px 10px 10px; line-height:1.4; color:" + webStyle + ";'>");

            sourceContent = UiUtils.htmlToText(note.content);

            String pat = "[a-zA-z]+://[^\\s]*";
            boolean isurl = false;
            if (note.content.trim().startsWith("http")) {
                Pattern netPat = Pattern.compile(pat);
                Matcher netMat = netPat.matcher(note.content);
                if (netMat.find()) {
                    isurl = true;
                }
            }
            // 需要获取图片信息
            Hashtable<String, String> showImages = extractMedia(note.content);

            if (isurl) {
                body.append("<a href=\"" + note.content + "\">" + note.content + "</a>");
            } else {
                body.append(note.content);
            }
            body.append("<br/>");

            // Attached images that were not placed inline and are not marked with action "D" are
            // appended after the text. If resolvePath gives an empty paths[0], the image is shown
            // from paths[1], and a background thread saves paths[1] to paths[2].
            int photoSize;
            if (note.imageItems == null) {
                photoSize = 0;
            } else {
                photoSize = note.imageItems.size();
            }
            String path;
            if (photoSize > 0) {
                for (int i = 0; i < photoSize; i++) {
                    if (!note.imageItems.get(i).action.equals("D")) {
                        path = note.imageItems.get(i).path;
                        if (!showImages.containsKey(path)) {
                            String[] paths = MediaPathResolver.getInstance().resolvePath(path, AppPaths.ICON_DIR, displayWidth);
                            if (!paths[0].equals("")) {
                                body.append(buildImageHtml(path, paths[0], false));
                            } else {
                                body.append(buildImageHtml(path, paths[1], true));
                                //下载文件
                                new Thread() {
                                    public void run() {
                                        if (fileLoader == null) {
                                            fileLoader = new AsyncImageLoader(AppPaths.TEMP_DIR);
                                        }
                                        fileLoader.saveBitmapToFile(paths[1], paths[2]);
                                    }
                                }.start();
                            }
                        }
                    }
                }
            }

            body.append("</div></body></html>");

            webView.loadDataWithBaseURL("", body.toString(), "text/html",
                    "UTF-8", null);
        }
    }

    /**
     * Runs three passes over the unchanged input str and replaces each match in note.content.
     * String.replace changes every identical occurrence, so repeated tags are all rewritten. The
     * returned table holds local image paths and those from the listed hosts; other remote images
     * keep their tag and are left out.
     */
    private Hashtable<String, String> extractMedia(String content) {
        Hashtable<String, String> showImages = new Hashtable<>();
        if (!TextUtils.isEmpty(content)) {
            // img
            String str = content;
            String result = "";
            String splitMatch = "<img.*?>";
            String splitMatch1 = "src=\".*?\"";
            Pattern pattern = Pattern.compile(splitMatch, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(str);
            Pattern pattern1 = Pattern.compile(splitMatch1);
            String path;
            String html;
            String q;
            MediaPathResolver resolver = MediaPathResolver.getInstance();
            while (matcher.find()) {
                html = matcher.group();
                Matcher m1 = pattern1.matcher(html);
                if (m1.find()) {
                    q = m1.group();
                    // webView显示的图片
                    path = q.substring(5, q.length() - 1).replace("file://", "");
                    // Removes size suffixes that end in .jpg. For example, "pic.jpg!w320.jpg"
                    // loses "!w320.jpg" and becomes "pic.jpg".
                    path = path.replaceAll("\\.w.*?\\.jpg", "");
                    path = path.replaceAll("!w.*?\\.jpg", "");
                    if (!path.startsWith("http:") && !path.startsWith("https:")) {
                        String[] paths = resolver.resolvePath(path, AppPaths.ICON_DIR, displayWidth);
                        result = buildImageHtml(path, paths[0], false);
                        note.content = note.content.replace(html, result);
                        showImages.put(path, path);
                    } else if (path.startsWith("http://files.mediahost.example") || path.startsWith("http://shop.apphost.example") || path.contains(".files.mediahost.example")) {
                        final String[] paths = resolver.resolvePath(path, AppPaths.ICON_DIR, displayWidth);
                        if (!paths[0].equals("")) {
                            result = buildImageHtml(path, paths[0], false);
                            note.content = note.content.replace(html, result);
                        } else {
                            result = buildImageHtml(path, paths[1], true);
                            note.content = note.content.replace(html, result);
                            //下载文件
                            new Thread() {
                                public void run() {
                                    if (fileLoader == null) {
                                        fileLoader = new AsyncImageLoader(AppPaths.TEMP_DIR);
                                    }

                                    fileLoader.saveBitmapToFile(paths[1], paths[2]);
                                }
                            }.start();
                        }
                        showImages.put(path, path);
                    }
                }
            }
            //嵌入视频
            String splitMatch2 = "<video.*?</video>";
            Pattern p2 = Pattern.compile(splitMatch2, Pattern.CASE_INSENSITIVE);
            Matcher m2 = p2.matcher(str);

            while (m2.find()) {
                html = m2.group();
                Matcher m1 = pattern1.matcher(html);
                if (m1.find()) {
                    q = m1.group();
                    path = q.substring(5, q.length() - 1).replace("file://", "");
                    // A video tag becomes an audio card when its src does not start with "http:"
                    // (https included) or when it contains the host marker. Other video tags stay
                    // as they are.
                    if (path.contains(".files.mediahost.example") || !path.startsWith("http:")) {
                        note.content = note.content.replace(html, buildAudioHtml(path));
                    }
                }
            }

            //todo list
            final String splitMatch3 = "<inputs.*?</inputs>";
            final Pattern p3 = Pattern.compile(splitMatch3, Pattern.CASE_INSENSITIVE);
            final Pattern p4 = Pattern.compile("<input .*?/>");
            final Pattern p5 = Pattern.compile("value=\".*?\"");
            Matcher m3 = p3.matcher(str);
            // Cleared on every pass so that inputList indices and checkboxIndex both restart at 0.
            if (inputList == null) {
                inputList = new ArrayList<>();
            } else {
                inputList.clear();
            }
            checkboxIndex = 0;
            while (m3.find()) {
                ArrayList<String> checkList = new ArrayList<>();
                ArrayList<String> checkList1 = new ArrayList<>();
                String s = m3.group();
                Matcher m4 = p4.matcher(s);
                String input, value;
                while (m4.find()) {
                    input = m4.group();
                    inputList.add(input);
                    // A tag counts as checked if the word "checked" appears anywhere in it.
                    if (input.contains("checked")) {
                        checkList1.add("checked");
                    } else {
                        checkList1.add("check");
                    }
                    Matcher m5 = p5.matcher(input);
                    if (m5.find()) {
                        value = m5.group();
                        // Removes 'value="' (7 characters) and the closing quote. For example,
                        // value="Buy milk" gives Buy milk.
                        checkList.add(value.substring(7, value.length() - 1));
                    }
                }

                html = buildCheckboxHtml(checkList, checkList1);
                note.content = note.content.replace(s, html);
            }
        }
        return showImages;
    }

    /**
     * Uses the first AudioInfo whose path contains the file name. The title is its name, or else
     * the file name, with ".mp3" removed. The time comes from length in seconds as mm:ss (125
     * gives "02:05"), or else from duration parsed as a long. A parse failure leaves the time
     * empty, and no match leaves both title and time empty.
     */
    private String buildAudioHtml(String path) {
        StringBuffer htmlCode = new StringBuffer();
        String name = getFileName(path);
        String title = "";
        int size = note.videoItems.size();
        AudioInfo info;
        String t, time = "";
        for (int i = 0; i < size; i++) {
            info = note.videoItems.get(i);
            if (info.path.contains(name)) {
                if (!TextUtils.isEmpty(info.name)) {
                    title = info.name.replace(".mp3", "");
                } else {
                    title = name.replace(".mp3", "");
                }

                try {
                    if (info.length > 0) {
                        time = UiUtils.formatTwoDigits(info.length / 60);
                        time = time + ":" + UiUtils.formatTwoDigits(info.length % 60);
                    } else {
                        t = info.duration;
                        time = UiUtils.formatDuration(Long.valueOf(t));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    time = "";
                }
                break;
            }
        }

        String ncolor = UiUtils.colorToHex(AppPaths.COLOR_ACCENT);
        htmlCode.append("<body>" +
                "    <div class='audio-controller' style='background-color:#" + ncolor + "; border-radius: 50px; -webkit-border-radius: 50px;overflow: auto;'" +
                "onclick=window.imagelistner.openAudio('" + name + "')>" +
                "        <div class='play-state' style='float:left;width:60px;height: 51px;position: relative;'>" +
                "            <img src='file:///android_asset/btn_details_record.png' alt='' style='width: 32px; " +
                "                position: absolute;left: 15px;top: 0; bottom: 0; margin: auto;'>" +
                "        </div>" +
                "        <div class='desc' style='float:left;'>" +
                "            <p style='font-size: 15px;margin: 8px 0 0 0;color: #FFF;'>录音</p>" +
                "            <p style='font-size: 13px; margin: 4px 0 3px 0; color: rgba(255,255,255,0.8);'>" + title + "</p>" +
                "        </div>" +
                "        <div class='play-duration' style='float:right;height: 45px;'>" +
                "            <span style='height: 15px; font-size: 15px; display: inline-block; color: #FFF;padding: 0 15px;margin-top: 17px;'>" + time + "</span>" +
                "        </div>" +
                "    </div>" +
                "</body>");
        return htmlCode.toString();
    }

    /**
     * Each row's cell onclick passes the shared checkboxIndex and then advances it. This keeps
     * numbers unique across all tables in the note, in the same order as inputList.
     */
    private String buildCheckboxHtml(ArrayList<String> texts,
                                     ArrayList<String> states) {
        StringBuffer html1 = new StringBuffer();
        html1.append("<table style='border:1px solid #ccc;border-radius:4px; text-align:center;' width='100%'>");
        String checkedStr = "";
        for (int i = 0; i < texts.size(); i++) {
            checkedStr = "";
            if ("checked".equals(states.get(i))) {
                checkedStr = "checked=\"checked\"";
            }
            html1.append("<tr><td width='36px' style='padding-top:6px;padding-bottom:6px;' onclick=" +
                    "window.imagelistner.onClickCheck('" + (checkboxIndex) + "')><input type=\"checkbox\" " +
                    checkedStr + "/></td>" +
                    "<td style='color:black;text-align:left;'>" + texts.get(i) + "</td></tr>");
            checkboxIndex++;
        }
        html1.append("</table><br>");
        return html1.toString();
    }

    private String buildImageHtml(String path, String url, boolean isNet) {
        StringBuffer html = new StringBuffer();
        path = getFileName(path);
        path = path.replaceAll("\\.w.*?\\.jpg", "");
        path = path.replaceAll("!w.*?\\.jpg", "");
        html.append("<img style=\"max-width:" + imageMaxWidth + "px\" onclick=window.imagelistner.openImage('" + path + "') src=\"");
        if (isNet) {
            html.append(url);
        } else {
            html.append("file://").append(url);
        }
        html.append("\">");
        return html.toString();
    }

    public class JsBridge {
        // js调用这部分代码
        @JavascriptInterface
        public void openImage(String img) {
            try {
                if (!TextUtils.isEmpty(img)) {
                    String[] path;
                    int count = note.imageItems.size();
                    int position = -1;

                    path = new String[count];
                    for (int i = 0; i < count; i++) {
                        path[i] = note.imageItems.get(i).path;
                        if (path[i].contains(img)) {
                            position = i;
                        }
                    }
                    if (position != -1) {
                        Intent intent = new Intent(activity, ImageViewer.class);
                        intent.putExtra("pic_paths", path);
                        intent.putExtra("isAddNoteActivity", false);
                        intent.putExtra("position", position);
                        activity.startActivity(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void openAudio(String name) {
            if (!TextUtils.isEmpty(name)) {
                int size = note.videoItems.size();
                for (int i = 0; i < size; i++) {
                    if (note.videoItems.get(i).path.contains(name)) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = note.videoItems.get(i).path;
                        handler.sendMessage(msg);
                        break;
                    }
                }
            }
        }

        // 点击复选框
        @JavascriptInterface
        public void onClickCheck(String indexStr) {
            int index = Integer.valueOf(indexStr);
            String str = inputList.get(index);
            String str1 = "";
            if (str.contains("checked")) {
                str1 = str.replaceAll(" checked=\".*?\"", "");
            } else {
                StringBuffer sb = new StringBuffer(str);
                str1 = sb.insert(sb.indexOf(" value="), " checked=\"checked\"")
                        .toString();
            }

            inputList.set(index, str1);
            // Edits content rather than note.content because only the raw markup still has input
            // tags in the order that replaceInputAt counts.
            content = replaceInputAt(content, index, str1);
            saveContent(content);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void log(String msg) {
            UiUtils.log(msg);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == starView) {
            // Switches between 0 and 1 and redraws the button only. The database is updated in
            // prepareDestroy.
            note.star = note.star == 0 ? 1 : 0;
            updateStarView();
        }
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (recordListener != null) {
                    recordListener.playRecord((String) msg.obj);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Drops any query, URL-decodes the rest and returns what follows the last slash. For example,
     * "/a/rec%201.mp3?x=1" gives "rec 1.mp3". If decoding fails, the undecoded text is kept.
     */
    private String getFileName(String path) {
        String tmp;
        if (path.contains("?")) {
            tmp = path.substring(0, path.indexOf("?"));
        } else {
            tmp = path;
        }

        try {
            tmp = URLDecoder.decode(tmp, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tmp.substring(tmp.lastIndexOf("/") + 1);
    }

    /**
     * Counts input tags across all inputs blocks in the same nested order as extractMedia. m4's
     * offsets are relative to the block, so m3.start() is added to them. If index is past the last
     * tag, the text is returned unchanged.
     */
    private String replaceInputAt(String text, int index, String replacement) {
        Matcher m3 = Pattern.compile("<inputs.*?</inputs>", Pattern.CASE_INSENSITIVE).matcher(text);
        int count = 0;
        while (m3.find()) {
            Matcher m4 = Pattern.compile("<input .*?/>").matcher(m3.group());
            while (m4.find()) {
                if (count == index) {
                    return text.substring(0, m3.start() + m4.start()) + replacement
                            + text.substring(m3.start() + m4.end());
                }
                count++;
            }
        }
        return text;
    }

    /**
     * Writes the new content for this row through markEventDone, then broadcasts a fixed action so
     * receivers can reload.
     */
    private void saveContent(String newContent) {
        CalendarDatabase.getInstance(activity).markEventDone(note.id, newContent);
        activity.sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ACTION_NOTEBOOKWIDGET_DBCHANGED"));
    }

    private void updateStarView() {
        if (note.star == 0) {
            starView.setText("加星置顶");
            starView.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.star_off), null, null, null);

        } else {
            starView.setText("取消加星");
            starView.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.star_on), null, null, null);
        }
    }

    /**
     * Writes the star and sends a change notice only if it differs from the loaded value. Call
     * this only once the view is no longer shown, because bgView's drawable still refers to the
     * recycled bitmap.
     */
    public void prepareDestroy() {
        if (savedStar != note.star) {
            CalendarDatabase.getInstance(activity).updateEventStar(note.id + "", note.star);
            RefreshManager.getInstance(activity.getApplicationContext()).notifyChange(note.id,
                    6, note.lineType, note.subCatId);
        }
        if (bgBitmap != null) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
    }

    /**
     * The style is chosen by note.noteBg.
     */
    private NoteStationeryManager.NoteStationeryStyle getThemeStyle() {
        return NoteStationeryManager.getInstance().getStyle(activity, note.noteBg);
    }

    public void setOnRecordClickListener(RecordListener listener) {
        this.recordListener = listener;
    }

    /**
     * Receives the full path of the recording the user tapped in the page.
     */
    public interface RecordListener {
        void playRecord(String path);
    }
}
