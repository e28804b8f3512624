/*
 * Adds swipe-to-go-back to the language-aware activity base through a SwipeBackActivityHelper. The
 * helper is created in onCreate and finished in onPostCreate. findViewById falls back to the
 * helper when the normal lookup finds nothing.
 */
package com.zendafen.shapp.base;

import android.os.Bundle;
import android.view.View;

import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper;

public abstract class GestureAnimActivity extends LanguageBaseActivity {

    private SwipeBackActivityHelper swipeBackHelper;

    @Override
    public <T extends View> T findViewById(int id) {
        T v = super.findViewById(id);
        if (v == null && swipeBackHelper != null) {
            // Views placed inside the swipe-back layout are reached through the helper when the
            // window lookup returns null.
            return (T) swipeBackHelper.findViewById(id);
        }
        return v;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackHelper = new SwipeBackActivityHelper(this);
        swipeBackHelper.onActivityCreate();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Relies on onCreate having created the helper; onPostCreate always follows onCreate.
        swipeBackHelper.onPostCreate();
    }

}
