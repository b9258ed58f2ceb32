package com.ralnerix.wave52.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Picks one contact who is a member and not among the ids in "list"; a tap returns its "id".
 */
public class SelectNewMemberActivity extends SelectMemberActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Add Member");
        findViewById(com.ralnerix.wave52.R.id.done_btn).setVisibility(View.GONE);
    }

    @Override
    protected void onMemberClick(int position) {
        if (position >= 0) {
            Intent result = new Intent();
            result.putExtra("id", members.get(position).getId());
            setResult(RESULT_OK, result);
            finish();
        }
    }
}
