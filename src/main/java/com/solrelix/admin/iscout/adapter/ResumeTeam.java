/*
 * Fills ListView rows that summarize the athletes of one team: name, shirt number with position
 * and height, an avatar from Firebase Storage, an MVP mark, a double-digit badge tinted with the
 * team's colors and a personal-conquest marker. getView reuses each row through a ViewHolder kept
 * in the view's tag. It rebinds every part for the given position, showing or hiding each optional
 * part by whether its field is set. The list passed in is both the adapter's data and the list
 * that removeByPhone edits.
 */
package com.solrelix.admin.iscout.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.config.DbConfig;
import com.solrelix.admin.iscout.helper.TeamColor;
import com.solrelix.admin.iscout.model.Atleta;
import com.solrelix.admin.iscout.model.Conquista;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.Iterator;

public class ResumeTeam extends ArrayAdapter<Atleta> {

    /**
     * The same list handed to ArrayAdapter in the constructor; getCount and every bind read it
     * directly.
     */
    private ArrayList<Atleta> athletes;
    private Activity activity;
    /**
     * Taken from this adapter's own activity in the constructor.
     */
    private LayoutInflater inflater = null;
    /**
     * Supplies the background, dark and light colors for the double-digit badge.
     */
    private TeamColor color;

    public static class ViewHolder {

        public LinearLayout layout;
        public ImageView avatar;
        public TextView name;
        public TextView profile;
        public LinearLayout lntPersonalConquest;
        public TextView personalConquest;
        public TextView phone;
        public LinearLayout doubleDigitsBg;
        public LinearLayout doubleDigitsBorder;
        public TextView doubleDigitValue;
        public ImageView isMvp;
    }

