/*
 * Feeds a grid of store entries. setListData replaces the widget list, and getItemCount adds one
 * slot while the main app is missing. onBindViewHolder maps each position to that slot or to a
 * widget, loads the entry's image and name, and sets a tap that opens the entry's store page.
 */
package com.brinedor.weather.widget.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedor.weather.api.model.NewWidgetBean;
import com.brinedor.weather.widget.BuildConfig;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher's list: the maker's widgets, led by an entry for the main weather app while that
 * app is not installed. A tap opens the entry's store page.
 */
public class WidgetAdapter extends RecyclerView.Adapter<WidgetAdapter.Holder> {

    private final Context context;
    /**
     * Fixed when the adapter is built, so the list does not change if the main app is installed
     * later.
     */
    private final boolean mainAppInstalled;
    private final List<NewWidgetBean> widgets = new ArrayList<>();

    public WidgetAdapter(Context context, boolean mainAppInstalled) {
        this.context = context;
        this.mainAppInstalled = mainAppInstalled;
    }

    /**
     * The entries are copied into the adapter's own list, so later changes to the caller's list do
     * not show; a null list throws.
     */
    public void setListData(List<NewWidgetBean> list) {
        widgets.clear();
        widgets.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With 2 widgets the count is 3 while the main app is missing and 2 once it is installed.
        return widgets.size() + (mainAppInstalled ? 0 : 1);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_widget, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final String url;
        // Position 0 is the main app's own entry only while that app is missing.
        if (!mainAppInstalled && position == 0) {
            holder.image.setImageResource(R.mipmap.weather_logo);
            holder.name.setText(R.string.main_app_name);
            url = BuildConfig.MARKET_URL;
        } else {
            // The extra leading slot shifts the indices by one, so position 2 reads
            // widgets.get(1).
            NewWidgetBean bean = widgets.get(mainAppInstalled ? position : position - 1);
            // The placeholder shows while the image loads and stays if loading fails.
            Picasso.with(context).load(bean.getImage()).placeholder(R.mipmap.tanchuang_default).into(holder.image);
            holder.name.setText(bean.getName());
            url = "market://details?id=" + bean.getPackageX();
        }
        // The listener is set again on every bind because holders are reused, and each binding
        // captures its own url.
        holder.itemView.setOnClickListener(v -> NetworkUtils.openUrl(context, url));
    }

    /**
     * Keeps the item's two child views, so binding does not look them up again.
     */
    static class Holder extends RecyclerView.ViewHolder {

        final RatioImageView image;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            image = (RatioImageView) itemView.findViewById(R.id.widget_image);
            name = (TextView) itemView.findViewById(R.id.widget_name);
        }
    }
}
