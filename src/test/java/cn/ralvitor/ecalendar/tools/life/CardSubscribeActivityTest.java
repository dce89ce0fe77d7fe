package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The card manager: the server's cards are listed with the built-in ones, and a card subscribed comes back subscribed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationManager.class)
public class CardSubscribeActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        appserver.AppServer.start();
    }

    /** The list row (a direct child of the list) that holds a TextView with this text, or null. */
    private static View row(ListView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (LifeTests.texts(list.getChildAt(i)).contains(text + "\n")) return list.getChildAt(i);
        }
        return null;
    }

    /** The manager's list, once the server's cards are listed. */
    private static ListView open() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, CardSubscribeActivity.class).putExtra("title", "卡片管理");
        CardSubscribeActivity activity = Robolectric.buildActivity(CardSubscribeActivity.class, intent).setup().visible().get();
        final ListView list = (ListView) activity.findViewById(R.id.drag_list);
        LifeTests.waitFor("the server's cards are listed", () -> row(list, "每日一笑") != null);
        return list;
    }

    @Test
    public void theServersCardsAreListedAndOneSubscribedComesBack() throws Exception {
        LifeTests.signIn("8001", "远山");
        ListView list = open();
        String subscribed = list.getContext().getString(R.string.card_sub);
        String texts = LifeTests.texts(list);
        assertTrue(texts, texts.indexOf("每日一笑") < texts.indexOf(subscribed) && texts.indexOf("每日一读") > texts.indexOf(subscribed));
        assertNotNull("the built-in almanac card is listed too", row(list, list.getContext().getString(R.string.icon3)));

        row(list, "每日一笑").findViewById(R.id.fl_sub).performClick();
        final ListView again = open();
        LifeTests.waitFor("the card comes back subscribed", () -> LifeTests.texts(again).indexOf("每日一笑") > LifeTests.texts(again).indexOf(subscribed));
    }
}
