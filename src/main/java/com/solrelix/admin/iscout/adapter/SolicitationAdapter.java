package com.solrelix.admin.iscout.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.activity.ViewProfile;
import com.solrelix.admin.iscout.config.DbConfig;
import com.solrelix.admin.iscout.helper.ProfileHelper;
import com.solrelix.admin.iscout.helper.SeasonHelper;
import com.solrelix.admin.iscout.model.Atleta;
import com.solrelix.admin.iscout.model.Perfil;
import com.solrelix.admin.iscout.model.Seguidor;
import com.solrelix.admin.iscout.model.Solicitacao;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.firebase.ui.storage.images.FirebaseImageLoader;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * @apiNote Adapter para as solicitacoes recebidas de vincular o perril com um perfil de atleta
 */

public class SolicitationAdapter extends RecyclerView.Adapter<SolicitationAdapter.ViewHolder> {
    private ArrayList<Perfil> profiles;
    private Activity activity;
    private String userId, userName;
    /**
     * When false, the accept and deny actions are hidden and no click handlers are set for them.
     */
    private boolean showAccept;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayoutCompat lntAthlete;
        public TextView name, desc, accept, deny;
        public ImageView avatar;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Construtor padrao do adapter
     * @param profiles perfis que estarao na lista
     * @param activity atividade pai
     * @param userId id do usuario
     * @param userName nome do usuario
     * @param showAccept parametro para exibicao das opcoes de aceitar ou nao a solicitacao
     */
    public SolicitationAdapter(ArrayList<Perfil> profiles, Activity activity, String userId, String userName, boolean showAccept) {
        this.profiles = profiles;
        this.activity = activity;
        this.userId = userId;
        this.userName = userName;
        this.showAccept = showAccept;
    }

    /**
     * Each item view is inflated into the parent with attachToRoot false, as RecyclerView
     * requires, and the holder's fields are filled here instead of in the ViewHolder constructor.
     */
    @Override
    public SolicitationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_athlete_solicitation, parent, false);
        ViewHolder vh = new ViewHolder(v);
        // Implement desing elements
        vh.lntAthlete = (LinearLayoutCompat) v.findViewById(R.id.lnt_profile_solicitation);
        vh.name = (TextView) v.findViewById(R.id.txv_athlete_name);
        vh.desc = (TextView) v.findViewById(R.id.txv_athlete_desc);
        vh.accept = (TextView) v.findViewById(R.id.txv_accept);
        vh.deny = (TextView) v.findViewById(R.id.txv_deny);
        vh.avatar = (ImageView) v.findViewById(R.id.img_athlete_avatar);
        return vh;
    }

    @Override
    public void onBindViewHolder(final SolicitationAdapter.ViewHolder holder, final int position) {
        // put informations
        holder.name.setText(profiles.get(position).getNome());
        // The description comes from ProfileHelper, which is given the application context.
        holder.desc.setText(ProfileHelper.getPositionDescription(profiles.get(position), activity.getApplicationContext()));

        // default avatar
        holder.avatar.setBackgroundResource(R.drawable.ic_standard_athlete);

        // avatar
        Glide.with(activity.getApplicationContext())
                .using(new FirebaseImageLoader())
                .load(DbConfig.getStorageReference().child("avatars").child(profiles.get(position).getTelefone() + ".png"))
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .error(R.drawable.ic_standard_athlete)
                .into(holder.avatar);

        // verify if solicitation is enabled
        if (showAccept) {
            holder.accept.setVisibility(View.VISIBLE);
            holder.deny.setVisibility(View.VISIBLE);

            // when user accepts the solicitation
            holder.accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // remove request
                    Solicitacao.remove(userId, profiles.get(position).getTelefone());

                    // vinculate player with the profile
                    Atleta atleta = new Atleta();
                    atleta.setNome(userName);
                    atleta.setTelefone(userId);
                    // The accepting user is linked as an athlete under the requesting profile's
                    // phone, which serves as that profile's id.
                    atleta.insertToUser(profiles.get(position).getTelefone());

                    // register the user as follower
                    Seguidor seguidor = new Seguidor();
                    seguidor.setTelefone(userId);
                    seguidor.setNotConquista(true);
                    seguidor.setCadastradoEm(SeasonHelper.getNowDateTime());
                    // The user is added as a follower of the same profile, with the conquest
                    // notification flag on and the current time as the registration time.
                    seguidor.insertUserAsFollower(profiles.get(position).getTelefone());

                    // remove profile from list after accept
                    removeByPhone(profiles.get(position).getTelefone());
                    // The whole list is refreshed, because the positions captured by the other
                    // rows' handlers are no longer valid.
                    notifyDataSetChanged();
                }
            });

            // when user don't accept the solicitation
            holder.deny.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // remove request
                    Solicitacao.remove(userId, profiles.get(position).getTelefone());

                    // remove profile from the list
                    removeByPhone(profiles.get(position).getTelefone());
                    notifyDataSetChanged();
                }
            });
        } else {
            // disable solicitation options
            holder.accept.setVisibility(View.GONE);
            holder.deny.setVisibility(View.GONE);
        }

        // when user press over the profile
        holder.lntAthlete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // open athlete profile
                Intent athleteProfile = new Intent(activity, ViewProfile.class);
                // ViewProfile receives the phone under the key "profileId".
                athleteProfile.putExtra("profileId", profiles.get(position).getTelefone());
                activity.startActivity(athleteProfile);
            }
        });
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are only reused for the same position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * This method remove user from the list after action is taken
     *
     * @param phone user id
     */
    private void removeByPhone(String phone) {
        Iterator<Perfil> iterator = profiles.iterator();
        while (iterator.hasNext()) {
            // getTelefone must not be null for any entry, or this comparison throws.
            if (iterator.next().getTelefone().equals(phone)) {
                iterator.remove();
            }
        }
    }
}
