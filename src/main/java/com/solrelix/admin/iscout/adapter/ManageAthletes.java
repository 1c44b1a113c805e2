/*
 * Binds a list of Atleta objects to list rows, each showing the athlete's name, a subtitle built
 * from position, height and weight, the phone, an avatar loaded from storage, up to three conquest
 * icons and an optional selection checkbox. Two list fields are kept: origAthletes is the source
 * that getFilter searches, while athletes is what getCount and getView read and is replaced by
 * each filter result, so row positions index the filtered list. Checkbox changes are written back
 * to each Atleta through setSelecionado, and the hosting activity is told by type: CreateMatch and
 * CreateTeam refresh their subtitle, and AddParticipant also goes through addParticipants, which
 * caps selections at maxAthletes.
 */
package com.solrelix.admin.iscout.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.activity.AddParticipant;
import com.solrelix.admin.iscout.activity.CreateMatch;
import com.solrelix.admin.iscout.activity.CreateTeam;
import com.solrelix.admin.iscout.config.DbConfig;
import com.solrelix.admin.iscout.helper.TeamColor;
import com.solrelix.admin.iscout.model.Atleta;
import com.solrelix.admin.iscout.model.Conquista;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.firebase.ui.storage.images.FirebaseImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ManageAthletes extends ArrayAdapter<Atleta> implements Filterable {

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups; the holder is
     * stored as the row view's tag.
     */
    public static class ViewHolder{
        public LinearLayout athleteLayout;
        public TextView athleteName;
        public TextView athleteDesc;
        public ImageView athleteAvatar;
        public TextView athletePhone;
        public ImageView firstConquest;
        public ImageView secondConquest;
        public ImageView thirdConquest;
        public TextView moreConquests;
        public CheckBox athleteChecked;
    }

    private Activity activity;
    /**
     * Both start as the same list object passed to the constructor; athletes is later swapped for
     * filter results while origAthletes keeps the full list.
     */
    private ArrayList<Atleta> athletes, origAthletes;
    private boolean showChecked;
    /**
     * Taken from this adapter's own activity in the constructor.
     */
    private LayoutInflater inflater=null;
    /**
     * Applied to every row's checkbox in getView; false makes the checkboxes ignore taps while
     * they still show the stored selection.
     */
    private boolean checkeable = true;
    private TeamColor color;
    /**
     * Upper bound on selected athletes under AddParticipant; with the default 0 and a non-negative
     * count, addParticipants undoes every new check until setMaxAthletes is called.
     */
    private int maxAthletes = 0;

    /**
     * textViewResourceId only reaches the ArrayAdapter superclass; getView always inflates
     * list_item_manage_athlete instead.
     */
    public ManageAthletes(Activity a, int textViewResourceId, ArrayList<Atleta> atletas, boolean showChecked, TeamColor color) {
        super(a, textViewResourceId, atletas);
        try {
            this.activity = a;
            this.athletes = atletas;
            this.origAthletes = atletas;
            this.showChecked = showChecked;
            this.color = color;
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // Counts the possibly filtered list rather than the superclass's list, so the list view
        // sees filter results.
        return athletes.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) { return position; }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final ViewHolder holder;
        // A recycled row brings its holder as its tag; only a fresh row needs a new holder and the
        // inflation below.
        if (convertView == null) holder = new ViewHolder();
        else holder = (ViewHolder) vi.getTag();

        if (convertView == null) {
            vi = inflater.inflate(R.layout.list_item_manage_athlete, null);
            holder.athleteLayout = (LinearLayout) vi.findViewById(R.id.lay_list_athlete);
            holder.athleteName = (TextView) vi.findViewById(R.id.txv_athlete_name);
            holder.athleteDesc = (TextView) vi.findViewById(R.id.txv_athlete_desc);
            holder.athleteAvatar = (ImageView) vi.findViewById(R.id.img_athlete_avatar);
            holder.athletePhone = (TextView) vi.findViewById(R.id.txv_athlete_phone);
            holder.firstConquest = (ImageView) vi.findViewById(R.id.img_athlete_conquest_1);
            holder.secondConquest = (ImageView) vi.findViewById(R.id.img_athlete_conquest_2);
            holder.thirdConquest = (ImageView) vi.findViewById(R.id.img_athlete_conquest_3);
            holder.moreConquests = (TextView) vi.findViewById(R.id.txv_more_conquests);
            holder.athleteChecked = (CheckBox) vi.findViewById(R.id.chb_athleteConfirm);
            holder.athleteChecked.setChecked(false);
            // Reads the position from the checkbox tag rather than using the captured position,
            // because this listener is attached once and the row is reused for other positions. It
            // fires for taps and for the programmatic setChecked calls in binding, so binding a
            // row also repaints its highlight and the host's subtitle to match the stored
            // selection.
            holder.athleteChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    final int position = (Integer) buttonView.getTag();
                    athletes.get(position).setSelecionado(isChecked);
                    holder.athleteLayout.setBackgroundColor((isChecked) ? color.getTranspColor() : 0);

                    if (activity instanceof CreateMatch) ((CreateMatch) activity).setSubtitleSelected();
                    else if (activity instanceof CreateTeam) ((CreateTeam) activity).setSubtitleSelected();
                }
            });
            // onClick runs only for user taps, after the checked state has already changed, so
            // checkeado is the new state; only an AddParticipant host gets the capacity check.
            holder.athleteChecked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox chb = (CheckBox) v;
                    Boolean checkeado = chb.isChecked();
                    int checkPosition = (Integer) v.getTag();
                    if (activity instanceof AddParticipant) {
                        addParticipants(v, checkeado, checkPosition);
                    }
                }
            });
            vi.setTag(holder);
            vi.setTag(R.id.chb_athleteConfirm, holder.athleteChecked);
        }

        if (position < getCount()) {
            // The tag must be set before the setChecked calls below, since those can fire
            // onCheckedChanged, which reads this tag to find the athlete to update.
            holder.athleteChecked.setTag(position);
            holder.athleteName.setText(athletes.get(position).getNome());
            holder.athleteDesc.setText(getSubtitle(position));
            holder.athletePhone.setText(athletes.get(position).getTelefone());
            holder.athleteAvatar.setBackgroundResource(R.drawable.ic_standard_athlete); // Fake Background in List View

            // Loads avatars/<phone>.png from storage. The memory cache is skipped and the disk
            // cache key uses the athlete's avatar value, or the phone when that is null, so a
            // changed avatar value forces a fresh download instead of reusing the cached image.
            Glide.with(activity.getApplicationContext())
                    .using(new FirebaseImageLoader())
                    .load(DbConfig.getStorageReference().child("avatars").child(athletes.get(position).getTelefone() + ".png"))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .signature(new StringSignature(( athletes.get(position).getAvatar() != null ) ? athletes.get(position).getAvatar() : athletes.get(position).getTelefone()))
                    .error(R.drawable.ic_standard_athlete)
                    .into(holder.athleteAvatar);

            if (athletes.get(position).isSelecionado()) holder.athleteChecked.setChecked(true);
            else holder.athleteChecked.setChecked(false);
            if (!showChecked) holder.athleteChecked.setVisibility(View.GONE);

            holder.athleteChecked.setClickable(checkeable);
            holder.athleteChecked.setChecked(athletes.get(position).isSelecionado());

            // A recycled row may still show icons from a previous athlete, so all are hidden
            // before the loop turns on the ones this athlete needs.
            holder.firstConquest.setVisibility(View.GONE);
            holder.secondConquest.setVisibility(View.GONE);
            holder.thirdConquest.setVisibility(View.GONE);
            holder.moreConquests.setVisibility(View.GONE);

            // i counts conquests: indexes 0 to 2 fill the three icons and index 3 reveals the
            // "more" label; later conquests change nothing. With five conquests, three icons and
            // the label show.
            int i = 0;
            for (Conquista conquista : athletes.get(position).getPerfil().getConquistas()) {
                // Icons are found by name from getMinDrawable at run time; getIdentifier returns 0
                // when no drawable has that name.
                int idConquest = activity.getApplicationContext().getResources().getIdentifier("ic_conquest_" + conquista.getMinDrawable(), "drawable", activity.getApplicationContext().getPackageName());
                if (i == 0) {
                    holder.firstConquest.setBackgroundResource(idConquest);
                    holder.firstConquest.setVisibility(View.VISIBLE);
                }
                if (i == 1) {
                    holder.secondConquest.setBackgroundResource(idConquest);
                    holder.secondConquest.setVisibility(View.VISIBLE);
                }
                if (i == 2) {
                    holder.thirdConquest.setBackgroundResource(idConquest);
                    holder.thirdConquest.setVisibility(View.VISIBLE);
                }
                if (i == 3) {
                    holder.moreConquests.setVisibility(View.VISIBLE);
                }
                i++;
            }
        }

        vi.setTag(holder);
        return vi;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // An empty result gets a fresh empty list, and notifyDataSetChanged makes the list
                // re-read getCount and getView against the new athletes list.
                if (results.count == 0) athletes = new ArrayList<>();
                else athletes = (ArrayList<Atleta>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null or empty query restores the full origAthletes list.
                if (constraint == null || constraint.length() == 0) {
                    results.values = origAthletes;
                    results.count = origAthletes.size();
                }
                else {
                    List<Atleta> filterList = new ArrayList<>();
                    for (Atleta atleta : origAthletes) {
                        // Name matching ignores case while phone matching is a plain substring
                        // test; for the query "ana", a name of "Mariana" matches, as does any
                        // phone containing those characters.
                        if ( atleta.getNome().toUpperCase().contains(constraint.toString().toUpperCase()) ||
                                atleta.getTelefone().contains(constraint) )
                            filterList.add(atleta);
                    }
                    results.values = filterList;
                    results.count = filterList.size();
                }
                return results;
            }
        };
        return filter;
    }

    public void setCheckeable(boolean status) {
        this.checkeable = status;
    }

    private String getSubtitle(int position) {
        String subtitle;
        subtitle = athletes.get(position).getProfilePositionShortName();
        // The separator is added when either height or weight exists, for example "name - 1.9m -
        // 85kg", or "name - 85kg" with weight alone.
        if ((athletes.get(position).getAltura() != null) || (athletes.get(position).getPeso() != null)) subtitle += " - ";
        if (athletes.get(position).getAltura() != null) subtitle = subtitle + athletes.get(position).getAltura() + "m";
        // The inner separator goes before the weight only when a height was written, since the
        // earlier line already added one after the position name; height 1.9 with no weight gives
        // "name - 1.9m".
        if (athletes.get(position).getPeso() != null) subtitle = subtitle + (athletes.get(position).getAltura() != null ? " - " : "") + athletes.get(position).getPeso() + "kg";
        return subtitle;
    }

    /**
     * Runs after the checkbox has changed and onCheckedChanged has stored the new state. A new
     * check is kept only while the activity's count plus one stays within maxAthletes: for
     * maxAthletes 6 and a count of 6, 7 > 6, so the check is undone, the court fields are cleared
     * and a toast names the limit. Kept checks and unchecks move the activity's subtitle counter
     * by +1 or -1 and are recorded as added or removed athletes.
     */
    private void addParticipants(View v, Boolean checkeado, int checkPosition) {
        if (checkeado) {
            athletes.get(checkPosition).setSelecionado(true);
            if ((((AddParticipant) activity).getAthletesCount() + 1) > maxAthletes) {
                athletes.get(checkPosition).setSelecionado(false);
                athletes.get(checkPosition).setEmQuadra("0");
                athletes.get(checkPosition).setPosQuadra(null);
                CheckBox chb = (CheckBox) v;
                // Unchecking here also fires onCheckedChanged, which writes the deselection and
                // clears the highlight.
                chb.setChecked(false);
                Toast.makeText(activity, activity.getString(R.string.create_mat_athlets_more) + maxAthletes + activity.getString(R.string.create_mat_athlets_more_players), Toast.LENGTH_SHORT).show();
            } else {
                ((AddParticipant) activity).setSubtitleSelected(1);
                athletes.get(checkPosition).setSelecionado(true);
                athletes.get(checkPosition).setEmQuadra("0");
                ((AddParticipant) activity).addAddedAthlete(athletes.get(checkPosition));
            }
        } else {
            ((AddParticipant) activity).setSubtitleSelected(-1);
            athletes.get(checkPosition).setSelecionado(false);
            athletes.get(checkPosition).setEmQuadra("0");
            athletes.get(checkPosition).setPosQuadra(null);
            ((AddParticipant) activity).addRemovedAthlete(athletes.get(checkPosition));
        }
    }

    public int getMaxAthletes() {
        return maxAthletes;
    }

    public void setMaxAthletes(int maxAthletes) {
        this.maxAthletes = maxAthletes;
    }
}
