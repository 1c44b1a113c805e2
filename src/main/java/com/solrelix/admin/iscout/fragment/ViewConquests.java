/*
 * Shows a player profile's conquests in four horizontal lists: victories, MVPs, double digits and
 * personals. The profile arrives in the arguments Bundle through newInstance. onCreate sorts its
 * conquests newest first and splits them by type into the four lists. onCreateView binds each list
 * to its own ManageConquests adapter and RecyclerView, then runs one show method per list, which
 * swaps between the list layout and an empty-state layout. Everything runs synchronously, so the
 * loading overlay is faded out before the view is returned.
 */
package com.solrelix.admin.iscout.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.adapter.ManageConquests;
import com.solrelix.admin.iscout.graphics.AppAnimation;
import com.solrelix.admin.iscout.helper.Preferencias;
import com.solrelix.admin.iscout.model.Conquista;
import com.solrelix.admin.iscout.model.Perfil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class ViewConquests extends Fragment{

    private TextView txvDoubleDigitsEmpty;
    private TextView txvMVPsEmpty;
    private TextView txvVictoriesEmpty;
    private TextView txvPersonalsEmpty;
    private TextView txvDoubleDigits;
    private TextView txvVictories;
    private TextView txvMVP;
    private TextView txvPersonals;

    private LinearLayout lntDoubleDigitsEmpty;
    private LinearLayout lntDoubleDigits;
    private LinearLayout lntMVPsEmpty;
    private LinearLayout lntMVPs;
    private LinearLayout lntVictoriesEmpty;
    private LinearLayout lntVictories;
    private LinearLayout lntPersonalsEmpty;
    private LinearLayout lntPersonals;
    private LinearLayout lntLoading;

    /**
     * Each adapter is created in onCreateView over the matching list, which was built and filled
     * in onCreate, so onCreate must run first.
     */
    private RecyclerView.Adapter adapterDoubleDigits;
    private RecyclerView.LayoutManager lytManagerDoubleDigits;
    private RecyclerView rcvDoubleDigits;
    private ArrayList<Conquista> listDoubleDigits;

    private RecyclerView.Adapter adapterMVPs;
    private RecyclerView.LayoutManager lytManagerMVPs;
    private RecyclerView rcvMVPs;
    private ArrayList<Conquista> listMVPs;

    private RecyclerView.Adapter adapterVictories;
    private RecyclerView.LayoutManager lytManagerVictories;
    private RecyclerView rcvVictories;
    private ArrayList<Conquista> listVictories;

    private RecyclerView.Adapter adapterPersonals;
    private RecyclerView.LayoutManager lytManagerPersonals;
    private RecyclerView rcvPersonals;
    private ArrayList<Conquista> listPersonals;

    /**
     * Read from the arguments in onCreate; its phone is passed to every adapter and compared with
     * the stored user phone to word the empty messages.
     */
    private Perfil profile;
    /**
     * Built in onCreateView before any show method runs, because the empty-state branches read the
     * user phone from it.
     */
    private Preferencias prefs;


    /**
     * Refreshes the victories adapter, then shows exactly one of the list layout and the empty
     * layout. For an empty list, the message is the R.string.you text plus the suffix string when
     * the profile's phone equals the phone stored in preferences, and otherwise the profile's name
     * plus the suffix.
     */
    private void showVictories()
    {
        adapterVictories.notifyDataSetChanged();
        if(listVictories.size()==0){
            lntVictories.setVisibility(View.GONE);
            lntVictoriesEmpty.setVisibility(View.VISIBLE);
            txvVictoriesEmpty.setText((profile.getTelefone().equals(prefs.getUserPhone()) ? getString(R.string.you):profile.getNome())+getString(R.string.view_profile_victories_empty));
        }else{
            lntVictoriesEmpty.setVisibility(View.GONE);
            lntVictories.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Same pattern as showVictories, using the MVP list, layouts and empty string.
     */
    private void showMVPs()
    {
        adapterMVPs.notifyDataSetChanged();
        if(listMVPs.size()==0){
            lntMVPs.setVisibility(View.GONE);
            lntMVPsEmpty.setVisibility(View.VISIBLE);
            txvMVPsEmpty.setText((profile.getTelefone().equals(prefs.getUserPhone()) ? getString(R.string.you):profile.getNome())+getString(R.string.view_profile_mvps_empty));
        }else{
            lntMVPsEmpty.setVisibility(View.GONE);
            lntMVPs.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Same pattern as showVictories, using the double-digit list, layouts and empty string.
     */
    private void showDoubleDigits()
    {
        adapterDoubleDigits.notifyDataSetChanged();
        if(listDoubleDigits.size()==0){
            lntDoubleDigits.setVisibility(View.GONE);
            lntDoubleDigitsEmpty.setVisibility(View.VISIBLE);
            txvDoubleDigitsEmpty.setText((profile.getTelefone().equals(prefs.getUserPhone()) ? getString(R.string.you):profile.getNome())+getString(R.string.view_profile_double_digits_empty));
        }else{
            lntDoubleDigitsEmpty.setVisibility(View.GONE);
            lntDoubleDigits.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Same pattern as showVictories, using the personal list, layouts and empty string.
     */
    private void showPersonals()
    {
        adapterPersonals.notifyDataSetChanged();
        if(listPersonals.size()==0){
            lntPersonals.setVisibility(View.GONE);
            lntPersonalsEmpty.setVisibility(View.VISIBLE);
            txvPersonalsEmpty.setText((profile.getTelefone().equals(prefs.getUserPhone()) ? getString(R.string.you):profile.getNome())+getString(R.string.view_profile_personals_empty));
        }else{
            lntPersonalsEmpty.setVisibility(View.GONE);
            lntPersonals.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Stores the profile under the key "profile", which onCreate reads back; the framework keeps
     * these arguments when it recreates the fragment, so the profile survives recreation.
     */
    public static ViewConquests newInstance(Perfil profile){
        Bundle args = new Bundle();
        args.putSerializable("profile", profile);
        ViewConquests viewConquests = new ViewConquests();
        viewConquests.setArguments(args);
        return viewConquests;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be made through newInstance: without arguments, getArguments returns
        // null here.
        profile = (Perfil) getArguments().getSerializable("profile");
        listDoubleDigits = new ArrayList<Conquista>();
        listMVPs = new ArrayList<Conquista>();
        listPersonals = new ArrayList<Conquista>();
        listVictories = new ArrayList<Conquista>();
        // Sorting the whole profile list first means each type list, filled in that order below,
        // is already newest first. The sort reorders profile.getConquistas() in place.
        sortConquestsByLasts(profile.getConquistas());

        // A conquest whose type matches none of the four strings is added to no list and so is
        // never shown.
        for(Conquista conquista: profile.getConquistas()){
            if(conquista.getTipo().equals("victory")){
                listVictories.add(conquista);
            }else if (conquista.getTipo().equals("mvp")){
                listMVPs.add(conquista);
            }else if (conquista.getTipo().equals("personal")){
                listPersonals.add(conquista);
            }else if (conquista.getTipo().equals("doubleDigit")){
                listDoubleDigits.add(conquista);
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_conquests, container, false);
        lntLoading = (LinearLayout) view.findViewById(R.id.lnt_content_load);
        // The overlay stays visible while the lists are wired and is faded out at the end of this
        // method.
        lntLoading.setVisibility(View.VISIBLE);

        rcvVictories = (RecyclerView) view.findViewById(R.id.rcv_victories_conquests);
        // The same setup is repeated for all four lists: fixed size, a horizontal
        // LinearLayoutManager, and nested scrolling turned off so the RecyclerView takes no part
        // in its parent's nested scrolling.
        rcvVictories.setHasFixedSize(true);
        lytManagerVictories = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rcvVictories.setLayoutManager(lytManagerVictories);
        // Only the victories adapter gets true as its last argument; the other three pass false.
        adapterVictories = new ManageConquests(listVictories, getActivity(), profile.getTelefone(), true);
        rcvVictories.setAdapter(adapterVictories);
        rcvVictories.setNestedScrollingEnabled(false);

        rcvMVPs = (RecyclerView) view.findViewById(R.id.rcv_mvps_conquests);
        rcvMVPs.setHasFixedSize(true);
        lytManagerMVPs = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rcvMVPs.setLayoutManager(lytManagerMVPs);
        adapterMVPs = new ManageConquests(listMVPs,getActivity(), profile.getTelefone(), false);
        rcvMVPs.setAdapter(adapterMVPs);
        rcvMVPs.setNestedScrollingEnabled(false);

        rcvDoubleDigits = (RecyclerView) view.findViewById(R.id.rcv_double_digits_conquests);
        rcvDoubleDigits.setHasFixedSize(true);
        lytManagerDoubleDigits = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rcvDoubleDigits.setLayoutManager(lytManagerDoubleDigits);
        adapterDoubleDigits = new ManageConquests(listDoubleDigits, getActivity(), profile.getTelefone(), false);
        rcvDoubleDigits.setAdapter(adapterDoubleDigits);
        rcvDoubleDigits.setNestedScrollingEnabled(false);

        rcvPersonals = (RecyclerView) view.findViewById(R.id.rcv_personals_conquests);
        rcvPersonals.setHasFixedSize(true);
        lytManagerPersonals = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rcvPersonals.setLayoutManager(lytManagerPersonals);
        adapterPersonals = new ManageConquests(listPersonals,getActivity(), profile.getTelefone(), false);
        rcvPersonals.setAdapter(adapterPersonals);
        rcvPersonals.setNestedScrollingEnabled(false);

        txvDoubleDigitsEmpty= (TextView) view.findViewById(R.id.txv_double_digits_empty);
        txvMVPsEmpty= (TextView) view.findViewById(R.id.txv_mvps_empty);
        txvVictoriesEmpty= (TextView) view.findViewById(R.id.txv_victories_empty);
        txvPersonalsEmpty= (TextView) view.findViewById(R.id.txv_personals_empty);

        txvDoubleDigits = (TextView) view.findViewById(R.id.txv_profile_double_digits);
        txvVictories = (TextView) view.findViewById(R.id.txv_profile_victories);
        txvMVP = (TextView) view.findViewById(R.id.txv_profile_mvps);
        txvPersonals = (TextView) view.findViewById(R.id.txv_profile_personals);

        lntDoubleDigitsEmpty= (LinearLayout) view.findViewById(R.id.lnt_double_digits_empty);
        lntDoubleDigits= (LinearLayout) view.findViewById(R.id.lnt_double_digits);
        lntMVPsEmpty= (LinearLayout) view.findViewById(R.id.lnt_mvps_empty);
        lntMVPs= (LinearLayout) view.findViewById(R.id.lnt_mvps);
        lntVictoriesEmpty= (LinearLayout) view.findViewById(R.id.lnt_victories_empty);
        lntVictories= (LinearLayout) view.findViewById(R.id.lnt_victories);
        lntPersonalsEmpty= (LinearLayout) view.findViewById(R.id.lnt_personals_empty);
        lntPersonals= (LinearLayout) view.findViewById(R.id.lnt_personals);

        prefs = new Preferencias(getActivity().getApplicationContext());

        // These calls need the layouts and text views found above as well as prefs, so they must
        // stay after both lookups. Each call also notifies its freshly created adapter before
        // choosing which layout to show.
        showVictories();
        showMVPs();
        showDoubleDigits();
        showPersonals();

        // No load is pending, since the data came with the profile, so the overlay is hidden right
        // away.
        AppAnimation.fadeOutAndHide(lntLoading);
        return view;
    }
    /**
     * Sorts newest first by the acquisition time in the pattern dd-MM-yyyy-HH:mm:ss. When a is
     * later than b, compare returns -1, so a comes before b; when b is later it returns 1. If
     * either string fails to parse, the stack trace is printed and the pair counts as equal.
     */
    private void sortConquestsByLasts(ArrayList<Conquista> profileConquests)
    {
        Collections.sort(profileConquests, new Comparator<Conquista>(){
            public int compare(Conquista a, Conquista b) {
                int order = 0;
                try {
                    // A new SimpleDateFormat is created for each comparison, so no formatter
                    // instance is shared between calls.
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
}
