/*
 * Shows a player's conquests for the current season in a grid and refreshes them once from the
 * Firebase database. onCreateView builds the grid adapter over the conquests the profile already
 * carries, then starts a single-value read of that profile's conquests. The listener replaces the
 * profile's list with that season's conquests, sorts them newest first, hands them to the adapter
 * and fades out the loading overlay. The profile comes from the one-argument constructor or, after
 * recreation, from the arguments Bundle.
 */
package com.solrelix.admin.iscout.fragment;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.activity.ViewProfile;
import com.solrelix.admin.iscout.adapter.ConquestAdapter_new;
import com.solrelix.admin.iscout.graphics.AppAnimation;
import com.solrelix.admin.iscout.helper.Preferencias;
import com.solrelix.admin.iscout.model.Conquista;
import com.solrelix.admin.iscout.model.Perfil;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class ViewConquests_new extends Fragment{

    private RecyclerView.LayoutManager rcvLayoutManager;
    private ConquestAdapter_new rcvAdapter;
    private RecyclerView rcvConquests;

    private LinearLayout lntSortConquests;
    private LinearLayout lntSortVictories;
    private LinearLayout lntSortDoubleDigits;
    private LinearLayout lntSortMvps;
    private LinearLayout lntSortPersonals;

    private ImageView imgSortConquests;
    private ImageView imgSortVictories;
    private ImageView imgSortDoubleDigits;
    private ImageView imgSortMvps;
    private ImageView imgSortPersonals;

    private TextView txvSortCount;
    private TextView txvSortTpe;



    private Query conquestsReference;
    private LinearLayout lntLoading;

    private Perfil profile;
    private Preferencias prefs;


    /**
     * The framework uses this public no-argument constructor when it recreates the fragment;
     * profile is then null until onCreateView reads the arguments.
     */
    public ViewConquests_new() {
    }
    /**
     * This constructor also keeps the profile in the arguments Bundle, so after the system
     * recreates the fragment through the empty constructor, onCreateView reads it from there.
     */
    @SuppressLint("ValidFragment")
    public ViewConquests_new(Perfil profile) {
        this.profile = profile;
        Bundle args = new Bundle();
        args.putSerializable("profile", profile);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_conquests, container, false);
        lntLoading = (LinearLayout) view.findViewById(R.id.lnt_content_load);
        lntLoading.setVisibility(View.VISIBLE);

        rcvConquests = (RecyclerView) view.findViewById(R.id.rcv_conquests);

        lntSortConquests = (LinearLayout) view.findViewById(R.id.lnt_sort_conquest);
        lntSortVictories = (LinearLayout) view.findViewById(R.id.lnt_sort_victories);
        lntSortDoubleDigits = (LinearLayout) view.findViewById(R.id.lnt_sort_double_digits);
        lntSortMvps = (LinearLayout) view.findViewById(R.id.lnt_sort_mvps);
        lntSortPersonals = (LinearLayout) view.findViewById(R.id.lnt_sort_personals);
        imgSortConquests = (ImageView) view.findViewById(R.id.img_sort_conquest);
        imgSortVictories = (ImageView) view.findViewById(R.id.img_sort_victories);
        imgSortDoubleDigits = (ImageView) view.findViewById(R.id.img_sort_double_digits);
        imgSortMvps = (ImageView) view.findViewById(R.id.img_sort_mvps);
        imgSortPersonals = (ImageView) view.findViewById(R.id.img_sort_personals);
        txvSortCount = (TextView) view.findViewById(R.id.txv_sort_count);
        txvSortTpe = (TextView) view.findViewById(R.id.txv_sort_type);

        prefs = new Preferencias(getActivity().getApplicationContext());
        // Needed after recreation, because the field is set directly only when the one-argument
        // constructor ran.
        if (profile == null) profile = (Perfil) getArguments().getSerializable("profile");
        // The grid has four columns in portrait and eight in any other orientation.
        rcvLayoutManager = new GridLayoutManager(getActivity(),
                getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 4 : 8);

        // Until the database read replaces them, the adapter shows whatever conquests the profile
        // arrived with.
        rcvAdapter = new ConquestAdapter_new(profile.getConquistas(), getActivity(), 2, prefs.getMeasure());
        rcvConquests.setHasFixedSize(true);
        rcvConquests.setLayoutManager(rcvLayoutManager);
        rcvConquests.setAdapter(rcvAdapter);

        // The query is built from the profile's phone. addListenerForSingleValueEvent delivers one
        // result and then drops the listener, so later database changes do not refresh this grid.
        // keepSynced(true) asks the Firebase client to keep this location synced in its local
        // cache.
        conquestsReference = Perfil.getConquestsById(profile.getTelefone());
        conquestsReference.addListenerForSingleValueEvent(getConquests());
        conquestsReference.keepSynced(true);

        return view;
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Same ordering as in ViewConquests: the newest acquisition time comes first, and times that
     * fail to parse count as equal.
     */
    private void sortConquestsByLasts(ArrayList<Conquista> profileConquests)
    {
        Collections.sort(profileConquests, new Comparator<Conquista>(){
            public int compare(Conquista a, Conquista b) {
                int order = 0;
                try {
                    SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy-HH:mm:ss");
                    Date dta = format.parse(a.getAdquiridaEm());
                    Date dtb = format.parse(b.getAdquiridaEm());

                    if(dta.after(dtb)) {
                        order = -1;
                    } else if(dtb.after(dta)){
                        order = 1;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                return order;
            }
        });
    }

    /**
     * The listener reads profile, rcvAdapter and lntLoading, and onCreateView sets all three
     * before it adds the listener.
     */
    private ValueEventListener getConquests(){
        ValueEventListener conquestsListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The list is cleared before it is refilled, so earlier conquests are replaced
                // rather than duplicated.
                profile.getConquistas().clear();
                // The data is two levels deep: each child is a match and each of its children is a
                // conquest, and the match key is stored as that conquest's partida id.
                for(DataSnapshot matchDataSnapshot:dataSnapshot.getChildren()){
                    for(DataSnapshot conquestDataSnapshot:matchDataSnapshot.getChildren()){
                        Conquista conquest =  conquestDataSnapshot.getValue(Conquista.class);
                        conquest.setPartidaId(matchDataSnapshot.getKey());
                        // Only conquests whose season equals ViewProfile.season are kept; the
                        // others are read but dropped.
                        if (ViewProfile.season.equals(conquest.getTemporada()))
                            profile.getConquistas().add(conquest);
                    }
                }

                // The check counts the matches read; when there are none, the list is already
                // empty and the sort is skipped.
                if(dataSnapshot.getChildrenCount()>0)
                    sortConquestsByLasts(profile.getConquistas());
                // Passes the refilled list to the adapter and redraws the whole grid, then hides
                // the overlay that onCreateView showed.
                rcvAdapter.setConquests(profile.getConquistas());
                rcvAdapter.notifyDataSetChanged();

                AppAnimation.fadeOutAndHide(lntLoading);
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed read leaves the conquests the profile already had, without the overlay.
                AppAnimation.fadeOutAndHide(lntLoading);
            }
        };
        return conquestsListener;
    }
}
