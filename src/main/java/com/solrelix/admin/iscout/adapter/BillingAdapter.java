/*
 * Shows purchasable SKUs (BillingSku) as RecyclerView cards, choosing the title, icon and button
 * text from the SKU id. Views are looked up once in onCreateViewHolder and reused by
 * onBindViewHolder, and a null list shows no items.
 */
package com.solrelix.admin.iscout.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.helper.BillingSku;

import java.util.List;

public class BillingAdapter extends RecyclerView.Adapter<BillingAdapter.ViewHolder> {

    private List<BillingSku> mListData;
    /**
     * Any Context works here; it is used only for string lookups.
     */
    private Context activity;

    public BillingAdapter(List<BillingSku> listData, Context context) {
        this.mListData = listData;
        this.activity = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_billing_sku, parent, false);

        // Child views are found here, once per holder, and stored in its public fields rather than
        // in the ViewHolder constructor.
        ViewHolder holder = new ViewHolder(v);
        holder.title = (TextView) v.findViewById(R.id.title);
        holder.price = (TextView) v.findViewById(R.id.price);
        holder.description = (TextView) v.findViewById(R.id.description);
        holder.skuIcon =  (ImageView) v.findViewById(R.id.sku_icon);
        holder.type = (TextView) v.findViewById(R.id.type);
        holder.button = (Button) v.findViewById(R.id.state_button);

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BillingSku sku = getData(position);
        // Null only when the list is null.
        if (sku != null) {
            // Only three SKU ids are handled, and any other id leaves the recycled card as an
            // earlier bind set it. Premium shows its description and type views, so the coin packs
            // must hide them again on recycled cards.
            if (sku.getSku().equals("premium")) {
                holder.description.setVisibility(View.VISIBLE);
                holder.type.setVisibility(View.VISIBLE);
                holder.title.setText(activity.getString(R.string.premium_title));
                holder.description.setText(sku.getDescription());
                holder.price.setText(sku.getPrice());
                holder.skuIcon.setImageResource(R.drawable.ic_logo_ball_premium);
                holder.button.setText(activity.getString(R.string.sign));
            } else if (sku.getSku().equals("50_scoutcoins")) {
                holder.description.setVisibility(View.GONE);
                holder.type.setVisibility(View.GONE);
                holder.title.setText(activity.getString(R.string.basic_title));
                holder.price.setText(sku.getPrice());
                holder.skuIcon.setImageResource(R.drawable.ic_credits_coins_100);
                holder.button.setText(activity.getString(R.string.buy));
            } else if (sku.getSku().equals("100_scoutcoins")) {
                holder.description.setVisibility(View.GONE);
                holder.type.setVisibility(View.GONE);
                holder.title.setText(activity.getString(R.string.medium_title));
                holder.price.setText(sku.getPrice());
                holder.skuIcon.setImageResource(R.drawable.ic_credits_coins_200);
                holder.button.setText(activity.getString(R.string.buy));
            }

        }
    }

    @Override
    public int getItemCount() {
        return mListData == null ? 0 : mListData.size();
    }

    public BillingSku getData(int position) {
        // A null list gives null, which onBindViewHolder skips.
        return mListData == null ? null : mListData.get(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView price;
        public TextView description;
        public ImageView skuIcon;
        public TextView type;
        public Button button;

        public ViewHolder(View v) {
            super(v);

        }
    }
}
