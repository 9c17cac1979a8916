/*
 * Lists the repository's cities whose display flag is not 0, and on a tap makes the tapped one the
 * current city of the shared CitiesViewModel, loads its stored data version and asks the activity
 * for page 2. The adapter rows and the City objects are built in the same loop, so a list position
 * indexes both. The page also sets its number, its title and hidden home buttons, and adds the
 * cities menu.
 */
package cities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import base.BackHandlerFragment;

import ua.in.citybus.CitiesActivity;
import ua.in.citybus.CityBusApplication;
import ua.in.citybus.model.City;
import ua.in.citybus.rivne.R;

import utils.AppSettings;

/**
 * Page 1: the cities that are on display. Tapping one shows its page.
 */
public class CitiesListFragment extends BackHandlerFragment
{
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Without this call onCreateOptionsMenu is not called for this fragment.
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    inflater.inflate(R.menu.menu_cities, menu);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.fragment_cities_list, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    final CitiesActivity activity = (CitiesActivity) requireActivity();
    final CitiesViewModel viewModel = new ViewModelProvider(activity).get(CitiesViewModel.class);
    activity.setCurrentPage(1);
    viewModel.titleResource.setValue(R.string.cities_list_title);
    viewModel.homeButtonsVisible.setValue(false);

    // cities and rows grow together, so index i of one matches index i of the other; the click
    // handler depends on this.
    final List<City> cities = new ArrayList<>();
    final List<Map<String, String>> rows = new ArrayList<>();
    for (City city : CityBusApplication.getDataRepository().getCities())
    {
      // Cities with display 0 are left out of both lists; if every city is hidden, the list is
      // empty.
      if (city.getDisplay() == 0)
        continue;
      cities.add(city);
      final Map<String, String> row = new HashMap<>();
      row.put("name", city.getName());
      row.put("region", city.getRegion());
      rows.add(row);
    }
    final ListView list = view.findViewById(R.id.cities_list);
    // The keys name and region fill text1 and text2 of the platform's two-line row.
    list.setAdapter(new SimpleAdapter(activity, rows, android.R.layout.simple_list_item_2, new String[]{"name", "region"}, new int[]{android.R.id.text1, android.R.id.text2}));
    list.setOnItemClickListener((parent, item, position, id) ->
    {
      viewModel.currentCity = cities.get(position);
      // Sets the version before showing page 2 so the item page's label starts with it; 0 when
      // nothing is stored for the city.
      viewModel.cityDataVersion.setValue(AppSettings.getCityDataVersion(viewModel.currentCity.getId()));
      activity.showPage(2);
    });
  }

  @Override
  public boolean handleBackPressed()
  {
    return false;
  }
}
