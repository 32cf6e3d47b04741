/*
 * Abstract adapter that gives every route planning and engine callback here an empty body, so
 * subclasses override only the ones they handle.
 */
package com.fennovel.map.sdk;

import com.fennovel.map.sdk.listener.IRoutePlanListener;

public abstract  class JMRotuePlanListnerImpl implements IRoutePlanListener {

    @Override public void onRoutePlanSuccess() {

    }

    @Override public void onRoutePlanFail() {

    }

    @Override public void engineInitSuccess() {

    }

    @Override public void engineInitFail() {

    }

    @Override public void perssionError() {

    }
}
