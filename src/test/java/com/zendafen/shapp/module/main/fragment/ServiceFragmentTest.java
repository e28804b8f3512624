/*
 * Signs in and opens the service tab before each test, then checks the grid's cells and what two
 * of them open. The grid mixes the built-in tech help entry with services from the simulated
 * cloud: six cells in all, including Property and Repair but not Mall.
 */
package com.zendafen.shapp.module.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;

import com.zendafen.shapp.AppRunner;
import com.zendafen.shapp.R;
import com.zendafen.shapp.module.service.TechHelpActivity;
import com.zendafen.shapp.module.user.HttpsWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Services: the grid of built-in and cloud services, the help page, a cloud service's page. */
@RunWith(RobolectricTestRunner.class)
public class ServiceFragmentTest {
    private AppRunner app;
    private Activity main;
    private GridView grid;

    @Before
    public void openServices() {
        AppRunner.reset();
        app = new AppRunner();
        main = app.signIn("demo", "demo1234");
        main.findViewById(R.id.service_menu_layout).performClick();
        AppRunner.idle(1000);
        grid = (GridView) main.findViewById(R.id.service_grid);
    }

    @Test
    public void theGridShowsTheBuiltInAndTheCloudsForcedServices() {
        List<String> texts = AppRunner.texts(main);
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.tech_service))
                && texts.contains("Property") && texts.contains("Repair"));
        assertFalse(texts.contains("Mall"));
        // Six cells in all, built-in and cloud services together.
        assertEquals(6, grid.getAdapter().getCount());
    }

    @Test
    public void tappingServicesOpensTheHelpPageAndTheServicePage() {
        // Cell 4 is the Property service, started in HttpsWebActivity with its page address as the
        // url extra.
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(HttpsWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/web/property.html", page.getStringExtra("url"));

        // Cell 0 is the built-in help; that screen is followed so that its web view's last loaded
        // address can be read.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity help = app.follow();
        assertTrue(help instanceof TechHelpActivity);
        WebView web = (WebView) help.findViewById(R.id.tech_help_webview);
        assertEquals("http://127.0.0.1:18080/web/techHelp.html", shadowOf(web).getLastLoadedUrl());
    }
}
