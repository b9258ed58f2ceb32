/*
 * Builds the home screen. It saves a SessionManager in a static field and starts SignalRService.
 * It reads the recent chats, contacts, group chats and events from SQLController for the signed-in
 * member id, and gives them to four fragments shown under tabs through PagesAdapter. It also fills
 * a two-entry drawer, Status and Feedback, each with an icon, and each entry opens its screen.
 * toggleDrawer lets other code open or close that drawer once onCreate has set it up.
 */
package com.ralnerix.wave52.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnerix.wave52.Adapter.PagesAdapter;
import com.ralnerix.wave52.DBUtils.SQLController;
import com.ralnerix.wave52.Model.Information;
import com.ralnerix.wave52.Model.SessionManager;
import com.ralnerix.wave52.R;
import com.ralnerix.wave52.Service.SignalRService;

/**
 * The home screen: the chats, contacts, groups and events pages under tabs, filled from the
 * database, and a drawer leading to the status and feedback screens. It starts SignalRService.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * This is static, so it holds the instance made by the latest onCreate and stays null until
     * one has run.
     */
    public static SessionManager sessionManager;
    private DrawerLayout drawerLayout;
    private ListView drawerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        sessionManager = new SessionManager(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Starting a service that is already running does not create a second instance, but the
        // service gets another start call on each onCreate.
        startService(new Intent(this, SignalRService.class));

        // All four lists are read here on the main thread, at creation time; the pages get what
        // the database held then.
        SQLController sqlController = new SQLController(this);
        final int memberId = sessionManager.getIntPref("memberId");
        Fragment[] pages = {
                FragmentChat.newInstance(sqlController.getRecentChat(memberId)),
                FragmentContact.newInstance(sqlController.getContacts(memberId), ""),
                FragmentGroup.newInstance(sqlController.getGroupRecentChat(memberId)),
                FragmentEvent.newInstance(sqlController.getEventList())};
        String[] titles = {"Chats", "Contacts", "Groups", "Events"};
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new PagesAdapter(getSupportFragmentManager(), pages, titles));
        // A limit equal to the page count (4) keeps every tab's fragment alive, so switching tabs
        // does not rebuild a page or lose its state.
        viewPager.setOffscreenPageLimit(pages.length);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.drawer_list);
        Information status = new Information();
        status.title = "Status";
        status.iconId = R.drawable.user;
        Information feedback = new Information();
        feedback.title = "Feedback";
        feedback.iconId = R.drawable.txt;
        // ArrayAdapter inflates spinner_item and expects its root to be a TextView; getView then
        // sets the text from title, because otherwise the item's toString would be shown.
        drawerList.setAdapter(new ArrayAdapter<Information>(this, R.layout.spinner_item, new Information[]{status, feedback}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView item = (TextView) super.getView(position, convertView, parent);
                item.setText(getItem(position).title);
                // The icon goes on the left side only; the zeros mean no drawable on the other
                // sides.
                item.setCompoundDrawablesWithIntrinsicBounds(getItem(position).iconId, 0, 0, 0);
                return item;
            }
        });
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawer(GravityCompat.START);
                // Position 0 opens StatusActivity and any other position opens FeedbackActivity,
                // so adding a drawer entry means changing this choice.
                startActivity(new Intent(HomeActivity.this, position == 0 ? StatusActivity.class : FeedbackActivity.class));
            }
        });
    }

    /**
     * Opens the start drawer if it is closed and closes it if it is open. drawerLayout is set in
     * onCreate, so this must not run before that.
     */
    public void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }
}
