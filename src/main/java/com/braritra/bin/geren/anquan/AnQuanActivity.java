/*
 * Shows the security settings page, with three tappable rows: one closes the page, and the other
 * two open the password-change and phone-change pages. The "uid" extra from the launching intent
 * is passed on unchanged to whichever page is opened. This page then finishes, so going back from
 * that page skips over it.
 */
package com.braritra.bin.geren.anquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.braritra.bin.jiaju.GongJuActivity;
import com.braritra.bin.jiaju.R;

/**
 * 个人中心的安全中心页面
 *
 */
public class AnQuanActivity extends GongJuActivity {

    RelativeLayout layout;
    RelativeLayout layout2;
    RelativeLayout layout3;

    /**
     * Read once in onCreate from the "uid" extra; it is null if the launcher supplied none, and is
     * then forwarded as null.
     */
    String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anquan);

        uid = getIntent().getStringExtra("uid");

        layout = (RelativeLayout) findViewById(R.id.aq_ht);
        layout2 = (RelativeLayout) findViewById(R.id.aq_mm);
        layout3 = (RelativeLayout) findViewById(R.id.aq_sj);

        layout.setOnClickListener(new MyClick());
        layout2.setOnClickListener(new MyClick());
        layout3.setOnClickListener(new MyClick());
    }

    /**
     * One class serves all three rows and picks the action by view id; the ids are distinct, so at
     * most one branch runs per click.
     */
    private class MyClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.aq_ht) {
                finish();
            }

            if (v.getId() == R.id.aq_mm) {
                Intent intent = new Intent(AnQuanActivity.this,XiuGaiMMActivity.class);
                intent.putExtra("uid",uid);
                startActivity(intent);
                finish();
            }

            if (v.getId() == R.id.aq_sj) {
                Intent intent = new Intent(AnQuanActivity.this,XiuGaiSJActivity.class);
                intent.putExtra("uid",uid);
                startActivity(intent);
                finish();
            }

        }
    }

}
