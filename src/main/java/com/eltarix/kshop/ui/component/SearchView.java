/*
 * A search bar that inflates view_search into itself and sends a URL to a listener. The back and
 * search buttons both call notifyAction. That method builds a UrlAction from the configured search
 * URL, passed through getOrCompletion, and hands it to the function stored by setAction. If no
 * action has been set, clicks do nothing.
 */
package com.eltarix.kshop.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.eltarix.kshop.R;
import config.AppConfig;
import extensions.ExtensionsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SearchView extends RelativeLayout {
    private Function1<? super Action, Unit> action;

    public SearchView(Context context) {
        super(context);
        initView(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void notifyAction() {
        // Reading the field once means the null check and the call use the same reference.
        final Function1<? super Action, Unit> action = this.action;
        if (action != null) {
            action.invoke(new Action.UrlAction(ExtensionsKt.getOrCompletion(AppConfig.INSTANCE.getUrl().getSearch())));
        }
    }

    private void initView(Context context) {
        // Attaching the inflated layout to this view lets findViewById below find the buttons. It
        // must run before the listeners are set.
        LayoutInflater.from(context).inflate(R.layout.view_search, this, true);

        findViewById(R.id.searchBack).setOnClickListener(v -> notifyAction());
        findViewById(R.id.searchButton).setOnClickListener(v -> notifyAction());
    }

    public interface Action {
        final class UrlAction implements Action {
            private final String url;

            public UrlAction(String url) {
                this.url = url;
            }

            public final String getUrl() {
                return url;
            }
        }
    }

    @SuppressWarnings("unchecked")
    public final Function1<Action, Unit> getAction() {
        return (Function1<Action, Unit>) action;
    }

    public final void setAction(Function1<? super Action, Unit> action) {
        this.action = action;
    }
}
