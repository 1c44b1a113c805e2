/*
 * Shows a season's overall athlete rankings as three switchable lists: victories, rating and
 * all-star. onCreateView starts one-shot reads of the three ranked lists. For each ranked entry a
 * second read loads the matching profile and appends it to that source's list. When a list is
 * complete it checks whether the current user is in it, and if not, renderUserOverall fetches the
 * user's own entry. The shared flagUpdateCount counts finished sources, and the loading view is
 * hidden and the list redrawn when it reaches 3, while the sort buttons swap which list the single
 * adapter shows and record the choice that the description dialog reads.
 */
package com.solrelix.admin.iscout.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.activity.BuyProducts;
import com.solrelix.admin.iscout.activity.CreateAthlete;
import com.solrelix.admin.iscout.activity.EditPreferences;
import com.solrelix.admin.iscout.activity.MainActivity;
import com.solrelix.admin.iscout.activity.ManageCredits;
import com.solrelix.admin.iscout.activity.SendFeedback;
import com.solrelix.admin.iscout.activity.ViewAbout;
import com.solrelix.admin.iscout.activity.ViewProfile;
import com.solrelix.admin.iscout.adapter.OverallAdapter;
import com.solrelix.admin.iscout.config.Constants;
import com.solrelix.admin.iscout.graphics.Animate;
import com.solrelix.admin.iscout.graphics.AppAnimation;
import com.solrelix.admin.iscout.helper.AdHelper;
import com.solrelix.admin.iscout.helper.AppDate;
import com.solrelix.admin.iscout.helper.Preferencias;
import com.solrelix.admin.iscout.helper.RecyclerItemClickListener;
import com.solrelix.admin.iscout.model.AllStarVote;
import com.solrelix.admin.iscout.model.Aplicacao;
import com.solrelix.admin.iscout.model.OverAll;
import com.solrelix.admin.iscout.model.Perfil;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * The three profile lists are created in onCreateView and handed by reference to the adapter and
 * the sort buttons, so entries the callbacks add later appear after the next notifyDataSetChanged
 * without any list being copied.
 */
public class ViewOverall extends Fragment {

    private TextView txvOverallWarning, txvSortRating, txvSortVictories, txvSortAllStar, txvSortType;
    private ImageView imgSortRating, imgSortVictories, imgSortAllStar;
    private RecyclerView rcvOverAllAthletes;
    private RecyclerView.LayoutManager rcvLayoutManager;
    private OverallAdapter rcvAdapter;
    private LinearLayout lntSortRating, lntSortVictories, lntSortAllStar, lntLoading;
    /**
     * One list per ranking source, filled asynchronously with one profile per ranked entry plus
     * the user's own entry when renderUserOverall finds one; nothing in this class clears them.
     */
    private ArrayList<Perfil> overAllVictoryProfiles, overAllRatingProfiles, overAllAllStarProfiles;
    /**
     * Votes the current user cast this season, read once in the all-star listener and then handed
     * to the adapter as a whole.
     */
    private ArrayList<AllStarVote> userAllStarVotes;
    private Query overAllVictoryRef, overAllRatingRef, overAllAllStarRef, userAllStarVotesRef;
    private DatabaseReference appReference;
    /**
     * Kept in a field because it is the only persistent listener here, and onDestroy needs the
     * same instance to detach it.
     */
    private ValueEventListener applicationListener;
    private Preferencias prefs;
    /**
     * Each flag turns true once its list is seen to hold the current user and then stays true for
     * the remaining profile callbacks; at completion it decides whether renderUserOverall must
     * fetch the user's entry separately.
     */
    private boolean isUserOverAllVictory = false, isUserOverAllAllStar = false, isUserOverAllRating = false;
    /**
     * flagUpdateCount counts ranking sources that are fully loaded, including any extra user
     * entry, and 3 means all are done and triggers the single reveal. sortSelected holds the sort
     * type last passed to loadEmptyFilter and is read when the description dialog opens.
     */
    private int flagUpdateCount = 0, sortSelected;
    private FrameLayout frlAdView;

