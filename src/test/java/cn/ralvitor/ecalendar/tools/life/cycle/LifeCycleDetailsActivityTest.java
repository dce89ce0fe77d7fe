package cn.ralvitor.ecalendar.tools.life.cycle;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.life.LifeTests;
import cn.ralvitor.ecalendar.tools.notebook.NotebookDataFetcher;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * A circle's page lists the circle's posts from the server; posting there asks a signed-out user to sign in. A city
 * circle's page lists the posts made for its city, and 城市 switches the city and the list.
 */
@RunWith(RobolectricTestRunner.class)
public class LifeCycleDetailsActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        appserver.AppServer.start();
    }

    @Test
    public void theCirclesPostsAreListedAndPostingAsksToSignIn() throws Exception {
        SyncSettings.getInstance(RuntimeEnvironment.getApplication()).setAccount(""); // signed out
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LifeCycleDetailsActivity.class)
                .putExtra("circle_id", "2").putExtra("circle_name", "美食");
        final LifeCycleDetailsActivity activity = Robolectric.buildActivity(LifeCycleDetailsActivity.class, intent).setup().get();
        assertEquals("美食", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        LifeTests.waitFor("the circle's post is listed", () -> LifeTests.texts(activity.getWindow().getDecorView()).contains("西红柿炒鸡蛋"));
        assertFalse("a post of another circle is not", LifeTests.texts(activity.getWindow().getDecorView()).contains("楼下的桃花开了"));

        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop what the start opened
        }
        activity.findViewById(R.id.fl_add_post).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegistAndLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aCityCirclesPageListsThatCitysPosts() throws Exception {
        LifeTests.signIn("8601", "西子");
        NotebookDataFetcher.getInstance().publishPhotoThread(RuntimeEnvironment.getApplication(), "", "", "", "",
                "断桥边买的桂花糕", "", "", "", "", "", "", "3", "101210101", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LifeCycleDetailsActivity.class)
                .putExtra("circle_id", "3").putExtra("is_city_circle", 1).putExtra("circle_name", "同城圈")
                .putExtra("entrance", 1).putExtra("cityKey", "101210101").putExtra("cityName", "杭州");
        final LifeCycleDetailsActivity activity = Robolectric.buildActivity(LifeCycleDetailsActivity.class, intent).setup().get();
        final View page = activity.getWindow().getDecorView();
        LifeTests.waitFor("杭州's posts are listed", () -> LifeTests.texts(page).contains("断桥边买的桂花糕")
                && LifeTests.texts(page).contains("西湖边的荷花开了"));
        assertFalse("北京's is not", LifeTests.texts(page).contains("北京今天天特别蓝"));

        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop what the start opened
        }
        activity.findViewById(R.id.tv_local).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("citykey", "101010100").putExtra("cityname", "北京"));
        LifeTests.waitFor("北京's post is listed", () -> LifeTests.texts(page).contains("北京今天天特别蓝"));
        assertEquals("北京·同城圈", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertFalse("杭州's are not", LifeTests.texts(page).contains("断桥边买的桂花糕"));
    }
}
