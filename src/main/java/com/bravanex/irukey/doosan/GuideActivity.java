/*
 * Shows a guide screen whose start button opens MainActivity with TabInit set to 0 and then closes
 * the guide. The screen stores itself in contexta so other classes can finish it, and hides the
 * action bar, showing a toast if there is none.
 */
package com.bravanex.irukey.doosan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class GuideActivity extends AppCompatActivity implements View.OnClickListener{
    public static Activity contexta = null;
    private Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        contexta=GuideActivity.this;
        btnNext = findViewById(R.id.btn_guide_start);
        btnNext.setOnClickListener(this);

        try{
            getSupportActionBar().hide();
        }catch(NullPointerException e){
            Toast.makeText(this,R.string.err_guide1,Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id){
            case R.id.btn_guide_start:
                Intent intent = new Intent(GuideActivity.this,MainActivity.class);
                intent.putExtra("TabInit",0);
                // If a MainActivity is already in the task, CLEAR_TOP removes the activities above
                // it rather than stacking another one on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
        }
    }

}
