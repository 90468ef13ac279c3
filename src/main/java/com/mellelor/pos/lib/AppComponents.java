/*
 * Hand-built dependency graph in the shape Hilt expects, arranged as nested scopes. The
 * application component hands out activity-retained builders, those hand out activity builders,
 * and activity components hand out view-model builders. Each child builder and component keeps
 * references to the application and activity-retained components above it, so everything created
 * lower down shares those parents. Each builder's setters must be called before build, or build
 * fails its requirement checks. The view-model layer exposes a one-entry map keyed by the class
 * name of printer.dialog.s_2, whose provider creates that view model.
 */
package com.mellelor.pos.lib;

import android.app.Activity;

import androidx.lifecycle.SavedStateHandle;

import builder.ActivityBuilder;
import builder.ActivityRetainedBuilder;
import builder.ViewModelBuilder;

import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

import printer.dialog.ViewModelKeyModule;
import printer.dialog.s_2;

import app.inject.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import java.util.Collections;
import java.util.Map;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;

import dagger.hilt.android.internal.modules.ApplicationContextModule;

import printer2.BaseActivity;
import printer2.BaseApplication;
import printer2.BaseFragment;
import printer2.BaseReceiver;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class AppComponents  {


    /**
     * Entry point used by AppBase's component supplier; each call returns a fresh builder and so
     * leads to a separate graph.
     */
    static public AppComponentBuilder builder() {
        return new AppComponentBuilder();
    }

    public static final class AppComponentBuilder {
        private AppComponentBuilder() {
        }

        /**
         * The module is checked for null, so passing null throws NullPointerException, but it is
         * not stored and build never reads it.
         */
        public AppComponentBuilder applicationContextModule(ApplicationContextModule applicationContextModule) {
            Preconditions.checkNotNull(applicationContextModule);
            return this;
        }

        /**
         * Returns the root typed as BaseApplication; build works even if applicationContextModule
         * was never called.
         */
        public BaseApplication build() {
            return new AppComponentImpl();
        }
    }

    /**
     * Root component; appComponent is a self-reference handed to each child so that all of them
     * point back to this one instance.
     */
    private static final class AppComponentImpl extends BaseApplication {
        private final AppComponentImpl appComponent = this;


        /**
         * Called once from AppBase.injectIfNecessary; the body is empty, so this call does no
         * work.
         */
        @Override
        public void initialize(LibApp app) {

        }


        /**
         * Each call returns a new builder bound to this root.
         */
        @Override
        public ActivityRetainedBuilder activityRetainedComponentBuilder() {
            return new ActivityRetainedComponentBuilder(appComponent);
        }
    }

    /**
     * Builder for the activity-retained scope; setManager must receive a non-null holder before
     * build is called.
     */
    private static final class ActivityRetainedComponentBuilder implements ActivityRetainedBuilder {
        private final AppComponentImpl appComponentImpl;
        private SavedStateHandleHolder manager;

        private ActivityRetainedComponentBuilder(AppComponentImpl appComponentImpl) {
            this.appComponentImpl = appComponentImpl;
        }

        @Override
        public BaseActivity build() {
            // Throws IllegalStateException when setManager was never called, because the holder is
            // a required input.
            Preconditions.checkBuilderRequirement(manager, SavedStateHandleHolder.class);
            return new ActivityRetainedComponentImpl(appComponentImpl, manager);
        }

        @Override
        public ActivityRetainedComponentBuilder setManager(SavedStateHandleHolder manager) {
            this.manager = (SavedStateHandleHolder) Preconditions.checkNotNull(manager);
            return this;
        }
    }

    /**
     * Activity-retained scope; its lifecycle object comes from managerProvider, which the
     * constructor sets up once.
     */
    private static final class ActivityRetainedComponentImpl extends BaseActivity {
        private final AppComponentImpl appComponentImpl;
        private final ActivityRetainedComponentImpl activityRetainedComponent = this;
        private Provider managerProvider;

        private ActivityRetainedComponentImpl(AppComponentImpl appComponentImpl,
                                              SavedStateHandleHolder manager) {
            this.appComponentImpl = appComponentImpl;

            initialize(manager);

        }



        private void initialize(final SavedStateHandleHolder manager) {
            // Switch id 0 selects the retained-lifecycle branch of
            // ActivityRetainedManagerProvider; the provider is wrapped with DoubleCheck.provider
            // before it is stored.
            this.managerProvider = DoubleCheck.provider(new ActivityRetainedManagerProvider(appComponentImpl, activityRetainedComponent, 0));
        }

        @Override
        public ActivityRetainedLifecycle getActivityRetainedManager() {
            // The provider's result is cast, so a provider that returned any other type would
            // throw ClassCastException here.
            return (ActivityRetainedLifecycle) managerProvider.get();
        }

        @Override
        public ActivityBuilder activityComponentBuilder() {
            // Returns a new activity builder on each call, sharing this retained component and the
            // root.
            return new ActivityComponentBuilder(appComponentImpl,activityRetainedComponent);
        }

        /**
         * Switch-dispatched provider: one class can serve several bindings chosen by id, but only
         * id 0 is defined.
         */
        private static final class ActivityRetainedManagerProvider implements Provider {
            private final AppComponentImpl appComponentImpl;
            private final ActivityRetainedComponentImpl activityRetainedComponentImpl;
            private final int switchId;

            ActivityRetainedManagerProvider(AppComponentImpl appComponentImpl,
                                            ActivityRetainedComponentImpl activityRetainedComponentImpl, int switchId) {
                this.appComponentImpl = appComponentImpl;
                this.activityRetainedComponentImpl = activityRetainedComponentImpl;
                this.switchId = switchId;
            }

            @Override
            public Object get() {
                switch (switchId) {
                    case 0:
                        // Delegates to Hilt's lifecycle-module factory for the retained lifecycle
                        // object.
                        return dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

                    default:
                        // Any id other than 0 is a wiring error; the AssertionError carries the
                        // offending id, for example an id of 1 gives AssertionError(1).
                        throw new AssertionError(switchId);
                }
            }


        }
    }

    /**
     * Builder for the activity scope; setActivity must receive a non-null Activity before build is
     * called.
     */
    private static final class ActivityComponentBuilder implements ActivityBuilder {
        private final AppComponentImpl appComponentImpl;
        private final ActivityRetainedComponentImpl activityRetainedComponentImpl;
        private Activity activity;

        private ActivityComponentBuilder(AppComponentImpl appComponentImpl,
                                         ActivityRetainedComponentImpl activityRetainedComponentImpl) {
            this.appComponentImpl = appComponentImpl;
            this.activityRetainedComponentImpl = activityRetainedComponentImpl;
        }

        @Override
        public ActivityComponentBuilder setActivity(Activity activity) {
            this.activity = (Activity) Preconditions.checkNotNull(activity);
            return this;
        }

        @Override
        public BaseFragment build() {
            // Throws IllegalStateException if setActivity was skipped.
            Preconditions.checkBuilderRequirement(activity, Activity.class);
            return new ActivityComponentImpl(appComponentImpl,activityRetainedComponentImpl,activity);
        }
    }
    /**
     * Activity scope: offers the view-model factory, the key map and view-model builders, all tied
     * to the root and retained components it was built from.
     */
    private static final class ActivityComponentImpl extends BaseFragment {
            private final AppComponentImpl appComponentImpl;
            private final ActivityRetainedComponentImpl activityRetainedComponentImpl;
            private final ActivityComponentImpl activityComponent = this;

            private ActivityComponentImpl(
                    AppComponentImpl appComponentImpl,
                            ActivityRetainedComponentImpl activityRetainedComponentImpl,
                                        Activity activity) {
                this.appComponentImpl = appComponentImpl;
                this.activityRetainedComponentImpl = activityRetainedComponentImpl;



            }


            @Override
            public DefaultViewModelFactories.InternalFactoryFactory createViewModelFactory() {
                // Passes the key map and a fresh ViewModelComponentBuilder to Hilt's
                // InternalFactoryFactory, which uses the keys to recognise its view models and the
                // builder to create a view-model component for each request.
                return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(
                        viewModelKeyMap(),
                        new ViewModelComponentBuilder(appComponentImpl, activityRetainedComponentImpl));
            }


            private abstract static class ViewModelKeys
            {
                /**
                 * Must equal ViewModelComponentImpl's viewModelKey, so that the key map and the
                 * provider map agree on the same class-name entry.
                 */
                static  String activityKey="printer.dialog.s_2";
            }


            @Override
            public  Map viewModelKeyMap() {
                // One-entry map wrapped in LazyClassKeyMap, so lookups go by the class-name
                // string; the value comes from ViewModelKeyModule.provide().
                return LazyClassKeyMap.of(Collections.singletonMap(ViewModelKeys.activityKey, ViewModelKeyModule.provide()));
            }


            //需要方法重写。
            @Override
            public void onAction(com.mellelor.pos.BaseDialogActivity activity) {

            }

            @Override
            public ViewModelBuilder viewModelComponentBuilder() {
                return new ViewModelComponentBuilder(appComponentImpl,activityRetainedComponentImpl);
            }


    }

    /**
     * Builder for the view-model scope; both setSavedStateOwner and setSavedStateHandleHolder must
     * receive non-null values before build is called.
     */
    private static final class ViewModelComponentBuilder implements ViewModelBuilder {
        private final AppComponentImpl appComponentImpl;
        private final ActivityRetainedComponentImpl activityRetainedComponentImpl;
        private SavedStateHandle savedStateOwner;
        private ViewModelLifecycle savedStateHandleHolder;


        private ViewModelComponentBuilder(AppComponentImpl appComponentImpl, ActivityRetainedComponentImpl activityRetainedComponentImpl) {
            this.appComponentImpl = appComponentImpl;
            this.activityRetainedComponentImpl = activityRetainedComponentImpl;
        }

        @Override
        public BaseReceiver build() {
            // The checks run in order: a missing SavedStateHandle is reported first, then a
            // missing ViewModelLifecycle, each as IllegalStateException.
            Preconditions.checkBuilderRequirement(savedStateOwner, SavedStateHandle.class);
            Preconditions.checkBuilderRequirement(savedStateHandleHolder, ViewModelLifecycle.class);
            return new ViewModelComponentImpl(appComponentImpl,activityRetainedComponentImpl,savedStateOwner,savedStateHandleHolder);
        }

        @Override
        public ViewModelComponentBuilder setSavedStateOwner(SavedStateHandle savedStateOwner) {
            this.savedStateOwner = (SavedStateHandle) Preconditions.checkNotNull(savedStateOwner);
            return this;
        }

        @Override
        public ViewModelComponentBuilder setSavedStateHandleHolder(ViewModelLifecycle savedStateHandleHolder) {
            this.savedStateHandleHolder = (ViewModelLifecycle) Preconditions.checkNotNull(savedStateHandleHolder);
            return this;
        }
    }

    /**
     * View-model scope; holds the single provider behind viewModelProviderMap.
     */
    private static final class ViewModelComponentImpl extends BaseReceiver {
        private final AppComponentImpl appComponentImpl;
        private final ActivityRetainedComponentImpl activityRetainedComponentImpl;
        private final ViewModelComponentImpl viewModelComponent = this;
        private Provider viewModelProvider;

        private ViewModelComponentImpl(AppComponentImpl appComponentImpl, ActivityRetainedComponentImpl activityRetainedComponentImpl, SavedStateHandle savedStateOwner, ViewModelLifecycle savedStateHandleHolder) {
            this.appComponentImpl = appComponentImpl;
            this.activityRetainedComponentImpl = activityRetainedComponentImpl;

            initialize(savedStateOwner,savedStateHandleHolder);
        }

        private void initialize(SavedStateHandle savedStateOwner, ViewModelLifecycle savedStateHandleHolder) {
            // Switch id 0 maps to s_2 in ViewModelFactoryProvider; unlike the retained lifecycle
            // provider, this one is not wrapped, so each get call reaches the switch.
            this.viewModelProvider = new ViewModelFactoryProvider(appComponentImpl,activityRetainedComponentImpl,viewModelComponent,0);
        }


        private static abstract class ViewModelKeys {
            /**
             * Must equal ActivityComponentImpl's activityKey, so that both maps refer to the same
             * entry.
             */
            static String viewModelKey="printer.dialog.s_2";
        }


        @Override
        public Map viewModelProviderMap() {
            // One-entry map from the s_2 class name to viewModelProvider, wrapped in
            // LazyClassKeyMap so lookups go by the class-name string.
            return LazyClassKeyMap.of(Collections.<String,Provider>singletonMap(ViewModelKeys.viewModelKey, this.viewModelProvider));
        }

        @Override
        public Map extraViewModelProviders() {
            // No extra view-model providers exist; an empty map is returned on every call.
            return Collections.emptyMap();
        }
        /**
         * Switch-dispatched like ActivityRetainedManagerProvider; only id 0 is defined.
         */
        private static final class ViewModelFactoryProvider implements Provider {
            private final AppComponentImpl appComponentImpl;
            private final ActivityRetainedComponentImpl activityRetainedComponentImpl;
            private final ViewModelComponentImpl viewModelComponent;
            private final int switchId;

            ViewModelFactoryProvider(AppComponentImpl appComponentImpl, ActivityRetainedComponentImpl activityRetainedComponentImpl, ViewModelComponentImpl viewModelComponent, int switchId) {
                this.appComponentImpl = appComponentImpl;
                this.activityRetainedComponentImpl = activityRetainedComponentImpl;
                this.viewModelComponent = viewModelComponent;
                this.switchId = switchId;
            }

            @Override
            public Object get() {
                switch (switchId) {
                    case 0:
                        // A new s_2 is constructed on every call; none of the stored component
                        // references is passed to it.
                        return (Object) new s_2();

                    default:
                        // Unknown ids fail at once with an AssertionError carrying the id.
                        throw new AssertionError(switchId);
                }
            }

        }
    }


}
