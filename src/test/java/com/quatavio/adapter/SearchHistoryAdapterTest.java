package com.quatavio.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.quatavio.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** Job 11's suggestion list: the suggestion host's answer as the search screen reads it. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryAdapterTest {

    @Test
    public void suggestionsAreTheFirstEntryOfEachRowAndABadAnswerEmptiesTheList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        SearchHistoryAdapter suggestions = new SearchHistoryAdapter(activity, list);
        suggestions.loadFromJson("{\"result\":[[\"连衣裙\",\"12\"],[\"连衣裙女\",\"3\"]]}");
        assertEquals(Arrays.asList("连衣裙", "连衣裙女"), suggestions.getRecords());
        assertEquals(View.VISIBLE, list.getVisibility());
        // the result may come as a string holding the array; a new answer replaces the old
        suggestions.loadFromJson("{\"result\":\"[[\\\"T恤\\\",\\\"8\\\"]]\"}");
        assertEquals(Collections.singletonList("T恤"), suggestions.getRecords());
        suggestions.loadFromJson("");
        assertEquals(Collections.emptyList(), suggestions.getRecords());
        TestHost.runFor(200);
        assertEquals(View.GONE, list.getVisibility());
    }
}
