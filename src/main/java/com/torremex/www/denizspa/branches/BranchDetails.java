/*
 * Fetches one branch's details by the intent's "id" (0 when missing) in the user's language and
 * fills four text views from the answer. The toolbar title comes from the intent's "Title",
 * replacing the default string set by initBackToolBar. The request is made only when
 * isConnectedDialog returns true; otherwise the views keep their layout text. The progress bar is
 * shown before the call and handed to ServerCallback along with it.
 */
package com.torremex.www.denizspa.branches;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torremex.www.denizspa.BaseBlackActivity;
import com.torremex.www.denizspa.R;
import com.torremex.www.denizspa.restful.RetrofitClient;
import com.torremex.www.denizspa.restful.ServerCallback;
import com.torremex.www.denizspa.utils.Dialogs;
import com.torremex.www.denizspa.utils.GlobalConstants;


/**
 * One branch, opened with its name as "Title" and its "id": address, phone and hours.
 */
public class BranchDetails extends BaseBlackActivity {

    private TextView branchName, branchAddress, branchPhone, branchHours;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch_details);
        initBackToolBar(R.string.BranchDetails_st);
        getSupportActionBar().setTitle(getIntent().getStringExtra("Title"));
        branchName = findViewById(R.id.branchName);
        branchAddress = findViewById(R.id.branchAddress);
        branchPhone = findViewById(R.id.branchPhone);
        branchHours = findViewById(R.id.branchHours);
        progressBar = findViewById(R.id.progressBar);
        if (Dialogs.isConnectedDialog(this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            RetrofitClient.getInstance(this).getAPIWorker().getBranchDetails(getIntent().getIntExtra("id", 0),
                    GlobalConstants.UserLanguageValue).enqueue(new ServerCallback<BranchesDetailsItems>(this, progressBar) {
                @Override
                public void onSucceeded(BranchesDetailsItems body) {
                    // Each field is set as received. TextView shows null text as empty, so a
                    // missing field leaves a blank line.
                    BranchesDetailsItems.Branch branch = body.getData();
                    branchName.setText(branch.getName());
                    branchAddress.setText(branch.getAddress());
                    branchPhone.setText(branch.getPhoneNumber());
                    branchHours.setText(branch.getWorkingHours());
                }
            });
        }
    }
}
