package cn.ralvitor.ecalendar.tools.life;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A user's page: the posts tab lists the user's posts from the server, the comments tab the user's comments. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationManager.class)
public class LifeMyThreadActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        appserver.AppServer.start();
    }

    @Test
    public void aUsersPostsAndCommentsAreListed() throws Exception {
        LifeTests.signIn("7401", "海棠");
        LifeContentHelper.getInstance().sendComment(RuntimeEnvironment.getApplication(), "看着就饿了", "2", "", "", "");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LifeMyThreadActivity.class).putExtra("userKey", "900002");
        final LifeMyThreadActivity theirs = Robolectric.buildActivity(LifeMyThreadActivity.class, intent).setup().get();
        LifeTests.waitFor("their posts are listed", () -> LifeTests.texts(theirs.findViewById(R.id.viewPager)).contains("西红柿炒鸡蛋"));
        assertTrue(LifeTests.texts(theirs.findViewById(R.id.viewPager)).contains("周末去公园散步"));

        intent.putExtra("userKey", "7401");
        final LifeMyThreadActivity mine = Robolectric.buildActivity(LifeMyThreadActivity.class, intent).setup().get();
        mine.findViewById(R.id.textView_tab2).performClick();
        assertEquals(1, ((ViewPager) mine.findViewById(R.id.viewPager)).getCurrentItem());
        LifeTests.waitFor("the comment is listed", () -> LifeTests.texts(mine.findViewById(R.id.viewPager)).contains("看着就饿了"));
    }
}
