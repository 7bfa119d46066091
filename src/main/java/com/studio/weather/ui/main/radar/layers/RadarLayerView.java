/*
 * A sliding panel that lists radar layers for the given layer ids. Construction inflates the
 * layout, reads the stored layer type as the current selection, builds the list and starts closed.
 * open and close then slide the list in and out by 210 dp over 300 ms, and the closing flag they
 * share decides whether the delayed hide still runs. Taps on the outside area close the panel; the
 * listener hears of layer picks from the adapter and of closing from here.
 */
package com.studio.weather.ui.main.radar.layers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.utils.AppUtils;

import com.storevn.weather.pro.R;
import com.studio.weather.settings.SettingsPreferences;
import com.studio.weather.data.models.RadarLayer;
import com.studio.weather.base.mvp.layout.BaseLayout;
import com.studio.weather.helpers.radar.RadarLayerRepository;

import java.util.List;

@SuppressLint("ViewConstructor")
public class RadarLayerView extends BaseLayout implements View.OnClickListener {
    private Context context;
    private View rootView;
    private View outsideView;
    private RecyclerView layersView;

    /**
     * True between close() and the next open(); the delayed hide in close() checks it.
     */
    private boolean closing = false;

    private RadarLayerListener listener;

    /**
     * Read from SettingsPreferences in onCreate before initLayers hands it to the adapter, which
     * keeps its own copy after that.
     */
    private String selectedLayer = "";

    private final List<String> layerIds;


    public RadarLayerView(Context context, List<String> layers, RadarLayerListener listener) {
        super(context);
        this.listener = listener;
        this.layerIds = layers;
        onCreate();
    }
    /**
     * Needs rootView already inflated, which onCreate does before calling this.
     */
    protected void initLayers() {
        outsideView = rootView.findViewById(R.id.img_outside);
        layersView = rootView.findViewById(R.id.rv_radar_layers);

        List<RadarLayer> layers = RadarLayerRepository.getRadarLayers(context, layerIds);
        RadarLayerAdapter adapter = new RadarLayerAdapter(context, layers, selectedLayer, listener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layersView.setLayoutManager(layoutManager);
        layersView.setItemAnimator(new DefaultItemAnimator());
        layersView.setAdapter(adapter);

        // The panel begins hidden, so this first close also ends with onClosed on the listener
        // after 300 ms.
        close();
    }

    // Slides the list off to the left, then hides the panel once the animation is done
    public void close() {
        closing = true;
        ViewPropertyAnimatorCompat xAnimator = ViewCompat.animate(layersView);
        // A negative offset moves the list left by 210 dp, converted to pixels for this device.
        xAnimator.translationX(-AppUtils.dpToPx(context, 210));
        xAnimator.setDuration(300);
        xAnimator.start();

        // The 300 ms delay matches the animation duration. If open() runs before it fires,
        // closing is false and the panel is not hidden.
        new Handler().postDelayed(() -> {
            if (closing) {
                rootView.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onClosed();
                }
            }
        }, 300);


    }

    public void open() {
        closing = false;
        // Made visible before the slide starts so the move back to offset 0 can be seen.
        rootView.setVisibility(View.VISIBLE);
        ViewPropertyAnimatorCompat xAnimator = ViewCompat.animate(layersView);
        xAnimator.translationX(0f);
        xAnimator.setDuration(300);
        xAnimator.start();
    }

    @Override
    public void onClick(View view) {
        // Only the outside area is registered with this click listener, in onCreate.
        switch (view.getId()) {
            case R.id.img_outside:
                close();
                break;
        }

    }

    @Override
    public void onCreate() {
        context = getContext();
        // Inflated with attachToRoot false and then added, so rootView is the layout's own root,
        // the view that close() hides.
        rootView = LayoutInflater.from(context).inflate(R.layout.subview_radar_layer, this, false);
        addView(rootView);

        selectedLayer = SettingsPreferences.getRadarLayerType(context);
        initLayers();

        outsideView.setOnClickListener(this);
    }
}
