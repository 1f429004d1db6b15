package com.ralvalor.hotsand.Widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView of the game's switchers, drawn in the game's font from the assets.
 */
public class GameTextView extends TextView
{
    public GameTextView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        // Loads the font anew for each view; if the asset is missing, creating the view throws.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/impact.ttf"));
    }
}
