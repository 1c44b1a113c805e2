/*
 * Shows the signed-in user's followed athletes as a ranking for the season held in
 * MainActivity.season, with sort buttons, search, contact sync and an options menu. onCreateView
 * attaches a persistent Firebase listener to the followed-athletes reference. Each change clears
 * the shared athletes list, refills it, and starts one-shot reads of each athlete's scouts and
 * conquests, which attach season-filtered data to that athlete's Perfil. The same athletes list
 * instance is given to RankingAdapter, so in-place sorting and clearing here change what the
 * adapter shows once notifyDataSetChanged runs. Contact sync normalizes device numbers with
 * filterContact, looks each one up as a profile, writes follow records for matches and then
 * reloads the list once.
 */
package com.solrelix.admin.iscout.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.activity.BuyProducts;
import com.solrelix.admin.iscout.activity.CreateAthlete;
import com.solrelix.admin.iscout.activity.EditPreferences;
import com.solrelix.admin.iscout.activity.MainActivity;
import com.solrelix.admin.iscout.activity.ManageCredits;
import com.solrelix.admin.iscout.activity.SendFeedback;
import com.solrelix.admin.iscout.activity.ViewAbout;
import com.solrelix.admin.iscout.activity.ViewProfile;
import com.solrelix.admin.iscout.adapter.RankingAdapter;
import com.solrelix.admin.iscout.config.Constants;
import com.solrelix.admin.iscout.graphics.Animate;
import com.solrelix.admin.iscout.graphics.AppAnimation;
import com.solrelix.admin.iscout.helper.AdHelper;
import com.solrelix.admin.iscout.helper.Preferencias;
import com.solrelix.admin.iscout.helper.RecyclerItemClickListener;
import com.solrelix.admin.iscout.helper.SeasonHelper;
import com.solrelix.admin.iscout.model.Atleta;
import com.solrelix.admin.iscout.model.Conquista;
import com.solrelix.admin.iscout.model.Perfil;
import com.solrelix.admin.iscout.model.Scout;
import com.solrelix.admin.iscout.model.Seguidor;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * A simple {@link Fragment} subclass.
 */
public class ViewMyRanking extends Fragment {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult,
     * so both places must use this same constant.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;

    /**
     * Modal dialog for contact sync. It is shown in syncContacts and dismissed either at once when
     * no numbers are found or two seconds after the last lookup answers.
     */
    private ProgressDialog progressDialog;

    private FrameLayout     frlAdView;

    /**
     * Obtained from the options menu, so it is null until onCreateOptionsMenu has run.
     */
    private SearchView      actSearch;
    /**
     * Sort button icons. loadEmptyFilter tints every background blue and then makes the one for
     * the active sort transparent.
     */
    private ImageView       imgSortConquests, imgSortPoints, imgSortAssists,
            imgSortRebounds, imgSortSteals, imgSortBlocks, imgSortThrees;
    /**
     * lntLoading covers the list until the first load finishes. The lntSort layouts are the
     * clickable sort buttons wired in onCreateView.
     */
    private LinearLayout    lntLoading, lntSortConquests, lntSortPoints, lntSortAssists,
            lntSortRebounds, lntSortSteals, lntSortBlocks, lntSortThrees;
    /**
     * txvNoResults replaces the list when a non-empty search matches nothing. txvSortType shows
     * the label of the active sort.
     */
    private TextView        txvNoResults, txvSortType;

    private RecyclerView.LayoutManager      rcvLayoutManager;
    private RecyclerView                    rcvAtheltes;
    private RankingAdapter                  rcvAdapter;
    /**
     * Holds one of the Constants sort codes. The comparator in applySorting and loadEmptyFilter
     * both read it, and only the sortAthletes handlers and onCreateView set it.
     */
    private int                             selectedSort;

    private Preferencias        prefs;
    /**
     * contactSet removes duplicate normalized numbers, and contacts is its list copy used for
     * indexed lookups. Entries stay in contactSet across syncs for the fragment's lifetime.
     */
    private Set<String>         contactSet;
    private ArrayList<String>   contacts;
    /**
     * This instance is passed to the RankingAdapter constructor. getFollowedAthletes clears and
     * refills it, and applySorting reorders it in place.
     */
    private ArrayList<Atleta>   athletes;

