/*
 * Tests how a Movimentacao picks its avatar drawable from its amount, and its item from its type.
 * Type codes and amounts are strings.
 */
package com.solrelix.admin.iscout.model;

import com.solrelix.admin.iscout.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MovimentacaoTest {

    @Test
    public void avatarByAmount() {
        // 99 gets the first coin icon, while 100, 200 and 500 each map to their own larger icon.
        assertEquals(R.drawable.ic_credits_coins_1, movement("2", "99").getAvatar());
        assertEquals(R.drawable.ic_credits_coins_100, movement("2", "100").getAvatar());
        assertEquals(R.drawable.ic_credits_coins_200, movement("2", "200").getAvatar());
        assertEquals(R.drawable.ic_credits_coins_500, movement("2", "500").getAvatar());
    }

    /** PerformMatch keeps the personal conquests won as "100_points,250_points,". */
    @Test
    public void itemByType() {
        Movimentacao conquest = movement("3", "1");
        conquest.setItemId("100_points,250_points,");
        // Type "3" builds a resource name from the first conquest in the comma-separated list, and
        // the later entries are ignored.
        assertEquals("ic_conquest_100_points_full", conquest.getItem());
        // Types "2" and "1" return a drawable id converted to text instead of a resource name.
        assertEquals(String.valueOf(R.drawable.ic_money_bag), movement("2", "50").getItem());
        assertEquals(String.valueOf(R.drawable.ic_logo_ball_splash), movement("1", "10").getItem());
    }

    private static Movimentacao movement(String type, String value) {
        Movimentacao movement = new Movimentacao();
        movement.setTipo(type);
        movement.setValor(value);
        return movement;
    }
}
