/*
 * Takes the package's first view manager, creates its video view, sets rtvParam as React would and
 * checks that the view plays. It then checks that stopping and releasing the view leaves it
 * stopped.
 */
package com.tormetix.rnadk;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.zendafen.devicesdk.SdkFacade;
import com.zendafen.ui.rtv.RTVView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** The React Native plug-in as the host takes it: the package's view manager renders on the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RNADKPackageTest {

    @Test
    @SuppressWarnings("unchecked")
    public void rtvParamStartsARenderThatPlays() {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        List<ViewManager> managers = new RNADKPackage().createViewManagers(context);
        assertEquals("RNTRTVView", managers.get(0).getName());
        ViewManager<RTVView, ?> manager = managers.get(0);
        RTVView view = manager.createView(new ThemedReactContext(context, context));

        // Numbers go in as doubles, the way React Native maps carry JavaScript numbers. The play
        // state is checked straight after the update, with no waiting.
        manager.updateProperties(view, JavaOnlyMap.of("rtvParam", JavaOnlyMap.of("ip", "127.0.0.1", "port", 37777.0, "chan", 2.0)));
        assertEquals(RTVView.PlayState.PLAYING, view.getPlayState());

        // Both the render stop and the release through SdkFacade come before the PLAY_STOP check.
        view.stopRender0();
        SdkFacade.releaseView(view);
        assertEquals(RTVView.PlayState.PLAY_STOP, view.getPlayState());
    }
}
