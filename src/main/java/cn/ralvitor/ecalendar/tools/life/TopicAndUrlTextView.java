/*
 * A TextView that shows a list of text pieces appended in order, can cut them to a line limit
 * ending in a "...全文" link, and sends taps to the clickable spans inside the text. setTextWithLink
 * appends the pieces and posts truncateToMaxLines, so the cut runs after layout, when line counts
 * and widths exist. onTouchEvent and findSpanAt share pressedSpan. ACTION_DOWN picks the span
 * under the finger and marks it pressed, moving off that span cancels it, and ACTION_UP fires its
 * onClick. The span kinds handled are WebLinkSpan, TopicLinkSpan and LifeDetailSpan, looked up in
 * that priority order.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;

import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.bean.PostBean;

public class TopicAndUrlTextView extends TextView {
    /**
     * Returned by onTouchEvent. It is set on ACTION_DOWN according to whether a span was hit, so
     * the gesture's later events are consumed only when the press began on a span.
     */
    private boolean touchHandled = false;
    private String topicName = "";
    /**
     * When true, onTouchEvent hands every event to TextView's own handling and skips the span
     * logic.
     */
    private boolean defaultTouch = false;
    /**
     * Line limit used by truncateToMaxLines; 0 or less disables cutting.
     */
    public int maxLine = 0;
    private int moreWidth;

    public TopicAndUrlTextView(Context context) {
        super(context);
        init();
    }

    public TopicAndUrlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public TopicAndUrlTextView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    private void init() {

        // Every brand except "smartisan" (compared in lower case) gets the icomoon.ttf typeface
        // from assets.
        if (!Build.BRAND.toLowerCase().equals("smartisan")) {
            setTypeface(Typeface.createFromAsset(getResources().getAssets(),
                    "icomoon.ttf"));
        }
        // The suffix is measured after the typeface is set, so moreWidth matches the paint
        // actually used to draw it.
        moreWidth = UiUtils.measureTextWidth(getPaint(), "...全文");

    }

    /**
     * Only a positive value is passed to setMaxLines; 0 turns cutting off but leaves any earlier
     * setMaxLines value in place.
     */
    public void setOwnMaxLine(int maxLine) {
        this.maxLine = maxLine;
        if (maxLine > 0) {
            this.setMaxLines(maxLine);
        }
    }

    /**
     * Passes no PostBean, so truncateToMaxLines does nothing and the text is never cut or given
     * the "全文" link.
     */
    public void setText(ArrayList<CharSequence> texts) {
        setTextWithLink(texts, null);
    }

    /**
     * A null list leaves the view empty. The cut is posted rather than run here because
     * getLineCount and getLayout are only meaningful after the next layout pass.
     */
    public void setTextWithLink(ArrayList<CharSequence> texts, final PostBean p) {
        setText("");
        int length = texts != null ? texts.size() : 0;
        for (int i = 0; i < length; i++) {
            append(texts.get(i));
        }
        post(new Runnable() {

            @Override
            public void run() {
                truncateToMaxLines(p);

            }
        });
    }

    /**
     * If the last allowed line plus moreWidth reaches the layout width, the text is cut 5
     * characters before that line's end, and if it still overflows, 4 characters before the new
     * line end; otherwise it is cut exactly at the line end. For example, with maxLine 3 and line
     * index 2 ending at offset 120, an overflowing line is cut to 115 characters. "..." and a "全文"
     * span bound to p are then appended. Any exception in these steps is caught and ignored,
     * keeping whatever text had been set up to that point.
     */
    private void truncateToMaxLines(PostBean p) {
        if (maxLine > 0 && p != null) {
            int currentLine = getLineCount();
            if (currentLine > maxLine) {
                try {
                    // make room for the "...全文" suffix on the last visible line
                    if (getLayout().getLineRight(maxLine - 1) + moreWidth >= getLayout().getWidth()) {
                        setText(getText().subSequence(0, getLayout().getLineEnd(maxLine - 1) - 5));
                        if (getLayout().getLineRight(maxLine - 1) + moreWidth >= getLayout().getWidth()) {
                            setText(getText().subSequence(0, getLayout().getLineEnd(maxLine - 1) - 4));
                        }
                    } else {
                        setText(getText().subSequence(0, getLayout().getLineEnd(maxLine - 1)));
                    }
                    // Dropping a trailing newline keeps "..." on the last visible line instead of
                    // starting a new one.
                    if (getText().toString().endsWith("\n") && getText().length() >= 1) {
                        setText(getText().subSequence(0, getText().length() - 1));
                    }
                    append("...");
                    SpannableString spannableString = new SpannableString("全文");
                    spannableString.setSpan(new LifeDetailSpan(getContext(), p), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    append(spannableString);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * The span under the current press, held from ACTION_DOWN until UP, CANCEL or a move off it.
     */
    public ClickableSpan pressedSpan;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (defaultTouch) {
            return super.onTouchEvent(event);
        }
        CharSequence text = getText();
        // Span lookup and selection below work on this Spannable built from the current text.
        Spannable stext = Spannable.Factory.getInstance().newSpannable(text);

        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_CANCEL) {


            switch (action) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:

                    // Every press ends by clearing the span's pressed or highlight state, but only
                    // ACTION_UP fires onClick. A WebLinkSpan gets customClickListener just before
                    // its click.
                    if (pressedSpan != null) {
                        if (pressedSpan instanceof WebLinkSpan) {
                            ((WebLinkSpan) pressedSpan).setHighlighted(false);
                        } else if (pressedSpan instanceof TopicLinkSpan) {
                            ((TopicLinkSpan) pressedSpan).setPressed(false);
                        } else if (pressedSpan instanceof LifeDetailSpan) {
                            ((LifeDetailSpan) pressedSpan).setPressed(false);
                        }
                        if (action == MotionEvent.ACTION_UP) {
                            if (pressedSpan instanceof WebLinkSpan) {
                                ((WebLinkSpan) pressedSpan).setLinkClickListener(customClickListener);
                            } else if (pressedSpan instanceof TopicLinkSpan) {
                            }
                            pressedSpan.onClick(this);
                        }
                    }
                    pressedSpan = null;
                    Selection.removeSelection(stext);
                    break;

                case MotionEvent.ACTION_DOWN:
                    // A TopicLinkSpan is given topicName as its last topic before it is marked
                    // pressed. The span's range is selected so it shows as touched.
                    pressedSpan = findSpanAt(this, stext, event);
                    if (pressedSpan != null) {
                        if (pressedSpan instanceof WebLinkSpan) {
                            ((WebLinkSpan) pressedSpan).setHighlighted(true);
                        } else if (pressedSpan instanceof TopicLinkSpan) {
                            ((TopicLinkSpan) pressedSpan).setLastTopic(topicName);
                            ((TopicLinkSpan) pressedSpan).setPressed(true);
                        } else if (pressedSpan instanceof LifeDetailSpan) {
                            ((LifeDetailSpan) pressedSpan).setPressed(true);
                        }
                        Selection.setSelection(stext,
                                stext.getSpanStart(pressedSpan),
                                stext.getSpanEnd(pressedSpan));
                        touchHandled = true;
                    } else {
                        touchHandled = false;
                    }

                    break;
            }

        } else if (action == MotionEvent.ACTION_MOVE) {
            // Moving onto a different span or off all spans releases the pressed one. A later
            // ACTION_UP then clicks nothing, because MOVE never presses a new span.
            ClickableSpan newPressedSpan = findSpanAt(this, stext, event);
            if (pressedSpan != null && newPressedSpan != pressedSpan) {
                if (pressedSpan instanceof WebLinkSpan) {
                    ((WebLinkSpan) pressedSpan).setHighlighted(false);
                } else if (pressedSpan instanceof TopicLinkSpan) {
                    ((TopicLinkSpan) pressedSpan).setPressed(false);
                } else if (pressedSpan instanceof LifeDetailSpan) {
                    ((LifeDetailSpan) pressedSpan).setPressed(false);
                }
                pressedSpan = null;
                Selection.removeSelection(stext);
            }

        }

        // Other actions, such as extra pointers, also return the value set by the last
        // ACTION_DOWN.
        return touchHandled;
    }

    /**
     * Turns the touch point into layout coordinates by removing total padding and adding scroll,
     * then finds the character offset under it. For example, x 50 with left padding 10 and scrollX
     * 0 gives 40. The first WebLinkSpan at that offset wins, then the first TopicLinkSpan, then
     * the first LifeDetailSpan, else null.
     */
    private ClickableSpan findSpanAt(TextView textView, Spannable text,
                                     MotionEvent event) {

        int x = (int) event.getX();
        int y = (int) event.getY();

        x -= textView.getTotalPaddingLeft();
        y -= textView.getTotalPaddingTop();

        x += textView.getScrollX();
        y += textView.getScrollY();

        Layout layout = textView.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        //先找webLink标签
        final ClickableSpan[] WebLinkSpans = text.getSpans(off, off,
                WebLinkSpan.class);

        if (WebLinkSpans.length > 0) {
            return WebLinkSpans[0];
        } else {
            final ClickableSpan[] TopicSpan = text.getSpans(off, off,
                    TopicLinkSpan.class);
            if (TopicSpan.length > 0) {
                return TopicSpan[0];
            } else {
                final ClickableSpan[] lifeDetailSpans = text.getSpans(off, off,
                        LifeDetailSpan.class);
                return lifeDetailSpans.length > 0 ? lifeDetailSpans[0] : null;
            }
        }




    }

    /**
     * Attached to the pressed WebLinkSpan on ACTION_UP; stays null until setCustomClickListener is
     * called.
     */
    private WebLinkSpan.LinkClickListener customClickListener;

    public void setCustomClickListener(WebLinkSpan.LinkClickListener listener) {
        customClickListener = listener;
    }

}
