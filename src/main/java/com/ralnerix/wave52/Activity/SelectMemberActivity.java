/*
 * Lists the signed-in member's contacts from SQLController and lets the user check several of
 * them. Contacts with id 0, and those whose id is in the "list" extra, are left out. Each tap goes
 * through onMemberClick, which toggles the row's checked flag. Done returns the checked members as
 * "selected". onMemberClick is protected, so a subclass can change what a tap does while keeping
 * the same list and adapter.
 */
package com.ralnerix.wave52.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.ralnerix.wave52.Adapter.SelectMemberAdapter;
import com.ralnerix.wave52.DBUtils.SQLController;
import com.ralnerix.wave52.Model.SessionManager;
import com.ralnerix.wave52.R;
import com.ralnerix.wave52.SignalRModels.Member;

import java.util.ArrayList;

/**
 * Picks several of the member's contacts who are members, leaving out the ids in "list"; done
 * returns the checked ones as "selected".
 */
public class SelectMemberActivity extends AppCompatActivity {

    /**
     * The members list is protected because subclasses index it by adapter position; it must stay
     * in the same order as the adapter's rows.
     */
    protected ArrayList<Member> members = new ArrayList<>();
    protected SelectMemberAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_member);
        setTitle(getIntent().getStringExtra("title"));
        // This is null when the caller sends no "list" extra; contains treats null as an empty
        // list.
        int[] excluded = getIntent().getIntArrayExtra("list");
        SessionManager sessionManager = new SessionManager(this);
        for (Member member : new SQLController(this).getContacts(sessionManager.getIntPref("memberId"))) {
            // A contact is kept only if its id is not 0 and not in the excluded ids.
            if (member.getId() != 0 && !contains(excluded, member.getId())) {
                members.add(member);
            }
        }
        mAdapter = new SelectMemberAdapter(this, new SelectMemberAdapter.Callback() {
            @Override
            public void onLayoutClick(int position) {
                // The tap is routed through the overridable method, so a subclass can replace the
                // toggle.
                onMemberClick(position);
            }
        }, members);
        RecyclerView memberList = (RecyclerView) findViewById(R.id.member_list);
        memberList.setLayoutManager(new LinearLayoutManager(this));
        memberList.setAdapter(mAdapter);
        Button doneBtn = (Button) findViewById(R.id.done_btn);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked members are returned in list order, not in the order they were tapped.
                ArrayList<Member> selected = new ArrayList<>();
                for (Member member : members) {
                    if (member.isChecked()) {
                        selected.add(member);
                    }
                }
                Intent result = new Intent();
                // The ArrayList goes in as a Serializable extra, so Member has to be serializable
                // for this to work.
                result.putExtra("selected", selected);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    protected void onMemberClick(int position) {
        // A negative position, such as RecyclerView.NO_POSITION (-1), is ignored.
        if (position >= 0) {
            members.get(position).toggleChecked();
            // Only the changed row is redrawn, not the whole list.
            mAdapter.notifyItemChanged(position);
        }
    }

    /**
     * A linear scan of the ids; null ids or no match gives false.
     */
    private static boolean contains(int[] ids, int id) {
        if (ids != null) {
            for (int each : ids) {
                if (each == id) {
                    return true;
                }
            }
        }
        return false;
    }
}
