/*
 * Shows color swatches from a TypedArray, one tile per entry, and reports a tapped entry through a
 * FontColorClick callback. Each bind paints the swatch and marks the tile selected when its
 * position equals selectedPosition. A tap moves that position, rebinds the old tile to clear it,
 * and marks the tapped holder directly.
 */
package com.galmevex.cut.paste.background.changer.fs;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmevex.cut.paste.background.changer.fs.interfaceclick.FontColorClick;

public class FontColorAdapter extends RecyclerView.Adapter<FontColorAdapter.MyViewHolder>{
    Context mContext;
    TypedArray colorlist;
    FontColorClick fontColorClick;
    /**
     * Position of the highlighted tile; it starts at 0, so the first color shows as selected
     * before any tap.
     */
    private int selectedPosition = 0;
    public FontColorAdapter(Context context, TypedArray mlist , FontColorClick fontColorClick) {

        this.colorlist = mlist;
        this.mContext = context;
        this.fontColorClick = fontColorClick;

    }
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView fonttext;
        LinearLayout fontview;
        public MyViewHolder(View view) {

            super(view);
            fonttext = (TextView) view.findViewById(R.id.tv_textfontitem);
            fontview = (LinearLayout) view.findViewById(R.id.fontview);
        }
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_fontcolor, parent, false));
    }
    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, final int i) {

        try {
            // getColor falls back to 0, fully transparent, when the entry holds no color; a thrown
            // exception is printed and the swatch keeps the background the recycled view already
            // had.
            myViewHolder.fonttext.setBackgroundColor(colorlist.getColor(i,0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (i == selectedPosition) {
            myViewHolder.fontview.setSelected(true);
        } else {
            myViewHolder.fontview.setSelected(false);
        }
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback gets i as captured at bind time, while the highlight logic below
                // uses the holder's current layout position.
                fontColorClick.onFontColorClick(i);
                int previousPosition;
                int position=myViewHolder.getLayoutPosition();
                if (selectedPosition != position) {
                    previousPosition = selectedPosition;
                    selectedPosition = position;
                    // Rebinding the old position runs onBindViewHolder again, where the position
                    // check now clears its highlight; the tapped holder is set directly without a
                    // rebind.
                    notifyItemChanged(previousPosition);
                    myViewHolder.fontview.setSelected(true);
                }
            }
        });
    }
    @Override
    public int getItemCount() {
        return colorlist.length();
    }
}
