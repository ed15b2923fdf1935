/*
 * A colored frame with a centered title that acts as a loaded ad. When it is attached to a window
 * it reports a load success and then a display, both named "Test", to whichever listeners are set.
 * A tap opens a web page in a browser and reports a click, and setOnClose adds a bottom button
 * that runs a callback.
 */
package com.solrivia.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TestAdView extends FrameLayout {

    TextView textView = new TextView(getContext());

    /**
     * Both listeners are read when the view is attached, so they must be set before attachment for
     * those events to reach them.
     */
    private LoadListener loadListener;
    private DisplayListener displayListener;

    public TestAdView(Context context) {
        super(context);
        setBackgroundColor(Color.argb(255, 69, 184, 175));
        setOnClickListener(v -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://ads-sdk.example/"));
            getContext().startActivity(i);
            if (displayListener != null) {
                displayListener.onClicked("Test");
            }
        });
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(24f);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setDisplayListener(DisplayListener displayListener) {
        this.displayListener = displayListener;
    }

    /**
     * Each call adds another button with its own callback, so calling it twice shows two buttons.
     */
    public void setOnClose(Runnable runnable){
        Button button = new Button(getContext());
        button.setText("CLOSE");
        button.setTextSize(24);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(v -> runnable.run());
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER));
    }

    public void setTitle(String title){
        textView.setText(title);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Load is reported before display, and this happens on every attach, so detaching and
        // reattaching fires both events again.
        if (loadListener != null) {
            loadListener.onLoadSuccess("Test");
        }

        if (displayListener != null) {
            displayListener.onDisplayed("Test");
        }
    }
}
