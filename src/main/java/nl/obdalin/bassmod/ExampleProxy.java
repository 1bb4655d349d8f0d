/*
 * Defines a Titanium view proxy that scripts can create from the module; its view is an empty
 * composite layout arranged by the layout property and filling its parent. The message property,
 * the creation option and printMessage only log, while getMessage returns a fixed string.
 */
package nl.obdalin.bassmod;

import android.app.Activity;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.util.TiConvert;
import org.appcelerator.titanium.view.TiCompositeLayout;
import org.appcelerator.titanium.view.TiUIView;

/**
 * Listing message as a property accessor lets scripts read and write it as a property.
 */
@Kroll.proxy(creatableInModule = BassmodModule.class, propertyAccessors = {
        "message"
})
public class ExampleProxy extends TiViewProxy {
    // Standard Debugging variables
    private static final String LCAT = "ExampleProxy";
    private static final boolean DBG = TiConfig.LOGD;

    // Arranges children horizontally or vertically when layout says so; any other value, or none,
    // keeps the default arrangement.
    private class ExampleView extends TiUIView {
        public ExampleView(TiViewProxy proxy) {
            super(proxy);

            Activity activity = proxy.getActivity();

            TiCompositeLayout.LayoutArrangement arrangement = TiCompositeLayout.LayoutArrangement.DEFAULT;

            if (proxy.hasProperty("layout")) {
                // TiConvert.toString turns the stored property into a string before the
                // comparison.
                String layout = TiConvert.toString(proxy.getProperty("layout"));
                if (layout.equals("horizontal")) {
                    arrangement = TiCompositeLayout.LayoutArrangement.HORIZONTAL;
                } else if (layout.equals("vertical")) {
                    arrangement = TiCompositeLayout.LayoutArrangement.VERTICAL;
                }
            }

            TiCompositeLayout layout = new TiCompositeLayout(activity, arrangement);
            setNativeView(layout);
        }

        @Override
        public void processProperties(KrollDict d) {
            super.processProperties(d);
        }
    }

    public ExampleProxy() {
        super();
    }

    @Override
    public TiUIView createView(Activity activity) {
        TiUIView view = new ExampleView(this);
        // The view fills both the height and the width of its parent.
        view.getLayoutParams().autoFillsHeight = true;
        view.getLayoutParams().autoFillsWidth = true;
        return view;
    }

    // Handle creation options
    @Override
    public void handleCreationDict(KrollDict options) {
        super.handleCreationDict(options);

        // Only logs the message given at creation; nothing stores it.
        if (options.containsKey("message")) {
            Log.d(LCAT, "example created with message: " + options.get("message"));
        }
    }

    // Methods
    @Kroll.method
    public void printMessage(String message) {
        Log.d(LCAT, "printing message: " + message);
    }

    // Properties
    @Kroll.getProperty
    @Kroll.method
    public String getMessage() {
        return "Hello World from my module";
    }

    // Only logs; getMessage keeps returning its fixed text.
    @Kroll.setProperty
    @Kroll.method
    public void setMessage(String message) {
        Log.d(LCAT, "Tried setting module message to: " + message);
    }
}
