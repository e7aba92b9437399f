/*
 * Shows one movie list fragment at a time in R.id.container: the home feed on first launch, then a
 * genre, year or search list chosen from the action bar. showList replaces the current list and
 * records the change on the back stack, so Back restores the previous list. The first feed is
 * added without the back stack. Genre and year entries are built at runtime from string arrays and
 * are told apart by their group id.
 */
package elvilia.latestmovies;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Hosts the movie lists: the home feed first, then the genre, year or search that the user picks
 * from the menu. Back returns to the previous list.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Only on a fresh start, because after recreation the fragment manager restores its own
        // fragments, and replacing here would drop that stack.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, GenricFrag.newInstance("home")).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Drops focus so the keyboard goes away before the results list replaces the
                // current one.
                searchView.clearFocus();
                showList(SearchFrag.newInstance(query));
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the SearchView; the list changes only on
                // submit.
                return false;
            }
        });
        // Each choice goes in the group of its submenu, so onOptionsItemSelected can tell them apart.
        for (String genre : getResources().getStringArray(R.array.genres)) {
            // Every entry gets item id Menu.NONE, so inside a group only the title tells entries
            // apart.
            menu.findItem(R.id.genres).getSubMenu().add(R.id.genres, Menu.NONE, Menu.NONE, genre);
        }
        for (String year : getResources().getStringArray(R.array.years)) {
            menu.findItem(R.id.years).getSubMenu().add(R.id.years, Menu.NONE, Menu.NONE, year);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getGroupId() == R.id.genres) {
            // The lowercased title becomes the category, e.g. "Action" gives "action".
            showList(GenricFrag.newInstance(item.getTitle().toString().toLowerCase()));
            return true;
        } else if (item.getGroupId() == R.id.years) {
            // For example, the title 2017 gives "release/2017/".
            showList(YearFrag.newInstance("release/" + item.getTitle() + "/"));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each call adds a back-stack entry, so Back undoes exactly one pick or search; commit is
     * asynchronous, so the new fragment is in place only once the transaction runs.
     */
    void showList(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }
}
