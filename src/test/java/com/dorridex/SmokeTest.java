package com.dorridex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void launches() throws Exception {
        EventListActivity a = Robolectric.buildActivity(EventListActivity.class).setup().get();
        assertNotNull(a.findViewById(R.id.tabbed_container));
    }
}
