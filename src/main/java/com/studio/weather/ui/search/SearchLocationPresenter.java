/*
 * Search logic behind SearchView. Queries are debounced and answered first from stored results and
 * city tables; they go to a remote search only when nothing local matches. Typed text enters
 * through submitQuery into a PublishSubject, and after a 600 ms pause the latest text becomes
 * lastQuery. searchAddress then looks that text up on an io thread. An empty local result triggers
 * searchRemote, whose callbacks store the returned places under the normalized query and rerun the
 * local lookup so the new entries are shown. Each step checks lastQuery and drops answers for any
 * other text.
 */
package com.studio.weather.ui.search;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.TextUtils;

import common.utils.AppUtils;
import common.utils.LogUtils2;

import com.studio.weather.core.AppDataManager;
import com.studio.weather.datasource.remote.SearchCallback;
import com.studio.weather.data.models.Address;
import com.studio.weather.data.models.FamousCity;
import com.studio.weather.data.models.LocalCity;
import com.studio.weather.data.models.PlacesOSM;
import com.studio.weather.data.models.ResultOpenStreetMap;
import com.studio.weather.data.models.location.SearchAddress;
import com.studio.weather.data.models.location.SearchAddressEntity;
import com.studio.weather.core.base.BasePresenter;
import com.studio.weather.utils.WeatherUtils;
import com.studio.weather.core.local.database.AddressRepository;
import com.studio.weather.datasource.remote.search.RemoteSearchService;
import com.studio.weather.ui.search.models.AddressComponent;
import com.studio.weather.ui.search.models.ResultSearch;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SearchLocationPresenter extends BasePresenter<SearchView>
        implements SearchCallback {

    /**
     * Source of typed queries. It is created in setupSearchDebounce and cleared in detachView.
     */
    private PublishSubject<String> searchSubject;

    /**
     * Created with this presenter as its SearchCallback, so remote answers arrive through
     * onOsmResult, onSearchResult or onSearchError.
     */
    private RemoteSearchService remoteSearchService;
    private AddressRepository addressRepository = AppDataManager.getInstance().getRepository();
    /**
     * The latest query to leave the debounce. For example, if "par" is still pending when "paris"
     * becomes lastQuery, the "par" answer is dropped.
     */
    private String lastQuery;


    /**
     * Builds the debounce pipeline and loads famous cities before any view has been attached.
     */
    public SearchLocationPresenter() {
        init();
    }

    /**
     * Stores remote results and then shows them. On an io thread the query is normalized and
     * lower-cased into the storage key, and nothing is written if that key is already stored. OSM
     * places take precedence when both sources are given. On success searchAfterSave runs on the
     * main thread; an exception is only logged and no list is shown.
     */
    @SuppressLint("CheckResult")
    private void saveSearchResults(final String q,
                                   final ResultSearch result,
                                   final ResultOpenStreetMap resultOpenStreetMap) {
        if (q == null || q.isEmpty()) return;

        Observable.create(e -> {
            try {
                String query = WeatherUtils.normalizeQuery(q).toLowerCase();
                if (!addressRepository.hasAddress(query)) {
                    SearchAddress searchAddress = new SearchAddress();
                    searchAddress.setKey(query);

                    final List<SearchAddressEntity> searchAddressEntities = new ArrayList<>();
                    // Coordinates arrive as strings. A place whose lat or lon fails
                    // Double.parseDouble is skipped on its own, and the rest are kept.
                    if (resultOpenStreetMap != null && resultOpenStreetMap.placesOSMArrayList != null) {
                        for (int i = 0; i < resultOpenStreetMap.placesOSMArrayList.size(); i++) {
                            try {
                                PlacesOSM addressOSM = resultOpenStreetMap.placesOSMArrayList.get(i);
                                SearchAddressEntity entity = new SearchAddressEntity();
                                entity.setAddress_name(addressOSM.getDisplay_name());
                                entity.setCountry_name(WeatherUtils.getCountryName(addressOSM.getDisplay_name()));
                                entity.setLatitude(Double.parseDouble(addressOSM.getLat()));
                                entity.setLongitude(Double.parseDouble(addressOSM.getLon()));
                                searchAddressEntities.add(entity);
                            } catch (NumberFormatException e1) {
                                e1.printStackTrace();
                            }
                        }
                    } else if (result != null && result.results != null) {
                        for (int i = 0; i < result.results.size(); i++) {
                            try {
                                AddressComponent addressComponent = result.results.get(i);
                                SearchAddressEntity entity = new SearchAddressEntity();
                                entity.setAddress_name(addressComponent.formatted_address);
                                entity.setCountry_name(WeatherUtils.getComponentCountryName(addressComponent));
                                entity.setLatitude(addressComponent.geometry.location.lat);
                                entity.setLongitude(addressComponent.geometry.location.lng);

                                // Entries whose formatted address is the bare ", , " are dropped
                                // here. searchInMemory applies the same filter when reading stored
                                // entries back.
                                if (!TextUtils.equals(addressComponent.formatted_address , ", , ")){
                                    searchAddressEntities.add(entity);
                                }


                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }

                    LogUtils2.log("saveResultFromServer - results: " + searchAddressEntities.size());

                    addressRepository.saveAddresses(searchAddress, searchAddressEntities);
                }

                // Emitted whether or not anything new was written, so a query already stored is
                // still re-read and shown.
                e.onNext(Boolean.TRUE);
            } catch (Exception ex) {
                LogUtils2.logError(ex);
                e.onError(ex);
            }
            e.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> searchAfterSave(q),
                        throwable -> LogUtils2.log(throwable.getMessage()));
    }

    /**
     * Re-reads the stored results after a save and shows them, but only if a view is attached and
     * the query is still the latest. An error shows an empty list under the same condition.
     */
    @SuppressLint("CheckResult")
    private void searchAfterSave(String query) {

        Observable.create(e -> {
            List<AddressComponent> addresses = searchInMemory(query);
            e.onNext(addresses);
            e.onComplete();

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        addresses -> {
                            List<AddressComponent> list = (List<AddressComponent>) addresses;
                            LogUtils2.log("searchAddressAfterSaveToDB: " + list.size());
                            if (getView() == null || !query.equals(lastQuery)) return;

                            getView().showAddresses(list);
                        },
                        throwable -> {
                            LogUtils2.log(throwable.getMessage());
                            if (getView() == null || !query.equals(lastQuery)) return;

                            getView().showAddresses(new ArrayList<AddressComponent>());
                        });
    }

    /**
     * Runs off the main thread. Returns the stored results for the normalized query, then the
     * matching famous and local cities. A null or empty query, or no attached view, gives an empty
     * list; for example, "" returns [] without touching the repository.
     */
    private List<AddressComponent> searchInMemory(String query) {
        List<AddressComponent> addresses = new ArrayList<>();
        if (query != null && !query.isEmpty() && getView() != null) {
            SearchAddress searchAddress = addressRepository.getSearchAddress(WeatherUtils
                    .normalizeQuery(query));
            if (searchAddress != null && searchAddress.getResults() != null) {

                for (int i = 0; i < searchAddress.getResults().size(); i++) {
                    AddressComponent component = new AddressComponent();
                    component.formatted_address = searchAddress.getResults().get(i).getAddress_name();
                    component.insertLocation(searchAddress.getResults().get(i).getLatitude(),
                            searchAddress.getResults().get(i).getLongitude());
                    component.insertComponents(searchAddress.getResults().get(i).getCountry_name());
                    if (!TextUtils.equals(component.formatted_address , ", , ")){
                        addresses.add(component);
                    }

                }
            }

            appendLocalCities(query, addresses);
        }
        LogUtils2.log("searchAddressInMemory: " + addresses.size());
        return addresses;
    }

    /**
     * Local lookup for a debounced query. On the main thread, a non-empty query with no local
     * matches goes to searchRemote; otherwise the list is shown, even when empty. For example, ""
     * shows an empty list instead of calling the remote search.
     */
    @SuppressLint("CheckResult")
    private void searchAddress(final String query) {
        Observable.create(e-> {
            final List<AddressComponent> addresses = searchInMemory(query);
            e.onNext(addresses);
            e.onComplete();
        })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                            List<AddressComponent> addresses = (List<AddressComponent>) result;
                            if (getView() == null || !query.equals(lastQuery)) return;

                            if (!query.isEmpty()
                                    && addresses.isEmpty()) {
                                searchRemote(query);
                            } else {
                                getView().showAddresses(addresses);
                            }
                        },
                        throwable -> {
                            LogUtils2.log(throwable.getMessage());
                            if (getView() == null || !query.equals(lastQuery)) return;

                            getView().showAddresses(new ArrayList<AddressComponent>());
                        });
    }

    /**
     * Only the last text of a burst gets through. Typing p, pa, par with gaps under 600 ms emits
     * just "par", 600 ms after the last keystroke. lastQuery is set on the main thread before the
     * lookup starts.
     */
    @SuppressLint("CheckResult")
    private void setupSearchDebounce() {
        searchSubject = PublishSubject.create();
        searchSubject
                .debounce(600L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    lastQuery = s;
                    searchAddress(lastQuery);
                });
    }

    private void init() {
        remoteSearchService = new RemoteSearchService(this);
        setupSearchDebounce();
        loadFamousCities();
    }

    /**
     * Empty text is submitted too. It ends as an empty list, never a remote search.
     */
    public void submitQuery(String query) {
        searchSubject.onNext(query);
    }

    /**
     * Appends famous-city and then local-city matches for the normalized query after what the list
     * already holds. A repository failure is logged and leaves whatever was appended up to that
     * point.
     */
    public void appendLocalCities(String query, List<AddressComponent> addresses) {
        try {
            // 1. Thêm famous cities
            List<FamousCity> famousCityList = addressRepository.getFamousCities(WeatherUtils
                    .normalizeQuery(query));
            List<LocalCity> localCities = addressRepository.getLocalCities(WeatherUtils
                    .normalizeQuery(query));

            if (famousCityList != null) {
                for (int i = 0; i < famousCityList.size(); i++) {
                    AddressComponent addressComponent = new AddressComponent();
                    addressComponent.formatted_address = famousCityList.get(i).getAddress_name();
                    addressComponent.insertLocation(famousCityList.get(i).getLatitude(), famousCityList.get(i).getLongitude());
                    addressComponent.insertComponents(famousCityList.get(i).getCountry_name());
                    addresses.add(addressComponent);


                }
            }

            // 2. Thêm Local Cities
            if (localCities != null) {
                for (int i = 0; i < localCities.size(); i++) {
                    AddressComponent addressComponent = new AddressComponent();
                    addressComponent.formatted_address = localCities.get(i).getAddress_name();
                    addressComponent.insertLocation(localCities.get(i).getLatitude(), localCities.get(i).getLongitude());
                    addressComponent.insertComponents(localCities.get(i).getCountry_name());
                    addresses.add(addressComponent);

                }
            }
        } catch (Exception e) {
            LogUtils2.logError(e);
        }
    }

    /**
     * The network is checked through the view's context, so a view must be attached. Without a
     * network the no-internet notice is shown and nothing is sent. Otherwise the progress bar
     * appears and the answer comes back through the callbacks below.
     */
    public void searchRemote(String query) {
        if (!AppUtils.isNetworkAvailable(getView().getContext())) {
            getView().showNoInternet();
            return;
        }

        getView().showProgress();
        remoteSearchService.search(query);
    }

    /**
     * An OSM answer is kept only if it is for the latest query, has a place list and a view is
     * attached. It is then stored and shown through saveSearchResults.
     */
    @Override
    public void onOsmResult(final String q,
                            ResultOpenStreetMap resultOpenStreetMap) {
        if (!q.equals(lastQuery)) return;
        if (resultOpenStreetMap.placesOSMArrayList == null || !isViewAttached()) return;

        saveSearchResults(q, null, resultOpenStreetMap);
    }

    /**
     * A failed search for the latest query shows an empty list. This also hides the progress bar
     * and shows the "no address" text for non-blank input.
     */
    @Override
    public void onSearchError(String q, String message) {
        if (!q.equals(lastQuery)) return;
        if (getView() != null) {
            getView().showAddresses(new ArrayList<AddressComponent>());
        }
    }

    /**
     * Applies the same checks as onOsmResult to the other result type.
     */
    @Override
    public void onSearchResult(final String q, ResultSearch result) {
        if (!q.equals(lastQuery)) return;
        if (result.results == null || !isViewAttached()) return;

        saveSearchResults(q, result, null);
    }

    /**
     * Once the subject is cleared here, submitQuery must not be called again.
     */
    @Override
    public void detachView() {
        searchSubject = null;
        super.detachView();
    }

    /**
     * Looks the address up by its formatted address. The save is posted 100 ms later to the
     * current thread's looper, so onAddressSelected has already requested finish() before the
     * write happens.
     */
    public void saveAddress(Address address) {
        // Only saves addresses that are not stored yet
        Address stored = addressRepository.findAddress(address.getFormattedAddress());
        if (stored == null) {
            new Handler().postDelayed(() -> addressRepository.saveAddress(address), 100);
        }
    }

    /**
     * Shows every famous city when the repository returns a list and a view is attached; otherwise
     * it does nothing.
     */
    public void loadFamousCities() {
        List<FamousCity> famousCities = addressRepository.getAllFamousCities();
        if (famousCities != null && getView() != null) {
            getView().showFamousCities(famousCities);
        }
    }
}
