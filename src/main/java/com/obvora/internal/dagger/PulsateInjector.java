/*
 * Keeps the Dagger components used across the library in one enum-based holder, INSTANCE. Each
 * component is built by its init method from a module wrapping the object passed in, and it stays
 * stored until the next call to that init replaces it. Getters return the stored component as is,
 * so they yield null until the matching init has run. Pulsate.install initialises the context and
 * data components, while each manager-level component depends on its own init call.
 */
package com.obvora.internal.dagger;

import android.app.Application;
import android.content.Context;

import com.obvora.internal.dagger.component.DaggerPulsateAppContextComponent;
import com.obvora.internal.dagger.component.DaggerPulsateAppDataComponent;
import com.obvora.internal.dagger.component.DaggerPulsateInAppManagerComponent;
import com.obvora.internal.dagger.component.DaggerPulsateInboxManagerComponent;
import com.obvora.internal.dagger.component.DaggerPulsateLocationManagerComponent;
import com.obvora.internal.dagger.component.DaggerPulsateManagerComponent;
import com.obvora.internal.dagger.component.DaggerPulsateSessionManagerComponent;
import com.obvora.internal.dagger.component.PulsateAppContextComponent;
import com.obvora.internal.dagger.component.PulsateAppDataComponent;
import com.obvora.internal.dagger.component.PulsateInAppManagerComponent;
import com.obvora.internal.dagger.component.PulsateInboxManagerComponent;
import com.obvora.internal.dagger.component.PulsateLocationManagerComponent;
import com.obvora.internal.dagger.component.PulsateManagerComponent;
import com.obvora.internal.dagger.component.PulsateSessionManagerComponent;
import com.obvora.internal.dagger.module.PulsateAppContextModule;
import com.obvora.internal.dagger.module.PulsateAppDataModule;
import com.obvora.internal.dagger.module.PulsateInAppManagerModule;
import com.obvora.internal.dagger.module.PulsateInboxManagerModule;
import com.obvora.internal.dagger.module.PulsateLocationManagerModule;
import com.obvora.internal.dagger.module.PulsateManagerModule;
import com.obvora.internal.dagger.module.PulsateSessionManagerModule;
import com.obvora.internal.location.PulsateLocationManager;
import com.obvora.internal.messaging.inapp.PulsateInAppManager;
import com.obvora.internal.messaging.inbox.PulsateInboxManager;
import com.obvora.internal.pulsate.managers.PulsateManager;
import com.obvora.internal.pulsate.managers.PulsateSessionManager;

public enum PulsateInjector {
    /**
     * The only constant, so every caller shares the same set of components.
     */
    INSTANCE;

    /**
     * App-wide components, built from the Application passed to install.
     */
    private PulsateAppContextComponent pulsateAppContextComponent;
    private PulsateAppDataComponent pulsateAppDataComponent;
    /**
     * Per-manager components, each built around the one manager instance handed to its init
     * method.
     */
    private PulsateManagerComponent pulsateManagerComponent;
    private PulsateSessionManagerComponent pulsateSessionManagerComponent;
    private PulsateInboxManagerComponent pulsateInboxManagerComponent;
    private PulsateLocationManagerComponent pulsateLocationManagerComponent;
    private PulsateInAppManagerComponent pulsateInAppManagerComponent;

    private PulsateInjector() {

    }

    public void initApplicationComponent(Application app) {
        // Wraps the Application in PulsateAppContextModule; calling again discards the previous
        // component.
        pulsateAppContextComponent = DaggerPulsateAppContextComponent.builder()
                .pulsateAppContextModule(new PulsateAppContextModule(app))
                .build();
    }

    public PulsateAppContextComponent getAppContextComponent() {
        return pulsateAppContextComponent;
    }

    public void initAppDataComponent(Context context) {
        // Accepts any Context; install passes the Application itself.
        pulsateAppDataComponent = DaggerPulsateAppDataComponent.builder()
                .pulsateAppDataModule(new PulsateAppDataModule(context))
                .build();
    }

    public PulsateAppDataComponent getAppDataComponent() {
        // Pulsate.install calls realmConfiguration() on this result, so initAppDataComponent must
        // come first there.
        return pulsateAppDataComponent;
    }

    public void initPulsateManagerComponent(PulsateManager pulsateManager) {
        // Binds the given PulsateManager into the module, so the component serves that particular
        // instance; a later call with another manager replaces it.
        pulsateManagerComponent = DaggerPulsateManagerComponent.builder()
                .pulsateManagerModule(new PulsateManagerModule(pulsateManager))
                .build();
    }

    /**
     * Returns null before initPulsateManagerComponent runs, and otherwise whatever component the
     * latest call built.
     */
    public PulsateManagerComponent getPulsateManagerComponent() {
        return pulsateManagerComponent;
    }

    /**
     * Same pattern for the session manager: the component reflects the instance from the latest
     * call.
     */
    public void initSessionManagerComponent(PulsateSessionManager pulsateSessionManager) {
        pulsateSessionManagerComponent = DaggerPulsateSessionManagerComponent.builder()
                .pulsateSessionManagerModule(new PulsateSessionManagerModule(pulsateSessionManager))
                .build();
    }

    public PulsateSessionManagerComponent getSessionManagerComponent() {
        return pulsateSessionManagerComponent;
    }

    /**
     * Same pattern for the location manager.
     */
    public void initPulsateLocationManagerComponent(PulsateLocationManager pulsateLocationManager) {
        pulsateLocationManagerComponent = DaggerPulsateLocationManagerComponent.builder()
                .pulsateLocationManagerModule(new PulsateLocationManagerModule(pulsateLocationManager))
                .build();
    }

    public PulsateLocationManagerComponent getLocationManagerComponent() {
        return pulsateLocationManagerComponent;
    }

    /**
     * Same pattern for the inbox manager.
     */
    public void initInboxManagerComponent(PulsateInboxManager pulsateInboxManager) {
        pulsateInboxManagerComponent = DaggerPulsateInboxManagerComponent.builder()
                .pulsateInboxManagerModule(new PulsateInboxManagerModule(pulsateInboxManager))
                .build();
    }

    public PulsateInboxManagerComponent getInboxManagerComponent() {
        return pulsateInboxManagerComponent;
    }

    /**
     * Same pattern for the in-app manager.
     */
    public void initInAppManagerComponent(PulsateInAppManager pulsateInAppManager) {
        pulsateInAppManagerComponent = DaggerPulsateInAppManagerComponent.builder()
                .pulsateInAppManagerModule(new PulsateInAppManagerModule(pulsateInAppManager))
                .build();
    }

    /**
     * Returns null if initInAppManagerComponent has not been called yet.
     */
    public PulsateInAppManagerComponent getInAppManagerComponent() {
        return pulsateInAppManagerComponent;
    }
}
