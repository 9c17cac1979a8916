/*
 * Runs the city selection screens: page 1 is a list of cities and page 2 a single city, each shown
 * as a tagged fragment in one container. A shared CitiesViewModel drives the toolbar title, the
 * home buttons and the chosen city through LiveData. Choosing a city stores it on
 * CityBusApplication, starts MainActivity and finishes this activity. currentPage changes only
 * through setCurrentPage or when it is restored from saved state, and it decides how back behaves.
 * A "city_id" extra in the launch intent opens that city's page directly.
 */
package ua.in.citybus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.appbar.AppBarLayout;

import java.util.Locale;

import base.BackHandlerFragment;

import cities.CitiesItemFragment;
import cities.CitiesListFragment;
import cities.CitiesViewModel;

import dialogs.AboutDialogFragment;

import ua.in.citybus.model.City;
import ua.in.citybus.rivne.R;

import utils.AppSettings;
import utils.UiUtils;

public class CitiesActivity extends AppCompatActivity
{
  private FragmentManager fragmentManager;
  private long lastBackPressTime = 0;
  private int currentPage;
  private CitiesViewModel viewModel;

  /**
   * Resource IDs of zero or below leave the title unchanged. The item page title also expands the
   * app bar, so this cast requires the toolbar's parent to be an AppBarLayout.
   */
  private static void updateToolbarTitle(Toolbar toolbar, Integer resourceID)
  {
    if (resourceID > 0)
    {
      toolbar.setTitle(resourceID);
      if (resourceID == R.string.cities_item_title)
        ((AppBarLayout) toolbar.getParent()).setExpanded(true);
    }
  }

