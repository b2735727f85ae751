// Stand-in for com.chad.library.adapter.base.BaseViewHolder of BaseRecyclerViewAdapterHelper 2.x (not
// served by any registry here), written from this app's caller vtr5102plus.adapter.AudioInfoRecyclerAdapter,
// which uses only what RecyclerView.ViewHolder gives (itemView, getAdapterPosition()).
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View view) {
        super(view);
    }
}
