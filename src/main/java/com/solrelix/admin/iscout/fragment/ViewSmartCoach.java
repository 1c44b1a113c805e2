/*
 * Shows a per-match performance view for one player profile: a sideways graph, best and worst
 * match cards, and the average and spread of a chosen statistic. The profile arrives as a
 * serialized argument, and onCreate derives parallel lists of match ids, dates and season
 * victories from it, seeding the graph lines with match ratings. onCreateView binds the views and
 * shows the coaching section only when a stored purchase or premium flag is set. Each spinner
 * choice clears and refills the lines list shared with the graph adapter, recolors the stat cards,
 * fills the cards and statistics, sorts by date and has the adapter redraw.
 */
package com.solrelix.admin.iscout.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.activity.BuyProducts;
import com.solrelix.admin.iscout.activity.ViewMatch;
import com.solrelix.admin.iscout.activity.ViewProfile;
import com.solrelix.admin.iscout.adapter.PerformanceGraph;
import com.solrelix.admin.iscout.config.DbConfig;
import com.solrelix.admin.iscout.helper.PerformanceLine;
import com.solrelix.admin.iscout.helper.Preferencias;
import com.solrelix.admin.iscout.helper.SeasonHelper;
import com.solrelix.admin.iscout.model.Atleta;
import com.solrelix.admin.iscout.model.Conquista;
import com.solrelix.admin.iscout.model.Partida;
import com.solrelix.admin.iscout.model.Perfil;
import com.solrelix.admin.iscout.model.Rating;
import com.solrelix.admin.iscout.model.Scout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.firebase.ui.storage.images.FirebaseImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Fragment whose state is built once in onCreate from the profile argument and then reshaped on
 * every spinner selection; the index i used throughout refers to the same match in the scout list,
 * the rating list and the derived id and date lists.
 */
public class ViewSmartCoach extends Fragment {

    /**
     * Profile read back from the arguments in onCreate; all per-match data in this fragment comes
     * from its scouts, match ratings and achievements.
     */
    private Perfil profile;
    /**
     * Match dates, one per entry of profile.getMatchRatings(), in that list's order, looked up
     * through Partida.getDateById.
     */
    private ArrayList<String> scoutDates;
    /**
     * Match ids in the same order as scoutDates; index i here is also used to read
     * profile.getScouts() and profile.getMatchRatings().
     */
    private ArrayList<String> scoutMatchesIds;
    /**
     * Ids of matches with a "victory" achievement in the season held by ViewProfile.season; filled
     * once in onCreate and searched by hasFundamentalVictory.
     */
    private ArrayList<String> victoriesIds;
    /**
     * Graph rows passed to the PerformanceGraph adapter; the filter listener clears and refills
     * this same list before notifyDataSetChanged, so it is never replaced by a new list.
     */
    private ArrayList<PerformanceLine> lines;
    private Spinner spnFilterPerformance;

    private LinearLayoutManager lytPerformance;
    private RecyclerView rcvPerformance;
    private PerformanceGraph performanceGraphAdapter;

    private TextView txvAverage,txvAverageTitle;
    private TextView txvOscillation,tvxOscillationTitle;
    private ImageView imgBestMatch;
    private ImageView imgWorstMatch;

    private LinearLayoutCompat lntBestMatch;
    private LinearLayoutCompat lntWorstMatch;

    private TextView txvBestPt,txvBestPtTitle;
    private TextView txvBestAss,txvBestAssTitle;
    private TextView txvBestRb,txvBestRbTitle;
    private TextView txvBestSt,txvBestStTitle;
    private TextView txvBestBl,txvBestBlTitle;
    private TextView txvBestRt,txvBestRtTitle;

    private TextView txvWorstPt,txvWorstPtTitle;
    private TextView txvWorstAss,txvWorstAssTitle;
    private TextView txvWorstRb,txvWorstRbTitle;
    private TextView txvWorstSt,txvWorstStTitle;
    private TextView txvWorstBl,txvWorstBlTitle;
    private TextView txvWorstRt,txvWorstRtTitle;

    private LinearLayout lntLoading;
    private NestedScrollView nstCoaching;
    private LinearLayout lntSmartCoach;
    private LinearLayout lntSmartCoachEmpty;
    private TextView txvCoachHelp;

