/*
 * Formats profile data for display: a position label with an optional preferred number, and a win
 * ratio.
 */
package com.solrelix.admin.iscout.helper;

import android.content.Context;

import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.model.Perfil;

public class ProfileHelper {

    /**
     * Prefixes "#n " when a preferred number exists; getPosicao must be a valid index into the
     * position array.
     */
    public static String getPositionDescription(Perfil u, Context context){
        String poss[] = context.getResources().getStringArray(R.array.view_profile_full_pos);

        String num = "";
        if(u.getNumeroPreferido() != null){
            num = "#"+u.getNumeroPreferido()+" ";
        }
        return  num+poss[u.getPosicao()];
    }

    /**
     * Zero matches count as one, avoiding division by zero; the rounded ratio is scaled by 1000,
     * so 1 win in 4 matches gives "250".
     */
    public static String getVictoryPercentage(Perfil u, int partidasCount){
        partidasCount = partidasCount > 0? partidasCount : 1;
        float av = (float) u.getVitoriasCount()/partidasCount;
        av = PerformanceLine.round(av,3);
        av *=1000;
        return ""+(int) av;
    }

}
