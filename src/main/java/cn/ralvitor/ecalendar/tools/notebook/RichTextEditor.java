/*
 * Implements a scrolling note editor that keeps its content as a vertical stack of child views in
 * one LinearLayout: EditText boxes for text, RelativeLayout cells for images and LinearLayout
 * cells for audio records, and the code tells them apart by those classes alone. Content enters
 * either from HTML, which loadContent parses and merges on a worker thread before handing the
 * items to the UI thread through uiHandler, or from insertImage and insertRecord, which split the
 * focused box at the cursor. getItems reads the stack back, and toHtml turns it into one div/p
 * string while optionally collecting attachments. The shared counters mediaCount and tagCounter,
 * currentEditText and placeholderEdit are kept in step by every add and remove path, and
 * updateHint relies on mediaCount being accurate.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.AudioInfo;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.FileCache;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.view.ETScrollView;
import cn.ralvitor.eloader.image.ETNetImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the editor widget and as the listener for its own uiHandler, so parse results posted
 * from the worker thread arrive in handlerMessage on the UI thread.
 */
public class RichTextEditor extends ETScrollView implements HandlerUtils.MessageListener {
    /**
     * Padding for text boxes made by insertText; it is passed straight to setPadding, so it is 10
     * raw pixels, unlike the 10dp of the first box.
     */
    private final int defaultPadding = 10;
    private LayoutInflater inflater;
    private LinearLayout contentLayout;
    private LayoutTransition transition;
    private EditorListener editorListener;
    private NoticeDialog deleteDialog;
    private EditText placeholderEdit;//用于提示
    /**
     * Source of the tags given to each created box, image cell and record cell; it only grows and
     * never resets, even in clearContent.
     */
    private int tagCounter = 1;
    /**
     * The value -1 means no color was set, so createEditText keeps the layout's own color;
     * setTextColor and setHintTextColor store the value so boxes created later pick it up.
     */
    private int textColor = -1;
    private int hintTextColor = -1;
    /**
     * Number of image and record cells now in the stack; addImageWithText and addRecord raise it,
     * and the three remove paths and clearContent lower or reset it, and the hint logic depends on
     * it matching the views.
     */
    private int mediaCount = 0;
    /**
     * Shared by every box through createEditText; the only action is to refresh the hint when a
     * box has just become empty and no media exists.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            if (mediaCount == 0 && TextUtils.isEmpty(s)) {
                updateHint();
            }
        }
    };
    /**
     * True while renderItems rebuilds the stack, which makes scrollToView skip focusing and
     * scrolling for each restored box.
     */
    private boolean loadingContent;
    /**
     * Attached to the close button inside each image cell; the button's parent is the cell itself,
     * so that cell goes to the delete confirmation as type 0.
     */
    private View.OnClickListener imageCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RelativeLayout parentView = (RelativeLayout) v.getParent();
            confirmDelete(parentView, 0);

        }
    };
    /**
     * The box that insertImage and insertRecord split and hideKeyboard uses; it is updated by the
     * focus listener, by backspace merges, by renderItems and by focusLastEditText.
     */
    private EditText currentEditText;
    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (editorListener != null) {
                DataImageView imageView = (DataImageView) v.findViewById(R.id.edit_imageView);
                String absolutePath = imageView.getAbsolutePath()
                        .replaceAll("\\.w.*?\\.jpg", "")
                        .replaceAll("!w.*?\\.jpg", "")
                        .replace("file://", "");
                editorListener.onImageClick(absolutePath);
            }
        }
    };
    private View.OnClickListener recordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (editorListener != null) {
                DataRecordView dataRecordView = (DataRecordView) v.findViewById(R.id.ll_background);
                String path = dataRecordView.getPath();
                editorListener.onRecordClick(path);
            }
        }
    };
    /**
     * Returning true consumes the long press so the record cell's click listener does not also
     * fire.
     */
    private View.OnLongClickListener recordLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            confirmDelete(v, 1);
            return true;
        }
    };
    /**
     * Both listeners are built in the constructor before the first box is made, because
     * createEditText attaches them to every box it creates.
     */
    private View.OnKeyListener keyListener;
    private View.OnFocusChangeListener focusListener;

    public RichTextEditor(Context context) {
        this(context, null);
    }

    public RichTextEditor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private final int defaultType = 1;
    private HandlerUtils.WeakHandler uiHandler = new HandlerUtils.WeakHandler(this);

    /**
     * Builds the single vertical container, adds it as the scroll view's child and seeds it with
     * one full-height box showing the default hint, so the stack is never empty after
     * construction.
     */
    public RichTextEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.loadingContent = false;
        this.inflater = LayoutInflater.from(context);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        setupTransitions();
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        addView(contentLayout, contentParams);


        keyListener = new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts to the key-down of delete only; returning false lets the EditText still
                // do its own character deletion.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                        EditText edit = (EditText) v;
                        onBackspacePress(edit);
                    }
                }
                return false;
            }
        };

        focusListener = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Losing focus leaves currentEditText unchanged, so it keeps pointing at the
                    // last focused box.
                    currentEditText = (EditText) v;
                }
            }
        };
        LinearLayout.LayoutParams firstEditParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        EditText firstEdit = createEditText("请输入内容", UiUtils.dipToPx(context, 10));
        contentLayout.addView(firstEdit, firstEditParam);
        currentEditText = firstEdit;
    }

    /**
     * 在后台解析 html 内容，解析完成后在界面上显示
     */
    public void loadContent(final String html, final Handler handler, final ArrayList<AudioInfo> audios) {

        // Parsing and merging run off the UI thread; only the finished list is sent to uiHandler.
        // When the parse gives null or no items, neither message is sent and the view stays as it
        // was.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<RichTextItem> parse = RichTextHtml.parseWithImages(html, audios);
                if (parse != null && parse.size() > 0) {
                    //合并内容
                    for (int i = 0; i < parse.size(); i++) {
                        RichTextItem item = parse.get(i);
                        if (item.type == 0) {
                            if (i + 1 < parse.size()
                                    && parse.get(i + 1).type == 0) {
                                item.text = item.text + parse.get(i + 1).text;
                                parse.remove(i + 1);
                                i--;
                            }
                        }
                    }
                    // Keeps a text box at index 0 so that setText, updateHint and renderItems,
                    // which all look at child 0, find an EditText there.
                    if (parse.get(0).type != 0) {//第一个如果不是文本，加入空文本
                        RichTextItem edit = new RichTextItem();
                        edit.type = 0;
                        edit.text = "";
                        parse.add(0, edit);
                    }
                    uiHandler.obtainMessage(1, parse).sendToTarget();//设置UI
                    // The caller's handler gets what 15 as soon as the render message is queued,
                    // not after rendering has run.
                    handler.sendEmptyMessage(15);
                }
            }
        }).start();

    }

    public String getHtmlText() {
        return buildHtml();
    }

    /**
     * Assumes child 0 is an EditText; null or empty text clears it, and the cursor is put at the
     * end of the new text.
     */
    public void setText(String text) {
        if (TextUtils.isEmpty(text)){
            text = "";
        }
        EditText edit = (EditText) contentLayout.getChildAt(0);
        edit.setText(text);
        edit.setSelection(text.length());
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case 1:
                renderItems((ArrayList<RichTextItem>) msg.obj);
                break;
        }
    }

    /**
     * Rebuilds the stack from parsed items in order, always appending at the current child count.
     * Adding an image or record also appends an empty box after it, so the next text item merges
     * into that box instead of creating another: for [text "a", image, text "b"] the result is box
     * "a", image cell, box "b".
     */
    private void renderItems(ArrayList<RichTextItem> items) {
        loadingContent = true;
        clearContent();
        for (RichTextItem item : items) {
            if (item.type == 0) {
                insertText(getLastIndex(), item.text, true, true, false);
            } else if (item.type == 1) {
                addImage(getLastIndex(), item.imagePath);
            } else if (item.type == 2) {
                addRecord(getLastIndex(), item.recordPath, item.recordName, item.recordLength, item.mediaId, "", item.recordSize);
            }
        }
        // After a rebuild, insertions and keyboard hiding act on the first box rather than on
        // whichever box was focused last.
        currentEditText = (EditText) contentLayout.getChildAt(0);
        loadingContent = false;
    }

    /**
     * Plain holder passed between the parser, the view stack and toHtml; text is used for type 0,
     * imagePath for type 1, and the record fields plus mediaId for type 2.
     */
    public static class RichTextItem {
        // 0 文本, 1 图片, 2 录音
        public int type;
        public String text;
        public String mediaId = "";
        public String imagePath;
        public String recordName;
        public String recordPath;
        public int recordLength;
        public long recordSize;

        public RichTextItem() {
        }
    }

    /**
     * Animates child additions and removals in the container over 300 ms, the same delay
     * scrollToView waits before scrolling.
     */
    @TargetApi(11)
    private void setupTransitions() {
        transition = new LayoutTransition();
        contentLayout.setLayoutTransition(transition);
        transition.addTransitionListener(new LayoutTransition.TransitionListener() {

            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container,
                                        View view, int transitionType) {

            }

            @Override
            public void endTransition(LayoutTransition transition, ViewGroup container,
                                      View view, int transitionType) {
                if (!transition.isRunning() && transitionType == LayoutTransition.CHANGE_DISAPPEARING) {
                }
            }
        });
        transition.setDuration(300);
    }


    /*
     * 处理软键盘backSpace回退事件
     * 
     * @param editTxt 光标所在的文本输入框
     */
    private void onBackspacePress(EditText editTxt) {
        // Only a cursor at offset 0 acts here, even if the box holds text after the cursor; the
        // removed or merged view is the one directly above this box.
        int startSelection = editTxt.getSelectionStart();
        if (startSelection == 0) {
            int editIndex = contentLayout.indexOfChild(editTxt);
            // For the first child, getChildAt(-1) returns null, so backspace at the very top does
            // nothing extra.
            View preView = contentLayout.getChildAt(editIndex - 1); // 如果editIndex-1<0,
            // 则返回的是null
            if (preView != null) {
                // RelativeLayout is checked before LinearLayout, and these classes are not
                // subclasses of each other, so images and records each reach their own dialog
                // type.
                if (preView instanceof RelativeLayout) {
                    // 光标EditText的上一个view对应的是图片
                    confirmDelete(preView, 0);
                } else if (preView instanceof LinearLayout) {
                    // 光标EditText的上一个view对应的是录音，确认后删除该录音
                    confirmDelete(preView, 1);
                } else if (preView instanceof EditText) {
                    // 光标EditText的上一个view对应的还是文本框EditText
                    String srcStr = editTxt.getText().toString();
                    EditText preEdit = (EditText) preView;
                    String preStr = preEdit.getText().toString();
                    // Merges this box into the one above: with "ab" above and "cd" here, the upper
                    // box becomes "abcd", gains focus and gets the cursor at 2, the join point.
                    contentLayout.removeView(editTxt);
                    preEdit.setText(preStr + srcStr);
                    preEdit.requestFocus();
                    preEdit.setSelection(preStr.length(), preStr.length());
                    currentEditText = preEdit;
                }
            }
        }
    }

    /**
     * Notifies the listener with the normalized image path and a null record path before removing
     * the cell; the hint is refreshed once the last media item is gone.
     */
    private void removeImageView(View imageView) {
        if (editorListener != null) {
            DataImageView image = (DataImageView) imageView.findViewById(R.id.edit_imageView);
            String absolutePath = image.getAbsolutePath()
                    .replaceAll("\\.w.*?\\.jpg", "")
                    .replaceAll("!w.*?\\.jpg", "")
                    .replace("file://", "");//去掉file://
            editorListener.onMediaDelete(absolutePath, null);
        }
        contentLayout.removeView(imageView);
        mediaCount--;
        if (mediaCount == 0) {
            updateHint();
        }
    }

    /**
     * Same flow as removeImageView, but the listener gets a null image path and the record's
     * stored path unchanged.
     */
    private void removeRecordView(View recordView) {
        if (editorListener != null) {
            DataRecordView dataRecordView = (DataRecordView) recordView.findViewById(R.id.ll_background);
            String path = dataRecordView.getPath();
            editorListener.onMediaDelete(null, path);
        }
        contentLayout.removeView(recordView);
        mediaCount--;
        if (mediaCount == 0) {
            updateHint();
        }
    }

    /**
     * Empties the stack and zeroes mediaCount; currentEditText and placeholderEdit are not reset
     * here, and callers such as renderItems add the new content right after.
     */
    public void clearContent() {
        contentLayout.removeAllViews();
        mediaCount = 0;
    }

    /**
     * Equal to the child count, so using it as an insert index appends at the end.
     */
    public int getLastIndex() {
        int lastEditIndex = contentLayout.getChildCount();
        return lastEditIndex;
    }

    /**
     * Returns -1 when currentEditText is not in the container, for example right after
     * clearContent.
     */
    public int getCurrentCursorIndex() {
        int editIndex = contentLayout.indexOfChild(currentEditText);
        return editIndex;
    }

    /**
     * Counts image cells with start inclusive and end exclusive; end is clamped to the child
     * count, so a large end such as Integer.MAX_VALUE counts to the last child.
     */
    public int countImagesBetween(int start, int end) {
        int count = 0;
        end = Math.min(end, contentLayout.getChildCount());
        for (int i = start; i < end; i++) {
            View view = contentLayout.getChildAt(i);
            if (view instanceof RelativeLayout) {
                count++;
            }
        }
        return count;
    }

    /**
     * Every box gets the shared key, focus and text listeners, a fresh tag, equal top and bottom
     * padding, and any stored colors, so boxes stay consistent however they are created.
     */
    public EditText createEditText(String hint, int paddingTop) {
        EditText editText = (EditText) inflater.inflate(R.layout.rich_edittext, null);
        editText.setOnKeyListener(keyListener);
        editText.setTag(tagCounter++);
        editText.setPadding(0, paddingTop, 0, paddingTop);
        editText.setHint(hint);
        editText.setOnFocusChangeListener(focusListener);
        editText.addTextChangedListener(textWatcher);
        if (textColor != -1) {
            editText.setTextColor(textColor);
        }
        if (hintTextColor != -1) {
            editText.setHintTextColor(hintTextColor);
        }
        return editText;
    }

    /**
     * The close button gets the same tag as its cell and the shared close listener, which finds
     * the cell through getParent.
     */
    private RelativeLayout createImageView() {
        RelativeLayout imageView = (RelativeLayout) inflater.inflate(R.layout.edit_imageview, null);
        imageView.setTag(tagCounter++);
        View closeView = imageView.findViewById(R.id.image_close);
        closeView.setTag(imageView.getTag());
        closeView.setOnClickListener(imageCloseListener);
        return imageView;
    }

    /***
     * 插入一张图片
     *
     * @param absolutePath 图片路径
     */
    public void insertImage(String absolutePath) {
        // Splits the focused box at the cursor; text before the cursor is trimmed, so a cursor
        // preceded only by spaces counts as being at the start.
        String curEditorStr = currentEditText.getText().toString();
        int cursorIndex = currentEditText.getSelectionStart();
        String textBeforeCursor = curEditorStr.substring(0, cursorIndex).trim();

        int lastEditIndex = contentLayout.indexOfChild(currentEditText);

        // At the start, a new empty box is put at the current index, which pushes the current box
        // down one place, and the image goes between them; the box after the image then takes
        // focus.
        if (curEditorStr.length() == 0 || textBeforeCursor.length() == 0) {
            // 如果EditText为空，或者光标已经顶在了editText的最前面，则直接插入图片，并且EditText下移即可
            insertText(lastEditIndex, "", false, false, false);
            addImage(lastEditIndex + 1, absolutePath);
        } else {
            // 如果EditText非空且光标不在最顶端，则需要添加新的imageView并添加新的EditText
            currentEditText.setText(textBeforeCursor);

            String textAfterCursor = curEditorStr.substring(cursorIndex).trim();
            if (textAfterCursor.length() == 0) {
                // 如果光标已经顶在了editText的最末端，则需要添加新的imageView和EditText
                textAfterCursor = " ";
            }
            addImageWithText(lastEditIndex + 1, absolutePath, textAfterCursor);
        }
        hideKeyboard();
    }

    /**
     * 插入一个录音
     *
     * @param path      路径
     * @param name      录音名称
     * @param seconds   录音时长
     * @param mediaId   媒体id
     * @param sizeByByt 录音字节大小
     */
    public void insertRecord(String path, String name, int seconds, String mediaId, long sizeByByt) {
        // Follows insertImage, except that both calls into insertText pass mergeBefore true.
        String curEditorStr = currentEditText.getText().toString();
        int cursorIndex = currentEditText.getSelectionStart();
        String textBeforeCursor = curEditorStr.substring(0, cursorIndex).trim();
        int lastEditIndex = contentLayout.indexOfChild(currentEditText);

        // 光标EditText
        if (curEditorStr.length() == 0 || textBeforeCursor.length() == 0) {
            // 如果EditText为空，或者光标已经顶在了editText的最前面，则直接插入录音，并且EditText下移即可
            insertText(lastEditIndex, "", true, false, false);
            addRecord(lastEditIndex + 1, path, name, seconds, mediaId, "", sizeByByt);
        } else {
            // 如果EditText非空且光标不在最顶端，则需要添加新的录音view并添加新的EditText
            currentEditText.setText(textBeforeCursor);

            // 光标向后换行的EditText
            String textAfterCursor = curEditorStr.substring(cursorIndex).trim();
            if (textAfterCursor.length() == 0) {
                // 如果光标已经顶在了editText的最末端，则需要添加新的录音view和EditText
                textAfterCursor = " ";
            }

            // The record is added directly after the shortened box, and its following box receives
            // the text after the cursor, or a space when none is left.
            addRecord(lastEditIndex + 1, path, name, seconds, mediaId, textAfterCursor, sizeByByt);
        }
        hideKeyboard();
    }

    /**
     * 隐藏软键盘
     */
    public void hideKeyboard() {
        // Uses the window token of currentEditText, so that box must be attached to a window for
        // the hide request to reach it.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(currentEditText.getWindowToken(), 0);// 隐藏输入法
    }

    /**
     * Places content at index by merging into a neighbour box when allowed, and creates a new box
     * only when neither neighbour is a text box. Merging into the box before appends the content
     * directly if that box is blank, otherwise after a newline, and returns even when there is
     * nothing to append.
     */
    public void insertText(int index, CharSequence content, boolean mergeBefore, boolean mergetNext,
                           boolean scrollTo) {
        if (mergeBefore) {
            View pre = contentLayout.getChildAt(index - 1);
            if (pre instanceof EditText) {
                if (TextUtils.isEmpty(((EditText) pre).getText().toString().trim())) {
                    ((EditText) pre).append(content);
                } else if (!TextUtils.isEmpty(content)) {
                    ((EditText) pre).append("\n" + content);
                }
                if (scrollTo) {
                    scrollToView((EditText) pre);
                }
                return;
            }
        }
        if (mergetNext) {
            // A blank next box is replaced by content; empty content keeps the next box's text;
            // otherwise content, a newline and the old text are joined, so "a" into a box holding
            // "b" gives "a\nb".
            View next = contentLayout.getChildAt(index);
            if (next instanceof EditText) {
                String nT = "";
                if (TextUtils.isEmpty(((EditText) next).getText().toString().trim())) {
                    nT = content.toString();
                } else if (TextUtils.isEmpty(content)) {
                    nT = ((EditText) next).getText().toString();
                } else {
                    nT = content + "\n" + ((EditText) next).getText().toString();
                }
                ((EditText) next).setText(nT);

                if (scrollTo) {
                    scrollToView((EditText) next);
                }
                return;
            }
        }
        // No neighbour was a text box, so a new box with the default padding and no hint is
        // created at index.
        EditText editText = createEditText("", defaultPadding);
        editText.setText(content);
        editText.setOnFocusChangeListener(focusListener);
        contentLayout.addView(editText, index);
        if (scrollTo) {
            scrollToView(editText);
        }
    }

    /**
     * Focuses the box at once but scrolls 300 ms later, after the layout transition has moved the
     * children; during loadContent rendering neither step happens.
     */
    private final void scrollToView(final EditText target) {
        if (!loadingContent) {
            target.requestFocus();
            // 延迟300ms后滚动到该输入框
            getHandler().postDelayed(new Runnable() {
                public void run() {
                    // View.getY needs API 11, so older devices only get the focus change without
                    // the scroll.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        smoothScrollTo(0, (int) target.getY());
                    }
                }
            }, 300L);
        }
    }

    public void addImage(int index, String filePath) {
        addImageWithText(index, filePath, "");
    }

    /**
     * 添加一张图片
     *
     * @param index         图片的位置
     * @param filePath      图片路径
     * @param followingText 图片后面的文本
     */
    public void addImageWithText(int index, String filePath, String followingText) {
        // The listener below picks the display size only after the bitmap is known; the cell is
        // added to the stack before loading finishes.
        RelativeLayout imageLayout = createImageView();

        ETNetImageView.OnImageLoadListener listener = new ETNetImageView.OnImageLoadListener() {
            @Override
            public void onLoadSuccess(ETNetImageView iv) {
                if (iv != null) {
                    // Images smaller than 110dp on either side are stretched with FIT_XY to a
                    // fixed size. Example at a density where 110dp is 110px: a 50x100 image gives
                    // 110*100/50 = 220, so the view is 110 wide and min(220, screen height) tall;
                    // a 100x50 image becomes min(220, screen width minus 30dp) wide and 110 tall.
                    int defaultSize = UiUtils.dipToPx(getContext(), 110);
                    if (iv.getImageBitmap() != null) {
                        int originalWidth = AppPaths.screenWidth - UiUtils.dipToPx(getContext(), 30);
                        int originalHeight = AppPaths.screenHeight;
                        int imageWidth = iv.getImageBitmap().getWidth();
                        int imageHeight = iv.getImageBitmap().getHeight();
                        //判断图片大小
                        if (imageWidth < defaultSize || imageHeight < defaultSize) {
                            iv.setAdjustViewBounds(false);
                            iv.setScaleType(ImageView.ScaleType.FIT_XY);
                            //放大缩略图
                            if (imageWidth > 0 && imageHeight > 0) {
                                if (imageWidth < imageHeight) {
                                    int finalWidth = (defaultSize * imageHeight) / imageWidth;
                                    originalHeight = finalWidth > originalHeight ? originalHeight : finalWidth;
                                    originalWidth = defaultSize;
                                } else {
                                    int finalHeight = (defaultSize * imageWidth) / imageHeight;
                                    originalWidth = finalHeight > originalWidth ? originalWidth : finalHeight;
                                    originalHeight = defaultSize;
                                }
                            } else {
                                originalWidth = originalHeight = defaultSize;
                            }
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(originalWidth, originalHeight);
                            iv.setLayoutParams(layoutParams);
                        } else {
                            // Larger images keep their aspect ratio with FIT_CENTER, bounded by
                            // the screen width minus 30dp and by the screen height.
                            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            iv.setMaxWidth(originalWidth);
                            iv.setMaxHeight(originalHeight);
                            iv.setAdjustViewBounds(true);
                        }
                    } else {
                        // With no bitmap available, the cell falls back to a 110dp square, as it
                        // does when loading fails.
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(defaultSize, defaultSize);
                        iv.setLayoutParams(layoutParams);
                        iv.setAdjustViewBounds(false);
                    }
                }
            }

            @Override
            public void onLoadFailed(ETNetImageView iv, String error) {
                if (iv != null) {
                    int defaultSize = UiUtils.dipToPx(getContext(), 110);
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(defaultSize, defaultSize);
                    iv.setLayoutParams(layoutParams);
                    iv.setAdjustViewBounds(false);
                }
            }
        };
        DataImageView imageView = (DataImageView) imageLayout.findViewById(R.id.edit_imageView);
        if (filePath.startsWith("file://"))
            imageView.loadImage(filePath.replace("file://", ""), -1, listener);
        else
            imageView.loadImage(filePath, -1, listener);
        imageView.setAbsolutePath(filePath);
        imageView.setOnClickListener(imageClickListener);

        contentLayout.addView(imageLayout, index);

        // 在图片后面插入或合并EditText并将焦点定位
        insertText(index + 1, followingText, true, true, true);

        mediaCount++;
        // The hint only needs refreshing when the first media item appears, because one media item
        // already makes the note non-empty.
        if (mediaCount == 1) {
            updateHint();
        }
    }

    /**
     * 添加一个录音标签
     *
     * @param index             录音单元的位置
     * @param path              录音路径
     * @param name              录音名称
     * @param seconds           录音时长
     * @param mediaId           媒体id
     * @param followingText     录音后面的文本
     * @param sizeByBytes       录音字节大小
     */
    public void addRecord(int index, String path, String name, int seconds, String mediaId,
                          String followingText, long sizeByBytes) {
        // Click opens the record through the listener and long press asks to delete it; unlike
        // image cells, a record cell has no close button.
        LinearLayout recordLayout = createRecordView(path, name, seconds, mediaId, sizeByBytes);
        recordLayout.setOnClickListener(recordClickListener);
        recordLayout.setOnLongClickListener(recordLongClickListener);

        contentLayout.addView(recordLayout, index);

        // 添加录音后面的EditText，并将焦点定位
        insertText(index + 1, followingText, true, true, true);
        mediaCount++;
        if (mediaCount == 1) {
            updateHint();
        }
    }

    /**
     * Reads the stack back in order, trimming text and skipping blank boxes, so the result can be
     * empty and never holds empty text items; record items carry name, path, length and mediaId
     * but leave recordSize at 0.
     */
    public List<RichTextItem> getItems() {
        List<RichTextItem> itemList = new ArrayList<RichTextItem>();
        int childCount = contentLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View itemView = contentLayout.getChildAt(i);
            RichTextItem item = null;
            item = new RichTextItem();
            if (itemView instanceof EditText) {
                EditText item_edit = (EditText) itemView;
                item.type = 0;
                item.text = item_edit.getText().toString().trim();
                if (TextUtils.isEmpty(item.text)) {
                    continue;
                }
            } else if (itemView instanceof RelativeLayout) {
                DataImageView item_imageView = (DataImageView) itemView.findViewById(R.id.edit_imageView);
                item.type = 1;
                item.imagePath = item_imageView.getAbsolutePath();
            } else if (itemView instanceof LinearLayout) {
                DataRecordView item_record = (DataRecordView) itemView.findViewById(R.id.ll_background);
                item.type = 2;

                item.recordName = item_record.getName();
                item.recordPath = item_record.getPath();
                item.recordLength = item_record.getLength();
                item.mediaId = item_record.getMediaId();
            }
            itemList.add(item);
        }
        return itemList;
    }

    /**
     * 创建录音view
     */
    private LinearLayout createRecordView(String path, String name, int length, String mediaId, long sizeByBytes) {
        // Every record cell gets a fresh tag from the shared counter, and the data view keeps
        // path, name, length and mediaId for getItems and the listeners.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.record_item, null);
        layout.setTag(tagCounter++);

        DataRecordView record = (DataRecordView) layout.findViewById(R.id.ll_background);
        record.setPath(path);
        record.setName(name);
        record.setLength(length);
        record.setMediaId(mediaId);
        int corner = UiUtils.dipToPx(getContext(), 20);
        UiUtils.setCornerBackground(record, corner);

        TextView duration = (TextView) layout.findViewById(R.id.filename_textview);
        String title;
        // The label is the name without ".mp3", or the last path segment when there is no name;
        // titles over 18 characters keep their last 18, so a 20-character title shows characters 2
        // through 19.
        if (!TextUtils.isEmpty(name)) {
            title = name.replace(".mp3", "");
        } else {
            title = path.substring(path.lastIndexOf("/") + 1);
            title = title.replace(".mp3", "");
        }
        if (title.length() > 18) {
            duration.setText(title.substring(title.length() - 18, title.length()));
        } else {
            duration.setText(title);
        }

        TextView duration_min = (TextView) layout.findViewById(R.id.textView1);
        // A positive length is shown as minutes and seconds: 125 gives 2 and 5, each passed to
        // formatTwoDigits and joined by a colon.
        if (length > 0) {
            duration_min.setVisibility(View.VISIBLE);
            int m = length / 60;
            int mm = length % 60;
            duration_min.setText(UiUtils.formatTwoDigits(m) + ":" + UiUtils.formatTwoDigits(mm));
        } else {
            // With no length, the label falls back to the given byte size, then to the size of a
            // local file at path, then to the size of a file at any path FileCache returns; if all
            // of these fail, the label keeps its layout visibility.
            if (sizeByBytes > 0) {
                duration_min.setVisibility(View.VISIBLE);
                String size = UiUtils.formatFileSize(sizeByBytes);
                duration_min.setText(size);
            } else {
                File file = new File(path);
                if (file.exists()) {
                    duration_min.setVisibility(View.VISIBLE);
                    duration_min.setText(UiUtils.formatFileSize(file.length()));
                } else {
                    String finalPath = FileCache.getOrDownloadImage(path, null);
                    if (finalPath != null) {
                        duration_min.setVisibility(View.VISIBLE);
                        duration_min.setText(UiUtils.formatFileSize(new File(finalPath).length()));
                    }
                }
            }
        }
        return layout;
    }

    public void setRichEditTextListener(EditorListener listener) {
        this.editorListener = listener;
    }

    /**
     * onMediaDelete gives one path and null for the other: the image path for images and the
     * record path for records.
     */
    public interface EditorListener {
        void onImageClick(String path);

        void onRecordClick(String path);

        void onMediaDelete(String imgPath, String recordPath);
    }

    /**
     * Makes one dialog on first use and reuses it; the message and positive button are set again
     * on every call, so the delete always acts on the current target and type. Type 0 means an
     * image and any other value a record, and a null target shows nothing.
     */
    private void confirmDelete(final View target, final int type) {

        if (deleteDialog == null) {
            deleteDialog = new NoticeDialog(getContext());
            deleteDialog.setTitleText(getContext().getString(R.string.wenxintishi));
            deleteDialog.setNegativeButton(getContext().getString(R.string.btn_cancel), null);
        }
        if (target != null) {
            if (type == 0) {
                deleteDialog.setMessageText("确定删除图片?删除后无法恢复。");
            } else {
                deleteDialog.setMessageText("确定删除录音?删除后无法恢复。");
            }
            deleteDialog.setPositiveButton(getContext().getString(R.string.btn_delete), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type == 0) {
                        removeImageView(target);
                    } else {
                        removeRecordView(target);
                    }
                }
            });
            deleteDialog.show();
        }
    }

    /**
     * 生成html，并把图片和录音分别加入附件集合
     *
     * @param attachment 图片附件集合，可为null
     * @param media      录音附件集合，可为null
     * @return html文本
     */
    public String toHtml(ArrayList<AudioInfo> attachment, ArrayList<AudioInfo> media) {
        // An empty stack, or one holding only blank boxes, returns an empty string, because
        // getItems drops blank text.
        List<RichTextItem> items = getItems();
        StringBuilder sb = new StringBuilder();
        if (items != null && items.size() > 0) {
            if (items.size() == 1 && items.get(0).type == 0 && TextUtils.isEmpty(items.get(0).text)) {
                return "";
            }
            // The output is one div holding one p. Text is HTML-escaped, newlines become <br>,
            // and every media element except a leading one is preceded by <br>.
            sb.append("<div jallalor-format='limited'>" + "<p>");
            for (int i = 0; i < items.size(); i++) {
                RichTextItem item = items.get(i);
                if (item.type == 0) {
                    sb.append(TextUtils.htmlEncode(item.text).replace("\n", "<br>"));
                } else if (item.type == 1) {
                    String extension = item.imagePath;
                    if (!item.imagePath.startsWith("http:") && !item.imagePath.startsWith("https:") && !item.imagePath.startsWith("file://")) {
                        extension = "file://" + item.imagePath;
                    }
                    if (i == 0) {
                        sb.append("<img src=\"").append(extension).append("\"/>");
                    } else {
                        sb.append("<br>").append("<img src=\"").append(extension)
                                .append("\"/>");
                    }
                    //这里因为添加附件到集合中
                    if (attachment != null) {
                        AudioInfo image = new AudioInfo();
                        image.path = item.imagePath;
                        image.flag = 1;
                        attachment.add(image);
                    }

                } else if (item.type == 2) {
                    String extension = item.recordPath;
                    if (!item.recordPath.startsWith("http:") && !item.recordPath.startsWith("file://")) {
                        extension = "file://" + item.recordPath;
                    }
                    if (i == 0) {
                        sb.append("<video controls=\"controls\">")
                                .append("<source src=\"").append(extension)
                                .append("\" media_id=\"").append(item.mediaId)
                                .append("\"/>").append("</video>");
                    } else {
                        sb.append("<br>").append("<video controls=\"controls\">")
                                .append("<source src=\"").append(extension)
                                .append("\" media_id=\"").append(item.mediaId)
                                .append("\"/>").append("</video>");
                    }
                    if (media != null) {
                        AudioInfo video = new AudioInfo();
                        video.path = item.recordPath;
                        video.flag = 1;
                        media.add(video);
                    }
                }
            }
            sb.append("</p></div>");
        }
        return sb.toString();
    }

    /**
     * Same output as toHtml without collecting any attachments.
     */
    public String buildHtml() {
        String html = toHtml(null, null);
        return html;
    }

    /**
     * 按图片路径删除图片
     *
     * @param imgPath 图片路径
     */
    public void removeImageByPath(String imgPath) {
        int childCount = contentLayout.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View childAt = contentLayout.getChildAt(i);
                if (childAt instanceof RelativeLayout) {
                    DataImageView child = (DataImageView) childAt.findViewById(R.id.edit_imageView);
                    String absolutePath = child.getAbsolutePath()
                            .replace("file://", "")//先去掉file://
                            .replaceAll("\\.w.*?\\.jpg", "")
                            .replaceAll("!w.*?\\.jpg", "");
                    if (TextUtils.equals(imgPath, absolutePath)) {
                        contentLayout.removeView(childAt);
                        mediaCount--;
                        if (mediaCount == 0) {
                            updateHint();
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Colors every existing box now and stores the color so that boxes created later get it too.
     */
    public void setTextColor(int color) {
        textColor = color;
        int childCount = contentLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View itemView = contentLayout.getChildAt(i);
            if (itemView instanceof EditText) {
                ((EditText) itemView).setTextColor(color);
            }
        }
    }

    /**
     * Only the first box in the stack is recolored now; other boxes get the stored hint color when
     * createEditText makes them.
     */
    public void setHintTextColor(int color) {
        hintTextColor = color;
        int childCount = contentLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View itemView = contentLayout.getChildAt(i);
            if (itemView instanceof EditText) {
                ((EditText) itemView).setHintTextColor(color);
                break;
            }
        }
    }

    /**
     * 更新提示
     */
    private void updateHint() {
        // The note counts as empty only when there is no media and no box contains any character;
        // a non-text child also makes it non-empty.
        boolean mEmpty = true;
        if (mediaCount > 0) {
            mEmpty = false;
        } else {
            //文本
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                View itemView = contentLayout.getChildAt(i);
                if (itemView instanceof EditText) {
                    if (!TextUtils.isEmpty(((EditText) itemView).getText().toString())) {
                        mEmpty = false;
                        break;
                    }
                } else {
                    mEmpty = false;
                    break;
                }
            }
        }
        // On the first call every box's hint is cleared, except that child 0 gets the default hint
        // and becomes placeholderEdit when the note is empty.
        if (placeholderEdit == null) {
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                View itemView = contentLayout.getChildAt(i);
                if (itemView instanceof EditText) {
                    if (mEmpty && 0 == i) {
                        ((EditText) itemView).setHint("请输入内容");
                        placeholderEdit = (EditText) itemView;
                    } else {
                        ((EditText) itemView).setHint("");
                    }
                }
            }
        } else {
            // Later calls clear the old placeholder and, when the note is empty and child 0 is a
            // box, give child 0 the hint and make it the placeholder.
            placeholderEdit.setHint("");
            if (mEmpty) {
                placeholderEdit.setHint("");
                View itemView = contentLayout.getChildAt(0);
                if (itemView instanceof EditText) {
                    ((EditText) itemView).setHint("请输入内容");
                    placeholderEdit = (EditText) itemView;
                }
            }
        }
    }

    /**
     * Searches from the end for the last text box, puts the cursor after its text, shows the
     * keyboard and makes it currentEditText; with no text box nothing changes.
     */
    public void focusLastEditText() {
        int childCount = contentLayout.getChildCount() - 1;
        for (int i = childCount; i >= 0; i--) {
            View itemView = contentLayout.getChildAt(i);
            if (itemView instanceof EditText) {
                itemView.requestFocus();
                ((EditText) itemView).setSelection(((EditText) itemView).getText().length());
                UiUtils.showKeyboard(((EditText) itemView));
                currentEditText = (EditText) itemView;
                break;
            }
        }
    }

    /**
     * Exposes the container itself; children added or removed through it bypass mediaCount and the
     * hint updates.
     */
    public LinearLayout getAllLayout() {
        return contentLayout;
    }


}
