package com.solrelix.admin.iscout.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.activity.ViewProfile;
import com.solrelix.admin.iscout.adapter.ResumeTeam;
import com.solrelix.admin.iscout.adapter.ResumeTeamScout;
import com.solrelix.admin.iscout.helper.ScoutLeader;
import com.solrelix.admin.iscout.helper.TeamColor;
import com.solrelix.admin.iscout.model.Atleta;
import com.solrelix.admin.iscout.model.Partida;
import com.solrelix.admin.iscout.model.Perfil;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * One team's tab of a match: its players (participations whose type contains "0") with their
 * profiles, and each one's stats with the team highs marked.
 */
public class ViewTeamResume extends Fragment {
    private String matchId;
    private String team;
    private String teamColor;

    private ListView lsvAthletes;
    private ListView lsvScouts;
    private ResumeTeam athletesAdapter;
    private ResumeTeamScout scoutsAdapter;
    private ArrayList<Atleta> athletes;

    public ViewTeamResume() {
    }

    /**
     * @param team "A" or "B"
     * @param teamColor the team's colour name, e.g. "blue"
     */
    @SuppressLint("ValidFragment")
    public ViewTeamResume(String matchId, String team, String teamColor) {
        this.matchId = matchId;
        this.team = team;
        this.teamColor = teamColor;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_view_team_resume, container, false);
        lsvAthletes = (ListView) v.findViewById(R.id.lsv_team_resume_athletes);
        lsvScouts = (ListView) v.findViewById(R.id.lsv_team_resume_scouts);

        // Both adapters share this list, so one row of each is the same athlete.
        athletes = new ArrayList<>();
        TeamColor color = new TeamColor(teamColor, getActivity().getApplicationContext());
        athletesAdapter = new ResumeTeam(getActivity(), R.layout.list_item_resume_athlete, athletes, color);
        scoutsAdapter = new ResumeTeamScout(getActivity(), R.layout.list_item_resume_scout, athletes, color);
        lsvAthletes.setAdapter(athletesAdapter);
        lsvScouts.setAdapter(scoutsAdapter);
        lsvAthletes.setOnItemClickListener(openProfile());

        new Partida().getTeamParticipationsById(matchId, team).addListenerForSingleValueEvent(getParticipations());

        return v;
    }

    /**
     * Loads each player's profile and shows the team once the last one has arrived. Example
     * players (fake) have no profile and keep the one they were written with.
     */
    private ValueEventListener getParticipations() {
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot participations) {
                final ArrayList<Atleta> players = new ArrayList<>();
                for (DataSnapshot child : participations.getChildren()) {
                    Atleta athlete = child.getValue(Atleta.class);
                    if (athlete.getTipoParticipacao().contains("0")) {
                        athlete.setTelefone(child.getKey());
                        players.add(athlete);
                    }
                }

                final int[] loaded = {0};
                for (final Atleta athlete : players) {
                    new Perfil().getById(athlete.getTelefone()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot profile) {
                            if (profile.getValue() != null) {
                                athlete.setPerfil(profile.getValue(Perfil.class));
                            }
                            loaded[0]++;
                            if (loaded[0] == players.size()) {
                                showTeam(players);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
    }

    private void showTeam(ArrayList<Atleta> players) {
        ScoutLeader teamHighs = new ScoutLeader();
        for (Atleta athlete : players) {
            teamHighs.setFundamentalsHighs(athlete);
        }

        athletes.clear();
        athletes.addAll(players);
        scoutsAdapter.setLeader(teamHighs);
        athletesAdapter.notifyDataSetChanged();
        scoutsAdapter.notifyDataSetChanged();
        fitHeight(lsvAthletes);
        fitHeight(lsvScouts);
    }

    /**
     * Inside the scroll view a ListView would show a single row, so it is given the height of all
     * its rows (the lists have no divider).
     */
    private void fitHeight(ListView list) {
        int height = 0;
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            row.measure(unspecified, unspecified);
            height += row.getMeasuredHeight();
        }
        list.getLayoutParams().height = height;
        list.requestLayout();
    }

    private AdapterView.OnItemClickListener openProfile() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Atleta athlete = athletesAdapter.getAthlete(position);
                // Only athletes with an empty or "0" fake flag have a profile screen.
                if (TextUtils.isEmpty(athlete.getFake()) || athlete.getFake().equals("0")) {
                    Intent intent = new Intent(getActivity(), ViewProfile.class);
                    intent.putExtra("profileId", athlete.getTelefone());
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.resume_match_fake_athlete_warnning), Toast.LENGTH_LONG).show();
                }
            }
        };
    }
}
