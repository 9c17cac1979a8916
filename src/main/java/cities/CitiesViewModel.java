/*
 * Holds, as LiveData, the page title, home-button visibility, the city chosen for opening and its
 * data version, which the activity and its pages share; currentCity is a plain field written by
 * the list page and read by the item page.
 */
package cities;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import ua.in.citybus.model.City;

/**
 * State shared by CitiesActivity and its pages.
 */
public class CitiesViewModel extends ViewModel
{
  public final MutableLiveData<Integer> titleResource = new MutableLiveData<>();
  public final MutableLiveData<Boolean> homeButtonsVisible = new MutableLiveData<>();
  public final MutableLiveData<City> selectedCity = new MutableLiveData<>();
  public final MutableLiveData<Long> cityDataVersion = new MutableLiveData<>();
  public City currentCity;
}