    private FloatingActionButton btnBuySmartCoach;
    private LinearLayout lntBuySmartCoach;

    /**
     * Stored user settings, read for the purchase gate, the user's phone in match links and the
     * error log path.
     */
    private Preferencias prefs;

    /**
     * Packs the profile as a Serializable under "profile"; onCreate reads that key back, so a
     * fragment built with the plain constructor has null arguments and fails there.
     */
    public static ViewSmartCoach newInstance(Perfil profile) {
        Bundle args = new Bundle();
        args.putSerializable("profile",profile);

        ViewSmartCoach profileSmartCoach = new ViewSmartCoach();
        profileSmartCoach.setArguments(args);

        return profileSmartCoach;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Rebuilding the derived lists here rather than in onCreateView means they are made once
        // per fragment instance, before any view exists.
        profile = (Perfil) getArguments().getSerializable("profile");

        scoutDates = new ArrayList<>();
        scoutMatchesIds = new ArrayList<>();
        victoriesIds = new ArrayList<>();
        lines = new ArrayList<>();

        // Only achievements of type "victory" whose season equals ViewProfile.season are kept; the
        // static season must already be set by the host, or equals on the string raises an
        // exception when it is null.
        for(Conquista conquista:profile.getConquistas()){
            if("victory".equals(conquista.getTipo())) {
                if(ViewProfile.season.equals(conquista.getTemporada()))
                    victoriesIds.add(conquista.getPartidaId());
            }
        }

        // Ids and dates follow the rating list order, so rating i, match id i and date i describe
        // the same match.
        for (Rating r:profile.getMatchRatings()) {
            scoutDates.add(Partida.getDateById(r.getPartidaId()));
            scoutMatchesIds.add(r.getPartidaId());
        }

        // The loop runs over the scouts but reads ratings and ids at the same index, so it needs
        // at least as many ratings as scouts or get(i) throws IndexOutOfBoundsException. These
        // first lines carry the match rating, the same values as filter position 0, and are not
        // sorted until a filter runs.
        for (int i=0; i<profile.getScouts().size(); i++) {
            Atleta atleta = new Atleta();
            atleta.setScouts(profile.getScouts().get(i));
            PerformanceLine p = new PerformanceLine();
            // A row is marked as a victory when its match id is among this season's victory
            // achievements, for example id "m7" is marked when victoriesIds holds "m7".
            p.setVictory(hasFundamentalVictory(scoutMatchesIds.get(i)));
            p.setId(scoutMatchesIds.get(i));
            p.setValue(profile.getMatchRatings().get(i).getValor());
            p.setDate(scoutDates.get(i));
            lines.add(p);
        }
    }

