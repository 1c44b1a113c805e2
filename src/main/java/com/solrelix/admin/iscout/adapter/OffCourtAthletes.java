/*
 * Feeds a RecyclerView with athletes, showing each one's number and avatar. Avatars load from
 * Firebase storage with Glide unless the athlete is marked fake. Each row's frame carries its
 * Atleta as a tag, and a long press starts a drag of that frame and hides it. removeById takes the
 * first athlete with a given phone out of the shared list and refreshes every row.
 */
package com.solrelix.admin.iscout.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.config.DbConfig;
import com.solrelix.admin.iscout.model.Atleta;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.firebase.ui.storage.images.FirebaseImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Iterator;

public class OffCourtAthletes extends RecyclerView.Adapter<OffCourtAthletes.ViewHolder> {

    /**
     * The list given to the constructor; removeById changes it in place.
     */
    private ArrayList<Atleta> athletes;
    private Activity activity;

    public class ViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView imgAvatar;
        private CircleImageView imgNumber;
        private LinearLayout lntNumber;
        private TextView txvNumber;
        private FrameLayout frlAthlete;

        public ViewHolder(View itemView) {

            super(itemView);

            imgAvatar = (CircleImageView) itemView.findViewById(R.id.img_athlete_scout_avatar);
            imgNumber = (CircleImageView) itemView.findViewById(R.id.img_athlete_scout_number);
            lntNumber = (LinearLayout) itemView.findViewById(R.id.lnt_athlete_scout_number);
            txvNumber = (TextView) itemView.findViewById(R.id.txv_athlete_scout_number);
            frlAthlete = (FrameLayout) itemView.findViewById(R.id.frl_athlete);

        }

    }

    public OffCourtAthletes(Activity activity, ArrayList<Atleta> athletes) {
        this.athletes = athletes;
        this.activity = activity;
    }

    @Override
    public OffCourtAthletes.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the parent's layout params apply and
        // RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frl_athlete, parent, false);
        OffCourtAthletes.ViewHolder viewHolder = new OffCourtAthletes.ViewHolder(view);
        return viewHolder;
    }

    /**
     * Starts a drag with empty plain-text clip data and the pressed view as local state. It uses
     * startDragAndDrop from Android N on and startDrag before that. The view is hidden once the
     * drag starts, and returning true consumes the long press.
     */
    private View.OnLongClickListener changeAthletePositionOrTeamLongClick() {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    view.startDragAndDrop(ClipData.newPlainText("", ""), shadowBuilder, view, 0);
                }
                else {
                    view.startDrag(ClipData.newPlainText("", ""), shadowBuilder, view, 0);
                }
                view.setVisibility(FrameLayout.GONE);
                return true;
            }
        };
    }

    @Override
    public void onBindViewHolder(OffCourtAthletes.ViewHolder holder, int position) {
        holder.txvNumber.setText(athletes.get(position).getNumero());

        // The default avatar is set as background first, so it shows while a load is pending or
        // when none is made.
        holder.imgAvatar.setBackground(ContextCompat.getDrawable(activity, R.drawable.ic_standard_athlete));

        // Athletes whose fake value is empty, null or "0" get "avatars/<phone>.png". The signature
        // is the avatar value, or the phone when that is null, so a new avatar value forces a
        // fresh load instead of the cached image.
        if (TextUtils.isEmpty(athletes.get(position).getFake()) || athletes.get(position).getFake().equals("0")) {
            Glide.with(activity.getApplicationContext())
                    .using(new FirebaseImageLoader())
                    .load(DbConfig.getStorageReference().child("avatars").child(athletes.get(position).getTelefone() + ".png"))
                    .skipMemoryCache(true)
                    .signature(new StringSignature(
                            athletes.get(position).getAvatar() != null ? athletes.get(position).getAvatar() : athletes.get(position).getTelefone()
                    ))
                    .error(R.drawable.ic_standard_athlete)
                    .into(holder.imgAvatar);
        }
        else {
            // A recycled row drops the photo, or the pending load, of the athlete it showed.
            Glide.clear(holder.imgAvatar);
        }

        // The Atleta rides on the frame, the same view passed as drag local state, and a fresh
        // long-press listener is attached on each bind.
        holder.frlAthlete.setTag(athletes.get(position));
        holder.frlAthlete.setOnLongClickListener(changeAthletePositionOrTeamLongClick());
    }

    /**
     * Stops after the first athlete whose phone matches, so later duplicates stay. A removal
     * refreshes the whole list; no match leaves it untouched.
     */
    public void removeById(String telefone) {
        for (Iterator<Atleta> iterator= athletes.iterator(); iterator.hasNext();) {
            Atleta at = iterator.next();
            if (at.getTelefone().equals(telefone)) {
                iterator.remove();
                notifyDataSetChanged();
                break;
            }

        }
    }

    @Override
    public int getItemCount() {
        return athletes.size();
    }
}
