/*
 * Shows the shared Message list in a RecyclerView. getItemViewType maps each message's type string
 * to a VIEW_TYPES number, onCreateViewHolder inflates a layout and holder for that number, and
 * onBindViewHolder fills in text. Holders send taps straight to the GameHandler singleton: option
 * rows select option 1 or 2, restart rows restart, and input rows save the typed text. Taps on a
 * whole row go through BaseHolder to the DialogClickListener, which is attached only to block and
 * user rows. The list is kept by reference, so whoever changes it must call a notify method
 * afterwards.
 */
package com.ralvalor.hotsand;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvalor.hotsand.Handlers.FileHandler;
import com.ralvalor.hotsand.Handlers.GameHandler;

import java.util.List;

public class DialogRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Same list the caller passed in, not a copy; a null list counts as zero items.
     */
    private List<Message> items;

    /**
     * Handed to holders during binding, not at creation.
     */
    DialogClickListener listener;

    public DialogRecyclerAdapter(List<Message> items) {
        this.items = items;
    }

    public void setOnDialogClickListener(DialogClickListener listener){
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Unknown message types are shown as blocks
        int result = VIEW_TYPES.block;
        // A switch on a String compares with equals, so a message whose type is null throws
        // NullPointerException here.
        switch (items.get(position).type) {
            case Config.block:
                result = VIEW_TYPES.block;
                break;
            case Config.dead:
                result = VIEW_TYPES.dead;
                break;
            case Config.simple:
                result = VIEW_TYPES.simple;
                break;
            case Config.input:
                result = VIEW_TYPES.input;
                break;
            case Config.options:
                result = VIEW_TYPES.options;
                break;
            case Config.restart:
                result = VIEW_TYPES.restart;
                break;
            case Config.set_user:
                result = VIEW_TYPES.set_user;
                break;
            case Config.time:
                result = VIEW_TYPES.time;
                break;
            case Config.user:
                result = VIEW_TYPES.user;
                break;
            case Config.win:
                result = VIEW_TYPES.win;
                break;
        }
        return result;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Stays null only for a viewType outside VIEW_TYPES, which getItemViewType never returns.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case VIEW_TYPES.block:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_block, parent, false);
                viewHolder = new TextViewHolder(view);
                break;
            case VIEW_TYPES.dead:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dead, parent, false);
                viewHolder = new TextViewHolder(view);
                break;
            case VIEW_TYPES.input:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_input, parent, false);
                // input and set_user share item_input; the boolean goes to saveInput as its second
                // argument and is true only for set_user rows.
                viewHolder = new InputViewHolder(view, false);
                break;
            case VIEW_TYPES.options:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_option, parent, false);
                viewHolder = new OptionsViewHolder(view);
                break;
            case VIEW_TYPES.restart:
                // restart reuses the simple layout with RestartViewHolder, so tapping option_1
                // restarts the game instead of selecting option 1.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple, parent, false);
                viewHolder = new RestartViewHolder(view);
                break;
            case VIEW_TYPES.set_user:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_input, parent, false);
                viewHolder = new InputViewHolder(view, true);
                break;
            case VIEW_TYPES.simple:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple, parent, false);
                viewHolder = new SimpleViewHolder(view);
                break;
            case VIEW_TYPES.time:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_warning, parent, false);
                viewHolder = new TextViewHolder(view);
                break;
            case VIEW_TYPES.user:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user, parent, false);
                viewHolder = new TextViewHolder(view);
                break;
            case VIEW_TYPES.win:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_win, parent, false);
                viewHolder = new TextViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder extends BaseHolder, so the cast holds; the position is stored for
        // BaseHolder.onClick.
        BaseHolder bindHolder = (BaseHolder) holder;
        bindHolder.setPosition(position);
        // RecyclerView reuses a holder only for the same view type, so only block and user holders
        // ever carry the listener. input and set_user have no case, so binding them sets nothing
        // beyond the position.
        switch (bindHolder.getItemViewType()) {
            case VIEW_TYPES.block:
                bindHolder.setListener(listener);
                TextViewHolder blockViewHolder = (TextViewHolder) bindHolder;
                blockViewHolder.setText(items.get(position).text);
                break;
            case VIEW_TYPES.dead:
                TextViewHolder deadViewHolder = (TextViewHolder) bindHolder;
                deadViewHolder.setText(items.get(position).text);
                break;
            case VIEW_TYPES.options:
                OptionsViewHolder optionsViewHolder = (OptionsViewHolder) bindHolder;
                // text labels the first option and text2 the second.
                optionsViewHolder.setOption1(items.get(position).text);
                optionsViewHolder.setOption2(items.get(position).text2);
                break;
            case VIEW_TYPES.restart:
                RestartViewHolder restartViewHolder = (RestartViewHolder) bindHolder;
                restartViewHolder.setOption1(items.get(position).text);
                break;
            case VIEW_TYPES.simple:
                SimpleViewHolder simpleViewHolder = (SimpleViewHolder) bindHolder;
                simpleViewHolder.setOption1(items.get(position).text);
                break;
            case VIEW_TYPES.time:
                TextViewHolder timeViewHolder = (TextViewHolder) bindHolder;
                timeViewHolder.setText(items.get(position).text);
                break;
            case VIEW_TYPES.user:
                bindHolder.setListener(listener);
                TextViewHolder userViewHolder = (TextViewHolder) bindHolder;
                userViewHolder.setText(items.get(position).text);
                break;
            case VIEW_TYPES.win:
                TextViewHolder winViewHolder = (TextViewHolder) bindHolder;
                winViewHolder.setText(items.get(position).text);
                break;
        }

    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    /**
     * Used for block, dead, time, user and win rows; each of those layouts must contain
     * R.id.textView.
     */
    private class TextViewHolder extends BaseHolder {

        private View v;
        private TextView text;

        public TextViewHolder(View itemView){
            super(itemView);
            this.v =  itemView;
            this.text = (TextView) v.findViewById(R.id.textView);
        }

        public void setText(String str){
            this.text.setText(str);
        }
    }

    private class RestartViewHolder extends BaseHolder {

        private View v;
        private TextView option1;

        public RestartViewHolder(View itemView){
            super(itemView);
            this.v =  itemView;
            this.option1 = (TextView) v.findViewById(R.id.option_1);
            // The tap restarts through GameHandler whatever the row's position.
            this.option1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameHandler.getInstance().restart();
                }
            });
        }

        public void setOption1(String str){
            this.option1.setText(str);
        }
    }

    private class InputViewHolder extends BaseHolder {

        private View v;
        private EditText input;
        private TextView ok;

        public InputViewHolder(View itemView, final boolean userName){
            super(itemView);
            this.v =  itemView;
            this.input = (EditText) v.findViewById(R.id.editText);
            this.ok = (TextView) v.findViewById(R.id.button);
            // The label is read from gamePlist when the holder is created, so the plist must be
            // loaded before the first input row appears.
            this.ok.setText((String) FileHandler.getInstance().gamePlist.get("ok_answer"));
            this.ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager inputManager = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);

                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // The text is read when the button is tapped; an empty field passes an empty
                    // string.
                    GameHandler.getInstance().saveInput(input.getText().toString(), userName);
                }
            });
        }
    }

    private class OptionsViewHolder extends BaseHolder {

        private View v;
        private TextView option1;
        private TextView option2;

        public OptionsViewHolder(View itemView){
            super(itemView);
            this.v =  itemView;
            this.option1 = (TextView) v.findViewById(R.id.option_1);
            this.option2 = (TextView) v.findViewById(R.id.option_2);
            // The first button selects option 1 and the second selects option 2, whatever the
            // row's position.
            this.option1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameHandler.getInstance().selectOption(1);
                }
            });
            this.option2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameHandler.getInstance().selectOption(2);
                }
            });
        }

        public void setOption1(String str){
            this.option1.setText(str);
        }

        public void setOption2(String str){
            this.option2.setText(str);
        }
    }

    private class SimpleViewHolder extends BaseHolder {

        private View v;
        private TextView option1;

        public SimpleViewHolder(View itemView){
            super(itemView);
            this.v =  itemView;
            this.option1 = (TextView) v.findViewById(R.id.option_1);
            this.option1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameHandler.getInstance().selectOption(1);
                }
            });
        }

        public void setOption1(String str){
            this.option1.setText(str);
        }
    }

    /**
     * Base class of every holder. It listens for clicks on the whole row and reports the bound
     * position; with no listener set, a click does nothing.
     */
    public class BaseHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{

        private DialogClickListener listener;
        private int position;

        public BaseHolder(View itemView) {
            super(itemView);
            // Inner views with their own click listeners consume their taps, so this fires only
            // for taps elsewhere on the row.
            itemView.setOnClickListener(this);
        }

        public void setListener(DialogClickListener listener) {
            this.listener = listener;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(position);
            }
        }
    }

    /**
     * Receives the adapter position of a tapped block or user row.
     */
    interface DialogClickListener {
        void onItemClick(int position);
    }

    /**
     * RecyclerView keeps a separate pool of recycled holders for each of these numbers, so the
     * values only need to be distinct.
     */
    private class VIEW_TYPES {
        public static final int restart = 0;
        public static final int block = 1;
        public static final int user = 2;
        public static final int simple = 3;
        public static final int options = 4;
        public static final int set_user = 5;
        public static final int input = 6;
        public static final int time = 7;
        public static final int dead = 8;
        public static final int win = 9;
    }
}
