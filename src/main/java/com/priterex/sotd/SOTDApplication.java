package com.priterex.sotd;

import android.app.Application;

import dagger.ObjectGraph;

/**
 * Holds the one object graph of the app, so the activity and the audio service share its
 * singletons.
 */
public class SOTDApplication extends Application {

    private ObjectGraph objectGraph;

    @Override
    public void onCreate() {
        super.onCreate();
        objectGraph = ObjectGraph.create(new SOTDModule(this));
    }

    public ObjectGraph getObjectGraph() {
        return objectGraph;
    }
}
