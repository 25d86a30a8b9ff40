/*
 * Shows a two-tab dialog: tab 0 filters places by category, and tab 1 builds a DSS tour request
 * and lists ready-made tours. The category tab presets seven checkboxes from the parent TabPlaces'
 * current list. On OK it sends the checked categories back to that same parent through
 * PoiCategoryDelegate. The DSS tab reads towns from PoiDao, a visit length and a date, sends a
 * DSSrequest to DSSManager with this dialog as DSSdelegate, and opens GuidaTerritorioActivity with
 * the DSSresponse that comes back. Touching the guide spinner asks DSSManager for the tour list,
 * and picking a tour opens the same activity. setTargetFragment must be called before show,
 * because both show and onCreate read the target fragment.
 */
package it.fenronor.lanottedellataranta.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.rey.material.app.DatePickerDialog;
import com.rey.material.widget.CheckBox;

import it.fenronor.lanottedellataranta.LocationBasedAR;
import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.activity.GuidaTerritorioActivity;
import it.fenronor.lanottedellataranta.activity.PrefereceDssActivity;
import it.fenronor.lanottedellataranta.activity.SignForSocialActivity;
import it.fenronor.lanottedellataranta.content.dao.PoiDao;
import it.fenronor.lanottedellataranta.delegate.DSSdelegate;
import it.fenronor.lanottedellataranta.delegate.PoiCategoryDelegate;
import it.fenronor.lanottedellataranta.fragment.tab.TabPlaces;
import it.fenronor.lanottedellataranta.manager.DSSManager;
import it.fenronor.lanottedellataranta.manager.UserManager;
import it.fenronor.lanottedellataranta.model.DSSListaTour;
import it.fenronor.lanottedellataranta.model.DSSrequest;
import it.fenronor.lanottedellataranta.model.DSSresponse;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CustomDialog extends DialogFragment implements DSSdelegate {

    /**
     * Seven category checkboxes, each tied to one LocationBasedAR category constant;
     * architetturaCheckbox is bound to the checkBoxRurale view and to CATEGORY_RURALE.
     */
    CheckBox festivalCheckbox;
    CheckBox palazziCheckbox;
    CheckBox archelogiaCheckbox;
    CheckBox cultoCheckbox;
    CheckBox monumentiCheckbox;
    CheckBox architetturaCheckbox;
    CheckBox museiCheckbox;

    Spinner spnPaese;
    Spinner spnTempoVista;
    Spinner spnGuida;

    /**
     * Filled by the tab-0 OK handler with the checked categories, then turned into the array
     * passed to the callback.
     */
    List<String>listCategories = new ArrayList<String>();
    /**
     * Categories currently selected in the parent TabPlaces; used only to preset the checkboxes
     * when the dialog is built.
     */
    String[] arrayCategory;
    /**
     * Created in dssTaskStartProgress and dismissed in dssTaskEndProgress, so the end call needs
     * an earlier start call on this instance.
     */
    Dialog progressDialog;
    Dialog dialog;

    PoiDao poiDao;

    /**
     * The parent of the target fragment, resolved in onCreate; it receives the category array when
     * tab 0 is confirmed.
     */
    private PoiCategoryDelegate callback;
    public TabHost tabs;
    ImageView preferenceDssImage;
    ImageView routeImage;

    EditText dateMyGuideEditText;
    /**
     * Index 0 always holds the placeholder prompt, so spinner position n stands for tour n-1 in
     * dssListaTour.
     */
    List<String> spinnerValuesGuida = new ArrayList<>();
    /**
     * The last non-empty tour list received; the guide spinner's selection handler indexes into
     * it.
     */
    DSSListaTour dssListaTour;
    /**
     * Read from the "isDss" argument; picks which tab is shown first.
     */
    boolean isDss;
    /**
     * Town chosen for the most recent DSS request, copied into an empty result so that result
     * still names the town.
     */
    String paese;


    /**
     * The parent of the target fragment must implement PoiCategoryDelegate; if it does not,
     * creation fails with a ClassCastException that carries a readable message.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            callback = (PoiCategoryDelegate) getTargetFragment().getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement PoiCategoryDelegate");
        }
    }

    /**
     * The manager passed in is ignored, and the dialog is always shown through the target
     * fragment's own manager.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        // The target fragment must live in the same fragment manager as this dialog.
        super.show(getTargetFragment().getFragmentManager(), tag);
    }

    /**
     * Builds the whole dialog and wires every click, touch and selection handler; the handlers
     * read the fields assigned here.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogset);

        tabs = dialog.findViewById(R.id.tabHost);

        // With no arguments the dialog behaves as a category dialog and opens on tab 0.
        if (getArguments() != null) {
            isDss = getArguments().getBoolean("isDss");
        } else {
            isDss = false;
        }

        // A TabHost found with findViewById must be set up before tabs are added to it.
        tabs.setup();
        TabHost.TabSpec tabpage1 = tabs.newTabSpec(getActivity().getResources().getString(R.string.tab_one));
        tabpage1.setContent(R.id.tab1);
        tabpage1.setIndicator(getActivity().getResources().getString(R.string.label_tab_one));
        TabHost.TabSpec tabpage2 = tabs.newTabSpec(getActivity().getResources().getString(R.string.tab_two));
        tabpage2.setContent(R.id.tab2);
        tabpage2.setIndicator(getActivity().getResources().getString(R.string.label_tab_two));
        tabs.addTab(tabpage1);
        tabs.addTab(tabpage2);

        tabs.getTabWidget().getChildTabViewAt(0).setBackgroundResource(R.drawable.tab_indicator_ab_example);
        tabs.getTabWidget().getChildTabViewAt(1).setBackgroundResource(R.drawable.tab_indicator_ab_example);

        // Picks the opening tab directly, so the login check on the tab-1 click listener does not
        // apply to this first display.
        if (isDss) {
            tabs.setCurrentTab(1);
        } else {
            tabs.setCurrentTab(0);
        }

        // This listener replaces normal tab switching. Only a logged-in, verified user reaches tab
        // 1; anyone else is sent to sign-in, on its registration page.
        tabs.getTabWidget().getChildTabViewAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (UserManager.isUserLogged() && UserManager.isUserVerified()) {
                    tabs.setCurrentTab(1);
                } else {
                    UserManager.startSignForSocialActivity(getActivity(), SignForSocialActivity.SIGN_REGISTRATION);
                }
            }
        });

        festivalCheckbox = dialog.findViewById(R.id.checkBoxFestival);
        palazziCheckbox = dialog.findViewById(R.id.checkBoxPalazzi);
        archelogiaCheckbox = dialog.findViewById(R.id.checkBoxArcheologia);
        cultoCheckbox = dialog.findViewById(R.id.checkBoxCulto);
        monumentiCheckbox = dialog.findViewById(R.id.checkBoxMonumenti);
        architetturaCheckbox = dialog.findViewById(R.id.checkBoxRurale);
        museiCheckbox = dialog.findViewById(R.id.checkBoxMusei);

        // Casts the same parent fragment used as the callback to TabPlaces. Each entry is compared
        // with the seven constants; unknown entries are ignored and a null array leaves every box
        // unchecked. For example, a list holding only CATEGORY_MUSEI checks only museiCheckbox.
        arrayCategory = ((TabPlaces)getTargetFragment().getParentFragment()).getListCategory();
       if(arrayCategory != null) {
           for (int i = 0; i < arrayCategory.length; i++) {
               if (arrayCategory[i].equals(LocationBasedAR.CATEGORY_FESTIVAL)) {
                   festivalCheckbox.setChecked(true);
               } else if (arrayCategory[i].equals(LocationBasedAR.CATEGORY_PALAZZI)) {
                   palazziCheckbox.setChecked(true);
               } else if (arrayCategory[i].equals(LocationBasedAR.CATEGORY_ARCHEOLOGIA)) {
                   archelogiaCheckbox.setChecked(true);
               } else if (arrayCategory[i].equals(LocationBasedAR.CATEGORY_CULTO)) {
                   cultoCheckbox.setChecked(true);
               } else if (arrayCategory[i].equals(LocationBasedAR.CATEGORY_MONUMENTI)) {
                   monumentiCheckbox.setChecked(true);
               } else if (arrayCategory[i].equals(LocationBasedAR.CATEGORY_RURALE)) {
                   architetturaCheckbox.setChecked(true);
               } else if (arrayCategory[i].equals(LocationBasedAR.CATEGORY_MUSEI)) {
                   museiCheckbox.setChecked(true);
               }
           }
       }


        TextView annullaText = dialog.findViewById(R.id.textAnnulla);
        annullaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView okText = dialog.findViewById(R.id.textOk);
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends in this fixed order, which differs from the field order. If festival and
                // musei are checked, the array holds two entries with festival first. With nothing
                // checked, an empty array is still sent and the dialog closes.
                if(festivalCheckbox.isChecked())listCategories.add(LocationBasedAR.CATEGORY_FESTIVAL);
                if(archelogiaCheckbox.isChecked()) listCategories.add(LocationBasedAR.CATEGORY_ARCHEOLOGIA);
                if(palazziCheckbox.isChecked()) listCategories.add(LocationBasedAR.CATEGORY_PALAZZI);
                if(cultoCheckbox.isChecked())listCategories.add(LocationBasedAR.CATEGORY_CULTO);
                if(monumentiCheckbox.isChecked())listCategories.add(LocationBasedAR.CATEGORY_MONUMENTI);
                if(architetturaCheckbox.isChecked())listCategories.add(LocationBasedAR.CATEGORY_RURALE);
                if(museiCheckbox.isChecked())listCategories.add(LocationBasedAR.CATEGORY_MUSEI);

                // The presized array is filled by toArray and passed on as is.
                String[] array = new String[listCategories.size()];
                callback.onPoiCategoryList(listCategories.toArray(array));
                dialog.dismiss();
            }
        });

        dateMyGuideEditText = dialog.findViewById(R.id.dateMyGuideEdtTxt);
        //data odierna
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String correctDate = formatter.format(new Date());

        dateMyGuideEditText.setText(correctDate);
        dateMyGuideEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instantiateWidgetDate();
            }
        });

        // The DAO is opened only to read the town list and is closed before the spinner is built;
        // the adapter keeps the returned list.
        poiDao = new PoiDao(getActivity());
        poiDao.open();

        List<String> spinnerValuesPaese = poiDao.selectPlace();
        poiDao.close();

        // Three visit-length labels; only the first character of the chosen label goes into the
        // request, so that leading character carries the interval value.
        String[] spinnerValuesTempoVisita =
                {
                        getActivity().getResources().getString(R.string.text_spinner_visita_2),
                        getActivity().getResources().getString(R.string.text_spinner_visita_4),
                        getActivity().getResources().getString(R.string.text_spinner_visita_6),
                };

        spnGuida = dialog.findViewById(R.id.spinnerGuida);
        spnPaese = dialog.findViewById(R.id.spinnerPaese);
        spnTempoVista = dialog.findViewById(R.id.spinnerTempoVisita);

        preferenceDssImage = dialog.findViewById(R.id.preference_ImageView);

        //Spinner Paese
        ArrayAdapter<String> adapterPaese =
                new ArrayAdapter<String>(getActivity(), R.layout.row_spn, spinnerValuesPaese);
        adapterPaese.setDropDownViewResource(R.layout.row_spn_dropdown);
        spnPaese.setAdapter(adapterPaese);

        //Spinner Tempo Visita
        ArrayAdapter<String> adapterTempoVisita =
                new ArrayAdapter<String>(getActivity(), R.layout.row_spn, spinnerValuesTempoVisita);
        adapterTempoVisita.setDropDownViewResource(R.layout.row_spn_dropdown);
        spnTempoVista.setAdapter(adapterTempoVisita);

        // Opens PrefereceDssActivity from the clicked view's context; nothing is passed to it and
        // nothing is read back.
        preferenceDssImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent preferenceDssActivity = new Intent(v.getContext(), PrefereceDssActivity.class);
                v.getContext().startActivity(preferenceDssActivity);
            }
        });

        TextView annullaDssText = dialog.findViewById(R.id.textDSSAnnulla);
        annullaDssText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView okTextDss = dialog.findViewById(R.id.textDSSOk);
        okTextDss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the request from the chosen town, the date text and the first character
                // of the visit-length label. It passes this dialog as DSSdelegate, so progress,
                // result and errors arrive in the methods below. The town is also kept in paese
                // for the empty-result case.
                DSSrequest calculateDSS = new DSSrequest();
                paese = spnPaese.getSelectedItem().toString();
                calculateDSS.setCity(spnPaese.getSelectedItem().toString());
                calculateDSS.setDateOfVisit(dateMyGuideEditText.getText().toString());
                calculateDSS.setIntervallOfVisit(spnTempoVista.getSelectedItem().toString().substring(0, 1));

                //Request all'endpoint con i 3 parametri che vengono inseriti dall'utente
                DSSManager.getInstance().calculateDss(calculateDSS, CustomDialog.this);

            }
        });

        // The placeholder is added before any tour list arrives, so the spinner starts with a
        // single entry at position 0.
        spinnerValuesGuida.add(getActivity().getResources().getString(R.string.text_spinner_guida));

        //spinner guida
        ArrayAdapter<String> adapterGuida =
                new ArrayAdapter<String>(getActivity(), R.layout.row_spn, spinnerValuesGuida);
        adapterGuida.setDropDownViewResource(R.layout.row_spn_dropdown);
        spnGuida.setAdapter(adapterGuida);

        //Seleziono la lista del tour scelto
        spnGuida.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, which is also selected when an adapter is set, so
                // it opens nothing. Position 2, for example, reads tour index 1 and wraps its POI
                // ids and name in a DSSresponse marked as a guide. That response is sent to
                // GuidaTerritorioActivity under the same "dssResponse" key used for computed
                // results.
                if (position != 0) {
                    DSSresponse dssResponse = new DSSresponse();
                    dssResponse.setPois(dssListaTour.getListatour().get(position - 1).getPoiid());
                    dssResponse.setStringPaeseData(dssListaTour.getListatour().get(position - 1).getTourName());
                    dssResponse.setIsGuida(true);
                    Intent poiListGuidaTerritorio = new Intent(getActivity(), GuidaTerritorioActivity.class);
                    poiListGuidaTerritorio.putExtra("dssResponse", dssResponse);
                    startActivity(poiListGuidaTerritorio);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //Il click sul Menù tendina fa comparire il PopUp con la lista dei tour
        spnGuida.setOnTouchListener(new View.OnTouchListener() {
            // Runs for every touch event on the spinner and requests the tour list each time.
            // Returning false leaves the event to the spinner, so its dropdown still opens.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                DSSManager.getInstance().selectListaTour(CustomDialog.this);

                return false;
            }
        });
        return dialog;
    }

    /**
     * Opens a date picker that ranges from today to the same day twelve years later and starts on
     * today. For example, if the current year is Y, the last allowed date falls in Y+12.
     */
    private void instantiateWidgetDate() {

        //retrieve current date
        Calendar cal = Calendar.getInstance();
        int mDay = cal.get(Calendar.DAY_OF_MONTH);
        int mMonth = cal.get(Calendar.MONTH);
        int mYear = cal.get(Calendar.YEAR);

        //Instantiate the DatePickerDialog
        com.rey.material.app.Dialog.Builder builder = new DatePickerDialog.Builder(mDay,mMonth,mYear,mDay,mMonth,mYear +12, mDay,mMonth,mYear) {
            @Override
            public void onPositiveActionClicked(com.rey.material.app.DialogFragment fragment) {
                // Formats the picked date as yyyy-MM-dd to match the default text, marks the field
                // as valid, and then lets the base class close the picker.
                DatePickerDialog dialog = (DatePickerDialog) fragment.getDialog();
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                String correctDate = formatter.format(dialog.getDate());
                dateMyGuideEditText.setText(correctDate);

                //Set Layout Text Field Border (green)
                setStatusFieldLayout(dateMyGuideEditText, true);
                super.onPositiveActionClicked(fragment);
            }

            @Override
            public void onNegativeActionClicked(com.rey.material.app.DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };

        // Button labels come from string resources, and the picker is shown through the activity's
        // support fragment manager rather than this dialog's.
        builder.positiveAction(getResources().getString(R.string.ok_button))
                .negativeAction(getResources().getString(R.string.cancel_button));

        com.rey.material.app.DialogFragment fragment = com.rey.material.app.DialogFragment.newInstance(builder);
        fragment.show(getActivity().getSupportFragmentManager(), null);
    }

    /**
     * Makes the image visible, then shows the check icon for true or the alert icon for false.
     */
    private void setCheckStatusToImage(ImageView checkFieldImg, boolean status) {
        checkFieldImg.setVisibility(View.VISIBLE);

        if (status) {
            checkFieldImg.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_form_check));
        } else {
            checkFieldImg.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_form_alert));
        }
    }


    /**
     * Chooses the normal border for true or the error border for false. API 16 and later use
     * setBackground; older versions use setBackgroundDrawable with a drawable from Resources.
     */
    private void setStatusFieldLayout(EditText field, boolean status) {

        int idDrawable = 0;
        if (status) {
            idDrawable = R.drawable.edit_text_border;
        } else {
            idDrawable = R.drawable.edit_text_border_error;
        }
        if (idDrawable != 0) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                field.setBackground(ContextCompat.getDrawable(getActivity(), idDrawable));
            } else {
                field.setBackgroundDrawable(getResources().getDrawable(idDrawable));
            }
        }
    }

    /**
     * Shows a non-cancelable, title-less dialog with a transparent background and an animated
     * image, so the back key cannot close it while the request runs. progressDialog and routeImage
     * are kept for dssTaskEndProgress.
     */
    @Override
    public void dssTaskStartProgress() {
        progressDialog = new Dialog(getActivity());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.setContentView(R.layout.progress_dialog_dss);
        progressDialog.show();

        routeImage = progressDialog.findViewById(R.id.imagePreload);
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.dss_progress_dialog);

        routeImage.startAnimation(anim);
    }

    @Override
    public void dssTaskEndProgress() {
        // Removes the animation from the image and then closes the dialog; both fields must have
        // been set by dssTaskStartProgress.
        routeImage.setAnimation(null);
        progressDialog.dismiss();
    }

    /**
     * Always opens GuidaTerritorioActivity. A response with POIs is passed unchanged. An empty one
     * first gets the town from the last request, so the activity still receives which town was
     * searched.
     */
    @Override
    public void getResultDss(DSSresponse dssResponse) {
        Intent poiListGuidaTerritorio = new Intent(getActivity(), GuidaTerritorioActivity.class);
        if (dssResponse.getPois().size() != 0) {
                //risposta
                poiListGuidaTerritorio.putExtra("dssResponse", dssResponse);

        } else {

                //non ho risultati
                dssResponse.setStringPaese(paese);
                poiListGuidaTerritorio.putExtra("dssResponse", dssResponse);
        }
        startActivity(poiListGuidaTerritorio);
    }

    /**
     * Rebuilds the guide entries as the placeholder plus numbered tour names. Tours A and B become
     * the placeholder, "1. A" and "2. B", and positions 1 and 2 map back to indices 0 and 1.
     * Setting a new adapter resets the selection to the placeholder. An empty tour list leaves the
     * stored list and the current adapter unchanged.
     */
    @Override
    public void getDssListaTour(DSSListaTour dssListaTour) {
        spinnerValuesGuida = new ArrayList<String>();
        spinnerValuesGuida.add(getActivity().getResources().getString(R.string.text_spinner_guida));
        if (dssListaTour.getListatour().size() != 0) {
            this.dssListaTour = dssListaTour;
            for (int i = 0; i < dssListaTour.getListatour().size(); i++) {
                spinnerValuesGuida.add(i + 1 + ". " + dssListaTour.getListatour().get(i).getTourName());
            }

            //spinner guida
            ArrayAdapter<String> adapterGuida =
                    new ArrayAdapter<String>(getActivity(), R.layout.row_spn, spinnerValuesGuida);
            adapterGuida.setDropDownViewResource(R.layout.row_spn_dropdown);
            spnGuida.setAdapter(adapterGuida);

        }
    }
}
