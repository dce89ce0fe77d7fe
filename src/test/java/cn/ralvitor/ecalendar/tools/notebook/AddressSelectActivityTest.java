package cn.ralvitor.ecalendar.tools.notebook;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ClockRun;
import cn.ralvitor.ecalendar.sync.ServerRun;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The place picker, opened from the record editor: a typed place name goes back as the record's place. */
@RunWith(RobolectricTestRunner.class)
public class AddressSelectActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        appserver.AppServer.start();
    }

    private static List<String> places(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        a = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
        for (int i = 0; a != null && i < a.getCount(); i++) {
            names.add(((TextView) a.getView(i, null, list).findViewById(R.id.textView1)).getText().toString());
        }
        return names;
    }

    @Test
    public void thePlacesAroundTheLocatedCityAreListedAndATypedNameNarrowsThem() throws Exception {
        Application app = (Application) ServerRun.device();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AddressSelectActivity a = Robolectric.buildActivity(AddressSelectActivity.class,
                new Intent(app, AddressSelectActivity.class)).setup().get();
        ListView list = (ListView) a.findViewById(R.id.listView_search_adress);
        // No fix here: the network's city (Hangzhou), its name and district first, then its places.
        assertTrue(ClockRun.until(() -> places(list).contains("西湖风景名胜区")));
        assertEquals("杭州市", places(list).get(0));
        assertEquals(8, places(list).size());

        ((EditText) a.findViewById(R.id.edit_address)).setText("图书馆");
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        assertTrue(ClockRun.until(() -> places(list).size() == 1));
        assertEquals("杭州图书馆", places(list).get(0));
    }

    @Test
    public void aTypedPlaceIsOfferedAndReturned() {
        AddressSelectActivity a = Robolectric.buildActivity(AddressSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddressSelectActivity.class)).setup().get();
        ((EditText) a.findViewById(R.id.edit_address)).setText("人民公园");
        ShadowLooper.idleMainLooper();
        View offer = a.findViewById(R.id.ll_cur_input);
        assertEquals(View.VISIBLE, offer.getVisibility());
        assertTrue(((TextView) a.findViewById(R.id.tv_user_input)).getText().toString().contains("人民公园"));

        offer.performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("人民公园", result.getStringExtra("name"));
        assertEquals(2, result.getIntExtra("address_flag", 0));
    }
}