    /**
     * Builds the layout with the loading panel visible and every content panel hidden, binds all
     * card views, wires the spinner, graph and purchase listeners, then swaps loading for content
     * and picks either the coaching panel or the empty panel.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_smart_coach, container, false);

        lntLoading = (LinearLayout)view.findViewById(R.id.lnt_content_load);
        lntLoading.setVisibility(View.VISIBLE);

        nstCoaching = (NestedScrollView)view.findViewById(R.id.nst_coaching);
        nstCoaching.setVisibility(View.GONE);

        lntSmartCoach = (LinearLayout)view.findViewById(R.id.lnt_smart_coach);
        lntSmartCoach.setVisibility(View.GONE);

        lntSmartCoachEmpty = (LinearLayout)view.findViewById(R.id.lnt_smart_coach_empty);
        lntSmartCoachEmpty.setVisibility(View.GONE);

        txvCoachHelp = (TextView)view.findViewById(R.id.txv_help_buy_smart_coach);
        btnBuySmartCoach = (FloatingActionButton)view.findViewById(R.id.btn_buy_smart_coach);
        btnBuySmartCoach.setVisibility(View.GONE);

        lntBuySmartCoach = (LinearLayout)view.findViewById(R.id.lnt_buy_smart_coach);
        lntBestMatch = (LinearLayoutCompat) view.findViewById(R.id.lnt_profile_best_match);
        lntWorstMatch = (LinearLayoutCompat) view.findViewById(R.id.lnt_profile_worst_match);

        imgBestMatch = (ImageView) view.findViewById(R.id.img_profile_best_match_avatar);
        imgWorstMatch = (ImageView) view.findViewById(R.id.img_profile_worst_match_avatar);

        txvBestPtTitle = (TextView) view.findViewById(R.id.txv_profile_best_match_points_title);
        txvBestPt = (TextView) view.findViewById(R.id.txv_profile_best_match_points);
        txvBestAssTitle = (TextView) view.findViewById(R.id.txv_profile_best_match_assists_title);
        txvBestAss = (TextView) view.findViewById(R.id.txv_profile_best_match_assists);
        txvBestRbTitle = (TextView) view.findViewById(R.id.txv_profile_best_match_rebounds_title);
        txvBestRb = (TextView) view.findViewById(R.id.txv_profile_best_match_rebounds);
        txvBestStTitle = (TextView) view.findViewById(R.id.txv_profile_best_match_steals_title);
        txvBestSt = (TextView) view.findViewById(R.id.txv_profile_best_match_steals);
        txvBestBlTitle = (TextView) view.findViewById(R.id.txv_profile_best_match_blocks_title);
        txvBestBl = (TextView) view.findViewById(R.id.txv_profile_best_match_blocks);
        txvBestRtTitle = (TextView) view.findViewById(R.id.txv_profile_best_match_ratting_title);
        txvBestRt = (TextView) view.findViewById(R.id.txv_profile_best_match_ratting);

        txvWorstPtTitle = (TextView) view.findViewById(R.id.txv_profile_worst_match_points_title);
        txvWorstPt = (TextView) view.findViewById(R.id.txv_profile_worst_match_points);
        txvWorstAssTitle = (TextView) view.findViewById(R.id.txv_profile_worst_match_assists_title);
        txvWorstAss = (TextView) view.findViewById(R.id.txv_profile_worst_match_assists);
        txvWorstRbTitle = (TextView) view.findViewById(R.id.txv_profile_worst_match_rebounds_title);
        txvWorstRb = (TextView) view.findViewById(R.id.txv_profile_worst_match_rebounds);
        txvWorstStTitle = (TextView) view.findViewById(R.id.txv_profile_worst_match_steals_title);
        txvWorstSt = (TextView) view.findViewById(R.id.txv_profile_worst_match_steals);
        txvWorstBlTitle = (TextView) view.findViewById(R.id.txv_profile_worst_match_blocks_title);
        txvWorstBl = (TextView) view.findViewById(R.id.txv_profile_worst_match_blocks);
        txvWorstRtTitle = (TextView) view.findViewById(R.id.txv_profile_worst_match_ratting_title);
        txvWorstRt = (TextView) view.findViewById(R.id.txv_profile_worst_match_ratting);

        txvOscillation = (TextView)view.findViewById(R.id.txv_profile_oscillation);
        tvxOscillationTitle = (TextView)view.findViewById(R.id.txv_profile_oscillation_title);

        txvAverage = (TextView)view.findViewById(R.id.txv_profile_averages);
        txvAverageTitle = (TextView)view.findViewById(R.id.txv_profile_averages_title);

        spnFilterPerformance = (Spinner)view.findViewById(R.id.spn_smart_coach_filter);

        // The spinner entries come from the view_profile_filter_performance array; their positions
        // 0 to 9 are the cases handled in filterPerformance, so reordering the array changes which
        // statistic each entry shows.
        ArrayAdapter<CharSequence> arrayAdapter_filter_performance = ArrayAdapter.createFromResource(getActivity(), R.array.view_profile_filter_performance, R.layout.spi_text_item);
        arrayAdapter_filter_performance.setDropDownViewResource(R.layout.spi_text_item);
        spnFilterPerformance.setAdapter(arrayAdapter_filter_performance);

        rcvPerformance = (RecyclerView)view.findViewById(R.id.rcv_performance);
        // Fixed size lets the RecyclerView skip re-measuring itself when the adapter contents
        // change.
        rcvPerformance.setHasFixedSize(true);
        // The graph scrolls sideways, one item per match.
        lytPerformance = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL, false);
        rcvPerformance.setLayoutManager(lytPerformance);

        // The adapter receives the lines list built in onCreate and the profile's phone; it is
        // shown before any filter runs, so the first frame holds the rating rows.
        performanceGraphAdapter = new PerformanceGraph(lines,getActivity(), profile.getTelefone());
        rcvPerformance.setAdapter(performanceGraphAdapter);
        // Nested scrolling is off so vertical drags pass to the enclosing NestedScrollView while
        // the list still scrolls sideways.
        rcvPerformance.setNestedScrollingEnabled(false);

        prefs = new Preferencias(getActivity().getApplicationContext());

        // Each buySmartCoach() call returns a separate listener, all opening the same purchase
        // screen.
        btnBuySmartCoach.setOnClickListener(buySmartCoach());
        txvCoachHelp.setOnClickListener(buySmartCoach());
        txvCoachHelp.setOnClickListener(buySmartCoach());
        // Tapping the purchase panel only reveals the hidden buy button and tints the panel blue;
        // the purchase screen opens from the button or the help text.
        lntBuySmartCoach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnBuySmartCoach.setVisibility(View.VISIBLE);
                lntBuySmartCoach.setBackgroundTintList(ContextCompat.getColorStateList(getActivity().getApplicationContext(), R.color.blue));
            }
        });
        // The listener is attached before the gate below selects position 0, so the selection
        // triggers the same refill path as a user choice.
        spnFilterPerformance.setOnItemSelectedListener(filterPerformance());

        lntLoading.setVisibility(View.GONE);
        nstCoaching.setVisibility(View.VISIBLE);
        // The coaching panel is shown when any smart coach value is stored or the user is premium;
        // otherwise the empty panel is shown and the spinner selection is left as it is.
        if(prefs.getSmartCoach() != null || prefs.isPremium()){
            spnFilterPerformance.setSelection(0);
            lntSmartCoach.setVisibility(View.VISIBLE);
        }else{
            lntSmartCoachEmpty.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Opens BuyProducts with purchaseType "subs" and replaces the default transition with a
     * slide_up entrance while the current screen stays in place.
     */
    private View.OnClickListener buySmartCoach(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BuyProducts.class);
                intent.putExtra("purchaseType", "subs");
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_up, R.anim.stay);
            }
        };
    }

    /**
     * Returns the listener that rebuilds the whole screen for one statistic; position 0 is the
     * match rating and positions 1 to 9 are per-match counts taken from an Atleta built over that
     * match's scouts.
     */
    private AdapterView.OnItemSelectedListener filterPerformance()
    {
        return new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {

                // Any exception in the rebuild, such as an out-of-range index or a date that
                // cannot be parsed, is caught here so the fragment keeps running with the lines
                // built before it.
                try {
                    String label = null;
                    // The list is cleared first and refilled below, so the graph never mixes rows
                    // from two filters.
                    lines.clear();
                    // Every filter except the rating at position 0 shows whole counts, so the flag
                    // passed to the adapter is true for positions 1 to 9.
                    performanceGraphAdapter.setInteger(position > 0);
                    // All titles and values are reset to the default colors before the branch
                    // below highlights only the fields it picks, so colors from the previous
                    // filter do not remain.
                    setStandardStats();

                    if (position == 0) { // nota
                        label = getString(R.string.resume_match_rating);

                        // The minimum call takes the maximum as its argument; the pair sets the
                        // graph's upper and lower reference lines, and each branch keeps this
                        // max-then-min order.
                        float maximum = profile.getMaxPartRating();
                        float minimum = profile.getMinPartRating(maximum);

                        performanceGraphAdapter.setMaxLine(maximum);
                        performanceGraphAdapter.setMinLine(minimum);
                        txvBestRt.setTextColor(ContextCompat.getColor(getActivity(), R.color.darkGreen));
                        txvBestRtTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                        txvWorstRt.setTextColor(ContextCompat.getColor(getActivity(), R.color.darkRed));
                        txvWorstRtTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));

                    } else if (position == 1) { // Pontos
                        label = getString(R.string.view_profile_points);

                        int maximum = profile.getMaxPontos();
                        int minimum = profile.getMinPontos(maximum);

                        performanceGraphAdapter.setMaxLine(maximum);
                        performanceGraphAdapter.setMinLine(minimum);
                        txvBestPt.setTextColor(ContextCompat.getColor(getActivity(), R.color.darkGreen));
                        txvBestPtTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                        txvWorstPt.setTextColor(ContextCompat.getColor(getActivity(), R.color.darkRed));
                        txvWorstPtTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));

                    } else if (position == 2) { // Assistencias
                        label = getString(R.string.view_profile_assists);

                        int maximum = profile.getMaxAssistencias();
                        int minimum = profile.getMinAssistencias(maximum);

                        performanceGraphAdapter.setMaxLine(maximum);
                        performanceGraphAdapter.setMinLine(minimum);
                        txvBestAss.setTextColor(ContextCompat.getColor(getActivity(), R.color.darkGreen));
                        txvBestAssTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                        txvWorstAss.setTextColor(ContextCompat.getColor(getActivity(), R.color.darkRed));
                        txvWorstAssTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));

                    } else if (position == 3) { // Rebotes
                        label = getString(R.string.view_profile_rebounds);

                        int maximum = profile.getMaxRebotes();
                        int minimum = profile.getMinRebotes(maximum);

                        performanceGraphAdapter.setMaxLine(maximum);
                        performanceGraphAdapter.setMinLine(minimum);
                        txvBestRb.setTextColor(ContextCompat.getColor(getActivity(), R.color.darkGreen));
                        txvBestRbTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                        txvWorstRb.setTextColor(ContextCompat.getColor(getActivity(), R.color.darkRed));
                        txvWorstRbTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));

                    } else if (position == 4) { // Roubos
                        label = getString(R.string.view_profile_steals);

                        int maximum = profile.getMaxRoubos();
                        int minimum = profile.getMinRoubos(maximum);

                        performanceGraphAdapter.setMaxLine(maximum);
                        performanceGraphAdapter.setMinLine(minimum);
                        txvBestSt.setTextColor(ContextCompat.getColor(getActivity(), R.color.darkGreen));
                        txvBestStTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                        txvWorstSt.setTextColor(ContextCompat.getColor(getActivity(), R.color.darkRed));
                        txvWorstStTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));

                    } else if (position == 5) { //Bloqueios
                        label = getString(R.string.view_profile_blocks);

                        int maximum = profile.getMaxBloqueios();
                        int minimum = profile.getMinBloqueios(maximum);

                        performanceGraphAdapter.setMaxLine(maximum);
                        performanceGraphAdapter.setMinLine(minimum);
                        txvBestBl.setTextColor(ContextCompat.getColor(getActivity(), R.color.darkGreen));
                        txvBestBlTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                        txvWorstBl.setTextColor(ContextCompat.getColor(getActivity(), R.color.darkRed));
                        txvWorstBlTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));

                    } else if (position == 6) { // Tres Pontos
                        label = getString(R.string.view_profile_threes);

                        int maximum = profile.getMaxTresPontos();
                        int minimum = profile.getMinTresPontos(maximum);

                        performanceGraphAdapter.setMaxLine(maximum);
                        performanceGraphAdapter.setMinLine(minimum);
                        txvBestPt.setTextColor(ContextCompat.getColor(getActivity(), R.color.darkGreen));
                        txvBestPtTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                        txvWorstPt.setTextColor(ContextCompat.getColor(getActivity(), R.color.darkRed));
                        txvWorstPtTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));

                    } else if (position == 7) { // lances livres
                        label = getString(R.string.view_profile_free_throws);

                        int maximum = profile.getMaxLancesLivres();
                        int minimum = profile.getMinLancesLivres(maximum);

                        performanceGraphAdapter.setMaxLine(maximum);
                        performanceGraphAdapter.setMinLine(minimum);
                        txvBestPt.setTextColor(ContextCompat.getColor(getActivity(), R.color.darkGreen));
                        txvBestPtTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                        txvWorstPt.setTextColor(ContextCompat.getColor(getActivity(), R.color.darkRed));
                        txvWorstPtTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));

                    } else if (position == 8) { // erros
                        label = getString(R.string.view_profile_turnovers);

                        int maximum = profile.getMaxTurnOvers();
                        int minimum = profile.getMinTurnovers(maximum);

                        performanceGraphAdapter.setMaxLine(maximum);
                        performanceGraphAdapter.setMinLine(minimum);
                        txvBestRt.setTextColor(ContextCompat.getColor(getActivity(), R.color.darkGreen));
                        txvBestRtTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                        txvWorstRt.setTextColor(ContextCompat.getColor(getActivity(), R.color.darkRed));
                        txvWorstRtTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));

                    } else if (position == 9) { //faltas
                        label = getString(R.string.view_profile_fouls);

                        int maximum = profile.getMaxFaltas();
                        int minimum = profile.getMinFaltas(maximum);

                        performanceGraphAdapter.setMaxLine(maximum);
                        performanceGraphAdapter.setMinLine(minimum);
                        txvBestRt.setTextColor(ContextCompat.getColor(getActivity(), R.color.darkGreen));
                        txvBestRtTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                        txvWorstRt.setTextColor(ContextCompat.getColor(getActivity(), R.color.darkRed));
                        txvWorstRtTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                    }

                    // The best and worst indexes are read after the branch's max and min calls on
                    // profile; one index picks the scout list, the rating and the match id, so the
                    // three lists must share one order.
                    showBestMatch(profile.getScouts().get(profile.getMaxStatIndex()), profile.getMatchRatings().get(profile.getMaxStatIndex()), scoutMatchesIds.get(profile.getMaxStatIndex()));
                    showWorstMatch(profile.getScouts().get(profile.getMinStatIndex()), profile.getMatchRatings().get(profile.getMinStatIndex()), scoutMatchesIds.get(profile.getMinStatIndex()));
                    // A null label here means the position matched none of the branches, and the
                    // titles then contain the text "null".
                    showOscillationAndAVG(position,label);

                    // Rows are rebuilt for every match with the chosen statistic as value, the
                    // same victory flag and id as in onCreate, and the date at the same index.
                    for (int i=0;i<profile.getScouts().size();i++) {

                        Atleta atleta = new Atleta();
                        atleta.setScouts(profile.getScouts().get(i));

                        PerformanceLine line = new PerformanceLine();
                        line.setVictory(hasFundamentalVictory(scoutMatchesIds.get(i)));
                        line.setId(scoutMatchesIds.get(i));

                        if (position == 0) { // nota
                            line.setValue(profile.getMatchRatings().get(i).getValor());
                            line.setDate(scoutDates.get(i));
                        } else if (position == 1) { // Pontos
                            line.setValue(atleta.getPartPontos());
                            line.setDate(scoutDates.get(i));
                        } else if (position == 2) { // Assistencias
                            line.setValue(atleta.getPartAssistencias());
                            line.setDate(scoutDates.get(i));
                        } else if (position == 3) { // Rebotes
                            line.setValue(atleta.getPartRebotes());
                            line.setDate(scoutDates.get(i));
                        } else if (position == 4) { // Roubos
                            line.setValue(atleta.getPartRoubos());
                            line.setDate(scoutDates.get(i));
                        } else if (position == 5) { //Bloqueios
                            line.setValue(atleta.getPartBloqueios());
                            line.setDate(scoutDates.get(i));
                        } else if (position == 6) { // Tres Pontos
                            line.setValue(atleta.getPartTresPontos());
                            line.setDate(scoutDates.get(i));
                        } else if (position == 7) { // lances livres
                            line.setValue(atleta.getPartLancesLivres());
                            line.setDate(scoutDates.get(i));
                        } else if (position == 8) { // erros
                            line.setValue(atleta.getPartTurnOvers());
                            line.setDate(scoutDates.get(i));
                        } else if (position == 9) { //faltas
                            line.setValue(atleta.getPartFouls());
                            line.setDate(scoutDates.get(i));
                        }

                        lines.add(line);
                    }

                    // Sorting happens after all rows are added and before the redraw, so the
                    // adapter sees rows ordered by date.
                    sortPerformanceByLasts(lines);
                    performanceGraphAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    // The exception message is written to the database under correcoes, then the
                    // user's phone, then the current date-time from SeasonHelper, then smartCoach,
                    // giving one entry per failure time.
                    DbConfig.getDb().child("correcoes").child(prefs.getUserPhone()).child(SeasonHelper.getNowDateTime()).child("smartCoach").setValue(e.getMessage());
                    // The graph is redrawn from the lines filled so far, so it matches them.
                    performanceGraphAdapter.notifyDataSetChanged();
                }

            }
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        };
    }

    /**
     * Fills the best-match card with the five counts of that match's scouts and its rating rounded
     * to two decimals, loads the match avatar, and makes the card open that match.
     */
    private void showBestMatch(ArrayList<Scout> scouts, Rating rating, final String partId) {

        Atleta atleta = new Atleta();
        atleta.setScouts(scouts);
        txvBestPt.setText(String.valueOf(atleta.getPartPontos()));
        txvBestAss.setText(String.valueOf(atleta.getPartAssistencias()));
        txvBestRb.setText(String.valueOf(atleta.getPartRebotes()));
        txvBestSt.setText(String.valueOf(atleta.getPartRoubos()));
        txvBestBl.setText(String.valueOf(atleta.getPartBloqueios()));
        txvBestRt.setText(String.valueOf(PerformanceLine.round(rating.getValor(),2)));

        // The avatar is read from storage at avatars/<matchId>.png through FirebaseImageLoader;
        // the match id as Glide signature ties the cached image to that id, and ic_standard_match
        // is drawn when loading fails.
        Glide.with(getActivity().getApplicationContext()).using(new FirebaseImageLoader()).load(DbConfig.getStorageReference().child("avatars").child(partId +".png"))
                .skipMemoryCache(false)
                .signature(new StringSignature(partId))
                .error(R.drawable.ic_standard_match)
                .into(imgBestMatch);

        // The click listener is replaced on each filter change, always pointing at the current
        // best match; the profileId extra is the signed-in user's phone from prefs, not the shown
        // profile's phone.
        lntBestMatch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ViewMatch.class);
                intent.putExtra("matchId",partId);
                intent.putExtra("participationType","0");
                intent.putExtra("fromActivity", "profile");
                intent.putExtra("profileId", prefs.getUserPhone());
                getActivity().startActivity(intent);
                // The host activity is finished after starting ViewMatch, so back navigation does
                // not return to this profile screen.
                getActivity().finish();
            }
        });
    }

    /**
     * Same as showBestMatch but for the worst-match card and its avatar, with the same storage
     * path, fallback image and link to ViewMatch.
     */
    private void showWorstMatch(ArrayList<Scout> scouts, Rating rating, final String partId) {
        Atleta atleta = new Atleta();
        atleta.setScouts(scouts);
        txvWorstPt.setText(String.valueOf(atleta.getPartPontos()));
        txvWorstAss.setText(String.valueOf(atleta.getPartAssistencias()));
        txvWorstRb.setText(String.valueOf(atleta.getPartRebotes()));
        txvWorstSt.setText(String.valueOf(atleta.getPartRoubos()));
        txvWorstBl.setText(String.valueOf(atleta.getPartBloqueios()));
        txvWorstRt.setText(String.valueOf(PerformanceLine.round(rating.getValor(), 2)));

        Glide.with(getActivity().getApplicationContext()).using(new FirebaseImageLoader()).load(DbConfig.getStorageReference().child("avatars").child(partId +".png"))
                .skipMemoryCache(false)
                .signature(new StringSignature(partId))
                .error(R.drawable.ic_standard_match)
                .into(imgWorstMatch);

        lntWorstMatch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ViewMatch.class);
                intent.putExtra("matchId",partId);
                intent.putExtra("participationType","0");
                intent.putExtra("fromActivity", "profile");
                intent.putExtra("profileId", prefs.getUserPhone());
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        });
    }

    /**
     * Gathers one value per match for the chosen statistic, with the same position mapping as the
     * graph rows, then shows its sample standard deviation and mean, both rounded to two decimals.
     * For points 10, 14 and 18 the average is 14 and the oscillation 4.
     */
    private void showOscillationAndAVG(int position, String label) {
        ArrayList<Float> values = new ArrayList<>();

        for (int i=0;i<profile.getScouts().size();i++) {
            ArrayList<Scout> scouts = profile.getScouts().get(i);
            Atleta atleta = new Atleta();
            atleta.setScouts(scouts);

            if (position == 0) { // nota
                values.add(profile.getMatchRatings().get(i).getValor());
            } else if (position == 1) { // Pontos
                values.add((float) atleta.getPartPontos());
            } else if (position == 2) { // Assistencias
                values.add((float) atleta.getPartAssistencias());
            } else if (position == 3) { // Rebotes
                values.add((float) atleta.getPartRebotes());
            } else if (position == 4) { // Roubos
                values.add((float) atleta.getPartRoubos());
            } else if (position == 5) { //Bloqueios
                values.add((float) atleta.getPartBloqueios());
            } else if (position == 6) { // Tres Pontos
                values.add((float) atleta.getPartTresPontos());
            } else if (position == 7) { // lances livres
                values.add((float) atleta.getPartLancesLivres());
            } else if (position == 8) { // erros
                values.add((float) atleta.getPartTurnOvers());
            } else if (position == 9) { //faltas
                values.add((float) atleta.getPartFouls());
            }
        }

        // Each title is the localized prefix, the statistic label and the localized "by match"
        // suffix joined with no separator, so any spacing must come from the string resources.
        tvxOscillationTitle.setText(getString(R.string.view_profile_oscillation_of)+label+getString(R.string.view_profile_by_match));
        txvOscillation.setText(String.valueOf(PerformanceLine.round((float) getStandardDeviation(values),2)));
        txvAverageTitle.setText(getString(R.string.view_profile_average_of)+label+getString(R.string.view_profile_by_match));
        txvAverage.setText(String.valueOf(PerformanceLine.round((float) getAverage(values),2)));
    }

    /**
     * Puts all twelve titles back to textGray and all twelve values to black_font; the filter
     * listener calls it before each branch applies its green and red highlight.
     */
    private void setStandardStats() {

        txvBestRtTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.textGray));
        txvBestPtTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.textGray));
        txvBestAssTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.textGray));
        txvBestRbTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.textGray));
        txvBestBlTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.textGray));
        txvBestStTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.textGray));

        txvWorstRtTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.textGray));
        txvWorstPtTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.textGray));
        txvWorstAssTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.textGray));
        txvWorstRbTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.textGray));
        txvWorstBlTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.textGray));
        txvWorstStTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.textGray));

        txvBestPt.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_font));
        txvBestAss.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_font));
        txvBestRb.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_font));
        txvBestSt.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_font));
        txvBestBl.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_font));
        txvBestRt.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_font));

        txvWorstPt.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_font));
        txvWorstAss.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_font));
        txvWorstRb.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_font));
        txvWorstSt.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_font));
        txvWorstBl.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_font));
        txvWorstRt.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_font));
    }

    /**
     * Linear search of this season's victory ids; a null matchId gives false because equals(null)
     * is false, and duplicate ids in the list have no effect.
     */
    private boolean hasFundamentalVictory(String matchId) {

        boolean hasIt = false;

        for (String victoryId:victoriesIds) {
            if(victoryId.equals(matchId)){
                hasIt = true;
                break;
            }
        }

        return hasIt;
    }

    /**
     * Sorts the given list in place by its date string read as a Float, smallest first; for dates
     * "3.0" and "12.5" the row with 3.0 comes first. A date that is not numeric makes new Float
     * throw NumberFormatException, which the filter listener's catch handles.
     */
    private void sortPerformanceByLasts(ArrayList<PerformanceLine> times) {
        Collections.sort(times, new Comparator<PerformanceLine>() {
            @Override
            public int compare(PerformanceLine o1, PerformanceLine o2) {
                return (new Float(o1.getDate())) > (new Float(o2.getDate())) ? 1 : -1;
            }
        });
    }

    /**
     * Returns the sample standard deviation: squared distances from the mean are summed and
     * divided by n - 1, then square-rooted. For 2, 4, 6 the mean is 4, the squares sum to 8, 8 / 2
     * = 4 and the result is 2.
     */
    private double getStandardDeviation(ArrayList<Float> values) {

        // With one value n - 1 is zero, and 1 / 0.0 would be infinity, whose product with a zero
        // sum is NaN, so a single match returns 0 instead.
        if(values.size() == 1) return 0;

        double average = getAverage(values);
        double sum = 0;

        for (int i = 0; i < values.size(); i++) {
            double average_dev = (double) values.get(i) - average;

            sum += average_dev * average_dev;
        }

        double av_sum = 1 / (double) (values.size() - 1);

        return Math.sqrt(av_sum * sum);
    }

    /**
     * Arithmetic mean in double; an empty list gives 0.0 / 0, which is NaN rather than an
     * exception.
     */
    private double getAverage(ArrayList<Float> values) {
        double sum = 0;

        for (Float f:values)
            sum += f;

        return sum / values.size();
    }
}
