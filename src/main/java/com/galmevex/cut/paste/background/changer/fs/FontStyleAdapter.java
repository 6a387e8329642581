/*
 * Lists font file names and draws each row in its own typeface, loaded from the app's assets, then
 * reports a tapped row through a FontClick callback. Selection works as a single-choice list.
 * selectedPosition marks one row, and a tap on another row moves it, rebinds the old row and marks
 * the tapped one.
 */
package com.galmevex.cut.paste.background.changer.fs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmevex.cut.paste.background.changer.fs.interfaceclick.FontClick;

public class FontStyleAdapter extends RecyclerView.Adapter<FontStyleAdapter.MyViewHolder> {
    Context mContext;
    String[] fontlist;
    FontClick fontClick;
    /**
     * Index of the selected row, 0 before any tap.
     */
    private int selectedPosition = 0;

    public FontStyleAdapter(Context context, String[] mlist, FontClick fontClick) {

        this.fontlist = mlist;
        this.mContext = context;
        this.fontClick = fontClick;

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView fonttext;

        public MyViewHolder(View view) {

            super(view);
            fonttext = (TextView) view.findViewById(R.id.tv_textfontitem);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_fontstyle, parent, false));

    }

    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, final int i) {

        try {
            // A new Typeface is built from assets under fonts/ on every bind; if the file is
            // missing, the exception is printed and the row keeps its recycled typeface.
            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + fontlist[i]);
            myViewHolder.fonttext.setTypeface(typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The row is selected only when its bind position matches selectedPosition, so a recycled
        // view never carries a stale highlight.
        if (i == selectedPosition) {
            myViewHolder.fonttext.setSelected(true);
        } else {
            myViewHolder.fonttext.setSelected(false);
        }
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                fontClick.onFontClick(i);

                int previousPosition;
                int position = myViewHolder.getLayoutPosition();
                // A tap on the row that is already selected still fires the callback but changes
                // no state. Otherwise the old row is rebound to drop its highlight, and the tapped
                // row's text turns black at once.
                if (selectedPosition != position) {
                    previousPosition = selectedPosition;
                    selectedPosition = position;
                    notifyItemChanged(previousPosition);
                    myViewHolder.fonttext.setSelected(true);
                    myViewHolder.fonttext.setTextColor(Color.BLACK);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return fontlist.length;
    }
}
