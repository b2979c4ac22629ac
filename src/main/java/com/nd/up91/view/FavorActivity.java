/*
 * Sets the favor layout and gives its header the favor_title string as centre text; no other logic
 * lives in this class.
 */
package com.nd.up91.view;

import android.os.Bundle;

import com.nd.up91.common.BaseActivity;
import com.nd.up91.p126.R;
import com.nd.up91.view.widget.CustomHeaderFragment;

public class FavorActivity extends BaseActivity {

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        setContentView(R.layout.favor);
    }
    
    @Override
    protected void initViews(){
        CustomHeaderFragment fgHeader = (CustomHeaderFragment) getSupportFragmentManager().findFragmentById(R.id.header);
        fgHeader.setCenterText(R.string.favor_title);
    }
    
}