    public ResumeTeam(Activity a, int textViewResourceId, ArrayList<Atleta> athletes,
                      TeamColor color) {

        super(a,textViewResourceId,athletes);

        // Any exception here is printed and swallowed, so a later field such as the inflater may
        // stay null and fail only when a row is inflated.
        try {
            this.activity = a;
            this.athletes = athletes;
            this.color = color;
            inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public int getCount() {
        return athletes.size();
    }

    public long getItemId(int position) {
        return position;
    }

    public int getItemViewType(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        ViewHolder viewHolder;

        // A new row is inflated and its views are looked up once; recycled rows take the holder
        // stored in their tag instead.
        if(convertView == null) {

            viewHolder = new ViewHolder();

            rowView = inflater.inflate(R.layout.list_item_resume_athlete, null);

            viewHolder.layout = (LinearLayout)rowView.findViewById(R.id.lnt_athlete_resume);
            viewHolder.name = (TextView)rowView.findViewById(R.id.txv_athlete_resume_name);
            viewHolder.profile = (TextView)rowView.findViewById(R.id.txv_athlete_resume_profile);
            viewHolder.avatar = (ImageView)rowView.findViewById(R.id.img_athlete_resume_avatar);
            viewHolder.isMvp = (ImageView)rowView.findViewById(R.id.img_athlete_resume_mvp);
            viewHolder.doubleDigitsBorder = (LinearLayout)rowView.findViewById(R.id.lnt_athlete_resume_double_digits_border);
            viewHolder.doubleDigitsBg = (LinearLayout)rowView.findViewById(R.id.lnt_athlete_resume_double_digits_bg);
            viewHolder.doubleDigitValue = (TextView)rowView.findViewById(R.id.txv_double_digit_conquest);
            viewHolder.lntPersonalConquest = (LinearLayout)rowView.findViewById(R.id.lnt_athlete_resume_personal_conquest);
            viewHolder.personalConquest = (TextView)rowView.findViewById(R.id.txv_personal_conquest);

            rowView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder)rowView.getTag();
        }

        // Rows outside the list are returned as they are, with no data bound.
        if(position < getCount()) {

            viewHolder.name.setText(athletes.get(position).getNome());
            viewHolder.profile.setText("#" + athletes.get(position).getNumero() + " " + getSubtitle(position));
            // Default image shown under the avatar and used again if loading fails.
            viewHolder.avatar.setBackgroundResource(R.drawable.ic_standard_athlete);

            StorageReference storageRef = DbConfig.getStorageReference();
            StorageReference pathReference = storageRef.child("avatars").child(athletes.get(position).getTelefone() + ".png");

            // The memory cache is skipped and the disk cache is keyed by the avatar value, or by
            // the phone when that is null. A changed avatar value therefore forces a new download,
            // while an unchanged one is served from disk.
            Glide.with(activity.getApplicationContext())
                    .using(new FirebaseImageLoader())
                    .load(pathReference)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .signature(new StringSignature((athletes.get(position).getAvatar() != null ) ? athletes.get(position).getAvatar() : athletes.get(position).getTelefone()))
                    .error(R.drawable.ic_standard_athlete)
                    .into(viewHolder.avatar);

            // The MVP mark shows when the field contains the character 1 anywhere, e.g. "1"; a
            // null field hides it.
            if(athletes.get(position).getIsMvp() != null && athletes.get(position).getIsMvp().contains("1")) {
                viewHolder.isMvp.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.isMvp.setVisibility(View.GONE);
            }

            // A set double-digit value shows the badge: the outer layout is tinted with the team's
            // background color, the inner one with its dark color, and the text uses its light
            // color.
            if(athletes.get(position).getDigitosDuplos() != null) {

                viewHolder.doubleDigitsBorder.setVisibility(View.VISIBLE);

                viewHolder.doubleDigitsBorder.setBackgroundTintList(ColorStateList.valueOf(color.getBgColor()));
                viewHolder.doubleDigitsBg.setBackgroundTintList(ColorStateList.valueOf(color.getDarkColor()));
                viewHolder.doubleDigitValue.setTextColor(color.getLigthColor());
                viewHolder.doubleDigitValue.setText(Conquista.getDoubleDigitText(new Integer(athletes.get(position).getDigitosDuplos())));
            }
            else
                viewHolder.doubleDigitsBorder.setVisibility(View.GONE);

            if(athletes.get(position).getConquistasPessoais() != null) {

                viewHolder.lntPersonalConquest.setVisibility(View.VISIBLE);

                // The field is a comma-separated list: one entry shows its text from Conquista
                // plus "+", while two or more, e.g. "a,b", show only "++".
                String[] conquests = athletes.get(position).getConquistasPessoais().split(",");

                if(conquests.length == 1)
                    viewHolder.personalConquest.setText(Conquista.getPersonalText(conquests[0]) + "+");
                else
                    viewHolder.personalConquest.setText("++");
            }
            else
                viewHolder.lntPersonalConquest.setVisibility(View.GONE);
        }

        rowView.setTag(viewHolder);

        return rowView;
    }

    public Atleta getAthlete(int pos) {
        return athletes.get(pos);
    }

    /**
     * Removes every athlete with this phone from the shared list; entries are compared with
     * equals, so each needs a non-null phone.
     */
    public void removeByPhone(String telefone) {

        Iterator<Atleta> it = this.athletes.iterator();

        while(it.hasNext()) {
            Atleta ath = it.next();

            if(ath.getTelefone().equals(telefone))
                it.remove();
        }
    }

    /**
     * Builds the position short name, then " - " and the height followed by "m" only when a height
     * is set. For example, short name X and height 1.90 give "X - 1.90m", and a null height leaves
     * just X.
     */
    private String getSubtitle(int pos) {

        String result = "";

        result = athletes.get(pos).getProfilePositionShortName();

        if(athletes.get(pos).getAltura() != null)
            result += " - ";

        if(athletes.get(pos).getAltura() != null)
            result += athletes.get(pos).getAltura() + "m";

        return result;
    }
}