  private void setHomeButtonsVisible(Boolean visible)
  {
    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      actionBar.setDisplayHomeAsUpEnabled(visible);
      actionBar.setDisplayShowHomeEnabled(visible);
    }
  }

  /**
   * Reuses a fragment already registered under the tag, or creates one through its no-argument
   * constructor; if that constructor fails, the error is printed and nothing is shown. Nothing is
   * committed while finishing or after state is saved, because a commit at that point would throw.
   * Every page shown is pushed onto the back stack under its tag, so the back stack count equals
   * the number of pages shown.
   */
  private void showFragment(Class<? extends Fragment> fragmentClass, String tag)
  {
    if (!isFinishing() && fragmentManager != null && !fragmentManager.isStateSaved())
    {
      Fragment fragment = fragmentManager.findFragmentByTag(tag);
      if (fragment == null)
      {
        try
        {
          fragment = fragmentClass.newInstance();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      if (fragment != null)
        fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment, tag).addToBackStack(tag).commit();
    }
  }

  @Override
  protected void attachBaseContext(Context newBase)
  {
    // Override application locale if language is set in settings
    final String lang = AppSettings.getLanguage();
    super.attachBaseContext(lang.equals("default") ? newBase : UiUtils.applyLocale(newBase, new Locale(lang)));
  }

  public void openCity(City city)
  {
    if (city == null)
      return;
    // The city is stored on the application before MainActivity starts, and finish() keeps this
    // screen out of the back stack.
    CityBusApplication.setCurrentCity(city);
    startActivity(new Intent(this, MainActivity.class));
    finish();
  }

  public void setCurrentPage(int page)
  {
    currentPage = page;
  }

  /**
   * Any page number other than 1 or 2 does nothing. This method does not update currentPage.
   */
  public void showPage(int page)
  {
    Class fragmentClass;
    String tag;
    switch (page)
    {
      case 1:
        fragmentClass = CitiesListFragment.class;
        tag = "cities_list_fragment";
        break;
      case 2:
        fragmentClass = CitiesItemFragment.class;
        tag = "cities_item_fragment";
        break;
      default:
        return;
    }
    showFragment(fragmentClass, tag);
  }

  public void showAboutDialog()
  {
    final Bundle args = new Bundle();
    final View center = findViewById(R.id.fragment_container);
    if (center != null)
    {
      // centerX is the container's right edge (its width plus its absolute X) and centerY is its
      // top. These three extras are left out when the container is missing.
      args.putInt("centerX", (int) (center.getWidth() + UiUtils.getAbsoluteX(center)));
      args.putInt("centerY", (int) UiUtils.getAbsoluteY(center));
      args.putInt("orientation", getResources().getConfiguration().orientation);
    }
    args.putInt("resource_icon", R.drawable.ic_info);
    args.putInt("resource_title", R.string.cities_about_title);
    args.putString("message", getString(R.string.cities_about_text));

    final AboutDialogFragment aboutDialog = new AboutDialogFragment();
    aboutDialog.setArguments(args);
    if (fragmentManager != null && !fragmentManager.isStateSaved())
      aboutDialog.show(fragmentManager, "cities_about_dialog");
  }

  @Override
  public void onBackPressed()
  {
    // The cast requires every fragment in the container to extend BackHandlerFragment. An empty
    // container, or a fragment that consumes back, ends the handling here.
    final BackHandlerFragment topFragment = (BackHandlerFragment) fragmentManager.findFragmentById(R.id.fragment_container);
    if (topFragment == null || topFragment.handleBackPressed())
      return;
    if (currentPage == 1)
    {
      // Example: presses at 10000 ms and 12000 ms are 2000 apart, so the activity finishes.
      // Presses at 10000 ms and 14000 ms show the toast again and restart the window from 14000.
      long currentTime = System.currentTimeMillis();
      // Exit only if back was pressed twice within 3.5 seconds
      if (currentTime - lastBackPressTime < 3500)
        finish();
      else
      {
        Toast.makeText(this, R.string.nav_quit_message, Toast.LENGTH_LONG).show();
        lastBackPressTime = currentTime;
      }
    }
    else
    {
      // A single back stack entry happens, for example, when the activity was launched straight
      // into page 2. A city with a stored data version above zero is opened; otherwise the list
      // page is pushed in place of leaving.
      if (fragmentManager.getBackStackEntryCount() == 1 && viewModel.currentCity != null)
      {
        if (AppSettings.getCityDataVersion(viewModel.currentCity.getId()) > 0)
        {
          openCity(viewModel.currentCity);
          return;
        }
        showPage(1);
      }
      else
        super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // Use rounded theme if set in settings
    if (AppSettings.getAppStyle() == 1)
      setTheme(R.style.AppTheme_NoActionBar_Rounded);

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cities);

    final Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setTitle("");
    setSupportActionBar(toolbar);

    // ViewModelProvider keeps the same CitiesViewModel across configuration changes, and these
    // observers are tied to this activity's lifecycle.
    viewModel = new ViewModelProvider(this).get(CitiesViewModel.class);
    viewModel.titleResource.observe(this, resourceID -> updateToolbarTitle(toolbar, resourceID));
    viewModel.homeButtonsVisible.observe(this, this::setHomeButtonsVisible);

    viewModel.selectedCity.observe(this, this::openCity);

    fragmentManager = getSupportFragmentManager();

    if (savedInstanceState == null)
    {
      // currentCity and its data version are set before page 2 is shown. After recreation,
      // FragmentManager restores the fragments itself, so only currentPage needs reading back.
      final long autoOpenID = getIntent().getLongExtra("city_id", 0);
      if (autoOpenID != 0)
      {
        viewModel.currentCity = CityBusApplication.getDataRepository().getCity(autoOpenID);
        viewModel.cityDataVersion.setValue(AppSettings.getCityDataVersion(autoOpenID));
        showPage(2);
      }
      else
        showPage(1);
    }
    else
      currentPage = savedInstanceState.getInt("current_page");

    // Runs on every creation, including recreation.
    CityBusApplication.getInstance().setCitySelectionRequired(false);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      case R.id.menu_action_about:
        showAboutDialog();
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    outState.putInt("current_page", currentPage);
    super.onSaveInstanceState(outState);
  }

  @Override
  public boolean onSupportNavigateUp()
  {
    // Up follows exactly the same path as back.
    onBackPressed();
    return super.onSupportNavigateUp();
  }
}
