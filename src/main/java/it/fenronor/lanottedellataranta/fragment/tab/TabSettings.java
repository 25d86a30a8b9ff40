/*
 * Builds the settings tab: a list of nine entries whose taps open the profile, help, terms,
 * privacy, share, acknowledgement, project and contact screens or a logout dialog, plus a banner
 * that opens or installs a companion messenger app. onCreateView only inflates the layout and
 * keeps references to the banner, its label and the list. onResume then fills them, so the list
 * and every listener are rebuilt each time the fragment resumes. Confirming logout calls onResume
 * directly, which reruns the same setup so the screen reflects the logged-out state.
 * ConcorsoManager is notified on share and when the messenger is found or sent to the store.
 */
package it.fenronor.lanottedellataranta.fragment.tab;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.fenronor.lanottedellataranta.R;
import it.fenronor.lanottedellataranta.activity.SignForSocialActivity;
import it.fenronor.lanottedellataranta.adapter.SettingAdapter;
import it.fenronor.lanottedellataranta.manager.ConcorsoManager;
import it.fenronor.lanottedellataranta.manager.UserManager;

public class TabSettings extends Fragment {


    /**
     * The share entry joins the text and the link with one space to form the body it sends.
     */
    public static final String TEXT_SHARE = "Ho scoperto l'App de La Notte della Taranta. Scaricala ed entra anche tu a far parte del mondo dei pizzicati!";
    public static final String URL_SHARE = "www.share-app.example/downloadApp.jsp";

    /**
     * Recipient placed in EXTRA_EMAIL by the contact entry.
     */
    private static final String INDIRIZZO_FOLKTUTRE = "info@contact-app.example";

