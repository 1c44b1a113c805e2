/*
 * Shows a list of Partida records as rows and lets the list be searched. getView binds each row
 * through a ViewHolder kept as the row's tag: it loads the avatar from Firebase storage with Glide
 * and picks the icons to show from the record's fields. It also chooses colors and a date or time
 * label by parsing timestamp strings in the "dd-MM-yyyy-HH:mm:ss" pattern. Two lists are kept:
 * matches is what is shown, and origMatches is what the filter searches. publishResults swaps
 * matches for the filter's result and records its size in resultCount.
 */
package com.solrelix.admin.iscout.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.config.DbConfig;
import com.solrelix.admin.iscout.model.Partida;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.firebase.ui.storage.images.FirebaseImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ManageMatches extends ArrayAdapter<Partida> implements Filterable {

    /**
     * Taken from this adapter's own activity in the constructor.
     */
    private LayoutInflater inflater = null;
    /**
     * The list being shown: getCount, getView and getMatch read it, and publishResults replaces it
     * after each filter run.
     */
    private ArrayList<Partida> matches;
    /**
     * The list the filter searches. It starts as the same list object as matches, so until a
     * filter publishes, both fields refer to the one list passed in.
     */
    private ArrayList<Partida> origMatches;
    private Activity activity;
    /**
     * Size of the last published filter result; it stays 0 until a filter has run.
     */
    private int resultCount = 0;

    /**
     * The fields are assigned before the inflater lookup, so if that lookup throws, the exception
     * is printed and only inflater stays null.
     */
    public ManageMatches(Activity context, int textViewResourceId, ArrayList<Partida> matches) {
        super(context, textViewResourceId, matches);
        try {
            this.activity = context;
            this.matches = matches;
            this.origMatches = matches;

            inflater = ( LayoutInflater )context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts matches rather than the superclass's list, so after filtering the row count follows
     * the filtered list.
     */
    public int getCount() {
        return matches.size();
    }

    public int getResultCount() {
        return resultCount;
    }

    public long getItemId(int position) {
        return position;
    }

    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Caches the views of one inflated row so findViewById runs only once per row.
     */
    public static class ViewHolder {
        public LinearLayout MatchLayout;
        public TextView MatchName;
        public TextView MatchDesc;
        public TextView MatchId;
        public TextView matchUpdateTime;
        public ImageView MatchAvatar;
        public ImageView matchMvp;
        public ImageView matchVictory;
        public ImageView matchPersonal;
        public ImageView matchDoubleDigits;
        public ImageView matchStatus;
        public ImageView matchFinished;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View rowView = convertView;

        // A fresh row is inflated with no parent and all its views are looked up; a recycled row
        // reuses the holder stored in its tag.
        if (rowView == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.list_item_manage_match, null);

            holder.MatchLayout   = (LinearLayout) rowView.findViewById(R.id.lnt_list_match);
            holder.MatchName     = (TextView) rowView.findViewById(R.id.txv_match_name);
            holder.MatchDesc     = (TextView) rowView.findViewById(R.id.txv_match_desc);
            holder.MatchAvatar   = (ImageView) rowView.findViewById(R.id.img_match_avatar);
            holder.matchMvp      = (ImageView) rowView.findViewById(R.id.img_match_conquest_mvp);
            holder.matchVictory  = (ImageView) rowView.findViewById(R.id.img_match_conquest_victory);
            holder.matchPersonal = (ImageView) rowView.findViewById(R.id.img_match_conquest_personal);
            holder.matchDoubleDigits = (ImageView) rowView.findViewById(R.id.img_match_conquest_double_digit);
            holder.MatchId = (TextView) rowView.findViewById(R.id.txv_match_id);
            holder.matchUpdateTime = (TextView) rowView.findViewById(R.id.txv_match_update);
            holder.matchStatus = (ImageView) rowView.findViewById(R.id.img_match_status);
            holder.matchFinished = (ImageView) rowView.findViewById(R.id.img_match_finished);

        }
        else {
            // This relies on the row having been tagged at the end of an earlier getView call.
            holder = (ViewHolder) rowView.getTag();
        }

        if (position < getCount()) {
            holder.MatchName.setText(matches.get(position).getNome());
            holder.MatchDesc.setText(getDescription(position));
            holder.MatchId.setText(matches.get(position).getId());

            // An avatar value containing "MSI" is used as the storage file name as it is; any
            // other value, or null, uses the id, so id "abc" loads "avatars/abc.png".
            String imgFile = "";
            if (matches.get(position).getAvatar() != null && matches.get(position).getAvatar().contains("MSI")) {
                imgFile = matches.get(position).getAvatar();
            }
            else {
                imgFile = matches.get(position).getId() + ".png";
            }

            // The transformed image is cached on disk, and any load failure shows
            // ic_standard_match instead.
            Glide.with(activity.getApplicationContext())
                    .using(new FirebaseImageLoader())
                    .load(DbConfig.getStorageReference().child("avatars").child(imgFile))
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .error(R.drawable.ic_standard_match)
                    .into(holder.MatchAvatar);

            // For a finished match, the finished icon replaces the status icon. Its tint and the
            // label color turn tertiary only when the update is newer than the last view. The
            // label shows the date the match took place.
            if (matches.get(position).getFinalizadaEm() != null) {
                holder.matchFinished.setVisibility(ImageView.VISIBLE);
                holder.matchStatus.setVisibility(ImageView.GONE);

                if (hasNewNotifications(matches.get(position))) {
                    holder.matchUpdateTime.setTextColor(activity.getResources().getColor(R.color.tertiary));
                    holder.matchFinished.setColorFilter(activity.getResources().getColor(R.color.tertiary));
                }
                else {
                    holder.matchUpdateTime.setTextColor(activity.getResources().getColor(R.color.hint));
                    holder.matchFinished.setColorFilter(activity.getResources().getColor(R.color.hint));
                }

                holder.matchUpdateTime.setText(getDateText(matches.get(position).getOcorridaEm(), "dd-MM-yy"));
            }
            else {
                // For a match that is not finished, the status icon shows only while there is an
                // unseen update.
                holder.matchFinished.setVisibility(ImageView.GONE);
                if (hasNewNotifications(matches.get(position))) {
                    holder.matchUpdateTime.setTextColor(activity.getResources().getColor(R.color.tertiary));
                    holder.matchStatus.setVisibility(ImageView.VISIBLE);
                }
                else {
                    holder.matchUpdateTime.setTextColor(activity.getResources().getColor(R.color.hint));
                    holder.matchStatus.setVisibility(ImageView.GONE);
                }

                // Under one full day between update and last view shows the time, for example
                // "02:05 PM"; otherwise the date, for example "03-07-24". A parse failure yields
                // 0, which also picks the time.
                if (getDateDiff(matches.get(position), TimeUnit.DAYS)  < 1) {
                    holder.matchUpdateTime.setText(getDateText(matches.get(position).getAtualizadaEm(), "hh:mm a"));
                }
                else {
                    holder.matchUpdateTime.setText(getDateText(matches.get(position).getAtualizadaEm(), "dd-MM-yy"));
                }
            }

            // The flag is shown when its text contains "1" anywhere; null or text without a "1"
            // hides it. The MVP flag below follows the same rule.
            if (matches.get(position).getIsVencedor() != null && matches.get(position).getIsVencedor().contains("1")) {
                holder.matchVictory.setVisibility(ImageView.VISIBLE);
            }
            else {
                holder.matchVictory.setVisibility(ImageView.GONE);
            }

            if (matches.get(position).getIsMvp() != null && matches.get(position).getIsMvp().contains("1")) {
                holder.matchMvp.setVisibility(ImageView.VISIBLE);
            }
            else {
                holder.matchMvp.setVisibility(ImageView.GONE);
            }

            if (matches.get(position).getConquistasPessoais() != null) {
                // With exactly one entry its icon is set by name from the text after the first
                // underscore, so "x_gold" gives "ic_conquest_gold"; an entry without an underscore
                // is the name by itself.
                String[] personals = matches.get(position).getConquistasPessoais().split(",");

                if (personals.length == 1) {
                    String drawable = "ic_conquest_" + personals[0].substring(personals[0].indexOf("_") + 1);
                    holder.matchPersonal.setBackgroundResource(activity.getApplicationContext().getResources().getIdentifier(drawable, "drawable", activity.getApplicationContext().getPackageName()));
                    holder.matchPersonal.setVisibility(ImageView.VISIBLE);
                }
                else {
                    // With several entries the icon is shown, but its background is not set here.
                    holder.matchPersonal.setVisibility(ImageView.VISIBLE);
                }
            }
            else {
                holder.matchPersonal.setVisibility(ImageView.GONE);
            }

            // The drawable is looked up by name, so a value "x" asks for "ic_conquest_x_double".
            // getIdentifier returns 0 when no such drawable exists.
            if (matches.get(position).getDigitosDuplos() != null) {
                String drawable = "ic_conquest_" + matches.get(position).getDigitosDuplos()+"_double";
                holder.matchDoubleDigits.setBackgroundResource(activity.getApplicationContext().getResources().getIdentifier(drawable, "drawable", activity.getApplicationContext().getPackageName()));
                holder.matchDoubleDigits.setVisibility(ImageView.VISIBLE);
            }
            else {
                holder.matchDoubleDigits.setVisibility(ImageView.GONE);
            }
        }

        // The tag is set on every call, fresh or recycled, which keeps the getTag lookup above
        // working.
        rowView.setTag(holder);

        return rowView;
    }

    /**
     * Reads the shown list, so a position counts among the filtered rows, not the full list.
     */
    public Partida getMatch(int position) {
        return this.matches.get(position);
    }

    /**
     * Deletes every record with this id, first from the shown list and then from the full list.
     * When both fields are still the same list, the second pass finds nothing left. The adapter is
     * not notified here.
     */
    public void removeById(String id) {
        for (Iterator<Partida> iterator= matches.iterator(); iterator.hasNext();) {
            Partida mt = iterator.next();
            if (mt.getId().equals(id)) {
                iterator.remove();
            }
        }
        for (Iterator<Partida> iterator= origMatches.iterator(); iterator.hasNext();) {
            Partida mt = iterator.next();
            if (mt.getId().equals(id)) {
                iterator.remove();
            }
        }
    }

    @NonNull
    public Filter getFilter() {
        // A new Filter object is returned on each call; all of them read origMatches and write
        // matches and resultCount.
        return new Filter() {
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResult = new FilterResults();
                // An empty or null query returns the full list object itself, not a copy.
                if (constraint == null || constraint.length() == 0) {
                    filterResult.values = origMatches;
                    filterResult.count = origMatches.size();
                }
                else {
                    ArrayList<Partida> filterResultsData = new ArrayList<>();
                    for (Partida data : origMatches) {
                        // Names are matched as case-insensitive substrings, while scores are
                        // matched as decimal text. So the query "3" keeps a match whose team
                        // scored 13 or 30.
                        if (data.getNome().toUpperCase().contains(constraint.toString().toUpperCase())
                        || data.getNomeEquipeA().toUpperCase().contains(constraint.toString().toUpperCase())
                        || data.getNomeEquipeB().toUpperCase().contains(constraint.toString().toUpperCase())
                        || String.valueOf(data.getPontosEquipeA()).contains(constraint.toString().toUpperCase())
                        || String.valueOf(data.getPontosEquipeB()).contains(constraint.toString().toUpperCase())
                        )
                            filterResultsData.add(data);
                    }

                    filterResult.values = filterResultsData;
                    filterResult.count = filterResultsData.size();
                }

                return filterResult;
            }
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence contraint, FilterResults results) {
                // The Filter class calls publishResults on the UI thread. A count of 0 installs a
                // new empty list rather than the results object.
                resultCount = results.count;

                if (results.count == 0) {
                    matches = new ArrayList<>();
                }
                else {
                    matches = (ArrayList<Partida>) results.values;
                }

                notifyDataSetChanged();
            }
        };
    }

    /**
     * Formats as team A, score, dash, team B, score; for example "Lions 3 - Tigers 1".
     */
    private String getDescription(int position) {
        return matches.get(position).getNomeEquipeA() + " " + (new Integer(matches.get(position).getPontosEquipeA())).toString() +
               " - " +
               matches.get(position).getNomeEquipeB() + " " + (new Integer(matches.get(position).getPontosEquipeB())).toString();
    }

    /**
     * True only when both timestamps parse and the update is strictly later than the last view. A
     * null or unparsable value prints the exception and gives false.
     */
    private Boolean hasNewNotifications(Partida match) {
        Boolean hasNew = false;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy-HH:mm:ss");
            hasNew = dateFormat.parse(match.getAtualizadaEm()).after(dateFormat.parse(match.getVisualizadaEm()));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return hasNew;
    }

    /**
     * Subtracts the last-view time from the update time and converts the difference to timeUnit.
     * TimeUnit.convert truncates, so 23 h 59 min gives 0 days. A view later than the update gives
     * a negative value, and a parse failure gives 0.
     */
    public long getDateDiff(Partida match, TimeUnit timeUnit) {

        long diffInMs = 0;

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy-HH:mm:ss");
            Date d1 = dateFormat.parse(match.getAtualizadaEm());
            Date d2 = dateFormat.parse(match.getVisualizadaEm());

            long diff = d1.getTime() - d2.getTime(); // result in millis

            diffInMs = timeUnit.convert(diff, TimeUnit.MILLISECONDS);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return diffInMs;
    }

    /**
     * Parses the stored pattern and re-formats it with format. "25-12-2023-09:30:00" with "hh:mm
     * a" gives "09:30 AM". Any failure returns null.
     */
    public String getDateText(String date, String format) {
        String output    = null;

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy-HH:mm:ss");
            Date d1 = dateFormat.parse(date);
            SimpleDateFormat dt1 = new SimpleDateFormat(format);
            output = dt1.format(d1);

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return output;
    }
}
