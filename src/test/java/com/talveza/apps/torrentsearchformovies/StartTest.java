package com.talveza.apps.torrentsearchformovies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.talveza.apps.torrentsearchformovies.Fragments.FragmentHome;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void startShowsHomeWithBothRows() throws Exception {
        home();
        assertTrue(screen() instanceof FragmentHome);
        assertEquals(12, ((RecyclerView) view(R.id.recycler_view_1)).getAdapter().getItemCount());
        assertEquals(12, ((RecyclerView) view(R.id.recycler_view_2)).getAdapter().getItemCount());
        assertTrue(((android.support.design.widget.NavigationView) view(R.id.nav_view)).getMenu().findItem(R.id.nav_buy).isVisible());
    }
}
