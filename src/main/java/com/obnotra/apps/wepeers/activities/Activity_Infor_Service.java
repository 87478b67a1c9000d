/*
 * Displays the description, service title and job title of the service that AppUtil holds as last
 * clicked, and closes when the toolbar's navigation icon is tapped.
 */
package com.obnotra.apps.wepeers.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.obnotra.apps.wepeers.common.AppUtil;
import com.liaofu.R;

public class Activity_Infor_Service extends ActionBarActivity {
    private static String LOG_TAG = Activity_Infor_Service.class.getSimpleName();
    private Toolbar toolbar;
    public Activity_Infor_Service parent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_infor_service);
        parent = this;
        initWiget();
    }

    /**
     * Views are filled once here from AppUtil's clicked service, so that service must be set
     * before this activity starts.
     */
    public void initWiget(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Navigation simply finishes the activity and saves nothing.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });
        ((TextView)findViewById(R.id.serviceIntro)).setText(AppUtil.getInstance().getServiceInforClicked().getServiceDescription());
        ((TextView)findViewById(R.id.serviceTitle)).setText(AppUtil.getInstance().getServiceInforClicked().getServiceTitle());
        ((TextView)findViewById(R.id.jobTitle)).setText(AppUtil.getInstance().getServiceInforClicked().getJobTitle());
    }
}
