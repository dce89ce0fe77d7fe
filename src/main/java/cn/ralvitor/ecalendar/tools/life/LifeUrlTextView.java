/*
 * A text view that shows text built from several pieces and handles touches on its own
 * WebLinkSpans. On DOWN it finds the span under the finger, highlights and selects it; moving off
 * the span drops it; UP over the same span hands it the click listener and fires its click, and
 * CANCEL only clears the highlight. Except on Smartisan devices it draws with the icomoon.ttf
 * asset typeface.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;

public class LifeUrlTextView extends TextView {

    /*
     * Captures the currently active WebLinkSpan. Only used when a touch event
     * is taking place.
     */
    public WebLinkSpan activeSpan;
    private boolean useDefaultTouch = false;
    /* Used to track when a non-link was touched. */
    private boolean spanTouched = false;
    private WebLinkSpan.LinkClickListener clickListener;
    public LifeUrlTextView(Context context) {
        super(context);
        initTypeface();
    }

    public LifeUrlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTypeface();
    }

    public LifeUrlTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTypeface();
    }

    private void initTypeface() {
        // The asset typeface is loaded per instance and skipped on devices whose brand,
        // lower-cased, is "smartisan".
        if (!Build.BRAND.toLowerCase().equals("smartisan")) {
            // 传入ttf字体文件所在的路径，在Asset文件夹 生成一个Typeface对象
            Typeface typeFace = Typeface.createFromAsset(getResources().getAssets(),
                    "icomoon.ttf");
            this.setTypeface(typeFace);// 设置该字体
        }
    }

    /**
     * Clears the text, then appends each piece in order; a null list leaves the view empty.
     */
    public void setText(ArrayList<CharSequence> list) {
        this.setText("");
        int length = 0;
        if (list != null) {
            length = list.size();
        }
        for (int i = 0; i < length; i++) {
            this.append(list.get(i));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;

        if (this.useDefaultTouch) {
            result = super.onTouchEvent(event);
        } else {
            CharSequence text = this.getText();
            // Spans are looked up, and the selection set, on this Spannable built from the current
            // text.
            Spannable sText = Spannable.Factory.getInstance().newSpannable(text);

            int action = event.getAction();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    this.activeSpan = this.findSpanAt(this, sText, event);
                    if (this.activeSpan != null) {
                        this.activeSpan.setHighlighted(true);
                        Selection.setSelection(sText, sText.getSpanStart(this.activeSpan),
                                sText.getSpanEnd(this.activeSpan));
                        // spanTouched records whether DOWN landed on a link; it decides the return
                        // value for the whole gesture.
                        this.spanTouched = true;
                    } else {
                        this.spanTouched = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                // Only UP triggers the click; CANCEL just removes the highlight and selection.
                case MotionEvent.ACTION_CANCEL:
                    if (this.activeSpan != null) {
                        this.activeSpan.setHighlighted(false);
                        if (action == MotionEvent.ACTION_UP) {
                            // The click listener is attached to the span right before its click,
                            // so spans need no listener of their own.
                            this.activeSpan.setLinkClickListener(clickListener);
                            this.activeSpan.onClick(this);
                        }
                    }
                    this.activeSpan = null;
                    Selection.removeSelection(sText);
                    break;
                case MotionEvent.ACTION_MOVE:
                    WebLinkSpan span = this.findSpanAt(this, sText, event);
                    // Sliding off the link drops it, so a later UP over other text fires no click.
                    if ((this.activeSpan != null) && (span != this.activeSpan)) {
                        this.activeSpan.setHighlighted(false);
                        this.activeSpan = null;
                        Selection.removeSelection(sText);
                    }
                    break;
            }

            // Returning false when DOWN missed a link leaves the rest of that gesture to other
            // handlers.
            result = this.spanTouched;
        }
        return result;
    }

    /**
     * Maps the touch into layout coordinates by subtracting total padding and adding scroll, e.g.
     * x 50 with 10px left padding and no scroll becomes 40, then finds the line for y and the
     * character offset for x, and returns the first WebLinkSpan covering that offset or null.
     */
    private WebLinkSpan findSpanAt(TextView widget, Spannable buffer, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        WebLinkSpan[] spans = buffer.getSpans(off, off, WebLinkSpan.class);
        WebLinkSpan span = null;
        if (spans.length > 0) {
            span = spans[0];
        }
        return span;
    }

    /**
     * Stored and attached to a span only when that span is clicked.
     */
    public void setCustomClickListener(WebLinkSpan.LinkClickListener l){
        clickListener = l;
    }
}
