/*
 * Fragment for one saved address that shows a WeatherDetailsView inside its frame. The address id
 * and page position come from the arguments set by newInstance. When its view is created, it
 * reuses the details view MainActivity has cached for that id, detaching it from any old parent,
 * or builds a new one, binds it to the position and id and caches it. Pause and resume are passed
 * on to the details view.
 */
package com.studio.weather.ui.main.weather;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import common.utils.LogUtils2;

import com.storevn.weather.pro.R;
import com.studio.weather.common.base.BaseFragment;
import com.studio.weather.ui.main.MainActivity;

public class AddressFragment extends BaseFragment {
    @BindView(R.id.fr_weather_details)
    FrameLayout frWeatherDetails;


    private WeatherDetailsView weatherDetailsView;
    private int position = 0;

    private Unbinder unbinder;
    /**
     * Zero means no address, in which case no details view is shown.
     */
    private long address_id = 0;

    /**
     * Fragment arguments survive re-creation of the fragment, which is why the id and position
     * travel in a Bundle.
     */
    public static AddressFragment newInstance(long address_id, int position) {

        Bundle args = new Bundle();
        args.putLong("address_id", address_id);
        args.putInt("position", position);
        AddressFragment fragment = new AddressFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on arguments being set, as newInstance does; getLong returns 0 for an absent key,
        // which initWeatherDetails treats as no address.
        address_id = getArguments().getLong("address_id");
        position = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_address, container, false);
        // Looks the frame up itself, because this runs before ButterKnife.bind fills
        // frWeatherDetails.
        initWeatherDetails(view);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound frame field through the generated AddressFragment_ViewBinding.
        unbinder.unbind();
    }

    @Override
    public void onPause() {
        // Null when initWeatherDetails returned early without a view, for example with address id
        // 0.
        if (weatherDetailsView != null) {
            weatherDetailsView.onPause();
        }
        super.onPause();
    }


    protected void initWeatherDetails(View view) {
        LogUtils2.log("address_id: " + address_id);
        frWeatherDetails = view.findViewById(R.id.fr_weather_details);
        // Without a MainActivity there is no cache of views, and id 0 has no address, so the frame
        // stays empty.
        if (!(getActivity() instanceof MainActivity) || address_id == 0) {
            return;
        }

        if (((MainActivity) getContext()).getWeatherViews().containsKey(address_id)) {
            // Reuse the view cached by MainActivity, detaching it from its previous parent
            weatherDetailsView = ((MainActivity) getContext()).getWeatherViews().get(address_id);
            // A View can have only one parent; adding it to the frame while still attached
            // elsewhere would throw IllegalStateException.
            if (weatherDetailsView.getParent() != null) {
                LogUtils2.log("PARENT VIEW EXIST");
                ((ViewGroup) weatherDetailsView.getParent()).removeView(weatherDetailsView);
            }
        } else {
            createWeatherDetails(position);
        }

        // Clears the frame so that only this one details view is in it.
        frWeatherDetails.removeAllViews();
        frWeatherDetails.addView(weatherDetailsView);
    }

    private void createWeatherDetails(int position) {
        Context context = getContext();
        MainActivity mainActivity = (MainActivity) getContext();
        WeatherView weatherView = mainActivity.getWeatherPresenter();
        WeatherDetailsView weatherDetailsView = new WeatherDetailsView(context, weatherView);
        weatherDetailsView.bind(position, address_id);
        // Caches the new view under the address id so a later fragment for the same id reuses it
        // instead of building another.
        mainActivity.putWeatherView(address_id, weatherDetailsView);
        this.weatherDetailsView = weatherDetailsView;
    }

    @Override
    public void onResume() {
        if (weatherDetailsView != null) {
            weatherDetailsView.onResume();
        }
        super.onResume();
    }
}
