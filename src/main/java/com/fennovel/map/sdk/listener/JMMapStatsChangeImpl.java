/*
 * Gives empty bodies for the three map status callbacks, so a subclass overrides only those it
 * needs.
 */
package com.fennovel.map.sdk.listener;

public abstract class JMMapStatsChangeImpl implements IMapStatusChangeListener {

    @Override
    public void onMapStatusChange() {

    }

    @Override
    public void onMapStatusChangeStart() {

    }

    @Override
    public void onMapStatusChangeFinish() {

    }
}
