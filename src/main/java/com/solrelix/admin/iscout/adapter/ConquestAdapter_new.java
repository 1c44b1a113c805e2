/*
 * Shows a user's conquests (Conquista) in a RecyclerView. Each card has a date line, a conquest
 * icon found by resource name, and the related match avatar from Firebase Storage. Dates are
 * stored as day-month-year-time text, and getDateDescription turns them into a localized
 * day-and-month label.
 */
package com.solrelix.admin.iscout.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.config.DbConfig;
import com.solrelix.admin.iscout.model.Conquista;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.firebase.ui.storage.images.FirebaseImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ConquestAdapter_new extends RecyclerView.Adapter<ConquestAdapter_new.ViewHolder> {

    private Activity activity;
    /**
     * Read on every bind; setConquests swaps it without notifying the view.
     */
    private ArrayList<Conquista> conquests;
    private int sortyType;
    /**
     * "1" selects month-first labels; any other value, null included, selects day-first.
     */
    private String measureType;

    /**
     * The sort argument is not stored; measure type "1" gives month-first dates.
     */
    public ConquestAdapter_new(ArrayList<Conquista> _conquests, Activity a, int sorty, String _measureType) {
        this.conquests = _conquests;
        this.activity = a;
        this.measureType = _measureType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lnt_item_manage_conquest, parent, false);

        ViewHolder holder = new ViewHolder(v);
        holder.lntConquest = (LinearLayout) v
                .findViewById(R.id.lnt_item_manage_conquest);
        holder.txvDescription = (TextView) v
                .findViewById(R.id.txv_conquest_date);
        holder.imgConquestAvatar = (ImageView) v
                .findViewById(R.id.img_conquest_avatar);
        holder.imgMatchAvatar = (ImageView) v
                .findViewById(R.id.img_conquest_avatar_match);

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Can set null text when the date fails to parse.
        holder.txvDescription.setText(getDateDescription(conquests.get(position).getAdquiridaEm()));
        // The drawable is looked up in the app's package by name: ic_conquest_ followed by
        // getFullDrawable.
        holder.imgConquestAvatar.setImageDrawable(ContextCompat.getDrawable(activity.getApplicationContext(),
                activity.getResources().getIdentifier("ic_conquest_" + conquests.get(position).getFullDrawable(), "drawable", activity.getPackageName())));

        // Loads avatars/<matchId>.png with memory caching left on; the match id is the signature,
        // so the cache key depends only on that id.
        Glide.with(activity.getApplicationContext())
                .using(new FirebaseImageLoader())
                .load(DbConfig.getStorageReference().child("avatars").child(conquests.get(position).getPartidaId() + ".png"))
                .skipMemoryCache(false)
                .signature(new StringSignature(conquests.get(position).getPartidaId()))
                .error(R.drawable.ic_standard_match)
                .into(holder.imgMatchAvatar);
    }

    @Override
    public int getItemCount() {
        return conquests.size();
    }

    public Conquista getByPosition(int position) {
        return conquests.get(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView txvDescription;
        public ImageView imgConquestAvatar;
        public ImageView imgMatchAvatar;
        public LinearLayout lntConquest;

        public ViewHolder(View v) {
            super(v);

        }
    }

    private String getDateDescription(String date) {
        // Splits on dashes: info[0] is the day and info[1] the month, matching the dd-MM start of
        // the pattern below.
        String[] info = date.split("-");


        String[] months = activity.getResources().getStringArray(R.array.months);
        // Parsing here only checks that the whole text fits the pattern; the label is built from
        // the split parts.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy-HH:mm:ss");


        try {
            Date date1 = formatter.parse(date);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date1);

            // The month index is the month minus one. A value starting 05-03 gives months[2]
            // followed by 05 with type 1, or otherwise 05, the "of" string and months[2].
            if ("1".equals(measureType))
                return months[(new Integer(info[1]))-1] + " " + info[0];
            else
                return info[0] + " " + activity.getString(R.string.of) + " " + months[(new Integer(info[1]))-1];

        } catch (ParseException e) {
            // Text that does not match the pattern yields null.
            e.printStackTrace();
            return null;
        }

    }

    public ArrayList<Conquista> getConquests () {
        return this.conquests;
    }

    /**
     * The caller must notify the adapter after replacing the list.
     */
    public void setConquests(ArrayList<Conquista> listCqt) {
        this.conquests = listCqt;
    }
}