    /**
     * Database location of the user's followed athletes. athletesListener stays attached here from
     * onCreateView until onDestroy, and syncContacts adds one extra one-shot read of it.
     */
    private DatabaseReference   athletesReference;
    private ValueEventListener  athletesListener;

    public ViewMyRanking() {
        // Required empty public constructor
    }

    /**
     * Builds the listener that rebuilds athletes from a snapshot whose child keys are phone
     * numbers and whose values are Atleta records. For each athlete it starts two independent
     * one-shot reads, scouts and then conquests, which fill the athlete's Perfil when they answer.
     * This method itself refreshes the UI only when the list is empty.
     */
    private ValueEventListener getFollowedAthletes() {
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The persistent listener fires on every change, so clearing first makes each
                // snapshot replace the list instead of appending duplicates.
                athletes.clear();
                for(DataSnapshot followedData : dataSnapshot.getChildren()) {

                    Atleta followedAthlete = followedData.getValue(Atleta.class);
                    // The key is copied into telefone because the refresh check below,
                    // removeByPhone and the profile intent all identify athletes by this value.
                    followedAthlete.setTelefone(followedData.getKey());
                    athletes.add(followedAthlete);

                    // A final copy lets both anonymous read listeners below capture this
                    // particular athlete.
                    final Atleta atleta = followedAthlete;

                    //get athlete scout data
                    Perfil.getScoutsById(followedData.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // Each child here is a game holding scout entries. Entries of the
                            // selected season are gathered per game, and a game with none is
                            // skipped; a game with three scouts, one from this season, adds a
                            // one-element list.
                            for(DataSnapshot scoutData : dataSnapshot.getChildren()) {
                                //insere os scouts do jogador na lista de acordo com os jogos
                                ArrayList<Scout> scouts = new ArrayList<Scout>();
                                for (DataSnapshot s : scoutData.getChildren()) {
                                    Scout insertScout = s.getValue(Scout.class);
                                    //verifica se o scout faz parte da temporada selecionada
                                    if (MainActivity.season.equals(insertScout.getTemporada()))
                                        scouts.add(insertScout);
                                }
                                //se o usuario houver jogado naquele jogo, adiciona o jogo a lista de jogos
                                if (scouts.size() > 0)
                                    atleta.getPerfil().getScouts().add(scouts);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
                    //get athlete conquests data
                    Perfil.getConquestsById(followedData.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // A new list replaces the conquests, so a repeated read overwrites
                            // rather than accumulates. When the node is absent the athlete gets an
                            // empty list, which counts as zero in the conquest sort.
                            ArrayList<Conquista> conquests = new ArrayList<Conquista>();
                            if(dataSnapshot.getValue() != null) {
                                for (DataSnapshot conquistaData : dataSnapshot.getChildren()) {
                                    // Conquests sit one level below a grouping key, so only the
                                    // inner children are read as Conquista records.
                                    for (DataSnapshot c : conquistaData.getChildren()) {
                                        Conquista insertConquista = c.getValue(Conquista.class);
                                        //verifica se a conquista faz parte da temporada selecionada
                                        if (MainActivity.season.equals(insertConquista.getTemporada()))
                                            conquests.add(insertConquista);
                                    }
                                }
                            }
                            atleta.getPerfil().setConquistas(conquests);
                            // The UI is refreshed when the conquest read for the last athlete in
                            // the list returns. The reads are independent, so other athletes' data
                            // may still be arriving. Sorting runs after notifyDataSetChanged, so
                            // the new order shows only on the next refresh. A read from an earlier
                            // load may answer after the list was cleared; it refreshes nothing.
                            if(!athletes.isEmpty() && atleta.getTelefone().equals(athletes.get(athletes.size() - 1).getTelefone())) {
                                // The visibility check keeps the fade from being run again on
                                // later refreshes, when the overlay is already hidden.
                                if(lntLoading.getVisibility() == View.VISIBLE)
                                    AppAnimation.fadeOutAndHide(lntLoading);

                                rcvAdapter.notifyDataSetChanged();
                                Animate.runLayoutAnimationFromRight(rcvAtheltes);
                                applySorting(athletes, selectedSort);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });

                }
                // With no followed athlete no conquest read runs, so the empty list is shown here.
                if(athletes.isEmpty()) {
                    if(lntLoading.getVisibility() == View.VISIBLE)
                        AppAnimation.fadeOutAndHide(lntLoading);
                    rcvAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
    }

    /**
     * Both callbacks run the same filter, so results follow each keystroke. Submit returns false,
     * leaving the SearchView's default submit handling in place, while a text change returns true
     * to mark it handled.
     */
    private SearchView.OnQueryTextListener filterAthletes() {
        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchAthletes(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchAthletes(newText);
                return true;
            }
        };
    }

    /**
     * Deletes the follow relation on both sides: the follower entry for the athlete's phone drops
     * the user, and the athlete entry stored under the user is removed. The row is also taken out
     * of the adapter at once, so the list changes without waiting for a database callback.
     */
    private void removeAthlete(Atleta atleta) {
        final Seguidor removeFollower = new Seguidor();
        removeFollower.setTelefone(atleta.getTelefone());
        removeFollower.removeUserFromFollwers(prefs.getUserPhone());

        atleta.removeFromUserId(prefs.getUserPhone());

        Toast.makeText(getActivity(), getString(R.string.frag_ath_athlete_removed), Toast.LENGTH_SHORT).show();

        // The row is removed by phone rather than by position, so the match holds even while a
        // search filter is active.
        rcvAdapter.removeByPhone(atleta.getTelefone());
        rcvAdapter.notifyDataSetChanged();
    }

    /**
     * Shows a dialog whose text field starts with the current name. The name is only changed and
     * written under the user's phone when the save button is pressed with valid input.
     */
    private void editAthlete(final Atleta atleta) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.alertDialog);
        final EditText editText = new EditText(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(
                (int) getResources().getDimension(R.dimen.alert_input_margin),
                0,
                (int) getResources().getDimension(R.dimen.alert_input_margin),
                0);
        editText.setLayoutParams(layoutParams);
        editText.setText(atleta.getNome());
        editText.setGravity(Gravity.CENTER);

        alertDialog.setMessage(getString(R.string.frag_ath_athlete_edit_message));
        alertDialog.setView(editText);
        alertDialog.setPositiveButton(getString(R.string.menu_save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String newName = editText.getText().toString();

                // A name needs at least four characters: "Bia" (3) gets the error, "Bruno" (5) is
                // saved. The error is set on the field, but AlertDialog closes on any button press
                // by default, so the rejected value is simply not saved.
                if(newName.length() > 3) {
                    atleta.setNome(newName);
                    atleta.updateNameById(prefs.getUserPhone());
                    Toast.makeText(getActivity(), getString(R.string.frag_ath_athlete_edited), Toast.LENGTH_SHORT).show();
                } else {
                    editText.setError(getString(R.string.create_ath_name_incomplete_error));
                }
            }

        });
        alertDialog.setNegativeButton(getString(R.string.menu_cancel), null);
        alertDialog.show();
    }

