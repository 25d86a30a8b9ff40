/*
 * Shows the entry point to the location-based AR activity. The start button and the POI image both
 * call functionAfterClick. That method launches LocationBasedAR only when the device reports a
 * default magnetic-field sensor. Otherwise it shows a long Snackbar error over the activity's
 * content view.
 */
package it.fenronor.lanottedellataranta.fragment.tab.sub;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import it.fenronor.lanottedellataranta.LocationBasedAR;
import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.fragment.tab.TabPlaces;

public class SubTabAR extends Fragment {

    /*Ar activity*/
    TabPlaces parentFragment;
    /**
     * Default magnetic-field sensor, looked up once in onCreateView; it is null on a device
     * without one, which is the case functionAfterClick checks.
     */
    private Sensor magnetometer;
    private ImageView nexusPoiImage;
    private Button inizia_Ar;
    private SensorManager sensorManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sub_tab_ar, container, false);

        /*Ar activity*/
        parentFragment = (TabPlaces) getParentFragment();
        // The sensor lookup happens here, so functionAfterClick relies on onCreateView having run
        // first.
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        inizia_Ar = v.findViewById(R.id.textInizia);
        nexusPoiImage = v.findViewById(R.id.imagePoiNexus);
        inizia_Ar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                functionAfterClick();
            }
        });
        nexusPoiImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                functionAfterClick();
            }
        });
        return v;
    }


    public void functionAfterClick() {
        if (magnetometer == null) {
            Snackbar snackbarErrorSensor = Snackbar.
                    make(getActivity().findViewById(android.R.id.content),
                            R.string.error_ArSensor, Snackbar.LENGTH_LONG);
            // The Snackbar's own text view is fetched so the message can be white and wrap to up
            // to five lines, letting a long error show in full.
            TextView textErrorSensor = snackbarErrorSensor.getView().findViewById(R.id.snackbar_text);
            textErrorSensor.setText(R.string.error_ArSensor);
            textErrorSensor.setTextColor(Color.WHITE);
            textErrorSensor.setMaxLines(5);
            snackbarErrorSensor.show();
        } else {
            // Reached only when a magnetometer exists; the AR activity is started from the hosting
            // activity.
            startActivity(new Intent(getActivity(), LocationBasedAR.class));
        }
    }
}
