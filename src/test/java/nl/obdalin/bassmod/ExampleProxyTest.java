/*
 * Checks the layout arrangement of ExampleProxy's view for each "layout" creation option, and that
 * the view fills its parent. Unknown or absent options are expected to give the default
 * arrangement.
 */
package nl.obdalin.bassmod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import nl.obdalin.audiolezen.AudiolezenActivity;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.titanium.view.TiCompositeLayout;
import org.appcelerator.titanium.view.TiCompositeLayout.LayoutArrangement;
import org.appcelerator.titanium.view.TiUIView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExampleProxyTest {

    /**
     * Builds a proxy whose creation options hold only the layout, or nothing when null, and
     * returns its view.
     */
    private TiUIView view(Object layout) {
        ExampleProxy proxy = new ExampleProxy();
        KrollDict options = new KrollDict();
        if (layout != null) {
            options.put("layout", layout);
        }
        proxy.handleCreationDict(options);
        return proxy.getOrCreateView();
    }

    @Test
    public void viewTakesItsArrangementFromLayoutAndFillsItsParent() {
        // The launch activity is set up before any view is created.
        Robolectric.buildActivity(AudiolezenActivity.class).setup();
        assertEquals(LayoutArrangement.HORIZONTAL, ((TiCompositeLayout) view("horizontal").getNativeView()).arrangement);
        assertEquals(LayoutArrangement.VERTICAL, ((TiCompositeLayout) view("vertical").getNativeView()).arrangement);
        // "grid" is not recognised, so the arrangement falls back to DEFAULT.
        assertEquals(LayoutArrangement.DEFAULT, ((TiCompositeLayout) view("grid").getNativeView()).arrangement);
        TiUIView view = view(null);
        assertEquals(LayoutArrangement.DEFAULT, ((TiCompositeLayout) view.getNativeView()).arrangement);
        assertTrue(view.getLayoutParams().autoFillsWidth && view.getLayoutParams().autoFillsHeight);
    }
}
