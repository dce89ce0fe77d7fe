package cn.ralvitor.ecalendar.common.customviews;

import android.util.AttributeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.ralvitor.calendar.play.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ETIconButtonTextViewTest {

    @Test
    public void theButtonTypeFromTheLayoutPicksTheWordAndCollectingSwitchesIt() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.buttonType, "3").build();
        ETIconButtonTextView button = new ETIconButtonTextView(RuntimeEnvironment.getApplication(), attrs);
        assertEquals("收藏", button.getText().toString());
        button.setButtonType(14);
        assertEquals("已收藏", button.getText().toString());
    }

    @Test
    public void aTypeWithoutAWordKeepsTheTextOfTheLayout() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "分享").build();
        ETIconButtonTextView button = new ETIconButtonTextView(RuntimeEnvironment.getApplication(), attrs);
        button.setButtonType(99);
        assertEquals("分享", button.getText().toString());
    }
}
