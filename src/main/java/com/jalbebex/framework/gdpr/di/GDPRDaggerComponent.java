/*
 * Holds one process-wide GDPRComponent behind a lazily created singleton. Callers must run
 * initialize() before getGDPRComponent(), which returns null until then. Each further initialize()
 * replaces the component with a fresh graph.
 */
package com.jalbebex.framework.gdpr.di;

public class GDPRDaggerComponent {
    private static GDPRDaggerComponent sInstance;
    private GDPRComponent gdprComponent;
    private GDPRDaggerComponent() {
    }

    public static synchronized GDPRDaggerComponent getInstance() {
        if (sInstance == null) {
            sInstance = new GDPRDaggerComponent();
        }
        return sInstance;
    }

    public void initialize() {
        gdprComponent = DaggerGDPRComponent.builder().gDPRModule(new GDPRModule()).build();
    }

    public GDPRComponent getGDPRComponent() {
        return gdprComponent;
    }
}