    ListView list;
    private RelativeLayout mBannerMessenger;
    private TextView mTextInstallMessenger;
    /**
     * Set by each onResume from the package check; the banner click listener reads it to choose
     * between launching the app and opening the store.
     */
    private boolean installed = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are only looked up here; their content and listeners are assigned in onResume,
        // which runs after this view exists.
        View v = inflater.inflate(R.layout.tab_settings, container, false);
        mTextInstallMessenger = v.findViewById(R.id.textInstallorNot);
        mBannerMessenger = v.findViewById(R.id.includeBannerMessenger);
        list=v.findViewById(R.id.listViewSetting);
        return v;
    }


    /**
     * Reports whether a package is installed: getPackageInfo returns normally when the package is
     * present and throws NameNotFoundException when it is not, so the result comes from whether
     * the call throws. The fragment must be attached, since the PackageManager comes from the host
     * activity.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager packageManager = getActivity().getPackageManager();
        boolean app_installed;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }


    /**
     * Rebuilds the banner and the list on every resume, so the installed flag and the
     * login-dependent behaviour of the first entry follow changes made while the user was in
     * another app or screen.
     */
    @Override
    public void onResume() {


        // Icons and labels go to SettingAdapter side by side, nine of each in the same order; the
        // item click switch identifies rows by SettingAdapter position constants, so a change here
        // must keep both arrays and those constants in step.
        Integer[] imageSettingID = {

                R.drawable.avatar_placeholder,
                R.drawable.icon_guida_concorso,
                R.drawable.icon_termini,
                R.drawable.icon_privacy,
                R.drawable.icon_sharebaloon,
                R.drawable.icon_ringraziamenti,
                R.drawable.icon_fenronor,
                R.drawable.icon_contattaci,
                R.drawable.icon_logout
        };

        String[] stringSetting = {

                getActivity().getResources().getString(R.string.setting_username),
                getActivity().getResources().getString(R.string.setting_faq),
                getActivity().getResources().getString(R.string.setting_terms),
                getActivity().getResources().getString(R.string.privacy),
                getActivity().getResources().getString(R.string.setting_share),
                getActivity().getResources().getString(R.string.setting_acknowledgement),
                getActivity().getResources().getString(R.string.setting_info),
                getActivity().getResources().getString(R.string.setting_contact),
                getActivity().getResources().getString(R.string.setting_logout)

        };


        /**MESSENGER**/
        installed = appInstalledOrNot("it.fenronor.tarantamessenger");
        // When the package is present, the contest counter is notified on each resume that finds
        // it, not only after an install started from this banner.
        if (installed) {

            //Lancio la notifica per il conteggio download di Messenger
            ConcorsoManager.notifyDownloadMessenger();

            mTextInstallMessenger.setText(getActivity().getString(R.string.text_open_messenger));
        } else {
            mTextInstallMessenger.setText(getActivity().getString(R.string.text_install_messenger));
        }

        mBannerMessenger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The market scheme opens the store app; if no activity handles it, the
                // ActivityNotFoundException handler opens the store web page instead.
                if (!installed) {
                    try {

                        ConcorsoManager.notifyDownloadMessenger();

                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=it.fenronor.tarantamessenger")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=it.fenronor.tarantamessenger")));
                    }
                } else {
                    // Relies on the flag from the last resume; the launch uses the package's
                    // launcher intent.
                    Intent launchIntent = getActivity().getPackageManager()
                            .getLaunchIntentForPackage("it.fenronor.tarantamessenger");
                    startActivity(launchIntent);
                }
            }
        });

        SettingAdapter adapter = new SettingAdapter(getActivity(), stringSetting, imageSettingID);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                switch (position) {
                    case SettingAdapter.USERNAME_POSITION:

                        // Logged-out users and unverified users both get the sign-in flow on its
                        // registration page. Only logged-in, verified users reach the profile.
                        if (UserManager.isUserLogged()) {
                            if (UserManager.isUserVerified()) {
                                startActivity(new Intent("android.intent.action.Profile"));
                            } else {
                                UserManager.startSignForSocialActivity(TabSettings.this.getActivity(), SignForSocialActivity.SIGN_REGISTRATION);
                            }
                        } else {
                            UserManager.startSignForSocialActivity(TabSettings.this.getActivity(), SignForSocialActivity.SIGN_REGISTRATION);
                        }
                        break;

                    case SettingAdapter.GUIDE_POSITION:
                        startActivity(new Intent("android.intent.action.Faq"));
                        break;

                    case SettingAdapter.TERM_POSITION:
                        startActivity(new Intent("android.intent.action.Terms"));
                        break;

                    case SettingAdapter.PRIVACY_POSITION:
                        startActivity(new Intent("android.intent.action.Privacy"));
                        break;

                    // The share is counted with the contest manager before the chooser opens, so
                    // it is counted even if the user backs out of the chooser.
                    case SettingAdapter.SHARE_POSITION:

                        ConcorsoManager.notifyShareApp();

                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");

                        String shareBody = TEXT_SHARE + " " + URL_SHARE;

                        // The subject is left empty; the whole message travels in EXTRA_TEXT as
                        // plain text.
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(sharingIntent, "Condividi l'App tramite"));
                        break;

                    case SettingAdapter.RINGRAZIAMENTI_POSITION:
                        startActivity(new Intent("android.intent.action.Acknowledgement"));
                        break;

                    case SettingAdapter.PROJECTFOLK_POSITION:
                        startActivity(new Intent("android.intent.action.Project"));
                        break;

                    case SettingAdapter.CONTACT_POSITION:

                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        // The message/rfc822 type limits the chooser to apps that accept e-mail
                        // style messages.
                        emailIntent.setType("message/rfc822");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{INDIRIZZO_FOLKTUTRE});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                        // When no app can handle the mail intent, the exception is caught and the
                        // tap has no visible effect.
                        try {
                            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                        } catch (android.content.ActivityNotFoundException ex) {
                        }

                        break;

                    // Logout is not immediate; it waits for confirmation in the dialog.
                    case SettingAdapter.LOGOUT_POSITION:
                        openLogoutMessage(R.string.logout_message_title, R.string.logout_message_description);
                        break;

                }
            }

        });

        super.onResume();
    }

    /**
     * Shows a non-cancelable confirmation dialog built from the given string resource ids, so the
     * user must pick one of its two buttons to close it.
     */
    private void openLogoutMessage(int title, int description) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setCancelable(false);

        builder.setMessage(description).setTitle(title);

        builder.setPositiveButton(R.string.ok_button,
                new DialogInterface.OnClickListener() {
                    // Logs out, closes the dialog and reruns onResume so the list and banner are
                    // rebuilt for the logged-out user; that call also runs super.onResume again.
                    public void onClick(DialogInterface dialog, int id) {
                        UserManager.logout();
                        dialog.dismiss();
                        TabSettings.this.onResume();
                    }
                });


        builder.setNegativeButton(R.string.cancel_button,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog; the login state is unchanged.
                        dialog.dismiss();

                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
