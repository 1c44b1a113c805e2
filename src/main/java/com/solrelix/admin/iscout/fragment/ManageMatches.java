/*
 * Shows the signed-in user's matches of the current season in a searchable list, built from two
 * layers of Firebase listeners. A child listener on the user's match entries decides which entries
 * qualify. For each qualifying entry it attaches a value listener on the full match record,
 * tracked in a helper list so onDestroyView can detach them all. The value listeners merge the
 * user's own participation fields into the full record and add it to the shared list, which is
 * sorted and redrawn only once its size reaches the running count of qualifying entries. Taps open
 * a match, and long presses lead through two dialogs to removing, reopening or leaving it.
 */
package com.solrelix.admin.iscout.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.activity.BuyProducts;
import com.solrelix.admin.iscout.activity.CreateAthlete;
import com.solrelix.admin.iscout.activity.CreateMatch;
import com.solrelix.admin.iscout.activity.EditPreferences;
import com.solrelix.admin.iscout.activity.MainActivity;
import com.solrelix.admin.iscout.activity.ManageCredits;
import com.solrelix.admin.iscout.activity.PerformMatch;
import com.solrelix.admin.iscout.activity.SendFeedback;
import com.solrelix.admin.iscout.activity.ViewAbout;
import com.solrelix.admin.iscout.activity.ViewMatch;
import com.solrelix.admin.iscout.graphics.AppAnimation;
import com.solrelix.admin.iscout.helper.AdHelper;
import com.solrelix.admin.iscout.helper.Preferencias;
import com.solrelix.admin.iscout.helper.ReferenceListenerHelper;
import com.solrelix.admin.iscout.model.Atleta;
import com.solrelix.admin.iscout.model.Partida;
import com.solrelix.admin.iscout.model.Perfil;
import com.solrelix.admin.iscout.model.Rating;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

public class ManageMatches extends Fragment {

    /**
     * Built on the same matches list the value listeners append to, so notifyDataSetChanged is
     * what makes their additions appear; it also supplies the search filter and the position
     * lookup used by the click listeners.
     */
    private com.solrelix.admin.iscout.adapter.ManageMatches adapter;

    /**
     * Kept so onDestroyView can remove exactly the listener that onCreateView attached to
     * matchesReference.
     */
    private ChildEventListener matchesEventListener;
    /**
     * Full match records merged with the user's participation fields; it grows by one entry per
     * value listener delivery.
     */
    private ArrayList<Partida> matches;
    /**
     * Number of qualifying matches whose full record is expected, held in a one-element array.
     * Each value listener is given the array rather than its value, so it compares against the
     * live total as later entries raise or lower it. For example, three qualifying children give
     * 3, and the list is sorted and shown only when the third record arrives.
     */
    final int [] count = new int[1];

    private Preferencias prefs;

    private SearchView actSearch;

    /**
     * One helper per listed match, pairing its record reference with its value listener and id, so
     * changes and teardown can find and detach the right listener.
     */
    private ArrayList <ReferenceListenerHelper> matchesDescriptionReferences;

    private ListView lsvMatches;
    private LinearLayout lntLoading;
    private LinearLayout lntBackground;
    private FloatingActionButton btnCreateMatch;

    private FrameLayout frlAdView;

    /**
     * The current user's match entries, looked up by the stored phone; their children carry the
     * participation fields and the season used to filter.
     */
    private DatabaseReference matchesReference;

