/*
 * Shows the city picked on the list page and lets the user open it, reading the city from the
 * activity-scoped CitiesViewModel, so currentCity must already be set when the view is created.
 * The label for the stored data version follows the view model's cityDataVersion through an
 * observer. Opening writes the city's versions to AppSettings, then pushes the new version and the
 * chosen city into the view model's LiveData, where any observer of selectedCity receives it.
 */
package cities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import base.BackHandlerFragment;

import ua.in.citybus.CitiesActivity;
import ua.in.citybus.model.City;
import ua.in.citybus.rivne.R;

import utils.AnalyticsHelper;
import utils.AppSettings;

/**
 * Page 2: the current city. Its open button stores the city's versions and opens the city.
 */
public class CitiesItemFragment extends BackHandlerFragment
{
  private CitiesViewModel viewModel;

  /**
   * The stored versions reach both the city's and the required ones, so the city's data counts
   * as valid.
   */
  private void onOpenClicked(View button)
  {
    final City city = viewModel.currentCity;
    // The stored database version never falls below the one remote configuration requires: a city
    // version of 3 with a required version of 5 gives 5, and a required version of 0 (none
    // configured) keeps 3.
    final long dbVersion = Math.max(city.getDbVersion(), AnalyticsHelper.getRequiredVersion(city.getId(), true));
    AppSettings.setDbVersion(city.getId(), dbVersion);
    AppSettings.setDataVersion(city.getId(), AnalyticsHelper.getRequiredVersion(city.getId(), false));
    AppSettings.setCityDataVersion(city.getId(), dbVersion);
    // Updates the version label through the observer set in onViewCreated.
    viewModel.cityDataVersion.setValue(dbVersion);
    viewModel.selectedCity.setValue(city);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.fragment_cities_item, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    final CitiesActivity activity = (CitiesActivity) requireActivity();
    // The provider is keyed on the activity, so this is the same instance into which the list page
    // wrote currentCity.
    viewModel = new ViewModelProvider(activity).get(CitiesViewModel.class);
    activity.setCurrentPage(2);
    viewModel.titleResource.setValue(R.string.cities_item_title);
    viewModel.homeButtonsVisible.setValue(true);

    final City city = viewModel.currentCity;
    ((TextView) view.findViewById(R.id.cities_item_name)).setText(city.getName());
    ((TextView) view.findViewById(R.id.cities_item_region)).setText(city.getRegion());
    final TextView dataView = view.findViewById(R.id.cities_item_data);
    // A version of 0, which AppSettings returns when nothing is stored for the city, shows the
    // no-data text instead of a number.
    viewModel.cityDataVersion.observe(getViewLifecycleOwner(), version -> dataView.setText(version > 0 ? getString(R.string.cities_item_data_version, version) : getString(R.string.cities_item_data_none)));
    view.findViewById(R.id.cities_item_open).setOnClickListener(this::onOpenClicked);
  }

  @Override
  public boolean handleBackPressed()
  {
    // Returning false leaves the Back press to the activity.
    return false;
  }
}
