package com.solrelix.admin.iscout.activity;

import com.solrelix.admin.iscout.AppTest;
import com.solrelix.admin.iscout.R;
import com.solrelix.admin.iscout.helper.Preferencias;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class CreateAccountTest extends AppTest {

    @Test
    public void signUpWritesTheAccountAndOpensTheMainScreen() {
        String phone = signUp("Ana Lima", "11", "987654321");

        assertEquals(phone, new Preferencias(RuntimeEnvironment.getApplication()).getUserPhone());
    }
}
