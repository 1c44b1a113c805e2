/*
 * Lists athletes (Atleta) in ListView rows showing a name, a description line, a phone number, a
 * Firebase Storage avatar and a selection check box, and keeps each check box in step with that
 * athlete's selected flag. The host activity's type decides the extras. ManageParticipants gets a
 * drag icon, a stats line and court add/remove on click. CreateMatch and AddParticipant tint a
 * row's background when it is selected, and AddParticipant also caps how many athletes can be
 * selected. Two list fields are kept: the filter searches the full list and publishes its result
 * into the shown list, which getCount, getView and the check box handlers all index by position.
 */
package com.solrelix.admin.iscout.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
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
import com.solrelix.admin.iscout.activity.ManageParticipants;
import com.solrelix.admin.iscout.config.DbConfig;
import com.solrelix.admin.iscout.helper.TeamColor;
import com.solrelix.admin.iscout.model.Atleta;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.firebase.ui.storage.images.FirebaseImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AthleteAdapter extends ArrayAdapter<Atleta> implements Filterable {

    private Activity activity;
    /**
     * The list currently shown. Every position given to getView and to the check box listeners
     * indexes this list, and the filter replaces it.
     */
    private ArrayList<Atleta> athletes;
    /**
     * Full, unfiltered list that performFiltering searches. Both fields start as the same list
     * object from the constructor, so they stay shared until a filter result is published.
     */
    private ArrayList<Atleta> origAthletes;
    /**
     * Taken from this adapter's own activity in the constructor.
     */
    private LayoutInflater inflater = null;
    private TeamColor color;
    /**
     * Copied to each check box's clickable state on every bind; set through setCheckeable.
     */
    private boolean checkeable = true;
    /**
     * When false, getView hides the check box of every row it binds.
     */
    private boolean showChecked = false;
    /**
     * Only read for ManageParticipants rows, where it puts the athlete's rotation text in front of
     * the stats line.
     */
    private boolean showCaster = false;
    /**
     * Upper bound on selected athletes, checked in addParticipants. At the default 0 every
     * selection attempt is turned back, so AddParticipant hosts need setMaxAthletes first.
     */
    private int maxAthletes = 0;

    /**
     * Caches a row's child views so that recycled rows skip findViewById; stored as the row's
     * untagged tag.
     */
    public static class ViewHolder {
        public LinearLayout athleteLayout;
        public TextView athleteName;
        public TextView athleteDesc;
        public TextView athletePhone;
        public ImageView athleteAvatar;
        public CheckBox athleteChecked;
        public ImageView dragIcon;
        public TextView participation;
    }


    /**
     * The same players list becomes both the shown list and the full list. Any exception while
     * setting the fields or getting the inflater is only printed, and the fields after it stay
     * unset.
     */
    public AthleteAdapter(Activity a, int textViewResourceId, ArrayList<Atleta> players, boolean showCheck, TeamColor color) {
        super(a, textViewResourceId, players);
        try {
            this.activity = a;
            this.athletes = players;
            this.origAthletes = players;
            this.showChecked = showCheck;
            this.color = color;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return athletes.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final ViewHolder holder;
        // Listeners are attached only when a new row is inflated. They find the row's athlete
        // through the check box tag, because the same view is later rebound to other positions.
        if (convertView == null) {
            holder = new ViewHolder();
            vi = inflater.inflate(R.layout.list_item_athlete, null);

            holder.athleteLayout = (LinearLayout) vi.findViewById(R.id.lay_list_athlete);
            holder.athleteName = (TextView) vi.findViewById(R.id.txv_athlete_name);
            holder.athleteDesc = (TextView) vi.findViewById(R.id.txv_athlete_desc);
            holder.athleteAvatar = (ImageView) vi.findViewById(R.id.img_athlete_avatar);
            holder.athletePhone = (TextView) vi.findViewById(R.id.txv_athlete_phone);
            holder.participation = (TextView) vi.findViewById(R.id.txv_part_type);
            holder.athleteChecked = (CheckBox) vi.findViewById(R.id.chb_athleteConfirm);
            holder.athleteChecked.setChecked(false);
            holder.dragIcon = (ImageView) vi.findViewById(R.id.img_drag_icon);


            // The drag handle only shows under ManageParticipants.
            if (!(activity instanceof ManageParticipants)) {
                holder.dragIcon.setVisibility(View.GONE);
            }

            // Captured so the listener tints the layout of the row that this check box belongs to.
            final ViewHolder checkHolder = holder;
            holder.athleteChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                    // The position comes from the tag set on each bind, so it follows whichever
                    // athlete the recycled row now shows.
                    final int pos = (int) checkBox.getTag();
                    // This also runs when getView calls setChecked during binding. It then writes
                    // back the same flag and, for CreateMatch, refreshes the subtitle.
                    athletes.get(pos).setSelecionado(isChecked);

                    if (activity instanceof CreateMatch) {
                        ((CreateMatch) activity).setSubtitleSelected();
                        // Selected rows get the team's translucent color; 0 clears the tint to
                        // transparent.
                        checkHolder.athleteLayout.setBackgroundColor(isChecked ? color.getTranspColor() : 0);
                    } else if (activity instanceof AddParticipant) {
                        checkHolder.athleteLayout.setBackgroundColor(isChecked ? color.getTranspColor() : 0);
                    }

                }
            });

            // The click fires only on user taps, after the box has already toggled, so isChecked
            // is the new state. Calls to setChecked in code reach only the change listener above.
            holder.athleteChecked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View o) {
                    CheckBox cb = (CheckBox) o;
                    Boolean blChecked = cb.isChecked();
                    int pos = (int) o.getTag();

                    // ManageParticipants receives the shown list, not the full one, together with
                    // the position.
                    if (activity instanceof ManageParticipants) {
                        ((ManageParticipants) activity).addRemoveFromCourt(cb, blChecked, pos, athletes);
                    }

                    if (activity instanceof AddParticipant) {
                        addParticipants(o, blChecked, pos);
                    }
                }
            });

            vi.setTag(holder);
            // The keyed tag keeps a direct reference to the check box alongside the holder.
            vi.setTag(R.id.chb_athleteConfirm, holder.athleteChecked);
        } else
            holder = (ViewHolder) vi.getTag();

        // Guards against a stale position after the shown list shrinks; the row then keeps its old
        // contents.
        if (position < getCount()) {
            // Must come before the setChecked calls below, because those fire the change listener,
            // which reads this tag.
            holder.athleteChecked.setTag(position);
            holder.athleteName.setText(athletes.get(position).getNome());

            if (activity instanceof ManageParticipants) {
                // A null rotation becomes an empty string, so the prefix adds only a space.
                String strCasterInfo = athletes.get(position).getRodizio() != null ? athletes.get(position).getRodizio() : "";

                // Example: with showCaster on, rotation R1, number 7 and stats 10, 3, 5, 2, 1, 2,
                // 4, the text is "R1 #7 - 10p 3a 5r 2s 1b | 2f 4to ".
                holder.athleteDesc.setText((showCaster                                           ? strCasterInfo + " "                            : "") +
                                           "#"                                                   + athletes.get(position).getNumero()             + " - " +
                                           athletes.get(position).getPartPontos()                + "p "  + athletes.get(position).getPartAssistencias()  + "a " +
                                           athletes.get(position).getPartRebotes()               + "r "  + athletes.get(position).getPartRoubos()        + "s " +
                                           athletes.get(position).getPartBloqueios()             + "b | " + athletes.get(position).getPartFouls()        + "f " +
                                           athletes.get(position).getPartTurnOvers()             + "to "
                );

                // Participation types containing 1 or 2 show their short name in the team's
                // translucent color. Any other type hides the label but keeps its space.
                if (athletes.get(position).getTipoParticipacao().contains("1") || athletes.get(position).getTipoParticipacao().contains("2")) {
                    holder.participation.setTextColor(ColorStateList.valueOf(color.getTranspColor()));
                    holder.participation.setText(athletes.get(position).getParticipationShortName());
                    holder.participation.setVisibility(View.VISIBLE);
                } else {
                    holder.participation.setVisibility(View.INVISIBLE);
                }
            } else {
                // Other hosts get the position, height and weight line built by getSubtitle.
                holder.athleteDesc.setText(getSubtitle(position));
            }

            holder.athletePhone.setText(athletes.get(position).getTelefone());

            // The default icon sits behind the image while Glide loads.
            holder.athleteAvatar.setBackgroundResource(R.drawable.ic_standard_athlete);

            // Loads avatars/<phone>.png from Firebase Storage and skips the memory cache. The
            // signature is the avatar field, or the phone when that is null, so a changed avatar
            // value gives a new disk-cache key. Failures show the default icon.
            Glide.with(activity.getApplicationContext())
                    .using(new FirebaseImageLoader())
                    .load(DbConfig.getStorageReference().child("avatars").child(athletes.get(position).getTelefone() + ".png"))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .signature(new StringSignature(athletes.get(position).getAvatar() != null ? athletes.get(position).getAvatar() : athletes.get(position).getTelefone()))
                    .error(R.drawable.ic_standard_athlete)
                    .into(holder.athleteAvatar);

            if (athletes.get(position).isSelecionado()) {
                holder.athleteChecked.setChecked(true);
            } else {
                holder.athleteChecked.setChecked(false);
            }

            // Only hides the box; when showChecked is true, the visibility comes from the layout.
            if (!showChecked)
                holder.athleteChecked.setVisibility(View.GONE);

            holder.athleteChecked.setClickable(checkeable);

            holder.athleteChecked.setChecked(athletes.get(position).isSelecionado());
        }

        vi.setTag(holder);

        return vi;
    }

    /**
     * Indexes the shown list, so positions refer to the filtered result.
     */
    public Atleta getAthlete (int position) {
        return athletes.get(position);
    }

    /**
     * Removes every athlete with this phone from both the shown list and the full list; while both
     * fields still hold the same list object, the second pass finds nothing left to remove. It
     * does not call notifyDataSetChanged, so the caller must refresh the view.
     */
    public void removeByPhone(String phone) {
        Iterator<Atleta> iterator = athletes.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getTelefone().equals(phone)) {
                iterator.remove();
            }
        }

        Iterator<Atleta> origIterator = origAthletes.iterator();
        while (origIterator.hasNext()) {
            if (origIterator.next().getTelefone().equals(phone)) {
                origIterator.remove();
            }
        }
    }

    @Override
    @NonNull
    public Filter getFilter() {
        // Each call returns a new Filter. Android runs performFiltering on a worker thread and
        // publishResults on the UI thread.
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Zero matches give a new empty list. Otherwise the shown list becomes the result
                // list, which for an empty query is the full list object itself.
                if (results.count == 0)
                    athletes = new ArrayList<>();
                else
                    athletes = (ArrayList<Atleta>) results.values;

                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                // Name matching upper-cases both sides, so a query of ana matches Mariana. The
                // phone is checked with a plain, case-sensitive substring test against the query
                // as typed.
                if (constraint!=null && constraint.length() != 0) {

                    List<Atleta> filteredList = new ArrayList<>();
                    for (Atleta c : origAthletes) {
                        if (c.getNome()
                                .toUpperCase()
                                .contains(constraint.toString().toUpperCase()) ||
                                c.getTelefone()
                                        .contains(constraint)) {
                            filteredList.add(c);
                        }
                    }

                    results.values = filteredList;
                    results.count = filteredList.size();
                }
                // empty search: the array to filter is the original full array
                else {
                    results.values = origAthletes;
                    results.count = origAthletes.size();
                }
                return results;
            }
        };
    }

    public void setCheckeable(boolean _checkeable) {
        checkeable = _checkeable;
    }

    /**
     * Builds text such as "PG - 1.85m - 80kg". With only a weight it gives "PG - 80kg", and with
     * neither measure just the position's short name.
     */
    private String getSubtitle (int pos) {
        String subTitle = athletes.get(pos).getProfilePositionShortName();

        // Adds the first separator once if either measure exists.
        subTitle = athletes.get(pos).getAltura() != null || athletes.get(pos).getPeso() != null ? subTitle + " - " : subTitle;
        subTitle = athletes.get(pos).getAltura() != null ? subTitle + athletes.get(pos).getAltura() + "m" : subTitle;
        // The second separator is added only when a height already comes before the weight.
        subTitle = athletes.get(pos).getPeso() != null ? (athletes.get(pos).getAltura() != null ? subTitle + " - " : subTitle) + athletes.get(pos).getPeso() + "kg" : subTitle;
        return subTitle;
    }

    /**
     * Handles a tap under AddParticipant, where the box has already toggled to blChecked.
     */
    private void addParticipants(View o, Boolean blChecked, int pos) {
        if (blChecked) {
            athletes.get(pos).setSelecionado(true);

            // Turns the tap back when one more athlete would pass the maximum. With max 12 and 12
            // already counted, 13 > 12, so the athlete is reset to unselected, off court and with
            // no court position, and the box is unchecked.
            if ((((AddParticipant) activity).getAthletesCount() + 1) > getMaxAthletes()){
                athletes.get(pos).setSelecionado(false);
                athletes.get(pos).setEmQuadra("0");
                athletes.get(pos).setPosQuadra(null);
                ((CheckBox) o).setChecked(false);

                // The message joins two strings around the maximum.
                Toast.makeText(activity, activity.getString(R.string.create_mat_athlets_more) + getMaxAthletes() + activity.getString(R.string.create_mat_athlets_more_players), Toast.LENGTH_SHORT).show();

            } else {
                ((AddParticipant) activity).setSubtitleSelected(1);

                // Accepted: the subtitle count has gone up by one, and the athlete is passed to
                // addAddedAthlete.
                athletes.get(pos).setSelecionado(true);
                athletes.get(pos).setEmQuadra("0");
                ((AddParticipant) activity).addAddedAthlete(athletes.get(pos));
            }

        } else {
            ((AddParticipant) activity).setSubtitleSelected(-1);
            // Unchecking lowers the subtitle count, clears the selection and court data, and
            // passes the athlete to addRemovedAthlete.
            athletes.get(pos).setSelecionado(false);
            athletes.get(pos).setEmQuadra("0");
            athletes.get(pos).setPosQuadra(null);
            ((AddParticipant) activity).addRemovedAthlete(athletes.get(pos));
        }
    }

    public boolean showCaster() {
        return showCaster;
    }

    /**
     * With no argument this reads the flag, and with a boolean argument it sets it; getView reads
     * it on the next bind.
     */
    public void showCaster(boolean showCaster) {
        this.showCaster = showCaster;
    }

    /**
     * Returns the shown list itself, which is the filtered list once a filter result has been
     * published.
     */
    public ArrayList<Atleta> getAthletes() {
        return athletes;
    }

    public int getMaxAthletes() {
        return maxAthletes;
    }

    public void setMaxAthletes(int max) {
        this.maxAthletes = max;
    }
}
