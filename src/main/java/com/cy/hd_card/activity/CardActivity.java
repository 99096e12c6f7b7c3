/*
 * Shows the activity_card layout and places a single CardFragment in its main container.
 */
package com.cy.hd_card.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.cy.hd_card.R;
import com.cy.hd_card.activity.fragment.CardFragment;

public class CardActivity extends AppCompatActivity {
    private FrameLayout main_container;
    private FragmentTransaction ft;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);
        main_container = findViewById(R.id.main_container);
        // Only on a fresh start: after recreation the fragment manager restores the CardFragment
        // by itself, so adding it again would put a second copy in the container.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.main_container,new CardFragment()).commit();
    }
}
