/*
 * Builds the shared objects for Dagger: the database helper, the Retrofit client of the sermon
 * API, the manager that joins the two, and a presenter over the manager. The first three are
 * singletons of the one graph, so the activity and AudioService get the same instances. The
 * presenter is not scoped, so each injection gets a new one wrapped around the shared manager.
 */
package com.priterex.sotd;

import android.content.Context;

import com.priterex.sotd.data.SOTDSqlLiteOpenHelper;
import com.priterex.sotd.manager.SOTDManager;
import com.priterex.sotd.presenter.MainActivityPresenter;
import com.priterex.sotd.presenter.MainActivityPresenterImpl;
import com.priterex.sotd.service.AudioService;
import com.priterex.sotd.servicecommunication.SOTDService;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import retrofit.RestAdapter;

@Module(injects = {MainActivity.class, AudioService.class})
public class SOTDModule {

    // The Application that SOTDApplication passes in, so the database helper and the manager never
    // hold an activity.
    private final Context context;

    public SOTDModule(Context context) {
        this.context = context;
    }

    @Provides
    @Singleton
    SOTDSqlLiteOpenHelper provideSqlLiteOpenHelper() {
        return new SOTDSqlLiteOpenHelper(context);
    }

    @Provides
    @Singleton
    SOTDService provideSOTDService() {
        // The base URL comes from a string resource, so pointing the app at another server needs
        // no code change.
        return new RestAdapter.Builder()
                .setEndpoint(context.getString(R.string.api_endpoint))
                .build()
                .create(SOTDService.class);
    }

    // One manager for the whole app: the service saves positions into the list the screen shows.
    @Provides
    @Singleton
    SOTDManager provideSOTDManager(SOTDService service, SOTDSqlLiteOpenHelper sql) {
        return new SOTDManager(service, sql);
    }

    @Provides
    MainActivityPresenter provideMainActivityPresenter(SOTDManager manager) {
        return new MainActivityPresenterImpl(manager);
    }
}
