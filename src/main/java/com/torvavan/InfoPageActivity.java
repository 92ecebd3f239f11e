/*
 * Shows a summary of the stored member profile. The logo is loaded with Glide from the saved URL,
 * and company, member name, type and balance come from MySharedPreference. Tapping OK opens
 * PinActivity and finishes this screen, so back does not return here.
 */
package com.torvavan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class InfoPageActivity extends AppCompatActivity {

    TextView tvCmp, tvPerson, tvBalance, tvTypeTitle;
    Button btnOk;
    ImageView ivLogo;
    MySharedPreference myPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_page);

        myPref = new MySharedPreference(this);
        tvCmp = findViewById(R.id.tvCmp);
        tvPerson = findViewById(R.id.tvPerson);
        tvBalance = findViewById(R.id.tvBalance);
        tvTypeTitle = findViewById(R.id.tvTypeTitle);
        btnOk = findViewById(R.id.btnOk);
        ivLogo = findViewById(R.id.imgLogo);

        // Glide loads the image off the main thread and binds the request to this activity's
        // lifecycle.
        Glide.with(this).load(myPref.getLogoUrl()).into(ivLogo);

        tvBalance.setText("" + myPref.getBalance());
        tvCmp.setText("" + myPref.getCompanyName());
        tvPerson.setText("" + myPref.getMemberName());
        tvTypeTitle.setText("" + myPref.getMemberType());

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(getApplicationContext(), PinActivity.class);
                startActivity(in);
                finish();
            }
        });

    }
}
