/*
 * Opens a web panel from a CommonWebDataWrapper. open starts this activity with the wrapper as an
 * extra, and onCreate turns the wrapper's header and payload into the extras the base activity
 * reads. The URL and app name are read from the wrapper later. Home, reload and load all go to
 * that one URL, and back navigation is refused.
 */
package com.garbelix.webapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbelix.operations.base.BaseWebActivity;
import com.garbelix.webapp.bean.CommonWebDataWrapper;

/**
 * A web panel for the page a CommonWebDataWrapper ("data_wrapper") describes; its module name is
 * the wrapper's app name.
 */
public class CommonWebAppController extends BaseWebActivity {
    public static final String KEY_DATA_WRAPPER = "data_wrapper";
    private CommonWebDataWrapper wrapper;

    public static void open(Activity activity, CommonWebDataWrapper wrapper) {
        Intent intent = new Intent(activity, CommonWebAppController.class);
        intent.putExtra(KEY_DATA_WRAPPER, wrapper);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing extra falls back to an empty wrapper, so later calls do not hit null, though
        // the URL and app name are then null.
        wrapper = (CommonWebDataWrapper) getIntent().getSerializableExtra(KEY_DATA_WRAPPER);
        if (wrapper == null) {
            wrapper = new CommonWebDataWrapper();
        }
        // The header and payload reach the base screen as its own extras.
        getIntent().putExtra(KEY_BACK_BTN_ICON, wrapper.getBackBtnResourceId());
        getIntent().putExtra(KEY_EXIT_BTN_ICON, wrapper.getCloseBtnResourceId());
        getIntent().putExtra(KEY_HEADER_BACKGROUND_COLOR, wrapper.getHeaderBarBackgroundColor());
        if (wrapper.getPayload() != null) {
            getIntent().putExtra(KEY_PAYLOAD, wrapper.getPayload());
        }
        // Called last so the extras added above are already on the intent when the base class's
        // onCreate runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getModuleName() {
        return wrapper.getAppName();
    }

    @Override
    public String getSessionName() {
        // An app name "mygame" gives "mygame_SESSION"; a null name gives "null_SESSION".
        return wrapper.getAppName() + "_SESSION";
    }

    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public void homepage() {
        load();
    }

    @Override
    public void load() {
        getWebView().loadUrl(getProcessingURL(wrapper.getUrl()), getCommonHeaders());
    }

    @Override
    public void reLoad() {
        load();
    }
}
