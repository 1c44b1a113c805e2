package com.solrelix.admin.iscout.helper;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class Permissao {

    /**
     * Versions below 23 grant permissions at install, so nothing is requested there.
     */
    public static boolean validarPermissoes(int requestCode, Activity activity, String[] permissoes){
        if(Build.VERSION.SDK_INT >= 23){

            List<String> listaPermissoes = new ArrayList<>();

            // Percorre as permissoes passadas, verificando uma a uma
            //se ja tem a permissao liberada
            for (String permissao : permissoes){
                boolean validarPermissao = ContextCompat.checkSelfPermission(activity, permissao) == PackageManager.PERMISSION_GRANTED;
                if (!validarPermissao) listaPermissoes.add(permissao);
            }

            //Caso a lista esteja vazia, não é necessário solicitar permissão
            if (listaPermissoes.isEmpty()) return true;

            String[] novasPermissoes = new String[listaPermissoes.size()];
            listaPermissoes.toArray(novasPermissoes);

            //Solicita permissão
            ActivityCompat.requestPermissions(activity, novasPermissoes, requestCode);
        }

        // Returns true in every branch. The outcome of a request arrives later through the
        // activity's permission callback with requestCode.
        return true;
    }

}
