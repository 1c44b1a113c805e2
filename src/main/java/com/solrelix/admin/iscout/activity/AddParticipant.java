package com.solrelix.admin.iscout.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.adapter.AthleteAdapter;
import com.solrelix.admin.iscout.config.Constants;
import com.solrelix.admin.iscout.graphics.AppAnimation;
import com.solrelix.admin.iscout.helper.AdHelper;
import com.solrelix.admin.iscout.helper.Preferencias;
import com.solrelix.admin.iscout.helper.TeamColor;
import com.solrelix.admin.iscout.model.Atleta;
import com.solrelix.admin.iscout.model.Partida;
import com.solrelix.admin.iscout.model.Perfil;
import com.solrelix.admin.iscout.model.Scout;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Lets the user pick which followed athletes play in a match. Checkbox choices are tracked as
 * added and removed lists, diffed against the participants already stored, and written back when
 * the user leaves the screen. A selection count, updated by the adapter through
 * setSubtitleSelected, is shown in the toolbar subtitle.
 */
public class AddParticipant extends AppCompatActivity {

    private Toolbar tbrMain;
    private LinearLayout lntLoading;
    private FrameLayout frlAdView;
    private SearchView actSearch;
    private TextView txvNoResults;
    private ListView lsvAthletes;

    private int minNumber = 0;
    private int maxNumber = 99;
    private int maxParticipants;
    private int athletesCount = 0;

    private Partida match;
    private AthleteAdapter adapter;

    private ArrayList<Atleta> athletes;
    private ArrayList<Atleta> participants;
    private ArrayList<Atleta> removedParticipants;
    private ArrayList<Atleta> addedParticipants;

    private DatabaseReference matchReference;
    private DatabaseReference athletesReference;
    private DatabaseReference profileReference;
    private DatabaseReference participantsReference;

    private String matchId;
    private String matchName;
    private String participationType;
    private String creatorId;
    private String teamAColor;
    private String teamBColor;
    private String teamAName;
    private String teamBName;
    private String matchCreateDate;

    private ValueEventListener matchEventListener;
    private ValueEventListener athletesEventListener;
    private ChildEventListener participantsEventListener;