    private TextView txvNoResults;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_manage_matches, container, false);

        lntLoading          = view.findViewById(R.id.lnt_content_load);
        lntBackground       = view.findViewById(R.id.lnt_manage_matches_bg);

        btnCreateMatch      = (FloatingActionButton) view.findViewById(R.id.btn_createMatch);

        lsvMatches          = (ListView) view.findViewById(R.id.lvt_matches);

        txvNoResults        = view.findViewById(R.id.txv_no_match_found);

        frlAdView = view.findViewById(R.id.frl_ad_view);

        //Init
        this.prefs = new Preferencias(getActivity().getApplicationContext());

        matchesDescriptionReferences = new ArrayList<>();

        // Recreated on each view creation, so a rebuilt view starts empty instead of keeping rows
        // from the previous one.
        this.matches = new ArrayList<>();
        this.adapter = new com.solrelix.admin.iscout.adapter.ManageMatches(getActivity(), 0,matches);

        this.matchesReference = new Partida().getByUserId(prefs.getUserPhone());

        lsvMatches.setAdapter(adapter);

        // Needed for onCreateOptionsMenu to be called for this fragment.
        this.setHasOptionsMenu(true);

        this.matchesEventListener = getMatches();

        btnCreateMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CreateMatch.class);
                startActivity(intent);

            }
        });

        lsvMatches.setOnItemClickListener(openMatch());

        lsvMatches.setOnItemLongClickListener(matchesLongClickListener());

        // Reset just before attaching, because the child listener replays every existing child
        // through onChildAdded and the expected total must be counted from zero for the new list.
        count[0] = 0;
        matchesReference.addChildEventListener(matchesEventListener);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem mnuSearchItem = menu.findItem(R.id.action_search);
        actSearch = (SearchView) mnuSearchItem.getActionView();

        actSearch.setQueryHint(getString(R.string.menu_search));

        actSearch.setSubmitButtonEnabled(false);
        // The search item stays collapsed to its icon, so the toolbar shows its avatar and season
        // picker; a tap on the icon opens the search box ready to type.
        actSearch.setIconified(false);
        // setIconified(false) leaves the search box expanded; clearing focus afterwards keeps it
        // from taking focus, and with it the keyboard, as soon as the menu is built.
        actSearch.clearFocus();

        actSearch.setOnQueryTextListener(filterMatches());

        // The shared main menu carries a contact-sync item that this screen hides.
        menu.findItem(R.id.menu_sync_contacts).setVisible(false);

        menu.findItem(R.id.action_add_user).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent intent = new Intent(getActivity(), CreateAthlete.class);
                startActivity(intent);
                // Returning false leaves the click unconsumed, so normal menu handling still runs
                // after the activity starts; the other menu handlers below do the same.
                return false;
            }
        });

        MenuItem mnuPremium = menu.findItem(R.id.menu_premium);
        // Users with premium see no purchase entry.
        mnuPremium.setVisible(!prefs.isPremium());
        mnuPremium.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent intent = new Intent(getActivity(), BuyProducts.class);
                // Tells the purchase screen to offer subscriptions; the slide-up transition
                // replaces the default activity animation.
                intent.putExtra("purchaseType", "subs");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_up, R.anim.stay);
                return false;
            }
        });

        menu.findItem(R.id.menu_settings).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent intent = new Intent(getActivity(), EditPreferences.class);
                startActivity(intent);
                return false;
            }
        });

        menu.findItem(R.id.menu_credits).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent intent = new Intent(getActivity(), ManageCredits.class);
                startActivity(intent);
                return false;
            }
        });

        menu.findItem(R.id.menu_feedback).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent intent = new Intent(getActivity(), SendFeedback.class);
                startActivity(intent);
                return false;
            }
        });

        menu.findItem(R.id.menu_about).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent intent = new Intent(getActivity(), ViewAbout.class);
                startActivity(intent);
                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // The banner is requested on every start, but only for users without premium.
        if(!prefs.isPremium()){
            AdHelper.loadBanner(frlAdView, getActivity());
        }

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroyView() {
        // Both layers are torn down here. The child listener goes first, so no new value listeners
        // are added. Then every value listener is detached and removed from the list as it goes,
        // leaving the list empty for the next view.
        matchesReference.removeEventListener(matchesEventListener);

        for (Iterator<ReferenceListenerHelper> iterator = matchesDescriptionReferences.iterator(); iterator.hasNext();){
            ReferenceListenerHelper reference = iterator.next();
            reference.detachDataListener();
            iterator.remove();
        }

        super.onDestroyView();
    }

    private ChildEventListener getMatches(){
        return new ChildEventListener() {

            @Override
            public void onChildAdded(final DataSnapshot children, String s) {

                // Each added child shows the loading panel and hides the empty-state background if
                // loading had been hidden.
                if(lntLoading.getVisibility() == View.GONE){
                    lntBackground.setVisibility(View.GONE);
                    lntLoading.setVisibility(View.VISIBLE);
                }

                if(children.getValue() != null) {
                    // The snapshot key is copied in as the id, which the helper list and adapter
                    // lookups match on.
                    Partida tempMatch = children.getValue(Partida.class);

                    tempMatch.setId(children.getKey());

                    // An entry qualifies only with a creator, no deletion mark and a participation
                    // type. Entries of another season are then skipped with no change, while
                    // entries failing this first test go to the else branch.
                    if(tempMatch.getCriadorId() != null && tempMatch.getExcluida() == null && tempMatch.getTipoParticipacao() != null){
                        if(MainActivity.season.equals(tempMatch.getTemporada())){
                            // Raised before the value listener is attached, so when its record
                            // arrives the size comparison already counts it.
                            count[0]++;

                            ValueEventListener tempEvent = getMatchesDescriptionListener(tempMatch, count);

                            // The helper watches the full match record found by id rather than the
                            // user's entry, and attaching starts deliveries to the listener built
                            // above.
                            ReferenceListenerHelper helper = new ReferenceListenerHelper(tempMatch.getById(tempMatch.getId()), tempEvent, tempMatch.getId());
                            helper.attachDataListener();

                            matchesDescriptionReferences.add(helper);
                        }
                    }else{
                        //Caso a partida esteja excluída, removo a ocorrência da participacao.
                        tempMatch.remParticipantionByPhone(prefs.getUserPhone());
                    }

                }

                // The loading panel fades and the empty background returns only while no entry has
                // qualified. The count is cumulative, so once one match has qualified, later
                // skipped children leave the loading state to the value listeners.
                if(count[0] == 0){
                    AppAnimation.fadeOutAndHide(lntLoading);
                    lntBackground.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onChildChanged(final DataSnapshot children, String s) {

                final Partida tempMatch = children.getValue(Partida.class);
                tempMatch.setId(children.getKey());

                // The same check as onChildAdded's, so a changed entry is listed only if it would
                // have been counted there.
                if(tempMatch.getCriadorId() != null && tempMatch.getExcluida() == null && tempMatch.getTipoParticipacao() != null
                        && MainActivity.season.equals(tempMatch.getTemporada())) {


                        /*chamar onChildRemove e chamar onChildAdd*/
                    for (Iterator<ReferenceListenerHelper> iterator = matchesDescriptionReferences.iterator(); iterator.hasNext();){
                        ReferenceListenerHelper reference = iterator.next();

                        // Every helper with this id is detached and the count is lowered once per
                        // helper, so the changed entry is replaced rather than counted twice.
                        if(reference.getObjId().equals(children.getKey())){
                            reference.detachDataListener();
                            iterator.remove();
                            count[0]--;
                        }
                    }

                    // The old row is dropped before the fresh listener delivers its record.
                    adapter.removeById(children.getKey());
                    adapter.notifyDataSetChanged();

                    // The replacement is counted again before its listener attaches, leaving the
                    // total where it was with one helper: for example, 4 goes to 3 in the loop and
                    // back to 4 here.
                    count[0]++;
                    ValueEventListener tempEvent = getMatchesDescriptionListener(tempMatch, count);

                    ReferenceListenerHelper helper = new ReferenceListenerHelper(tempMatch.getById(tempMatch.getId()), tempEvent, tempMatch.getId());
                    helper.attachDataListener();

                    matchesDescriptionReferences.add(helper);

                }else{
                    // A listed match that became deleted or lost its creator is taken off the
                    // expected total and off the list, with its value listener, so an entry that
                    // was never counted, or changes again, lowers nothing.
                    adapter.removeById(children.getKey());
                    adapter.notifyDataSetChanged();

                    for (ReferenceListenerHelper reference : matchesDescriptionReferences){
                        if(reference.getObjId().equals(children.getKey())){
                            reference.detachDataListener();
                            // The break right after the removal ends the for-each before its
                            // iterator advances over the modified list.
                            matchesDescriptionReferences.remove(reference);
                            count[0]--;
                            break;
                        }
                    }

                }
            }

            // Removed and moved children are ignored; a listed match leaves the list only through
            // onChildChanged.
            @Override
            public void onChildRemoved(DataSnapshot children) {
            }

            @Override
            public void onChildMoved(DataSnapshot children, String s) {
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Toast.makeText(getActivity().getApplicationContext(), "Internet Connection: Error AthleteMatches Read", Toast.LENGTH_SHORT).show();

            }
        };
    }

    /**
     * Builds the listener for one full match record. tempMatch is the user's own entry from the
     * child listener, and count is the shared array, read at delivery time.
     */
    private ValueEventListener getMatchesDescriptionListener(final Partida tempMatch, final int[] count){
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot children) {

                Partida match = children.getValue(Partida.class);

                // A record is taken only when both sides exist and the user's entry carries no
                // deletion mark; otherwise the delivery changes nothing, and the list stays short
                // of the count.
                if(tempMatch != null && match != null && tempMatch.getExcluida() == null) {
                    match.setId(children.getKey());
                    // Fields that belong to the user's participation are taken from the user's
                    // entry and override those in the full record: seen time, participation type,
                    // MVP, winner, double digits and personal achievements.
                    match.setVisualizadaEm(tempMatch.getVisualizadaEm());
                    match.setTipoParticipacao(tempMatch.getTipoParticipacao());
                    match.setIsMvp(tempMatch.getIsMvp());
                    match.setIsVencedor(tempMatch.getIsVencedor());
                    match.setDigitosDuplos(tempMatch.getDigitosDuplos());
                    match.setConquistasPessoais(tempMatch.getConquistasPessoais());

                    // The adapter is asked to drop any row with this id before the fresh copy is
                    // appended to the shared list.
                    adapter.removeById(tempMatch.getId());

                    matches.add(match);

                    // Sorting and redrawing wait until every counted match has arrived. With a
                    // count of 3, the first two deliveries only append, and the third sorts,
                    // notifies and fades out the loading panel.
                    if (matches.size() == count[0]) {
                        sortMatchesByLastUpdate(matches);
                        adapter.notifyDataSetChanged();

                        if(lntLoading.getVisibility() == View.VISIBLE)
                            AppAnimation.fadeOutAndHide(lntLoading);

                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Toast.makeText(getActivity().getApplicationContext(), "Internet Connection: Error Matches Read", Toast.LENGTH_SHORT).show();

            }
        };
    }

    /**
     * Sorts in place, newest first. Finished matches are dated by getOcorridaEm and unfinished
     * ones by getAtualizadaEm, both parsed with the day-first pattern below. If o1's date is later
     * the result is -1, placing it ahead. Equal dates give 0, and a string that fails to parse is
     * logged and treated as equal.
     */
    private void sortMatchesByLastUpdate(ArrayList<Partida> matches){
        Collections.sort(matches, new Comparator<Partida>() {
            public int compare(Partida o1, Partida o2) {
                Date c1;
                Date c2;
                try {
                    SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy-HH:mm:ss");
                    String date1 = "";
                    String date2 = "";

                    if(o1.getFinalizadaEm() != null)
                        date1 = o1.getOcorridaEm();
                    else
                        date1 = o1.getAtualizadaEm();

                    if(o2.getFinalizadaEm() != null)
                        date2 = o2.getOcorridaEm();
                    else
                        date2 = o2.getAtualizadaEm();

                    c1 = format.parse(date1);
                    c2 = format.parse(date2);

                    if(c1.after(c2)){
                        return -1;
                    }else if(c2.after(c1)){
                        return 1;
                    }else{
                        return 0;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return 0;
            }});
    }

    private SearchView.OnQueryTextListener filterMatches(){
        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String arg0) {
                // Submitting and every keystroke run the same filter; submit returns false so the
                // search view still performs its default submit handling.
                searchMatches(arg0);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String arg0) {
                searchMatches(arg0);
                // Returning true marks the text change as handled by this listener.
                return true;
            }
        };
    }

    private void searchMatches(final String search){
        // Filtering runs asynchronously, and the listener receives the number of rows that
        // matched.
        adapter.getFilter().filter(search,  new Filter.FilterListener() {
            public void onFilterComplete(int count) {
                // An empty query never shows the no-results text, even with no rows. A non-empty
                // query with zero hits swaps the list for a message that quotes the query.
                if(count == 0 && !search.equals("")){
                    lsvMatches.setVisibility(View.GONE);
                    txvNoResults.setText(getString(R.string.main_acc_no_match) + "'" + search + "'");
                    txvNoResults.setVisibility(View.VISIBLE);
                }else{
                    lsvMatches.setVisibility(View.VISIBLE);
                    txvNoResults.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Asks twice. The first dialog lists actions and only the first entry leads on; then a yes/no
     * confirmation naming the match starts the removal.
     */
    private void removeMatch(final Partida match){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.alertDialog);
        builder.setCancelable(true);
        builder.setItems(R.array.matches_remove, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if(which == 0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.alertDialog)
                            .setMessage(getString(R.string.frag_mat_remove_confirm) + " " + match.getNome() + getString(R.string.frag_mat_remove_confirm_desc))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        // Reads all participations of the match once. Each participant's entry is
                        // marked removed, and its match link, scouts, achievements and rating for
                        // this match are cleared.
                        public void onClick(DialogInterface dialog, int whichButton) {

                            //Pegando cada participação da partida e marcando como removida.
                            new Atleta().getParticipationsByMatchId(match.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dados) {

                                    for (DataSnapshot children : dados.getChildren()) {

                                        Atleta atleta = children.getValue(Atleta.class);
                                        // The snapshot key is used as the phone, so every
                                        // per-athlete call below targets that participant.
                                        atleta.setTelefone(children.getKey());

                                        atleta.updateRemoveMatch(match.getId(), "1");
                                        atleta.removeMatch(match.getId());

                                        atleta.getPerfil().removeMatchScout(atleta.getTelefone(), match.getId());
                                        atleta.getPerfil().removeMatchConquitas(atleta.getTelefone(), match.getId());
                                        Rating.remove(atleta.getTelefone(), match.getId());

                                    }

                                    // The match itself is marked deleted only after the loop over
                                    // participants, inside the same read callback.
                                    match.setExcluida("1");
                                    match.updateExcluidaById();

                                    Toast.makeText(getActivity(), getString(R.string.frag_mat_match_removed), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onCancelled(DatabaseError error) {
                                    Toast.makeText(getActivity().getApplicationContext(), "Internet Connection: Error Participations Read", Toast.LENGTH_SHORT).show();

                                }
                            });
                            }
                            }).setNegativeButton(android.R.string.no, null);
                            builder.show();
                }
            }
        });
        builder.create().show();

    }

    /**
     * Uses the same two-dialog flow as removeMatch but acts only on the current user: their
     * participation is marked removed and their match link, scouts, achievements and rating for
     * this match are cleared, while the match itself stays.
     */
    private void signOutMatch(final Partida match){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.alertDialog);
        builder.setCancelable(true);
        builder.setItems(R.array.matches_sing_out, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if(which == 0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.alertDialog)
                            .setMessage(getString(R.string.frag_mat_sign_out_confirm) + " " + match.getNome() + getString(R.string.frag_mat_sign_out_confirm_desc))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            Atleta atleta = new Atleta();
                            // A fresh athlete holding only the stored phone is what these calls
                            // receive; they are given the match id alongside.
                            atleta.setTelefone(prefs.getUserPhone());

                            atleta.updateRemoveMatch(match.getId(), "1");
                            atleta.removeMatch(match.getId());

                            new Perfil().removeMatchScout(prefs.getUserPhone(), match.getId());
                            new Perfil().removeMatchConquitas(prefs.getUserPhone(), match.getId());
                            Rating.remove(prefs.getUserPhone(), match.getId());

                            Toast.makeText(getActivity(), getString(R.string.frag_mat_match_signed_out), Toast.LENGTH_SHORT).show();

                            }
                            }).setNegativeButton(android.R.string.no, null);
                            builder.show();
                            }
                            }
                            });
                            builder.create().show();

    }

    /**
     * Chooses the action by role and state. The creator removes an unfinished match or reopens a
     * finished one, while any other user can only leave it.
     */
    private AdapterView.OnItemLongClickListener matchesLongClickListener(){
        return new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                Partida m = adapter.getMatch(position);
                if (m.getCriadorId().equals(prefs.getUserPhone())) {
                    if (m.getFinalizadaEm() == null) {
                        removeMatch(m);
                    }else{
                        reOpenMatch(m);
                    }
                }else{
                    signOutMatch(m);
                }

                // Returning true consumes the long press, so the item's normal click does not also
                // fire.
                return true;
            }
        };
    }

    /**
     * A match with no finish time opens in PerformMatch, and a finished one opens in ViewMatch;
     * both receive the match id and the user's participation type.
     */
    private AdapterView.OnItemClickListener openMatch(){
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (adapter.getMatch(position).getFinalizadaEm() == null) {
                    Intent intent = new Intent(getActivity(), PerformMatch.class);
                    intent.putExtra("matchId", adapter.getMatch(position).getId());
                    intent.putExtra("participationType", adapter.getMatch(position).getTipoParticipacao());
                    getActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), ViewMatch.class);
                    intent.putExtra("matchId", adapter.getMatch(position).getId());
                    intent.putExtra("participationType", adapter.getMatch(position).getTipoParticipacao());
                    getActivity().startActivity(intent);
                }
            }
        };
    }

    /**
     * Uses the same two-dialog flow. On confirmation it clears results for every participant and
     * then the finish time, MVP and winner of the match, which makes the click and long-press
     * handlers treat it as unfinished again.
     */
    private void reOpenMatch(final Partida match){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.alertDialog);
        builder.setCancelable(true);
        builder.setItems(R.array.matches_reopen, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if(which == 0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.alertDialog)
                            .setMessage(getString(R.string.frag_mat_reopen_confirm) + " " + match.getNome() + getString(R.string.frag_mat_reopen_confirm_desc))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    //Pegando cada participação da partida e limpando os resultados.
                                    new Atleta().getParticipationsByMatchId(match.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dados) {

                                            for (DataSnapshot children : dados.getChildren()) {

                                                Atleta atleta = children.getValue(Atleta.class);
                                                atleta.setTelefone(children.getKey());

                                                // Result fields are nulled on the participant object
                                                // before its participation and match entries are
                                                // written from it.
                                                atleta.setIsMvp(null);
                                                atleta.setIsVencedor(null);
                                                atleta.setDigitosDuplos(null);
                                                atleta.setConquistasPessoais(null);

                                                atleta.updateParticipacao(match.getId());
                                                atleta.updateMatch(match.getId());

                                                atleta.getPerfil().removeMatchScout(atleta.getTelefone(), match.getId());
                                                atleta.getPerfil().removeMatchConquitas(atleta.getTelefone(), match.getId());
                                                Rating.remove(atleta.getTelefone(), match.getId());

                                            }

                                            // A null finish time is what the click handlers read
                                            // as unfinished; it is written back with
                                            // updateFinalizadaEmById after every participant has
                                            // been processed.
                                            match.setFinalizadaEm(null);
                                            match.setIsMvp(null);
                                            match.setIsVencedor(null);

                                            match.updateFinalizadaEmById(match.getId());

                                            Toast.makeText(getActivity(), getString(R.string.frag_mat_match_reopened), Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError error) {
                                            Toast.makeText(getActivity().getApplicationContext(), "Internet Connection: " +
                                                    " Error Participations Read", Toast.LENGTH_SHORT).show();

                                        }
                                    });
                                }
                            }).setNegativeButton(android.R.string.no, null);
                    builder.show();
                }
            }
        });
        builder.create().show();

    }
}
