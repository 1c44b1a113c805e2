/*
 * Feeds a RecyclerView with one row per Conquista, showing the acquisition date as a day and month
 * name, the conquest's full-size icon and the related match's avatar from storage. The victory
 * flag, fixed at construction, picks one of two row layouts for every row. Tapping a row opens
 * ViewMatch for that conquest's match, passes the profile id along, and finishes the current
 * activity.
 */
package com.solrelix.admin.iscout.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.activity.ViewMatch;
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

public class ManageConquests extends RecyclerView.Adapter<ManageConquests.ViewHolder> {

    /**
     * Holds the row's views, looked up once when the holder is created and reused on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout lntConquest;
        public TextView txvDescription;
        public ImageView imgConquestAvatar, imgMatchAvatar;

        public ViewHolder(View itemView) {
            super(itemView);
            lntConquest = (LinearLayout) itemView.findViewById(R.id.lnt_item_manage_conquest);
            txvDescription = (TextView) itemView.findViewById(R.id.txv_conquest_date);
            imgConquestAvatar = (ImageView) itemView.findViewById(R.id.img_conquest_avatar);
            imgMatchAvatar = (ImageView) itemView.findViewById(R.id.img_conquest_avatar_match);
        }
    }

    private Activity activity;
    private Boolean victory;
    private ArrayList<Conquista> conquests;
    private String profileId;

    public ManageConquests(ArrayList<Conquista> conquests, Activity activity, String profileId, Boolean victory) {
        this.conquests = conquests;
        this.activity = activity;
        this.profileId = profileId;
        this.victory = victory;
    }

    @Override
    public ManageConquests.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Both layouts must contain the ids the ViewHolder looks up, since the same holder class
        // serves either one.
        if (victory) v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lnt_item_manage_conquest_victory, parent, false);
        else v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lnt_item_manage_conquest, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.txvDescription.setText(getDateDescription(conquests.get(position).getAdquiridaEm()));
        // The icon is resolved by name, "ic_conquest_" plus getFullDrawable, at run time rather
        // than through a fixed R reference.
        Drawable conquestDrawable = ContextCompat.getDrawable(activity.getApplicationContext(), activity.getResources().getIdentifier("ic_conquest_" + conquests.get(position).getFullDrawable(), "drawable", activity.getPackageName()));
        holder.imgConquestAvatar.setImageDrawable(conquestDrawable);

        // Match avatars come from avatars/<matchId>.png; the signature is the match id, so each
        // match gets its own cache entry, but a replaced image for the same match keeps the same
        // key. On failure the standard match icon is shown.
        Glide.with(activity.getApplicationContext())
                .using(new FirebaseImageLoader())
                .load(DbConfig.getStorageReference().child("avatars").child(conquests.get(position).getPartidaId() + ".png"))
                .skipMemoryCache(false)
                .signature(new StringSignature(conquests.get(position).getPartidaId()))
                .error(R.drawable.ic_standard_match)
                .into(holder.imgMatchAvatar);

        holder.lntConquest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras tell ViewMatch which match to show and that it was opened from a
                // profile, carrying profileId over; finish() then removes this screen so back
                // navigation does not return to it.
                Intent i = new Intent(activity, ViewMatch.class);
                i.putExtra("matchId", conquests.get(position).getPartidaId());
                i.putExtra("participationType", "0");
                i.putExtra("fromActivity", "profile");
                i.putExtra("profileId", profileId);
                activity.startActivity(i);
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return conquests.size();
    }

    public Conquista getByPosition(int position) {
        return conquests.get(position);
    }

    /**
     * Expects dates as dd-MM-yyyy-HH:mm:ss. The parse only checks the format; the text is built
     * from the split parts as the day, the "of" string, and the month name at months[month - 1],
     * so day 07 and month 03 give "07", the "of" text and months[2]. If parsing fails the method
     * returns null.
     */
    private String getDateDescription(String date) {
        String event_date = null;
        String date_array[] = date.split("-");
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy-HH:mm:ss");
        String months[] = activity.getResources().getStringArray(R.array.months);
        try {
            Date initialDate = format.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(initialDate);
            event_date = date_array[0] + " " + activity.getString(R.string.of) + " " + months[Integer.valueOf(date_array[1]) - 1];
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return event_date;
    }
}
