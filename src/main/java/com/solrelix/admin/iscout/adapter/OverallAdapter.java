/*
 * Binds a list of Perfil profiles into ranking cards for a RecyclerView, showing one of three
 * sections chosen by sortType: victories, rating, or all-star votes. Each bind first picks a
 * colour tier from the row position, then fills in the name and the section for the current sort,
 * and starts Glide loads from Firebase Storage for the avatar and a profile picture. Rating bars
 * share the maxRating field, which is only set when row 0 is bound, so later rows scale against
 * the profile at the top. The all-star star icon depends on the vote list given through
 * setUserAllStarVotes, which starts empty.
 */
package com.solrelix.admin.iscout.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.config.Constants;
import com.solrelix.admin.iscout.config.DbConfig;
import com.solrelix.admin.iscout.helper.AppDate;
import com.solrelix.admin.iscout.helper.PerformanceLine;
import com.solrelix.admin.iscout.helper.ProfileHelper;
import com.solrelix.admin.iscout.model.AllStarVote;
import com.solrelix.admin.iscout.model.Perfil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.firebase.ui.storage.images.FirebaseImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class OverallAdapter extends RecyclerView.Adapter<OverallAdapter.ViewHolder> {

    /**
     * Held by reference, not copied; list order is the ranking order, since the colour tier comes
     * from the index.
     */
    private ArrayList<Perfil> profiles;
    private ArrayList<AllStarVote> userAllStarVotes;
    private Activity activity;
    private String userId;
    /**
     * Compared against Constants.victorySort, ratingSort and allStarSort in onBindViewHolder; any
     * other value leaves all three sections hidden.
     */
    private int sortType;
    /**
     * Rating of the profile at position 0, read when that row is bound and reused for every later
     * row in rating sort; it stays 0 until then.
     */
    private float maxRating = 0;

    public OverallAdapter(ArrayList<Perfil> profiles, Activity activity, int sortType, String userId) {
        this.profiles = profiles;
        this.activity = activity;
        this.sortType = sortType;
        this.userId = userId;
        userAllStarVotes = new ArrayList<AllStarVote>();
    }

    /**
     * Fields are public and left null by the constructor; onCreateViewHolder fills them, so a
     * holder built any other way has no views.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CardView cdvBackground;
        public CircleImageView imgAvatar;
        public ImageView imgProfile;
        public ImageView imgVictoryIcon;
        public TextView txvName;
        public LinearLayout lntAthlete;

        /* Layout Victory */
        public LinearLayout lntVictorySort;
        public TextView txvRanking;
        public TextView txvVictoryCount;

        public TextView txvDescription;
        public TextView txvVictoryPercent;

        /* Layout Rating */
        public LinearLayout lntRatingSort;
        public TextView txvRating;
        public TextView txvRatingDesc;
        public ProgressBar pgbRating;

        /* Layout All Star */
        public LinearLayout lntAllStarSort;
        public TextView txvAllStarDesc;
        public TextView txvAllStarCount;
        public ImageView imgAllStar;

        public ViewHolder(View v) {
            super(v);
        }
    }

    @Override
    public OverallAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {

        // Inflates with attachToRoot false because RecyclerView attaches the row itself; all view
        // lookups happen here once per holder rather than on each bind.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_overall_ranking_athlete, parent, false);

        ViewHolder vh = new ViewHolder(view);

        vh.imgProfile = (ImageView) view.findViewById(R.id.img_user_profile);
        vh.lntAthlete = (LinearLayout) view.findViewById(R.id.lnt_athlete_item);
        vh.imgAvatar = (CircleImageView) view.findViewById(R.id.img_user_avatar);
        vh.txvRanking = (TextView) view.findViewById(R.id.txv_ranking);
        vh.txvName = (TextView) view.findViewById(R.id.txv_athlete_name);
        vh.cdvBackground = (CardView) view.findViewById(R.id.cdv_background);

        /* Layout Victory */
        vh.lntVictorySort = (LinearLayout) view.findViewById(R.id.lnt_ranking_victories);
        vh.txvVictoryCount = (TextView) view.findViewById(R.id.txv_victories_count);
        vh.txvDescription = (TextView) view.findViewById(R.id.txv_ranking_desc);
        vh.txvVictoryPercent = (TextView) view.findViewById(R.id.txv_victories_percent);
        vh.imgVictoryIcon = (ImageView) view.findViewById(R.id.img_victory_icon);

        /* Layout Rating */
        vh.lntRatingSort = (LinearLayout) view.findViewById(R.id.lnt_ranking_rating);
        vh.txvRating = (TextView) view.findViewById(R.id.txv_rating);
        vh.txvRatingDesc = (TextView) view.findViewById(R.id.txv_rating_desc);
        vh.pgbRating = (ProgressBar) view.findViewById(R.id.pgb_rating);

        /* Layout All Star */
        vh.lntAllStarSort = (LinearLayout) view.findViewById(R.id.lnt_ranking_all_star);
        vh.txvAllStarDesc = (TextView) view.findViewById(R.id.txv_all_star_desc);
        vh.txvAllStarCount = (TextView) view.findViewById(R.id.txv_all_star_count);
        vh.imgAllStar = (ImageView) view.findViewById(R.id.img_all_star_icon);

        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Tiers by adapter position: rank 1 orange, 2 to 5 black, 6 to 10 gold, above 10 blue;
        // under all-star sort all of the top 10 are orange. For example position 3 in victory sort
        // gives rank 4, so black and temaColor 2.
        int ranking = position + 1;
        int temaColor;

        if(ranking <=  10) { //Ouro

            if(ranking == 1  || getSortType() == Constants.allStarSort) { //Ouro

                holder.imgVictoryIcon.setBackground(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.ic_conquest_victory_first));
                holder.imgProfile.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.bgOrange));
                holder.imgAvatar.setBorderColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.bgOrange));

                // Only the orange and blue branches set a colour filter on the all-star icon
                // background; here the tint is transparent.
                holder.imgAllStar.getBackground().setColorFilter(activity.getResources().getColor(R.color.transparent), PorterDuff.Mode.SRC_ATOP);

                holder.txvVictoryCount.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.bgOrange));
                holder.txvRanking.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.bgOrange));
                holder.txvRating.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.bgOrange));

                // temaColor records the tier so the progress bar and picture fallbacks below reuse
                // the same colour: 1 orange, 2 black, 3 gold, 0 blue.
                temaColor = 1; /* Orange */

            } else if(ranking <= 5  ) { //Preta
                holder.imgVictoryIcon.setBackground(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.ic_conquest_victory_second));
                holder.imgProfile.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.black));
                holder.imgAvatar.setBorderColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.black));
                holder.txvVictoryCount.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.black));
                holder.txvRanking.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.black));
                holder.txvRating.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.black));

                temaColor = 2; /* Preto */

            } else  { //Dourada
                holder.imgVictoryIcon.setBackground(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.ic_conquest_victory_third));
                holder.imgProfile.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.transpGold));
                holder.imgAvatar.setBorderColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.transpGold));

                holder.txvVictoryCount.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.transpGold));
                holder.txvRanking.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.transpGold));
                holder.txvRating.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.transpGold));

                temaColor = 3; /* Gold */
            }

        } else { //Comum
            holder.imgVictoryIcon.setBackground(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.ic_conquest_victory_standard));
            holder.imgProfile.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.blue));

            holder.imgAllStar.getBackground().setColorFilter(activity.getResources().getColor(R.color.blue), PorterDuff.Mode.SRC_ATOP);

            holder.imgAvatar.setBorderColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.blue));
            holder.txvVictoryCount.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.blue));
            holder.txvRanking.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.blue));
            holder.txvRating.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.blue));
            holder.txvAllStarCount.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.blue));

            temaColor = 0; /* Blue */
        }

        holder.txvName.setText(profiles.get(position).getNome());

        holder.txvDescription.setText(ProfileHelper.getPositionDescription(profiles.get(position), activity.getApplicationContext()));

        // All three sections are hidden first so only the one for the current sort type becomes
        // visible, even on a reused holder.
        holder.lntVictorySort.setVisibility(View.GONE);
        holder.lntRatingSort.setVisibility(View.GONE);
        holder.lntAllStarSort.setVisibility(View.GONE);

        if(getSortType() == Constants.victorySort) { // victories
            holder.lntVictorySort.setVisibility(View.VISIBLE);

            // Rank text comes from the model's stored position plus one, not from the adapter
            // position, so it can differ from the colour tier if the list order does not match it.
            holder.txvRanking.setText(String.valueOf(profiles.get(position).getOverAllVictory().getPosition() + 1) + "º");
            holder.txvVictoryCount.setText(profiles.get(position).getOverAllVictory().getValor());

            holder.txvVictoryPercent.setText("." + profiles.get(position).getOverAllVictory().getValorSecundario());
        } else if (getSortType() == Constants.ratingSort) { // rating
            holder.lntRatingSort.setVisibility(View.VISIBLE);

            holder.txvRanking.setText(String.valueOf(profiles.get(position).getOverAllRating().getPosition() + 1) + "º");

            // Depends on row 0 being bound before the other rows; after that maxRating keeps its
            // value until row 0 is bound again. parseFloat throws NumberFormatException if the
            // stored value is not numeric.
            maxRating = (position == 0) ?  Float.parseFloat(profiles.get(position).getOverAllRating().getValor()) : maxRating;
            // Tints the bar with the tier colour chosen above; SRC_IN keeps the drawable's shape
            // and replaces its colour.
            holder.pgbRating.getProgressDrawable().setColorFilter((ContextCompat.getColor(activity.getApplicationContext(), (temaColor == 1) ? R.color.bgOrange : (temaColor == 2) ? R.color.black : (temaColor == 3) ? R.color.transpGold : R.color.blue)), android.graphics.PorterDuff.Mode.SRC_IN);
            // Max is the top rating plus one, cut to an int, in tenths: a top rating of 8.7 gives
            // (int) 9.7 = 9, so the max is 90, leaving room above the leader's bar.
            holder.pgbRating.setMax(((int) (maxRating  + 1)) * 10);
            // Progress uses the rating in tenths, so 8.7 draws 87 out of that max.
            holder.pgbRating.setProgress((int) (Float.parseFloat(profiles.get(position).getOverAllRating().getValor()) * 10));
            // Shown value is rounded to one decimal by PerformanceLine.round, while the bar uses
            // the unrounded value.
            holder.txvRating.setText(String.valueOf(PerformanceLine.round(Float.parseFloat(profiles.get(position).getOverAllRating().getValor()),1)));
            // Secondary value is followed by the lower-cased matches label, for example 12 and
            // then that word.
            holder.txvRatingDesc.setText(profiles.get(position).getOverAllRating().getValorSecundario() + " " + activity.getString(R.string.menu_tab_matches).toLowerCase());
        } else if (getSortType() == Constants.allStarSort) { // all-star votes
            holder.lntAllStarSort.setVisibility(View.VISIBLE);

            holder.txvRanking.setText(String.valueOf(profiles.get(position).getOverAllAllStar().getPosition() + 1) + "º");
            holder.txvAllStarCount.setText(profiles.get(position).getOverAllAllStar().getValor());
            // When the secondary value is null the description text is not touched and keeps what
            // the holder showed before.
            if(profiles.get(position).getOverAllAllStar().getValorSecundario() != null)
                holder.txvAllStarDesc.setText(activity.getResources().getString(R.string.view_profile_last_match) + " " + AppDate.getMinDateText(profiles.get(position).getOverAllAllStar().getValorSecundario(), activity.getApplicationContext()));

            // Filled star when the list given to setUserAllStarVotes holds a vote for this
            // profile, empty star otherwise.
            if(wasVotedAllStarByUser(profiles.get(position))) {
                holder.imgAllStar.setBackground(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.ic_conquest_star));
            } else {
                holder.imgAllStar.setBackground(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.ic_conquest_star_empty));
            }
        }

        // Default avatar shows behind the image while Glide loads; the same drawable is used if
        // the load fails, such as when no avatars/<telefone>.png exists.
        holder.imgAvatar.setBackgroundResource(R.drawable.ic_standard_athlete);
        //Load profile picture
        Glide.with(activity.getApplicationContext())
                .using(new FirebaseImageLoader())
                .load(DbConfig.getStorageReference().child("avatars").child(profiles.get(position).getTelefone() + ".png"))
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .error(R.drawable.ic_standard_athlete)
                .into(holder.imgAvatar);

        //Load Match picture
        if(profiles.get(position).getIsUltimaPartidaProfile() != null && profiles.get(position).getIsUltimaPartidaProfile().equals("1") && profiles.get(position).getUltimaPartida() != null) {
            // Uses the last-match picture only when the profile's flag is the string "1" and a
            // last-match id exists; on a failed load the tier colour is shown instead.
            Glide.with(activity.getApplicationContext())
                    .using(new FirebaseImageLoader())
                    .load(DbConfig.getStorageReference().child("profile").child(profiles.get(position).getUltimaPartida() + ".jpg"))
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .error((temaColor == 1) ? R.color.bgOrange : (temaColor == 2) ? R.color.black : (temaColor == 3) ? R.color.transpGold : R.color.blue)
                    .into(holder.imgProfile);
        } else {
            // Without a usable last-match picture the tier colour is set as background first, so
            // it shows under, or instead of, the profile/<telefone>.jpg picture.
            holder.imgProfile.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), (temaColor == 1) ? R.color.bgOrange : (temaColor == 2) ? R.color.black : (temaColor == 3) ? R.color.transpGold : R.color.blue));
            Glide.with(activity.getApplicationContext())
                    .using(new FirebaseImageLoader())
                    .load(DbConfig.getStorageReference().child("profile").child(profiles.get(position).getTelefone() + ".jpg"))
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .error((temaColor == 1) ? R.color.bgOrange : (temaColor == 2) ? R.color.black : (temaColor == 3) ? R.color.transpGold : R.color.blue)
                    .into(holder.imgProfile);
        }
    }

    /**
     * Linear scan matching each vote's candidate id against the profile's telefone; an empty vote
     * list returns false, so every star is empty until votes are set.
     */
    private boolean wasVotedAllStarByUser(Perfil perfil){
        for(AllStarVote allStarUser: userAllStarVotes) {
            if(allStarUser.getCandidatoId().equals(perfil.getTelefone()))
                return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    public Perfil getProfile(int position) {
        return profiles.get(position);
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public int getSortType() {
        return this.sortType;
    }

    /**
     * Ids equal positions, so an item's id changes whenever the list is reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView only reuses a
     * holder for the same position and creates a new holder for each distinct row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public ArrayList<Perfil> getprofiles() {
        return  profiles;
    }

    /**
     * Replaces the list reference only; the caller has to notify the adapter for the change to
     * show.
     */
    public void setProfiles(ArrayList<Perfil> profiles) {
        this.profiles = profiles;
    }

    public ArrayList<AllStarVote> getUserAllStarVotes() {
        return  userAllStarVotes;
    }

    /**
     * Takes the caller's list by reference; stars change on the next bind of each row.
     */
    public void setUserAllStarVotes(ArrayList<AllStarVote> allStarVotes) {
        this.userAllStarVotes = allStarVotes;
    }

}
