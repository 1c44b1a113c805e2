/*
 * Shows a list of Movimentacao records as rows. Each row has an avatar, a title and a description
 * taken from string resources, and a value with a sign and color based on the numeric tipo. The
 * row also has an item image and a date label. tipo decides how the item image is loaded in a
 * switch. After the switch it decides whether the image goes in the round or the square view. The
 * date label is built from the day and month fields of the stored "dd-MM-yyyy-HH:mm:ss" text.
 */
package com.solrelix.admin.iscout.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.config.DbConfig;
import com.solrelix.admin.iscout.model.Movimentacao;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.firebase.ui.storage.images.FirebaseImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Movimentation extends ArrayAdapter<Movimentacao> {

    /**
     * Taken from this adapter's own context in the constructor.
     */
    private LayoutInflater inflater = null;
    /**
     * The list passed to the constructor, which getCount and getView read directly.
     */
    private ArrayList<Movimentacao> movimentations;
    private Activity activity;

    /**
     * If the inflater lookup throws, the exception is printed and the fields set before it remain.
     */
    public Movimentation(Activity context, int textViewResourceId, ArrayList<Movimentacao> movimentations) {
        super(context, textViewResourceId  , movimentations);
        try {
            this.activity = context;
            this.movimentations = movimentations;

            inflater = ( LayoutInflater )context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getCount() {
        return movimentations.size();
    }

    public long getItemId(int position) {
        return position;
    }

    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Holds one row's views, looked up once and kept as the row's tag.
     */
    public static class ViewHolder {
        public TextView value;
        public TextView title;
        public TextView desc;
        public TextView date;
        public ImageView avatar;
        public ImageView circleItem;
        public ImageView squareItem;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View rowView = convertView;

        // Only a newly inflated row does the view lookups; a recycled row gets its holder back
        // from the tag.
        if (rowView == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.list_item_movimentation, null);

            holder.value  = (TextView) rowView.findViewById(R.id.txv_movimentation_value);
            holder.title  = (TextView) rowView.findViewById(R.id.txv_movimentation_title);
            holder.desc   = (TextView) rowView.findViewById(R.id.txv_movimentation_desc);
            holder.avatar = (ImageView) rowView.findViewById(R.id.img_movimentation_avatar);
            holder.circleItem  = (ImageView) rowView.findViewById(R.id.img_movimentation_circle_item);
            holder.squareItem  = (ImageView) rowView.findViewById(R.id.img_movimentation_item);
            holder.date   = (TextView) rowView.findViewById(R.id.txv_movimentation_date);

            rowView.setTag(holder);
        }
        else {
            holder = (ViewHolder) rowView.getTag();
        }

        if (position < getCount()) {
            // setImageResource and getString below take resource ids, so the avatar, title and
            // description getters supply ids, not text.
            holder.avatar.setImageResource( movimentations.get(position).getAvatar() );
            holder.value.setText( movimentations.get(position).getValor()  );

            // tipo is parsed as an integer, and text that is not a number throws
            // NumberFormatException. A positive tipo gives "+" and green, so tipo "2" with valor
            // "50" shows "+50". Zero or negative gives "-" and dark yellow.
            if (new Integer(movimentations.get(position).getTipo()) > 0) {
                holder.value.setText( "+" + holder.value.getText() );
                holder.value.setTextColor( ContextCompat.getColor(activity.getApplicationContext(), R.color.bgGreen) );
            }
            else {
                holder.value.setText( "-" + holder.value.getText() );
                holder.value.setTextColor( ContextCompat.getColor(activity.getApplicationContext(), R.color.darkYellow) );
            }

            holder.title.setText(activity.getString( movimentations.get(position).getTitle() )  );
            holder.desc.setText( activity.getString( movimentations.get(position).getDescription() )  );

            // Cases "2" and "1" treat the item as a numeric resource id, while "-10", "3" and "4"
            // look the item up by drawable name in the app package. "-1" loads an avatar from
            // storage. Any other tipo leaves the images as they were.
            switch (movimentations.get(position).getTipo()) {
                case "2":
                    holder.squareItem.setVisibility(ImageView.VISIBLE);
                    holder.circleItem.setVisibility(ImageView.GONE);
                    holder.squareItem.setImageResource(new Integer(movimentations.get(position).getItem()));
                    break;
                case "-10":
                    holder.squareItem.setVisibility(ImageView.VISIBLE);
                    holder.circleItem.setVisibility(ImageView.GONE);
                    holder.squareItem.setImageDrawable(ContextCompat.getDrawable(activity.getApplicationContext(), activity.getResources().getIdentifier(movimentations.get(position).getItem(), "drawable", activity.getPackageName())));
                    break;
                case "3":
                    holder.squareItem.setVisibility(ImageView.VISIBLE);
                    holder.circleItem.setVisibility(ImageView.GONE);
                    holder.squareItem.setImageDrawable(ContextCompat.getDrawable(activity.getApplicationContext(), activity.getResources().getIdentifier(movimentations.get(position).getItem(), "drawable", activity.getPackageName())));
                    break;
                // The memory cache is skipped. Keying the disk cache signature on the item id
                // keeps one stored result per id.
                case "-1":
                    Glide.with(activity)
                            .using(new FirebaseImageLoader())
                            .load(DbConfig.getStorageReference().child("avatars").child(movimentations.get(position).getItemId() + ".png"))
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .signature(new StringSignature(movimentations.get(position).getItemId()))
                            .error(R.drawable.ic_standard_match)
                            .into(holder.circleItem);
                    break;
                case "4":
                    holder.squareItem.setVisibility(ImageView.VISIBLE);
                    holder.circleItem.setVisibility(ImageView.GONE);
                    holder.squareItem.setImageDrawable(ContextCompat.getDrawable(activity.getApplicationContext(), activity.getResources().getIdentifier(movimentations.get(position).getItem(), "drawable", activity.getPackageName())));
                    break;
                case "1":
                    holder.circleItem.setImageResource(new Integer(movimentations.get(position).getItem()));
                    break;
            }

            holder.date.setText(getDateText( movimentations.get(position).getGeradaEm() ));
        }

        // Applied after the switch, this overrides any visibility set there: only "-1" and "1"
        // show the round view, and every other tipo shows the square one.
        if (movimentations.get(position).getTipo().equals("-1") || movimentations.get(position).getTipo().equals("1")) {
            holder.circleItem.setVisibility(ImageView.VISIBLE);
            holder.squareItem.setVisibility(ImageView.GONE);
        }
        else {
            holder.squareItem.setVisibility(ImageView.VISIBLE);
            holder.circleItem.setVisibility(ImageView.GONE);
        }

        rowView.setTag(holder);

        return rowView;
    }

    /**
     * Day and month come from splitting the raw text on "-"; parsing only checks that the text
     * fits the pattern. "07-03-2024-10:00:00" gives "07", the R.string.of text, and element 2 of
     * the months array. On a parse failure the result is null.
     */
    private String getDateText(String geradaEm) {
        String output = null;
        String[] dateSplit = geradaEm.split("-");
        String[] strMonths = activity.getResources().getStringArray(R.array.months);
        String dateFormat = "dd-MM-yyyy-HH:mm:ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
        try {
            Date date = simpleDateFormat.parse(geradaEm);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            output = dateSplit[0] + " " + activity.getString(R.string.of) + " " + strMonths[((new Integer(dateSplit[1]))-1) ];
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return output;
    }
}