    /**
     * Asks for confirmation first. After a yes, the contact numbers are read on a background
     * thread, each number is looked up as a profile, and every match becomes a followed athlete.
     */
    private void syncContacts() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.alertDialog);
        builder.setCancelable(true);
        builder.setMessage(R.string.menu_sync_message);
        builder.setNegativeButton(R.string.menu_cancel, null);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
                progressDialog = ProgressDialog.show(getActivity(), getString(R.string.menu_sync_title), getString(R.string.menu_sync_message_getting), true);
                // Sync cannot be cancelled by the user; the dialog stays until the sync code
                // dismisses it.
                progressDialog.setCancelable(false);

                // The contact provider queries run off the main thread. Database callbacks are
                // delivered on the main thread, which is where the Handler below is created and
                // runs.
                Thread getContactsAndCheckupdateDB = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        setContactList();

                        // One-element arrays let the anonymous listeners change the counters.
                        // count is the number of lookups to issue, set before the first is
                        // issued, readed the number answered, and synced the number that found a
                        // profile.
                        final int[] synced = {0};
                        final int[] count = {0};
                        final int[] readed = {0};

                        // With no numbers found, the dialog closes at once and no lookup is made.
                        if (contacts.size() > 0) {
                            // count is fully computed before the first lookup is issued, so an
                            // early answer cannot compare against a partial total and finish too
                            // soon. Five numbers with one null give count 4, and the fourth answer
                            // starts the reload.
                            for (String contato : contacts) {
                                if (contato != null) count[0]++;
                            }
                            for (int i = 0; i < contacts.size(); i++) {
                                String contatoId = contacts.get(i);
                                if (contatoId != null) {
                                    Perfil perfil = new Perfil();
                                    perfil.getById(contatoId).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            readed[0]++;
                                            // A number with no profile still counts as read, but
                                            // it does not count as synced.
                                            if (dataSnapshot.getValue() != null) {
                                                synced[0]++;
                                                Perfil user = dataSnapshot.getValue(Perfil.class);
                                                user.setTelefone(dataSnapshot.getKey());

                                                // A match is stored as an athlete under the user
                                                // and, through Seguidor, the user is stored as the
                                                // athlete's follower with the current time.
                                                // setNotConquista(true) is set on that follower
                                                // record.
                                                Atleta newAthlete = new Atleta();
                                                newAthlete.setTelefone(user.getTelefone());
                                                newAthlete.setNome(user.getNome());
                                                newAthlete.insertToUser(prefs.getUserPhone());

                                                Seguidor newFollower = new Seguidor();
                                                newFollower.setTelefone(newAthlete.getTelefone());
                                                newFollower.setNotConquista(true);
                                                newFollower.setCadastradoEm(SeasonHelper.getNowDateTime());
                                                newFollower.insertUserAsFollower(prefs.getUserPhone());
                                            }

                                            // The lookups complete asynchronously. Once the
                                            // answers reach the number issued, the list is
                                            // reloaded a single time. A cancelled lookup never
                                            // increments readed, so the dialog then stays open.
                                            if (readed[0] >= count[0]) {
                                                // The list is cleared before the one-shot read, and
                                                // the listener from getFollowedAthletes clears it
                                                // again when its data arrives.
                                                athletes.clear();
                                                athletesReference.addListenerForSingleValueEvent(getFollowedAthletes());

                                                final Handler handler = new Handler();
                                                // The 2000 ms delay lets the reload begin before the
                                                // dialog closes. The toast then shows the synced
                                                // count followed by the added message, for example
                                                // "3" plus that text for three matches.
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        progressDialog.dismiss();
                                                        Toast.makeText(getActivity().getApplicationContext(), String.valueOf(synced[0]) + getString(R.string.menu_sync_message_added), Toast.LENGTH_LONG).show();
                                                    }
                                                }, 2000);
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                        }
                                    });
                                }
                            }
                        } else
                            progressDialog.dismiss();
                    }
                });
                getContactsAndCheckupdateDB.start();
            }

        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Returns a handler bound to one sort code. The order is: store the code, pass it to the
     * adapter, sort the shared list in place, animate, restyle the buttons, then notify the
     * adapter so the new order is drawn.
     */
    private View.OnClickListener sortAthletes(final int sort) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedSort = sort;

                rcvAdapter.setSortType(selectedSort);
                applySorting(athletes, selectedSort);
                Animate.runLayoutAnimationFromRight(rcvAtheltes);
                loadEmptyFilter(selectedSort);
                rcvAdapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * Builds the view and wires everything else. The order matters: athletes and rcvAdapter are
     * created before the listener is attached, because its callbacks write into athletes and call
     * rcvAdapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View viewInflater = inflater.inflate(R.layout.fragment_my_ranking, container, false);

        //ad view
        this.frlAdView                  = (FrameLayout) viewInflater.findViewById(R.id.frl_ad_view);

        //contents
        lntLoading                      = (LinearLayout) viewInflater.findViewById(R.id.lnt_content_load);
        // The overlay stays visible until the first data load, or the empty-list case in
        // getFollowedAthletes, hides it.
        lntLoading.setVisibility(View.VISIBLE);
        txvNoResults                    = (TextView) viewInflater.findViewById(R.id.txv_no_athlete_found);
        rcvAtheltes                     = (RecyclerView) viewInflater.findViewById(R.id.rcv_athletes);
        rcvLayoutManager                = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        lntSortConquests                = (LinearLayout) viewInflater.findViewById(R.id.lnt_sort_conquest);
        lntSortPoints                   = (LinearLayout) viewInflater.findViewById(R.id.lnt_sort_points);
        lntSortAssists                  = (LinearLayout) viewInflater.findViewById(R.id.lnt_sort_assists);
        lntSortRebounds                 = (LinearLayout) viewInflater.findViewById(R.id.lnt_sort_rebounds);
        lntSortSteals                   = (LinearLayout) viewInflater.findViewById(R.id.lnt_sort_steals);
        lntSortBlocks                   = (LinearLayout) viewInflater.findViewById(R.id.lnt_sort_blocks);
        lntSortThrees                   = (LinearLayout) viewInflater.findViewById(R.id.lnt_sort_threes);

        imgSortConquests                = (ImageView) viewInflater.findViewById(R.id.img_sort_conquest);
        imgSortPoints                   = (ImageView) viewInflater.findViewById(R.id.img_sort_points);
        imgSortAssists                  = (ImageView) viewInflater.findViewById(R.id.img_sort_assists);
        imgSortRebounds                 = (ImageView) viewInflater.findViewById(R.id.img_sort_rebounds);
        imgSortSteals                   = (ImageView) viewInflater.findViewById(R.id.img_sort_steals);
        imgSortBlocks                   = (ImageView) viewInflater.findViewById(R.id.img_sort_blocks);
        imgSortThrees                   = (ImageView) viewInflater.findViewById(R.id.img_sort_threes);

        txvSortType                     = (TextView) viewInflater.findViewById(R.id.txv_sort_type);

        //menu
        setHasOptionsMenu(true);

        prefs                           = new Preferencias(getActivity().getApplicationContext());

        contacts                        = new ArrayList<String>();
        contactSet                      = new HashSet<String>();

        athletes                        = new ArrayList<Atleta>();
        // The adapter starts with the conquest sort, matching the selectedSort value set further
        // down.
        rcvAdapter                      = new RankingAdapter(athletes, getActivity(), Constants.conquestSort);

        //load recycler
        rcvAtheltes.setHasFixedSize(true);
        rcvAtheltes.setLayoutManager(rcvLayoutManager);
        rcvAtheltes.setAdapter(rcvAdapter);

        athletesReference               = new Atleta().getAllFollowedByUser(prefs.getUserPhone());
        athletesListener                = getFollowedAthletes();
        // A persistent listener, unlike the one-shot reads elsewhere, so any change to the
        // followed athletes rebuilds the list for as long as the fragment lives.
        athletesReference.addValueEventListener(athletesListener);

        selectedSort = Constants.conquestSort;
        // Applies the initial button tints and label for the conquest sort before the user picks
        // another.
        loadEmptyFilter(selectedSort);

        //onclick listener
        rcvAtheltes.addOnItemTouchListener(new RecyclerItemClickListener(getActivity().getApplicationContext(), rcvAtheltes, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), ViewProfile.class);
                // The athlete is taken from the adapter, not from athletes, so position refers to
                // the adapter's rows.
                intent.putExtra("profileId", rcvAdapter.getAthlete(position).getTelefone());
                startActivity(intent);
            }

            @Override
            public void onLongItemClick(View view, int position) {
                final Atleta atleta = rcvAdapter.getAthlete(position);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.alertDialog);
                builder.setCancelable(true);
                builder.setItems(R.array.manage_athletes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Indexes 0 and 1 follow the order of the manage_athletes array; any other
                        // index does nothing.
                        switch (which) {
                            case 0:
                                editAthlete(atleta);
                                break;
                            case 1:
                                removeAthlete(atleta);
                                break;
                        }
                    }

                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }));

        // Each button gets its own handler carrying the matching Constants code.
        lntSortConquests.setOnClickListener(sortAthletes(Constants.conquestSort));
        lntSortPoints.setOnClickListener(sortAthletes(Constants.pointsSort));
        lntSortAssists.setOnClickListener(sortAthletes(Constants.assistsSort));
        lntSortRebounds.setOnClickListener(sortAthletes(Constants.reboundsSort));
        lntSortSteals.setOnClickListener(sortAthletes(Constants.stealsSort));
        lntSortBlocks.setOnClickListener(sortAthletes(Constants.blocksSort));
        lntSortThrees.setOnClickListener(sortAthletes(Constants.threesSort));
        

        return viewInflater;
    }

    @Override
    public void onStart() {
        super.onStart();
        //verify if user paid for premium
        if (!prefs.isPremium()) {
            AdHelper.loadBanner(frlAdView, getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {

        // Detaching the persistent listener stops its callbacks into this fragment after
        // destruction. The one-shot reads finish by themselves and are not tracked here.
        if(athletesListener != null)
            athletesReference.removeEventListener(athletesListener);

        super.onDestroy();
    }

    /**
     * Inflates the shared main menu and binds each item's action.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
        actSearch = (SearchView) menu.findItem(R.id.action_search).getActionView();

        actSearch.setQueryHint(getString(R.string.menu_search));
        actSearch.setSubmitButtonEnabled(false);
        // setIconified(false) shows the search field already open, and clearFocus keeps the
        // keyboard from popping up with it.
        actSearch.setIconified(false);
        actSearch.clearFocus();

        actSearch.setOnQueryTextListener(filterAthletes());

        menu.findItem(R.id.menu_sync_contacts).setOnMenuItemClickListener (new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // From API 23 contacts access is a runtime permission. onRequestPermissionsResult
                // only reports a denial, so after a grant the user taps sync again to start it.
                if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
                    requestPermissions(new String[] {Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
                else
                    syncContacts();

                // Returning false from these item listeners leaves the click unconsumed, so the
                // normal menu item handling still runs.
                return false;
            }
        });

        menu.findItem(R.id.action_add_user).setOnMenuItemClickListener (new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                startActivity(new Intent(getActivity(), CreateAthlete.class));
                return false;
            }
        });

        MenuItem menuPremium = menu.findItem(R.id.menu_premium);
        // The premium item is hidden for users already marked premium in the preferences.
        menuPremium.setVisible(!prefs.isPremium());
        menuPremium.setOnMenuItemClickListener (new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                Intent premiumProduct = new Intent(getActivity(), BuyProducts.class);
                // The "subs" extra tells BuyProducts which purchase type to offer.
                premiumProduct.putExtra("purchaseType", "subs");
                startActivity(premiumProduct);
                getActivity().overridePendingTransition(R.anim.slide_up, R.anim.stay);
                return false;
            }
        });

        menu.findItem(R.id.menu_settings).setOnMenuItemClickListener (new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                startActivity(new Intent(getActivity(), EditPreferences.class));
                return false;
            }
        });

        menu.findItem(R.id.menu_credits).setOnMenuItemClickListener (new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                startActivity(new Intent(getActivity(), ManageCredits.class));
                return false;
            }
        });

        menu.findItem(R.id.menu_feedback).setOnMenuItemClickListener (new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                startActivity(new Intent(getActivity(), SendFeedback.class));
                return false;
            }
        });

        menu.findItem(R.id.menu_about).setOnMenuItemClickListener (new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                startActivity(new Intent(getActivity(), ViewAbout.class));
                return false;
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only the contacts request is handled; any other request code is ignored.
            case PERMISSIONS_REQUEST_READ_CONTACTS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), getString(R.string.menu_sync_permission), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * Sorts the list in place in descending order of the chosen statistic. Points of 12 and 20
     * make compare(12, 20) return 1, so the athlete with 20 comes first. Collections.sort is
     * stable, so ties keep their current order, and an unknown sort code leaves both values 0 and
     * the order unchanged.
     */
    private void applySorting(ArrayList<Atleta> atletas, final int sort) {

        Collections.sort(atletas, new Comparator<Atleta>() {
            public int compare(Atleta atleta1, Atleta atleta2) {

                int result = 0;
                int first = 0;
                int second = 0;

                // Conquests are ranked by how many season conquests were loaded; the other sorts
                // read the totals stored on Perfil.
                if(sort == Constants.conquestSort) {
                    first = atleta1.getPerfil().getConquistas().size();
                    second = atleta2.getPerfil().getConquistas().size();
                }
                else if(sort == Constants.pointsSort) {
                    first = atleta1.getPerfil().getPontos();
                    second = atleta2.getPerfil().getPontos();
                }
                else if(sort == Constants.assistsSort) {
                    first = atleta1.getPerfil().getAssistencias();
                    second = atleta2.getPerfil().getAssistencias();
                }
                else if(sort == Constants.reboundsSort) {
                    first = atleta1.getPerfil().getRebotes();
                    second = atleta2.getPerfil().getRebotes();
                }
                else if(sort == Constants.stealsSort) {
                    first = atleta1.getPerfil().getRoubos();
                    second = atleta2.getPerfil().getRoubos();
                }
                else if(sort == Constants.blocksSort) {
                    first = atleta1.getPerfil().getBloqueios();
                    second = atleta2.getPerfil().getBloqueios();
                }
                else if(sort == Constants.threesSort) {
                    first = atleta1.getPerfil().getTresPontos();
                    second = atleta2.getPerfil().getTresPontos();
                }

                // Values are compared explicitly instead of subtracted, so the sign of the result
                // cannot be thrown off by int overflow.
                if (first > second)
                    result = -1;
                else if (second > first)
                    result = 1;
                else
                    result = 0;

                return result;
            }
        });

    }

    /**
     * Restyles the sort buttons and the label for a sort code. The label falls back to
     * menu_tab_my_ranking when the code matches none of the seven sorts.
     */
    private void loadEmptyFilter(int sort) {

        // This first pass tints all seven icons blue; the next pass then sets only the active one
        // to transparent.
        imgSortConquests.getBackground().setColorFilter(getResources().getColor(R.color.blue), PorterDuff.Mode.SRC_ATOP);
        imgSortPoints.getBackground().setColorFilter(getResources().getColor(R.color.blue), PorterDuff.Mode.SRC_ATOP);
        imgSortAssists.getBackground().setColorFilter(getResources().getColor(R.color.blue), PorterDuff.Mode.SRC_ATOP);
        imgSortRebounds.getBackground().setColorFilter(getResources().getColor(R.color.blue), PorterDuff.Mode.SRC_ATOP);
        imgSortSteals.getBackground().setColorFilter(getResources().getColor(R.color.blue), PorterDuff.Mode.SRC_ATOP);
        imgSortBlocks.getBackground().setColorFilter(getResources().getColor(R.color.blue), PorterDuff.Mode.SRC_ATOP);
        imgSortThrees.getBackground().setColorFilter(getResources().getColor(R.color.blue), PorterDuff.Mode.SRC_ATOP);

        imgSortConquests.getBackground().setColorFilter(getResources().getColor((sort == Constants.conquestSort) ? R.color.transparent : R.color.blue), PorterDuff.Mode.SRC_ATOP);
        imgSortPoints.getBackground().setColorFilter(getResources().getColor((sort == Constants.pointsSort) ? R.color.transparent : R.color.blue), PorterDuff.Mode.SRC_ATOP);
        imgSortAssists.getBackground().setColorFilter(getResources().getColor((sort == Constants.assistsSort) ? R.color.transparent : R.color.blue), PorterDuff.Mode.SRC_ATOP);
        imgSortRebounds.getBackground().setColorFilter(getResources().getColor((sort == Constants.reboundsSort) ? R.color.transparent : R.color.blue), PorterDuff.Mode.SRC_ATOP);
        imgSortSteals.getBackground().setColorFilter(getResources().getColor((sort == Constants.stealsSort) ? R.color.transparent : R.color.blue), PorterDuff.Mode.SRC_ATOP);
        imgSortBlocks.getBackground().setColorFilter(getResources().getColor((sort == Constants.blocksSort) ? R.color.transparent : R.color.blue), PorterDuff.Mode.SRC_ATOP);
        imgSortThrees.getBackground().setColorFilter(getResources().getColor((sort == Constants.threesSort) ? R.color.transparent : R.color.blue), PorterDuff.Mode.SRC_ATOP);

        // The chain maps each sort code to its label string; note that the threes sort uses
        // sort_type_9.
        String sortType = getActivity().getResources().getString((sort == Constants.conquestSort)? R.string.sort_type_2 :
                                                                 (sort == Constants.pointsSort)? R.string.sort_type_3 :
                                                                 (sort == Constants.assistsSort)? R.string.sort_type_4 :
                                                                 (sort == Constants.reboundsSort)? R.string.sort_type_5 :
                                                                 (sort == Constants.stealsSort)? R.string.sort_type_6 :
                                                                 (sort == Constants.blocksSort)? R.string.sort_type_7 :
                                                                 (sort == Constants.threesSort)? R.string.sort_type_9 : R.string.menu_tab_my_ranking);

        txvSortType.setText(sortType);
    }

    /**
     * Filtering runs asynchronously through the adapter's Filter, and the listener receives the
     * number of matching rows. An empty query always shows the list, so an empty ranking is never
     * reported as a failed search.
     */
    private void searchAthletes(final String search) {
        rcvAdapter.getFilter().filter(search, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                if (count == 0 && !search.equals("")) {
                    rcvAtheltes.setVisibility(View.GONE);
                    // The message ends with the query in single quotes, for example the no-athlete
                    // text followed by 'ana'.
                    txvNoResults.setText(getString(R.string.main_acc_no_athlete) + "'" + search + "'");
                    txvNoResults.setVisibility(View.VISIBLE);
                } else {
                    rcvAtheltes.setVisibility(View.VISIBLE);
                    txvNoResults.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Fills contacts with normalized, deduplicated device numbers, first from the phone contacts
     * provider and then from a second provider. It also works out the default codes that
     * filterContact adds to short numbers.
     */
    private void setContactList() {
        Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,null,null, null);

        String countryCode, areaCode;
        // For a stored phone "+12345678", the last branch gives countryCode "+12" and areaCode
        // "34". The middle branch also takes the country code from the phone's first three
        // characters, not from the stored value, and uses no area code.
        if(prefs.getUserCountryCode() != null && prefs.getUserAreaCode() != null) {
            //get user country code from preferencias
            countryCode = prefs.getUserCountryCode();
            //get user area code from preferencias
            areaCode = prefs.getUserAreaCode();
        } else if(prefs.getUserCountryCode() != null && prefs.getUserAreaCode() == null){
            //get user country code from the user phone
            countryCode = prefs.getUserPhone().substring(0, 3);
            //no area code
            areaCode = "";
        } else {
            //get user country code from the user phone
            countryCode = prefs.getUserPhone().substring(0, 3);;
            //get user area code from the user phone
            areaCode = prefs.getUserPhone().substring(3, 5);
        }

        // Only mobile, home and work numbers are kept; other types are skipped. The set drops any
        // number that appears twice after normalization.
        while (phones.moveToNext()) {
            switch(phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))){
                case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                    String mobile = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    contactSet.add(filterContact(mobile, countryCode, areaCode));
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                    String home = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    contactSet.add(filterContact(home, countryCode, areaCode));
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                    String work = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    contactSet.add(filterContact(work, countryCode, areaCode));
                    break;
                default: break;
            }
        }

        // This second source is read inside a try, so a missing provider or a null cursor is
        // caught and only printed, and the sync goes on with the numbers already collected.
        try {
            Uri icc = Uri.parse("content://icc/adn");
            Cursor c = getActivity().getContentResolver().query(icc,null,null,null, null);
            while (c.moveToNext()) {
                String number = c.getString(c.getColumnIndex("number"));
                number.replaceAll("\\D", "");
                number.replaceAll("&", "");
                contactSet.add(filterContact(number, countryCode, areaCode));
            }
        } catch (Exception e){ e.printStackTrace(); }
        phones.close();

        // contacts is rebuilt from the whole set, so its order follows HashSet iteration, not the
        // order of the contacts.
        contacts.clear();
        contacts.addAll(contactSet);
    }

    /**
     * Turns a dialled number into the stored phone format. With countryCode "+12" and areaCode
     * "34", "(0)98765-4321" becomes "0987654321", loses the leading 0 to give "987654321" (9
     * digits), and returns "+1234987654321". The 10-digit "3498765432" gets only the country code:
     * "+123498765432".
     */
    public String filterContact(String number, String countryCode, String areaCode) {
        String newNumber = number.replaceAll("[^\\d]", "");

        // An input with no digits leaves an empty string here, which gets only the "+" below.
        if(newNumber.startsWith("0"))
            newNumber = newNumber.substring(1);

        // Numbers of 7 to 9 digits are taken as local and get both codes. Numbers of 10 digits, or
        // 11 digits when the country code is longer than two characters, get only the country
        // code. Anything else, such as a 13-digit number, is taken as already international and
        // only gets "+".
        if(newNumber.length() == 7 || newNumber.length() == 8 ||newNumber.length() == 9)
            newNumber = countryCode + areaCode + newNumber;
        else if(newNumber.length() == 10)
            newNumber = countryCode + newNumber;
        else if(newNumber.length() == 11 && countryCode.length() > 2)
            newNumber = countryCode + newNumber;
        else
            newNumber = "+" + newNumber;

        return newNumber;
    }

}