    private Preferencias prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_participants);

        frlAdView = (FrameLayout) findViewById(R.id.frl_ad_view);
        lntLoading= (LinearLayout) findViewById(R.id.lnt_content_load);
        lntLoading.setVisibility(View.VISIBLE);

        prefs = new Preferencias(this.getApplicationContext());

        tbrMain = (Toolbar) findViewById(R.id.tbr_base);
        lsvAthletes = (ListView) findViewById(R.id.lst_add_participants);
        txvNoResults = (TextView) findViewById(R.id.txv_participant_no_athlete_found);

        athletes = new ArrayList<>();
        match = new Partida();
        removedParticipants = new ArrayList<>();
        addedParticipants = new ArrayList<>();
        participants = new ArrayList<>();

        matchId = getIntent().getExtras().getString("matchId");
        participationType = getIntent().getExtras().getString("participationType");
        creatorId = getIntent().getExtras().getString("creatorId");
        matchName = getIntent().getExtras().getString("matchName");
        matchCreateDate = getIntent().getExtras().getString("matchCreateDate");
        teamAName = getIntent().getExtras().getString("teamAName");
        teamBName = getIntent().getExtras().getString("teamBName");
        teamAColor = getIntent().getExtras().getString("teamAColor");
        teamBColor = getIntent().getExtras().getString("teamBColor");
        matchCreateDate = getIntent().getExtras().getString("matchCreateDate");
        // playersCount arrives as a string extra and is parsed here. A missing or non-numeric
        // value throws NumberFormatException before the screen loads.
        maxParticipants = new Integer(getIntent().getExtras().getString("playersCount"));

        this.matchReference = match.getById(matchId);
        match.setId(matchId);
        this.participantsReference = new Atleta().getParticipationsByMatchId(matchId);
        athletesReference = new Atleta().getAllFollowedByUser(prefs.getUserPhone());

        // This assignment replaces the participants reference set a few lines above, so the
        // listener is attached to the match's participations.
        participantsReference = match.getParticipationsById(matchId);

        TeamColor teamColor = new TeamColor();

        teamColor.setTranspColor(
                ContextCompat.getColor(getApplicationContext(), R.color.selectedItem)
        );

        // The adapter shares the athletes list by reference, so every later change to that list
        // needs notifyDataSetChanged to show up.
        adapter = new AthleteAdapter(this, 0, athletes, true, teamColor);

        adapter.setMaxAthletes(maxParticipants);
        lsvAthletes.setAdapter(adapter);

        // Adiciona o toolbar
        setSupportActionBar(tbrMain);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(matchName);
        getSupportActionBar().setSubtitle(getString(R.string.add_part_title));

        matchEventListener = getMatchEventListener();
        athletesEventListener = getAthletes();
        // The listeners are built once and kept in fields so the same instances can be removed
        // later in onStop.
        participantsEventListener = getParticipants();

        lsvAthletes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final CheckBox chbAthlete = (CheckBox) view.findViewById(R.id.chb_athleteConfirm);

                // A row tap is forwarded to the row's checkbox, so the adapter's checkbox logic
                // alone decides selection and the count limit.
                chbAthlete.performClick();

            }
        });

        // Add a listener to get athletes with Firebase listener
        athletesReference.addListenerForSingleValueEvent(athletesEventListener);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Attached in onStart and removed in onStop, so match updates are only received while the
        // screen is visible.
        matchReference.addValueEventListener(matchEventListener);
        // mantem sincronizado a partida
        matchReference.keepSynced(true);

        if(!prefs.isPremium()) {
            AdHelper.loadBanner(frlAdView, this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // remove partida
        matchReference.removeEventListener(matchEventListener);

        // remove jogadores
        participantsReference.removeEventListener(participantsEventListener);
    }

    /**
     * Cria o menu do aplicativo
     *
     * @param menu
     * @return
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        // set the menu
        getMenuInflater().inflate(R.menu.menu_search, menu);

        // Associate searchable configuration with the SearchView
        MenuItem actionSearch = menu.findItem(R.id.action_search);

        actSearch = (SearchView) actionSearch.getActionView();

        actSearch.setQueryHint(getString(R.string.menu_search));
        actSearch.setSubmitButtonEnabled(false);
        actSearch.setIconified(false);
        actSearch.clearFocus();


        actSearch.setOnQueryTextListener(filterAthletes());

        return true;
    }

    /**
     * Click do menu
     *
     *
     * @param item
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item other than search, including the toolbar up arrow, saves the selection and
        // moves on to ManageParticipants.
        switch (item.getItemId()) {
            /**
             * Procura um atleta
             */
            case R.id.action_search:

                break;
            /**
             * Usuário adicionou os atletas e ir para a página de gerenciar jogadores
             */
            default:
                addRemoveAthletes();
        }

        super.onOptionsItemSelected(item);
        return true;
    }

    /**
     * Evento do botão voltar
     */
    @Override
    public void onBackPressed() {
        // Back does not simply close the screen. It saves the selection and opens
        // ManageParticipants instead.
        addRemoveAthletes();
    }


    /**
     * Usuário removeu e adicionou atleta
     * Atualizar a lista de jogadores
     */
    private void addRemoveAthletes() {

        Boolean needUpdate = false;
        Boolean isA = true;
        /**
         * Monta a lista de periodos para os scouts do jogador
         */
        ArrayList<Scout> scores = new ArrayList<>();
        // One empty Scout per match period. For a match with 2 periods, every new player starts
        // with 2 empty scouts.
        for (int i = 0; i < match.getPeriodos().size(); i++) {
            scores.add(new Scout());
        }

        /**
         * Remove o jogador da partida
         */
        // Percorre a lista inicial de atletas
        for (Atleta participant : participants) {
            // Atletas removidos
            for (Atleta removedAthlete : removedParticipants) {
                // Compara se os atletas removidos são os mesmo da lista inicial
                if (participant.getTelefone().equals(removedAthlete.getTelefone())) {
                    needUpdate = true;
                    // Verifica se o criador da partida
                    if (removedAthlete.getTelefone().equals(match.getCriadorId())) {
                        // Atualiza o tipo de participação do criador da partida
                        removedAthlete.setTipoParticipacao("1");
                        removedAthlete.setNumero(null);
                        removedAthlete.updateTipoParticipacao(match.getId());
                    } else {
                        // Remove a participação do atleta que foi desativado
                        match.remParticipantionByPhone(removedAthlete.getTelefone());
                    }
                }
            }
        }

        /**
         * Adiciona um novo jogador à partida
         */
        for (Atleta item : addedParticipants){

            Boolean isParticipation = false;

            for (Atleta athlete: participants) {
                if (athlete.getTelefone().equals(item.getTelefone())) {
                    isParticipation = true;
                }
            }

            if (!isParticipation) {

                needUpdate = true;

                // Altera o time do jogador
                if (isA) {
                    item.setEquipe("B");
                } else {
                    item.setEquipe("A");
                }

                // Atribui o número de jogador
                item.setNumero(item.getPerfil().getNumeroPreferido());

                // Atribui a lista de scouts por período
                item.setScouts(scores);

                // Se for o criador da partida
                if (item.getTelefone().equals(match.getCriadorId())) {
                    // The creator already has a participation record, so only its type is updated,
                    // and no notification is sent to the creator.
                    item.setTipoParticipacao("10"); // Participação como jogador e criador
                    item.updateParticipacao(match.getId()); // Atualiza na data-base a participação
                } else {
                    // Define o tipo da participação como jogador simples
                    item.setTipoParticipacao("0");
                    // Adiciona a participação do jogador na partida
                    match.addParticipation(item);
                }

                // Alterna os times do jogadores
                if (isA) {
                    isA = false;
                } else {
                    isA = true;
                }
            }
        }

        // Atualiza os dados da partida
        if (needUpdate) {
            // The match is written once, and only when at least one participant was removed or
            // added.
            match.update();
        }

        // Desativa o observador da partida
        onStop();

        // Chama a activity para gerênciar os jogadores
        Intent intent = new Intent(this, ManageParticipants.class);
        intent.putExtra("matchId", matchId);
        intent.putExtra("participationType", participationType);
        intent.putExtra("creatorId", creatorId);
        intent.putExtra("matchName", matchName);
        intent.putExtra("matchCreateDate", matchCreateDate);
        intent.putExtra("teamAName", teamAName);
        intent.putExtra("teamBName", teamBName);
        intent.putExtra("teamAColor", teamAColor);
        intent.putExtra("teamBColor", teamBColor);
        intent.putExtra("teamBColor", teamBColor);
        intent.putExtra("playersCount", String.valueOf(maxParticipants));

        startActivity(intent);
        finish();
    }

    /**
     * Procurar por atletas que têm o nome igual ao premetro
     * @return SearchView.OnQueryTextListener
     */
    private SearchView.OnQueryTextListener filterAthletes() {

        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                searchAthletes(query);

                // Both submit and change run the same filter, so results update as the user types.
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
     * Trata todos os listeners da partida
     * @return
     */
    private ValueEventListener getMatchEventListener() {
        // Keeps the local match current. A match that gets finished sends the user to ViewMatch,
        // and a match that gets deleted closes the screen with a warning.
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // A null value means the match node no longer exists.
                if (dataSnapshot.getValue() != null) {

                    match = dataSnapshot.getValue(Partida.class);

                    match.setId(dataSnapshot.getKey());

                    /**
                     * Partida foi finalizada
                     */
                    if (match.getFinalizadaEm() != null) {

                        // Desativa o Listener de partida
                        onStop();

                        // Redireciona para a visualização da partida
                        Intent intent = new Intent(AddParticipant.this, ViewMatch.class);
                        intent.putExtra("matchId", match.getId());
                        intent.putExtra("participationType", participationType);
                        startActivity(intent);

                        Toast.makeText(getApplicationContext(),
                                getString(R.string.perform_mat_finished),
                                Toast.LENGTH_SHORT).show();

                        finish();
                    }
                } else {
                    AddParticipant.this.finish();

                    // Exibe na tela um aviso
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.perform_mat_deleted_error),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
    }

    /**
     * Trata todos os listeners dos atletas
     * @return
     */
    private ValueEventListener getAthletes() {
        // Loads the followed athletes, then fetches each one's profile separately. The list is
        // only sorted and shown once the number of loaded athletes equals the child count, and
        // only then are the participants requested. With no children both happen at once.
        return new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {

                athletesCount = 0;
                athletes.clear();

                // Percorre todos os atletas e procura o perfil para exibir
                for (final DataSnapshot childSnapshot : dataSnapshot.getChildren()) {

                    final Atleta atleta = childSnapshot.getValue(Atleta.class);
                    atleta.setTelefone(childSnapshot.getKey());

                    profileReference = new Perfil().getById(childSnapshot.getKey());

                    profileReference.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot perfilDataSnapshot) {

                            Perfil perfil;
                            // An athlete whose profile is missing is still added to the list, just
                            // without a profile.
                            if(perfilDataSnapshot.getValue() != null) {
                                perfil = perfilDataSnapshot.getValue(Perfil.class);
                                atleta.setPerfil(perfil);
                            }

                            // Profile callbacks can arrive in any order, so the list is sorted
                            // only after all of them have completed.
                            athletes.add(atleta);

                            // Verifica se o último atleta foi recuperado
                            if (athletes.size() == dataSnapshot.getChildrenCount()) {
                                // Ordena a lista alfabéticamente
                                sortAthletesByName(athletes);
                                // Notifica que o adaptador atualizou a lista de atletas
                                adapter.notifyDataSetChanged();
                                // Esconde o carregamento da página
                                AppAnimation.fadeOutAndHide(lntLoading);
                                // Recupera todos os jogadores participantes da partida
                                participantsReference.addChildEventListener(participantsEventListener);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }

                // Participants are requested only after every profile has been added to the list
                // (by the last profile callback above), so matching phones can be marked as
                // selected and fake participants do not count as profiles.
                participants.clear();

                // Nenhum atleta seguido: nenhum perfil a esperar
                if (dataSnapshot.getChildrenCount() == 0) {
                    AppAnimation.fadeOutAndHide(lntLoading);
                    participantsReference.addChildEventListener(participantsEventListener);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
    }

    /**
     * Um atleta foi removido e então deve ser adicionado na
     * lista de removidos
     * @param athlete
     */
    public void addRemovedAthlete(Atleta athlete) {
        // Adiciona o removido na lista de removidos
        removedParticipants.add(athlete);
        // Lista os atletas adicionados para ser removido da lista se estiver presente
        for (Iterator<Atleta> iterator = addedParticipants.iterator(); iterator.hasNext();) {
            Atleta item = iterator.next();
            // Compara o atleta removido com o telefone dos jogadores adiconados e se estiver
            // presente será removido da lista de adicionados
            if (item.getTelefone().equals(athlete.getTelefone())) {
                iterator.remove();
            }
        }
    }

    /**
     * Um atleta foi adicionado, então deve ser adicionado na
     * lista de jogadores adicionados
     * @param athlete
     */
    public void addAddedAthlete(Atleta athlete) {
        // Adicina o atleta na lista de jogadores adicionados
        addedParticipants.add(athlete);
        // Lista todos os jogadores removidos para remover se o
        // jogador estiver na lista de removidos
        for (Iterator<Atleta> iterator = removedParticipants.iterator(); iterator.hasNext();) {
            Atleta item = iterator.next();
            // Compara o atleta adicionado com o telefone dos jogadores removidos e se estiver
            // presente será removido da lista de removidos
            if (item.getTelefone().equals(athlete.getTelefone())) {
                iterator.remove();
            }
        }
    }

    /**
     * Atualiza o a quantidade de jogadores que estão sendo selecionados
     * @param participants Quantidade de jogadores selecionados
     */
    public void setSubtitleSelected(int participants) {

        // The argument is a delta added to the running count. Passing 0 only refreshes the
        // subtitle.
        this.athletesCount += participants;

        tbrMain.setSubtitle(this.athletesCount + " " +
                getString(R.string.create_mat_subTitleOf) + " " + maxParticipants + " " +
                getString(R.string.create_mat_subTitleSelected));
    }

    /**
     * Recupera a quantidade de jogadores adicionados
     * @return int
     */
    public int getAthletesCount() {
        return athletesCount;
    }

    /**
     * Trata os participantes da partida e marca os já selecionados
     * @return ChildEventListener
     */
    private ChildEventListener getParticipants() {
        // For each stored participation, this counts the players whose type contains "0",
        // including creator-players with type "10". Those players are also marked as selected in
        // the list.
        return new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                Atleta participant = dataSnapshot.getValue(Atleta.class);
                participant.setTelefone(dataSnapshot.getKey());

                /**
                 * Obtem a participação dos jogadores para adicionar na lista de seleção de jogadores
                 */
                // Participantes
                if (participant.getTipoParticipacao().contains("0")) {
                    athletesCount += 1;
                }

                // Participants with fake "1" have no followed-athlete entry, so they are appended
                // to the list here.
                if (!TextUtils.isEmpty(participant.getFake()) && participant.getFake().equals("1")) {
                    athletes.add(participant);
                }

                for (Atleta item: athletes) {
                    if (item.getTelefone().equals(participant.getTelefone())) {

                        if (participant.getTipoParticipacao().contains("0")) {
                            item.setSelecionado(true);
                            participants.add(participant);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                setSubtitleSelected(0);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
    }

    /**
     * Procura um atleta
     * @param query
     */
    private void searchAthletes(final String query) {

        adapter.getFilter().filter(query, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                // The empty-results message is only shown for a non-empty query. An empty query
                // always shows the list again.
                if (count == 0 && !query.equals("")) {
                    lsvAthletes.setVisibility(View.GONE);
                    txvNoResults.setText(getString(R.string.main_acc_no_athlete)+ "'" + query + "'");
                    txvNoResults.setVisibility(View.VISIBLE);

                } else {
                    lsvAthletes.setVisibility(View.VISIBLE);
                    txvNoResults.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Ordena a lista de jogadores alfabéticamente
     * @param athletes {@link ArrayList<Atleta>} Lista de todos os jogadores
     */
    private void sortAthletesByName(ArrayList<Atleta> athletes) {

        // Organiza alfabeticamente a lista de atletas
        Collections.sort(athletes, new Comparator<Atleta>() {
            @Override
            public int compare(Atleta athlete, Atleta athlete2) {

                if (athlete.getNome() != null && athlete2.getNome() != null) {
                    // Names are compared case-insensitively. If either name is null the result is
                    // 1, so where athletes without names end up is not well defined.
                    return athlete.getNome().toLowerCase().compareTo(athlete2.getNome().toLowerCase());
                }

                return 1;
            }
        });
    }
}