    /**
     * Builds the one-shot listener for the victory ranking. The child keys are profile ids, and
     * each child starts its own profile read. Those reads finish in any order, so completion is
     * detected when the list size reaches the child count, not by position in the loop.
     */
    private ValueEventListener getOverAllVictory() {
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot overallSnapShots) {
                for (DataSnapshot overallSnap : overallSnapShots.getChildren()) {
                    final OverAll victoryOverAll = overallSnap.getValue(OverAll.class);
                    // The ranked profile is identified by the child's key rather than a field of
                    // its value, so the key is copied into the model before the lookup.
                    victoryOverAll.setPerfilId(overallSnap.getKey());
                    Perfil perfil = new Perfil();
                    DatabaseReference profileRef = perfil.getById(victoryOverAll.getPerfilId());
                    profileRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot profileSnap) {
                            Perfil profile = profileSnap.getValue(Perfil.class);
                            // The ranking key is stored as the profile's phone, which the user
                            // check below and the item click in onCreateView both rely on.
                            profile.setTelefone(victoryOverAll.getPerfilId());
                            profile.setOverAllVictory(victoryOverAll);
                            // Profiles are appended in the order their reads return, which need
                            // not match ranking order; the adapter gets the sort type separately.
                            overAllVictoryProfiles.add(profile);
                            // Example: with 10 children and the user's profile returning sixth,
                            // the flag turns true on that callback and the else branch keeps it
                            // true for the four that follow.
                            if (!isUserOverAllVictory)
                                isUserOverAllVictory = profile.getTelefone().equals(prefs.getUserPhone());
                            else
                                isUserOverAllVictory = true;
                            // Example: with 3 children, only the third profile callback sees size
                            // 3 and counts the source. If the user was absent, renderUserOverall
                            // is started and the increment is undone at once; that method adds the
                            // one back after its own read, so the reveal waits for the user's
                            // entry.
                            if (overAllVictoryProfiles.size() == overallSnapShots.getChildrenCount()) {
                                flagUpdateCount++;
                                if (!isUserOverAllVictory) {
                                    renderUserOverall(Constants.victorySort);
                                    flagUpdateCount--;
                                } else if (flagUpdateCount == 3) {
                                    AppAnimation.fadeOutAndHide(lntLoading);
                                    rcvAdapter.notifyDataSetChanged();
                                    Animate.runLayoutAnimationFromRight(rcvOverAllAthletes);
                                }
                            }
                        }
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
                }
                // An empty victory result starts no profile reads, so none of the code above runs;
                // here the loading view is hidden and the list redrawn directly, and
                // flagUpdateCount is left unchanged.
                if (overallSnapShots.getChildrenCount() == 0) {
                    AppAnimation.fadeOutAndHide(lntLoading);
                    rcvAdapter.notifyDataSetChanged();
                    Animate.runLayoutAnimationFromRight(rcvOverAllAthletes);
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
    }
    /**
     * This has the same flow as getOverAllVictory, but it fills overAllRatingProfiles and uses
     * sort type 8. An empty result counts through renderUserOverall(8).
     */
    private ValueEventListener getOverAllRating() {
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot overallSnapshots) {
                for (DataSnapshot overallSnap : overallSnapshots.getChildren()) {
                    final OverAll ratingOverAll = overallSnap.getValue(OverAll.class);
                    ratingOverAll.setPerfilId(overallSnap.getKey());
                    Perfil perfil = new Perfil();
                    DatabaseReference profileRef = perfil.getById(ratingOverAll.getPerfilId());
                    profileRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot profileSnap) {
                            Perfil profile = profileSnap.getValue(Perfil.class);
                            profile.setTelefone(ratingOverAll.getPerfilId());
                            profile.setOverAllRating(ratingOverAll);
                            overAllRatingProfiles.add(profile);
                            if (!isUserOverAllRating)
                                isUserOverAllRating = profile.getTelefone().equals(prefs.getUserPhone());
                            else
                                isUserOverAllRating = true;
                            if (overAllRatingProfiles.size() == overallSnapshots.getChildrenCount()) {
                                flagUpdateCount++;
                                if (!isUserOverAllRating) {
                                    renderUserOverall(Constants.ratingSort);
                                    flagUpdateCount--;
                                } else if (flagUpdateCount == 3) {
                                    AppAnimation.fadeOutAndHide(lntLoading);
                                    rcvAdapter.notifyDataSetChanged();
                                    Animate.runLayoutAnimationFromRight(rcvOverAllAthletes);
                                }
                            }
                        }
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
                }
                // An empty rating list has no profile callbacks, so it counts as one without the
                // user: renderUserOverall(8) adds the user's own entry or warning and the one.
                if (overallSnapshots.getChildrenCount() == 0) renderUserOverall(Constants.ratingSort);
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
    }
    /**
     * Builds the listener for the all-star ranking. Before walking the ranking it starts a
     * separate one-shot read of the user's votes for the season. That read is not counted in
     * flagUpdateCount, so the votes may reach the adapter before or after the list is revealed.
     */
    private ValueEventListener getOverAllAllStar() {
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot overallSnapshots) {
                userAllStarVotesRef = AllStarVote.getBySeasonByVoter(MainActivity.season, prefs.getUserPhone());
                userAllStarVotesRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot voteSnapshots) {
                        // Each vote's key is kept as its id. The adapter gets the list after all
                        // votes are read, and gets the empty list when the user cast none.
                        for (DataSnapshot voteSnap : voteSnapshots.getChildren()) {
                            AllStarVote vote = voteSnap.getValue(AllStarVote.class);
                            vote.setId(voteSnap.getKey());
                            userAllStarVotes.add(vote);
                        }
                        rcvAdapter.setUserAllStarVotes(userAllStarVotes);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

                for (DataSnapshot overallSnap : overallSnapshots.getChildren()) {
                    final OverAll allStarOverAll = overallSnap.getValue(OverAll.class);
                    allStarOverAll.setPerfilId(overallSnap.getKey());
                    Perfil perfil = new Perfil();
                    DatabaseReference profileRef = perfil.getById(allStarOverAll.getPerfilId());
                    profileRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot profileSnap) {
                            Perfil profile = profileSnap.getValue(Perfil.class);
                            profile.setTelefone(allStarOverAll.getPerfilId());
                            profile.setOverAllAllStar(allStarOverAll);
                            overAllAllStarProfiles.add(profile);
                            if (!isUserOverAllAllStar)
                                isUserOverAllAllStar = profile.getTelefone().equals(prefs.getUserPhone());
                            else
                                isUserOverAllAllStar = true;
                            // As in the victory and rating listeners, a user already in the list
                            // adds 1 here and checks for 3, since this source may finish last.
                            if (overAllAllStarProfiles.size() == overallSnapshots.getChildrenCount()) {
                                flagUpdateCount++;
                                if (!isUserOverAllAllStar) {
                                    renderUserOverall(Constants.allStarSort);
                                    flagUpdateCount--;
                                } else if (flagUpdateCount == 3) {
                                    AppAnimation.fadeOutAndHide(lntLoading);
                                    rcvAdapter.notifyDataSetChanged();
                                    Animate.runLayoutAnimationFromRight(rcvOverAllAthletes);
                                }
                            }
                        }
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
                }
                // As with rating, an empty all-star list counts through renderUserOverall(10).
                if (overallSnapshots.getChildrenCount() == 0) renderUserOverall(Constants.allStarSort);
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
    }

    /**
     * Returns a click handler bound to one source's list and sort type. Since the list is the same
     * object the listeners fill, a tap before loading ends shows the entries read so far, and the
     * rest appear with the reveal's notifyDataSetChanged. loadEmptyFilter then restyles the
     * buttons and updates sortSelected for the dialog.
     */
    private View.OnClickListener filterOverAll(final ArrayList<Perfil> overAllAthletes, final int sortType) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rcvAdapter.setProfiles(overAllAthletes);
                rcvAdapter.setSortType(sortType);
                rcvAdapter.notifyDataSetChanged();
                Animate.runLayoutAnimationFromRight(rcvOverAllAthletes);
                loadEmptyFilter(sortType);
            }
        };
    }
    /**
     * Runs when a completed top list lacks the current user. It reads the user's own entry for the
     * given sort and, if one exists, loads the profile and appends it after the ranked entries.
     * With or without an entry it adds one to flagUpdateCount, balancing the caller's decrement,
     * and reveals the list when that makes 3. A sort type matching none of the three branches
     * reads nothing and adds nothing.
     */
    private void renderUserOverall(final int sortType) {
        if (sortType == Constants.victorySort) {
            DatabaseReference userVictoryPositionRef = OverAll.getUserVictoryPosition(MainActivity.season, prefs.getUserPhone());
            userVictoryPositionRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot overallSnapshot) {
                    // A null value means the user has no victory entry this season; the else
                    // branch still counts the source so the reveal is not held back.
                    if (overallSnapshot.getValue() != null) {
                        final OverAll overall = overallSnapshot.getValue(OverAll.class);
                        overall.setPerfilId(overallSnapshot.getKey());
                        Perfil perfil = new Perfil();
                        DatabaseReference profileRef = perfil.getById(overall.getPerfilId());
                        profileRef.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot profileSnapshot) {
                                Perfil profile = profileSnapshot.getValue(Perfil.class);
                                // Here the phone comes from the profile snapshot's key, whereas
                                // the list listeners copy it from the ranking key.
                                profile.setTelefone(profileSnapshot.getKey());
                                profile.setOverAllVictory(overall);
                                overAllVictoryProfiles.add(profile);
                                flagUpdateCount++;
                                if (flagUpdateCount == 3) {
                                    AppAnimation.fadeOutAndHide(lntLoading);
                                    rcvAdapter.notifyDataSetChanged();
                                    Animate.runLayoutAnimationFromRight(rcvOverAllAthletes);
                                }
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                    } else {
                        flagUpdateCount++;
                        if (flagUpdateCount == 3) {
                            AppAnimation.fadeOutAndHide(lntLoading);
                            rcvAdapter.notifyDataSetChanged();
                            Animate.runLayoutAnimationFromRight(rcvOverAllAthletes);
                        }
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } else if (sortType == Constants.ratingSort) {
            // Same steps as the victory branch, against the user's rating position and the rating
            // list.
            DatabaseReference userRatingPositionRef = OverAll.getUserRatingPosition(MainActivity.season, prefs.getUserPhone());
            userRatingPositionRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot overallSnapshot) {
                    if (overallSnapshot.getValue() != null) {
                        final OverAll overall = overallSnapshot.getValue(OverAll.class);
                        overall.setPerfilId(overallSnapshot.getKey());
                        Perfil perfil = new Perfil();
                        DatabaseReference profileRef = perfil.getById(overall.getPerfilId());
                        profileRef.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot profileSnapshot) {
                                Perfil profile = profileSnapshot.getValue(Perfil.class);
                                profile.setTelefone(profileSnapshot.getKey());
                                profile.setOverAllRating(overall);
                                overAllRatingProfiles.add(profile);
                                flagUpdateCount++;
                                if (flagUpdateCount == 3) {
                                    AppAnimation.fadeOutAndHide(lntLoading);
                                    rcvAdapter.notifyDataSetChanged();
                                    Animate.runLayoutAnimationFromRight(rcvOverAllAthletes);
                                }
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                    } else {
                        // Only this branch shows the warning built in onCreateView, when the user
                        // has no rating entry at all.
                        txvOverallWarning.setVisibility(View.VISIBLE);
                        flagUpdateCount++;
                        if (flagUpdateCount == 3) {
                            AppAnimation.fadeOutAndHide(lntLoading);
                            rcvAdapter.notifyDataSetChanged();
                            Animate.runLayoutAnimationFromRight(rcvOverAllAthletes);
                        }
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } else if (sortType == Constants.allStarSort) {
            // Same steps as the victory branch, against the user's all-star position and the
            // all-star list.
            DatabaseReference userAllStarPositionRef = OverAll.getUserAllStarPosition(MainActivity.season, prefs.getUserPhone());
            userAllStarPositionRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot overallSnapshot) {
                    if (overallSnapshot.getValue() != null) {
                        final OverAll overall = overallSnapshot.getValue(OverAll.class);
                        overall.setPerfilId(overallSnapshot.getKey());
                        Perfil perfil = new Perfil();
                        DatabaseReference profileRef = perfil.getById(overall.getPerfilId());
                        profileRef.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot profileSnapshot) {
                                Perfil profile = profileSnapshot.getValue(Perfil.class);
                                profile.setTelefone(profileSnapshot.getKey());
                                profile.setOverAllAllStar(overall);
                                overAllAllStarProfiles.add(profile);
                                flagUpdateCount++;
                                if (flagUpdateCount == 3) {
                                    AppAnimation.fadeOutAndHide(lntLoading);
                                    rcvAdapter.notifyDataSetChanged();
                                    Animate.runLayoutAnimationFromRight(rcvOverAllAthletes);
                                }
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                    } else {
                        flagUpdateCount++;
                        if (flagUpdateCount == 3) {
                            AppAnimation.fadeOutAndHide(lntLoading);
                            rcvAdapter.notifyDataSetChanged();
                            Animate.runLayoutAnimationFromRight(rcvOverAllAthletes);
                        }
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }
    /**
     * Builds the persistent listener on the application node. Each time that node changes it
     * rebinds the sort label's click to a dialog showing the description for sortSelected, read at
     * tap time, and then the last overall update date from the newest snapshot. Until the first
     * snapshot arrives, the label has no click handler.
     */
    private ValueEventListener showOverallLastUpdate() {
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final Aplicacao app = dataSnapshot.getValue(Aplicacao.class);
                txvSortType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String description;
                        // Any value other than the victory and rating sorts falls through to the
                        // all-star description.
                        if (sortSelected == Constants.victorySort)
                            description = getString(R.string.victory_overall_desc);
                        else if (sortSelected == Constants.ratingSort)
                            description = getString(R.string.rating_overall_desc);
                        else
                            description = getString(R.string.all_star_overall_desc);
                        // The date is formatted by AppDate with the activity as context and
                        // follows the last-update label string.
                        new AlertDialog.Builder(getActivity(), R.style.alertDialog).setMessage(description+"\n\n"+getString(R.string.overall_last_update)+AppDate.getFullDateText(app.getOverallAtualizacao(),getActivity())).show();
                    }
                });
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
    }

    /**
     * Inflates the layout, binds the views, sets up prefs, the lists and the adapter, and only
     * then starts the reads, because every callback writes to those objects. The sort buttons and
     * item clicks are wired last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_overall_ranking, container, false);

        frlAdView = view.findViewById(R.id.frl_ad_view);
        lntLoading = view.findViewById(R.id.lnt_content_load);
        // The loading view stays visible until the reveal, when flagUpdateCount reaches 3, or
        // until an empty victory result hides it.
        lntLoading.setVisibility(View.VISIBLE);

        rcvOverAllAthletes = view.findViewById(R.id.rcv_athletes);
        lntSortVictories = view.findViewById(R.id.lnt_sort_victories);
        lntSortAllStar = view.findViewById(R.id.lnt_sort_all_star);
        lntSortRating = view.findViewById(R.id.lnt_sort_rating);
        imgSortRating = view.findViewById(R.id.img_sort_rating);
        imgSortVictories = view.findViewById(R.id.img_sort_victories);
        imgSortAllStar = view.findViewById(R.id.img_sort_all_star);
        txvSortRating = view.findViewById(R.id.txv_sort_rating);
        txvSortVictories = view.findViewById(R.id.txv_sort_victories);
        txvSortAllStar = view.findViewById(R.id.txv_sort_all_star);
        txvSortType = view.findViewById(R.id.txv_sort_type);
        txvOverallWarning = view.findViewById(R.id.txv_overall_warning);
        // The warning is the two resource strings joined around a literal 2. It stays hidden
        // unless the rating branch of renderUserOverall finds no entry for the user.
        String overallWarning = getString(R.string.overall_warning)+"2"+getString(R.string.overall_warning_games);
        txvOverallWarning.setText(overallWarning);
        txvOverallWarning.setVisibility(View.GONE);

        int orientation = getActivity().getResources().getConfiguration().orientation;
        // One column in portrait and two in any other orientation.
        int gridSize = orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 2;
        rcvLayoutManager = new GridLayoutManager(getActivity(), gridSize);
        prefs = new Preferencias(getActivity().getApplicationContext());
        overAllVictoryProfiles = new ArrayList<>();
        overAllRatingProfiles = new ArrayList<>();
        overAllAllStarProfiles = new ArrayList<>();
        userAllStarVotes = new ArrayList<>();
        // The field outlives a recreated view, and the reveal compares against 3, so a count left
        // from an earlier view would throw that comparison off.
        flagUpdateCount = 0;
        // The adapter starts on the victory list with the victory sort, matching the
        // loadEmptyFilter call below.
        rcvAdapter = new OverallAdapter(overAllVictoryProfiles, getActivity(), Constants.victorySort, prefs.getUserPhone());
        rcvOverAllAthletes.setHasFixedSize(true);
        rcvOverAllAthletes.setLayoutManager(rcvLayoutManager);
        rcvOverAllAthletes.setAdapter(rcvAdapter);
        setHasOptionsMenu(true);

        // Each ranking is read once. keepSynced(true) asks the Firebase client to keep each
        // query's local copy current.
        overAllVictoryRef = OverAll.getVictoryTop(MainActivity.season, 10);
        overAllVictoryRef.addListenerForSingleValueEvent(getOverAllVictory());
        overAllVictoryRef.keepSynced(true);
        overAllRatingRef = OverAll.getRatingTop(MainActivity.season, 15);
        overAllRatingRef.addListenerForSingleValueEvent(getOverAllRating());
        overAllRatingRef.keepSynced(true);
        overAllAllStarRef = OverAll.getAllStarTop(MainActivity.season, 20);
        overAllAllStarRef.addListenerForSingleValueEvent(getOverAllAllStar());
        overAllAllStarRef.keepSynced(true);
        loadEmptyFilter(Constants.victorySort);

        // Unlike the ranking reads this listener stays attached, so the dialog's date follows
        // later changes; onDestroy removes it.
        appReference = Aplicacao.get();
        applicationListener = showOverallLastUpdate();
        appReference.addValueEventListener(applicationListener);
        appReference.keepSynced(true);

        lntSortVictories.setOnClickListener(filterOverAll(overAllVictoryProfiles, Constants.victorySort));
        lntSortRating.setOnClickListener(filterOverAll(overAllRatingProfiles, Constants.ratingSort));
        lntSortAllStar.setOnClickListener(filterOverAll(overAllAllStarProfiles, Constants.allStarSort));
        // A tap opens the profile at that position in whichever list the adapter holds at the
        // time, passing its phone as profileId; long taps do nothing.
        rcvOverAllAthletes.addOnItemTouchListener(new RecyclerItemClickListener(getActivity().getApplicationContext(), rcvOverAllAthletes, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), ViewProfile.class);
                intent.putExtra("profileId", rcvAdapter.getProfile(position).getTelefone());
                startActivity(intent);
            }
            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));
        showOverallLastUpdate();
        return view;
    }

    /**
     * Reuses the main menu, hides search and contact sync, and sends each remaining item to its
     * own activity. Every handler returns false, so the item's normal selection handling still
     * runs after the activity starts.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);

        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.menu_sync_contacts).setVisible(false);
        menu.findItem(R.id.action_add_user).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                startActivity(new Intent(getActivity(), CreateAthlete.class));
                return false;
            }
        });
        MenuItem menuPremium = menu.findItem(R.id.menu_premium);
        // The premium item is hidden for users whose preferences already mark them as premium.
        menuPremium.setVisible(!prefs.isPremium());
        menuPremium.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(getActivity(), BuyProducts.class);
                // The purchase screen opens with purchaseType "subs" and the slide_up and stay
                // transition animations.
                intent.putExtra("purchaseType", "subs");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_up, R.anim.stay);
                return false;
            }
        });
        menu.findItem(R.id.menu_settings).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                startActivity(new Intent(getActivity(), EditPreferences.class));
                return false;
            }
        });
        menu.findItem(R.id.menu_credits).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                startActivity(new Intent(getActivity(), ManageCredits.class));
                return false;
            }
        });
        menu.findItem(R.id.menu_feedback).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                startActivity(new Intent(getActivity(), SendFeedback.class));
                return false;
            }
        });
        menu.findItem(R.id.menu_about).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                startActivity(new Intent(getActivity(), ViewAbout.class));
                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The banner loads on every start, and only for users who are not premium.
        if (!prefs.isPremium()) AdHelper.loadBanner(frlAdView, getActivity());
    }

    @Override
    public void onDestroy() {
        // Only the application listener is persistent; the single-value ranking, profile and vote
        // reads detach themselves after firing, so they need no removal.
        appReference.removeEventListener(applicationListener);
        super.onDestroy();
    }

    /**
     * Records the chosen sort and restyles the three sort buttons. Every icon background is first
     * tinted orange; then the chosen one is set transparent and its label dark orange. Example:
     * for the rating sort, rating's icon becomes transparent and its text dark orange, while
     * victory and all-star stay orange.
     */
    private void loadEmptyFilter(int sortType) {
        sortSelected = sortType;

        imgSortAllStar.getBackground().setColorFilter(getResources().getColor(R.color.orange), PorterDuff.Mode.SRC_ATOP);
        imgSortVictories.getBackground().setColorFilter(getResources().getColor(R.color.orange), PorterDuff.Mode.SRC_ATOP);
        imgSortRating.getBackground().setColorFilter(getResources().getColor(R.color.orange), PorterDuff.Mode.SRC_ATOP);

        imgSortAllStar.getBackground().setColorFilter(getResources().getColor(sortType == Constants.allStarSort ? R.color.transparent : R.color.orange), PorterDuff.Mode.SRC_ATOP);
        imgSortVictories.getBackground().setColorFilter(getResources().getColor(sortType == Constants.victorySort ? R.color.transparent : R.color.orange), PorterDuff.Mode.SRC_ATOP);
        imgSortRating.getBackground().setColorFilter(getResources().getColor(sortType == Constants.ratingSort ? R.color.transparent : R.color.orange), PorterDuff.Mode.SRC_ATOP);
        txvSortAllStar.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), sortType == Constants.allStarSort ? R.color.darkOrange : R.color.orange));
        txvSortVictories.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), sortType == Constants.victorySort ? R.color.darkOrange : R.color.orange));
        txvSortRating.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), sortType == Constants.ratingSort ? R.color.darkOrange : R.color.orange));

        // A sort type matching none of the three leaves all buttons unselected, and the label
        // falls back to the overall tab title.
        int description = sortType == Constants.allStarSort ? R.string.sort_type_10 : sortType == Constants.victorySort ? R.string.sort_type_1 : sortType == Constants.ratingSort ? R.string.sort_type_8 : R.string.menu_tab_overall;
        txvSortType.setText(getActivity().getResources().getString(description));
    }

}
