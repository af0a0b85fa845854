/*
 * Stand-in for the context of a Lynx page (com.lynx.tasm.behavior.LynxContext, Lynx SDK, not served
 * by any registry): the activity context of the page, the url of its template and the view that
 * shows it.
 */
package com.lynx.tasm.behavior;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

public class LynxContext extends ContextWrapper {
    private final String templateUrl;
    private View lynxView;

    public LynxContext(Context base, String templateUrl) {
        super(base);
        this.templateUrl = templateUrl;
    }

    public String getTemplateUrl() {
        return templateUrl;
    }

    public View getLynxView() {
        return lynxView;
    }

    public void setLynxView(View lynxView) {
        this.lynxView = lynxView;
    }
}
