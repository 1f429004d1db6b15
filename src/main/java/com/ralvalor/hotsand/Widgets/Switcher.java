/*
 * A two-label on/off toggle that colours the active label with colorUser and the other with
 * colorBlock. A tap anywhere on the view flips the state through setOn and then notifies the
 * listener. Calling setOn directly does not notify, so owners can set the initial state silently.
 * updateTexts fills the labels from gamePlist.
 */
package com.ralvalor.hotsand.Widgets;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvalor.hotsand.Handlers.FileHandler;
import com.ralvalor.hotsand.R;

public class Switcher extends FrameLayout
{
    /**
     * Starts true, but the label colours stay as the layout defines them until setOn is first
     * called.
     */
    private boolean isOn;

    private TextView switcherOn;
    private TextView switcherOff;

    private OnSwitchListener onSwitchListener;

    public Switcher(@NonNull Context context)
    {
        super(context);
        init();
    }

    public Switcher(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public Switcher(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_switcher, this, true);

        // The layout must declare both labels as GameTextView, or these casts throw.
        this.switcherOn = (GameTextView)findViewById(R.id.btn_on);
        this.switcherOff = (GameTextView)findViewById(R.id.btn_off);
        this.isOn = true;

        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Colours update before the listener runs; a listener must be set before the first
                // tap.
                setOn(!isOn);
                onSwitchListener.onSwitch();
            }
        });
    }

    public void updateTexts()
    {
        // Skips the update if either label is missing from the layout.
        if ((switcherOn != null) && (switcherOff != null))
        {
            switcherOn.setText(FileHandler.getInstance().gamePlist.get("btn_on") + " -");
            switcherOff.setText(FileHandler.getInstance().gamePlist.get("btn_off") + " -");
        }
    }

    public void setOnSwitchListener(OnSwitchListener listener)
    {
        onSwitchListener = listener;
    }

    /**
     * Sets state and colours only, without notifying the listener.
     */
    public void setOn(boolean on)
    {
        this.isOn = on;
        if (this.isOn)
        {
            switcherOn.setTextColor(getContext().getResources().getColor(R.color.colorUser));
            switcherOff.setTextColor(getContext().getResources().getColor(R.color.colorBlock));
        }
        else
        {
            switcherOn.setTextColor(getContext().getResources().getColor(R.color.colorBlock));
            switcherOff.setTextColor(getContext().getResources().getColor(R.color.colorUser));
        }
    }

    public interface OnSwitchListener
    {
        void onSwitch();
    }
}
