/*
 * Shows a survey invitation from the current Unity activity, either as a full-screen transparent
 * dialog with two buttons or by opening the web view dialog directly. showDialog stores the
 * caller's listener in a static field, then either reports OPEN and opens the web view, or packs
 * the url, language, bonus flag and dialog type into arguments and shows this fragment.
 * onCreateView sets up the window, inflates the layout and wires the invite panel, whose buttons
 * report NEXT or OPEN, dismiss, and for OPEN open the web view. The title and button texts come
 * from resources in the requested language rather than the device language.
 */
package com.garbelix.sdk.survey.view;

import android.app.DialogFragment;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garbelix.sdk.survey.R;
import com.garbelix.sdk.survey.constant.SurveyResultStatus;
import com.garbelix.sdk.survey.listener.OnActionListener;
import com.garbelix.sdk.survey.utils.ImmersiveUtils;
import com.garbelix.sdk.survey.utils.LanguageHelper;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class DialogRouterFragment extends DialogFragment {
    public static String TYPE_DIALOG = "type_dialog";
    public static int DIALOG_INVITE_SURVEY = 1000;

    public static final String URL = "url";
    public static final String LANG = "lang";
    public static final String HAS_BONUS = "has_bonus";

    /**
     * Shared by every instance and replaced on each showDialog call, so button clicks notify the
     * most recent caller's listener, not necessarily the one that opened this dialog.
     */
    public static OnActionListener onActionListener = null;

    private View view;

    public static void showDialog(String url, String lang, boolean hasBonus, boolean checkSSO, OnActionListener listener) {
        DialogRouterFragment.onActionListener = listener;
        // With checkSSO set, the invitation is skipped: the listener hears OPEN before the web
        // view is shown.
        if (checkSSO) {
            if (listener != null) {
                listener.onResult(SurveyResultStatus.OPEN.value());
            }
            WebViewDialogFragment.showDialog(url);
        } else {
            DialogRouterFragment mRouterDialog = new DialogRouterFragment();
            Bundle bundle = new Bundle();
            bundle.putString(URL, url);
            bundle.putString(LANG, lang);
            bundle.putBoolean(HAS_BONUS, hasBonus);
            bundle.putInt(TYPE_DIALOG, DIALOG_INVITE_SURVEY);
            mRouterDialog.setArguments(bundle);
            // Needs UnityPlayer.currentActivity to be set when this runs, since its fragment
            // manager hosts the dialog.
            mRouterDialog.show(UnityPlayer.currentActivity.getFragmentManager(), "dialog");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // A dim amount of zero keeps the screen behind the transparent dialog undimmed.
        params.dimAmount = 0.0f;
        window.setAttributes(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Done first because a window feature has to be requested before the dialog's content is
        // added.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On Android P and later the dialog may also draw into the display cutout on the short
            // edges.
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        window.setAttributes(layoutParams);
        ImmersiveUtils.immersive(getDialog());
        view = inflater.inflate(R.layout.survey_u_dialog_router_activity, container, false);
        initInviteSurveyDialog();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Immersive mode is applied again on each resume, not only once when the view is created.
        ImmersiveUtils.immersive(getDialog());
    }

    private void initInviteSurveyDialog() {
        // Arguments without a type read as 0, which is not DIALOG_INVITE_SURVEY, so the panel is
        // hidden and no buttons are wired.
        int type = getArguments().getInt(TYPE_DIALOG, 0);
        boolean hasBonus = getArguments().getBoolean(HAS_BONUS, false);
        // A missing url becomes an empty string, which is what the OK button passes on.
        final String url = getArguments().getString(URL, "");
        final View layoutInviteSurvey = view.findViewById(R.id.layout_invite_survey);

        if (type != DIALOG_INVITE_SURVEY) {
            layoutInviteSurvey.setVisibility(View.GONE);
            return;
        }

        layoutInviteSurvey.setVisibility(View.VISIBLE);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        final TextView tv_funcLeft = (TextView) view.findViewById(R.id.tv_func_left);
        final TextView tv_funcRight = (TextView) view.findViewById(R.id.tv_func_right);

        if (hasBonus) {
            tv_title.setText(getLangString(R.string.survey_u_dialog_title_invite_survey_has_bonus));
        } else {
            tv_title.setText(getLangString(R.string.survey_u_dialog_title_invite_survey_has_not_bonus));
        }

        tv_funcLeft.setText(getLangString(R.string.survey_u_next));
        tv_funcRight.setText(getLangString(R.string.survey_u_ok));

        tv_funcLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onActionListener != null) {
                    onActionListener.onResult(SurveyResultStatus.NEXT.value());
                }
                dismiss();
            }
        });

        tv_funcRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onActionListener != null) {
                    onActionListener.onResult(SurveyResultStatus.OPEN.value());
                }
                dismiss();
                // Opened after this dialog is dismissed, using the url read when the panel was set
                // up.
                WebViewDialogFragment.showDialog(url);
            }
        });

        // Gives both buttons the taller one's height, for example left 120 px and right 60 px sets
        // the right to 120 px. The listener is removed only after heights differed and one was
        // changed. While they are equal it stays registered and runs on every layout pass, and
        // below Jelly Bean it is never removed.
        layoutInviteSurvey.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int funcLeftHeight = tv_funcLeft.getHeight();
                int funcRightHeight = tv_funcRight.getHeight();
                if (funcLeftHeight != funcRightHeight) {
                    if (funcLeftHeight > funcRightHeight) {
                        ViewGroup.LayoutParams lp = tv_funcRight.getLayoutParams();
                        lp.height = funcLeftHeight;
                        tv_funcRight.setLayoutParams(lp);
                    } else {
                        ViewGroup.LayoutParams lp = tv_funcLeft.getLayoutParams();
                        lp.height = funcRightHeight;
                        tv_funcLeft.setLayoutParams(lp);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        if (layoutInviteSurvey.getViewTreeObserver() == null) {
                            return;
                        }
                        layoutInviteSurvey.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
    }

    /**
     * Builds a fresh Resources each call from a copy of the current configuration with only the
     * locale swapped, so other settings are kept. A missing or empty language falls back to "en"
     * before LanguageHelper maps it.
     */
    private String getLangString(int id) {
        String lang = getArguments().getString(LANG);
        if (TextUtils.isEmpty(lang)) {
            lang = "en";
        }
        lang = LanguageHelper.getCurrentLanguageByMapping(getActivity(), lang);
        Configuration config = new Configuration(getResources().getConfiguration());
        // zh-CN and zh-TW get locales that include the region; any other value becomes a locale
        // made only from the mapped string.
        if (lang.equals("zh-CN")) {
            config.locale = Locale.CHINA;
        } else if (lang.equals("zh-TW")) {
            config.locale = Locale.TAIWAN;
        } else {
            config.locale = new Locale(lang);
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Resources langResources = new Resources(getActivity().getAssets(), metrics, config);
        return langResources.getString(id);
    }
}
