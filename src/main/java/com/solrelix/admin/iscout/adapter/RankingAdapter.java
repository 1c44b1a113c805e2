/*
 * Shows a ranked list of athletes in a RecyclerView. Each row's place is its 1-based position in
 * the full list given to the constructor, and its colors, icon, per-game average and total depend
 * on the current sort type. Two lists are kept: origAthletes holds every athlete in ranking order,
 * while athletes holds the rows on screen and starts as the very same list. The name filter builds
 * the visible list from origAthletes, so places stay tied to the full list while rows are hidden.
 * removeByPhone drops an athlete from both lists, and setSortType changes which statistic later
 * binds show.
 */
package com.solrelix.admin.iscout.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.config.Constants;
import com.solrelix.admin.iscout.config.DbConfig;
import com.solrelix.admin.iscout.helper.PerformanceLine;
import com.solrelix.admin.iscout.model.Atleta;
import com.solrelix.admin.iscout.model.Perfil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.storage.StorageReference;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.ViewHolder> implements Filterable {

    /**
     * Holds the row views; the fields are filled by onCreateViewHolder after construction, so a
     * holder built any other way has all of them null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout lntAthlete;
        public TextView name;
        public TextView ranking;
        public TextView desc;
        public TextView sortCount;
        public CircleImageView avatar;
        public ImageView sortIcon;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Rows currently shown; the filter replaces it, so it may be origAthletes itself, a filtered
     * copy or a new empty list.
     */
    private ArrayList<Atleta> athletes;
    /**
     * Every athlete in the order that defines the ranking; getRanking counts places here and the
     * filter always starts from it.
     */
    private ArrayList<Atleta> origAthletes;
    private Activity activity;
    /**
     * Selects the statistic used by getDescription, getIcon and getCount, compared against the
     * sort constants in Constants.
     */
    private int sortType;

    public RankingAdapter(ArrayList<Atleta> athletes, Activity activity, int sortType) {

        this.athletes = athletes;
        this.activity = activity;
        this.sortType = sortType;
        // Both fields point to the same list until the first filter result, so until then a
        // removal through one is seen through the other.
        this.origAthletes = athletes;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_my_ranking_athlete, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);

        viewHolder.lntAthlete = (LinearLayout) view.findViewById(R.id.lnt_athlete_item);
        viewHolder.name = (TextView) view.findViewById(R.id.txv_name);
        viewHolder.ranking = (TextView) view.findViewById(R.id.txv_position);
        viewHolder.desc = (TextView) view.findViewById(R.id.txv_description);
        viewHolder.sortCount = (TextView) view.findViewById(R.id.txv_sort_count);
        viewHolder.avatar = (CircleImageView) view.findViewById(R.id.img_avatar);
        viewHolder.sortIcon = (ImageView) view.findViewById(R.id.img_sort_icon);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        // The place comes from the full list, not from i, so a row filtered to index 0 can still
        // show, say, 5º.
        int ranking = getRanking(athletes.get(i));

        // Places 1 to 3 get a border and one shared color on all five views; every other place
        // resets border and colors explicitly, because a reused holder may still carry podium
        // styling.
        if(ranking <= 3) {

            viewHolder.avatar.setBorderWidth(activity.getResources().getDimensionPixelSize(R.dimen.avatar_border));

            if(ranking == 1) {
                viewHolder.avatar.setBorderColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.primaryDark));
                viewHolder.ranking.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.primaryDark));
                viewHolder.sortCount.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.primaryDark));
                viewHolder.name.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.primaryDark));
                viewHolder.desc.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.primaryDark));
            }
            else if(ranking == 2) {
                viewHolder.avatar.setBorderColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.darkBlue));
                viewHolder.ranking.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.darkBlue));
                viewHolder.sortCount.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.darkBlue));
                viewHolder.name.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.darkBlue));
                viewHolder.desc.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.darkBlue));
            }
            else if(ranking == 3) {
                viewHolder.avatar.setBorderColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.transpBlue));
                viewHolder.ranking.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.transpBlue));
                viewHolder.sortCount.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.transpBlue));
                viewHolder.name.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.transpBlue));
                viewHolder.desc.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.transpBlue));
            }
        }
        else {
            viewHolder.avatar.setBorderWidth(0);
            viewHolder.ranking.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.textLigthGray));
            viewHolder.name.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.textDark));
            viewHolder.desc.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.textLigthGray));
            viewHolder.sortCount.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.blue));
        }

        // Appends an ordinal sign to the number, so place 2 shows 2º.
        viewHolder.ranking.setText(String.valueOf(ranking) + "º");
        viewHolder.name.setText(athletes.get(i).getNome());
        viewHolder.desc.setText(getDescription(athletes.get(i).getPerfil()));
        // The icon follows the ranking, so a filtered row keeps the icon of its true place.
        viewHolder.sortIcon.setBackground(ContextCompat.getDrawable(activity.getApplicationContext(), getIcon(ranking)));
        // getCount takes the index in the visible list, unlike the ranking, which is looked up by
        // athlete.
        viewHolder.sortCount.setText(getCount(i));

        // The default drawable sits behind the avatar while Glide loads and is also the error
        // image if the file cannot be loaded.
        viewHolder.avatar.setBackgroundResource(R.drawable.ic_standard_athlete);

        StorageReference storageRef = DbConfig.getStorageReference();
        // Avatars are stored under avatars/ named by the athlete's phone plus .png, so the phone
        // is the image key.
        StorageReference pathReference = storageRef.child("avatars").child(athletes.get(i).getTelefone() + ".png");

        // DiskCacheStrategy.RESULT caches the decoded, resized image on disk rather than the
        // source file.
        Glide.with(activity.getApplicationContext())
                .using(new FirebaseImageLoader())
                .load(pathReference)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .error(R.drawable.ic_standard_athlete)
                .into(viewHolder.avatar);
    }

    @Override
    public int getItemCount() {
        // Counts the visible list, so after a filter only matching rows are laid out.
        return athletes.size();
    }

    @NonNull
    @Override
    public Filter getFilter() {
        // A fresh Filter on each call; performFiltering runs on a worker thread and publishResults
        // on the UI thread, as Android's Filter does.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                // An empty or null query hands back origAthletes itself, so athletes becomes the
                // full list again rather than a copy.
                if(charSequence == null || charSequence.length() == 0) {
                    results.values = origAthletes;
                    results.count = origAthletes.size();
                }
                else {
                    List<Atleta> lstAthletes = new ArrayList<>();

                    for(Atleta ath : origAthletes) {
                        // Case-insensitive substring match on the name: query "an" matches any
                        // name containing "AN" in any case. Every name must be non-null here.
                        if(ath.getNome().toUpperCase().contains(charSequence.toString().toUpperCase())) {
                            lstAthletes.add(ath);
                        }
                    }

                    results.values = lstAthletes;
                    results.count = lstAthletes.size();
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                // A zero count swaps in a new empty list instead of the results, which also ends
                // the sharing between athletes and origAthletes.
                if(filterResults.count == 0) {
                    athletes = new ArrayList<Atleta>();
                }
                else {
                    // The cast holds because both possible values, origAthletes and the list built
                    // above, are ArrayLists.
                    athletes = (ArrayList<Atleta>) filterResults.values;
                }

                // A full refresh is needed since the positions and contents of all rows may
                // change.
                notifyDataSetChanged();
            }
        };
    }

    /**
     * The index is into the visible list, so it matches the adapter position after filtering.
     */
    public Atleta getAthlete(int position) {
        return athletes.get(position);
    }

    /**
     * Removes every entry with this phone from the visible list and then from the full list; when
     * both are the same list the second pass finds nothing left. Entries are matched with equals,
     * so each needs a non-null phone.
     */
    public void removeByPhone(String telefone) {

        Iterator<Atleta> it = this.athletes.iterator();

        while(it.hasNext()) {
            Atleta ath = it.next();

            if(ath.getTelefone().equals(telefone))
                it.remove();
        }

        it = this.origAthletes.iterator();

        while(it.hasNext()) {
            Atleta ath = it.next();

            if(ath.getTelefone().equals(telefone))
                it.remove();
        }
    }

    /**
     * Returns the 1-based position of the first athlete in origAthletes with the same phone, so
     * the third entry gives 3. If no phone matches, the loop runs to the end and the full list
     * size is returned.
     */
    private int getRanking(Atleta currAthlete) {

        int i = 0;

        for(Atleta ath : origAthletes) {

            i++;

            if(ath.getTelefone().equals(currAthlete.getTelefone()))
                break;
        }

        return i;
    }

    /**
     * For conquest sort, shows the victory count with a localized label once the profile has at
     * least one conquest. Otherwise divides the chosen total by the number of scouts and rounds to
     * one decimal, e.g. 45 points over 3 scouts gives 15 before rounding, labelled PPG. The result
     * is empty when there are no scouts or no branch matches the sort type.
     */
    private String getDescription(Perfil profile) {

        String result = "";

        if(getSortType() == Constants.conquestSort) {

            if(profile.getConquistas().size() > 0)
                result = String.valueOf(profile.getVitoriasCount()) + " " + activity.getResources().getString(R.string.view_profile_victories);
        }
        else {
            if(profile.getScouts().size() > 0) {
                if(getSortType() == Constants.pointsSort) {
                    // Casting to float keeps the fraction, so 7 points over 2 scouts gives 3.5
                    // rather than 3.
                    result = String.valueOf(PerformanceLine.round((float) profile.getPontos() / profile.getScouts().size(), 1)) + " PPG";
                }
                else if(getSortType() == Constants.assistsSort) {
                    result = String.valueOf(PerformanceLine.round((float) profile.getAssistencias() / profile.getScouts().size(), 1)) + " APG";
                }
                else if(getSortType() == Constants.reboundsSort) {
                    result = String.valueOf(PerformanceLine.round((float) profile.getRebotes() / profile.getScouts().size(), 1)) + " RPG";
                }
                else if(getSortType() == Constants.stealsSort) {
                    result = String.valueOf(PerformanceLine.round((float) profile.getRoubos() / profile.getScouts().size(), 1)) + " SPG";
                }
                else if(getSortType() == Constants.blocksSort) {
                    result = String.valueOf(PerformanceLine.round((float) profile.getBloqueios() / profile.getScouts().size(), 1)) + " BPG";
                }
                else if(getSortType() == Constants.threesSort) {
                    result = String.valueOf(PerformanceLine.round((float) profile.getTresPontos() / profile.getScouts().size(), 1)) + " 3PG";
                }
            }
        }

        return result;
    }

    /**
     * Maps a place to a drawable for the current sort: places 1, 2 and 3 get their own podium icon
     * and any other place the standard one. Returns 0 when the sort type matches none of the seven
     * branches.
     */
    private int getIcon(int pos) {

        int result = 0;

        if(getSortType() == Constants.conquestSort) {

            result = (pos == 1) ? R.drawable.ic_conquests_first :
                        (pos == 2) ? R.drawable.ic_conquests_second :
                                (pos == 3) ? R.drawable.ic_conquests_third :
                                        R.drawable.ic_conquests_standard;
        }
        else if(getSortType() == Constants.pointsSort) {

            result = (pos == 1) ? R.drawable.ic_conquest_points_first :
                        (pos == 2) ? R.drawable.ic_conquest_points_second :
                                (pos == 3) ? R.drawable.ic_conquest_points_third :
                                        R.drawable.ic_conquest_points_standard;
        }
        else if(getSortType() == Constants.assistsSort) {

            result = (pos == 1) ? R.drawable.ic_conquest_assists_first :
                        (pos == 2) ? R.drawable.ic_conquest_assists_second :
                                (pos == 3) ? R.drawable.ic_conquest_assists_third :
                                        R.drawable.ic_conquest_assists_standard;
        }
        else if(getSortType() == Constants.reboundsSort) {

            result = (pos == 1) ? R.drawable.ic_conquest_rebound_first :
                        (pos == 2) ? R.drawable.ic_conquest_rebound_second :
                                (pos == 3) ? R.drawable.ic_conquest_rebound_third :
                                        R.drawable.ic_conquest_rebound_standard;
        }
        else if(getSortType() == Constants.stealsSort) {

            result = (pos == 1) ? R.drawable.ic_conquest_steals_first :
                        (pos == 2) ? R.drawable.ic_conquest_steals_second :
                                (pos == 3) ? R.drawable.ic_conquest_steals_third :
                                        R.drawable.ic_conquest_steals_standard;
        }
        else if(getSortType() == Constants.blocksSort) {

            result = (pos == 1) ? R.drawable.ic_conquest_blocks_first :
                        (pos == 2) ? R.drawable.ic_conquest_blocks_second :
                                (pos == 3) ? R.drawable.ic_conquest_blocks_third :
                                        R.drawable.ic_conquest_blocks_standard;
        }
        else if(getSortType() == Constants.threesSort) {

            result = (pos == 1) ? R.drawable.ic_conquest_threes_first :
                        (pos == 2) ? R.drawable.ic_conquest_threes_second :
                                (pos == 3) ? R.drawable.ic_conquest_threes_third :
                                        R.drawable.ic_conquest_threes_standard;
        }

        return result;
    }

    /**
     * Shows the raw total for the sort statistic of the athlete at visible index pos, such as the
     * conquest count or total points, unlike the per-game average from getDescription; empty for
     * an unknown sort type.
     */
    private String getCount(int pos) {

        String result = "";

        if(getSortType() == Constants.conquestSort) {

            result = String.valueOf(athletes.get(pos).getPerfil().getConquistas().size());
        }
        else if(getSortType() == Constants.pointsSort) {

            result = String.valueOf(athletes.get(pos).getPerfil().getPontos());
        }
        else if(getSortType() == Constants.assistsSort) {

            result = String.valueOf(athletes.get(pos).getPerfil().getAssistencias());
        }
        else if(getSortType() == Constants.reboundsSort) {

            result = String.valueOf(athletes.get(pos).getPerfil().getRebotes());
        }
        else if(getSortType() == Constants.stealsSort) {

            result = String.valueOf(athletes.get(pos).getPerfil().getRoubos());
        }
        else if(getSortType() == Constants.blocksSort) {

            result = String.valueOf(athletes.get(pos).getPerfil().getBloqueios());
        }
        else if(getSortType() == Constants.threesSort) {

            result = String.valueOf(athletes.get(pos).getPerfil().getTresPontos());
        }

        return result;
    }

    /**
     * Only stores the value; rows show the new statistic when next bound, and the list order is
     * not changed here.
     */
    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public int getSortType() {
        return this.sortType;
    }

    /**
     * Ids are simply positions, so an id names a place on screen, not an athlete.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Each position reports its own view type, so RecyclerView only reuses a holder for the same
     * position.
     */
    @Override
    public int getItemViewType(int i) {
        return i;
    }
}
