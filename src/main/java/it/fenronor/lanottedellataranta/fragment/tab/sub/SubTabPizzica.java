/*
 * Gives the user one way into the augmented-reality game and does nothing else. The magnetometer
 * is looked up once in onCreate. Both the start button and the image call functionAfterClick. That
 * method first checks for the sensor, then checks the login. With no magnetometer it only shows a
 * Snackbar. With the sensor, a logged-in and verified user goes to GamingARActivity and anyone
 * else goes to the sign-up flow in registration mode.
 */
package it.fenronor.lanottedellataranta.fragment.tab.sub;

import android.app.Activity;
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

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.activity.GamingARActivity;
import it.fenronor.lanottedellataranta.activity.SignForSocialActivity;
import it.fenronor.lanottedellataranta.manager.UserManager;

public class SubTabPizzica extends Fragment{

    private Button mGamingStartButton;
    private ImageView mImageGamingNexus;

    private SensorManager mSensorManager;
    /**
     * Null when the device has no magnetic-field sensor, and functionAfterClick treats that null
     * as the sign that AR is not supported.
     */
    private Sensor mMagnetometer;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        /** INIZIALIZZARE I SENSORI MAGENTOMERTRO */
        mSensorManager = (SensorManager) getActivity().getSystemService(Activity.SENSOR_SERVICE);
        // getDefaultSensor returns null when no sensor of that type exists, and doing the lookup
        // here means the result is ready before any view can be clicked.
        mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);



    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sub_tab_pizzica, container, false);

        mImageGamingNexus = v.findViewById(R.id.imageGamingNexus);

        mGamingStartButton = v.findViewById(R.id.gamingStartButtonPizzica);
        // The button and the image share one handler, so a change to the click behaviour belongs
        // in functionAfterClick alone.
        mGamingStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                functionAfterClick();

            }
        });

        mImageGamingNexus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                functionAfterClick();

            }
        });

        return v;
    }


    public void functionAfterClick(){

        //verifica la presenza di sensori magnetrometro e se non presente errore
        if (mMagnetometer == null){
            // The Snackbar is attached to the activity's content view, and its text is set to
            // white and allowed up to five lines so that a long error message is not cut short.
            final Snackbar snackbarErrorSensor = Snackbar.make(getActivity().findViewById(android.R.id.content),R.string.gaming_error_device_not_supported_AR,Snackbar.LENGTH_LONG);
            final TextView textErrorSensor = snackbarErrorSensor.getView().findViewById(R.id.snackbar_text);
            textErrorSensor.setText(R.string.gaming_error_device_not_supported_AR);
            textErrorSensor.setTextColor(Color.WHITE);
            textErrorSensor.setMaxLines(5);
            snackbarErrorSensor.show();

        } else {

            // Both conditions must hold, so a user who is logged in but not verified is sent to
            // registration as well.
            if (UserManager.isUserLogged() && UserManager.isUserVerified()){
                startActivity(new Intent(getActivity(), GamingARActivity.class));
            } else {
                UserManager.startSignForSocialActivity(getActivity(), SignForSocialActivity.SIGN_REGISTRATION);
            }
        }
        //fine verifica magnetrometro
    }


    @Override
    public void onResume()
    {
        super.onResume();

    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();

    }


}
