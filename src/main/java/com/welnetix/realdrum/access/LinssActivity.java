/*
 * Shows a privacy-policy page. activity_linss is inflated, initview sets the title and its colour
 * and wires up the back row, and a click on that row closes the activity.
 */
package com.welnetix.realdrum.access;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetix.realdrum.R;

public class LinssActivity extends Activity implements View.OnClickListener{

    private LinearLayout id_back;
    private TextView seti;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linss);

        initview();
    }

    private void initview(){
        id_back  = this.findViewById(R.id.id_back);
        seti     = this.findViewById(R.id.seti);

        id_back.setOnClickListener(this);
        seti.setText("隐私政策");
        seti.setTextColor(this.getResources().getColor(R.color.sduent));
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_back:
                // The switch has only this case, so a click from any other view sent here does
                // nothing.
                finish();
        }
    }
}
