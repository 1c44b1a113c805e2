package com.solrelix.admin.iscout.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.config.DbConfig;
import com.solrelix.admin.iscout.model.Equipe;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.firebase.ui.storage.images.FirebaseImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * @apiNote Adapter para exibir os times da conta
 */

public class TeamAdapter extends RecyclerView.Adapter<TeamAdapter.ViewHolder> {
    private ArrayList<Equipe> teams;
    private Activity activity;
    /**
     * Selection styling only applies when the three-argument constructor is given true.
     */
    private boolean selectTeam = false;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView imgAvatar;
        private TextView txvName;

        public ViewHolder(View view) {
            super(view);
            imgAvatar = (CircleImageView) view.findViewById(R.id.img_team_avatar);
            txvName = (TextView) view.findViewById(R.id.txv_team_name);
        }
    }

    /**
     * Construtor padrao do adapter
     * @param activity atividade pai
     * @param teams os ime a serem exibids
     */
    public TeamAdapter(Activity activity, ArrayList<Equipe> teams) {
        this.teams = teams;
        this.activity = activity;
    }

    /**
     * Construtor padrao do adapter
     * @param activity atividade pai
     * @param teams os ime a serem exibids
     * @param selectTeam habilita a selecao de times
     */
    public TeamAdapter(Activity activity, ArrayList<Equipe> teams, boolean selectTeam) {
        this.teams = teams;
        this.activity = activity;
        this.selectTeam = selectTeam;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_team, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // nome do time
        holder.txvName.setText(teams.get(position).getNome());

        // avatar
        // load the avatar only when the team has one
        if (!TextUtils.isEmpty(teams.get(position).getAvatar())) {
            Glide.with(activity.getApplicationContext())
                    .using(new FirebaseImageLoader())
                    .load(DbConfig.getStorageReference().child("teamAvatars").child(teams.get(position).getId() + ".png"))
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .skipMemoryCache(false)
                    .signature(new StringSignature((teams.get(position).getAvatar() != null) ? teams.get(position).getAvatar() : teams.get(position).getId()))
                    .error(R.drawable.my_teams)
                    .into(holder.imgAvatar);
        }
        else {
            // A recycled holder drops another team's image and shows the default.
            Glide.clear(holder.imgAvatar);
            holder.imgAvatar.setImageResource(R.drawable.my_teams);
        }

        // verify if has to enable team selection
        if (selectTeam) {
            // verify if team is selected
            if (!TextUtils.isEmpty(teams.get(position).getSelecionado()) && teams.get(position).getSelecionado().equals("1")) {
                holder.imgAvatar.setAlpha(1f);
                holder.imgAvatar.setBorderColor(ContextCompat.getColor(activity, R.color.white));
            } else {
                holder.imgAvatar.setAlpha((float) 0.5);
                holder.imgAvatar.setBorderColor(ContextCompat.getColor(activity, R.color.primaryLight));
            }
        }
    }

    @Override
    public int getItemCount() {
        return teams.size();
    }
}
