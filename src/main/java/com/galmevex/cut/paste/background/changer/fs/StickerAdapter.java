/*
 * Adapter that shows sticker images from a list of Integer values, loading each one into its row's
 * ImageView through Glide with both memory and disk caching turned off. Rows are recycled through
 * a ViewHolder stored in the view's tag.
 */
package com.galmevex.cut.paste.background.changer.fs;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class StickerAdapter extends BaseAdapter {
    Activity act;
    ArrayList<Integer> stickerList = new ArrayList();

    public StickerAdapter(Activity act, ArrayList<Integer> dataList){
        this.act=act;
        this.stickerList=dataList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater vi = (LayoutInflater)act.getSystemService(act.LAYOUT_INFLATER_SERVICE);
        // Only a fresh row is inflated and given a new holder. A recycled convertView already
        // carries its holder in the tag, so the view lookup is skipped.
        if(convertView==null) {
            convertView = vi.inflate(R.layout.sticker_item, null);
            holder=new ViewHolder();
            holder.item_sticker=convertView.findViewById(R.id.item_sticker);
            convertView.setTag(holder);
        }else holder=(ViewHolder)convertView.getTag();
        // Caching is off, so every bind loads the image again, including when a row scrolls back
        // into view.
        Glide.with(act).load(stickerList.get(position)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.item_sticker);
        System.gc();
        return convertView;
    }

    @Override
    public int getCount() {
        return stickerList.size();
    }

    @Override
    public Object getItem(int position) {
        return stickerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and are not stable when the
        // list changes.
        return position;
    }
    private class ViewHolder{
        ImageView item_sticker;
    }

}
